/*
 * Checks edge cases of the phone-login, settings and WeChat-login screens: how phone numbers are
 * grouped and refused, how the update check treats its update type, the answers to the
 * storage-permission request, a token the server refuses, and WeChat sign-in failures. Each test
 * launches a screen, drives it by taps or by calling its callbacks directly, and then asserts on
 * views, toasts, dialogs, started intents and saved preferences.
 */
package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.brarolia.xzpcj.AppTestBase;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.util.PreferenceUtils;

import org.junit.Test;

import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class RulesTest extends AppTestBase {
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    /** util.PhoneNumberUtils and the grouping watcher: a 12x number is refused, deleting past a space drops it, clear empties. */
    @Test
    public void phoneNumberRules() {
        PhoneLoginActivity phone = launch(PhoneLoginActivity.class);
        LoginJobTest.type(phone.mobileEditText, "12812345678");
        // Eleven digits are grouped 3-4-4, with a space after the third and the seventh digit.
        assertEquals("128 1234 5678", phone.mobileEditText.getText().toString());
        // The number is refused for its 12 prefix, so the code button stays disabled even though
        // all eleven digits are there.
        assertFalse(phone.getCodeTextView.isEnabled());
        tap(phone.clearImageView);
        assertEquals(View.GONE, phone.clearImageView.getVisibility());
        LoginJobTest.type(phone.mobileEditText, "1381");
        // Typing "1381" shows "138 1", and index 4 to 5 is the last digit. Deleting it leaves "138
        // ", and the watcher then drops the trailing space.
        phone.mobileEditText.getText().delete(4, 5);
        assertEquals("138", phone.mobileEditText.getText().toString());
    }

    /** Type-0 updates are not offered; BaseActivity2's permission answers on RxBus; the server's 401 message reaches the screen. */
    @Test
    public void updatePermissionAnswersAndServerErrorsOnSettings() {
        server.setSetting("version.newversion", "1.1");
        server.setSetting("version.updtype", "0");
        SettingActivity setting = launch(SettingActivity.class);
        tap(setting, R.id.activity_setting_update);
        // 已经是最新版本 means "already the latest version", so no dialog is shown for this type.
        waitFor("the type-0 answer", () -> "已经是最新版本".equals(toast()));
        server.setSetting("version.updtype", "1");
        tap(setting, R.id.activity_setting_update);
        dialogWith("最新版本：V1.1");
        // Request code 136 with one grant result of 0 (granted) and one of -1 (denied) is enough
        // to bring up the denial dialog.
        setting.onRequestPermissionsResult(136, STORAGE, new int[]{0, -1});
        tap(dialogWith("存储权限被拒绝").findViewById(R.id.dialog_confirm_sure));
        // The denial dialog's confirm button leads to the app-details system screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());
        // When both results are granted, exactly one download is queued.
        setting.onRequestPermissionsResult(136, STORAGE, new int[]{0, 0});
        assertEquals(1, shadowOf((DownloadManager) setting.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        PreferenceUtils.put("KEY_TOKEN", "unknown");
        RxBus.getDefault().post(7, 1);
        waitFor("the refusal", () -> "登录已过期，请重新登录".equals(toast()));
        // Unlike the main screen in StartJobTest, the settings screen stays open after the
        // expired-login message.
        assertFalse(setting.isFinishing());
    }

    /** WeChat errors: the stand-in's refusal says 授权失败; a user without unionid is refused by the server. */
    @Test
    public void wechatLoginErrors() {
        LoginActivity login = launch(LoginActivity.class);
        LoginJobTest.installWechat(login);
        tap(login, R.id.check_iv);
        tap(login, R.id.wx_login);
        assertEquals("授权失败", toast());
        // The user has a nickname but no unionid.
        ShareSDK.getPlatform(Wechat.NAME).setUser(Map.of("nickname", "无号"));
        try {
            tap(login, R.id.wx_login);
            waitFor("the refusal", () -> "微信授权失败，请重试".equals(toast()));
        } finally {
            // This is reset in finally because ShareSDK keeps one Wechat object for the whole
            // process, so a user left set here would carry into later tests.
            ShareSDK.getPlatform(Wechat.NAME).setUser(null);
        }
        assertFalse(login.isFinishing());
        // The default passed here is true, so getting false proves that a false value was stored.
        assertFalse((boolean) PreferenceUtils.get("KEY_IS_LOGIN", true));
    }
}
