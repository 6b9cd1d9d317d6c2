/*
 * Checks that the charset is read from a Content-Type value, quotes stripped and case kept, and
 * that UTF-8 comes back when none is given or the value is null.
 */
package com.zalroren.common.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HTTPUtilsTest {

	@Test
	public void charsetIsReadFromContentTypeOrDefaulted() {
		assertEquals("GBK", HTTPUtils.getCharSetEncoding("text/xml; charset=\"GBK\"; x=1"));
		assertEquals("utf-16", HTTPUtils.getCharSetEncoding("text/xml;charset=utf-16"));
		assertEquals("UTF-8", HTTPUtils.getCharSetEncoding("text/xml"));
		assertEquals("UTF-8", HTTPUtils.getCharSetEncoding(null));
	}
}
