/*
 * Shows a privacy settings screen with three switches stored in PreferenceUtils and four
 * runtime-permission rows. initView binds the views and registers with RxBus, initData paints the
 * switches from stored preferences, and onResume re-reads permission state every time the screen
 * comes back. The guarded direction of each switch goes through showDialog with a numeric code,
 * and the @RxSubscribe handler with the same code (137 to 141) then writes the preference or opens
 * app settings. The other direction of each switch is written directly in onViewClick. The RxBus
 * registration lasts from initView until onDestroy.
 */
package com.brarolia.xzpcj.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.PreferenceUtils;
import com.brarolia.xzpcj.util.ToastUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.widget.PublicTitle;

public class PrivateActivity extends BaseActivity2 {

    PublicTitle titleBar;
    FrameLayout adSettingItem;
    FrameLayout userInfoItem;
    ImageView tuijianSwitch;
    RelativeLayout historyItem;
    ImageView searchSwitch;
    ImageView browseSwitch;
    RelativeLayout sdItem;
    RelativeLayout cameraItem;
    RelativeLayout videoItem;
    RelativeLayout locationItem;

    TextView adSettingLabel;
    TextView userInfoLabel;
    TextView storagePermissionTv;
    TextView cameraPermissionTv;
    TextView micPermissionTv;
    TextView locationPermissionTv;

    /**
     * Refreshed in every onResume; onViewClick reads them to choose between a warning dialog
     * (granted) and opening app settings directly (not granted).
     */
    private boolean storageGranted, cameraGranted, micGranted, locationGranted;
    /**
     * In-memory copies of the three switch preferences, loaded in initData; every write updates
     * the flag, the stored key and the icon together so the three stay in step.
     */
    private boolean tuijianOn, searchOn, browseOn;
    /**
     * Last dialog built by showDialog, kept so that a second one is not opened while it is still
     * showing.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onViewClick(View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.activity_setting_ad) {
            ActivityUtils.startActivity(this, AdSettingActivity.class, false);
        } else if (id == R.id.kg_iv) {
            // Turning recommendations off needs confirmation (code 137, handled by tuiJian), while
            // turning them on is written at once.
            if (tuijianOn) {
                showDialog(137, "关闭后将无法看到\n个性化推荐内容", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
            } else {
                PreferenceUtils.put("KEY_SETTING_TUIJIAN", true);
                tuijianOn = true;
                tuijianSwitch.setImageResource(R.mipmap.kg_on);
            }
        } else if (id == R.id.history_rl) {
            // Code 138 is handled by clearHistoryXingWei, which shows a success toast.
            showDialog(138, "确定要清除所有历史浏览兴趣？清楚后将无法恢复", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
        } else if (id == R.id.activity_setting_user_info) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("type", 8);
            startActivity(intent);
        } else if (id == R.id.kg_iv3) {
            // The search and browse switches work the other way round from the recommendation
            // switch. Turning them on needs confirmation (codes 141 and 140), and turning them off
            // is written at once.
            if (!searchOn) {
                showDialog(141, "开启后，你的搜索历史和对应浏览历史将不会被记录", getString(R.string.dialog_cancel), "开启", "2");
            } else {
                PreferenceUtils.put("KEY_SETTING_SEARCH", false);
                searchOn = false;
                searchSwitch.setImageResource(R.mipmap.kg_off);
            }
        } else if (id == R.id.kg_iv4) {
            if (!browseOn) {
                showDialog(140, "无痕浏览模式下，将无法为你精准推荐感兴趣的内容", getString(R.string.dialog_cancel), "开启", "2");
            } else {
                PreferenceUtils.put("KEY_SETTING_BROWSE", false);
                browseOn = false;
                browseSwitch.setImageResource(R.mipmap.kg_off);
            }
        } else if (id == R.id.sd_rl) {
            // All four permission rows use code 139, so the single handler toSetting serves them.
            // Either branch ends in the system app settings; the granted branch shows a warning
            // first.
            if (storageGranted) {
                showDialog(139, "关闭后，可能影响发布/保存/修改图文、文件等功能", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
            } else {
                ActivityUtils.openAppSettings(this);
            }
        } else if (id == R.id.camera_rl) {
            if (cameraGranted) {
                showDialog(139, "关闭后，将无法录制视频、拍摄照片及无法使用与该权限相关的功能", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
            } else {
                ActivityUtils.openAppSettings(this);
            }
        } else if (id == R.id.video_rl) {
            if (micGranted) {
                showDialog(139, "关闭后，将无法发布音视频信息、语音搜索等功能", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
            } else {
                ActivityUtils.openAppSettings(this);
            }
        } else if (id == R.id.location_rl) {
            if (locationGranted) {
                showDialog(139, "关闭后，将无法为你提供基于精确位置的地理功能或服务", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
            } else {
                ActivityUtils.openAppSettings(this);
            }
        }
    }

    /**
     * Runs on the main thread when code 141 arrives after the search dialog. It does the same
     * three writes that onViewClick does directly for the other direction.
     */
    @RxSubscribe(code = 141, observeOnThread = EventThread.MAIN)
    public void search(String tag) {
        PreferenceUtils.put("KEY_SETTING_SEARCH", true);
        searchOn = true;
        searchSwitch.setImageResource(R.mipmap.kg_on);
    }

