package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * The published draws of everyone, newest first (the home list).
 */
public class PrizeListPresenter extends BasePresenter {

    public PrizeListPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * params: page (from 1), limit (10), optional content (title search). Answers List<Prize>.
     */
    public void getList(Map<String, String> params) {
        // A null content is left out of the form, which lists every published draw unfiltered.
        post("api/prize/list", params, new TypeReference<List<Prize>>() {
        });
    }
}
