// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (SDK not available here).
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request; errCode 0 = done, -2 = cancelled by the user. */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();
}
