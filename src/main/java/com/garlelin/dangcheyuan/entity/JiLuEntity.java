/*
 * Plain holder for one row of an order payment record. Each field is a string set and read through
 * its accessor pair, with no parsing or validation, so formatting such as the amount text is up to
 * whoever fills it.
 */
package com.garlelin.dangcheyuan.entity;

/**
 * 订单支付记录的一行：付款方、状态图标名、金额类型、金额、时间
 */
public class JiLuEntity {
	private String name;
	private String imgName;
	private String type;
	private String money;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
