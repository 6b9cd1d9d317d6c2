/*
 * Static helpers that move XML between text, Axiom element trees, DOM documents and Java objects,
 * and that query it with XPath or XSLT. Every method that parses text first asks getXmlEncoding
 * for the encoding in the prolog and falls back to a caller charset or UTF-8, then turns the
 * string into bytes with that encoding. Querying by prefix on a DOM runs toXMLDocument, then
 * getNameSpaceContext (which walks the tree through getAllNamespaces), then the XPath compile. The
 * class holds no state, and its private constructor stops anyone from creating it.
 */
package com.zalroren.common.xml;

import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.om.util.StAXParserConfiguration;
import org.apache.axiom.om.util.StAXUtils;
import org.apache.axiom.om.xpath.AXIOMXPath;
import org.apache.axis2.AxisFault;
import org.apache.axis2.databinding.utils.BeanUtil;
import org.apache.axis2.engine.DefaultObjectSupplier;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils {

    private XMLUtils() {
    }

    /**
     * An element that has child elements gives its serialized markup, while a leaf element gives
     * only its text, so <a><b>1</b></a> yields the whole string but <b>1</b> yields "1".
     */
    public static String getOMXPathValue(Object para) {
        String value;
        if (para instanceof OMElement) {
            OMElement element = (OMElement) para;
            Iterator iterator = element.getChildElements();
            if (iterator.hasNext()){
                value = element.toString();
            } else {
                value = element.getText();
            }
        } else if (para instanceof OMAttribute) {
            value = ((OMAttribute) para).getAttributeValue();
        } else if (para instanceof OMText) {
            value = ((OMText) para).getText();
        } else {
            value = para.toString();
        }

        return value;
    }

    public static Object fromXML(String className, Object xmlObject, String charset) throws ClassNotFoundException,
            UnsupportedEncodingException {
        // The same encoding is used to turn the string into bytes and to decode them again, so the
        // text reaches XStream unchanged.
        String xml = xmlObject.toString();
        String localEncoding = getXmlEncoding(xml);
        if (null == localEncoding) {
            localEncoding = charset;
        }
        // engine
        XStream xStream = new XStream();

        // load target class
        Class targetClass = ESBUtils.loadClass(className);

        // only the target class and the other classes in its package can be built from the input
        XStream.setupDefaultSecurity(xStream);
        // With default security on, only the target class and classes directly in its package can
        // be created. For com.x.Order the wildcard is "com.x.*".
        xStream.allowTypes(new Class[] { targetClass });
        xStream.allowTypesByWildcard(new String[] { targetClass.getPackage().getName() + ".*" });

        // register class
        xStream.alias(targetClass.getSimpleName(), targetClass);

        // If neither the prolog nor the caller gives an encoding, localEncoding is null here and
        // getBytes throws.
        InputStream in = new ByteArrayInputStream(xml.getBytes(localEncoding));
        InputStreamReader reader = new InputStreamReader(in, Charset.forName(localEncoding));

        return xStream.fromXML(reader);
    }

    public static Object transformXml2Object(String className, Object xmlObject, String charset)
            throws UnsupportedEncodingException, XMLStreamException, AxisFault {
        String xml = xmlObject.toString();
        String localEncoding = getXmlEncoding(xml);
        if (null == localEncoding) {
            localEncoding = charset;
        }

        // STANDALONE blocks external entities
        OMElement omElement = new StAXOMBuilder(StAXUtils.createXMLStreamReader(StAXParserConfiguration.STANDALONE,
                new ByteArrayInputStream(xml.getBytes(localEncoding)))).getDocumentElement();

        // The XML is parsed before the class is looked up, so malformed input throws even when the
        // class is unknown. An unknown class gives null and no exception.
        Class targetClass = ESBUtils.getTargetClass(className);
        if (null == targetClass) {
            return null;
        }
        // parser to object
        return BeanUtil.processObject(omElement, targetClass, null, true, new DefaultObjectSupplier(), null);
    }

    /**
     * addNamespaces registers the declarations in scope on element, so prefixes in the expression
     * resolve against them. If the match is not an element, the cast fails, and that error is
     * logged and rethrown like any other.
     */
    public static OMElement selectSingleNode(OMElement element, String xpath) throws Exception {
        AXIOMXPath xpathExpression = null;
        OMElement objectElement = null;

        try {
            xpathExpression = new AXIOMXPath(xpath);
            xpathExpression.addNamespaces(element);
            objectElement = (OMElement) xpathExpression.selectSingleNode(element);
        } catch (Exception e) {
            ResSystem.getLog().reportException(e, "selectSingleNodet error::" + e.getLocalizedMessage());
            throw e;
        }
        return objectElement;
    }

    /**
     * The element type of the list is not checked at runtime, so what it holds depends on what the
     * expression selects. Errors are logged and then rethrown.
     */
    public static List<OMElement> selectNodes(OMElement element, String xpath) throws Exception {
        AXIOMXPath xpathExpression = null;
        List<OMElement> list = null;

        try {
            xpathExpression = new AXIOMXPath(xpath);
            xpathExpression.addNamespaces(element);
            list = xpathExpression.selectNodes(element);
        } catch (Exception e) {
            ResSystem.getLog().reportException(e, "selectNodes error::" + e.getLocalizedMessage());
            throw e;
        }
        return list;
    }

    /**
     * A null list adds nothing. Otherwise the elements are appended in list order.
     */
    public static void addChilds(OMElement parentElement, List<OMElement> list) {
        if (null == list) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            parentElement.addChild(list.get(i));
        }
    }

	public static OMElement getFirstChildrenElementByName(OMElement element, String localPart) {
		// The QName carries only a local part, with no namespace URI or prefix.
		QName qname = new QName(localPart);
		Iterator iterator = element.getChildrenWithName(qname);
		if (iterator.hasNext()) {
			return (OMElement) iterator.next();
		} else {
			return null;
		}
	}

    /**
     * setText puts value in as character content under the new element.
     */
    public static OMElement createOMELement(String key, String value, OMNamespace namespace) {
        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMElement element = factory.createOMElement(key, namespace);
        element.setText(value);

        return element;
    }

    public static OMNamespace createOMNamespace(String prefix, String namespace) {
        OMFactory factory = OMAbstractFactory.getOMFactory();

        // The factory takes the URI first and then the prefix, which is the reverse of this
        // method's parameters.
        return factory.createOMNamespace(namespace, prefix);
    }

    /**
     * Aliasing the simple class name makes the root tag <Order> rather than the fully qualified
     * name, which is the form fromXML registers when it reads XML back.
     */
    public static String XStreamObject2Xml(Object src) {
        XStream xStream = new XStream();
        String alias = src.getClass().getSimpleName();
        xStream.alias(alias, src.getClass());
       
       
        return xStream.toXML(src);
    }


    /**
     * Any parse or encoding failure gives null, the same result as null input, so callers cannot
     * tell bad XML from no XML.
     */
    public static OMElement translateOMElement(Object xml) {

        if (null == xml) {
            return null;
        }

        if (xml instanceof OMElement) {
            return (OMElement) xml;
        }
        OMElement omElement = null;
        try {
            String xmlString = xml.toString();
            String encoding = getXmlEncoding(xmlString);
            if (encoding == null) {
                encoding = "UTF-8";
            }
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            // Without coalescing, adjacent text and CDATA sections are reported as separate
            // events, so they can stay separate nodes in the tree.
            xmlInputFactory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
            // block external entities
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            ByteArrayInputStream  bais = new ByteArrayInputStream(xmlString.getBytes(encoding));
            omElement = new StAXOMBuilder( xmlInputFactory.createXMLStreamReader(bais) ).getDocumentElement();

        } catch ( Exception e) {
             return null;
        }

        return omElement;
    }

    /**
     * Works like translateOMElement, but parse and encoding errors reach the caller instead of
     * turning into null.
     */
    public static OMElement translateOMElementForSure(Object xml) throws UnsupportedEncodingException,
            XMLStreamException, OMException {
        if (null == xml) {
            return null;
        }

        if (xml instanceof OMElement) {
            return (OMElement) xml;
        }
        String xmlString = xml.toString();
        String encoding = XMLUtils.getXmlEncoding(xmlString);
        if (encoding == null) {
            encoding = "UTF-8";
        }
        // STANDALONE blocks external entities
        return new StAXOMBuilder(StAXUtils.createXMLStreamReader(StAXParserConfiguration.STANDALONE,
                new ByteArrayInputStream(xmlString.getBytes(encoding)))).getDocumentElement();
    }

    public static Document toXMLDocument(String xml, boolean namespaceAware) throws IOException, ParserConfigurationException,
            SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(namespaceAware);
        // block external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
        StringReader strReader = new StringReader(xml);
        InputSource input = new InputSource(strReader);

        return docBuilder.parse(input);
    }

    /**
     * On a transform failure the stack trace is printed and an empty string comes back, so ""
     * means failure here.
     */
    public static String DocumentToXML(Document doc) {
        String xmlStr = "";
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();

            // The output is written in UTF-8 and decoded as UTF-8 below. These two must match, or
            // non-ASCII text would be garbled.
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            t.transform(new DOMSource(doc), new StreamResult(bos));
            xmlStr = bos.toString(Charset.forName("UTF-8"));
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return xmlStr;
    }

    public static NamespaceContext getNameSpaceContext(Document document) {
        // Maps prefix to namespace URI and is filled once. When a prefix is bound to different
        // URIs in different places, the one visited last wins.
        final HashMap<String, String> prefixNamespaces = new HashMap<String, String>();
        NodeList list = document.getChildNodes();
        for (int index = 0; index < list.getLength(); index++) {
            Node node = list.item(index);
            if (node instanceof Element) {
                getAllNamespaces(prefixNamespaces, (Element) node);
            }
        }

        return new NamespaceContext() {
            @Override
            public String getNamespaceURI(String prefix) {
                return prefixNamespaces.get(prefix);
            }

            // Only prefix-to-URI lookup is supported. Reverse lookups return null.
            @Override
            public Iterator getPrefixes(String val) {
                return null;
            }

            @Override
            public String getPrefix(String uri) {
                return null;
            }
        };
    }

    /**
     * A prefix is learned only from a name that uses it. An xmlns:p declaration itself has the
     * node name "xmlns:p", so it records the prefix "xmlns", not "p". The default namespace has no
     * colon and is never recorded.
     */
    private static void getAllNamespaces(HashMap<String, String> prefixNamespaces,
                                         Element element) {
        int colonIndex = -1;
        String elementName = element.getNodeName();
        String elementNamespace = element.getNamespaceURI();
        // With a parser that is not namespace-aware, getNamespaceURI gives null, so the prefix is
        // stored with a null URI.
        colonIndex = elementName.indexOf(":");
        if (colonIndex != -1) {
            prefixNamespaces.put(elementName.substring(0, colonIndex),
                                elementNamespace);
        }

        if (element.hasChildNodes()) {
            NamedNodeMap map = element.getAttributes();
            if (map != null)

                for (int j = 0; j < map.getLength(); j++) {
                    String nodeName = map.item(j).getNodeName();
                    String namespace = map.item(j).getNamespaceURI();
                    colonIndex = nodeName.indexOf(":");
                    if (colonIndex != -1) {
                        String prefix = nodeName.substring(0, colonIndex);
                        prefixNamespaces.put(prefix, namespace);
                    }

                }

            NodeList list = element.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                // Only children that have child nodes are visited, so a prefix used only on an
                // empty element such as <p:flag/> is not recorded. Text nodes are skipped the same
                // way, which keeps the cast to Element from seeing them.
                if (node.hasChildNodes()) {
                    getAllNamespaces(prefixNamespaces, (Element) node);
                }
            }

        } else {

            // This branch is reached only for a top-level element with no children, because the
            // recursion above never enters a childless node.
            NamedNodeMap map = element.getAttributes();

            for (int i = 0; i < map.getLength(); i++) {
                String nodeName = map.item(i).getNodeName();
                String namespace = map.item(i).getNamespaceURI();
                colonIndex = nodeName.indexOf(":");
                if (colonIndex != -1) {
                    String prefix = nodeName.substring(0, colonIndex);
                    prefixNamespaces.put(prefix, namespace);
                }

            }

        }

    }

    public static String translateXML(String sourceXml, String xslFile) throws TransformerException,
            ParserConfigurationException, IOException, SAXException {

        TransformerFactory factory = TransformerFactory.newInstance();
        // The stylesheet is read from a file path on the local filesystem. The output method is
        // forced to xml whatever the stylesheet declares.
        Transformer transformer = factory.newTransformer(new StreamSource(new File(xslFile)));
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // block external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
        StringReader strReader = new StringReader(sourceXml);
        InputSource input = new InputSource(strReader);

        DOMSource source = new DOMSource(docBuilder.parse(input));
        StringWriter sWriter = new StringWriter();
        StreamResult sResult = new StreamResult(sWriter);
        transformer.transform(source, sResult);
        return sWriter.getBuffer().toString();
    }


    public static String performXPathValue(Object xml, String expression) throws ParserConfigurationException, SAXException, IOException,
            XPathExpressionException {
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        // Parsing is namespace-aware, so the prefix map gets real URIs. Without that,
        // getAllNamespaces would store nulls.
        Document document = XMLUtils.toXMLDocument(xml.toString(), true);
        xpath.setNamespaceContext(XMLUtils.getNameSpaceContext(document));
        XPathExpression xpathexpression = xpath.compile(expression);
        // The single-argument evaluate returns the string value of the result, such as the text of
        // the first matched node or "" when nothing matches.
        Object result = xpathexpression.evaluate(document);
        if (result != null) {
            return result.toString();
        } else
            return null;
    }

    /**
     * Matching is on the local name only, ignoring namespace. The first attribute in iteration
     * order wins.
     */
    public static String getAttributeValue(OMElement element, String localName) {
        Iterator<OMAttribute> attributeIterator = element.getAllAttributes();
        while (attributeIterator.hasNext()) {
            OMAttribute attribute = attributeIterator.next();
            if (attribute.getLocalName().equals(localName)) {
                return attribute.getAttributeValue();
            }
        }

        return null;
    }


	public static OMElement getChild(OMElement element, String localName) {
        String trueName;
		// Any prefix is dropped, so "ns:item" looks for local name "item" in any namespace and
		// returns the first one found.
		int index = localName.indexOf(":");
		if (index != -1) {
			trueName = localName.substring(index+1);
		} else {
            trueName = localName;
        }
        Iterator<OMElement> elementIterator = element.getChildrenWithLocalName(trueName);
		if (elementIterator.hasNext()) {
			return elementIterator.next();
		}

		return null;
	}

	public static OMElement[] getChildren(OMElement element, String localName) {

		List<OMElement> list = new LinkedList<OMElement>();
		// Unlike getChild, a prefix is not stripped here, so "ns:item" is searched for as a
		// literal local name.
		Iterator<OMElement> elementIterator = element.getChildrenWithLocalName(localName);
		while (elementIterator.hasNext()) {
			list.add(elementIterator.next());
		}

		return list.toArray(new OMElement[0]);
	}

	/**
	 * For <?xml version="1.0" encoding="UTF-8"?> the match is at index 20, so firstIndex is 20 + 9
	 * + 1 = 30, just past the opening quote. The closing double quote is at 35, and substring(30,
	 * 35) gives "UTF-8". Spaces around "=" are not recognised and give null.
	 */
	public static String getXmlEncoding(String xml) {
		int index = xml.indexOf("encoding=");
		if (index > -1 && index < 30) {// xml头标志要靠近起始
			// "encoding="=9
			int firstIndex = index + "encoding=".length() + 1;
			int lastIndex = xml.indexOf("\"", firstIndex);

			int lastSingleIndex = xml.indexOf("'", firstIndex);

			// An earlier single quote replaces a later double quote, which handles
			// encoding='UTF-8'. If neither quote follows, lastIndex stays -1 and substring throws
			// StringIndexOutOfBoundsException.
			if (lastSingleIndex > 0 && lastIndex > lastSingleIndex) {
				lastIndex = lastSingleIndex;
			} else if (lastIndex == -1) {
				lastIndex = lastSingleIndex;
			}

			return xml.substring(firstIndex, lastIndex);
		}

		return null;
	}

	public static String getXmlHeader(String xml) {
		// ".*" is greedy and does not cross line breaks, so the match runs from "<?xml" to the
		// last "?>" on that line. For <?xml version="1.0"?><?pi x?><a/> it returns both
		// instructions.
		Pattern pattern = Pattern.compile("\\<\\?xml.*\\?\\>");
		Matcher matcher = pattern.matcher(xml);
		if (matcher.find()) {
			return matcher.group();
		} else {
			return null;
		}
	}

}
