package com.brarolia.xzpcj.presenter;

import com.brarolia.xzpcj.bean.UserInfo;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * Logs in: by phone (mobile, code, plus unionid, nickname, head_img when binding a WeChat
 * account) or by WeChat (type "3", unionid, nickname, head_img).
 */
public class LoginPresenter extends BasePresenter {

    public LoginPresenter(String tag, ActivityCallback callback) {
        super(tag, callback);
    }

    /**
     * Answers a UserInfo with the new token.
     */
    public void login(Map<String, String> params) {
        // Nothing here stores the answered token or user. That is left to whoever handles
        // onRequestSuccess.
        post("api/login", params, new TypeReference<UserInfo>() {
        });
    }
}
