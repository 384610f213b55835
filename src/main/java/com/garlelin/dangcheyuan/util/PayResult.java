/*
 * Pulls the status code out of an Alipay result string and ignores the other fields.
 */
package com.garlelin.dangcheyuan.util;

import android.text.TextUtils;

/**
 * 支付宝支付结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String key = "resultStatus={";
		int start = rawResult.indexOf(key);
		if (start < 0) {
			return;
		}
		start += key.length();
		// For "resultStatus={9000};memo={}" the text between the braces is "9000". An empty,
		// missing or unclosed value leaves the status null; "resultStatus={}" gives "".
		int end = rawResult.indexOf("}", start);
		if (end >= start) {
			resultStatus = rawResult.substring(start, end);
		}
	}

	/** 9000 成功，8000 处理中，其他为失败或取消 */
	public String getResultStatus() {
		return resultStatus;
	}
}
