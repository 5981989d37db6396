// Stand-in for TakePhoto's org.devio.takephoto.compress.CompressImageImpl (not served by any
// registry), a small working replacement: each image is decoded (BitmapFactory), turned upright
// from its EXIF orientation, scaled so neither side exceeds the config's max pixel, and
// re-encoded as JPEG (Bitmap.compress), lowering quality and then size until the file fits the
// config's max size. An image already within both bounds and upright is kept as it is.
// The work runs on a background thread; the listener is called on the main thread.
package org.devio.takephoto.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.devio.takephoto.model.TImage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CompressImageImpl implements CompressImage {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final int START_QUALITY = 90;
    private static final int MIN_QUALITY = 10;
    private static final int MIN_SIDE = 32;

    private final Context context;
    private final CompressConfig config;
    private final ArrayList<TImage> images;
    private final CompressListener listener;

    private CompressImageImpl(Context context, CompressConfig config, ArrayList<TImage> images, CompressListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config != null ? config : new CompressConfig.Builder().create();
        this.images = images != null ? images : new ArrayList<TImage>();
        this.listener = listener;
    }

    public static CompressImage of(Context context, CompressConfig config, ArrayList<TImage> images, CompressListener listener) {
        return new CompressImageImpl(context, config, images, listener);
    }

    @Override
    public void compress() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                for (TImage image : images) {
                    try {
                        error = compressOne(image);
                    } catch (RuntimeException | OutOfMemoryError e) {
                        error = "cannot compress " + image.getOriginalPath() + ": " + e;
                    }
                    if (error != null) {
                        break;
                    }
                }
                final String msg = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (msg == null) {
                            listener.onCompressSuccess(images);
                        } else {
                            listener.onCompressFailed(images, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Compresses one image and records the result on it; returns null, or why it failed.
     */
    private String compressOne(TImage image) {
        String path = image.getOriginalPath();
        if (TextUtils.isEmpty(path)) {
            return "image path is empty";
        }
        File source = new File(path);
        if (!source.isFile() || source.length() == 0) {
            return "image file not found: " + path;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return "not an image: " + path;
        }
        int maxPixel = config.getMaxPixel();
        int maxSize = config.getMaxSize();
        int rotation = readRotation(source);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        boolean pixelsFit = maxPixel <= 0 || longer <= maxPixel;
        boolean sizeFits = maxSize <= 0 || source.length() <= maxSize;
        if (pixelsFit && sizeFits && rotation == 0) {
            image.setCompressPath(path);
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (maxPixel > 0) {
            while (longer / (options.inSampleSize * 2) >= maxPixel) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap;
        try {
            bitmap = decode(source, options);
        } catch (OutOfMemoryError e) {
            return "image too large: " + path;
        }
        if (bitmap == null) {
            return "cannot decode image: " + path;
        }
        bitmap = fit(bitmap, maxPixel, rotation);
        bitmap = flatten(bitmap);

        byte[] bytes = encode(bitmap, maxSize);
        bitmap.recycle();

        File out;
        if (config.isEnableReserveRaw()) {
            File dir = new File(context.getCacheDir(), "compress");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return "cannot create " + dir;
            }
            out = new File(dir, "compress_" + System.currentTimeMillis() + "_" + System.nanoTime() % 100000 + ".jpg");
        } else {
            out = source;
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            stream.write(bytes);
        } catch (IOException e) {
            return "cannot write " + out + ": " + e.getMessage();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        image.setCompressPath(out.getPath());
        return null;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int readRotation(File file) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Turns the bitmap upright and scales it down so its longer side is at most maxPixel.
     */
    private static Bitmap fit(Bitmap bitmap, int maxPixel, int rotation) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        float scale = maxPixel > 0 && longer > maxPixel ? (float) maxPixel / longer : 1f;
        if (scale == 1f && rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * JPEG has no transparency: transparent pixels are drawn on white instead of black.
     */
    private static Bitmap flatten(Bitmap bitmap) {
        if (!bitmap.hasAlpha()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
        return result;
    }

    /**
     * JPEG bytes of the bitmap within maxSize: the quality steps down first, then the picture
     * shrinks, until the bytes fit (or the picture is tiny).
     */
    private static byte[] encode(Bitmap bitmap, int maxSize) {
        Bitmap current = bitmap;
        while (true) {
            int quality = START_QUALITY;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            while (maxSize > 0 && bytes.size() > maxSize && quality > MIN_QUALITY) {
                quality -= 10;
                bytes.reset();
                current.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            }
            int width = Math.round(current.getWidth() * 0.8f);
            int height = Math.round(current.getHeight() * 0.8f);
            if (maxSize <= 0 || bytes.size() <= maxSize || Math.min(width, height) < MIN_SIDE) {
                if (current != bitmap) {
                    current.recycle();
                }
                return bytes.toByteArray();
            }
            Bitmap smaller = Bitmap.createScaledBitmap(current, width, height, true);
            if (current != bitmap) {
                current.recycle();
            }
            current = smaller;
        }
    }
}
