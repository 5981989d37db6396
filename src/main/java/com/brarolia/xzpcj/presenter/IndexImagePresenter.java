package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.SystemConfig;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The app settings (start and ad images, refresh timing) from the server.
 */
public class IndexImagePresenter extends BasePresenter {

    public IndexImagePresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * Answers a SystemConfig.
     */
    public void request() {
        // Posts an empty form. If data is absent, success arrives with null rather than a
        // SystemConfig.
        post("api/config", null, new TypeReference<SystemConfig>() {
        });
    }
}
