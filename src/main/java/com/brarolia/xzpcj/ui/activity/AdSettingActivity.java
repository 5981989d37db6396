/*
 * Shows one on/off image for personalised ads, kept in preferences under KEY_SETTING_AD. initData
 * reads the stored value into adOn and draws it; each tap flips adOn, stores it at once and
 * redraws, so the screen and the stored value stay in step.
 */
package com.brarolia.xzpcj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.ui.widget.PublicTitle;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.PreferenceUtils;

/**
 * 广告设置 (from PrivateActivity): one switch for personalised ads, stored as KEY_SETTING_AD
 * (on when nothing is stored yet), like PrivateActivity's switches.
 */
public class AdSettingActivity extends BaseActivity2 {

    PublicTitle titleBar;
    ImageView adSwitch;
    private boolean adOn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("广告设置");
        adSwitch = findViewById(R.id.kg_iv);
    }

    @Override
    public void initData() {
        // With nothing stored, the default true means ads start on; the cast expects the stored
        // value to be a Boolean.
        adOn = (boolean) PreferenceUtils.get("KEY_SETTING_AD", true);
        adSwitch.setImageResource(adOn ? R.mipmap.kg_on : R.mipmap.kg_off);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        // The switch uses setOnSwitchClick, not setOnClick, yet its taps also arrive in
        // onViewClick.
        ClickUtils.setOnSwitchClick(adSwitch, this);
    }

    @Override
    public void onViewClick(View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.kg_iv) {
            // Every tap writes the new value straight away; there is no save step on leaving.
            adOn = !adOn;
            PreferenceUtils.put("KEY_SETTING_AD", adOn);
            adSwitch.setImageResource(adOn ? R.mipmap.kg_on : R.mipmap.kg_off);
        }
    }
}
