package com.tallelin.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期与时间处理工具类
 */
public class DateTimeUtils {
	
	/** SimpleDateFormat日期转化格式1 */
	public final static SimpleDateFormat dateTimeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	/** SimpleDateFormat日期转化格式2 */
	public final static SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd"); 
	/** SimpleDateFormat日期转化格式3 */
	public final static SimpleDateFormat dateTimeSdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** SimpleDateFormat日期转化格式4 */
	public final static SimpleDateFormat dateTimeSdf3 = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * 获取当前日期和时间
	 * @return 当前日期和时间
	 */
	public static String getNowDateTimeString() {
		return dateTimeSdf.format(new Date());
	}
	/**
	 * 获取当前日期
	 * @return 当前日期
	 */
	public static String getNowDateString() {
		return dateSdf.format(new Date());
	}
	/**
	 * 格式化日期
	 * @param date 将要格式化的日期
	 * @return 格式化后的字符串
	 */
	public static String getDateString(Date date) {
		return dateSdf.format(date);
	}
	/**
	 * 将date字符串转化格式
	 * @param date 将要格式化的日期或时间
	 * @return 转化格式后的日期或时间
	 */
	public static String getDateString(String date) {
		// The input must match yyyy-MM-dd. If it does not, getDate returns null and so does this.
		Date date_ = getDate(date);
		return date_ == null ? null : dateSdf.format(date_);
	}
	/**
	 * 将字符串转化为日期格式
	 * @param date 将要格式化的字符串
	 * @return 格式化完毕的Date
	 */
	public static Date getDate(String date) {
		// This returns null for empty input and for text that fails to parse. A parse failure is
		// only printed.
		Date date_ = null;
		if (!StringUtils.isEmpty(date)) {
			try {
				date_ = dateSdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date_;
	}
	/**
	 * 格式化日期时间
	 * @param date 将要格式化的时间
	 * @return 格式化后的字符串
	 */
	public static String getDateTimeString(Date date) {
		return dateTimeSdf.format(date);
	}
	/**
	 * 将date字符串转化格式
	 * @param date 将要格式化的日期或时间
	 * @return 转化格式后的日期或时间
	 */
	public static String getDateTimeString(String date) {
		// The input must match yyyy-MM-dd HH:mm:ss. If it does not, getDateTime returns null and
		// so does this.
		Date date_ = getDateTime(date);
		return date_ == null ? null : dateTimeSdf.format(date_);
	}
	/**
	 * 将字符串转化为时间格式
	 * @param date 将要格式化的字符串
	 * @return 格式化完毕的Date
	 */
	public static Date getDateTime(String date) {
		Date date_ = null;
		if (!StringUtils.isEmpty(date)) {
			try {
				date_ = dateTimeSdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date_;
	}
	/**
	 * 将timestamp转化为date--格式：yyyy-MM-dd HH:mm:ss
	 * @param timeStamp 将要被转化的timestamp
	 * @return date类型的时间
	 */
	public static String getDateTimeStringOfTimestamp(String timeStamp) {
		String result = null;
		if (!StringUtils.isEmpty(timeStamp)) {
			// The input is in seconds and is scaled to milliseconds, so "60" becomes 60000 ms.
			// Non-numeric text throws NumberFormatException here, outside the try.
			java.sql.Timestamp timestamp = new java.sql.Timestamp(Long.parseLong(timeStamp.trim()) * 1000);
			try {
				result = dateTimeSdf.format(timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * 将timestamp转化为date--格式：yyyy-MM-dd HH:mm
	 * @param timeStamp 将要被转化的timestamp
	 * @return date类型的时间
	 */
	public static String getDateTimeStringOfTimestamp2(String timeStamp) {
		String result = null;
		if (!StringUtils.isEmpty(timeStamp)) {
			java.sql.Timestamp timestamp = new java.sql.Timestamp(Long.parseLong(timeStamp.trim()) * 1000);
			try {
				result = dateTimeSdf2.format(timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * 将timestamp转化为date--格式：MM-dd HH:mm
	 * @param timeStamp 将要格式化的timestamp
	 * @return 格式化后的时间字符串
	 */
	public static String getDateTimeStringOfTimestamp3(String timeStamp) {
		String result = null;
		if (!StringUtils.isEmpty(timeStamp)) {
			java.sql.Timestamp timestamp = new java.sql.Timestamp(Long.parseLong(timeStamp.trim()) * 1000);
			try {
				result = dateTimeSdf3.format(timestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * 将timestamp转化为date--格式：yyyy-MM-dd HH:mm
	 * 如果和当前时间也处在一个年份下，则返回MM-dd HH:mm的形式
	 * @param timeStamp 将要被转化的timestamp
	 * @return date类型的时间
	 */
	public static String getDateTimeStringOfTimestamp4(String timeStamp) {
		String result = null;
		if (!StringUtils.isEmpty(timeStamp)) {
			// As in the other timestamp methods, the seconds are scaled by 1000, and a parse
			// failure escapes the try.
			java.sql.Timestamp timestamp = new java.sql.Timestamp(Long.parseLong(timeStamp.trim()) * 1000);
			try {
				result = dateTimeSdf2.format(timestamp);
				// The string is parsed back only to read its year through Calendar.
				Date date_ = dateTimeSdf2.parse(result);
				Calendar calendar = Calendar.getInstance();
				// The current year is read before setTime replaces the calendar's time.
				int year1 = calendar.get(Calendar.YEAR);
				calendar.setTime(date_);
				int year2 = calendar.get(Calendar.YEAR);
				// For a same-year timestamp the year is dropped and MM-dd HH:mm is returned.
				// Otherwise yyyy-MM-dd HH:mm is kept.
				if(year1 == year2){
					result = dateTimeSdf3.format(timestamp);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure returns null rather than a half-formatted string.
				result = null;
			}
		}
		return result;
	}

}
