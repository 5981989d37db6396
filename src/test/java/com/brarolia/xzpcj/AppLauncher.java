/*
 * Starts the app as a user would, on Robolectric with native graphics and a fixed 360×640 dp xhdpi
 * screen. It first starts StubServer on the port taken from base_url, so the app's requests reach
 * it, then builds the activity named by the package's launch intent. It runs the main looper for
 * about two seconds so answers from the server's threads arrive, prints every shown text and hint,
 * and draws the decor view into a PNG. The server is stopped even when a step fails.
 */
package com.brarolia.xzpcj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarolia.xzpcj.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app's launcher activity on Robolectric against the server stand-in,
 * prints the texts on its screen and saves the screen as target/start.png.
 * Left out of the normal test run; run it with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the port is taken from base_url; the server listens locally on it.
        int port = Uri.parse(context.getString(R.string.base_url)).getPort();
        StubServer server = StubServer.start(port);
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher class comes from the manifest's launch intent, so the test follows
            // whatever activity is declared as the entry point.
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("server stand-in on port " + port + ", starting " + launcher.getName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Twenty rounds of idle plus a 100 ms sleep give about two seconds for background
            // replies to be posted and handled.
            for (int i = 0; i < 20; i++) { // let replies from the server's threads reach the main looper
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            // One last idle handles anything posted during the final sleep.
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            System.out.println("---- texts on screen ----");
            printTexts(root);
            System.out.println("-------------------------");
            // The bitmap takes the decor view's laid-out size, so the screen must be set up before
            // this point or the size is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, which under Maven is the module root
            // where target already exists.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved to " + png.getAbsolutePath());
        } finally {
            // Stopping in finally frees the port even when launching or drawing throws.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with its whole subtree, since isShown also checks the
        // parents.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                System.out.println(tv.getText());
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                System.out.println("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
