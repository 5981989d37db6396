package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.common.base.ActivityCallback;

import java.util.Collections;

/**
 * Deletes one of the user's draft draws.
 */
public class DeletePrizePresenter extends BasePresenter {

    public DeletePrizePresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * Answers no data.
     */
    public void request(String id) {
        // With type null, success always hands the callback null data.
        post("api/prize/delete", Collections.singletonMap("id", id), null);
    }
}
