/*
 * Jackson-bound item holding a class name, id and image URL plus a selection flag; unknown JSON
 * keys are skipped instead of failing the read.
 */
package com.brarolia.xzpcj.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Goods {
    private String class_name;
    private String id;
    private String  img_url;
    /**
     * Jackson takes the key name select from the isSelect()/setSelect() pair, so JSON reads and
     * writes select, not isSelect; the flag is false until set.
     */
    private boolean isSelect;

    public String getClass_name() {
        return class_name;
    }

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
