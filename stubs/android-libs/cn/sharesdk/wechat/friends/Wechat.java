// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (not served by any registry): the
// WeChat platform, signed in through cn.sharesdk.framework.Platform's stand-in behaviour.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
