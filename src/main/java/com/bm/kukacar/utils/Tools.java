/*
 * Static helpers with no shared state except one Random. They cover number text that always uses a
 * dot as the decimal point, an 11-digit phone pattern check, blank checks, reformatting of
 * "yyyy-MM-dd HH:mm:ss" server timestamps, timestamp-plus-random pay numbers, UUID strings and
 * whole-year age. The methods are independent of each other, so no call order is needed.
 */
package com.bm.kukacar.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * 常用工具方法
 */
public class Tools {

	/** 服务器下发的时间格式，如 createDate、postDate、updateDate */
	private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Shared generator, used only by getPayNo for the six random digits.
	 */
	private static final Random RANDOM = new Random();

	/** 金额、积分保留两位小数，不受系统语言影响，可被 Double.valueOf 解析 */
	public static String getFloatDotStr(double value) {
		// Formatter rounds half-up, so 3.456 gives "3.46" and 2 gives "2.00"; Locale.US keeps a
		// comma from appearing as the decimal separator.
		return String.format(Locale.US, "%.2f", value);
	}

	/** 大陆手机号校验 */
	public static boolean validatePhone(String phone) {
		// The pattern needs exactly 11 digits: a 1, then a digit from 3 to 9, then nine more
		// digits. A second digit of 0, 1 or 2 fails, and so does any space or "+" prefix.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/** null 或空白 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 服务器时间 → yyyy-MM-dd HH:mm；无法解析时原样返回 */
	public static String getTime(String time) {
		return formatServerTime(time, "yyyy-MM-dd HH:mm");
	}

	/** 服务器时间 → yyyy-MM-dd；无法解析时原样返回 */
	public static String getTime2(String time) {
		return formatServerTime(time, "yyyy-MM-dd");
	}

	private static String formatServerTime(String time, String pattern) {
		if (time == null) {
			return null;
		}
		try {
			Date date = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).parse(time);
			return new SimpleDateFormat(pattern, Locale.US).format(date);
		} catch (ParseException e) {
			// Text that does not match the server format comes back untouched, so callers may show
			// raw server text.
			return time;
		}
	}

	/** 支付单号：时间戳 + 6 位随机数 */
	public static String getPayNo() {
		// Gives 14 timestamp digits plus the random number zero-padded to six digits, 20
		// characters in all; a random 42 becomes "000042".
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
	}

	/** 32 位随机串 */
	public static String getRandomValue() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 距离数值，最多一位小数 */
	public static String formatDistance(double distance) {
		// DecimalFormat rounds half-even, so 3.25 gives "3.2", 3.26 gives "3.3", 5.0 gives "5" and
		// 0.04 gives "0".
		return new DecimalFormat("#0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(distance);
	}

	/** 按出生年月日计算周岁 */
	public static int getAge(String year, String month, String day) {
		Calendar now = Calendar.getInstance();
		// Integer.parseInt throws NumberFormatException for empty or non-numeric parts, and a null
		// part fails at trim().
		int y = Integer.parseInt(year.trim());
		int m = Integer.parseInt(month.trim());
		int d = Integer.parseInt(day.trim());
		int age = now.get(Calendar.YEAR) - y;
		// Calendar.MONTH is zero-based, so one is added to compare it with the one-based birth
		// month.
		int nowMonth = now.get(Calendar.MONTH) + 1;
		// The age drops by one if this year's birthday is still ahead. Born in month 5 on day 20,
		// with today in month 5 on day 19, the age is the year difference minus one.
		if (nowMonth < m || (nowMonth == m && now.get(Calendar.DAY_OF_MONTH) < d)) {
			age--;
		}
		return age;
	}
}
