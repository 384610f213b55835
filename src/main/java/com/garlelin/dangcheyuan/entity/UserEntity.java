/*
 * Holds a user's account, contact, bank, level and third-party account fields as strings plus a
 * login flag, and saves a single instance to a cache file with Java serialization. Data enters
 * through getInstance, which reads a JSON object into the long positional constructor, or through
 * setters. saveToLocal writes the whole object to user.data in Common.DIR_CACHE, and toRead loads
 * it back, returning null on any failure. Many getters turn empty values and the literal text
 * "null" into an empty string. The flag and ID-style getters return the stored value unchanged.
 */
package com.garlelin.dangcheyuan.entity;

import android.text.TextUtils;

import com.garlelin.dangcheyuan.common.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实体类
 */
public class UserEntity implements Serializable {
	/**
	 * Neither getInstance nor the full constructor sets this flag, so it stays false until
	 * setLogin is called; it is serialized along with the other fields.
	 */
	private boolean isLogin;
	/**
	 * Equality and hashing are not overridden here, so two instances with the same ID are still
	 * different objects.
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
	/**
	 * AccountBank, AccountName and AccountID hold bank account details as plain strings, and
	 * saveToLocal writes them to the file with the rest.
	 */
	private String AccountBank;
	private String AccountName ;
	private String AccountID;
	private String IsVerify;
	private String IsRecommand;
	private String OnSellCount;
	private String TradeCount ;
	private String FavNumber;
	private String LevelID;
	private String NextLevelTrade  ;
	private String LevelName;
	
	private String ProvinceName ;
	private String CityName;
	
	private String WeixinID;
	private String QQID;
	private String SinaID;
	private String WeixinName;
	private String QQName;
	private String SinaName;
	
