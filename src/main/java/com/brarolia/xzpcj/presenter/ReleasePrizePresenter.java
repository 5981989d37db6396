package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.PrizeSucBean;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * Saves a draw as a draft (save_type "0") or publishes it ("1"); task_id updates that draw.
 */
public class ReleasePrizePresenter extends BasePresenter {

    public ReleasePrizePresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * params: one/two/three_prize_id ("0" = none), template_id, draw_type (1 time, 2 count),
     * draw_time or draw_count, save_type, optional task_id. Answers a PrizeSucBean.
     */
    public void releasePrize(Map<String, String> params) {
        // Every value is a string, e.g. draw_type "2" with draw_count "100". A null task_id is
        // left out of the form.
        post("api/prize/release", params, new TypeReference<PrizeSucBean>() {
        });
    }
}
