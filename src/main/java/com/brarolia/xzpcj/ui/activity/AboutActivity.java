/*
 * Shows the about screen: a title from resources and a version line built from the app's version
 * name; the title's back arrow closes it.
 */
package com.brarolia.xzpcj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.ui.widget.PublicTitle;
import com.brarolia.xzpcj.util.AppUtils;
import com.brarolia.xzpcj.util.ClickUtils;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends BaseActivity2 {

    PublicTitle titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setTitleTv(getString(R.string.setting_about));
        TextView versionText = findViewById(R.id.about_version_tv);
        // The version name fills the about_version format string, so its wording lives in
        // resources.
        versionText.setText(getString(R.string.about_version, AppUtils.getVersionName(this)));
    }

    @Override
    public void initListener() {
        // Clicks come back through onViewClick, which only reacts to the back arrow.
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    @Override
    public void onViewClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            finish();
        }
    }
}
