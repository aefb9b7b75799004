/*
 * Holds one row of the order list as eight plain string fields. No value is parsed or checked.
 * zhuangtai and id have setters but no getters in this class, so they cannot be read back through
 * it.
 */
package com.zm.bgssf.bean;

/**
 * One row of the technician's order list; every field is the server's text.
 */
public class GerenBean {

	/**
	 * Each setter stores exactly what it is given, null included.
	 */
	private String time;
	private String money;
	private String zhuangtai;
	private String type;
	private String name;
	private String site;
	private String id;
	private String payType;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setZhuangtai(String zhuangtai) {
		this.zhuangtai = zhuangtai;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}

}
