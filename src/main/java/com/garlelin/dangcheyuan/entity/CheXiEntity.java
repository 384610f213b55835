/*
 * Immutable model of one car series, built from a JSON object by getInstance, which reads six
 * string keys. Only the ID, brand ID and series name have getters.
 */
package com.garlelin.dangcheyuan.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车系
 */
public class CheXiEntity {
	private String ID;
	private String BrandID;
	private String ModelName;
	private String SortID;
	private String IsDelete;
	private String BrandName;

	public String getID() {
		return ID;
	}

	public String getBrandID() {
		return BrandID;
	}

	public String getModelName() {
		return ModelName;
	}

	public CheXiEntity(String ID, String brandID, String modelName, String sortID, String isDelete, String brandName) {
		super();
		this.ID = ID;
		BrandID = brandID;
		ModelName = modelName;
		SortID = sortID;
		IsDelete = isDelete;
		BrandName = brandName;
	}

	/**
	 * getString also turns non-string values such as numbers into their text, so numeric IDs from
	 * the server are accepted.
	 */
	public static CheXiEntity getInstance(JSONObject ob) throws JSONException {
		// All six keys are required; a missing one throws JSONException.
		return new CheXiEntity(
				ob.getString("ID"),
				ob.getString("BrandID"),
				ob.getString("ModelName"),
				ob.getString("SortID"),
				ob.getString("IsDelete"),
				ob.getString("BrandName"));
	}
}
