/*
 * Shows the settings screen and turns each row's click into a sub-screen, a dialog or a server
 * call. Clicks arrive at onViewClick. Logout and cache clearing go through dialogs whose results
 * come back as RxBus events to the @RxSubscribe methods, so the activity registers with RxBus in
 * initData and unregisters in onDestroy. Replies from the two presenters come back through the
 * onRequest callbacks, which tell them apart by the strings loginOutTag and versionUpdateTag. The
 * update path keeps versionInfo in a field so that a later storage-permission result (code 136)
 * can still start the download.
 */
package com.brarolia.xzpcj.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.bean.UserInfo;
import com.brarolia.xzpcj.bean.VersionInfo;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.common.dialog.MenuDialog;
import com.brarolia.xzpcj.common.dialog.UpdateDialog2;
import com.brarolia.xzpcj.data.user.LoginManager;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.presenter.LoginOutPresenter;
import com.brarolia.xzpcj.presenter.VersionPresenter;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.widget.PublicTitle;
import com.brarolia.xzpcj.update.AppUpdater;
import com.brarolia.xzpcj.util.AppUtils;
import com.brarolia.xzpcj.util.CacheUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.PermissionUtils;
import com.brarolia.xzpcj.util.PreferenceUtils;
import com.brarolia.xzpcj.util.ToastUtils;

//系统设置
//设置

public class SettingActivity extends BaseActivity2 {

    /**
     * Created in initData just before RxBus registration, so it exists by the time a code-7 event
     * can reach loginOut.
     */
    LoginOutPresenter loginOutPresenter;
    /**
     * Tag given to the logout presenter; onRequestSuccess compares against it to tell a logout
     * reply from a version reply.
     */
    String loginOutTag="loginOut";//退出登录
    /**
     * Tag for version checks; onRequestError and onRequestSuccess use it to choose the
     * version-specific handling.
     */
    String versionUpdateTag="versionUpdate";
    /**
     * Snapshot of the application's user info, taken in initView.
     */
    UserInfo userInfo;
    /**
     * Kept so that showConfirmDialog can skip building a new dialog while one is still on screen.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Built again on every tap of the update row.
     */
    VersionPresenter updatePresenter;
    private UpdateDialog2 updateDialog;
    /**
     * Latest version reply, kept as a field because writeExternalStorage needs it after the
     * dialog's click handler has returned.
     */
    VersionInfo versionInfo;

    /**
     * Row views found in initView; each row holds a left label and, for the cache and update rows,
     * a right-hand text.
     */
    PublicTitle titleBar;
    FrameLayout accountLayout;
    TextView accountLabel;
    FrameLayout privateLayout;
    TextView privateLabel;
    FrameLayout cacheLayout;
    TextView cacheLabel;
    TextView cacheSizeText;
    FrameLayout pushLayout;
    TextView pushLabel;
    FrameLayout updateLayout;
    TextView updateLabel;
    TextView versionText;
    FrameLayout aboutLayout;
    TextView aboutLabel;
    TextView loginOutButton;

    /**
     * Menu items come from the exitlogin string array; the chosen index is what loginOut receives,
     * and only index 1 logs out.
     */
    private void showLogoutDialog(){

        /**********退出登录*********/
        final String[] items = getResources().getStringArray(R.array.exitlogin);
        // 选择结果通过 RxBus 事件 7 回到 loginOut
        new MenuDialog(this,items,0,7).show();
    }

