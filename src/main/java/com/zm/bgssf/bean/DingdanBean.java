/*
 * Holds one order as eight plain string fields, each with a getter and setter and no checks.
 * JiedanFragment builds one per pushed JSON message, copying keys such as order_id into id,
 * address into weizhi, type into leixing, tel into phone and scost into xiaofei.
 */
package com.zm.bgssf.bean;

public class DingdanBean {
	
	
	private String id;
	private String name;
	private String leixing;
	private String phone;
	private String xiaofei;
	private String weizhi;
	/**
	 * Stored as a string here, although JiedanFragment reads the same JSON value with getInt to
	 * choose how to handle the order.
	 */
	private String yuyue;
	/**
	 * Set only for orders whose yuyue is 1, from the apptime key; otherwise it stays null.
	 */
	private String time;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getYuyue() {
		return yuyue;
	}
	public void setYuyue(String yuyue) {
		this.yuyue = yuyue;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getWeizhi() {
		return weizhi;
	}
	public void setWeizhi(String weizhi) {
		this.weizhi = weizhi;
	}
	public String getLeixing() {
		return leixing;
	}
	public void setLeixing(String leixing) {
		this.leixing = leixing;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getXiaofei() {
		return xiaofei;
	}
	public void setXiaofei(String xiaofei) {
		this.xiaofei = xiaofei;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
