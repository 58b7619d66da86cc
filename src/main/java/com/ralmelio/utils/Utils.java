/*
 * Converts a map of strings into HttpClient request parameters or headers, one name-value pair or
 * header per map entry, in the map's iteration order. Both methods walk the entry set the same
 * way; the header variant then copies its list into an array.
 */
package com.ralmelio.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class Utils {
	/**
	 * 转换map数据到HttpGet参数
	 * 
	 * @param values
	 * @return
	 */
	public static List<NameValuePair> convert2List(Map<String, String> values) {
		// A null or empty map returns null rather than an empty list, so callers must check for
		// null before iterating.
		if (values == null || values.size() == 0) {
			return null;
		}

		Set<Entry<String, String>> entrySets = values.entrySet();
		Iterator<Entry<String, String>> iter = entrySets.iterator();

		List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();

			lstParams.add(new BasicNameValuePair(key, val));
		}

		return lstParams;
	}

	/**
	 * 转换map数据到HttpHeader参数
	 * 
	 * @param values
	 * @return
	 */
	public static Header[] convert2Header(Map<String, String> values) {
		if (values == null || values.size() == 0) {
			return null;
		}

		Set<Entry<String, String>> entrySets = values.entrySet();
		Iterator<Entry<String, String>> iter = entrySets.iterator();

		List<BasicHeader> lstHeader = new ArrayList<BasicHeader>();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();

			lstHeader.add(new BasicHeader(key, val));
		}

		// Sizing the array to the list lets toArray fill it in place, e.g. three entries give a
		// three-element Header array.
		Header[] headers = new Header[lstHeader.size()];
		lstHeader.toArray(headers);

		return headers;
	}
}
