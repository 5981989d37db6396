package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.PrizePeople;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * Changes one of the user's initiators.
 */
public class PrizePeopleEditPresenter extends BasePresenter {

    public PrizePeopleEditPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * params: id, type, account, optional copywriting. Answers the PrizePeople.
     */
    public void editPrizePeople(Map<String, String> params) {
        // id picks the initiator to change. Any null value, id included, is left out of the form.
        post("api/initiator/edit", params, new TypeReference<PrizePeople>() {
        });
    }
}
