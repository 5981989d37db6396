package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Saves up to three prize tiers with their images.
 */
public class PrizePresenter extends BasePresenter {

    public PrizePresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * files img1, img2, ...; params "data": the JSON list of Prize, each naming its files in img
     * ("img1|img2"). Answers the saved List<Prize> with their ids.
     */
    public void submit(Map<String, File> files, Map<String, String> params) {
        // The keys of files are the part names the data JSON refers to, so "img1|img2" needs parts
        // img1 and img2. With no files the body becomes a plain form.
        upload("api/prize/tiers/save", files, params, new TypeReference<List<Prize>>() {
        });
    }
}
