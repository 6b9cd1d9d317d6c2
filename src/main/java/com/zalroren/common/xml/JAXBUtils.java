/*
 * Turns JAXB-annotated objects into XML strings and back, creating a new JAXBContext on every call
 * so calls share nothing. The plain pair binds the context to the given class alone. The Plus
 * variants try the ObjectFactory in the target class's package as the context root and handle
 * classes lacking @XmlRootElement by wrapping them on output and reading them by declared type on
 * input. The Plus reader also encodes the text to bytes before parsing, using the charset found in
 * the XML declaration or UTF-8.
 */
package com.zalroren.common.xml;

import com.google.common.base.Strings;
import com.zalroren.common.system.ESBUtils;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

/**
 * @ClassName: JAXBUtils
 * @Description: JAXB工具类(JAXB是一个用于对XML解析和序列化的标准规范框架)
 */
public class JAXBUtils {

	private JAXBUtils() {

	}

	/**
	 * 
	 * @Description: JAXB编码(object->XML)
	 * @param obj
	 *            输入对象带有JAXB注解
	 * @return String 返回XML格式字符串
	 * @throws JAXBException
	 *             JAXB编码异常
	 */
	public static String jaxbMarshal(final Object obj) throws JAXBException {
		// The context comes from the runtime class, so a null obj fails here with a
		// NullPointerException.
		final JAXBContext context = JAXBContext.newInstance(obj.getClass());
		final Marshaller marshaller = context.createMarshaller();
		final StringWriter sw = new StringWriter();
		// No fragment property is set, so the output begins with an XML declaration, unlike the
		// Plus variants.
		marshaller.marshal(obj, sw);
		return sw.toString();
	}

	/**
	 * 
	 * @Description: JAXB解码(XML->object)
	 * @param xmlContent
	 *            输入XML类型的字符串
	 * @param classType
	 *            带有JAXB annotation类型
	 * @return Object JAXB对象
	 * @throws JAXBException
	 *             xmlContent中格式不正确或指定的类错误导致JAXB错误
	 */
	public static Object jaxbUnmarshaller(final String xmlContent, final Class classType)
			throws JAXBException {
		// The text is read as characters, so the encoding the XML declares does not apply.
		final StringReader xmlContentReader = new StringReader(xmlContent);
		final JAXBContext context = JAXBContext.newInstance(classType);
		final Unmarshaller unmarshaller = context.createUnmarshaller();
		return unmarshaller.unmarshal(xmlContentReader);
	}

	/**
	 * 
	 * @Description: JAXB编码（JAXB优强版，使用了ObjectFactory）
	 * @param jaxbObject
	 *            JAXB对象
	 * @return String 输出XML格式字符串
	 * @throws JAXBException
	 *             JAXB异常
	 */
	public static String jaxbMarshallerPlus(final Object jaxbObject) throws JAXBException {
		Object element;
		final Class objectClass = jaxbObject.getClass();
		final Annotation rootAnnotation = objectClass.getAnnotation(XmlRootElement.class);
		if (rootAnnotation == null) {
			// E.g. an unannotated com.x.OrderInfo is written as an OrderInfo element with no
			// namespace, since marshalling needs a root element name.
			element = new JAXBElement(new QName("", objectClass.getSimpleName()), objectClass,
					jaxbObject);
		} else {
			element = jaxbObject;
		}

		JAXBContext context;
		final String factoryName = objectClass.getPackage().getName() + ".ObjectFactory";
		// A context built from ObjectFactory knows every type the factory registers; when
		// loadClass throws ClassNotFoundException, only the object's own class is bound.
		try {
			// 切换ObjectFactory
			context = JAXBContext.newInstance(ESBUtils.loadClass(factoryName));
		} catch (final ClassNotFoundException e) {
			context = JAXBContext.newInstance(objectClass);
		}

		final Marshaller marshaller = context.createMarshaller();
		// As a fragment the output has no XML declaration and starts at the root element, and
		// formatted output indents it.
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		final StringWriter sw = new StringWriter();
		marshaller.marshal(element, sw);
		return sw.toString();
	}

