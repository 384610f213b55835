// Stand-in for Alipay's com.alipay.sdk.app.PayTask (SDK not available here). Stands in for the
// Alipay billing service: it never charges anything and answers "cancelled" by default.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /**
     * resultStatus of every answer; "6001" = user cancelled (unpaid). Only test code may set it,
     * to "9000", to simulate a completed payment. App code must never touch it.
     */
    public static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Pays the order; call off the main thread. Answers
     * resultStatus={status};memo={memo};result={orderInfo}.
     */
    public String pay(String orderInfo) {
        String status = resultStatus;
        String memo;
        if ("9000".equals(status)) {
            memo = "";
        } else if ("6001".equals(status)) {
            memo = "用户取消";
        } else if ("8000".equals(status)) {
            memo = "正在处理中";
        } else {
            memo = "支付失败";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={"
                + (orderInfo == null ? "" : orderInfo) + "}";
    }
}
