package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * The user's draft draws, newest first.
 */
public class CaoGaoListPresenter extends BasePresenter {

    public CaoGaoListPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * params: page (from 1), limit (10), optional content (title search). Answers List<Prize>.
     */
    public void getList(Map<String, String> params) {
        // Values must be strings, e.g. page "2" and limit "10". A null content is left out, so no
        // search is applied.
        post("api/prize/drafts", params, new TypeReference<List<Prize>>() {
        });
    }
}