	/**
	 * 
	 * @Description: JAXB编码（JAXB优强版，使用了ObjectFactory）
	 * @param jaxbObject
	 *            JAXB对象
	 * @param charset
	 *            指定字符格式
	 * @return String 输出XML格式字符串
	 * @throws JAXBException
	 *             JAXB异常
	 */
	public static String jaxbMarshallerPlus(final Object jaxbObject, final String charset)
			throws JAXBException {
		Object element;
		final Class objectClass = jaxbObject.getClass();
		final Annotation rootAnnotation = objectClass.getAnnotation(XmlRootElement.class);
		if (rootAnnotation == null) {
			element = new JAXBElement(new QName("", objectClass.getSimpleName()), objectClass,
					jaxbObject);
		} else {
			element = jaxbObject;
		}

		JAXBContext context;
		final String factoryName = objectClass.getPackage().getName() + ".ObjectFactory";
		try {
			context = JAXBContext.newInstance(ESBUtils.loadClass(factoryName));
		} catch (final ClassNotFoundException e) {
			context = JAXBContext.newInstance(objectClass);
		}

		final Marshaller marshaller = context.createMarshaller();
		// Only this property differs from the single-argument overload, and the text still goes to
		// a StringWriter as characters.
		marshaller.setProperty(Marshaller.JAXB_ENCODING, charset);
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		final StringWriter sw = new StringWriter();
		marshaller.marshal(element, sw);
		return sw.toString();
	}

	/**
	 * 
	 * @Description: JAXB解码（JAXB优强版，使用了ObjectFactory）
	 * @param xmlContent
	 *            XML格式字符串
	 * @param className
	 *            目标JAXB类的类名
	 * @return Object JAXB对象
	 * @throws ClassNotFoundException
	 *             className没有找到
	 * @throws JAXBException
	 *             JAXB异常
	 * @throws UnsupportedEncodingException
	 *             不支持的编码格式
	 */
	public static Object jaxbUnmarshallerPlus(final String xmlContent, final String className)
			throws ClassNotFoundException, JAXBException, UnsupportedEncodingException {
		final Class objectClass = ESBUtils.loadClass(className);
		final Annotation rootAnnotation = objectClass.getAnnotation(XmlRootElement.class);

		final String factoryName = objectClass.getPackage().getName() + ".ObjectFactory";
		// Unlike the marshal variants there is no fallback here: a package without an
		// ObjectFactory lets loadClass's ClassNotFoundException propagate.
		final JAXBContext context = JAXBContext.newInstance(ESBUtils.loadClass(factoryName));
		final Unmarshaller unmarshaller = context.createUnmarshaller();

		Object jaxbObject;
		// The parser gets bytes encoded with the charset XMLUtils.getXmlEncoding reports, so bytes
		// and declaration agree, e.g. GBK gives getBytes("GBK"); an unknown charset name throws
		// UnsupportedEncodingException.
		String charset = XMLUtils.getXmlEncoding(xmlContent);
		if (Strings.isNullOrEmpty(charset)) {
			charset = "UTF-8";
		}
		if (rootAnnotation == null) {

			// Unmarshalling by declared type accepts any root element name and returns a
			// JAXBElement, which getValue unwraps to the objectClass instance.
			jaxbObject = JAXBIntrospector.getValue(unmarshaller.unmarshal(
					new StreamSource(new ByteArrayInputStream(xmlContent.getBytes(charset))),
					objectClass));
		} else {
			// An annotated class is matched through its root element, so no declared type is
			// passed.
			jaxbObject = unmarshaller.unmarshal(new ByteArrayInputStream(xmlContent
					.getBytes(charset)));
		}

		return jaxbObject;
	}

}
