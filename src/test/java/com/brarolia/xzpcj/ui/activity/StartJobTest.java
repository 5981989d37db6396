/*
 * Covers the launcher screen. On first start it shows a login prompt and an update dialog, the
 * update hands the APK to DownloadManager, and tabs switch by tap and by an RxBus event. A later
 * start repeats the version check, and pressing back twice exits. The second test covers logout
 * when the server rejects a replaced token or an unknown one. assertLoggedOut checks the login
 * state in preferences, in AMTApplication and in LoginManager together.
 */
package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.KeyEvent;

import com.brarolia.xzpcj.AppTestBase;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.data.user.LoginManager;
import com.brarolia.xzpcj.presenter.LoginOutPresenter;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

public class StartJobTest extends AppTestBase {

    /** Job 1: tabs, the login prompt, the update dialog handing the APK over, back twice to exit; the bus picks a tab; versions compare part by part. */
    @Test
    public void launcherShowsTabsPromptsLoginOffersUpdateAndExitsOnDoubleBack() {
        server.setSetting("version.newversion", "2");
        MainActivity main = launch(MainActivity.class);
        Dialog prompt = dialogWith("去登录");
        // The server reports version 2, so the update dialog opens at launch alongside the login
        // prompt.
        Dialog update = dialogWith("最新版本：V2");
        tap(update.findViewById(R.id.dialog_update_now));
        assertFalse(update.isShowing());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Exactly one download is queued, and its URI ends in the server's /uploads/app.apk path.
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("/uploads/app.apk"));

        tap(main, R.id.activity_main_tab2_rl);
        assertEquals(1, main.viewPager.getCurrentItem());
        tap(main, R.id.activity_main_tab1_rl);
        assertEquals(0, main.viewPager.getCurrentItem());
        // Event code 84 with the value 1 selects the second tab. The pager moves only after
        // idle().
        RxBus.getDefault().post(84, Integer.valueOf(1));
        idle();
        assertEquals(1, main.viewPager.getCurrentItem());

        tap(prompt.findViewById(R.id.dialog_confirm_sure));
        // The setting changes before the login screen starts, so that screen's own update check
        // offers 1.1-beta.
        server.setSetting("version.newversion", "1.1-beta");
        launchNext(main, LoginActivity.class);
        dialogWith("最新版本：V1.1-beta");

        // The first back press is consumed and only shows a toast. The second press finishes the
        // activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", toast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Job 1: the server's 402 (a newer login replaced the token; its dialog leads to login) and 401 (unknown token) log out. */
    @Test
    public void replacedAndExpiredSessionsLogOut() {
        // A second login with the same number issues a new token. Restoring the first token then
        // makes the server treat the session as replaced.
        String old = login("13800000001").getToken();
        login("13800000001");
        PreferenceUtils.put("KEY_TOKEN", old);
        MainActivity main = launch(MainActivity.class);
        new LoginOutPresenter("out", main).loginOut(true);
        Dialog offline = dialogWith("您的账号已在其他设备登录");
        // The screen stays open until the dialog is confirmed, yet the login state is already
        // cleared.
        assertFalse(main.isFinishing());
        assertLoggedOut();
        tap(offline.findViewById(R.id.dialog_confirm_sure));
        launchNext(main, LoginActivity.class);
        assertTrue(main.isFinishing());

        login("13800000001");
        // The server does not know this token. Here the activity finishes by itself, with no
        // dialog.
        PreferenceUtils.put("KEY_TOKEN", "unknown");
        MainActivity again = launch(MainActivity.class);
        new LoginOutPresenter("out", again).loginOut(true);
        waitFor("the expired session", again::isFinishing);
        assertEquals("登录已过期，请重新登录", toast());
        launchNext(again, LoginActivity.class);
        assertLoggedOut();
    }

    private static void assertLoggedOut() {
        // The default passed is true, so getting false proves the flag was stored.
        assertFalse((boolean) PreferenceUtils.get("KEY_IS_LOGIN", true));
        assertNull(AMTApplication.getUserInfo());
        assertNull(LoginManager.getInstance().getUserInfo());
    }
}