    /**
     * Dispatches on the clicked view's id to the row actions wired up in initListener.
     */
    @Override
    public void onViewClick(View v, Object data) {
        int id = v.getId();
        if (id==R.id.public_title_left){
            finish();
        }else if (id==R.id.activity_setting_login_out){
            //退出登录
            showLogoutDialog();
        }else if (id==R.id.activity_setting_account){
            //账号安全
            ActivityUtils.startActivity(this, ZhuXiaoActivity.class,false);

        }else if (id==R.id.activity_setting_private){
            //隐私
            Intent intent = new Intent(this, PrivateActivity.class);
            intent.putExtra("type",2);
            startActivity(intent);

        }else if (id==R.id.activity_setting_cache){
            //缓存
            showConfirmDialog(24, getString(R.string.clean_catch_hint), getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
        }else if (id==R.id.activity_setting_push){
            //系统消息
            startActivity(new Intent(this,PushSettingActivity.class));
        }else if (id==R.id.activity_setting_update){
            //检测更新
            updatePresenter=new VersionPresenter(versionUpdateTag,this);
            // Each new presenter carries versionUpdateTag, so its callbacks go to the version
            // branches below.
            updatePresenter.checkVersion();
        }else if (id==R.id.activity_setting_about){
            //关于我们
            startActivity(new Intent(this,AboutActivity.class));
        }
    }

    /**
     * Shows the loading indicator for either request; onRequestFinish hides it again.
     */
    @Override
    public void onRequestStart(String tag) {
        showLoading(R.string.loading_hint,true);
    }

    @Override
    public void onRequestError(String tag, String code, String msg) {
        // Gives no feedback once the activity is finishing.
        if (!isFinishing()){
           // A failed version check is shown as "already up to date" rather than as an error;
           // other failures show the message.
           if (TextUtils.equals(versionUpdateTag,tag)){
                ToastUtils.show("已经是最新版本");
            }else{
                showToast(msg);
            }
        }
    }

    @Override
    public void onRequestFinish(String tag) {
        hideLoading();
    }

    @Override
    public void onRequestSuccess(String tag, Object object) {
        // Replies that arrive after finish() are dropped, so no toast or navigation starts from a
        // closing screen.
        if (!isFinishing()){
            if (TextUtils.equals(loginOutTag,tag)){
                //退出登录
                PreferenceUtils.put("KEY_IS_LOGIN", false);
                // Together with the line above, clears the stored login flag and token; then the
                // application's and LoginManager's in-memory user are both dropped.
                PreferenceUtils.put("KEY_TOKEN","");
                AMTApplication.setUserInfo(null);
                LoginManager.getInstance().clearUserInfo();
                AMTApplication.setLogin(false);
                // Codes 23 and 30 are posted with empty payloads; this activity subscribes to
                // neither, so only other RxBus subscribers react.
                RxBus.getDefault().post(23,"");
                RxBus.getDefault().post(30,"");
                // Sends the user to the login screen and closes settings.
                ActivityUtils.startActivity(this, LoginActivity.class, true);
                finish();
            }else if (TextUtils.equals(versionUpdateTag,tag)){
                //版本更新
                versionInfo = (VersionInfo) object;
                // The local name comes from AppUtils and the server name from the reply.
                String localVersionName = AppUtils.getVersionName(this);
                String netVersion = versionInfo.getNewversion();
                // Dots are stripped only for the stored copy, e.g. "1.2.10" becomes "1210"; the
                // comparison below still uses the dotted netVersion.
                String serviceVersion = netVersion.replaceAll("\\.", "");
                if (!TextUtils.isEmpty(serviceVersion)){
                    // Saved only when the stripped version is non-empty; an empty one falls
                    // through to the up-to-date toast.
                    PreferenceUtils.put("KEY_SERVICE_VERSION",serviceVersion);
                    // The versions are compared part by part as numbers, so "1.10" is newer
                    // than "1.9.9".
                    if (AppUtils.isNewerVersion(localVersionName, netVersion)){
                        //需要更新
                        if (versionInfo != null) {
                            // An updtype of "0" means nothing is offered; any other value goes on
                            // toward the dialog and is also passed into UpdateDialog2.
                            if (!"0".equals(versionInfo.getUpdtype())) {
                                // The dialog opens only when the download URL ends in ".apk";
                                // otherwise the user sees the up-to-date toast.
                                if (versionInfo.getUpdurl().endsWith(".apk")) {
                                    updateDialog = new UpdateDialog2(this, versionInfo.getNewversion(), versionInfo.getUpdinfo(), versionInfo.getUpdtype());
                                    updateDialog.setOnViewClickListener(new OnViewClickListener() {
                                        @Override
                                        public void onViewClick(View view, Object data) {
                                            // Only the update-now button is handled here.
                                            if (view.getId()==R.id.dialog_update_now){
                                                //立即更新
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    //更新
                                                    startAppUpdate(versionInfo);
                                                } else {
                                                    // Below Android Q the download waits for permission;
                                                    // the result comes back as RxBus code 136 to
                                                    // writeExternalStorage, which then downloads using
                                                    // the stored versionInfo.
                                                    PermissionUtils.request(SettingActivity.this,136, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                                                }
                                            }
                                        }
                                    });
                                    updateDialog.setup();
                                    updateDialog.show();
                                } else {
                                    ToastUtils.show("已经是最新版本");
                                }
                            } else {
                                ToastUtils.show("已经是最新版本");
                            }
                        } else {
                            ToastUtils.show("已经是最新版本");
                        }
                    }else{
                        ToastUtils.show("已经是最新版本");
                    }
                }else{
                    ToastUtils.show("已经是最新版本");
                }
            }
        }
    }

    /**
     * Fills in the labels and the version and cache texts, then creates the logout presenter and
     * registers with RxBus last.
     */
    @Override
    public void initData() {
        titleBar.setTitleTv(getString(R.string.admin_setting));
        titleBar.refresh();

        accountLabel.setText("账号与安全");
        privateLabel.setText("隐私");
        cacheLabel.setText(R.string.setting_cache);
        pushLabel.setText("系统推送设置");
        updateLabel.setText("检查版本");
        // Shows the version name saved under KEY_VERSION, or an empty string if none was saved.
        versionText.setText(getString(R.string.about_version,(String)PreferenceUtils.get("KEY_VERSION","")));
        aboutLabel.setText(R.string.setting_about);


        try {
            // Measures the app's cache directory; any exception while measuring shows the no-cache
            // string instead.
            cacheSizeText.setText(CacheUtils.getCacheSize(AMTApplication.getInstance().getCacheDir()));
        }catch (Exception e){
            cacheSizeText.setText(R.string.setting_cache_null);
        }


        loginOutPresenter=new LoginOutPresenter(loginOutTag,this);

        // Registering enables the @RxSubscribe methods below; onDestroy undoes it.
        RxBus.getDefault().register(this);
    }

    @Override
    public void initListener() {
        // Every clickable row sends its clicks to this activity's onViewClick through ClickUtils.
        ClickUtils.setOnClick(titleBar.getLeftIv(),  this);
        ClickUtils.setOnClick(loginOutButton,  this);
        ClickUtils.setOnClick(accountLayout,this);
        ClickUtils.setOnClick(privateLayout,this);
        ClickUtils.setOnClick(cacheLayout,this);
        ClickUtils.setOnClick(pushLayout,this);
        ClickUtils.setOnClick(updateLayout,this);
        ClickUtils.setOnClick(aboutLayout,this);
    }

    /**
     * Must run before initData and initListener, because both use the view fields set here.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        userInfo = AMTApplication.getUserInfo();

        titleBar = findViewById(R.id.public_title_fl);
        accountLayout=findViewById(R.id.activity_setting_account);
        // The rows share one item layout, so their ids repeat; each label is looked up inside its
        // own row rather than across the whole activity.
        accountLabel=accountLayout.findViewById(R.id.item_activity_setting_left);
        privateLayout=findViewById(R.id.activity_setting_private);
        privateLabel=privateLayout.findViewById(R.id.item_activity_setting_left);
        cacheLayout=findViewById(R.id.activity_setting_cache);
        cacheLabel=cacheLayout.findViewById(R.id.item_activity_setting_left);
        cacheSizeText=cacheLayout.findViewById(R.id.item_activity_setting_right);
        pushLayout=findViewById(R.id.activity_setting_push);
        pushLabel=pushLayout.findViewById(R.id.item_activity_setting_left);
        updateLayout=findViewById(R.id.activity_setting_update);
        updateLabel=updateLayout.findViewById(R.id.item_activity_setting_left);
        versionText=updateLayout.findViewById(R.id.item_activity_setting_right);
        aboutLayout=findViewById(R.id.activity_setting_about);
        aboutLabel=aboutLayout.findViewById(R.id.item_activity_setting_left);
        loginOutButton=findViewById(R.id.activity_setting_login_out);
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @RxSubscribe(code = 7,observeOnThread = EventThread.MAIN)
    public void loginOut(int index){
        // Only menu choice 1 logs out; any other index is ignored.
        if (index==1){
            // The presenter reports back under loginOutTag, which onRequestSuccess handles.
            loginOutPresenter.loginOut(true);
        }
    }

    //清除缓存
    @RxSubscribe(code = 24,observeOnThread = EventThread.MAIN)
    public void cleanCache(String s){
        // Clears the whole app cache, then shows the no-cache text without measuring again.
        CacheUtils.clearAllCache(AMTApplication.getInstance());

        cacheSizeText.setText(R.string.setting_cache_null);

        showToast(R.string.setting_clear_cache_hint);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so the bus stops delivering to this activity.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //弹出确认取消弹框
    public void showConfirmDialog(int code,String editMessage,String leftButtonMessage,String rightButtonMessage,Object obj){
        // While a dialog is showing, any further request is dropped rather than stacked on top.
        if (null == confirmDialog || !confirmDialog.isShowing()) {
            // The code matches a subscriber here (24 for cleanCache, 135 for toSetting), and obj
            // is the value that toSetting compares with "2".
            confirmDialog = new ConfirmDialog(this, code, editMessage, leftButtonMessage, rightButtonMessage, true);
            confirmDialog.setStyle(0);
            confirmDialog.setData(obj);
            confirmDialog.show();
        }
    }


    //写SD卡权限返回
    @RxSubscribe(code = 136,observeOnThread = EventThread.MAIN)
    public void writeExternalStorage(String result){
        // Only "1" starts the download; any other result offers to open the app settings through
        // dialog code 135.
        if ("1".equals(result)){
            startAppUpdate(versionInfo);
        }else{
            showConfirmDialog(135,getString(R.string.main_write_fail),getString(R.string.dialog_cancel),getString(R.string.admin_setting),"2");
        }
    }

    //权限失败弹框确认后打开设置
    @RxSubscribe(code = 135,observeOnThread = EventThread.MAIN)
    public void toSetting(String s){
        // Opens the system app settings only when the payload is "2", the data set on the dialog
        // in writeExternalStorage.
        if (TextUtils.equals("2",s)){
            ActivityUtils.openAppSettings(this);
        }
    }

    private void startAppUpdate(VersionInfo appInfo) {
        // Downloads from the reply's update URL, which the dialog path has already required to end
        // in ".apk".
        AppUpdater.startDownload(this, appInfo.getUpdurl());
    }
}
