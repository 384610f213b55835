/*
 * Holds one user record with login, contact, company, bank, count and level fields, all as
 * strings, built either field by field through setters or in one step by getInstance. getInstance
 * reads 31 same-named keys from a JSONObject and passes them by position into the 31-argument
 * constructor, so keys, parameters and assignments must stay in the same order. Getters for
 * contact, company, bank, count and name fields turn null, empty and "null" into "". ID, flag,
 * image and IP getters return the stored value unchanged. getLevelName alone also changes a
 * present value by lowercasing it on read.
 */
package com.garlelin.dangcheyuan.entity;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QiuGouShopEntity {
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

    private String ProvinceName;    //省份名称
    private String CityName;        //城市名称
    private String LevelName;       //商家等级名称


    /**
     * Returned as stored, with no "" fallback, so a JSON null ID arrives as the text "null" and a
     * default-constructed object gives null.
     */
    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getUserName() {
        return UserName;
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

    /**
     * Both this and getContactMobile are normalized, so an absent number and a blank one both come
     * back as "" and cannot be told apart.
     */
    public String getMobile() {
        if(TextUtils.isEmpty(Mobile) || "null".equals(Mobile)) return "";
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    /**
     * Every flag getter in this class (IsMobileVerify, IsLock, IsAdmin, IsDelete, IsVerify,
     * IsRecommand) returns raw text. Callers compare strings and must allow for null or "null".
     */
    public String getIsMobileVerify() {
        return IsMobileVerify;
    }

    public void setIsMobileVerify(String isMobileVerify) {
        IsMobileVerify = isMobileVerify;
    }

    /**
     * The image value is returned exactly as stored, with no fallback, so an empty or "null" value
     * reaches the caller unchanged.
     */
    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    /**
     * Score is text; a missing score reads as "", not "0", so numeric parsing needs a guard for
     * the empty string.
     */
    public String getScore() {
        if(TextUtils.isEmpty(Score) || "null".equals(Score)) return "";
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public String getCreateTime() {
        if(TextUtils.isEmpty(CreateTime) || "null".equals(CreateTime)) return "";
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    /**
     * Raw text with no normalization, like the other ID-style getters.
     */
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

    /**
     * Normalized like the name and contact getters, so a record without a company name shows ""
     * rather than null.
     */
    public String getCompanyName() {
        if(TextUtils.isEmpty(CompanyName) || "null".equals(CompanyName)) return "";
        return CompanyName;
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

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String cityID) {
        CityID = cityID;
    }

    public String getAreaID() {
        return AreaID;
    }

    public void setAreaID(String areaID) {
        AreaID = areaID;
    }

    public String getContactName() {
        if(TextUtils.isEmpty(ContactName) || "null".equals(ContactName)) return "";
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactMobile() {
        if(TextUtils.isEmpty(ContactMobile) || "null".equals(ContactMobile)) return "";
        return ContactMobile;
    }

    public void setContactMobile(String contactMobile) {
        ContactMobile = contactMobile;
    }

    public String getAddress() {
        if(TextUtils.isEmpty(Address) || "null".equals(Address)) return "";
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    /**
     * Bank and account holder names are normalized, but getAccountID just below is not, so within
     * the bank group only the ID can be null.
     */
    public String getAccountBank() {
        if(TextUtils.isEmpty(AccountBank) || "null".equals(AccountBank)) return "";
        return AccountBank;
    }

    public void setAccountBank(String accountBank) {
        AccountBank = accountBank;
    }

    public String getAccountName() {
        if(TextUtils.isEmpty(AccountName) || "null".equals(AccountName)) return "";
        return AccountName;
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
     * On-sale, trade and favourite counts stay as text. An absent count is "" rather than "0", and
     * values such as "15" are passed on without range checks.
     */
    public String getOnSellCount() {
        if(TextUtils.isEmpty(OnSellCount) || "null".equals(OnSellCount)) return "";
        return OnSellCount;
    }

    public void setOnSellCount(String onSellCount) {
        OnSellCount = onSellCount;
    }

    public String getTradeCount() {
        if(TextUtils.isEmpty(TradeCount) || "null".equals(TradeCount)) return "";
        return TradeCount;
    }

    public void setTradeCount(String tradeCount) {
        TradeCount = tradeCount;
    }

    public String getFavNumber() {
        if(TextUtils.isEmpty(FavNumber) || "null".equals(FavNumber)) return "";
        return FavNumber;
    }

    public void setFavNumber(String favNumber) {
        FavNumber = favNumber;
    }

    /**
     * The level ID is raw while getLevelName is normalized and lowercased, so the ID and the name
     * of the same level may differ in how a missing value looks.
     */
    public String getLevelID() {
        return LevelID;
    }

    public void setLevelID(String levelID) {
        LevelID = levelID;
    }

    public String getProvinceName() {
        if(TextUtils.isEmpty(ProvinceName) || "null".equals(ProvinceName)) return "";
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public String getCityName() {
        if(TextUtils.isEmpty(CityName) || "null".equals(CityName)) return "";
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    /**
     * The only getter in this class that changes a present value instead of just replacing a
     * missing one. A null or "" field returns "" before any lowercasing, so no null reaches
     * toLowerCase.
     */
    public String getLevelName() {
        if(TextUtils.isEmpty(LevelName) || "null".equals(LevelName)) return "";
        // Lowercases on every read in the root locale, while the setter keeps the
        // original case, e.g. "VIP" is stored and "vip" is returned. The "null" check runs before
        // lowercasing and is case-sensitive, so a stored "NULL" comes back as "null".
        return LevelName.toLowerCase(Locale.ROOT);
    }

    public void setLevelName(String levelName) {
        LevelName = levelName;
    }


    /**
     * Every field starts null. Normalizing getters give "" and raw ones give null until the
     * setters run.
     */
    public QiuGouShopEntity() {
    }


    /**
     * Copies the 31 arguments into the fields in order with no checks. getInstance relies on this
     * order, so reordering parameters silently moves values into the wrong fields.
     */
    public QiuGouShopEntity(String iD, String userName, String password,
                            String mobile, String isMobileVerify, String headImg, String score,
                            String createTime, String iP, String isLock, String isAdmin,
                            String isDelete, String companyName, String provinceID, String cityID,
                            String areaID, String contactName, String contactMobile, String address,
                            String accountBank, String accountName, String accountID, String isVerify,
                            String isRecommand, String onSellCount, String tradeCount,
                            String favNumber, String levelID, String provinceName, String cityName,
                            String levelName) {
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
        ProvinceName = provinceName;
        CityName = cityName;
        LevelName = levelName;
    }

    /**
     * Reads all 31 keys with getString, so any absent key throws JSONException and no object is
     * returned. Non-string JSON values are turned into text, and a JSON null becomes the text
     * "null", which the normalizing getters then hide.
     */
    public static QiuGouShopEntity getInstance(JSONObject ob) throws JSONException {
        return new QiuGouShopEntity(ob.getString("ID"), ob.getString("UserName"), ob.getString("Password"),
                ob.getString("Mobile"), ob.getString("IsMobileVerify"), ob.getString("HeadImg"),
                ob.getString("Score"), ob.getString("CreateTime"), ob.getString("IP"),
                ob.getString("IsLock"), ob.getString("IsAdmin"), ob.getString("IsDelete"),
                ob.getString("CompanyName"), ob.getString("ProvinceID"), ob.getString("CityID"),
                ob.getString("AreaID"), ob.getString("ContactName"), ob.getString("ContactMobile"),
                ob.getString("Address"), ob.getString("AccountBank"), ob.getString("AccountName"),
                ob.getString("AccountID"), ob.getString("IsVerify"), ob.getString("IsRecommand"),
                ob.getString("OnSellCount"), ob.getString("TradeCount"), ob.getString("FavNumber"),
                ob.getString("LevelID"), ob.getString("ProvinceName"), ob.getString("CityName"),
                ob.getString("LevelName"));
    }
}
