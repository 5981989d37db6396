/*
 * Looks up the ShareSDK platform named by setPlatform, attaches a listener and starts
 * authorization, moving every outcome onto the main thread before the ThirdLoginListener hears of
 * it. Call setPlatform and setListener before login. The listener field is read when an outcome is
 * delivered, so replacing it between login and the callback changes who is told. Cancel and error
 * show a short toast unless the listener returns true; completion never toasts.
 */
package com.brarolia.xzpcj.thirdlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarolia.xzpcj.util.ToastUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 第三方登录: signs in on one platform (e.g. Wechat.NAME) through ShareSDK and reports the
 * outcome to its ThirdLoginListener on the main thread.
 */
public class ThirdPartyLogin {

    private String platformName;
    private ThirdLoginListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setPlatform(String platformName) {
        this.platformName = platformName;
    }

    public void setListener(ThirdLoginListener listener) {
        this.listener = listener;
    }

    public void login(Context context) {
        // A null name, or one ShareSDK answers with no platform, takes the same path as a failed
        // authorization.
        final Platform platform = platformName != null ? ShareSDK.getPlatform(platformName) : null;
        if (platform == null) {
            deliverError();
            return;
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform plat, int action, final HashMap<String, Object> result) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // A null result is swapped for an empty map, so the listener always
                            // gets a map.
                            listener.onComplete(plat.getName(), result != null ? result : new HashMap<String, Object>());
                        }
                    }
                });
            }

            @Override
            public void onError(Platform plat, int action, Throwable error) {
                deliverError();
            }

            @Override
            public void onCancel(Platform plat, int action) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null || !listener.onCancel()) {
                            ToastUtils.show("已取消授权");
                        }
                    }
                });
            }
        });
        platform.authorize();
    }

    private void deliverError() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener == null || !listener.onError()) {
                    ToastUtils.show("授权失败");
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // Already on the main thread: the outcome runs at once, before the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Off the main thread the runnable is queued on the main looper and runs later.
            mainHandler.post(runnable);
        }
    }
}
