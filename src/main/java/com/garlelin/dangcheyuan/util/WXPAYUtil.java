/*
 * Builds the nonce, seconds timestamp and MD5 signature that WeChat app payment requests carry.
 */
package com.garlelin.dangcheyuan.util;

import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;

/**
 * 微信 APP 支付：随机串、时间戳与签名
 */
public class WXPAYUtil {
	// 商户 API 密钥：商户自己的值在此不可得，以下为替代值
	private static final String API_KEY = "wx-api-key-stand-in";

	public static String genNonceStr() {
		// Hashing a random number plus nanoTime gives a 32-character hex nonce.
		return MD5.getMD5(String.valueOf(new Random().nextInt(10000) + System.nanoTime()));
	}

	/** 秒级时间戳 */
	public static long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/** 参数按给定顺序拼成 k=v&...&key=API_KEY，取 MD5 大写 */
	public static String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			// Every pair ends with '&', so the key part follows the last pair directly. Pairs go
			// in the caller's order, so the caller must sort them first.
			sb.append(p.getName()).append('=').append(p.getValue()).append('&');
		}
		sb.append("key=").append(API_KEY);
		return MD5.getMD5(sb.toString()).toUpperCase();
	}
}
