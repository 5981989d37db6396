package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collections;
import java.util.List;

/**
 * The items of one draw introduction (template).
 */
public class DetailPresenter extends BasePresenter {

    public DetailPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * Answers List<PrizeJieSao>, the items (type, data) in order.
     */
    public void getDetail(String templateId) {
        // An item field missing from PrizeJieSao fails the conversion and reports code "-1". A
        // null templateId sends no id field.
        post("api/template/detail", Collections.singletonMap("id", templateId), new TypeReference<List<PrizeJieSao>>() {
        });
    }
}