    @RxSubscribe(code = 140, observeOnThread = EventThread.MAIN)
    public void browse(String tag) {
        PreferenceUtils.put("KEY_SETTING_BROWSE", true);
        browseOn = true;
        browseSwitch.setImageResource(R.mipmap.kg_on);
    }

    @RxSubscribe(code = 137, observeOnThread = EventThread.MAIN)
    public void tuiJian(String tag) {
        PreferenceUtils.put("KEY_SETTING_TUIJIAN", false);
        tuijianOn = false;
        tuijianSwitch.setImageResource(R.mipmap.kg_off);
    }

    /**
     * Shared by every permission row's dialog. It uses neither the tag nor which permission was
     * tapped.
     */
    @RxSubscribe(code = 139, observeOnThread = EventThread.MAIN)
    public void toSetting(String tag) {
        ActivityUtils.openAppSettings(this);
    }

    @RxSubscribe(code = 138, observeOnThread = EventThread.MAIN)
    public void clearHistoryXingWei(String tag) {
        ToastUtils.show("清除成功", R.mipmap.login_success_icon, 34);
    }

    /**
     * The defaults differ: recommendations read as on when the key is absent, and search and
     * browse read as off. The (boolean) casts unbox whatever PreferenceUtils returns, so a stored
     * non-Boolean value would throw ClassCastException.
     */
    @Override
    public void initData() {
        adSettingLabel.setText("广告设置");
        userInfoLabel.setText("个人信息保护指引");
        tuijianOn = (boolean) PreferenceUtils.get("KEY_SETTING_TUIJIAN", true);
        if (tuijianOn) {
            tuijianSwitch.setImageResource(R.mipmap.kg_on);
        } else {
            tuijianSwitch.setImageResource(R.mipmap.kg_off);
        }
        searchOn = (boolean) PreferenceUtils.get("KEY_SETTING_SEARCH", false);
        if (searchOn) {
            searchSwitch.setImageResource(R.mipmap.kg_on);
        } else {
            searchSwitch.setImageResource(R.mipmap.kg_off);
        }
        browseOn = (boolean) PreferenceUtils.get("KEY_SETTING_BROWSE", false);
        if (browseOn) {
            browseSwitch.setImageResource(R.mipmap.kg_on);
        } else {
            browseSwitch.setImageResource(R.mipmap.kg_off);
        }

    }

