/*
 * Holds one order row as plain strings read from a JSON object. It is a smaller set than the
 * detail record, with no user level, seller level or seller phone. getInstance pulls 30 keys with
 * JSONObject.getString and passes them by position to the all-arguments constructor. Getters
 * return stored strings as they are, except getStatus, which substitutes "7" when the status is
 * missing. Because the class is Serializable and every field is a String, an instance can be
 * written whole with Java serialization.
 */
package com.garlelin.dangcheyuan.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单
 */
public class OrderEntity implements Serializable {
	private String ID;
	private String OrderNo;//订单号
	private String UserID;//用户ID
	private String ProductID;//二手车ID
	private String ContactName;//姓名
	private String Mobile;//手机号
	private String Address;//地址
	private String TotalPrice;//金额
	private String PayType;//支付方式
	private String Deposit;//押金
	private String EarnestMoney;//定金
	private String SellerID;//商家ID
	/**
	 * May hold the text "null" when the JSON value was null, because getString produces that
	 * string; getStatus treats it like an empty value.
	 */
	private String Status;//订单状态
	private String RefundStatus;
	private String RefundReason;
	private String SellRefundStatus;
	private String Note;//备注
	private String CreateTime;//创建时间
	private String DepositTime;//支付押金时间
	private String EarnestMoneyTime;//支付定金时间
	private String FullMoneyTime;//支付尾款时间
	private String IsDelete;//是否删除
	private String IsFinish;//是否完成
	private String IsClock;
	private String User;//用户账号
	private String Seller;//商家账号
	private String Title;//二手车车名
	private String GetLicenseTime;//上牌时间
	private String Mileage;//公里
	private String ImgUrl;//图片地址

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

	/**
	 * Returns the raw pay code as stored, with no label mapping.
	 */
	public String getPayType() {
		return PayType;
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

	/**
	 * An empty, null or literal "null" status reads as "7"; any other value, e.g. "2", passes
	 * through. So this getter never returns null or an empty string, even on an instance built
	 * with the no-argument constructor.
	 */
	public String getStatus() {
		return (TextUtils.isEmpty(Status) || "null".equals(Status)) ? "7":Status;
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
	 * Returns the raw value, so a JSON null that arrived here shows up as the text "null"; the
	 * same holds for the other two payment-time getters below.
	 */
	public String getDepositTime() {
		return DepositTime;
	}

	public void setDepositTime(String depositTime) {
		DepositTime = depositTime;
	}

	public String getEarnestMoneyTime() {
		return EarnestMoneyTime;
	}

	public void setEarnestMoneyTime(String earnestMoneyTime) {
		EarnestMoneyTime = earnestMoneyTime;
	}

	public String getFullMoneyTime() {
		return FullMoneyTime;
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
	 * Leaves every field null; getStatus still returns "7", and every other getter returns null.
	 */
	public OrderEntity() {
		super();
	}

	/**
	 * Copies each argument into its field with no validation. Parameters are matched only by
	 * position and are all Strings, so the order here (ending with title, getLicenseTime, mileage,
	 * imgUrl) must stay in step with getInstance.
	 */
	public OrderEntity(String ID, String orderNo, String userID, String productID, String contactName, String mobile,
					   String address, String totalPrice, String payType, String deposit, String earnestMoney, String sellerID,
					   String status, String refundStatus, String refundReason, String sellRefundStatus, String note,
					   String createTime, String depositTime, String earnestMoneyTime, String fullMoneyTime, String isDelete,
					   String isFinish, String isClock, String user, String seller, String title, String getLicenseTime,
					   String mileage, String imgUrl) {
		super();
		this.ID = ID;
		this.OrderNo = orderNo;
		this.UserID = userID;
		this.ProductID = productID;
		this.ContactName = contactName;
		this.Mobile = mobile;
		this.Address = address;
		this.TotalPrice = totalPrice;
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
		this.Title = title;
		this.GetLicenseTime = getLicenseTime;
		this.Mileage = mileage;
		this.ImgUrl = imgUrl;
	}

	/**
	 * Throws JSONException as soon as any of the 30 keys is missing, so a partly filled order is
	 * never produced. Numbers and JSON nulls are coerced to text, e.g. null becomes "null".
	 */
	public static OrderEntity getInstance(JSONObject ob) throws JSONException {
		return new OrderEntity(ob.getString("ID"),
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
				ob.getString("Title"),
				ob.getString("GetLicenseTime"),
				ob.getString("Mileage"),
				ob.getString("ImgUrl")
		);
	}
}
