/*
 * Holds one record of sixteen string fields taken from a JSON object, without converting or
 * validating any value. getInstance reads each field by its exact key and passes them in order to
 * the full constructor. The empty constructor plus setters builds a record by hand. Identity is
 * the ID alone: equals, hashCode and toString use only that field, so two records with the same ID
 * but different other fields count as the same entry in sets and maps.
 */
package com.garlelin.dangcheyuan.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouChangDianPu {
	private String ID;
	private String UserID;
	private String Title;
	private String Url;
	private String InfoID ;
	private String CategoryID;
	private String CreateTime;
	private String HeadImg ;
	private String ProvinceName;
	private String CityName;
	private String CompanyName;
	private String LevelName;
	private String IsVerify;
	private String IsRecommand;
	private String OnSellCount;
	private String Address;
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
	public String getHeadImg() {
		return HeadImg;
	}
	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}
	public String getProvinceName() {
		return ProvinceName;
	}
	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public String getCompanyName() {
		return CompanyName;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	public String getLevelName() {
		return LevelName;
	}
	public void setLevelName(String levelName) {
		LevelName = levelName;
	}
	public String getIsVerify() {
		return IsVerify;
	}
	public void setIsVerify(String isVerify) {
		IsVerify = isVerify;
	}
	public String getIsRecommand() {
		return IsRecommand;
	}
	public void setIsRecommand(String isRecommand) {
		IsRecommand = isRecommand;
	}
	public String getOnSellCount() {
		return OnSellCount;
	}
	public void setOnSellCount(String onSellCount) {
		OnSellCount = onSellCount;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	/**
	 * Leaves every field null until setters run; hashCode then returns 0 and toString returns
	 * null.
	 */
	public ShouChangDianPu() {}
	/**
	 * Arguments are positional and all of type String, so reordering them here or in getInstance
	 * swaps fields silently instead of failing to compile.
	 */
	public ShouChangDianPu(String iD, String userID, String title, String url,
			String infoID, String categoryID, String createTime,
			String headImg, String provinceName, String cityName,
			String companyName, String levelName, String isVerify,
			String isRecommand, String onSellCount, String address) {
		super();
		ID = iD;
		UserID = userID;
		Title = title;
		Url = url;
		InfoID = infoID;
		CategoryID = categoryID;
		CreateTime = createTime;
		HeadImg = headImg;
		ProvinceName = provinceName;
		CityName = cityName;
		CompanyName = companyName;
		LevelName = levelName;
		IsVerify = isVerify;
		IsRecommand = isRecommand;
		OnSellCount = onSellCount;
		Address = address;
	}
	/**
	 * Every key must be present; the first missing one makes getString throw JSONException, so no
	 * partly filled record is returned. Key spelling, including IsRecommand, must match the JSON
	 * exactly.
	 */
	public static ShouChangDianPu getInstance(JSONObject ob) throws JSONException{
		return new ShouChangDianPu(ob.getString("ID"), ob.getString("UserID"),
				ob.getString("Title"), 
				ob.getString("Url"), 
				ob.getString("InfoID"), 
				ob.getString("CategoryID"), 
				ob.getString("CreateTime"), 
				ob.getString("HeadImg"), 
				ob.getString("ProvinceName"), 
				ob.getString("CityName"), 
				ob.getString("CompanyName"), 
				ob.getString("LevelName"), 
				ob.getString("IsVerify"), 
				ob.getString("IsRecommand"), 
				ob.getString("OnSellCount"), 
				ob.getString("Address"));
	}
	/**
	 * Two records are equal when their IDs are equal as strings; any other type, or null, compares
	 * unequal.
	 */
	@Override
	public boolean equals(Object o) {
		ShouChangDianPu entity = null;
		if (o instanceof ShouChangDianPu) {
			entity = (ShouChangDianPu) o;
		}
		if (entity == null) {
			return false;
		}
		return this.getID().equals(entity.getID());
	}
	/**
	 * Hashes the ID only, which matches equals; a null ID hashes to 0.
	 */
	@Override
	public int hashCode() {
		return getID() == null ? 0 : getID().hashCode();
	}
	/**
	 * The string form is the bare ID, possibly null, with no other field included.
	 */
	@Override
	public String toString() {
		return getID();
	}
}