	/**
	 * Returns "" when the field is null, empty or the text "null", so callers can display or
	 * compare it without null checks; every getter written this same way follows this rule.
	 */
	public String getWeixinID() {
		if (TextUtils.isEmpty(WeixinID)||"null".equals(WeixinID)) {
			return "";
		}
		return WeixinID;
	}
	/**
	 * Setters store the argument as given, including null or "null"; the matching getter does any
	 * normalizing on read.
	 */
	public void setWeixinID(String weixinID) {
		WeixinID = weixinID;
	}
	public String getQQID() {
		if (TextUtils.isEmpty(QQID)||"null".equals(QQID)) {
			return "";
		}
		return QQID;
	}
	public void setQQID(String qQID) {
		QQID = qQID;
	}
	public String getSinaID() {
		if (TextUtils.isEmpty(SinaID)||"null".equals(SinaID)) {
			return "";
		}
		return SinaID;
	}
	public void setSinaID(String sinaID) {
		SinaID = sinaID;
	}
	public String getWeixinName() {
		if (TextUtils.isEmpty(WeixinName)||"null".equals(WeixinName)) {
			return "";
		}
		return WeixinName;
	}
	public void setWeixinName(String weixinName) {
		WeixinName = weixinName;
	}
	public String getQQName() {
		if (TextUtils.isEmpty(QQName)||"null".equals(QQName)) {
			return "";
		}
		return QQName;
	}
	public void setQQName(String qQName) {
		QQName = qQName;
	}
	public String getSinaName() {
		if (TextUtils.isEmpty(SinaName)||"null".equals(SinaName)) {
			return "";
		}
		return SinaName;
	}
	public void setSinaName(String sinaName) {
		SinaName = sinaName;
	}
	public String getProvinceName() {
		if (TextUtils.isEmpty(ProvinceName)||"null".equals(ProvinceName)) {
			return "";
		}
		return ProvinceName;
	}
	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}
	/**
	 * Returns the stored value without normalizing it, so the result may be null or the text
	 * "null".
	 */
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	/**
	 * Returned raw, so it may be null, for example after the empty constructor.
	 */
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getUserName() {
		if (TextUtils.isEmpty(UserName)||"null".equals(UserName)) {
			return "";
		}
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	/**
	 * Normalized like the other text getters: a stored null or "null" comes back as "".
	 */
	public String getPassword() {
		if (TextUtils.isEmpty(Password)||"null".equals(Password)) {
			return "";
		}
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getMobile() {
		if (TextUtils.isEmpty(Mobile)||"null".equals(Mobile)) {
			return "";
		}
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	/**
	 * The Is... flag getters all return whatever string was stored, without normalizing it, so
	 * callers compare the raw value.
	 */
	public String getIsMobileVerify() {
		return IsMobileVerify;
	}
	public void setIsMobileVerify(String isMobileVerify) {
		IsMobileVerify = isMobileVerify;
	}
	public String getHeadImg() {
		if (TextUtils.isEmpty(HeadImg)||"null".equals(HeadImg)) {
			return "";
		}
		return HeadImg;
	}
	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}
	public String getScore() {
		if (TextUtils.isEmpty(Score)||"null".equals(Score)) {
			return "";
		}
		return Score;
	}
	public void setScore(String score) {
		Score = score;
	}
	public String getCreateTime() {
		if (TextUtils.isEmpty(CreateTime)||"null".equals(CreateTime)) {
			return "";
		}
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getIP() {
		if (TextUtils.isEmpty(IP)||"null".equals(IP)) {
			return "";
		}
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
		if (TextUtils.isEmpty(CompanyName)||"null".equals(CompanyName)) {
			return "";
		}
		return CompanyName;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	/**
	 * The ProvinceID, CityID and AreaID getters return the stored value as is, which may be null.
	 */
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
		if (TextUtils.isEmpty(ContactName)||"null".equals(ContactName)) {
			return "";
		}
		return ContactName;
	}
	public void setContactName(String contactName) {
		ContactName = contactName;
	}
	public String getContactMobile() {
		if (TextUtils.isEmpty(ContactMobile)||"null".equals(ContactMobile)) {
			return "";
		}
		return ContactMobile;
	}
	public void setContactMobile(String contactMobile) {
		ContactMobile = contactMobile;
	}
	public String getAddress() {
		if (TextUtils.isEmpty(Address)||"null".equals(Address)) {
			return "";
		}
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getAccountBank() {
		if (TextUtils.isEmpty(AccountBank)||"null".equals(AccountBank)) {
			return "";
		}
		return AccountBank;
	}
	public void setAccountBank(String accountBank) {
		AccountBank = accountBank;
	}
	public String getAccountName() {
		if (TextUtils.isEmpty(AccountName)||"null".equals(AccountName)) {
			return "";
		}
		return AccountName;
	}
	public void setAccountName(String accountName) {
		AccountName = accountName;
	}
	public String getAccountID() {
		if (TextUtils.isEmpty(AccountID)||"null".equals(AccountID)) {
			return "";
		}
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
	public String getOnSellCount() {
		if (TextUtils.isEmpty(OnSellCount)||"null".equals(OnSellCount)) {
			return "";
		}
		return OnSellCount;
	}
	public void setOnSellCount(String onSellCount) {
		OnSellCount = onSellCount;
	}
	public String getTradeCount() {
		if (TextUtils.isEmpty(TradeCount)||"null".equals(TradeCount)) {
			return "";
		}
		return TradeCount;
	}
	public void setTradeCount(String tradeCount) {
		TradeCount = tradeCount;
	}
	public String getFavNumber() {
		if (TextUtils.isEmpty(FavNumber)||"null".equals(FavNumber)) {
			return "";
		}
		return FavNumber;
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
	 * Returned as a string, possibly ""; callers that convert it to a number must handle the empty
	 * case.
	 */
	public String getNextLevelTrade() {
		if (TextUtils.isEmpty(NextLevelTrade)||"null".equals(NextLevelTrade)) {
			return "";
		}
		return NextLevelTrade;
	}
	public void setNextLevelTrade(String nextLevelTrade) {
		NextLevelTrade = nextLevelTrade;
	}
	/**
	 * Lowercases with Locale.ROOT so the result does not depend on the device language; for
	 * example a stored "VIP" comes back as "vip", while null, empty or "null" give "".
	 */
	public String getLevelName() {
		if (TextUtils.isEmpty(LevelName)||"null".equals(LevelName)) {
			return "";
		}
		return LevelName.toLowerCase(Locale.ROOT);
	}
	public void setLevelName(String levelName) {
		LevelName = levelName;
	}
	
	/**
	 * Leaves every field null and isLogin false; the normalizing getters still return "" for such
	 * an instance.
	 */
	public UserEntity() {
		super();
	}
	/**
	 * All parameters are positional strings, so getInstance must pass them in exactly this order;
	 * prname and cname fill ProvinceName and CityName, and the last six fill the third-party
	 * account fields.
	 */
	public UserEntity(String iD, String userName, String password,
			String mobile, String isMobileVerify, String headImg, String score,
			String createTime, String iP, String isLock, String isAdmin,
			String isDelete, String companyName, String provinceID,
			String cityID, String areaID, String contactName,
			String contactMobile, String address, String accountBank,
			String accountName, String accountID, String isVerify,
			String isRecommand, String onSellCount, String tradeCount,
			String favNumber, String levelID, String nextLevelTrade,
			String levelName, String prname,String cname,String weixinID,
			String qqID,String sinaID,String weixinName,String qqName,String sinaName) {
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
		NextLevelTrade = nextLevelTrade;
		LevelName = levelName;
		ProvinceName = prname;
		CityName = cname;
		
		WeixinID=weixinID;
		QQID=qqID;
		SinaID=sinaID;
		WeixinName=weixinName;
		QQName=qqName;
		SinaName=sinaName;
	}
	/**
	 * Reads thirty-eight keys by exact name; if any key is absent, getString throws JSONException
	 * and no object is built. isLogin is not set here.
	 */
	public static UserEntity getInstance(JSONObject ob) throws JSONException{
		return new UserEntity(ob.getString("ID"), ob.getString("UserName"),
				ob.getString("Password"), ob.getString("Mobile"), 
				ob.getString("IsMobileVerify"), ob.getString("HeadImg"), 
				ob.getString("Score"), ob.getString("CreateTime"), 
				ob.getString("IP"), ob.getString("IsLock"), 
				ob.getString("IsAdmin"), ob.getString("IsDelete"), 
				ob.getString("CompanyName"), ob.getString("ProvinceID"), 
				ob.getString("CityID"), ob.getString("AreaID"), 
				ob.getString("ContactName"), ob.getString("ContactMobile"), 
				ob.getString("Address"), ob.getString("AccountBank"), 
				ob.getString("AccountName"), ob.getString("AccountID"), 
				ob.getString("IsVerify"), ob.getString("IsRecommand"), 
				ob.getString("OnSellCount"), ob.getString("TradeCount"), 
				ob.getString("FavNumber"), ob.getString("LevelID"), 
				ob.getString("NextLevelTrade"), ob.getString("LevelName"),ob.getString("ProvinceName"),ob.getString("CityName")
				,ob.getString("WeixinID"),ob.getString("QQID"),ob.getString("SinaID"),
				ob.getString("WeixinName"),ob.getString("QQName"),ob.getString("SinaName"));
	}
	
	/**
	 * 本地保存用户信息
	 * @param data
	 */
	public static void saveToLocal(UserEntity data){
    	// Creates the cache directory if needed, then removes any earlier user.data so the new
    	// object replaces it completely. I/O errors are only printed, so a caller cannot tell
    	// whether the save succeeded.
    	try {
			File file = new File(Common.DIR_CACHE);
			if(!file.exists()){
				file.mkdirs();
			}
			File sdFile = new File(Common.DIR_CACHE, "user.data");
			if(sdFile.exists()){
				sdFile.delete();
			}
			// Writes the whole object, so every field, including Password and the login flag, goes
			// into the file.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(sdFile));
			oos.writeObject(data);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 本地读取用户信息，读取失败时返回 null
	 * @return
	 */
	public static UserEntity toRead(){
		// Stays null if the file is missing, unreadable or holds something else, since every
		// exception is caught below.
		UserEntity entity = null;
    	File sdFile = new File(Common.DIR_CACHE, "user.data");
    	try {
    		// This stream subclass accepts only the UserEntity class descriptor and rejects proxy
    		// classes, so a file holding any other serialized type fails with
    		// InvalidClassException instead of being instantiated.
    		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(sdFile)) {
    			@Override
    			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    				// Strings and the boolean field need no class descriptor of their own, so this
    				// single allowed name covers the current fields; adding a field of any other
    				// object type would make every read fail.
    				if (!UserEntity.class.getName().equals(desc.getName())) {
    					throw new InvalidClassException(desc.getName(), "unexpected class");
    				}
    				return super.resolveClass(desc);
    			}
    			@Override
    			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
    				// Rejecting every dynamic proxy keeps the allow-list to the one class even for
    				// proxy descriptors.
    				throw new InvalidClassException("proxy", "unexpected class");
    			}
    		};
			// Failures of readObject or the cast, including a change to this class that makes the
			// stored form incompatible, all end in the catch and leave entity null.
			entity =  (UserEntity) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
    }
}