    /**
     * This activity is passed as the listener for each view, and onViewClick tells them apart by
     * id.
     */
    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(adSettingItem, this);
        ClickUtils.setOnSwitchClick(tuijianSwitch, this);
        ClickUtils.setOnClick(historyItem, this);
        ClickUtils.setOnClick(userInfoItem, this);
        ClickUtils.setOnSwitchClick(searchSwitch, this);
        ClickUtils.setOnSwitchClick(browseSwitch, this);
        ClickUtils.setOnClick(sdItem, this);
        ClickUtils.setOnClick(cameraItem, this);
        ClickUtils.setOnClick(videoItem, this);
        ClickUtils.setOnClick(locationItem, this);
    }

    @Override
    public void onRequestStart(String tag) {

    }

    @Override
    public void onRequestError(String tag, String errorCode, String errorMsg) {

    }

    @Override
    public void onRequestFinish(String tag) {

    }

    @Override
    public void onRequestSuccess(String tag, Object data) {

    }

    /**
     * Registers with RxBus before any dialog can be shown, so the dialog-code handlers are live.
     * It also binds every view field that initData, initListener and onResume use, so those must
     * run after it.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("隐私");
        titleBar.refresh();
        adSettingItem = findViewById(R.id.activity_setting_ad);
        // Both settings items contain a child with id item_activity_setting_left, so each label is
        // looked up inside its own item. A lookup on the activity would find only the first one.
        adSettingLabel = adSettingItem.findViewById(R.id.item_activity_setting_left);
        tuijianSwitch = findViewById(R.id.kg_iv);
        historyItem = findViewById(R.id.history_rl);
        userInfoItem = findViewById(R.id.activity_setting_user_info);
        userInfoLabel = userInfoItem.findViewById(R.id.item_activity_setting_left);
        searchSwitch = findViewById(R.id.kg_iv3);
        browseSwitch = findViewById(R.id.kg_iv4);
        sdItem = findViewById(R.id.sd_rl);
        storagePermissionTv = findViewById(R.id.quanxian1_tv);
        cameraItem = findViewById(R.id.camera_rl);
        cameraPermissionTv = findViewById(R.id.quanxian2_tv);
        videoItem = findViewById(R.id.video_rl);
        micPermissionTv = findViewById(R.id.quanxian3_tv);
        locationItem = findViewById(R.id.location_rl);
        locationPermissionTv = findViewById(R.id.quanxian4_tv);
    }

    /**
     * Ends the subscription begun in initView, so the dialog-code handlers no longer target this
     * activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * A new ConfirmDialog is built only when none exists or the last one is no longer showing.
     * Repeated taps while a dialog is open are ignored rather than stacking dialogs. Every caller
     * in this class passes "2" as obj, which is attached with setData.
     */
    public void showDialog(int dialogCode, String tips, String leftBtnText, String rightBtnText, Object obj) {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, dialogCode, tips, leftBtnText, rightBtnText, true);
            confirmDialog.setData(obj);
            // The dialog is shown without a title.
            confirmDialog.setTitleVisibility(View.GONE);
            confirmDialog.show();
        }
    }

    /**
     * Re-checks the four permissions on every resume, so returning from the app settings opened by
     * the rows updates both the flags and the labels. Storage is judged by WRITE_EXTERNAL_STORAGE
     * and location by ACCESS_COARSE_LOCATION. Each label shows the granted text or the
     * go-to-settings text.
     */
    @Override
    protected void onResume() {
        RxPermissions rxPermissions = new RxPermissions(this);
        storageGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraGranted = rxPermissions.isGranted(Manifest.permission.CAMERA);
        micGranted = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
        locationGranted = rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (storageGranted) {
            storagePermissionTv.setText("已开启");
        } else {
            storagePermissionTv.setText("去设置");
        }
        if (cameraGranted) {
            cameraPermissionTv.setText("已开启");
        } else {
            cameraPermissionTv.setText("去设置");
        }
        if (micGranted) {
            micPermissionTv.setText("已开启");
        } else {
            micPermissionTv.setText("去设置");
        }
        if (locationGranted) {
            locationPermissionTv.setText("已开启");
        } else {
            locationPermissionTv.setText("去设置");
        }
        super.onResume();
    }
}
