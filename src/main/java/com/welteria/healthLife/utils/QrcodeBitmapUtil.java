/*
 * Renders text into square black-and-white QR code bitmaps with ZXing, optionally with a logo
 * painted over the centre, and saves bitmaps as PNG files in the public Pictures folder. Both
 * create methods go through encode, which turns ZXing's module matrix into ARGB pixels. The logo
 * variant uses the highest error correction level so the code can still be read with its centre
 * covered.
 */
package com.welteria.healthLife.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrcodeBitmapUtil {

    public static Bitmap createQRCode(String content, int size) throws WriterException {
        // Medium error correction; encoding failures propagate to the caller.
        return encode(content, size, ErrorCorrectionLevel.M);
    }

    // 中间带logo的二维码，logo占边长的1/5
    public static Bitmap createQRCodeWithLogo(String content, int size, Bitmap logo) {
        try {
            Bitmap bitmap = encode(content, size, ErrorCorrectionLevel.H);
            // Without a logo, the plain high-correction code is returned.
            if (logo == null) {
                return bitmap;
            }
            // The bitmap from Bitmap.createBitmap is mutable, so the logo can be drawn onto it
            // directly.
            Canvas canvas = new Canvas(bitmap);
            float logoSize = size / 5f;
            // For size 500, logoSize is 100 and left is 200, so the logo fills the square from
            // (200,200) to (300,300). It is stretched to that square whatever its own aspect
            // ratio.
            float left = (size - logoSize) / 2f;
            canvas.drawBitmap(logo, new Rect(0, 0, logo.getWidth(), logo.getHeight()),
                    new RectF(left, left, left + logoSize, left + logoSize), null);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap encode(String content, int size, ErrorCorrectionLevel level) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        // Leaves a quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        // Dimensions are read back from the matrix so the pixel array matches what the writer
        // produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: pixel (x, y) is stored at y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // 保存到相册
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "healthLife");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by the current time in milliseconds, so successive saves get distinct names.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect; the method returns whether
            // compression succeeded.
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // Asks the media scanner to index the new file so it shows up in the gallery.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
