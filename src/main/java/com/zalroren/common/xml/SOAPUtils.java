package com.zalroren.common.xml;

import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.StringBufferInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXBuilder;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPProcessingException;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.BuilderUtil;
import org.apache.axis2.i18n.Messages;
import org.w3c.dom.Element;

/**
 * @ClassName: SOAPUtils
 * @Description: SOAP相关工具类
 */
public class SOAPUtils {

	private SOAPUtils() {

	}

	/**
	 * 
	 * @Description: 检查url，以查看是否已经附上了'？WSDL'，若没有，则进行添加
	 * @param url
	 *            原始URL
	 * @return String WSDL URL
	 * @throws MalformedURLException
	 *             URL格式不正确
	 */
	public static String getWSDLUrl(final String url) throws MalformedURLException {

		if (url == null) {
			return url;
		}

		if (url.endsWith("?wsdl") || url.endsWith("?WSDL")) {
			return url;
		}

		if (url.endsWith(".asmx")) {
			return url + "?wsdl";
		}

		// Only reached for URLs without ?wsdl or .asmx; a path whose last segment has no dot is
		// taken as a service endpoint and gets ?wsdl appended.
		final URL parsedUrl = new URL(url);
		final String path = parsedUrl.getPath();
		if (path.substring(path.lastIndexOf("/") + 1).indexOf(".") == -1) {
			return url + "?wsdl";
		}

		final int splitIndex = url.lastIndexOf(".");
		final String wsdlUrl = url.substring(0, splitIndex);

		return wsdlUrl + "?wsdl";

	}

	/**
	 * 
	 * @Description: 将Object转换成SOAPEnvelope
	 * @param xml
	 *            object类型
	 * @return SOAPEnvelope SOAPEnvelope格式
	 * @throws IOException
	 *             转换异常
	 * @throws XMLStreamException
	 *             XML转换异常
	 */
	public static SOAPEnvelope translateSOAPEnvelope(final Object xml) throws IOException,
			XMLStreamException {
		if (xml instanceof SOAPEnvelope) {
			return (SOAPEnvelope) xml;
		}
		final String request = xml.toString();
		// StringBufferInputStream keeps only the low byte of each char, so this stream is used
		// just to sniff the declared encoding, not for the content itself.
		final PushbackInputStream pis = BuilderUtil.getPushbackInputStream(new StringBufferInputStream(
				request));
		// GBK is assumed when the message does not declare an encoding.
		final String actualCharSetEncoding = BuilderUtil.getCharSetEncoding(pis, "gbk");
		// The string is re-encoded with the detected charset so the bytes match what the parser is
		// told.
		final StAXSOAPModelBuilder builder = (StAXSOAPModelBuilder) BuilderUtil.getSOAPBuilder(
				new ByteArrayInputStream(request.getBytes(actualCharSetEncoding)),
				actualCharSetEncoding);
		return builder.getSOAPEnvelope();
	}

	/**
	 * 
	 * @Description: 解析SOAP消息
	 * @param inStream
	 *            被解析的输入流
	 * @param charSetEnc
	 *            为输InputStream输入流指定的编码格式
	 * @return SOAPEnvelope SOAPEnvelope格式
	 * @throws Exception
	 *             解析异常
	 */
	public static SOAPEnvelope parseSOAPMessage(final InputStream inStream, final String charSetEnc)
			throws Exception {
		SOAPEnvelope envelope = null;
		final StAXBuilder builder = BuilderUtil.getSOAPBuilder(inStream, charSetEnc);
		final OMElement element;
		try {
			element = builder.getDocumentElement();
		} catch (final SOAPProcessingException e) {
			// Axiom refuses a document element that is not a SOAP envelope as it builds it.
			return null;
		}
		// A document element that is not a SOAP envelope gives null rather than an error.
		if (element instanceof SOAPEnvelope) {
			envelope = (SOAPEnvelope) element;
		}
		return envelope;
	}
	
