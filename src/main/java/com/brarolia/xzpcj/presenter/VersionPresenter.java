/*
 * Posts to api/version with no parameters and reads the answer as a VersionInfo; BasePresenter,
 * given the tag and callback here, carries out the request.
 */
package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.VersionInfo;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The newest app version the server offers.
 */
public class VersionPresenter extends BasePresenter {

    public VersionPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * Answers a VersionInfo.
     */
    public void checkVersion() {
        post("api/version", null, new TypeReference<VersionInfo>() {
        });
    }
}
