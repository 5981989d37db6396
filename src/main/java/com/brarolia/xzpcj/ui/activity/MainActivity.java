/*
 * Runs the two-tab main screen: a NoScrollViewPager holds a HomeFragment and a MineFragment, and
 * the two tab layouts and the publish button drive it through onViewClick. initView looks up the
 * views and starts the index-image request. initData then checks the version, decides the login
 * state, registers with RxBus and builds the pager, so it relies on the views that initView found.
 * Request results come back to onRequestSuccess, tagged with the type string given to each
 * presenter. App-wide events arrive as RxBus codes at the @RxSubscribe methods until onDestroy
 * unregisters, and activity and permission results are passed on to the hosted fragments.
 */
package com.brarolia.xzpcj.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.bean.UserInfo;
import com.brarolia.xzpcj.bean.VersionInfo;
import com.brarolia.xzpcj.data.user.LoginManager;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.presenter.IndexImagePresenter;
import com.brarolia.xzpcj.presenter.VersionPresenter;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.common.dialog.LoginPromptDialog;
import com.brarolia.xzpcj.common.dialog.MessageDialog;
import com.brarolia.xzpcj.common.dialog.UpdateDialog2;
import com.brarolia.xzpcj.common.fragment.HomeFragment;
import com.brarolia.xzpcj.common.fragment.MineFragment;
import com.brarolia.xzpcj.util.ActivityStack;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.AppUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.PermissionUtils;
import com.brarolia.xzpcj.util.PreferenceUtils;
import com.brarolia.xzpcj.util.ToastUtils;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.widget.NoScrollViewPager;
import com.brarolia.xzpcj.update.AppUpdater;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity2 implements ActivityCallback {

    /**
     * Tab to show first, read from the "item" extra in initData; 0 when the extra is missing.
     * updateTabs changes nothing for values other than 0 or 1.
     */
    int currentTab = 0;

    NoScrollViewPager viewPager;
    RelativeLayout tab1Layout;
    RelativeLayout tab2Layout;
    RelativeLayout publishLayout;
    TextView tab1Text;
    TextView tab2Text;
    IndexImagePresenter indexImagePresenter;
    VersionPresenter versionPresenter;
    VersionInfo versionInfo;
    /**
     * Type tags handed to the presenters; onRequestSuccess compares the incoming type with
     * versionUpdateType to pick out version results from any others.
     */
    String indexImageType = "indexImg";
    String versionUpdateType = "versionUpdate";

    /**
     * Set in initData and again in loginSuc. It is true only when user info exists, its user id is
     * not empty and the stored KEY_IS_LOGIN flag is true, and each result is also passed to
     * AMTApplication.setLogin.
     */
    private boolean isLoggedIn;
    /**
     * Handle of the countdown subscription; cancelCountdown disposes it and sets it to null, so a
     * second cancel does nothing.
     */
    Disposable countdownDisposable;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always more than 2000 ms after it, so the first press only shows the hint.
     */
    private long lastBackPressTime = 0;


    /**
     * Emits ticks 0 through 10, eleven values in all, and the mapped remaining value runs from 5
     * down to -5, so the login prompt appears about ten seconds after the call. Nothing calls this
     * method, and the subscription is bound to DESTROY so it cannot outlive the
     * activity.
     */
    private void startCountdown() {
        // The value consumer ignores each tick. The error consumer and the completion action both
        // cancel the subscription and show the login prompt, so the dialog appears whether the
        // timer finishes or fails.
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .take(6 + 5)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) throws Exception {
                        return 5 - aLong;//计算还剩的时间
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        cancelCountdown();
                        new LoginPromptDialog(MainActivity.this).show();
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        //当计时结束执行
                        cancelCountdown();
                        new LoginPromptDialog(MainActivity.this).show();
                    }
                });

    }

    /**
     * Pages in tab order: index 0 is HomeFragment and index 1 is MineFragment. Both are added
     * before setAdapter, so the adapter reports two pages when it is attached.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Filled in initView; serves as the pager's page titles and as the activity title whenever a
     * page is selected.
     */
    String[] tabTitles = new String[2];
    private FragmentPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    protected int getStatusBarColor() {
        return 0;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        // tab 名称
        tabTitles[0] = getString(R.string.main_tab1);
        tabTitles[1] = getString(R.string.main_tab2);
        tab1Text = findViewById(R.id.activity_main_tab1);
        tab2Text = findViewById(R.id.activity_main_tab2);
        tab1Layout = findViewById(R.id.activity_main_tab1_rl);
        tab2Layout = findViewById(R.id.activity_main_tab2_rl);
        publishLayout = findViewById(R.id.activity_main_publish);
        viewPager = findViewById(R.id.activity_main_vp);
        // The presenter reports back to this activity with indexImageType; onRequestSuccess takes
        // no action for that type.
        indexImagePresenter = new IndexImagePresenter(indexImageType, this);
        indexImagePresenter.request();
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(tab1Layout, this);
        ClickUtils.setOnClick(tab2Layout, this);
        ClickUtils.setOnClick(publishLayout, this);
    }

    @Override
    public void initData() {
        versionPresenter = new VersionPresenter(versionUpdateType, this);
        // The answer arrives in onRequestSuccess under versionUpdateType and may open the update
        // dialog.
        versionPresenter.checkVersion();
        UserInfo info = AMTApplication.getUserInfo();
        // Example: a stored user with an id but KEY_IS_LOGIN false still counts as logged out, so
        // the login prompt below is shown.
        isLoggedIn = null != info && !TextUtils.isEmpty(info.getUserId()) && (boolean) PreferenceUtils.get("KEY_IS_LOGIN", false);
        AMTApplication.setLogin(isLoggedIn);
        if (!isLoggedIn) {
            new LoginPromptDialog(this).show();
        }
        // Registers this activity's @RxSubscribe methods with the bus; onDestroy unregisters them.
        RxBus.getDefault().register(this);

        // 获取 intent 参数
        currentTab = getIntent().getIntExtra("item", 0);

        // The adapter serves pages straight from the fragments list and takes its titles from
        // tabTitles by position.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }


            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        // Highlights the start tab before the pager has an adapter; the pager is moved to the same
        // index further down without animation.
        updateTabs(currentTab);
        fragments.add(new HomeFragment());
        fragments.add(new MineFragment());
        viewPager.setAdapter(pagerAdapter);
        // Only page selection is handled, and it sets the activity title; tab highlighting changes
        // only where updateTabs is called, not here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 标题
                setTitle(tabTitles[position]);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(currentTab, false);
        // With two pages, a limit of 2 keeps the other fragment alive at all times, so switching
        // tabs does not tear down either page.
        viewPager.setOffscreenPageLimit(2);
    }


    @Override
    public void onViewClick(View v, Object action) {
        // Tab clicks update the highlight and the page together, without animation. The publish
        // button opens ReleasePrizeActivity only when AMTApplication reports a login; otherwise it
        // shows the login prompt.
        if (R.id.activity_main_tab1_rl == v.getId()) {
            updateTabs(0);
            viewPager.setCurrentItem(0, false);

        } else if (R.id.activity_main_tab2_rl == v.getId()) {
            updateTabs(1);
            viewPager.setCurrentItem(1, false);
        } else if (R.id.activity_main_publish == v.getId()) { // 发布
            if (AMTApplication.isLogin()) {
                startActivity(new Intent(this, ReleasePrizeActivity.class));
            } else {
                new LoginPromptDialog(this).show();
            }
        }
    }

    @Override
    public void onRequestStart(String type) {

    }

    @Override
    public void onRequestSuccess(String type, Object object) {
        // Only the version request is handled; results of any other type are ignored.
        if (TextUtils.equals(versionUpdateType, type)) {
            versionInfo = (VersionInfo) object;
            // Versions are compared part by part as numbers (AppUtils.isNewerVersion), so 1.10 is
            // newer than 1.9.9.
            String curVersion = AppUtils.getVersionName(this);
            // Dots are removed before the empty check and before storing, so "1.2.0" is stored as
            // "120". The comparison below still uses the dotted string from the server.
            String serviceVersion = versionInfo.getNewversion().replaceAll("\\.", "");
            // An empty server version stops here, before it is stored.
            if (TextUtils.isEmpty(serviceVersion)) return;
            PreferenceUtils.put("KEY_SERVICE_VERSION", serviceVersion);
            if (AppUtils.isNewerVersion(curVersion, versionInfo.getNewversion())) {
                // 提示更新
                if (null != versionInfo && !"0".equals(versionInfo.getUpdtype()) && versionInfo.getUpdurl().endsWith(".apk")) {
                    updateDialog = new UpdateDialog2(this, versionInfo.getNewversion(), versionInfo.getUpdinfo(),
                            versionInfo.getUpdtype());
                    updateDialog.setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(View view, Object action) {
                            int vId = view.getId();
                            // On Android 10 (Q) and later the download starts at once. Earlier
                            // versions first request storage and camera permission with code 12,
                            // which is the bus code that writeExternalStorage subscribes to.
                            if (vId == R.id.dialog_update_now) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    startUpdate(versionInfo);
                                } else {
                                    PermissionUtils.request(MainActivity.this, 12, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA);
                                }
                            }
                        }
                    });
                    updateDialog.setup();
                    updateDialog.show();
                }
            }
        }
    }

    @Override
    public void onRequestError(String type, String code, String msg) {

    }

    @Override
    public void onRequestFinish(String type) {

    }

    /**
     * 切换 tab 样式
     *
     * @param index tab下标
     */
    private void updateTabs(int index) {
        // Index 0 makes tab 1 red with its pressed icon and tab 2 grey with its normal icon, index
        // 1 does the reverse, and any other index leaves both unchanged.
        if (index == 0) {
            tab1Text.setTextColor(getResources().getColor(R.color.color_f63939));
            tab1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab1_pressed, 0, 0);
            tab2Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab2_normal, 0, 0);
        } else if (index == 1) {
            tab1Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab1_normal, 0, 0);
            tab2Text.setTextColor(getResources().getColor(R.color.color_f63939));
            tab2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab2_pressed, 0, 0);
        }
    }


    /**
     * Hands the update URL to AppUpdater; versionInfo must already hold a version result, since it
     * is read here without a check.
     */
    private void startUpdate(VersionInfo versionInfo) {
        AppUpdater.startDownload(this, versionInfo.getUpdurl());
    }

    /**
     * "1" means the permissions were granted. Anything else opens a confirm dialog with code 13
     * and data "2", and its confirm button is handled by toSetting, which opens the app
     * settings.
     */
    @RxSubscribe(code = 12, observeOnThread = EventThread.MAIN)
    public void writeExternalStorage(String result) {
        if ("1".equals(result)) {
            startUpdate(versionInfo);
        } else {
            showConfirmDialog(13,
                    getString(R.string.main_write_fail),
                    getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2");
        }
    }

    private void cancelCountdown() {
        // The checks skip a countdown that was never started or is already disposed.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to each attached fragment, skipping null entries, and through
        // dispatchActivityResult to their child fragments as well.
        FragmentManager fm = getSupportFragmentManager();
        // 获取Activity中的所有Fragment
        for (int i = 0; i < fm.getFragments().size(); i++) {
            Fragment fragment = fm.getFragments().get(i);
            if (fragment == null) {
                continue;
            }
            dispatchActivityResult(fragment, requestCode, resultCode, data);
        }
    }

    /**
     * 递归调用，对所有子Fragment生效
     *
     * @param fragment    Fragment
     * @param requestCode RequestCode
     * @param resultCode  ResultCode
     * @param data        Data
     */
    private void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Depth first: a fragment receives the result before its children, and each child recurses
        // into its own children.
        fragment.onActivityResult(requestCode, resultCode, data);
        List<Fragment> childFragment = fragment.getChildFragmentManager().getFragments();
        if (childFragment != null) {
            for (Fragment child : childFragment) {
                if (child != null) {
                    dispatchActivityResult(child, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The re-entry data is posted on bus code 5 to whatever subscribes there.
        RxBus.getDefault().post(5, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach the top-level fragments only; unlike activity results, they are
        // not passed to child fragments.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                if (null != fragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @RxSubscribe(code = 4, observeOnThread = EventThread.MAIN)
    public void tokenFaile(String msg) {
        // On bus code 4 this clears the login flag and user info, shows a toast, opens
        // LoginActivity and then finishes every activity in ActivityStack. Nothing happens if this
        // activity is already finishing.
        if (!this.isFinishing()) {
            PreferenceUtils.put("KEY_IS_LOGIN", false);
            showToast(R.string.token_fiale);
            AMTApplication.setUserInfo(null);
            LoginManager.getInstance().clearUserInfo();

            ActivityUtils.startActivity(this, LoginActivity.class, true);
            ActivityStack.getInstance().finishAll();
        }
    }

    /**
     * On a forced logout, this clears the session and shows the message in a dialog with code 6
     * and data "2". Confirming that dialog reaches dialogSure, which opens the login screen.
     */
    @RxSubscribe(code = 3, observeOnThread = EventThread.MAIN)
    public void downLine(String msg) {
        if (!this.isFinishing()) {
            PreferenceUtils.put("KEY_IS_LOGIN", false);
            AMTApplication.setUserInfo(null);
            LoginManager.getInstance().clearUserInfo();
            MessageDialog messageDialog = new MessageDialog(this, 6, msg, null, "2");
            messageDialog.setup();
            messageDialog.show();
        }
    }

    /**
     * Acts only on data "2", which downLine's dialog carries. Unlike tokenFaile, it opens
     * LoginActivity without finishing the other activities in ActivityStack.
     */
    @RxSubscribe(code = 6, observeOnThread = EventThread.MAIN)
    public void dialogSure(String type) {
        if (TextUtils.equals("2", type)) {
            AMTApplication.setUserInfo(null);
            LoginManager.getInstance().clearUserInfo();

            ActivityUtils.startActivity(this, LoginActivity.class, true);
        }
    }

    // 权限失败弹框确认后打开设置
    @RxSubscribe(code = 13, observeOnThread = EventThread.MAIN)
    public void toSetting(String type) {
        // Acts only on data "2", which writeExternalStorage passes with code 13.
        if (TextUtils.equals("2", type)) {
            ActivityUtils.openAppSettings(this);
        }

    }

    // 退出登录
    @RxSubscribe(code = 23, observeOnThread = EventThread.MAIN)
    public void exitLogin(String msg) {
        // On code 23 the pager goes back to the first tab; the login state itself is not touched
        // here.
        updateTabs(0);
        viewPager.setCurrentItem(0, false);
    }

    // 切换 tab
    @RxSubscribe(code = 84, observeOnThread = EventThread.MAIN)
    public void selectTab(int index) {
        // The index comes straight from the event; the pager has only pages 0 and 1, and
        // updateTabs ignores any other value.
        updateTabs(index);
        viewPager.setCurrentItem(index, false);
    }

    // 登录成功
    @RxSubscribe(code = 14, observeOnThread = EventThread.MAIN)
    public void loginSuc(String msg) {
        // Recomputes the login state with the same rule as initData, so the publish button follows
        // a new login without recreating the activity.
        UserInfo info = AMTApplication.getUserInfo();
        isLoggedIn = null != info && !TextUtils.isEmpty(info.getUserId()) && (boolean) PreferenceUtils.get("KEY_IS_LOGIN", false);
        AMTApplication.setLogin(isLoggedIn);
    }

    /**
     * Dialog built in onRequestSuccess; it is replaced each time an update is offered.
     */
    private UpdateDialog2 updateDialog;

    @Override
    protected void onResume() {
        super.onResume();
    }


    // 双击退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断点击的是否为退后按钮
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // A first press, or one more than 2000 ms after the last hint, shows the hint and
            // consumes the key. A press within 2000 ms clears the stored location keys, finishes
            // all activities and passes the key to the base class. Example: presses at 10000 and
            // 11500 ms exit, but presses at 10000 and 12500 ms only show the hint again.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                // 弹出提示
                ToastUtils.show(R.string.double_click_exit_hint);
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                // 清空定位数据
                PreferenceUtils.put("SEL_KEY_LAT", "");
                PreferenceUtils.put("SEL_KEY_LON", "");
                // 已经在两秒内按下
                ActivityStack.getInstance().finishAll();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus so its events stop reaching this activity once it is destroyed.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The code is the bus code the dialog's buttons report on, and data is carried as the
     * dialog's data.
     */
    public void showConfirmDialog(int code, String title, String cancel, String sure,
                                  Object data) {
        ConfirmDialog dialog = new ConfirmDialog(this, code, title, cancel, sure, true);
        dialog.setData(data);
        dialog.show();
    }
}
