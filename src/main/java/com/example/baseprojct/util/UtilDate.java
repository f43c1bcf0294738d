package com.example.baseprojct.util;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理 <br/>
 * 
 * 
 */
public class UtilDate {
	/**
	 * 默认日期格式
	 */
	private static final String DEFUALT_FORMAT_DATE = "yyyy-MM-dd";

	/**
	 * 默认时间格式
	 */
	private static final String DEFUALT_FORMAT_TIME = "HH:mm:ss";

	/**
	 * 获取当前时间, 已默认的格式返回
	 * 
	 * @param date
	 *            当前时间
	 * @return 格式时间
	 */
	public static String toDateStr(Date date) {
		return toDateStr(date, DEFUALT_FORMAT_DATE);
	}

	/**
	 * 将当前时间转成需要的格式
	 * 
	 * @param date
	 *            当前时间
	 * @param formate
	 *            需要的格式
	 * @return 转化后的时间
	 */
	public static String toDateStr(Date date, String formate) {
		// A new SimpleDateFormat is created per call, because the class is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(formate,
				Locale.getDefault());
		return format.format(date);
	}

	/**
	 * 获取当前时间, 已默认的格式返回
	 * 
	 * @param date
	 *            当前时间
	 * @return 格式时间
	 */
	public static String toTimeStr(Date date) {
		return toTimeStr(date, DEFUALT_FORMAT_TIME);
	}

	/**
	 * 将时间转成需要的格式
	 * 
	 * @param date
	 *            当前时间
	 * @param formate
	 *            需要的格式
	 * @return 格式时间
	 */
	public static String toTimeStr(Date date, String formate) {
		return toDateStr(date, formate);
	}

	/**
	 * 获取时间, 已默认的格式返回
	 * 
	 * @param date
	 *            当前时间
	 * @return 格式时间
	 */
	public static String toDateTimeStr(Date date) {
		// Combines the two defaults into yyyy-MM-dd HH:mm:ss.
		return toDateStr(date, String.format("%s %s", DEFUALT_FORMAT_DATE,
				DEFUALT_FORMAT_TIME));
	}

	/**
	 * 获取系统当前时间 格式[yyyy-MM-dd HH:mm:ss]
	 * 
	 * @return
	 */
	public static String getNowDate() {
		Date date = new Date();
		return toDateTimeStr(date);
	}

	/**
	 * 打开日期选择器组件
	 * 
	 * @param context
	 *            调用容器对象
	 * @param dateSetListener
	 *            方法回调
	 * @return 日期控件
	 */
	public static DatePickerDialog openDatePicker(final Context context,
			DatePickerDialog.OnDateSetListener dateSetListener) {

		// 将日历设置为当前时间
		Calendar calendar = Calendar.getInstance();

		// Calendar.MONTH is zero-based, which matches the month argument DatePickerDialog expects.
		return new DatePickerDialog(context,
				dateSetListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
	}

	/**
	 * 
	 * 格式[yyyy-MM-dd]
	 * 
	 * @param strDate
	 * @return 解析失败时返回null
	 */
	public static String strDateToDate(String strDate) {
		// Returns a String despite the name: the input is reparsed and reformatted as yyyy-MM-dd.
		return strDateToStr(strDate, DEFUALT_FORMAT_DATE);
	}

	/**
	 * 格式[yyyy-MM-dd [HH:mm:ss]]
	 * 
	 * @param strDate
	 * @param formate
	 *            需要的格式
	 * @return 解析失败时返回null
	 */
	public static String strDateToStr(String strDate, String formate) {
		SimpleDateFormat sdf;
		String dateNowStr = null;
		try {
			// Parsing is lenient by default, so out-of-range fields roll over, and text after a
			// matched prefix is ignored.
			sdf = new SimpleDateFormat(formate, Locale.getDefault()); // 设置时间格式
			Date d = sdf.parse(strDate); // 将给定的字符串中的日期提取出来
			dateNowStr = sdf.format(d); // 上面提取出來的d日期，在根据设置的格式进行格式化
		} catch (Exception e) {
		}
		return dateNowStr;
	}

	/**
	 * 将固定格式的字符串解析成日期
	 * 
	 * @param strDate
	 * @return 解析失败时返回null
	 */
	public static Date strToDate(String strDate) {
		SimpleDateFormat sdf = new SimpleDateFormat(String.format("%s %s",
				DEFUALT_FORMAT_DATE, DEFUALT_FORMAT_TIME), Locale.getDefault());
		Date d = null;
		try {
			// Only ParseException is caught here. Input must contain both the date and the time
			// part.
			d = sdf.parse(strDate);
		} catch (ParseException e) {
		}
		return d;
	}
}
