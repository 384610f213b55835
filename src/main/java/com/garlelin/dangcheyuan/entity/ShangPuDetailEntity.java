/*
 * Holds one record as strings read from a JSON object. getInstance reads 31 keys with getString
 * and passes them by position to the full constructor, so a missing key throws JSONException and
 * no object is built. Getters for display text and counts turn a null, empty or literal "null"
 * value into "", and LevelName is also lowercased. Flag and id getters return the stored value
 * unchanged. CityID is shared by two getter and setter pairs.
 */
package com.garlelin.dangcheyuan.entity;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商铺详情
 * 
 */
public class ShangPuDetailEntity {
	/**
	 * Returned by getID exactly as stored, so a default-constructed instance yields null here.
	 */
	private String ID;
	private String UserName;
	private String Password;
	private String Mobile;
	private String IsMobileVerify;
	private String HeadImg;
	private String Score;
	private String CreateTime;
	private String IP;
	private String IsLock;
	private String IsAdmin;
	private String IsDelete;
	private String CompanyName;
	private String ProvinceID;
	private String CityID;
	private String AreaID;
	private String ContactName;
	private String ContactMobile;
	private String Address;
	private String AccountBank;
	private String AccountName;
	private String AccountID;
	private String IsVerify;
	private String IsRecommand;
	private String OnSellCount;
	private String TradeCount;
	private String FavNumber;
	private String LevelID;
	private String LevelName;
	private String ProvinceName;
	/**
	 * Filled from the last key getInstance reads. Its getter does no "null" filtering.
	 */
	private String FavStatus;

	/**
	 * Reads the same CityID field as getItyID, so a value stored through either setter shows up in
	 * both getters.
	 */
	public String getCityID() {
		return CityID;
	}

	public void setCityID(String cityID) {
		CityID = cityID;
	}

	public String getFavStatus() {
		return FavStatus;
	}

