/*
 * Small string helpers: emptiness tests, null-to-empty conversion, comma or custom joins, lenient
 * int parsing, and a modal dialog that asks for one line of text. The dialog inflates
 * R.layout.layout_edit and expects an EditText with id editText1 in it. It reports the entered
 * text through InputTextListener only when the positive button is pressed.
 */
package renneren.com.o2o.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.elnemex.fxl.R;

import java.util.ArrayList;

public class StringUtil {
    /**
     * This overload trims, so "  " counts as empty, while the CharSequence overload does not trim.
     * The overload is chosen at compile time, so a String held in a CharSequence variable goes to
     * the other one.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
    public static int length(String s) {
        // -1 tells null apart from "", which gives 0.
        return s == null ? -1: s.length();
    }

    @NonNull
    public static String getNoNullString(String title, String s1) {
        String result="";
        if(!isEmpty(title)){
            result=result+title;
        }
        if(!isEmpty(s1)){
            result+="\n";
            result=result+s1;
        }
        return result;
    }

    /**
     * Calls the CharSequence overload, so for the String "  " this returns true even though
     * isEmpty(String) calls it empty.
     */
    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static String getTrim(EditText et){
        return et.getText().toString().trim();
    }
    public static String safeString(String s) {
        return s == null?"" : s;
    }
    /**
     * Any two null-or-blank values count as equal; otherwise the comparison is exact, so "a" and
     * "a " differ.
     */
    public static boolean isEqual(String prevPwd, String s) {
        return isEmpty(prevPwd) ? isEmpty(s) : prevPwd.equals(s);
    }
   /**
    * Null elements are written as "null" and an empty array gives "". sarr must not be null,
    * unlike in the ArrayList overload.
    */
   public static String join(String[] sarr){
       StringBuffer sb = new StringBuffer();
       for (int i=0;i< sarr.length;i++) {
           String s = sarr[i];
           sb.append(s);
           if (i < sarr.length - 1) {
               sb.append(",");
           }
       }
       return sb.toString();
    }
    public static String join(ArrayList<String> sarr) {
        if (sarr == null) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sarr.size(); i++) {
                String s = sarr.get(i);
                sb.append(s);
                if (i < sarr.size() - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }
    /**
     * Elements pass through String.valueOf, so null becomes "null"; the separator goes only
     * between elements.
     */
    public static <T>String join(ArrayList<T> strAry, String join){
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<strAry.size() ;i++){
            T t = strAry.get(i);
            String ts =String.valueOf(t);
            if(i==strAry.size()-1){//最后一个元素后不加分隔符
                sb.append(ts);
            }else{
                sb.append(ts).append(join);
            }
        }
        return sb.toString();
    }

    /**
     * Returns 0 for null, non-numeric, padded or out-of-range text, so a failed parse can't be
     * told apart from a parsed "0".
     */
    public static int toInt(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s);
        } catch (Exception ex) {
        }
        return i;
    }
    public interface InputTextListener{
        public void onInputTextResult(String s);
    }
    public  static void showInputText(Context context,String title, String hint, String value, final InputTextListener listener){
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.layout_edit, null);
        final EditText edit=(EditText)view.findViewById(R.id.editText1);
        // The title also serves as the field's hint.
        edit.setHint(title);
        edit.setText(value);
        // The negative button has no listener, so cancelling just closes the dialog without a
        // callback.
        new AlertDialog.Builder(context).setTitle(title).setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener!=null)
                            listener.onInputTextResult(edit.getText().toString());
                    }
                }).setNegativeButton("取消", null).create().show();
    }


}
