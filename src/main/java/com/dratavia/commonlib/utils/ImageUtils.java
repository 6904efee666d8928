package com.dratavia.commonlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers for uploads.
 */
public class ImageUtils {

    // 压缩后长边最大像素
    private static final int MAX_SIDE = 1280;
    // 压缩后文件目标大小（字节）
    private static final int MAX_BYTES = 300 * 1024;

    /**
     * Scales the image at filePath down to at most 1280px on its long side and writes it as a JPEG
     * of about 300 KB or less into the cache dir. Returns the new file's path.
     *
     * @throws IOException when the file cannot be decoded or written
     */
    public static String compressImage(Context context, String filePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + filePath);
        }
        // 质量从 90 起每次降 10，直到不超过目标大小或降到 10
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file.getAbsolutePath();
    }
}
