/*
 * Turns the shared confirm layout into a login prompt. It paints a rounded white background, sets
 * the message and both button texts from string resources, and binds the two buttons to dismiss or
 * to open the login screen.
 */
package com.brarolia.xzpcj.common.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.ui.activity.LoginActivity;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ShapeUtils;

/**
 * Asks the user to log in; "去登录" opens LoginActivity, "暂不登录" only dismisses.
 */
public class LoginPromptDialog extends BaseDialog {

    /**
     * The Activity serves both as the dialog's context and as the starter of LoginActivity, so it
     * must still be alive when the button is tapped.
     */
    public LoginPromptDialog(final Activity activity) {
        super(activity, R.layout.dialog_confirm, false);
        ShapeUtils.setShapeBackground(findViewById(R.id.dialog_confirm_root), 0, 0, 8, R.color.color_ffffff);
        ((TextView) findViewById(R.id.dialog_confirm_message)).setText(R.string.dialog_login_message);
        TextView laterTv = findViewById(R.id.dialog_confirm_cancel);
        TextView loginTv = findViewById(R.id.dialog_confirm_sure);
        laterTv.setText(R.string.dialog_login_later);
        loginTv.setText(R.string.dialog_login_go);
        ClickUtils.setOnClick(laterTv, new OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object o) {
                dismiss();
            }
        });
        ClickUtils.setOnClick(loginTv, new OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object o) {
                // The prompt is dismissed before the login screen starts, so it is not left over
                // the screen the user returns to.
                dismiss();
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });
    }
}
