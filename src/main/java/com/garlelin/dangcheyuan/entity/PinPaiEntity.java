/*
 * Holds one brand record of five strings. getInstance fills it from a JSON object, passing ID,
 * BrandName, Initial, SortID and IsDelete in the constructor's order. Only getBrandName alters its
 * value when read.
 */
package com.garlelin.dangcheyuan.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌
 */
public class PinPaiEntity {
	private String ID;
	private String BrandName;
	private String Initial;
	private String SortID;
	private String IsDelete;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	/**
	 * An empty, null or literal "null" name, which is what getString gives for a JSON null, reads
	 * as "", so the name can be shown directly.
	 */
	public String getBrandName() {
		return (TextUtils.isEmpty(BrandName) || "null".equals(BrandName)) ? "":BrandName;
	}

	public void setBrandName(String brandName) {
		BrandName = brandName;
	}

	public String getInitial() {
		return Initial;
	}

	public void setInitial(String initial) {
		Initial = initial;
	}

	public String getSortID() {
		return SortID;
	}

	public void setSortID(String sortID) {
		SortID = sortID;
	}

	public String getIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(String isDelete) {
		IsDelete = isDelete;
	}

	public PinPaiEntity() {
		super();
	}

	public PinPaiEntity(String ID, String brandName, String initial, String sortID, String isDelete) {
		super();
		this.ID = ID;
		BrandName = brandName;
		Initial = initial;
		SortID = sortID;
		IsDelete = isDelete;
	}

	/**
	 * Throws JSONException if any of the five keys is absent; other values are coerced to text.
	 */
	public static PinPaiEntity getInstance(JSONObject ob) throws JSONException {
		return new PinPaiEntity(
				ob.getString("ID"),
				ob.getString("BrandName"),
				ob.getString("Initial"),
				ob.getString("SortID"),
				ob.getString("IsDelete"));
	}
}
