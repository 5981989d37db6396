/*
 * Drives two system activities, the camera and the content chooser, and turns their results into
 * compressed images posted on the RxBus. A take runs takePhoto, a permission request when needed,
 * launchCamera, then onActivityResult into onCameraResult and compressAndPost. A pick runs
 * pickImages, onActivityResult, onGalleryResult, then copyAndPost, which copies in the background
 * into cache/picked and returns to the main thread for compressAndPost. Camera path, pick limit,
 * RxBus code and size bound are fields that onSaveInstanceState and onCreate carry across
 * recreation; compressConfig is not saved, so onCreate rebuilds it. Each failure ends in
 * postMessage, on the same code as results.
 */
package com.brarolia.xzpcj.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.rxbus.RxBus;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 拍照/相册选图: takes a photo into a given file (the system camera) or picks images (the
 * system's image chooser), compresses them (at most setOutputSize KB, at most the screen's longer
 * side in pixels) and posts a TResult on its RxBus code, or a message String when it fails.
 * Nothing is posted when the user backs out.
 * <p>
 * The activity creates it in onCreate (then onCreate(savedInstanceState), setRxBusCode) and
 * forwards onActivityResult, onRequestPermissionsResult and onSaveInstanceState to it. Before
 * each take or pick: setOutputSize(kb), prepare(), then takePhoto(uri) or pickImages(max).
 * <p>
 * The camera writes through a FileProvider whose authority is the package name +
 * ".widget.fileprovider" (paths: res/xml/widget_file_paths.xml), declared in the manifest.
 */
public class PhotoPickerHelper {

    /**
     * Request codes for startActivityForResult and requestPermissions; results with any other code
     * are ignored, so the host can forward all of its results here.
     */
    private static final int REQUEST_CAMERA = 0x5A01;
    private static final int REQUEST_GALLERY = 0x5A02;
    private static final int REQUEST_CAMERA_PERMISSION = 0x5A03;

    /**
     * Bundle keys for the state that must outlive recreation while the camera or chooser is in
     * front.
     */
    private static final String KEY_CODE = "photo_picker_rxbus_code";
    private static final String KEY_SIZE = "photo_picker_output_size";
    private static final String KEY_FILE = "photo_picker_camera_file";
    private static final String KEY_LIMIT = "photo_picker_limit";

    /**
     * One background thread shared by every instance, so copies from successive picks run one
     * after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Activity activity;
    /**
     * Brings copy results back from EXECUTOR to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int rxBusCode;
    private int outputSizeKb;
    private CompressConfig compressConfig;
    /** The file the camera writes to. */
    private String cameraFile;
    private int pickLimit = 1;

