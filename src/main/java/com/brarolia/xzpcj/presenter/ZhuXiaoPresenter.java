package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.common.base.ActivityCallback;

/**
 * Cancels the user's account on the server, with everything the user made.
 */
public class ZhuXiaoPresenter extends BasePresenter {

    public ZhuXiaoPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * Answers no data.
     */
    public void cancelAccount() {
        // No fields and no answer type; success alone is the result.
        post("api/account/cancel", null, null);
    }
}
