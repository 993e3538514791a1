/*
 * Compresses images into JPEG files under a healthLife folder at the external storage root.
 * bitmap2File downsamples an image file before saving it, while saveImag saves a bitmap already in
 * memory. Both write through save, which creates the folder as needed.
 */
package com.welteria.healthLife.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Resolved once when the class loads; it ends with a slash and serves as the parent directory
     * for every saved file.
     */
    public static final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/healthLife/";

    // 压缩图片，保存到filePath下，返回保存的路径
    public static String bitmap2File(String path, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the sample size until both sides fit within 1280 px; a 4000x3000 image stops at
        // 4, giving about 1000x750.
        while (options.outWidth / inSampleSize > 1280 || options.outHeight / inSampleSize > 1280) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        File file = new File(filePath, name);
        if (bitmap != null) {
            // If writing fails, the source image path is returned instead.
            if (!save(bitmap, file)) {
                return path;
            }
        }
        return file.getAbsolutePath();
    }

    public static File saveImag(Bitmap bitmap, String name) {
        File file = new File(filePath, name);
        // Returns null when compression or writing fails.
        return save(bitmap, file) ? file : null;
    }

    private static boolean save(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 80; success is reported once the stream is flushed and closed
            // without an IOException.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
