package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.Map;

/**
 * Publishes a goods item (name and images).
 */
public class PublishPresenter extends BasePresenter {

    public PublishPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * files image1, image2, ... (may be null); params prize_name, optional id to update. Answers a
     * Prize (id, prize_name, photo).
     */
    public void publish(Map<String, File> files, Map<String, String> params) {
        // With files null or empty this becomes a plain url-encoded form that still carries
        // prize_name. A null id is left out.
        upload("api/goods/publish", files, params, new TypeReference<Prize>() {
        });
    }
}
