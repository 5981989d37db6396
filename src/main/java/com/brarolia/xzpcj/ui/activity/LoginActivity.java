/*
 * Runs the login screen: it checks for an app update when data is set up, lets the user toggle
 * agreement to the linked terms, and offers either a phone login screen or a WeChat login through
 * ShareSDK. A WeChat result fills profile fields, which are sent to LoginPresenter. Presenter
 * callbacks are told apart by the request ids in loginType and versionUpdateType. They either
 * store the logged-in user and open MainActivity, or show an update dialog. Permission results and
 * dialog choices return through RxBus codes 12 and 13, so the activity is registered in initData
 * and unregistered in onDestroy.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.common.dialog.UpdateDialog2;
import com.brarolia.xzpcj.bean.UserInfo;
import com.brarolia.xzpcj.bean.VersionInfo;
import com.brarolia.xzpcj.data.user.LoginManager;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.presenter.LoginPresenter;
import com.brarolia.xzpcj.presenter.VersionPresenter;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.thirdlogin.ThirdLoginListener;
import com.brarolia.xzpcj.thirdlogin.ThirdPartyLogin;
import com.brarolia.xzpcj.update.AppUpdater;
import com.brarolia.xzpcj.util.ActivityStack;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.AppUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.PermissionUtils;
import com.brarolia.xzpcj.util.PreferenceUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity2 {
    LoginPresenter loginPresenter;
    VersionPresenter versionPresenter;
    private TextView accountLoginView, wxLoginView;
    private TextView hintView;
    private ImageView checkImage, bgImage;
    private LinearLayout hintLayout;
    private UpdateDialog2 updateDialog;
    /**
     * Kept from the version response so the update dialog and the code 12 permission handler can
     * start the download later.
     */
    VersionInfo versionInfo;
    //版本更新接口
    String versionUpdateType = "versionUpdate";
    //三方登录接口
    String loginType = "login";
    /**
     * Gate for WeChat login; flipped only in onViewClick by the checkbox or its hint row, and
     * starts unchecked.
     */
    boolean agreeChecked = false;
    /*第三方 登录响应接口*/
    private ThirdPartyLogin thirdPartyLogin;
    private String gender, headImg, nickname;
    private String unionId;
    RelativeLayout rootLayout;

    /**
     * Makes two clickable ranges of the agreement string, characters 2 to 7 and 9 to the end (end
     * index exclusive), so the string resource must be long enough for these fixed offsets. Each
     * range opens WebViewActivity with a different "type" extra, 1 or 2.
     */
    private void setAgreementText(String string) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link look: a fixed colour and, on the next line, no
                // underline.
                ds.setColor(getResources().getColor(R.color.color_0173ff));
                //去掉下划线
                ds.setUnderlineText(false);
            }
        }, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_0173ff));
                //去掉下划线
                ds.setUnderlineText(false);
            }
        }, 9, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintView.setText(spannableString);
    }

    private void updateApp(VersionInfo info) {
        AppUpdater.startDownload(this, info.getUpdurl());
    }

    //第三方登录回调
    ThirdLoginListener thirdLoginListener = new ThirdLoginListener() {
        // Reads the profile from the platform's stored data and sends a login request of type "3".
        // The result comes back through onRequestSuccess or onRequestError with requestId
        // loginType. The gender is computed and stored but not put in the map.
        @Override
        public boolean onComplete(String platName, HashMap<String, Object> hashMap) {
            Platform plat = ShareSDK.getPlatform(platName);
            if (plat != null) {
                // Appending "" turns a missing value into the text "null", which then maps to "1"
                // below.
                String gen = plat.getDb().get("gender") + "";
                //QQ与其他平台的性别取值不同
                if ("QQ".equals(platName)) {
                    // For QQ, "0" becomes "1" and any other value becomes "0". For other platforms
                    // "2" becomes "0" and anything else "1", so a WeChat value of "1" stays "1".
                    gen = !TextUtils.equals("0", gen) ? "0" : "1";
                } else {
                    gen = TextUtils.equals("2", gen) ? "0" : "1";
                }
                gender = gen;
                nickname = plat.getDb().get("nickname") + "";
                headImg = plat.getDb().get("icon") + "";
                unionId = plat.getDb().get("unionid");
                // Created lazily here because initData only builds the version presenter.
                if (loginPresenter == null) {
                    loginPresenter = new LoginPresenter(loginType, LoginActivity.this);
                }
                Map<String, String> map = new HashMap<>();
                map.put("type", "3");
                map.put("unionid", unionId);
                map.put("nickname", nickname);
                map.put("head_img", headImg);
                loginPresenter.login(map);
            }
            return false;
        }

        @Override
        public boolean onCancel() {
            // Cancel and error only need to remove the spinner shown when the WeChat button was
            // tapped.
            hideLoading();
            return false;
        }

        @Override
        public boolean onError() {
            hideLoading();
            return false;
        }
    };

    private void startThirdLogin(String platName) {
        // A new ThirdPartyLogin is made on every attempt, replacing any earlier one held in the
        // field.
        thirdPartyLogin = new ThirdPartyLogin();
        thirdPartyLogin.setPlatform(platName);
        thirdPartyLogin.setListener(thirdLoginListener);
        thirdPartyLogin.login(this);
    }

    /**
     * Subscribed on code 12, the same request code passed to PermissionUtils.request for the
     * storage permission. The value "1" starts the download. Any other value offers a dialog whose
     * confirm path reaches toSetting.
     */
    @RxSubscribe(code = 12, observeOnThread = EventThread.MAIN)
    public void writeExternalStorage(String type) {
        if ("1".equals(type)) {
            updateApp(versionInfo);
        } else {
            // Code 13 and data "2" are the code and value that toSetting listens for.
            showMessageDialog(13, getString(R.string.main_write_fail), getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2");
        }
    }

    @RxSubscribe(code = 13, observeOnThread = EventThread.MAIN)
    public void toSetting(String type) {
        //权限被禁止后的操作
        if (TextUtils.equals("2", type)) {
            ActivityUtils.openAppSettings(this);
        }
    }

    /**
     * The dialog gets the message code and a payload object, so a listener on that code can tell
     * which choice was made.
     */
    public void showMessageDialog(int msgCode, String title, String cancel, String confirm, Object object) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, msgCode, title, cancel, confirm, true);
        confirmDialog.setData(object);
        confirmDialog.show();
    }

    @Override
    public void onViewClick(View v, Object object) {
        switch (v.getId()) {
            case R.id.account_login: {
                ActivityUtils.startActivity(this, PhoneLoginActivity.class, false);
            }
            break;
            case R.id.wx_login: {
                // Both checks return early without showing the spinner, so nothing needs to be
                // hidden on these paths.
                if (!agreeChecked) {
                    ToastUtils.show("请勾选同意《用户协议》和《隐私政策》");
                    return;
                }
                if (!AppUtils.isWechatInstalled(this)) {
                    ToastUtils.show(R.string.install_wx_hint);
                    return;
                }
                showLoading(R.string.loading_hint, true);
                startThirdLogin(Wechat.NAME);
            }
            break;
            case R.id.check_iv:
            case R.id.hint_ll:
                // The image is set from the old state before the flag flips, so it always shows
                // the new state.
                if (agreeChecked) {
                    checkImage.setImageResource(R.mipmap.check_normal);
                } else {
                    checkImage.setImageResource(R.mipmap.check_pressed);
                }
                agreeChecked = !agreeChecked;
                break;
        }
    }

    @Override
    public void initData() {
        //注册rxbus
        RxBus.getDefault().register(this);
        versionPresenter = new VersionPresenter(versionUpdateType, this);
        // The answer arrives in onRequestSuccess with requestId versionUpdateType.
        versionPresenter.checkVersion();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        accountLoginView = findViewById(R.id.account_login);
        wxLoginView = findViewById(R.id.wx_login);
        hintView = findViewById(R.id.hint);
        checkImage = findViewById(R.id.check_iv);
        hintLayout = findViewById(R.id.hint_ll);
        rootLayout = findViewById(R.id.rl);
        bgImage = findViewById(R.id.bg_iv);
        ShapeUtils.setShapeBackground(wxLoginView, 0.0F, 0, 35, R.color.color_10bf02);
        ClickUtils.setOnClick(wxLoginView, this);
        ClickUtils.setOnClick(accountLoginView, this);
        ClickUtils.setOnClick(checkImage, this);
        ClickUtils.setOnClick(hintLayout, this);
        // Without a LinkMovementMethod the ClickableSpans set in setAgreementText would not
        // receive taps; the transparent highlight hides the tint shown on a tapped link.
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
        hintView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        setAgreementText(getString(R.string.login_registration_agreement));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes every activity on the app's stack, so backing out of login leaves no other
        // screen open.
        ActivityStack.getInstance().finishAll();
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }


    @Override
    public void onRequestStart(String requestId) {
        showLoading(R.string.loading_hint, true);
    }


    @Override
    public void onRequestError(String requestId, String resultCode, String resultMsg) {
        // A "-2" result clears the stored login for any request, and every failed login request
        // clears it as well. The spinner is removed separately in onRequestFinish.
        if (TextUtils.equals("-2", resultCode) || TextUtils.equals(loginType, requestId)) {
            ToastUtils.show(resultMsg);
            PreferenceUtils.put("KEY_IS_LOGIN", false);
            LoginManager.getInstance().clearUserInfo();
            AMTApplication.setUserInfo(null);
        }
    }


    @Override
    public void onRequestFinish(String requestId) {
        hideLoading();
    }

    @Override
    public void onRequestSuccess(String requestId, Object response) {
        if (TextUtils.equals(requestId, loginType)) {
            UserInfo info = (UserInfo) response;
            // The token, the in-memory user and the persisted user are all set before event 14 is
            // posted, so subscribers see a logged-in state.
            PreferenceUtils.put("KEY_TOKEN", info.getToken());
            AMTApplication.setUserInfo(info);
            LoginManager.getInstance().saveUserInfo(info);
            PreferenceUtils.put("KEY_IS_LOGIN", true);
            RxBus.getDefault().post(14, "");
            ActivityUtils.startActivity(LoginActivity.this, MainActivity.class, true);
            ToastUtils.show("登录成功", R.mipmap.login_success_icon, 34);
        } else if (TextUtils.equals(versionUpdateType, requestId)) {
            versionInfo = (VersionInfo) response;
            String curVersion = AppUtils.getVersionName(this);
            // Dots are stripped only for the stored copy, for example "1.2.3" becomes "123". The
            // newer-version check below still compares the dotted string with the installed
            // version name.
            String serviceVersion = versionInfo.getNewversion().replaceAll("\\.", "");
            if (!TextUtils.isEmpty(serviceVersion)) {
                PreferenceUtils.put("KEY_SERVICE_VERSION", serviceVersion);
                if (AppUtils.isNewerVersion(curVersion, versionInfo.getNewversion())) {
                    // The dialog appears only when the update type is not "0" and the URL points
                    // to an .apk file; otherwise a newer version is silently ignored.
                    if (versionInfo != null && !"0".equals(versionInfo.getUpdtype()) && versionInfo.getUpdurl().endsWith(".apk")) {
                        updateDialog = new UpdateDialog2(this, versionInfo.getNewversion(), versionInfo.getUpdinfo(), versionInfo.getUpdtype());
                        updateDialog.setOnViewClickListener(new OnViewClickListener() {
                            @Override
                            public void onViewClick(View v, Object object) {
                                switch (v.getId()) {
                                    case R.id.dialog_update_now: {
                                        // From Android 10 (Q) the download starts at once. Older
                                        // versions first request storage and camera permission
                                        // with code 12, and writeExternalStorage continues from
                                        // there.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            updateApp(versionInfo);
                                        } else {
                                            PermissionUtils.request(LoginActivity.this, 12, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
                                        }
                                    }
                                    break;
                                }
                            }
                        });
                        updateDialog.setup();
                        updateDialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the activity stops receiving bus events once it is gone.
        RxBus.getDefault().unregister(this);
    }
}
