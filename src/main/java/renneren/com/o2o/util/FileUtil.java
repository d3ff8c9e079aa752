/*
 * Wraps java.io file operations for the app: existence checks, directory creation, recursive
 * deletion, moving and copying, and whole-file reads and writes. Every copy goes through
 * streamTrans, which reports the bytes copied or -1, and the callers turn that into a boolean.
 * Most methods catch exceptions and signal failure by return value (false, null, -1 or an empty
 * array) rather than throwing. getTempFileFullPath creates the tmp folder under the app's private
 * files directory before it returns a path inside it.
 */
package renneren.com.o2o.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Returns false for null, blank or whitespace-only names without touching the file system,
     * because StringUtil.isEmpty trims.
     */
    public static boolean fileIsExists(String filename) {
        boolean result = false;
        if (!StringUtil.isEmpty(filename)) {
            File f=new File(filename);
            if(f.exists()) {
                result = true;
            }
        }
        return result;
    }
    /**
     * Creates <filesDir>/tmp/ on each call, but not the file itself; for example, "a.jpg" gives
     * <filesDir>/tmp/a.jpg.
     */
    public static String getTempFileFullPath(Context context, String filename){
        File file = context.getFilesDir();
        String dirPath = file.getAbsolutePath();
        makeDir(dirPath + "/tmp/");
        return dirPath +"/tmp/"+filename;
    }
    /**
     * 修改文件的权限,例如"777"等
     * @param permission
     * @param path
     */
    public static void chmod(String permission, String path) {
        try {
            // The command runs as a separate process and is not waited for. Its exit status is not
            // read, so only a failure to start the process is printed.
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies until read signals end of stream and returns the number of bytes copied. Any
     * exception gives -1, even after some bytes were written. Neither stream is closed here.
     */
    static public long streamTrans(InputStream instm, OutputStream outstm) {
        long ret = 0;
        try {
            // 10 KB buffer. The loop ends at the first read that returns 0 or less; read returns
            // -1 at the end of the stream.
            byte[] buffer = new byte[10240];
            for (int len = instm.read(buffer); len > 0; len = instm.read(buffer)) {
                outstm.write(buffer, 0, len);
                ret += len;
            }
            outstm.flush();
        } catch (Exception ex) {
            myutil.util.BkUtil.Log(ex);
            ret = -1;
        }
        return ret;
    }

    /**
     * mkdirs also creates missing parent directories. Its result is not checked.
     */
    static public void makeDir(String strdir) {
        File destDir = new File(strdir);
        if (!destDir.exists())
            destDir.mkdirs();
    }
    static public void deleteFilename(String filename) {
        deleteFile(new File(filename));
    }
    /**
     * Empties a directory by removing it together with everything under it and then creating it
     * again.
     */
    static public void deleteSubDir(String dirname) {
        deleteDir(dirname);
        makeDir(dirname);
    }
    static public void deleteDir(String dirname) {
        deleteFile(new File(dirname));
    }
    /**
     * Deletes depth first: children are removed before their directory, because File.delete only
     * removes empty directories. A path that does not exist is neither a file nor a directory, so
     * nothing happens for it.
     */
    static public void deleteFile(File file) {
        if (file.isFile()) {
            boolean success = file.delete();
            android.util.Log.e("log", "delete = "+String.valueOf(success));
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null when the directory can't be listed; deleting the directory
            // itself is still tried.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                deleteFile(childFiles[i]);
            }
            file.delete();
        }
    }
    /**
     * Tries a rename first. If that fails, for example across file systems, it copies the file and
     * then deletes the source. Returns false when the source is missing or a stream throws, and
     * the source then stays.
     */
    static public boolean renameFile(String filesrc, String filedst) {
        boolean result = true;
        File src = new File(filesrc);
        File dst = new File(filedst);
        if (src.exists()) {
            if (!src.renameTo(dst)) {
                try {
                    FileInputStream fis = new FileInputStream(filesrc);
                    FileOutputStream fos = new FileOutputStream(filedst);
                    if (fis != null && fos != null) {
                        long n = FileUtil.streamTrans(fis, fos);
                        fis.close();
                        fos.flush();
                        fos.close();
                        if (n < 0)
                            result = false;
                        else
                            deleteFilename(filesrc);
                    }
                } catch (Exception ex) {
                    result = false;
                }
            }
        }else{
            result = false;
        }
        return result;
    }
    /**
     * Reads the whole file into an array sized by File.length. A missing or empty file and any
     * exception all give a zero-length array, never null.
     */
    public static byte[] readFile(String filename) {
        byte[] buf = null;
        File f = new File(filename);
        // File.length is 0 for a file that does not exist, so this test also covers a missing
        // file.
        if (f.length() > 0) {
            try {
                buf = new byte[(int) f.length()];
                FileInputStream fis = new FileInputStream(filename);
                fis.read(buf);
                fis.close();
            } catch (Exception ex) {
                buf = new byte[0];
            }
        } else {
            buf = new byte[0];
        }
        return buf;
    }
    /**
     * Decodes the bytes with the platform default charset; an empty or unreadable file gives "".
     */
    public static String readTextFile(String filename) {
        String s = "";
        byte[] buf = readFile(filename);
        if (buf != null && buf.length > 0) {
            s = new String(buf);
        }
        return s;
    }
    /**
     * FileWriter replaces any existing content and uses the default charset. Returns true only
     * when the write, flush and close all complete.
     */
    static public boolean writeTextFile(String filename, String text) {
        boolean result = false;
        FileWriter fw;
        try {
            fw = new FileWriter(filename);
            fw.write(text);
            fw.flush();
            fw.close();
            result = true;
        } catch (Exception ex) {
            Log.e("TestFile", "Error on write File:" + ex);
        }
        return result;
    }
    /**
     * Copies the content behind a Uri into a local file. Returns false when the stream is null or
     * anything throws, also while copying.
     */
    static public boolean copyFile(Context context,Uri urisrc, String filedst){
        try{
            InputStream instm = context.getContentResolver().openInputStream(urisrc);
            FileOutputStream fos = new FileOutputStream(filedst);
            if (instm != null && fos != null) {
                long n = FileUtil.streamTrans(instm, fos);
                instm.close();
                fos.flush();
                fos.close();
                return n >= 0;
            }
        }catch (Exception ex){
            Log.e("bike",ex.getLocalizedMessage());
        }
        return false;
    }
    /**
     * Delegates to the File overload below.
     */
    static public boolean copyFile(String filesrc, String filedst){
        File src = new File(filesrc);
        File dst = new File(filedst);
        return copyFile(src,dst);
    }
    /**
     * Returns false if the source is missing or either stream throws. An existing destination is
     * overwritten.
     */
    static public boolean copyFile(File filesrc, File filedst) {
        if (filesrc.exists()) {
            try {
                FileInputStream fis = new FileInputStream(filesrc);
                FileOutputStream fos = new FileOutputStream(filedst);
                if (fis != null && fos != null) {
                    long n = FileUtil.streamTrans(fis, fos);
                    fis.close();
                    fos.flush();
                    fos.close();
                    return n >= 0;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    /**
     * Sizes the buffer from available() and reads into it; try-with-resources closes the file
     * stream. Returns null on failure, where readFile returns an empty array instead.
     */
    public static byte[] loadFileData(String fullFileName) {
        DataInputStream dis;
        byte[] bytes;
        try (FileInputStream input = new FileInputStream(fullFileName)) {
            dis = new DataInputStream(input);
            int len = dis.available();
            bytes = new byte[len];
            dis.read(bytes);
        } catch (Exception e) {
            bytes = null;
        }
        return bytes;
    }

    /**
     * Maps only two MIME types: "image/jpeg" gives "jpg" and "audio/amr" gives "amr". Any other
     * value, including null, gives "".
     */
    static public String mime2Ext(String mime){
        if ("image/jpeg".equals(mime)) {
            return "jpg";
        }else
        if ("audio/amr".equals(mime)) {
            return "amr";
        }
        return "";
    }


}
