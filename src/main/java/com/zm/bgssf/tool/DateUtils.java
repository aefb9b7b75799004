package com.zm.bgssf.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * Unix seconds as text, shown as a date and time
	 */
	public static String getStrTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Seconds are multiplied by 1000 for Date. Text that isn't a whole number throws
		// NumberFormatException.
		return format.format(new Date(Long.parseLong(time) * 1000L));
	}
}
