// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (SDK not available here).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context, "qq-10001", "QQ用户");
    }

    @Override
    public String getName() {
        return NAME;
    }
}
