/*
 * Walks the settings area through three jobs. The first covers the cache size and clearing, the
 * update check, where each row leads, and logout from the menu. The second covers the privacy
 * switches and their confirm dialogs, the permission rows, and the ad and push settings. The third
 * covers the account-cancellation countdown and the cancellation on the server. Rows are checked
 * by the intent each tap starts, through the helpers confirm, opened and opens. The last test
 * routes RxJava's computation scheduler to a TestScheduler so the 30-second countdown runs on
 * demand, and it restores the default in finally.
 */
package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.brarolia.xzpcj.AppTestBase;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

public class SettingsJobTest extends AppTestBase {

    /** Job 12: cache size and clearing, the update check, the rows, logout through the menu. */
    @Test
    public void settingsClearCacheCheckVersionOpenRowsAndLogOut() throws Exception {
        login("13800000002");
        // The file holds 3 × 1024 = 3072 bytes, which the cache-size row reads as 3KB.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.cache").toPath(), new byte[3 * 1024]);
        MainActivity main = launch(MainActivity.class);
        tap(main, R.id.activity_main_tab2_rl);
        tap(main, R.id.mine_setting_tv);
        SettingActivity setting = launchNext(main, SettingActivity.class);
        assertEquals("3KB", setting.cacheSizeText.getText().toString());
        tap(setting, R.id.activity_setting_cache);
        confirm("确定要清除缓存吗？");
        assertEquals("0KB", setting.cacheSizeText.getText().toString());
        assertEquals("缓存已清除", toast());
        tap(setting, R.id.activity_setting_update);
        waitFor("the version check", () -> "已经是最新版本".equals(toast()));

        // The default passed to getIntExtra is 0, so getting 2 proves the privacy screen was
        // started with the extra.
        assertEquals(2, opens(setting, R.id.activity_setting_private, PrivateActivity.class).getIntExtra("type", 0));
        opens(setting, R.id.activity_setting_push, PushSettingActivity.class);
        opens(setting, R.id.activity_setting_about, AboutActivity.class);
        opens(setting, R.id.activity_setting_account, ZhuXiaoActivity.class);

        tap(setting, R.id.activity_setting_login_out);
        ViewGroup menu = dialogWith("退出登录").findViewById(R.id.dialog_menu_list);
        // The logout action sits at index 2, the third row of the menu list.
        tap(menu.getChildAt(2));
        waitFor("the logout", setting::isFinishing);
        launchNext(setting, LoginActivity.class);
        assertFalse((boolean) PreferenceUtils.get("KEY_IS_LOGIN", true));
        // Before settings opened, the pager had been moved to index 1 by the second tab, so this
        // checks that logout brought it back to the first page.
        assertEquals(0, main.viewPager.getCurrentItem());
    }

    /** Job 13: the switches and their confirmations, the permission rows, ad and push settings. */
    @Test
    public void privacySwitchesPermissionRowsAdAndPushSettings() {
        // Only the camera is granted, so the storage row reads 去设置 ("go to settings") and the
        // camera row reads 已开启 ("enabled").
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SettingActivity setting = launch(SettingActivity.class);
        tap(setting, R.id.activity_setting_private);
        PrivateActivity privacy = launchNext(setting, PrivateActivity.class);
        tap(privacy.tuijianSwitch);
        // Turning recommendations off needs a confirmation, while turning them back on (next two
        // lines) does not.
        confirm("个性化推荐");
        assertFalse((boolean) PreferenceUtils.get("KEY_SETTING_TUIJIAN", true));
        tap(privacy.tuijianSwitch);
        assertTrue((boolean) PreferenceUtils.get("KEY_SETTING_TUIJIAN", false));
        tap(privacy.searchSwitch);
        // Cancelling the dialog leaves search history off. The default passed here is false, so
        // this assertion would also pass if nothing had been stored.
        tap(dialogWith("搜索历史").findViewById(R.id.dialog_confirm_cancel));
        assertFalse((boolean) PreferenceUtils.get("KEY_SETTING_SEARCH", false));
        // The search switch works the other way round from recommendations: turning it on needs a
        // confirmation, and turning it off does not.
        tap(privacy.searchSwitch);
        confirm("搜索历史");
        assertTrue((boolean) PreferenceUtils.get("KEY_SETTING_SEARCH", false));
        tap(privacy.searchSwitch);
        assertFalse((boolean) PreferenceUtils.get("KEY_SETTING_SEARCH", true));
        tap(privacy, R.id.history_rl);
        confirm("历史浏览兴趣");
        assertTrue(toast().contains("清除成功"));

        assertEquals("去设置", privacy.storagePermissionTv.getText().toString());
        assertEquals("已开启", privacy.cameraPermissionTv.getText().toString());
        // The storage row opens the app-details settings at once, while the camera row first asks
        // for confirmation.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened(privacy, R.id.sd_rl).getAction());
        tap(privacy, R.id.camera_rl);
        confirm("拍摄照片");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(privacy).getNextStartedActivity().getAction());

