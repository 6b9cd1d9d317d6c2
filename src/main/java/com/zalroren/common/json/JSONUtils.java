/*
 * Converts between JSON, XML and Java objects, using XStream's Jettison-based driver on the JSON
 * side and json-lib's XMLSerializer for XML to JSON. Each method builds its own reader, writer or
 * XStream, so calls share no state. ObjectToJson and JsonToObject both alias a class to its simple
 * name, so JSON written by one for a class carries the root key the other expects for it.
 */
package com.zalroren.common.json;

import com.zalroren.common.system.ESBUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.copy.HierarchicalStreamCopier;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import net.sf.json.JSON;
import net.sf.json.xml.XMLSerializer;

/**
 * @ClassName: JSONUtils
 * @Description: JSON格式转换成XML、XML转换成JSON、JSON对象格式转换、对象转换成JSON等相关工具类
 */
public class JSONUtils {

	private JSONUtils() {

	}

	/**
	 * 
	 * @Description: JSON格式转换成XML格式
	 * @param jsonString
	 *            jsonString
	 * @return String 对应的XML String
	 * @throws IOException
	 *             JSON转换成XML失败
	 */
	public static String JsonToXML(final String jsonString) throws IOException {
		final HierarchicalStreamDriver driver = new JettisonMappedXmlDriver();
		final StringReader reader = new StringReader(jsonString);
		final HierarchicalStreamReader hsr = driver.createReader(reader);

		final StringWriter writer = new StringWriter();
		// Jettison presents the JSON as a node tree, which the copier walks node by node into an
		// indenting XML writer.
		new HierarchicalStreamCopier().copy(hsr, new PrettyPrintWriter(writer));
		writer.close();
		return writer.toString();
	}

	/**
	 * 
	 * @Description: XML格式转换成JSON格式
	 * @param xml
	 *            xml
	 * @return String xml转换成String
	 */
	public static String XMLToJson(final String xml) {
		final XMLSerializer xmlSerializer = new XMLSerializer();
		final JSON json = xmlSerializer.read(xml);
		// The argument 2 indents each nested level by two spaces.
		return json.toString(2);
	}

	/**
	 * 
	 * @Description: JSON格式转换成对象格式
	 * @param jsonString
	 *            jsonString
	 * @param className
	 *            className
	 * @return Object 对象格式
	 * @throws ClassNotFoundException
	 *             className对应的类没有找到
	 */
	public static Object JsonToObject(final String jsonString, final String className)
			throws ClassNotFoundException {
		final XStream xstream = new XStream(new JettisonMappedXmlDriver());

		final Class jsonClass = ESBUtils.loadClass(className);
		if (jsonClass == null) {
			return null;
		}
		// Default security limits which types XStream will build, so only the target class and any
		// class in its package are then allowed, e.g. com.x.* for com.x.Order.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { jsonClass });
		final Package jsonPackage = jsonClass.getPackage();
		if (jsonPackage != null) {
			xstream.allowTypesByWildcard(new String[] { jsonPackage.getName() + ".*" });
		}
		// With this alias a root key of Order maps to the loaded class without needing its fully
		// qualified name.
		xstream.alias(jsonClass.getSimpleName(), jsonClass);
		return xstream.fromXML(jsonString);
	}

	/**
	 * 
	 * @Description: 对象转换成JSON格式
	 * @param jsonObject
	 *            jsonObject
	 * @return String jsonObject对应的String类型
	 */
	public static String ObjectToJson(final Object jsonObject) {
		final XStream xstream = new XStream(new JettisonMappedXmlDriver());
		// Repeated objects are written out in full rather than as XStream reference paths.
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.alias(jsonObject.getClass().getSimpleName(), jsonObject.getClass());
		return xstream.toXML(jsonObject);

	}
}
