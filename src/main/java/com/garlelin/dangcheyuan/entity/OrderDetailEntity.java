/*
 * Holds one order's detail record as plain strings copied from a JSON object, with buyer, seller
 * and vehicle fields together. getInstance reads every key with JSONObject.getString and passes
 * the values by position to the all-arguments constructor, so its call order must match that
 * constructor's parameter order. Most getters return the stored string untouched. getPayType turns
 * a numeric code into a label, and the three payment-time getters replace a missing value with
 * display text. Setters store their argument unchanged, so any translation happens only when a
 * value is read.
 */
package com.garlelin.dangcheyuan.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailEntity {
	private String ID;
	private String OrderNo;//订单号
	private String UserID;//用户ID
	private String ProductID;//二手车ID
	private String ContactName;//姓名
	private String Mobile;//手机号
	private String Address;//地址
	private String TotalPrice;//金额
	/**
	 * Keeps the raw code as received; callers that read through getPayType get a label instead of
	 * this value.
	 */
	private String PayType;//支付方式
	private String Deposit;//押金
	private String EarnestMoney;//定金
	private String SellerID;//商家ID
	private String Status;//订单状态
	private String RefundStatus;
	private String RefundReason;
	private String SellRefundStatus;
	private String Note;//备注
	private String CreateTime;//创建时间
	/**
	 * The three payment-time fields are stored as received, which can be the text "null" because
	 * getString turns a JSON null into that string; their getters hide it.
	 */
	private String DepositTime;//支付押金时间
	private String EarnestMoneyTime;//支付定金时间
	private String FullMoneyTime;//支付尾款时间
	private String IsDelete;//是否删除
	private String IsFinish;//是否完成
	private String IsClock;
	private String User;//用户账号

	private String Seller;//商家账号
	private String UserLevel;//用户等级
	private String SellerLevel;//商家等级
	private String Title;//二手车车名
	private String GetLicenseTime;//上牌时间
	private String Mileage;//公里
	private String ImgUrl;//图片地址
	private String SellerMobile;//商家电话

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public String getContactName() {
		return ContactName;
	}

	public void setContactName(String contactName) {
		ContactName = contactName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		TotalPrice = totalPrice;
	}

	public String getSellerMobile() {
		return SellerMobile;
	}

	public void setSellerMobile(String sellerMobile) {
		SellerMobile = sellerMobile;
	}

	/**
	 * Maps "1" to 预付款, "2" to 全款 and "0" to 未知, checked in that order. Any other value is returned
	 * as stored, e.g. "3" gives "3". A null PayType fails all three equals tests and is returned
	 * as null.
	 */
	public String getPayType() {
		return "1".equals(PayType) ? "预付款":"2".equals(PayType) ? "全款":"0".equals(PayType) ? "未知":PayType;
	}

	public void setPayType(String payType) {
		PayType = payType;
	}

	public String getDeposit() {
		return Deposit;
	}

	public void setDeposit(String deposit) {
		Deposit = deposit;
	}

	public String getEarnestMoney() {
		return EarnestMoney;
	}

	public void setEarnestMoney(String earnestMoney) {
		EarnestMoney = earnestMoney;
	}

	public String getSellerID() {
		return SellerID;
	}

	public void setSellerID(String sellerID) {
		SellerID = sellerID;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getRefundStatus() {
		return RefundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		RefundStatus = refundStatus;
	}

	public String getRefundReason() {
		return RefundReason;
	}

	public void setRefundReason(String refundReason) {
		RefundReason = refundReason;
	}

	public String getSellRefundStatus() {
		return SellRefundStatus;
	}

	public void setSellRefundStatus(String sellRefundStatus) {
		SellRefundStatus = sellRefundStatus;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	/**
	 * An empty, null or literal "null" DepositTime reads as an empty string, so a view can show it
	 * without its own check. A real value such as a timestamp string passes through unchanged.
	 */
	public String getDepositTime() {
		return (TextUtils.isEmpty(DepositTime) || "null".equals(DepositTime)) ? "":DepositTime;
	}

	public void setDepositTime(String depositTime) {
		DepositTime = depositTime;
	}

	/**
	 * Uses the same test as getDepositTime but falls back to 等待支付 instead of an empty string. For
	 * example, a stored "null" reads as 等待支付, and so does an empty value.
	 */
	public String getEarnestMoneyTime() {
		return (TextUtils.isEmpty(EarnestMoneyTime) || "null".equals(EarnestMoneyTime)) ? "等待支付":EarnestMoneyTime;
	}

	public void setEarnestMoneyTime(String earnestMoneyTime) {
		EarnestMoneyTime = earnestMoneyTime;
	}

	/**
	 * Uses the same rule as getDepositTime: empty, null or "null" gives "" and anything else is
	 * returned as stored.
	 */
	public String getFullMoneyTime() {
		return (TextUtils.isEmpty(FullMoneyTime) || "null".equals(FullMoneyTime)) ? "":FullMoneyTime;
	}

	public void setFullMoneyTime(String fullMoneyTime) {
		FullMoneyTime = fullMoneyTime;
	}

	public String getIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(String isDelete) {
		IsDelete = isDelete;
	}

	public String getIsFinish() {
		return IsFinish;
	}

	public void setIsFinish(String isFinish) {
		IsFinish = isFinish;
	}

	public String getIsClock() {
		return IsClock;
	}

	public void setIsClock(String isClock) {
		IsClock = isClock;
	}

	public String getUser() {
		return User;
	}

	public void setUser(String user) {
		User = user;
	}

	public String getSeller() {
		return Seller;
	}

	public void setSeller(String seller) {
		Seller = seller;
	}

	public String getUserLevel() {
		return UserLevel;
	}

	public void setUserLevel(String userLevel) {
		UserLevel = userLevel;
	}

	public String getSellerLevel() {
		return SellerLevel;
	}

	public void setSellerLevel(String sellerLevel) {
		SellerLevel = sellerLevel;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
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

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	/**
	 * Leaves every field null. On such an instance getPayType returns null, the three payment-time
	 * getters return their fallbacks, and every other getter returns null.
	 */
	public OrderDetailEntity() {
		super();
	}

	/**
	 * Assigns each argument to its field with no checks or conversion. All 33 parameters are
	 * Strings and are matched only by position, so swapping two still compiles but stores values
	 * in the wrong fields; sellerMobile is the last parameter.
	 */
	public OrderDetailEntity(String ID, String orderNo, String userID, String productID, String contactName, String mobile,
							 String address, String totalPrice, String payType, String deposit, String earnestMoney, String sellerID,
							 String status, String refundStatus, String refundReason, String sellRefundStatus, String note,
							 String createTime, String depositTime, String earnestMoneyTime, String fullMoneyTime, String isDelete,
							 String isFinish, String isClock, String user, String seller, String userLevel, String sellerLevel,
							 String title, String getLicenseTime, String mileage, String imgUrl, String sellerMobile) {
		super();
		this.ID = ID;
		this.OrderNo = orderNo;
		this.UserID = userID;
		this.ProductID = productID;
		this.ContactName = contactName;
		this.Mobile = mobile;
		this.Address = address;
		this.TotalPrice = totalPrice;
		// Stores the raw pay code; the label mapping is applied only in getPayType, so the setter
		// and getter are not symmetric.
		this.PayType = payType;
		this.Deposit = deposit;
		this.EarnestMoney = earnestMoney;
		this.SellerID = sellerID;
		this.Status = status;
		this.RefundStatus = refundStatus;
		this.RefundReason = refundReason;
		this.SellRefundStatus = sellRefundStatus;
		this.Note = note;
		this.CreateTime = createTime;
		this.DepositTime = depositTime;
		this.EarnestMoneyTime = earnestMoneyTime;
		this.FullMoneyTime = fullMoneyTime;
		this.IsDelete = isDelete;
		this.IsFinish = isFinish;
		this.IsClock = isClock;
		this.User = user;
		this.Seller = seller;
		this.UserLevel = userLevel;
		this.SellerLevel = sellerLevel;
		this.Title = title;
		this.GetLicenseTime = getLicenseTime;
		this.Mileage = mileage;
		this.ImgUrl = imgUrl;
		this.SellerMobile = sellerMobile;
	}

	/**
	 * Reads 33 keys; if any key is absent, getString throws JSONException and no object is
	 * returned. Non-string values are coerced to text, e.g. a number 1500 becomes "1500" and a
	 * JSON null becomes "null", which is why several getters test for that text. Each getString
	 * call feeds the constructor parameter at the same position.
	 */
	public static OrderDetailEntity getInstance(JSONObject ob) throws JSONException {
		return new OrderDetailEntity(ob.getString("ID"),
				ob.getString("OrderNo"),
				ob.getString("UserID"),
				ob.getString("ProductID"),
				ob.getString("ContactName"),
				ob.getString("Mobile"),
				ob.getString("Address"),
				ob.getString("TotalPrice"),
				ob.getString("PayType"),
				ob.getString("Deposit"),
				ob.getString("EarnestMoney"),
				ob.getString("SellerID"),
				ob.getString("Status"),
				ob.getString("RefundStatus"),
				ob.getString("RefundReason"),
				ob.getString("SellRefundStatus"),
				ob.getString("Note"),
				ob.getString("CreateTime"),
				ob.getString("DepositTime"),
				ob.getString("EarnestMoneyTime"),
				ob.getString("FullMoneyTime"),
				ob.getString("IsDelete"),
				ob.getString("IsFinish"),
				ob.getString("IsClock"),
				ob.getString("User"),
				ob.getString("Seller"),
				ob.getString("UserLevel"),
				ob.getString("SellerLevel"),
				ob.getString("Title"),
				ob.getString("GetLicenseTime"),
				ob.getString("Mileage"),
				ob.getString("ImgUrl"),
				ob.getString("SellerMobile")
		);
	}
}
