/*
 * Loads, measures, downsamples, scales and saves bitmaps with Android's BitmapFactory.
 * getResizedImage first decodes only the image bounds, asks sampleSize for a power-of-two factor,
 * then decodes the pixels at that reduced size. saveJpeg chains this with JPEG compression to a
 * file and returns the saved dimensions. getLoacalBitmap and getResizedImage catch
 * OutOfMemoryError and return a 1×1 placeholder instead, so callers get a non-null but tiny image;
 * the Uri helpers go through the ContentResolver.
 */
package renneren.com.o2o.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    public static Bitmap getResourceBitmap(Context context,int resid) {
        // The cast throws ClassCastException when the resource is not a bitmap drawable, for
        // example a shape or vector drawable.
        BitmapDrawable drawable = (BitmapDrawable)(context.getResources().getDrawable(resid));
        return drawable.getBitmap();
    }
    /**
     * Decodes at full size. decodeFile returns null for a missing or undecodable file, and running
     * out of memory gives a 1×1 placeholder.
     */
    public static Bitmap getLoacalBitmap(String filename) {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(filename);
        } catch (OutOfMemoryError e) {
            System.gc();
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }
        return bitmap;
    }
    //获得图片大小
    public static Point getImageSize(String path){
        Point point;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the header is read and no pixel memory is
            // allocated; a file that can't be decoded leaves the width and height at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            point = new Point(options.outWidth,options.outHeight);
        } catch (OutOfMemoryError e) {
            point = new Point(0,0);
        }
        return point;
    }
    public static Bitmap getResizedImage(String path, int maxsize) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int scale = sampleSize(options.outWidth, options.outHeight, maxsize);
            // A fresh Options object is needed so the second decode loads pixels rather than only
            // the bounds. This decode still returns null for a file that can't be decoded.
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = scale;
            bitmap =BitmapFactory.decodeFile(path, options1);
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
            System.gc();
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        } catch (Exception ex) {
            ex.printStackTrace();
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }
        return bitmap;
    }
    /**
     * Chooses a power-of-two sample factor from the shorter side, capped at 2048 by the ten-step
     * loop. Example with 3000×4000 and maxwh 800: minwh is 3000 and result starts at 2; 3000 ≥
     * 1600, so minwh becomes 1500 and result 4; 1500 < 1600 stops the loop, and decoding at 4
     * gives 750×1000. A shorter side below maxwh gives 1, with no sampling.
     */
    private static int sampleSize(int w, int h, int maxwh) {
        int result = 1;
        int minwh = w < h? w : h;
        if (minwh < maxwh) return result;
        result = 2;
        for (int i = 0; i < 10; i++) {
            if (minwh < maxwh * 2) break;
            minwh /= 2;
            result *= 2;
        }
        return result;
    }
    public static Point saveJpeg(String filenameFrom, String filenameTo, int maxsize, int level) {
        try {
            Bitmap bmp = getResizedImage(filenameFrom, maxsize);
            if (bmp != null) {
                // The dimensions come from the decoded bitmap, so they reflect the sampling. A 1×1
                // placeholder from getResizedImage is saved and reported as 1×1.
                Point point = new Point(bmp.getWidth(), bmp.getHeight());
                if(saveJpeg(bmp, filenameTo, level)) {
                    return point;
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }
    /**
     * Scales both axes by the same factor with filtering. Bitmap.createBitmap may return the
     * source bitmap itself when the matrix changes nothing.
     */
    public static Bitmap ResizeBitmap(Bitmap bitmap,float scale){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
    /**
     * Fits the bitmap inside a maxsize square and keeps the aspect ratio; it never enlarges. For
     * example, 2000×1000 with maxsize 500 gives scale 0.25 and a 500×250 result. Float fields keep
     * the division from truncating to 0.
     */
    public static Bitmap ResizeBitmap(Bitmap bitmap,int maxsize){
        float scale= 1;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if(w>maxsize||h>maxsize)
            scale = Math.min(maxsize/w,maxsize/h);
        return ResizeBitmap(bitmap,scale);
    }
    /**
     * level is the JPEG quality passed to compress, from 0 to 100. chmod runs only after the
     * stream is closed.
     */
    public static boolean saveJpeg(Bitmap bmp, String filename, int level) {
        boolean result = false;
        try {
            FileOutputStream out = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.JPEG, level, out);
            out.close();
            FileUtil.chmod("777", filename);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Reads the MediaStore DATA column of the first row, so the query is expected to return at
     * least one row for the uri.
     */
    public static String filenameFromUri(Context context,Uri uri){
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        Log.i("bike",picturePath);
        cursor.close();
        return picturePath;
    }
    /**
     * Decodes at full size. An IOException gives null, and decodeStream also returns null for data
     * it can't decode.
     */
    public static Bitmap bitmapFromUri(Context context,Uri uri){
        Bitmap bitmap;
        try {
             InputStream in = context.getContentResolver().openInputStream(uri);
             bitmap = BitmapFactory.decodeStream(in);
             in.close();
        } catch (IOException e) {
            e.printStackTrace();
            bitmap =null;
        }
        return bitmap;
    }
}
