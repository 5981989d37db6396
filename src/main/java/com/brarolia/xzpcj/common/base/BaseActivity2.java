/*
 * Each screen gets one set of request, click, dialog and toast handlers. The ActivityCallback and
 * OnViewClickListener hooks do nothing here, except onRequestError, which toasts the message;
 * subclasses override only what they use. Every lifecycle callback pushes its event into one
 * subject, which lifecycle(), bindUntilEvent and bindToLifecycle all read. A stream bound through
 * any of them therefore ends with this screen. The single loading dialog is built on first use,
 * reused after that, and dismissed in onDestroy.
 */
package com.brarolia.xzpcj.common.base;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.util.ActivityStack;
import com.brarolia.xzpcj.util.StatusBarUtils;
import com.brarolia.xzpcj.util.ToastUtils;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of every screen: onCreate sets {@link #getLayoutId()}, tints the status bar when
 * {@link #getStatusBarColor()} is not 0, then runs initView, initData and initListener in that order.
 * It keeps {@link ActivityStack} current, emits its lifecycle for rxlifecycle2, and posts each
 * permission answer on {@link RxBus} under the request code ("1" all granted, else "0").
 */
public abstract class BaseActivity2 extends AppCompatActivity
        implements OnViewClickListener, ActivityCallback, LifecycleProvider<ActivityEvent> {

    /**
     * BehaviorSubject replays the latest event to each new subscriber, so a stream bound after
     * onResume still knows the screen is resumed and can end at the matching closing event.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Stays null until the first showLoading; after that it is reused.
     */
    private Dialog loadingDialog;

    protected abstract int getLayoutId();

    /** Status bar colour resource; 0 leaves the status bar as the theme draws it. */
    protected int getStatusBarColor() {
        return 0;
    }

    /**
     * Empty hooks for subclasses. setContentView has already run when initView is called, so
     * findViewById works inside it.
     */
    public void initView(Bundle savedInstanceState) {
    }

    public void initData() {
    }

    public void initListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Emitted straight after super.onCreate, so streams bound in initView or initData already
        // see CREATE.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        // Registered before the layout is set and removed in onDestroy, so the stack holds the
        // screen for its whole life.
        ActivityStack.getInstance().add(this);
        setContentView(getLayoutId());
        // getStatusBarColor is called twice, so an override must return the same value each time.
        if (getStatusBarColor() != 0) {
            StatusBarUtils.setStatusBarColor(this, getStatusBarColor());
        }
        initView(savedInstanceState);
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Closing events are emitted before super runs, so streams bound to PAUSE or STOP end
        // before the platform tears the screen down.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Dismisses a loading dialog that is still open before the window goes away.
        hideLoading();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public Observable<ActivityEvent> lifecycle() {
        // hide() returns only an Observable, so callers cannot push events into the subject.
        return lifecycleSubject.hide();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends the stream at the event that pairs with the one current at subscription. For
        // example, a stream bound in onResume ends at PAUSE.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true only when at least one result exists, so an empty grantResults posts "0",
        // and so does any single denial. For example, [GRANTED, DENIED] posts "0".
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        RxBus.getDefault().post(requestCode, granted ? "1" : "0");
    }

    @Override
    public void onViewClick(View v, Object data) {
    }

    @Override
    public void onRequestStart(String tag) {
    }

    @Override
    public void onRequestSuccess(String tag, Object data) {
    }

    /** Shows msg as a toast. */
    @Override
    public void onRequestError(String tag, String code, String msg) {
        showToast(msg);
    }

    @Override
    public void onRequestFinish(String tag) {
    }

    /** Shows (or re-labels) the one loading dialog of this screen. */
    public void showLoading(int res, boolean cancelable) {
        // A finishing screen gets no dialog.
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.core_loading);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        ((TextView) loadingDialog.findViewById(R.id.core_loading_text)).setText(res);
        loadingDialog.setCancelable(cancelable);
        // Outside taps never dismiss it; cancelable governs only the back key.
        loadingDialog.setCanceledOnTouchOutside(false);
        // If the dialog is already showing, only its text and cancel flags change.
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public void showToast(int res) {
        ToastUtils.show(res);
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }
}
