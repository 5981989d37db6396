package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * The user's draw introductions (templates), newest first.
 */
public class PrizeJieSaoListPresenter extends BasePresenter {

    public PrizeJieSaoListPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * params: page (from 1), limit (10). Answers List<PrizeJieSao> (id, title).
     */
    public void getList(Map<String, String> params) {
        // page and limit go as strings, e.g. "1" and "10". Success with no data hands the callback
        // null, not an empty list.
        post("api/template/list", params, new TypeReference<List<PrizeJieSao>>() {
        });
    }
}
