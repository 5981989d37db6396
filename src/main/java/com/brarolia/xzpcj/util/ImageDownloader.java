/*
 * Serves every caller through one instance that shares a memory cache, a disk cache and a small
 * thread pool. A load tags the view with the source's string, tries the memory cache, and
 * otherwise decodes on a pool thread from a resource, file, content stream or download. The
 * decoded bitmap goes into the memory cache and reaches the view only if its tag still matches.
 */
package com.brarolia.xzpcj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images into ImageViews: a source is a drawable resource id (Integer), a File, a Uri, or a
 * String (http(s) URL, local file path, content:// or file:// Uri, or a server path relative to
 * R.string.base_url). The placeholder shows first; fetching and decoding run off the main thread and
 * the bitmap is set on the main thread, only if the view still waits for that source. Downloads are
 * cached as files under cacheDir/images.
 */
public class ImageDownloader {
    private static final ImageDownloader INSTANCE = new ImageDownloader();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * At most three decodes or downloads run at once; further loads wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Sized in bytes at one eighth of the maximum heap, for example 32 MB of a 256 MB heap; least
     * recently used bitmaps are evicted first.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static ImageDownloader getInstance() {
        return INSTANCE;
    }

    public void loadImage(ImageView view, Object source, int placeholderRes) {
        load(view, source, placeholderRes, 0);
    }

    /** Like loadImage, with corners rounded by radiusDp. */
    public void loadRoundImage(ImageView view, Object source, int placeholderRes, int radiusDp) {
        load(view, source, placeholderRes, radiusDp);
    }

    /** Downloads url (absolute or relative to base_url) to a cached file; null on failure. Blocks: call off the main thread. */
    public File download(String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            String full = fullUrl(url);
            File dir = new File(AMTApplication.getInstance().getCacheDir(), "images");
            File file = new File(dir, fileName(full));
            // A missing file has length 0, so this single check covers both a missing file and an
            // empty one, and either is fetched again.
            if (file.length() > 0) return file;
            Request request = new Request.Builder().url(full).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) return null;
                dir.mkdirs();
                // Writing to a temporary file and then renaming keeps a half-written image from
                // ever appearing under the final name, which the length check above would accept.
                File tmp = File.createTempFile(file.getName(), ".tmp", dir);
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                } catch (Exception e) {
                    tmp.delete();
                    return null;
                }
                if (tmp.renameTo(file)) return file;
                tmp.delete();
                // a download of the same url running alongside may have put the file there first
                return file.length() > 0 ? file : null;
            }
        } catch (Exception e) {
            // Any failure, including a bad URL or a network error, ends in null.
            return null;
        }
    }

    private void load(final ImageView view, Object source, int placeholderRes, final int radiusDp) {
        // Replaces whatever a reused view was showing before the new image arrives.
        if (placeholderRes != 0) view.setImageResource(placeholderRes);
        else view.setImageDrawable(null);
        final String key = source == null ? "" : String.valueOf(source);
        // The tag records the latest source for this view; it is checked again when a bitmap comes
        // back.
        view.setTag(R.id.core_image_tag, key);
        if (source == null || key.isEmpty()) return;
        // A plain resource is set directly and never cached; a rounded one needs a bitmap, so it
        // takes the decode path.
        if (source instanceof Integer && radiusDp == 0) {
            view.setImageResource((Integer) source);
            return;
        }
        Bitmap cached = memory.get(key);
        if (cached != null) {
            // A memory hit is shown at once on the calling thread.
            show(view, cached, radiusDp);
            return;
        }
        executor.execute(() -> {
            final Bitmap bitmap = decode(source);
            if (bitmap == null) return;
            // Cached even when the view has moved on, so a later load of the same source is
            // immediate.
            memory.put(key, bitmap);
            new Handler(Looper.getMainLooper()).post(() -> {
                // If the view was given another source meanwhile, as a recycled list cell would
                // be, the stale bitmap is dropped.
                if (key.equals(view.getTag(R.id.core_image_tag))) show(view, bitmap, radiusDp);
            });
        });
    }

    private void show(ImageView view, Bitmap bitmap, int radiusDp) {
        if (radiusDp <= 0) {
            view.setImageBitmap(bitmap);
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
        // The radius is converted to pixels at system density.
        drawable.setCornerRadius(DensityUtils.dp2px(radiusDp));
        view.setImageDrawable(drawable);
    }

    private Bitmap decode(Object source) {
        try {
            // Checks run in order: resource id, File, Uri or content/file string, existing local
            // path, and finally download.
            if (source instanceof Integer) {
                return BitmapFactory.decodeResource(AMTApplication.getInstance().getResources(), (Integer) source);
            }
            if (source instanceof File) return decodeFile((File) source);
            String s = String.valueOf(source);
            if (source instanceof Uri || s.startsWith("content://") || s.startsWith("file://")) {
                try (InputStream in = AMTApplication.getInstance().getContentResolver().openInputStream(Uri.parse(s))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            // A non-http string naming an existing file is read directly; anything else goes to
            // download, which also resolves relative server paths.
            if (!s.startsWith("http") && new File(s).isFile()) return decodeFile(new File(s));
            File file = download(s);
            return file == null ? null : decodeFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes file scaled down by powers of two until its width fits the screen width. */
    private Bitmap decodeFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Halves while half the width still reaches the screen width: a 4000 px wide image on a
        // 1080 px screen gets sample 2 (2000 ≥ 1080, 1000 < 1080), decoding 2000 px wide.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= DensityUtils.getScreenWidth()) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static String fullUrl(String url) {
        // Absolute URLs pass through unchanged.
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        String base = AMTApplication.getInstance().getString(R.string.base_url);
        // Joins with exactly one slash: base "B/" with "/x.png", base "B" with "x.png", and base
        // "B/" with "x.png" all give "B/x.png".
        boolean slash = base.endsWith("/"), lead = url.startsWith("/");
        if (slash && lead) return base + url.substring(1);
        return slash || lead ? base + url : base + "/" + url;
    }

    private static String fileName(String url) throws Exception {
        // The same full URL always maps to the same file name; %032x pads the digest to 32 hex
        // digits.
        byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
        String path = Uri.parse(url).getLastPathSegment();
        // Keeps an extension of one to five letters or digits, so "a.webp" keeps ".webp", while a
        // segment with no such ending, like "photo", gets ".jpg".
        String ext = path != null && path.matches(".*\\.[A-Za-z0-9]{1,5}") ? path.substring(path.lastIndexOf('.')) : ".jpg";
        return String.format("%032x", new BigInteger(1, digest)) + ext;
    }
}
