/*
 * Collects a mobile number and hands it to a PhoneLoginDialog, opened from the get-code button. As
 * the user types, a TextWatcher inserts spaces so the number shows in 3-4-4 groups. An RxTextView
 * stream toggles the clear icon and bold text, and it enables the get-code button only when the
 * number, with spaces removed, passes PhoneNumberUtils.isMobile. initData reads isBind, openId,
 * headImg and nickName from the intent, and these go unchanged into the dialog along with code 8.
 * The agreement line carries two clickable spans that open WebViewActivity with type 1 or type 2.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.PhoneLoginDialog;
import com.brarolia.xzpcj.util.PhoneNumberUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.StatusBarUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class PhoneLoginActivity extends BaseActivity2 {

    ImageView backButton;
    EditText mobileEditText;
    ImageView clearImageView;
    TextView getCodeTextView;
    TextView agreementTextView;
    String thirdPartyType;
    String openId;
    String headImgUrl;
    String nickName;
    /**
     * Read from the "isBind" extra in initData; false when the extra is absent.
     */
    boolean isBind = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    /**
     * Characters 2 up to 8 (end exclusive) open type 1, and characters 9 to the end open type 2;
     * character 8 is not a link. The offsets are fixed, so the string resource must be at least 9
     * characters long with the two link texts at those positions, or setSpan throws.
     */
    private void setAgreementText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(PhoneLoginActivity.this, WebViewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Links are drawn in color_0a63f6 and without an underline.
                ds.setColor(getResources().getColor(R.color.color_0a63f6));
                ds.setUnderlineText(false);
            }
        }, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(PhoneLoginActivity.this, WebViewActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_0a63f6));
                ds.setUnderlineText(false);
            }
        }, 9, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTextView.setText(spannableString);
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        backButton = findViewById(R.id.back_iv);
        mobileEditText = findViewById(R.id.activity_login_mobile_et);
        clearImageView = findViewById(R.id.activity_login_clear_iv);
        getCodeTextView = findViewById(R.id.get_code_tv);
        setupMobileInput();

        agreementTextView = findViewById(R.id.activity_login_agreement_tv);
        // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight hides
        // the tap background.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        setAgreementText(getString(R.string.login_registration_agreement));

        // The empty field has already been checked by the text stream set up above; this repeats
        // the disabled state and faded background it gives.
        getCodeTextView.setEnabled(false);
        ShapeUtils.setShapeBackground(getCodeTextView, 0.0F, 0, 50, R.color.color_501d1d1d);
    }

    @Override
    public void initData() {
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setLightMode(this, false);
        // 判断是否需要绑定手机号
        Intent intent = getIntent();
        isBind = intent.getBooleanExtra("isBind", false);
        openId = intent.getStringExtra("openId");
        headImgUrl = intent.getStringExtra("headImg");
        nickName = intent.getStringExtra("nickName");
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(backButton, this);
        ClickUtils.setOnClick(clearImageView, this);
        ClickUtils.setOnClick(getCodeTextView, this);
    }


    @Override
    public void onViewClick(View v, Object action) {
        int id = v.getId();
        if (id == R.id.back_iv) { // 关闭
            finish();
        } else if (id == R.id.get_code_tv) { // 发送验证码
            // The raw text is passed with its spaces, together with code 8 and the values taken
            // from the intent.
            PhoneLoginDialog phoneLoginDialog = new PhoneLoginDialog(PhoneLoginActivity.this, 8,
                    mobileEditText.getText().toString(), openId, headImgUrl, nickName, isBind);
            phoneLoginDialog.setup();
            phoneLoginDialog.show();
        } else if (id == R.id.activity_login_clear_iv) { // 清除手机号
            // Clearing the text fires the text stream, which hides this icon and disables the
            // get-code button.
            mobileEditText.setText("");
        }
    }

    @Override
    public void onRequestStart(String type) {
        showLoading(R.string.loading_hint, true);
    }

    @Override
    public void onRequestError(String type, String code, String msg) {

    }

    @Override
    public void onRequestFinish(String type) {
        hideLoading();
    }

    @Override
    public void onRequestSuccess(String type, Object data) {
        // No result is used; the method only returns early while the activity is finishing.
        if (this.isFinishing()) return;

    }

    public void setupMobileInput() {
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.toString().length();
                // count 0 means characters were removed. When the text shrinks to length 4 or 9,
                // the trailing space is dropped: deleting the 5 from "138 5" leaves "138 " (length
                // 4), which becomes "138".
                if (count == 0) {
                    if (len == 4) {
                        mobileEditText.setText(s.subSequence(0, 3));
                    }
                    if (len == 9) {
                        mobileEditText.setText(s.subSequence(0, 8));
                    }
                }
                // count 1 means one character was typed. At length 4 a space goes before the
                // fourth character, and at length 9 before the ninth. So "1381" becomes "138 1",
                // and "138 12345" becomes "138 1234 5".
                if (count == 1) {
                    if (len == 4) {
                        String head = s.subSequence(0, 3).toString();
                        String tail = s.subSequence(3, len).toString();
                        mobileEditText.setText(head + " " + tail);
                    }

                    if (len == 9) {
                        String head = s.subSequence(0, 8).toString();
                        String tail = s.subSequence(8, len).toString();
                        mobileEditText.setText(head + " " + tail);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each setText above moves the cursor to the start, so it is put back at the end
                // after every change.
                mobileEditText.setSelection(mobileEditText.getText().toString().length());
            }
        });
        // Emits the current text at once and then on every change until DESTROY. Spaces are
        // removed before the mobile check, so "138 1234 5678" is checked as "13812345678".
        RxTextView.textChanges(mobileEditText)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) {
                        // Non-empty text is drawn fake-bold and shows the clear icon; empty text
                        // undoes both.
                        if (charSequence.length() > 0) {
                            mobileEditText.getPaint().setFakeBoldText(true);
                            clearImageView.setVisibility(View.VISIBLE);
                        } else {
                            mobileEditText.getPaint().setFakeBoldText(false);
                            clearImageView.setVisibility(View.GONE);
                        }
                        if (PhoneNumberUtils.isMobile(charSequence.toString().replaceAll(" ", ""))) {
                            getCodeTextView.setEnabled(true);
                            ShapeUtils.setShapeBackground(getCodeTextView, 0.0F, 0, 50, R.color.color_1d1d1d);
                        } else {
                            getCodeTextView.setEnabled(false);
                            ShapeUtils.setShapeBackground(getCodeTextView, 0.0F, 0, 50, R.color.color_501d1d1d);
                        }
                    }
                });
    }
}
