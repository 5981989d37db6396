// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (not served by any
// registry): the callback a Platform reports an action's outcome to.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable error);

    void onCancel(Platform platform, int action);
}
