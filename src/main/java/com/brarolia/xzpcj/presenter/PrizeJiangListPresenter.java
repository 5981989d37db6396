package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collections;
import java.util.List;

/**
 * The user's prize tiers by id.
 */
public class PrizeJiangListPresenter extends BasePresenter {

    public PrizeJiangListPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * ids joined by commas. Answers List<Prize>, one per tier, in the order asked.
     */
    public void getJiangList(String ids) {
        // ids travel as one field, e.g. "5,8,9". The answer is expected in that same order.
        post("api/prize/tiers", Collections.singletonMap("ids", ids), new TypeReference<List<Prize>>() {
        });
    }
}
