/*
 * Reads a text file from the app's bundled assets through the Context's AssetManager, either as a
 * list of lines or as one string. Both methods wrap the asset stream in a reader chain and return
 * null instead of throwing when the asset is missing or reading fails, so callers must check for
 * null.
 */
package renneren.com.o2o.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class AssetsUtil {
    /**
     * Each element is one line without its line terminator. An empty asset yields an empty list,
     * and any exception yields null.
     */
    static public ArrayList<String> readAssetTxtLines(Context context, String filename) {
        ArrayList<String> arr = new ArrayList<String>();
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(filename));
            BufferedReader bufReader = new BufferedReader(inputReader);
            LineNumberReader reader = new LineNumberReader(bufReader);
            String line = reader.readLine();
            while (line != null) {
                arr.add(line);
                line = reader.readLine();
            }
            reader.close();
            bufReader.close();
            Log.i("bike", "getFromAssets:" + line);
        } catch(Exception ex) {
            ex.printStackTrace();
            arr = null;
        }
        return arr;
    }
    /**
     * Lines are joined with no separator, so an asset holding "a" and "b" on two lines comes back
     * as "ab". An empty asset returns "" because text is set before the loop; a failure returns
     * null.
     */
    static public String readAssetTxt(Context context, String filename) {
        String text = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(filename));
            BufferedReader bufReader = new BufferedReader(inputReader);
            LineNumberReader reader = new LineNumberReader(bufReader);
            String line = reader.readLine();
            text = "";
            int lines = 0;
            while (line != null) {
                text += line;
                lines++;
                line = reader.readLine();
            }
            reader.close();
            bufReader.close();
            Log.i("bike", "getFromAssets:" + line);
        } catch(Exception ex) {
            ex.printStackTrace();
            text = null;
        }
        return text;
    }
}
