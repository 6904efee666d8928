// Stands in for Luban 1.1.x (top.zibin.luban.Luban).
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses an image on a background thread: halves it until its long side is under 1280 px and
 * re-encodes it as JPEG into the cache folder. The listener hears back on the main thread.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private final Context mContext;
    private File mFile;
    private OnCompressListener mListener;

    private Luban(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        mFile = file;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        if (mListener != null) mListener.onStart();
        new Thread(() -> {
            try {
                File result = compress();
                if (mListener != null) main.post(() -> mListener.onSuccess(result));
            } catch (Exception e) {
                if (mListener != null) main.post(() -> mListener.onError(e));
            }
        }).start();
    }

    private File compress() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + mFile);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Halving until the long side is at most 1280 px is this stub's own rule; Luban chooses
        // the sample size from the image's aspect ratio and long side, and turns JPEGs upright by
        // their EXIF orientation.
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getPath(), options);
        if (bitmap == null) throw new IOException("cannot decode " + mFile);
        File out = new File(mContext.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
