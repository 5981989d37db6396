/*
 * Stores the logged-in UserInfo as a JSON string under one preference key and reads it back with
 * one shared ObjectMapper. An empty string means no user, and it is written on null, on a failed
 * serialization and by clearUserInfo.
 */
package com.brarolia.xzpcj.data.user;

import android.text.TextUtils;

import com.brarolia.xzpcj.bean.UserInfo;
import com.brarolia.xzpcj.util.PreferenceUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Keeps the logged-in user in preferences as JSON. */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final String KEY_USER_INFO = "KEY_USER_INFO";

    /**
     * Unknown fields are ignored so saved JSON with properties UserInfo lacks still reads back.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void saveUserInfo(UserInfo userInfo) {
        try {
            PreferenceUtils.put(KEY_USER_INFO, userInfo == null ? "" : mapper.writeValueAsString(userInfo));
        } catch (Exception e) {
            // Writes empty so an earlier user is not left behind.
            PreferenceUtils.put(KEY_USER_INFO, "");
        }
    }

    public void clearUserInfo() {
        PreferenceUtils.put(KEY_USER_INFO, "");
    }

    /** The saved user, or null when none is saved or it cannot be read. */
    public UserInfo getUserInfo() {
        String json = (String) PreferenceUtils.get(KEY_USER_INFO, "");
        if (TextUtils.isEmpty(json)) return null;
        try {
            return mapper.readValue(json, UserInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
