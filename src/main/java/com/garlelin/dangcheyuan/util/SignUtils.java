/*
 * Signs text with SHA1withRSA using a Base64 PKCS#8 private key and returns the signature in
 * Base64.
 */
package com.garlelin.dangcheyuan.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import android.util.Base64;

/**
 * RSA 签名（SHA1withRSA），私钥为 Base64 编码的 PKCS#8
 */
public class SignUtils {
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// A bad key or any other failure turns into an unchecked exception that carries the
			// cause.
			throw new IllegalStateException("签名失败", e);
		}
	}
}
