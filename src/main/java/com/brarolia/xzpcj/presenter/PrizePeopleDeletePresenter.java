/*
 * Sends the initiator id to api/initiator/delete through BasePresenter.post with no answer type,
 * so success reaches the callback with null data.
 */
package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.common.base.ActivityCallback;

import java.util.Collections;

/**
 * Deletes one of the user's initiators.
 */
public class PrizePeopleDeletePresenter extends BasePresenter {

    public PrizePeopleDeletePresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * Answers no data.
     */
    public void delete(String id) {
        post("api/initiator/delete", Collections.singletonMap("id", id), null);
    }
}
