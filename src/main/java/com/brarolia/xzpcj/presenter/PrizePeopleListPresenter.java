package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.PrizePeople;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * The user's initiators (WeChat or QQ contacts), newest first.
 */
public class PrizePeopleListPresenter extends BasePresenter {

    public PrizePeopleListPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * params: page (from 1), limit (10). Answers List<PrizePeople>.
     */
    public void getList(Map<String, String> params) {
        // Values must be strings such as "1" and "10". Success without data gives null, not an
        // empty list.
        post("api/initiator/list", params, new TypeReference<List<PrizePeople>>() {
        });
    }
}
