package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collections;

/**
 * One draw with its prize tiers, publisher and introduction items.
 */
public class PrizeDetailPresenter extends BasePresenter {

    public PrizeDetailPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * Answers a Prize.
     */
    public void getDetail(String id) {
        // A null id sends no id field. An unexpected field in the answer fails conversion and
        // reports "-1".
        post("api/prize/detail", Collections.singletonMap("id", id), new TypeReference<Prize>() {
        });
    }
}