	/**
	 * 
	 * @Description: 将输入的XML包装为SOAP对象
	 * @param bodyChild
	 *            需要包装的XML消息体
	 * @param nsURI
	 *            命名空间URI
	 * @return SOAPEnvelope 包装成SOAPEnvelope类
	 * @throws SOAPProcessingException
	 *             SOAP处理异常
	 * @throws AxisFault
	 *             SOAP消息内容格式不正确
	 */
	public static SOAPEnvelope warpSOAPEnvelope(final OMElement bodyChild, String nsURI)
			throws SOAPProcessingException, AxisFault {
		if (Strings.isNullOrEmpty(nsURI)) {
			// SOAP 1.1 is the default when no namespace is given.
			nsURI = "http://schemas.xmlsoap.org/soap/envelope/";
		}
		final SOAPEnvelope soapEnvelope = SOAPUtils.getSOAPFactory(nsURI).getDefaultEnvelope();
		soapEnvelope.getBody().addChild(bodyChild);
		return soapEnvelope;
	}

	/**
	 * 
	 * @Description: 解析指定命名空间URI对应的SOAP类型
	 * @param nsURI
	 *            命名空间URI
	 * @return SOAPFactory SOAP1.1或者SOAP1.2格式
	 * @throws AxisFault
	 *             SOAP消息内容格式不正确
	 */
	public static SOAPFactory getSOAPFactory(final String nsURI) throws AxisFault {
		if ("http://www.w3.org/2003/05/soap-envelope".equals(nsURI)) {
			return OMAbstractFactory.getSOAP12Factory();
		} else if ("http://schemas.xmlsoap.org/soap/envelope/".equals(nsURI)) {
			return OMAbstractFactory.getSOAP11Factory();
		} else {
			// Only the SOAP 1.1 and 1.2 envelope namespaces are accepted; any other value,
			// including null, is rejected.
			throw new AxisFault(Messages.getMessage("invalidSOAPversion"));
		}
	}

	/**
	 * 
	 * @Description: 获取SOAP消息体的第一个节点
	 * @param soapMessage
	 *            SOAP消息
	 * @return OMElement SOAP消息对应的第一个节点
	 * @throws IOException
	 *             解析异常
	 * @throws XMLStreamException
	 *             XML解析异常
	 */
	public static OMElement extractSOAPEnvelope(final Object soapMessage) throws IOException,
			XMLStreamException {
		// translateSOAPEnvelope never returns null for non-null input; a null message causes a
		// NullPointerException there before this check.
		final SOAPEnvelope envelope = translateSOAPEnvelope(soapMessage);
		if (envelope != null) {
			return envelope.getBody().getFirstElement();
		}
		return null;
	}

	/**
	 * 
	 * @Description: 获取WSDL文件中过滤出用于验证消息的schema
	 * @param wsdlLocation
	 *            WSDL存放的资源路径(可以放在本地，网络)
	 * @return String[] WSDL文件中的schema部分，出错时为null
	 */
	public static String[] getWSDLMessageSchema(final String wsdlLocation) {

		try {
			final WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			final Definition def = reader.readWSDL(wsdlLocation);
			// Requires Saxon on the classpath; if it is missing, the exception is caught below and
			// null is returned.
			final TransformerFactory tFactory = TransformerFactory.newInstance(
					"net.sf.saxon.TransformerFactoryImpl", null);
			final Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			final Types types = def.getTypes();
			// Only inline Schema elements are serialized; imported schemas and other extensibility
			// elements are skipped.
			final List schemas = types.getExtensibilityElements();
			final List<String> schemaList = new LinkedList<String>();
			for (int index = 0; index < schemas.size(); index++) {
				final Object element = schemas.get(index);
				if (element instanceof Schema) {
					final Schema schema = (Schema) element;
					final Element schemaElement = schema.getElement();

					final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					final DOMSource source = new DOMSource(schemaElement);
					final StreamResult result = new StreamResult(outputStream);
					transformer.transform(source, result);
					outputStream.flush();
					// The transformer writes UTF-8 unless told otherwise.
					final String xml = outputStream.toString("UTF-8");
					outputStream.close();
					schemaList.add(xml);
				}
			}
			return schemaList.toArray(new String[0]);
		} catch (final Exception e) {
			return null;
		}
	}
}
