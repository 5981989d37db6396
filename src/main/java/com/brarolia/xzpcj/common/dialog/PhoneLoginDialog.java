/*
 * Runs phone login as two requests inside one dialog. setup runs on the first show: it builds both
 * presenters with this dialog as their callback and sends the first SMS code. The separate tags
 * let onRequestSuccess tell the code answer from the login answer. All three buttons go through
 * onViewClick by view id. The owning activity's loading dialog covers each request, shown in
 * onRequestStart and hidden in onRequestFinish.
 */
package com.brarolia.xzpcj.common.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.bean.UserInfo;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.data.user.LoginManager;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.presenter.LoginPresenter;
import com.brarolia.xzpcj.presenter.SendCodePresenter;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.ui.activity.LoginActivity;
import com.brarolia.xzpcj.ui.activity.MainActivity;
import com.brarolia.xzpcj.util.ActivityStack;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.PreferenceUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Phone login: shows the number, has the server send an SMS code to it, and logs in with the code
 * typed (with the WeChat account's fields when isBind). A login is kept as LoginActivity keeps
 * one (token, user, login flag, RxBus 14), then MainActivity opens and the dialog's code is
 * posted. A wrong or empty code shows the server's message.
 */
public class PhoneLoginDialog extends BaseDialog implements ActivityCallback, OnViewClickListener {

    /**
     * The owning screen supplies the strings and the loading dialog, and is the screen
     * MainActivity is started from.
     */
    private final BaseActivity2 activity;
    private final int code;
    private final String mobile;
    private final String openId;
    private final String headImg;
    private final String nickName;
    /**
     * When true, the WeChat fields unionid, nickname and head_img are added to the login request.
     */
    private final boolean isBind;
    private final String sendTag = "SendCodePresenter";
    private final String loginTag = "login";
    private SendCodePresenter sendCodePresenter;
    private LoginPresenter loginPresenter;
    private EditText codeEdit;
    /**
     * Guards setup, so a second show neither rebinds the buttons nor sends another SMS code.
     */
    private boolean prepared;

    public PhoneLoginDialog(BaseActivity2 activity, int code, String mobile, String openId, String headImg, String nickName, boolean isBind) {
        super(activity, R.layout.dialog_phone_login, false);
        this.activity = activity;
        this.code = code;
        this.mobile = mobile;
        this.openId = openId;
        this.headImg = headImg;
        this.nickName = nickName;
        this.isBind = isBind;
        // The back key still closes the dialog; only outside taps are ignored.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Fills the texts, binds the buttons and asks for the SMS code; show() calls it when it was
     * not called before.
     */
    public void setup() {
        prepared = true;
        ShapeUtils.setShapeBackground(findViewById(R.id.dialog_phone_login_root), 0, 0, 8, R.color.color_ffffff);
        ((TextView) findViewById(R.id.dialog_phone_login_mobile_tv)).setText(activity.getString(R.string.phone_login_code_sent, mobile));
        codeEdit = findViewById(R.id.dialog_phone_login_code_et);
        ClickUtils.setOnClick(findViewById(R.id.dialog_phone_login_resend_tv), this);
        ClickUtils.setOnClick(findViewById(R.id.dialog_phone_login_cancel_tv), this);
        ClickUtils.setOnClick(findViewById(R.id.dialog_phone_login_sure_tv), this);
        sendCodePresenter = new SendCodePresenter(sendTag, this);
        loginPresenter = new LoginPresenter(loginTag, this);
        // The first show sends a code at once. Resend sends another through the same presenter.
        sendCodePresenter.sendCode(mobile);
    }

    @Override
    public void show() {
        if (!prepared) {
            setup();
        }
        super.show();
    }

    @Override
    public void onViewClick(View v, Object data) {
        int id = v.getId();
        if (id == R.id.dialog_phone_login_cancel_tv) {
            dismiss();
        } else if (id == R.id.dialog_phone_login_resend_tv) {
            sendCodePresenter.sendCode(mobile);
        } else if (id == R.id.dialog_phone_login_sure_tv) {
            Map<String, String> map = new HashMap<>();
            // Spaces are stripped only in the request, so "123 4567" goes out as "1234567" while
            // the label keeps the spacing.
            map.put("mobile", mobile.replaceAll(" ", ""));
            // The code is trimmed and sent even when empty; nothing checks it locally.
            map.put("code", codeEdit.getText().toString().trim());
            if (isBind) {
                map.put("unionid", openId);
                map.put("nickname", nickName);
                map.put("head_img", headImg);
            }
            loginPresenter.login(map);
        }
    }

    @Override
    public void onRequestStart(String tag) {
        // Both requests share the activity's one loading dialog.
        activity.showLoading(R.string.loading_hint, true);
    }

    @Override
    public void onRequestSuccess(String tag, Object data) {
        if (TextUtils.equals(sendTag, tag)) {
            ToastUtils.show(activity.getString(R.string.phone_login_code_toast));
        } else if (TextUtils.equals(loginTag, tag)) {
            // The cast relies on the login presenter delivering a UserInfo.
            UserInfo info = (UserInfo) data;
            // Token, in-memory user, saved user and login flag are all stored before RxBus 14 goes
            // out, so its listeners read the new user.
            PreferenceUtils.put("KEY_TOKEN", info.getToken());
            AMTApplication.setUserInfo(info);
            LoginManager.getInstance().saveUserInfo(info);
            PreferenceUtils.put("KEY_IS_LOGIN", true);
            RxBus.getDefault().post(14, "");
            // The dialog is dismissed before LoginActivity finishes and MainActivity opens, so it
            // is not left on a closing window.
            dismiss();
            ActivityStack.getInstance().finishActivity(LoginActivity.class);
            ActivityUtils.startActivity(activity, MainActivity.class, true);
            ToastUtils.show("登录成功", R.mipmap.login_success_icon, 34);
            // The caller's code is posted last, after MainActivity has been started.
            RxBus.getDefault().post(code, "");
        }
    }

    @Override
    public void onRequestError(String tag, String code, String msg) {
        // Failures of the SMS send and of the login both end up as this same toast.
        ToastUtils.show(msg);
    }

    @Override
    public void onRequestFinish(String tag) {
        // Runs for both tags and hides the loading dialog that onRequestStart showed.
        activity.hideLoading();
    }
}