        tap(privacy, R.id.activity_setting_ad);
        AdSettingActivity ad = launchNext(privacy, AdSettingActivity.class);
        tap(ad.adSwitch);
        assertFalse((boolean) PreferenceUtils.get("KEY_SETTING_AD", true));

        // Notifications are disabled, so the push screen shows 去开启 ("turn on") and its switch
        // leads to the system notification page.
        shadowOf((NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        tap(setting, R.id.activity_setting_push);
        PushSettingActivity push = launchNext(setting, PushSettingActivity.class);
        assertEquals("去开启", push.statusView.getText().toString());
        Intent intent = opened(push, R.id.kg_iv);
        // The action and extra names equal Settings.ACTION_APP_NOTIFICATION_SETTINGS and
        // Settings.EXTRA_APP_PACKAGE.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(push.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    /** Job 14: the button stays locked 30 s, then the account is cancelled on the server and the user logged out. */
    @Test
    public void accountCancellationUnlocksAfter30SecondsAndCancelsOnServer() {
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler now gets the TestScheduler, so timers move
        // only when the test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            String userId = login("13800000003").getUserId();
            SettingActivity setting = launch(SettingActivity.class);
            tap(setting, R.id.activity_setting_account);
            ZhuXiaoActivity cancel = launchNext(setting, ZhuXiaoActivity.class);
            waitFor("the countdown", () -> {
                // This runs inside the polled condition, so each poll executes any work scheduled
                // at the current virtual time since the last poll.
                clock.triggerActions();
                return "申请注销(30S)".equals(cancel.zhuxiaoButton.getText().toString());
            });
            // Advancing 29 seconds takes the label from 30S down to 1S. idle() lets the resulting
            // view updates apply before the label is read.
            clock.advanceTimeBy(29, TimeUnit.SECONDS);
            idle();
            assertEquals("申请注销(1S)", cancel.zhuxiaoButton.getText().toString());
            assertFalse(cancel.zhuxiaoButton.isEnabled());
            // The 30th second ends the countdown, which enables the button and drops the seconds
            // from its label.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
            assertTrue(cancel.zhuxiaoButton.isEnabled());
            assertEquals("申请注销", cancel.zhuxiaoButton.getText().toString());

            tap(cancel.zhuxiaoButton);
            waitFor("the cancellation", cancel::isFinishing);
            ZhuXiaoSucActivity done = launchNext(cancel, ZhuXiaoSucActivity.class);
            assertFalse((boolean) PreferenceUtils.get("KEY_IS_LOGIN", true));
            // The default passed is "x", so getting the empty string proves the token was
            // overwritten.
            assertEquals("", PreferenceUtils.get("KEY_TOKEN", "x"));
            tap(done, R.id.know_tv);
            // Tapping know_tv on the success screen also finished the settings screen it came
            // from.
            assertTrue(setting.isFinishing());
            // Logging in again with the same number gives a different user id, which shows the old
            // account was removed on the server.
            assertNotEquals(userId, login("13800000003").getUserId());
        } finally {
            // Passing null restores RxJava's own computation scheduler for the tests that follow.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    private void confirm(String text) {
        tap(dialogWith(text).findViewById(R.id.dialog_confirm_sure));
    }

    /**
     * Returns the intent this tap started; Robolectric returns null if nothing was started, and
     * reading the intent removes it from the queue.
     */
    private Intent opened(Activity from, int id) {
        tap(from, id);
        return shadowOf(from).getNextStartedActivity();
    }

    private Intent opens(Activity from, int id, Class<?> screen) {
        Intent intent = opened(from, id);
        // The full class name of the target is compared, not just its simple name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
