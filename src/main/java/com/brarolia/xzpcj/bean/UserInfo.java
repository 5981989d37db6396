package com.brarolia.xzpcj.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The logged-in user as the server's login answers it. token goes back to the server with every
 * request (saved as KEY_TOKEN).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Serializable {
    /**
     * Only these five fields are read from the login answer and any other field is ignored. Each
     * getter returns null when the server leaves its field out.
     */
    @JsonProperty("user_id")
    private String userId;
    @JsonProperty("token")
    private String token;
    @JsonProperty("head_img")
    private String headImg;
    @JsonProperty("nickname")
    private String nickName;
    @JsonProperty("sign")
    private String sign;

    public String getHeadImg() {
        return headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSign() {
        return sign;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
