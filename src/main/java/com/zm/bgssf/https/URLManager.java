/*
 * Holds the app server's base and shop addresses, plus integer constants 0 to 7 named end and one
 * through seven.
 */
package com.zm.bgssf.https;

public class URLManager {

	public final static String APP_SERVER_URL = "http://www.appserver.example";

	public static final int end = 0;

	public final static String shop = "http://www.appserver.example/shop/index.php";

	public static final int one = 1;

	public static final int two = 2;

	public static final int three = 3;

	public static final int four = 4;

	public static final int five = 5;

	public static final int six = 6;

	public static final int seven = 7;
	
}
