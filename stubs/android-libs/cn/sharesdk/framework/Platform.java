// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by any registry).
// No WeChat (or other) client exists here, so authorize() reports an error through the
// platform's action listener, unless a test's own call gave the platform a user first
// (setUser), in which case it reports that user as signed in. Callbacks arrive on the main
// thread, after authorize() has returned.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class Platform {

    /** The action code reported to the listener for a sign-in. */
    private static final int ACTION_AUTHORIZING = 1;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private volatile boolean hasUser;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook: the user the next authorize() signs in (keys as the real service gives them,
     * e.g. nickname, icon, gender, unionid). Null takes the user away again, so authorize()
     * reports an error as it does with no client installed.
     */
    public void setUser(Map<String, String> user) {
        db.clear();
        if (user != null) {
            db.putAll(user);
        }
        hasUser = user != null;
    }

    /**
     * Starts a sign-in and reports the outcome to the action listener on the main thread.
     */
    public void authorize() {
        final PlatformActionListener actionListener = listener;
        if (actionListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasUser) {
                    actionListener.onComplete(Platform.this, ACTION_AUTHORIZING, db.toMap());
                } else {
                    actionListener.onError(Platform.this, ACTION_AUTHORIZING,
                            new IllegalStateException(getName() + " client is not available"));
                }
            }
        });
    }
}
