package com.brarolia.xzpcj.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's answer to saving or publishing a draw: the draw's id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrizeSucBean {
    /**
     * Unknown fields in the answer are ignored, and a missing id leaves getId returning null.
     */
    @JsonProperty("id")
    private String id;

    public String getId() {
        return id;
    }
}
