package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.common.base.ActivityCallback;

/**
 * Logs the user out.
 */
public class LoginOutPresenter extends BasePresenter {

    public LoginOutPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * With notifyServer the server drops the token first; without it the logout is only reported.
     * Answers no data.
     */
    public void loginOut(boolean notifyServer) {
        // Without notifyServer, success and finish run at once on the caller's thread, with no
        // onRequestStart before them.
        if (notifyServer) {
            post("api/logout", null, null);
        } else {
            callback.onRequestSuccess(tag, null);
            callback.onRequestFinish(tag);
        }
    }
}
