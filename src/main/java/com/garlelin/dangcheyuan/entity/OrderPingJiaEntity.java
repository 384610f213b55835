/*
 * Immutable pair of a buyer's review text and the seller's reply, parsed from a JSON object.
 */
package com.garlelin.dangcheyuan.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价：买家评价内容与卖家回复（订单详情的 Evalution）
 */
public class OrderPingJiaEntity {
	private String Contents;// 买家评价
	private String Answer;// 卖家回复

	public OrderPingJiaEntity(String contents, String answer) {
		Contents = contents;
		Answer = answer;
	}

	public String getContents() {
		return Contents;
	}

	public String getAnswer() {
		return Answer;
	}

	/**
	 * Both keys are required, so the object is built only when the JSON has Contents and Answer;
	 * otherwise JSONException is thrown.
	 */
	public static OrderPingJiaEntity getInstance(JSONObject ob) throws JSONException {
		return new OrderPingJiaEntity(ob.getString("Contents"), ob.getString("Answer"));
	}
}
