// Stand-in for updatefun's UpdateKey: the settings the app hands the update checker.
package cn.hugeterry.updatefun.config;

public class UpdateKey {
	public static String API_TOKEN;
	public static String APP_ID;
	public static int DialogOrNotification;
}
