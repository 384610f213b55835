// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (SDK not available here).
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