	public void setFavStatus(String favStatus) {
		FavStatus = favStatus;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	/**
	 * Android's org.json getString turns a JSON null into the text "null", so both that text and a
	 * missing or empty value come back as "". For example, "null" gives "" and "abc" gives "abc".
	 * TextUtils.isEmpty also accepts a null field, so this getter never returns null.
	 */
	public String getUserName() {
		return !TextUtils.isEmpty(UserName) && !"null".equals(UserName) ? UserName : "";
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getMobile() {
		return !TextUtils.isEmpty(Mobile) && !"null".equals(Mobile) ? Mobile : "";
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	/**
	 * Flag getters such as this one return the stored text unchanged, which may be null or "null".
	 * Callers comparing it must handle both.
	 */
	public String getIsMobileVerify() {
		return IsMobileVerify;
	}

	public void setIsMobileVerify(String isMobileVerify) {
		IsMobileVerify = isMobileVerify;
	}

	public String getHeadImg() {
		return !TextUtils.isEmpty(HeadImg) && !"null".equals(HeadImg) ? HeadImg : "";
	}

	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}

	public String getScore() {
		return !TextUtils.isEmpty(Score) && !"null".equals(Score) ? Score : "";
	}

	public void setScore(String score) {
		Score = score;
	}

	public String getCreateTime() {
		return !TextUtils.isEmpty(CreateTime) && !"null".equals(CreateTime) ? CreateTime : "";
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getIsLock() {
		return IsLock;
	}

	public void setIsLock(String isLock) {
		IsLock = isLock;
	}

	public String getIsAdmin() {
		return IsAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		IsAdmin = isAdmin;
	}

	public String getIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(String isDelete) {
		IsDelete = isDelete;
	}

	public String getCompanyName() {
		return !TextUtils.isEmpty(CompanyName) && !"null".equals(CompanyName) ? CompanyName : "";
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getProvinceID() {
		return ProvinceID;
	}

	public void setProvinceID(String provinceID) {
		ProvinceID = provinceID;
	}

	/**
	 * Reads the CityID field, not a separate one, so it always equals getCityID.
	 */
	public String getItyID() {
		return CityID;
	}

	/**
	 * Writes CityID, overwriting anything set through setCityID or the constructor.
	 */
	public void setItyID(String ityID) {
		this.CityID = ityID;
	}

	public String getAreaID() {
		return AreaID;
	}

	public void setAreaID(String areaID) {
		AreaID = areaID;
	}

	public String getContactName() {
		return !TextUtils.isEmpty(ContactName) && !"null".equals(ContactName) ? ContactName : "";
	}

	public void setContactName(String contactName) {
		ContactName = contactName;
	}

	public String getContactMobile() {
		return !TextUtils.isEmpty(ContactMobile) && !"null".equals(ContactMobile) ? ContactMobile : "";
	}

	public void setContactMobile(String contactMobile) {
		ContactMobile = contactMobile;
	}

	public String getAddress() {
		return !TextUtils.isEmpty(Address) && !"null".equals(Address) ? Address : "";
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getAccountBank() {
		return !TextUtils.isEmpty(AccountBank) && !"null".equals(AccountBank) ? AccountBank : "";
	}

	public void setAccountBank(String accountBank) {
		AccountBank = accountBank;
	}

	public String getAccountName() {
		return !TextUtils.isEmpty(AccountName) && !"null".equals(AccountName) ? AccountName : "";
	}

	public void setAccountName(String accountName) {
		AccountName = accountName;
	}

	public String getAccountID() {
		return AccountID;
	}

	public void setAccountID(String accountID) {
		AccountID = accountID;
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

	/**
	 * The count stays a string, and a missing count becomes "" rather than "0". Code that parses
	 * it as a number must allow for "".
	 */
	public String getOnSellCount() {
		return !TextUtils.isEmpty(OnSellCount) && !"null".equals(OnSellCount) ? OnSellCount : "";
	}

	public void setOnSellCount(String onSellCount) {
		OnSellCount = onSellCount;
	}

	public String getTradeCount() {
		return !TextUtils.isEmpty(TradeCount) && !"null".equals(TradeCount) ? TradeCount : "";
	}

	public void setTradeCount(String tradeCount) {
		TradeCount = tradeCount;
	}

	public String getFavNumber() {
		return !TextUtils.isEmpty(FavNumber) && !"null".equals(FavNumber) ? FavNumber : "";
	}

	public void setFavNumber(String favNumber) {
		FavNumber = favNumber;
	}

	public String getLevelID() {
		return LevelID;
	}

	public void setLevelID(String levelID) {
		LevelID = levelID;
	}

	/**
	 * Lowercases with Locale.ROOT, so the result does not depend on the device language. For
	 * example, "VIP" becomes "vip". The stored field keeps its original case.
	 */
	public String getLevelName() {
		return !TextUtils.isEmpty(LevelName) && !"null".equals(LevelName) ? LevelName.toLowerCase(Locale.ROOT) : "";
	}

	public void setLevelName(String levelName) {
		LevelName = levelName;
	}

	public String getProvinceName() {
		return !TextUtils.isEmpty(ProvinceName) && !"null".equals(ProvinceName) ? ProvinceName : "";
	}

	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}

	/**
	 * Leaves every field null, so unfiltered getters return null while the filtering ones return
	 * "".
	 */
	public ShangPuDetailEntity() {
		super();
	}

	/**
	 * Parameters follow the same order as the fields. Because all 31 are Strings, swapping two
	 * arguments still compiles and silently stores values in the wrong fields.
	 */
	public ShangPuDetailEntity(String iD, String userName, String password, String mobile, String isMobileVerify,
			String headImg, String score, String createTime, String iP, String isLock, String isAdmin, String isDelete,
			String companyName, String provinceID, String cityID, String areaID, String contactName,
			String contactMobile, String address, String accountBank, String accountName, String accountID,
			String isVerify, String isRecommand, String onSellCount, String tradeCount, String favNumber,
			String levelID, String levelName, String provinceName, String favStatus) {
		super();
		ID = iD;
		UserName = userName;
		Password = password;
		Mobile = mobile;
		IsMobileVerify = isMobileVerify;
		HeadImg = headImg;
		Score = score;
		CreateTime = createTime;
		IP = iP;
		IsLock = isLock;
		IsAdmin = isAdmin;
		IsDelete = isDelete;
		CompanyName = companyName;
		ProvinceID = provinceID;
		CityID = cityID;
		AreaID = areaID;
		ContactName = contactName;
		ContactMobile = contactMobile;
		Address = address;
		AccountBank = accountBank;
		AccountName = accountName;
		AccountID = accountID;
		IsVerify = isVerify;
		IsRecommand = isRecommand;
		OnSellCount = onSellCount;
		TradeCount = tradeCount;
		FavNumber = favNumber;
		LevelID = levelID;
		LevelName = levelName;
		ProvinceName = provinceName;
		FavStatus = favStatus;
	}

	/**
	 * Each key's value goes into the constructor slot of the same name; "CityID" is the 15th
	 * argument. Non-string JSON values come back from getString as text, for example the number 5
	 * becomes "5".
	 */
	public static ShangPuDetailEntity getInstance(JSONObject ob) throws JSONException {
		return new ShangPuDetailEntity(ob.getString("ID"), ob.getString("UserName"),
				ob.getString("Password"), ob.getString("Mobile"), ob.getString("IsMobileVerify"),
				ob.getString("HeadImg"), ob.getString("Score"), ob.getString("CreateTime"), ob.getString("IP"),
				ob.getString("IsLock"), ob.getString("IsAdmin"), ob.getString("IsDelete"), ob.getString("CompanyName"),
				ob.getString("ProvinceID"), ob.getString("CityID"), ob.getString("AreaID"), ob.getString("ContactName"),
				ob.getString("ContactMobile"), ob.getString("Address"), ob.getString("AccountBank"),
				ob.getString("AccountName"), ob.getString("AccountID"), ob.getString("IsVerify"),
				ob.getString("IsRecommand"), ob.getString("OnSellCount"), ob.getString("TradeCount"),
				ob.getString("FavNumber"), ob.getString("LevelID"), ob.getString("LevelName"),
				ob.getString("ProvinceName"), ob.getString("FavStatus"));
	}

}
