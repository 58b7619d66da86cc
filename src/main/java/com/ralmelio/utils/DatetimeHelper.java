package com.ralmelio.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
* 时间帮助类
*/
public class DatetimeHelper {

	/**
	 * 得到现在时间Date类型
	 * 
	 * @return
	 */
	public static Date now() {
		return new Date();
	}
	/**
	 * 格式化日期
	 * @param date 日期
	 * @param mode 格式化方式 例：yyyy-MM-dd HH:mm:ss | yyyy-MM-dd  | HH:mm:ss
	 * @return 格式化后的字符串
	 */
	public static String format(Date date,String mode){
	    // Locale.CHINA fixes month and weekday names whatever the device locale is, so text
	    // patterns such as MMM give the same output everywhere.
	    DateFormat sdf = new SimpleDateFormat(mode,Locale.CHINA);//用户输入指定日期格式
	    return sdf.format(date);
	}
	/**
	 * 得到给定实际的年
	 * @param date
	 * @return
	 */
	public static int getYear(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR);
		
	}
	/**
	 * 解析日期字符串
	 * @param strTime
	 * @param mode	例：yyyy-MM-dd HH:mm:ss | yyyy-MM-dd  | HH:mm:ss
	 * @return 解析后日期
	 */
	public static Date parse(String strTime, String mode) {
		SimpleDateFormat format = null;
		Date date=null;
		try {
			// No locale is given here, so text fields parse with the default locale. The result is
			// null when strTime does not match mode, so callers must check it.
			format = new SimpleDateFormat(mode);
			date = format.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
