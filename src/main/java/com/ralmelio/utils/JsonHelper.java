package com.ralmelio.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * json序列化助手类
 * 
 */
public class JsonHelper {
	private final static String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 从json字符串中转化指定类型对象
	 * 
	 * @param json
	 * @param token
	 * @return
	 */
	public static <T> T fromJson(String json, TypeToken<T> token) {
		return fromJson(json, token, DEFAULT_DATE_PATTERN);
	}

	/**
	 * 从json字符串中转化指定类型对象，并指定日期转化格式
	 * 
	 * @param json
	 * @param token
	 * @param datePattern
	 *            日期格式化，default: yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static <T> T fromJson(String json, TypeToken<T> token, String datePattern) {
		T t = null;
		try {
			if (token.getRawType().equals(String.class))
				return (T) json;
			// Null or empty json yields null rather than an exception.
			if (isEmpty(json))
				return t;
			GsonBuilder builder = new GsonBuilder();
			// The pattern applies to java.util.Date values. A null or empty pattern falls back to
			// the default.
			builder.setDateFormat(isEmpty(datePattern) ? DEFAULT_DATE_PATTERN : datePattern);
			Gson gson = builder.create();
			// Any parse or type error is swallowed and null is returned, so null covers both empty
			// and malformed input.
			t = gson.fromJson(json, token.getType());
		}
		catch (Exception ex) {
			// 解析失败时返回null
		}
		return t;
	}

	/**
	 * 从json字符串中转化指定类型对象
	 * 
	 * @param json
	 * @param clz
	 * @return
	 */
	public static <T> T fromJson(String json, Class<T> clz) {
		return fromJson(json, clz, DEFAULT_DATE_PATTERN);
	}

	/**
	 * 从json字符串中转化指定类型对象
	 * 
	 * @param json
	 * @param clz
	 * @param datePattern
	 *            日期格式化，default: yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static <T> T fromJson(String json, Class<T> clz, String datePattern) {
		T t = null;
		try {
			// String直接返回原字符串，基本类型由Gson解析为其包装类型
			if (clz.equals(String.class))
				return (T) json;
			if (isEmpty(json))
				return t;
			GsonBuilder builder = new GsonBuilder();
			builder.setDateFormat(isEmpty(datePattern) ? DEFAULT_DATE_PATTERN : datePattern);
			Gson gson = builder.create();
			t = gson.fromJson(json, clz);
		}
		catch (Exception ex) {
			// 解析失败时返回null
		}
		return t;
	}

	/**
	 * 转化对象为json字符串
	 * 
	 * @param value
	 * @return
	 */
	public static String toJson(Object value) {
		return toJson(value, DEFAULT_DATE_PATTERN);
	}

	/**
	 * 转化对象为json字符串
	 * 
	 * @param value
	 * @param datePattern
	 *            日期格式化，default: yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String toJson(Object value, String datePattern) {
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat(isEmpty(datePattern) ? DEFAULT_DATE_PATTERN : datePattern);
		Gson gson = builder.create();
		// serializeNulls is not set, so Gson leaves null fields out of the output.
		return gson.toJson(value);
	}

	/**
	 * 判断输入的字符串是否为空或为""， 如果为空则返回true
	 *
	 * @param inStr
	 *            String 输入待判断字符串
	 * @return boolean 返回判断结果，若为空则true
	 */
	private static boolean isEmpty(String inStr) {
		return (inStr == null) || (inStr.length() == 0);
	} // isEmpty(String inStr)
}
