/*
 * Immutable model of one completed trade, built by getInstance from a JSON object and read by the
 * trade list. The amount stays a string as received. The list parses it with Double.parseDouble
 * and divides by 10000, so a non-numeric value fails there rather than here.
 */
package com.garlelin.dangcheyuan.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易动态（成交记录）
 */
public class JiaoYiDongTaiEntity {
	private String Buyer;
	private String Seller;
	private String CarModel;
	// 交易金额，单位元
	private String TotalAmount;
	private String CreateTime;

	public JiaoYiDongTaiEntity(String buyer, String seller, String carModel, String totalAmount, String createTime) {
		super();
		Buyer = buyer;
		Seller = seller;
		CarModel = carModel;
		TotalAmount = totalAmount;
		CreateTime = createTime;
	}

	public String getBuyer() {
		return Buyer;
	}

	public String getSeller() {
		return Seller;
	}

	public String getCarModel() {
		return CarModel;
	}

	public String getTotalAmount() {
		return TotalAmount;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public static JiaoYiDongTaiEntity getInstance(JSONObject ob) throws JSONException {
		// All five keys are required; a missing one throws JSONException.
		return new JiaoYiDongTaiEntity(
				ob.getString("Buyer"),
				ob.getString("Seller"),
				ob.getString("CarModel"),
				ob.getString("TotalAmount"),
				ob.getString("CreateTime"));
	}
}
