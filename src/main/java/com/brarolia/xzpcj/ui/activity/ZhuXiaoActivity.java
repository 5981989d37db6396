/*
 * Shows the account-cancellation screen, whose button stays disabled during a 30-second countdown
 * before the user can ask for cancellation. initView builds the presenter, loads the image stored
 * under KEY_ZHUXIAO_IMG and starts the countdown, which unlocks the button when it completes or
 * fails. A tap asks the presenter to cancel the account. A success reply clears the stored login
 * state in the same steps SettingActivity uses for logout, then opens the success screen. The
 * countdown subscription is disposed in onDestroy.
 */
package com.brarolia.xzpcj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.data.user.LoginManager;
import com.brarolia.xzpcj.presenter.ZhuXiaoPresenter;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.ui.widget.PublicTitle;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.ImageDownloader;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.PreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

//注销
public class ZhuXiaoActivity extends BaseActivity2 {
    /**
     * Tag given to the presenter; onRequestSuccess does not check it, since this screen makes only
     * this request.
     */
    String presenterTag="ZhuXiaoPresenter";
    ZhuXiaoPresenter cancelPresenter;

    PublicTitle titleBar;
    TextView zhuxiaoButton;
    ImageView iconView;

    /**
     * Countdown subscription, kept so that cancelCountdown can dispose of it.
     */
    Disposable mDisposable;

    @Override
    public void onViewClick(View v, Object data) {
        int id = v.getId();
        if (id==R.id.public_title_left){
            finish();
        }else if (id==R.id.zhuxiao_tv){
            // Reachable only after the countdown has enabled the button.
            cancelPresenter.cancelAccount();
        }
    }

    /**
     * Start, error and finish are all ignored here, so no loading indicator or error message is
     * shown.
     */
    @Override
    public void onRequestStart(String tag) {

    }

    @Override
    public void onRequestError(String tag, String code, String msg) {

    }

    @Override
    public void onRequestFinish(String tag) {

    }

    @Override
    public void onRequestSuccess(String tag, Object object) {
        // Login flag and token reset, in-memory user dropped, then events 23 and 30 posted, the
        // same as logout in SettingActivity.
        PreferenceUtils.put("KEY_IS_LOGIN", false);
        PreferenceUtils.put("KEY_TOKEN","");
        AMTApplication.setUserInfo(null);
        LoginManager.getInstance().clearUserInfo();
        AMTApplication.setLogin(false);
        RxBus.getDefault().post(23,"");
        RxBus.getDefault().post(30,"");
        ActivityUtils.startActivity(this, ZhuXiaoSucActivity.class,true);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(),  this);
        ClickUtils.setOnClick(zhuxiaoButton, this);

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        cancelPresenter=new ZhuXiaoPresenter(presenterTag,this);

        titleBar = findViewById(R.id.public_title_fl);
        zhuxiaoButton = findViewById(R.id.zhuxiao_tv);
        iconView = findViewById(R.id.zhuxiao_iv);

        titleBar.setTitleTv("账号注销");

        // Starts disabled with the grey color_c7c7c7 background; the end of the countdown enables
        // it and switches to color_1d1d1d.
        zhuxiaoButton.setEnabled(false);
        ShapeUtils.setShapeBackground(zhuxiaoButton,0,0,32,R.color.color_c7c7c7);

        // Loads the image saved under KEY_ZHUXIAO_IMG, or an empty string when nothing is stored.
        ImageDownloader.getInstance().loadImage(iconView,PreferenceUtils.get("KEY_ZHUXIAO_IMG",""),0);

        startCountdown();
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zhuxiao;
    }

    //开始倒计时
    private void startCountdown(){
        // observeOn moves the text updates to the main thread, and bindUntilEvent(DESTROY) ends
        // the stream together with the activity.
        mDisposable = Observable
                .interval(0, 1, TimeUnit.SECONDS) // 每秒发射数据[0,1,2,...]，从0秒开始执行
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .take(1 + 30) // 执行[0,1,2,...30]，一共31个数据
                .map(new Function<Long, Long>() {

                    @Override
                    public Long apply(@NonNull Long aLong) throws Exception {
                        return 30 - aLong; // 这里表示把[0,1,2,...30]映射到[30,29,28,...0]的顺序上，也就是从30开始倒数
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Shows the seconds left, e.g. "申请注销(30S)" on the first tick and
                        // "申请注销(0S)" on the last.
                        zhuxiaoButton.setText("申请注销("+aLong+"S)");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the button is unlocked anyway, the same as on completion.
                        zhuxiaoButton.setText("申请注销");
                        zhuxiaoButton.setEnabled(true);
                        ShapeUtils.setShapeBackground(zhuxiaoButton,0,0,32,R.color.color_1d1d1d);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion comes after the 0 tick; it unlocks the button and gives it
                        // the dark background.
                        zhuxiaoButton.setText("申请注销");
                        zhuxiaoButton.setEnabled(true);
                        ShapeUtils.setShapeBackground(zhuxiaoButton,0,0,32,R.color.color_1d1d1d);
                    }
                });
    }

    //取消定时任务
    private void cancelCountdown(){
        // Guarded, so a second call or a countdown that was never started does nothing.
        if (mDisposable!=null&&!mDisposable.isDisposed()){
            mDisposable.dispose();
            mDisposable=null;
        }
    }


    @Override
    protected void onDestroy() {
        // bindUntilEvent already ends the stream on DESTROY; this dispose makes the cleanup
        // explicit.
        super.onDestroy();
        cancelCountdown();
    }

}
