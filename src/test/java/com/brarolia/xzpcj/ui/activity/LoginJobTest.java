/*
 * Robolectric tests of the login paths and the agreement links. WeChat login is held back first by
 * the unticked agreement box and then by a missing WeChat package, and only after both does it log
 * in through the server. Phone login groups the number as it is typed, refuses a wrong SMS code
 * and accepts the right one. Each test moves from one activity to the next with launchNext and
 * reads the outcome from toasts, views, preferences and AMTApplication's login state. The static
 * helpers install a package, type key by key and tap a link span.
 */
package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.xzpcj.AppTestBase;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.util.PreferenceUtils;

import org.junit.Test;

import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class LoginJobTest extends AppTestBase {

    /** Job 2: the agreement first, then WeChat installed, then the stand-in's user logs in on the server. */
    @Test
    public void wechatLoginNeedsAgreementAndWechatThenLogsIn() {
        MainActivity main = launch(MainActivity.class);
        // The home screen's dialog that carries the 去登录 button is confirmed, and that is how
        // LoginActivity gets started from MainActivity.
        tap(dialogWith("去登录").findViewById(R.id.dialog_confirm_sure));
        LoginActivity login = launchNext(main, LoginActivity.class);
        tap(login, R.id.wx_login);
        // The order of the refusals matters here: the agreement check runs before the package
        // check, so the install toast can only appear once the box is ticked.
        assertEquals("请勾选同意《用户协议》和《隐私政策》", toast());
        tap(login, R.id.check_iv);
        tap(login, R.id.wx_login);
        assertEquals("请先安装微信客户端", toast());

        installWechat(login);
        // Map.of makes an immutable map holding exactly these two keys. The unionid and nickname
        // are what the login reads back from the platform user.
        ShareSDK.getPlatform(Wechat.NAME).setUser(Map.of("unionid", "union-1", "nickname", "微信用户"));
        try {
            tap(login, R.id.wx_login);
            waitFor("the WeChat login", login::isFinishing);
        } finally {
            // The platform user is cleared in finally, so a failed wait does not leave it set for
            // later tests that fetch the same platform.
            ShareSDK.getPlatform(Wechat.NAME).setUser(null);
        }
        // The nickname given to the WeChat user comes back in AMTApplication's user info, so the
        // server login used the platform's data.
        assertEquals("微信用户", AMTApplication.getUserInfo().getNickName());
        assertTrue(toast().contains("登录成功"));
        homeShown(launchNext(login, MainActivity.class));
        assertTrue(AMTApplication.isLogin());
    }

    /** Job 3: 3-4-4 grouping as typed, the button only for a valid number, a wrong code refused, the SMS code logs in. */
    @Test
    public void phoneLoginGroupsNumberRefusesWrongCodeAndLogsIn() {
        LoginActivity login = launch(LoginActivity.class);
        tap(login, R.id.account_login);
        PhoneLoginActivity phone = launchNext(login, PhoneLoginActivity.class);
        // Ten digits come out as 3-4-3, "138 1234 567", and the code button stays disabled. The
        // eleventh digit completes the 3-4-4 form and enables it.
        type(phone.mobileEditText, "1381234567");
        assertEquals("138 1234 567", phone.mobileEditText.getText().toString());
        assertFalse(phone.getCodeTextView.isEnabled());
        type(phone.mobileEditText, "8");
        assertEquals("138 1234 5678", phone.mobileEditText.getText().toString());
        assertTrue(phone.getCodeTextView.isEnabled());

        tap(phone.getCodeTextView);
        Dialog dialog = dialogWith("验证码已发送至 138 1234 5678");
        waitFor("the code sent", () -> "验证码已发送".equals(toast()));
        EditText code = dialog.findViewById(R.id.dialog_phone_login_code_et);
        // The server is asked with the unspaced "13812345678", so the grouping spaces shown in the
        // field are not part of the number that gets sent.
        String sent = server.lastSmsCode("13812345678");
        // The wrong code keeps the first five characters and puts '1' in the sixth place if it was
        // '0', and '0' otherwise, so it always differs from the code sent. For example, "482910"
        // becomes "482911" and "123456" becomes "123450". The sent code must have at least six
        // characters.
        code.setText(sent.substring(0, 5) + (sent.charAt(5) == '0' ? '1' : '0'));
        tap(dialog.findViewById(R.id.dialog_phone_login_sure_tv));
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        assertFalse(phone.isFinishing());

        code.setText(server.lastSmsCode("13812345678"));
        tap(dialog.findViewById(R.id.dialog_phone_login_sure_tv));
        waitFor("the phone login", phone::isFinishing);
        // A successful phone login closes LoginActivity as well as the phone screen, and it writes
        // true under KEY_IS_LOGIN.
        assertTrue(login.isFinishing());
        assertTrue((boolean) PreferenceUtils.get("KEY_IS_LOGIN", false));
        homeShown(launchNext(phone, MainActivity.class));
    }

    /** Waits for the home list's answer (no draws on the stand-in: its empty view). */
    private void homeShown(MainActivity main) {
        waitFor("the home list", () -> texts(main.findViewById(R.id.home_list)).contains("还没有进行中的抽奖"));
    }

    /** Job 4: agreement types 1 and 2 from the login screen's links, 8 from the privacy screen. */
    @Test
    public void agreementsOpenFromLoginAndPrivacyScreens() {
        LoginActivity login = launch(LoginActivity.class);
        TextView hint = login.findViewById(R.id.hint);
        // Offset 4 lies inside the first link span of the hint and offset 11 inside the second.
        // tapText fires the first ClickableSpan that covers the given offset.
        tapText(hint, 4);
        agreement(login, 1, "用户协议");
        tapText(hint, 11);
        agreement(login, 2, "隐私政策");
        // PrivateActivity is launched directly and is not reached from the login screen. Its
        // user-info row opens agreement type 8.
        PrivateActivity privacy = launch(PrivateActivity.class);
        tap(privacy, R.id.activity_setting_user_info);
        agreement(privacy, 8, "个人信息保护指引");
    }

    /**
     * Takes the WebViewActivity that from started, then checks its title and the last URL its
     * WebView loaded. For type 2 that URL is base_url followed by "agreement?type=2".
     */
    private void agreement(Activity from, int type, String title) {
        WebViewActivity web = launchNext(from, WebViewActivity.class);
        assertEquals(title, web.titleBar.getTitleTv().getText().toString());
        assertEquals(from.getString(R.string.base_url) + "agreement?type=" + type, shadowOf(web.webView).getLastLoadedUrl());
    }

    static void installWechat(Activity activity) {
        // A PackageInfo that carries only the package name is registered with the shadow package
        // manager, so the app's lookup of com.tencent.mm finds it.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    static void type(EditText edit, String keys) {
        // Each character is inserted at the current selection end as a separate edit, so a text
        // watcher sees one keystroke at a time. Any reformatting done after one key moves the
        // cursor before the next key goes in.
        for (char c : keys.toCharArray()) edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
    }

    /** A tap on the link at offset, as the movement method passes it on (text widths are not real here). */
    static void tapText(TextView view, int offset) {
        ((Spanned) view.getText()).getSpans(offset, offset, ClickableSpan.class)[0].onClick(view);
    }
}
