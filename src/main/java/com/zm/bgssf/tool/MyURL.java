/*
 * Holds the server endpoint addresses as public static strings. Every one targets the same
 * index.php script with act=master and differs only in the op query parameter, so a new endpoint
 * follows that pattern. The fields are not final, so any class can reassign one at runtime and
 * every later reader sees the new value.
 */
package com.zm.bgssf.tool;

public class MyURL {
	
	//获取验证码
	public static String verification_code_url = "https://www.repairapp.example/shop/index.php?act=master&op=phonenum";
	//注册
	public static String register_url = "https://www.repairapp.example/shop/index.php?act=master&op=registe";
	//验证码验证
	public static String code_verify_url = "https://www.repairapp.example/shop/index.php?act=master&op=check_sms_captcha";
	//登录
	public static String login_url = "https://www.repairapp.example/shop/index.php?act=master&op=login";
	//个人信息
	public static String personage_url = "https://www.repairapp.example/shop/index.php?act=master&op=myinfo";
	//接单
	public static String order_receiving_url = "https://www.repairapp.example/shop/index.php?act=master&op=orderlist";
	//头像
	public static String up_image_url = "https://www.repairapp.example/shop/index.php?act=master&op=image";
	// 公告
	public static  String affiche_url  = "https://www.repairapp.example/shop/index.php?act=master&op=gonggao"; 
	// 绑定手机号码
	public static  String phone_url  = "https://www.repairapp.example/shop/index.php?act=master&op=mobilebd";
	// 密码
	public static  String password_url  = "https://www.repairapp.example/shop/index.php?act=master&op=chepwd";
	/**
	 * Uses op=editmyinfo, the same value as quit_url below, so both names reach one server action
	 * until either string is changed.
	 */
	public static  String edit_url  = "https://www.repairapp.example/shop/index.php?act=master&op=editmyinfo";

	// 提现
	public static  String get_money_url = "https://www.repairapp.example/shop/index.php?act=master&op=kiting";

	//接单

	public static String receiving_url = "https://www.repairapp.example/shop/index.php?act=master&op=setorder";

	//出发

	public static  String chufa_url ="https://www.repairapp.example/shop/index.php?act=master&op=cforder";

	//维修中
	public static String weixiuzhong_url ="https://www.repairapp.example/shop/index.php?act=master&op=wxorder";

	//接单完成
	public static String weixiuwancheng_url ="https://www.repairapp.example/shop/index.php?act=master&op=endorder";

	//退出
	public static String quit_url =  "https://www.repairapp.example/shop/index.php?act=master&op=editmyinfo";
	
	
	}
