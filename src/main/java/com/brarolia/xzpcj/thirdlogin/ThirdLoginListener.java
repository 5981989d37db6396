package com.brarolia.xzpcj.thirdlogin;

import java.util.HashMap;

/**
 * 第三方登录回调 (called on the main thread). Each method returns true when it has told the
 * user itself; false lets ThirdPartyLogin show its own short message (cancel and error only).
 */
public interface ThirdLoginListener {

    /**
     * Signed in on platName; map holds the user's fields as the platform gave them. The fields
     * can also be read from ShareSDK.getPlatform(platName).getDb().
     */
    boolean onComplete(String platName, HashMap<String, Object> map);

    /**
     * Returning false makes ThirdPartyLogin show "已取消授权".
     */
    boolean onCancel();

    /**
     * Also called when no platform is set or ShareSDK knows none by that name; false shows "授权失败".
     */
    boolean onError();
}
