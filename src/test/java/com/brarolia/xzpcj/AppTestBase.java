package com.brarolia.xzpcj;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.bean.UserInfo;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.brarolia.xzpcj.data.user.LoginManager;
import com.brarolia.xzpcj.presenter.LoginPresenter;
import com.brarolia.xzpcj.presenter.SendCodePresenter;
import com.brarolia.xzpcj.stubserver.StubServer;
import com.brarolia.xzpcj.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What every job test needs: a fresh server stand-in on the base_url port, activities built the
 * way the app starts them and destroyed after the test (so none stays registered on the RxBus),
 * waiting for the presenters' answers, and reading toasts and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    /**
     * Every activity built here, in launch order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        server = StubServer.start(port);
    }

    @After
    public void tearDown() {
        // Newest first, as a back stack unwinds; those idle() already destroyed are skipped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
        // Null when StubServer.start threw in startServer.
        if (server != null) server.stop();
        // FileProvider keeps the roots it made from this test's folders for the whole run.
        try {
            // A private field of FileProvider; if it is renamed, every test's teardown fails here.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Added before setup, so the activity is tracked even if setup throws.
        controllers.add(controller);
        controller.setup();
        // Runs work posted during creation and destroys any activity that finished at once.
        idle();
        return controller.get();
    }

    /** Builds the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launchNext(Activity from, Class<T> expected) {
        // Robolectric removes the intent it returns, so each start can be launched only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        // Exact class name; a subclass of expected does not match.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return launch(expected, intent);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // A finished activity is destroyed, as the system does, so it leaves the RxBus.
        for (int i = 0; i < controllers.size(); i++) {
            Activity activity = controllers.get(i).get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
                // Lets work posted by the destroy run before the next check.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Runs the main looper until the condition holds, as the server's answers come in. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so an answer in the last round still counts.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // Gives the server threads time to post their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A tap as a user makes it, after the double-tap guard's interval has passed. */
    protected void tap(View view) {
        // Robolectric's clock stands still, so without this back-to-back taps would look like
        // double taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    protected void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        tap(view);
    }

    /** A tap on an Android 11 device (API 30) holding storage and camera; a permission asked for is answered as there. */
    protected void tapOnApi30(Activity activity, View view) {
        int sdk = Build.VERSION.SDK_INT;
        // Granted before the tap so the app's own check finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // App code that branches on the version takes the API 30 path; restored in finally for
        // later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            tap(view);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                int[] held = new int[asked.requestedPermissions.length];
                // The answer mirrors what is held: storage and camera granted, anything else
                // denied.
                for (int i = 0; i < held.length; i++) held[i] = activity.checkSelfPermission(asked.requestedPermissions[i]);
                // Robolectric does not answer requests itself, so the result is delivered here.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, held);
                idle();
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** The text of the latest toast, plain or with an icon; null when none was shown. */
    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        // An icon toast has only a custom view, so its texts are read instead, with the trailing
        // separator, e.g. "删除成功|".
        return text != null && !text.isEmpty() ? text : texts(toast.getView());
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The showing dialog whose texts hold text, waiting for it as the server's answers come in. */
    protected Dialog dialogWith(String text) {
        Dialog[] found = new Dialog[1];
        waitFor("a dialog with " + text, () -> {
            // getShownDialogs keeps dismissed dialogs too, hence isShowing; the last match wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** All texts shown under a view, joined by '|'. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // INVISIBLE or GONE hides the whole subtree; hints are not read.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Every text ends with '|': "a" and "b" give "a|b|".
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs one presenter call and returns its answer; an error answer fails with its message. */
    protected Object call(Consumer<ActivityCallback> request) {
        // [0] holds the success data and [1] the error message; arrays because the callbacks need
        // final holders.
        Object[] result = new Object[2];
        request.accept(new ActivityCallback() {
            public void onRequestStart(String tag) {
            }

            public void onRequestSuccess(String tag, Object data) {
                result[0] = data;
            }

            public void onRequestError(String tag, String code, String msg) {
                result[1] = msg;
            }

            public void onRequestFinish(String tag) {
                // A success with no data still ends the wait, as "".
                if (result[1] == null && result[0] == null) result[0] = "";
            }
        });
        waitFor("the server's answer", () -> result[0] != null || result[1] != null);
        if (result[1] != null) fail("server refused: " + result[1]);
        return result[0];
    }

    /** Logs a user in by phone and SMS code and keeps the session as the app's login does. */
    protected UserInfo login(String mobile) {
        call(cb -> new SendCodePresenter("code", cb).sendCode(mobile));
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code", server.lastSmsCode(mobile));
        UserInfo user = (UserInfo) call(cb -> new LoginPresenter("login", cb).login(map));
        PreferenceUtils.put("KEY_TOKEN", user.getToken());
        PreferenceUtils.put("KEY_IS_LOGIN", true);
        AMTApplication.setUserInfo(user);
        LoginManager.getInstance().saveUserInfo(user);
        return user;
    }
}
