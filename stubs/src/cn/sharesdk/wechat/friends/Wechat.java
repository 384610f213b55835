// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (SDK not available here).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context, "wechat-10001", "微信用户");
    }

    @Override
    public String getName() {
        return NAME;
    }
}
