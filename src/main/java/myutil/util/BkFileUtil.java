/*
 * File-system helpers: existence checks, permission changes through a shell command, recursive
 * deletion, whole-file reads, temporary names and copying. streamTrans is the shared byte-copy
 * loop. renameFile and the copyFile overloads open the streams, pass them to it, and then close
 * them themselves. Copy and rename report success as a boolean instead of throwing.
 */
package myutil.util;

import android.content.Context;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class BkFileUtil {

    /**
     * 判断文件是否存在
     *
     * @param filename
     * @return
     */
    static public boolean fileIsExists(String filename) {
        // Names rejected by StringUtil.isEmpty return false without touching the file system.
        if (renneren.com.o2o.util.StringUtil.isEmpty(filename))
            return false;
        File f = new File(filename);
        if (!f.exists()) {
            return false;
        }

        return true;
    }

    /**
     * 对文件和目录进行权限设置，对应linux的 chmod a+x etc chmod xxx 参数 chmod 775 chmod
     * a-x a-x等
     *
     * @param permission
     * @param path
     */
    public static void chmod(String permission, String path) {
        try {
            // Runtime.exec splits this string on whitespace, so permission and path must each be
            // one token. The process is started but not waited for, so the mode may not have
            // changed yet when this method returns.
            String command = "chmod " + permission + " " + path; // 最大权限是：777.
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static long streamTrans(InputStream instm, OutputStream outstm) {
        long ret = 0;
        try {

            // The caller owns both streams, and they are not closed here. A return of -1 means an
            // exception, even after some bytes were written.
            byte[] buffer = new byte[10240];
            int len = instm.read(buffer);

            // read returns -1 at end of stream, which ends the loop. ret counts every byte
            // written, for the caller's check against -1.
            while (len > 0) {
                outstm.write(buffer, 0, len);
                ret += len;
                len = instm.read(buffer);
            }

            outstm.flush();

        } catch (Exception e) {
            BkUtil.Log(e);
            return -1;
        }

        return ret;
    }

    public static void makeDir(String strdir) {
        File destDir = new File(strdir);
        if (!destDir.exists()) {
            // Creates any missing parent directories too. A failure is not reported.
            destDir.mkdirs();
        }
    }

    public static void deleteFilename(String filename) {
        deleteFile(new File(filename));
    }

    public static void deleteSubDir(String dirname) {
        // Empties a directory by deleting it with its whole tree and then creating it again empty.
        deleteDir(dirname);
        makeDir(dirname);
    }

    public static void deleteDir(String dirname) {
        deleteFile(new File(dirname));
    }

    public static void deleteFile(File file) {

        // A path that does not exist matches neither branch and is left alone.
        if (file.isFile())
            file.delete();
        else if (file.isDirectory()) {
            // directory: delete its contents first
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            // Depth-first, so every child is removed before the directory itself is deleted, since
            // a directory must be empty to be deleted.
            for (int i = 0; i < childFiles.length; i++) {
                deleteFile(childFiles[i]);
            }
            file.delete();
        }

    }

    public static boolean renameFile(String filesrc, String filedst) {
        File file1 = new File(filesrc);
        File file2 = new File(filedst);
        if (file1.exists()) {
            // A direct rename is tried first. If it fails, for example across file systems, the
            // file is copied and the source is deleted only after a complete copy.
            if (file1.renameTo(file2))
                return true;

            try {
                FileInputStream fis = new FileInputStream(filesrc);
                FileOutputStream fos = new FileOutputStream(filedst);

                if (fis == null || fos == null)
                    return false;
                long n = streamTrans(fis, fos);
                fis.close();
                fos.flush();
                fos.close();
                if (n < 0)
                    return false;
                deleteFilename(filesrc);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    public static byte[] readFile(String filename) {
        byte[] bs = null;
        File f = new File(filename);
        // A missing file has length 0, so missing, empty and unreadable files all give an empty
        // array, never null.
        if (f.length() > 0) {
            try {
                bs = new byte[(int) f.length()];
                FileInputStream fis = new FileInputStream(filename);
                // One read call fills the array sized from the file length.
                fis.read(bs);
                fis.close();
                return bs;
            } catch (Exception e) {
            }

        }

        bs = new byte[0];
        return bs;
    }

    public static boolean copyFile(Context context, Uri urisrc, String filedst) {
        try {
            // Reads through the ContentResolver, so content URIs as well as file URIs work. The
            // result is true once the copy completes.
            InputStream instm = context.getContentResolver().openInputStream(
                    urisrc);
            FileOutputStream fos = new FileOutputStream(filedst);

            if (instm == null || fos == null)
                return false;
            long n = streamTrans(instm, fos);
            instm.close();
            fos.flush();
            fos.close();
            return n >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyFile(String filesrc, String filedst) {
        File file1 = new File(filesrc);
        File file2 = new File(filedst);

        return copyFile(file1, file2);
    }

    public static boolean copyFile(File filesrc, File filedst) {
        // Gives false without creating the destination when the source does not exist.
        if (filesrc.exists()) {
            try {
                FileInputStream fis = new FileInputStream(filesrc);
                FileOutputStream fos = new FileOutputStream(filedst);

                if (fis == null || fos == null)
                    return false;
                long n = streamTrans(fis, fos);
                fis.close();
                fos.flush();
                fos.close();
                return n >= 0;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static String getTempFileName(String salt, String extName) {
        String filename = "";
        if (salt == null) {
            Date d = new Date();
            // With no salt, the current date text plus nanoTime gives a fresh name on each call. A
            // given salt always maps to the same name.
            salt = d.toString() + String.valueOf(System.nanoTime());
        }
        // The name is the MD5 text of the salt, with ".extName" added only when an extension is
        // given.
        filename = BkUtil.MD5(salt);
        if (extName != null && extName.length() > 0) {
            filename += "." + extName;
        }
        return filename;
    }

    static public byte[] loadFileData(String fullFileName) {
        try (FileInputStream in = new FileInputStream(fullFileName)) {
            DataInputStream dis = new DataInputStream(in);
            // The buffer is sized from available() and filled by one read. Any failure gives null
            // here, unlike readFile, which gives an empty array.
            int len = dis.available();
            byte[] buffer = new byte[len];
            dis.read(buffer);
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }
}
