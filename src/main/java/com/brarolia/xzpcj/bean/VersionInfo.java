package com.brarolia.xzpcj.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The newest app version the server offers. updtype "0" means no update is offered; updurl is the
 * APK's address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfo {
    @JsonProperty("newversion")
    private String newversion;
    /**
     * Kept as the server's string, so compare it as text ("0"), not as a number. Any field the
     * server leaves out stays null.
     */
    @JsonProperty("updtype")
    private String updtype;
    @JsonProperty("updurl")
    private String updurl;
    @JsonProperty("updinfo")
    private String updinfo;

    public String getNewversion() {
        return newversion;
    }

    public String getUpdinfo() {
        return updinfo;
    }

    public String getUpdtype() {
        return updtype;
    }

    public String getUpdurl() {
        return updurl;
    }
}
