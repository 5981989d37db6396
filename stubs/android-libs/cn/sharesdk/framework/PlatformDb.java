// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not served by any registry): the
// signed-in user's fields (nickname, icon, gender, unionid, ...) a Platform keeps after sign-in.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final Map<String, String> values = new HashMap<>();

    /**
     * The value stored under key, or null when the user has no such field.
     */
    public String get(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    void putAll(Map<String, String> user) {
        synchronized (values) {
            values.putAll(user);
        }
    }

    void clear() {
        synchronized (values) {
            values.clear();
        }
    }

    HashMap<String, Object> toMap() {
        synchronized (values) {
            return new HashMap<String, Object>(values);
        }
    }
}
