/*
 * Holds one record as fourteen strings from a JSON object, filled by getInstance through the full
 * constructor. Its getters return values unchanged, with no empty or "null" filtering. Identity
 * rests on ID alone: equals, hashCode and toString all read it. As a result, hash-based
 * collections and list lookups treat two entries with the same ID as one.
 */
package com.garlelin.dangcheyuan.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouChangCheLiangEntity {
	/**
	 * The only field that equals, hashCode and toString use.
	 */
	private String ID;
	private String UserID;
	private String Title;
	private String Url;
	private String InfoID;
	private String CategoryID;
	private String CreateTime;
	private String ImgUrl;
	private String ProductTitle;
	private String Type;
	private String GetLicenseTime;
	private String Mileage;
	private String NowPrice;
	private String Displacement;


	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getInfoID() {
		return InfoID;
	}

	public void setInfoID(String infoID) {
		InfoID = infoID;
	}

	public String getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getProductTitle() {
		return ProductTitle;
	}

	public void setProductTitle(String productTitle) {
		ProductTitle = productTitle;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getGetLicenseTime() {
		return GetLicenseTime;
	}

	public void setGetLicenseTime(String getLicenseTime) {
		GetLicenseTime = getLicenseTime;
	}

	public String getMileage() {
		return Mileage;
	}

	public void setMileage(String mileage) {
		Mileage = mileage;
	}

	public String getNowPrice() {
		return NowPrice;
	}

	public void setNowPrice(String nowPrice) {
		NowPrice = nowPrice;
	}

	public String getDisplacement() {
		return Displacement;
	}

	public void setDisplacement(String displacement) {
		Displacement = displacement;
	}

	public ShouChangCheLiangEntity() {
		super();
	}

	/**
	 * Parameters match the field order. All are Strings, so a misplaced argument compiles and
	 * silently fills the wrong field.
	 */
	public ShouChangCheLiangEntity(String iD, String userID, String title, String url, String infoID,
			String categoryID, String createTime, String imgUrl, String productTitle, String type,
			String getLicenseTime, String mileage, String nowPrice, String displacement) {
		super();
		ID = iD;
		UserID = userID;
		Title = title;
		Url = url;
		InfoID = infoID;
		CategoryID = categoryID;
		CreateTime = createTime;
		ImgUrl = imgUrl;
		ProductTitle = productTitle;
		Type = type;
		GetLicenseTime = getLicenseTime;
		Mileage = mileage;
		NowPrice = nowPrice;
		Displacement = displacement;
	}


	/**
	 * Reads all 14 keys with getString. A missing key throws JSONException, and a JSON null
	 * arrives as the text "null".
	 */
	public static ShouChangCheLiangEntity getInstance(JSONObject ob) throws JSONException {
		return new ShouChangCheLiangEntity(ob.getString("ID"),ob.getString("UserID"),ob.getString("Title"),
                ob.getString("Url"),ob.getString("InfoID"),ob.getString("CategoryID"),ob.getString("CreateTime"),ob.getString("ImgUrl"),
                ob.getString("ProductTitle"),ob.getString("Type"),ob.getString("GetLicenseTime"),ob.getString("Mileage"),
                ob.getString("NowPrice"),ob.getString("Displacement"));
	}
	

	@Override
	public boolean equals(Object o) {
		// A null or foreign-type argument fails instanceof, so entity stays null and the method
		// returns false.
		ShouChangCheLiangEntity entity = null;
		if (o instanceof ShouChangCheLiangEntity) {
			entity = (ShouChangCheLiangEntity) o;
		}
		// Compares IDs only. For example, two entries with ID "7" but different titles are equal.
		return entity != null && this.getID().equals(entity.getID());
	}

	@Override
	public String toString() {
		// Returns the ID alone, which may be null.
		return this.getID();
	}

	@Override
	public int hashCode() {
		// Maps a null ID to 0 and otherwise hashes the ID, so equal IDs always produce equal hash
		// codes, as equals requires.
		return getID() == null ? 0 : getID().hashCode();
	}
}
