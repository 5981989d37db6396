package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.common.base.ActivityCallback;

import java.util.Collections;

/**
 * Deletes one of the user's draw introductions.
 */
public class PrizeJieSaoDeletePresenter extends BasePresenter {

    public PrizeJieSaoDeletePresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * Answers no data.
     */
    public void delete(String id) {
        // No data is read, so success always carries null. A null id sends an empty form.
        post("api/template/delete", Collections.singletonMap("id", id), null);
    }
}
