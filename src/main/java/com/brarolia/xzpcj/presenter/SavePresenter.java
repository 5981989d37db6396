package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.Map;

/**
 * Saves a draw introduction (template) with its images.
 */
public class SavePresenter extends BasePresenter {

    /**
     * The TypeReference is an anonymous subclass so the generic answer type survives erasure and
     * the reply can be read as a PrizeJieSao.
     */
    public SavePresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * files img1, img2, ... (may be null); params title, data (JSON list of items, image items
     * naming their files in data), optional id to update. Answers a PrizeJieSao (id, title).
     */
    public void save(Map<String, File> files, Map<String, String> params) {
        // Multipart upload: each entry of files goes up under its key, so the names must match the
        // names image items give in data.
        upload("api/template/save", files, params, new TypeReference<PrizeJieSao>() {
        });
    }
}
