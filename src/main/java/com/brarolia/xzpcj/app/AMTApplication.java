package com.brarolia.xzpcj.app;

import android.app.Application;

import com.brarolia.xzpcj.bean.UserInfo;
import com.brarolia.xzpcj.data.user.LoginManager;
import com.brarolia.xzpcj.util.AppUtils;
import com.brarolia.xzpcj.util.PreferenceUtils;

/** The application: holds the logged-in user and the login flag for every screen. */
public class AMTApplication extends Application {
    private static AMTApplication instance;
    private static UserInfo userInfo;
    private static boolean login;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Records the running app's version name under KEY_VERSION on every start.
        PreferenceUtils.put("KEY_VERSION", AppUtils.getVersionName(this));
        userInfo = LoginManager.getInstance().getUserInfo();
        // Logged in only when a saved user exists and the saved flag is true; either one missing
        // leaves login false.
        login = userInfo != null && (boolean) PreferenceUtils.get("KEY_IS_LOGIN", false);
    }

    public static AMTApplication getInstance() {
        return instance;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /** null clears the cached user (the saved copy stays until LoginManager clears it). */
    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static boolean isLogin() {
        return login;
    }

    public static void setLogin(boolean isLogin) {
        login = isLogin;
    }
}