    public PhotoPickerHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Restores what onSaveInstanceState kept (a photo being taken survives the activity being
     * recreated meanwhile).
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Each default is the field's current value; PhotoActivity calls setRxBusCode after
        // onCreate, so its code wins over the restored one.
        rxBusCode = savedInstanceState.getInt(KEY_CODE, rxBusCode);
        outputSizeKb = savedInstanceState.getInt(KEY_SIZE, outputSizeKb);
        cameraFile = savedInstanceState.getString(KEY_FILE);
        pickLimit = savedInstanceState.getInt(KEY_LIMIT, 1);
        // compressConfig is not in the bundle, so it is rebuilt from the restored outputSizeKb.
        prepare();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CODE, rxBusCode);
        outState.putInt(KEY_SIZE, outputSizeKb);
        outState.putString(KEY_FILE, cameraFile);
        outState.putInt(KEY_LIMIT, pickLimit);
    }

    /**
     * The RxBus code results (TResult) and failure messages (String) are posted on.
     */
    public void setRxBusCode(int code) {
        this.rxBusCode = code;
    }

    /**
     * The largest compressed file, in KB (0: no size bound, only the pixel bound).
     */
    public void setOutputSize(int kb) {
        // Negative sizes clamp to 0: setOutputSize(-5) stores 0.
        this.outputSizeKb = Math.max(kb, 0);
    }

    /**
     * Takes the settings for the next takePhoto / pickImages.
     */
    public void prepare() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Values are read now, so setOutputSize after prepare takes effect only at the next
        // prepare. The size is given in bytes (200 KB gives 204800) and the pixel bound is the
        // longer screen side (1080 by 2340 gives 2340).
        compressConfig = new CompressConfig.Builder()
                .setMaxSize(outputSizeKb * 1024)
                .setMaxPixel(Math.max(metrics.widthPixels, metrics.heightPixels))
                .enableReserveRaw(true)
                .create();
    }

    /**
     * Opens the camera to take one photo into outputUri (a file Uri). Asks for the camera
     * permission first when the app declares it and lacks it.
     */
    public void takePhoto(Uri outputUri) {
        // Only a file: Uri is accepted, because its path is later turned into a FileProvider Uri;
        // a content: Uri or null posts the take-failed message.
        if (outputUri == null || !ContentResolver.SCHEME_FILE.equals(outputUri.getScheme())) {
            postMessage(R.string.widget_photo_take_failed);
            return;
        }
        // Stored before any permission request, so launchCamera can find the path after
        // onRequestPermissionsResult, even after recreation.
        cameraFile = outputUri.getPath();
        if (needsCameraPermission()) {
            // The answer arrives in onRequestPermissionsResult, which the host activity must
            // forward here.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        launchCamera();
    }

    /**
     * Opens the system's image chooser for up to max images (at least one).
     */
    public void pickImages(int max) {
        // max 0 or below becomes 1; with a limit of 1, EXTRA_ALLOW_MULTIPLE is left unset, so the
        // chooser offers a single image.
        pickLimit = Math.max(max, 1);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (pickLimit > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles GET_CONTENT for images.
            postMessage(R.string.widget_photo_no_gallery);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            onCameraResult(resultCode);
        } else if (requestCode == REQUEST_GALLERY) {
            // A cancelled pick posts nothing, while every camera result goes to onCameraResult so
            // a cancelled take can remove its empty file.
            if (resultCode == Activity.RESULT_OK && data != null) {
                onGalleryResult(data);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a denial.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            postMessage(R.string.widget_photo_camera_denied);
        }
    }

    private boolean needsCameraPermission() {
        // Already granted: no request is needed.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The camera app may be used without the permission unless the app declares it.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Launch without asking when the package lookup fails or the manifest lists no CAMERA
        // permission.
        return false;
    }

    private void launchCamera() {
        Uri target;
        try {
            File file = new File(cameraFile);
            File dir = file.getParentFile();
            // The camera app writes into this folder, so it is created first if missing.
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; that is reported as a failed take.
            target = FileProvider.getUriForFile(activity, activity.getPackageName() + ".widget.fileprovider", file);
        } catch (IllegalArgumentException e) {
            postMessage(R.string.widget_photo_take_failed);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        // Setting the Uri as ClipData lets the grant flags reach the camera app; the EXTRA_OUTPUT
        // extra alone does not carry them.
        intent.setClipData(ClipData.newRawUri("output", target));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException | SecurityException e) {
            // No camera app, or the launch refused, ends in the no-camera message.
            postMessage(R.string.widget_photo_no_camera);
        }
    }

    private void onCameraResult(int resultCode) {
        final File file = cameraFile != null ? new File(cameraFile) : null;
        // On cancel, a zero-length file the camera may have left is deleted, a non-empty one is
        // kept, and nothing is posted.
        if (resultCode != Activity.RESULT_OK) {
            if (file != null && file.isFile() && file.length() == 0) {
                file.delete();
            }
            return;
        }
        // RESULT_OK is not enough: the file must exist with data, otherwise the take-failed
        // message is posted.
        if (file != null && file.isFile() && file.length() > 0) {
            ArrayList<TImage> images = new ArrayList<>();
            images.add(TImage.of(file.getPath(), TImage.FromType.CAMERA));
            compressAndPost(images);
        } else {
            postMessage(R.string.widget_photo_take_failed);
        }
    }

    private void onGalleryResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            // Multi-selections come in ClipData and are capped at pickLimit: five chosen with a
            // limit of 3 keeps the first three.
            for (int i = 0; i < clip.getItemCount() && uris.size() < pickLimit; i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        // A single choice often comes only in getData, which is used only when ClipData gave
        // nothing.
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        copyAndPost(uris, TImage.FromType.OTHER, R.string.widget_photo_pick_failed);
    }

    /**
     * Copies each picked Uri into a file of the app's cache (in the background), then compresses.
     */
    private void copyAndPost(final List<Uri> uris, final TImage.FromType fromType, final int failMessage) {
        // No usable Uri at all counts as a failed pick.
        if (uris.isEmpty()) {
            postMessage(failMessage);
            return;
        }
        // Resolver and target folder are taken on the main thread before the background task
        // starts.
        final ContentResolver resolver = activity.getContentResolver();
        final File dir = new File(activity.getCacheDir(), "picked");
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TImage> images = new ArrayList<>();
                boolean failed = false;
                // The loop stops at the first failed copy; one failure drops the whole batch and
                // posts failMessage instead.
                for (int i = 0; i < uris.size() && !failed; i++) {
                    Uri uri = uris.get(i);
                    // file: Uris are used in place and not copied.
                    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                        images.add(TImage.of(uri.getPath(), fromType));
                        continue;
                    }
                    File copy = copy(resolver, uri, dir, i);
                    if (copy == null) {
                        failed = true;
                    } else {
                        images.add(TImage.of(copy.getPath(), fromType));
                    }
                }
                final boolean ok = !failed;
                // Compression and posting start back on the main thread, where RxBus delivers to
                // main-thread subscribers inline.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            compressAndPost(images);
                        } else {
                            postMessage(failMessage);
                        }
                    }
                });
            }
        });
    }

    private static File copy(ContentResolver resolver, Uri uri, File dir, int index) {
        // No folder and none can be made: the copy fails.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String extension = null;
        String type = resolver.getType(uri);
        if (type != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        // Names look like pick_<millis>_<index>.<ext>, with the extension from the MIME type
        // (image/png gives png) and jpg when it is unknown; the index keeps names within one batch
        // apart when they share a timestamp.
        File out = new File(dir, "pick_" + System.currentTimeMillis() + "_" + index + "." + (extension != null ? extension : "jpg"));
        InputStream in = null;
        OutputStream os = null;
        try {
            in = resolver.openInputStream(uri);
            // The resolver can return no stream; that counts as a failed copy.
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (IOException | SecurityException e) {
            // A partial file is deleted so a broken copy is never used.
            out.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(os);
        }
        // An empty copy is treated as a failure too.
        return out.length() > 0 ? out : null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void compressAndPost(ArrayList<TImage> images) {
        // Builds the settings here if prepare was never called, using the current outputSizeKb.
        if (compressConfig == null) {
            prepare();
        }
        CompressImageImpl.of(activity, compressConfig, images, new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> result) {
                // The compressed list is wrapped in a TResult; subscribers on the same code tell
                // it from failure messages by parameter type.
                RxBus.getDefault().post(rxBusCode, TResult.of(result));
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> result, String msg) {
                postMessage(R.string.widget_photo_compress_failed);
            }
        }).compress();
    }

    private void postMessage(int messageRes) {
        // The message is resolved through the activity and posted as a String on the same code as
        // results.
        RxBus.getDefault().post(rxBusCode, activity.getString(messageRes));
    }
}
