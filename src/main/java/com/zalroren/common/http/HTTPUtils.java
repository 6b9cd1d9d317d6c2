/*
 * Extracts the character set named in an HTTP Content-Type value, logging the input and the result
 * and falling back to UTF-8 when the value is null or names no charset.
 */
package com.zalroren.common.http;

import com.zalroren.common.system.ESBUtils;

import org.apache.axis2.transport.http.HTTPConstants;

/**
 * @ClassName: HTTPUtils
 * @Description: HTTP协议相关工具类
 */
public class HTTPUtils {

	private HTTPUtils() {

	}

	/**
	 * 
	 * @Description: 获得Http编码
	 * @param contentType
	 *            contentType
	 * @return String contentType中的字符集，未指定时为UTF-8
	 */
	public static String getCharSetEncoding(String contentType) {
		ESBUtils.logInfo("Input contentType (" + contentType + ")");
		if (contentType == null) {
			ESBUtils.logInfo("CharSetEncoding defaulted (UTF-8)");
			return "UTF-8";
		}
		// The search is case-sensitive, so only the exact spelling of the marker is found.
		int index = contentType.indexOf(HTTPConstants.CHAR_SET_ENCODING);
		if (index == -1) {
			ESBUtils.logInfo("CharSetEncoding defaulted (UTF-8)");
			return "UTF-8";
		}
		int indexOfEq = contentType.indexOf("=", index);
		int indexOfSemiColon = contentType.indexOf(";", indexOfEq);
		String value;
		// E.g. a marker followed by ="GBK"; x=y gives "GBK", cut at the semicolon, and the quote
		// removal below then leaves GBK.
		if (indexOfSemiColon > 0) {
			value = contentType.substring(indexOfEq + 1, indexOfSemiColon);
		} else {
			value = contentType.substring(indexOfEq + 1, contentType.length()).trim();
		}
		if (value.indexOf('\"') != -1) {
			value = value.replaceAll("\"", "");
		}

		value = value.trim();
		ESBUtils.logInfo("CharSetEncoding from content-type (" + value + ")");
		return value;
	}
}
