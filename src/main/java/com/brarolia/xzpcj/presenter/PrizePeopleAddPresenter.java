package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.PrizePeople;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * Adds an initiator.
 */
public class PrizePeopleAddPresenter extends BasePresenter {

    public PrizePeopleAddPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * params: type ("2" WeChat, "1" QQ), account, optional copywriting. Answers the PrizePeople.
     */
    public void addPrizePeople(Map<String, String> params) {
        // Values go as strings. A null copywriting is left out of the form rather than sent empty.
        post("api/initiator/add", params, new TypeReference<PrizePeople>() {
        });
    }
}
