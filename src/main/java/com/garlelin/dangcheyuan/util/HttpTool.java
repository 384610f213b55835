/*
 * Sends POST requests and returns the response body as UTF-8 text. Form posts go through
 * msmPostHttp; the postHttp overloads add Common.HOST to a path, and the file overloads build a
 * multipart body. Every request passes through open, which sets timeouts and the content type, and
 * through read, which drains the response whether it succeeds or fails.
 */
package com.garlelin.dangcheyuan.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.garlelin.dangcheyuan.common.Common;

/**
 * 网络请求：以表单或 multipart 方式 POST，返回响应正文
 */
public class HttpTool {
	/**
	 * Fixed when the class loads and shared by every multipart request; the same value goes in the
	 * header and in each part's separator.
	 */
	private static final String BOUNDARY = "----dangcheyuan" + System.currentTimeMillis();

	/** POST 表单到 Common.HOST + path */
	public static String postHttp(String path, Map<String, String> params) throws Exception {
		return msmPostHttp(Common.HOST + path, params);
	}

	/** POST multipart，附带一个文件 */
	public static String postHttp(String path, Map<String, String> params, File file, String fieldName) throws Exception {
		return postHttp(path, params, Collections.singletonList(file), fieldName);
	}

	/** POST multipart，附带多个文件，字段名相同 */
	public static String postHttp(String path, Map<String, String> params, List<File> files, String fieldName) throws Exception {
		// Parts are written straight to the connection stream: first the text fields, then one
		// part per file, then the closing boundary.
		HttpURLConnection conn = open(Common.HOST + path, "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Entries with a null value are left out, not sent as empty fields.
				if (e.getValue() == null) {
					continue;
				}
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		// Every file uses the same field name, so the server receives a repeated field. An empty
		// list sends only the text fields.
		for (File file : files) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary is the separator with two extra dashes; without it the body is
		// incomplete.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	/** POST 表单到完整地址（短信网关等） */
	public static String msmPostHttp(String url, Map<String, String> params) throws Exception {
		// Builds key=value pairs joined by '&', both sides URL-encoded as UTF-8; for example {a:
		// "x y"} becomes "a=x+y". Null values are skipped.
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits 10 seconds to connect and 20 seconds for data; going over either makes the call
		// throw.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// Codes of 400 and above are read from the error stream, so the caller gets the server's
		// error body as text instead of an exception.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(in, bos);
		in.close();
		conn.disconnect();
		return bos.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		// Copies in 8 KB chunks until read returns -1. Neither stream is closed here; callers
		// close them.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
