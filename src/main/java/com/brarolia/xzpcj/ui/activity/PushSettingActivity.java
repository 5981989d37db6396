/*
 * Shows whether the app may post notifications and sends the user to system settings to change
 * this. onResume reads the permission again each time the screen comes back to the front, so the
 * label and hint match the state after the user returns from settings. Only the title's back view
 * and the status view take clicks.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.ui.widget.PublicTitle;

public class PushSettingActivity extends BaseActivity2 {
    PublicTitle titleBar;
    TextView statusView, hintView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_setting;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnSwitchClick(statusView,this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("推送通知设置");
        // The status view works as the switch: initListener binds it with setOnSwitchClick, and
        // onResume sets its text.
        statusView = findViewById(R.id.kg_iv);
        hintView = findViewById(R.id.hint);
    }

    @Override
    public void onViewClick(View view, Object o) {
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        }else if (id == R.id.kg_iv) {
            try {
                Intent intent = new Intent();
                // Tries the app's own notification settings screen first, passing the package name
                // and uid under several extra keys.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Intent detailsIntent = new Intent();
                detailsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                detailsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(detailsIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on each resume rather than once in initView, so a change made in settings shows as
        // soon as the user comes back.
        if (!isNotificationEnabled()) {
            statusView.setText("去开启");
            hintView.setText("你可能错过重要通知，点击开启消息通知");
            statusView.setTextColor(getResources().getColor(R.color.color_3662ec));
            hintView.setTextColor(getResources().getColor(R.color.color_f25a5a));
        } else {
            statusView.setText("已开启");
            hintView.setText("有重要资讯和互动消息时通知我");
            statusView.setTextColor(getResources().getColor(R.color.color_9b9b9b));
            hintView.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        }
        super.onResume();
    }

    private boolean isNotificationEnabled() {
        // Reads the app-wide notification switch through NotificationManagerCompat; it does not
        // look at individual channels.
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }
}
