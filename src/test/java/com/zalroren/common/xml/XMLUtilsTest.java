/*
 * Exercises the XML helpers built on Axiom, DOM, XPath, XSLT and XStream. Several tests check that
 * parsing does not read external entities: withExternalEntity prepends a DOCTYPE declaring an
 * entity backed by a temporary file, and the parse must fail instead of expanding it. The
 * bad-XPath test hooks a handler onto the logger that ResSystem uses, to prove each XPath error is
 * both logged and rethrown as the same object.
 */
package com.zalroren.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalroren.base.core.ResSystem;
import com.zalroren.common.bean.Person;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMNamespace;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class XMLUtilsTest {

	/**
	 * Shared sample: a root with an unprefixed attribute kind and two p:i children in namespace
	 * urn:p, the first holding text 1, the second a nested n element holding 2.
	 */
	private static final String ORDER = "<r xmlns:p=\"urn:p\" kind=\"x\"><p:i>1</p:i><p:i><n>2</n></p:i></r>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void translateOMElement() throws Exception {
		final OMElement element = XMLUtils.translateOMElement(
				"<?xml version=\"1.0\" encoding=\"GBK\"?><a>笔</a>");
		// A GBK declaration on an already decoded Java string must still give back 笔.
		assertEquals("笔", element.getText());
		// An element passed in is expected back as the same instance, not reparsed.
		assertSame(element, XMLUtils.translateOMElement(element));
		assertEquals("a", XMLUtils.translateOMElementForSure("<a/>").getLocalName());
		// The plain variant turns bad input into null, while the ForSure variant must let the
		// OMException out.
		assertNull(XMLUtils.translateOMElement("not xml"));
		try {
			XMLUtils.translateOMElementForSure("not xml");
			fail();
		} catch (final OMException e) {
			// thrown, not swallowed
		}
		try {
			// getText makes the parser reach the entity reference; failing there shows the entity
			// is refused instead of being replaced by the file text.
			XMLUtils.translateOMElementForSure(withExternalEntity("<a>&e;</a>")).getText();
			fail();
		} catch (final OMException e) {
			// the external entity is not read
		}
	}

	private String withExternalEntity(final String xml) throws Exception {
		final File entity = tmp.newFile();
		Files.write(entity.toPath(), "from file".getBytes(StandardCharsets.UTF_8));
		// The entity points at the temporary file through a file URI; if it were expanded, the
		// element text would read from file.
		return "<!DOCTYPE a [<!ENTITY e SYSTEM \"" + entity.toURI() + "\">]>" + xml;
	}

	@Test
	public void xpathOverOMElements() throws Exception {
		final OMElement root = XMLUtils.translateOMElement(ORDER);
		// The prefix p resolves through the namespace declared in the document, so //p:i finds
		// both items at any depth.
		final List<OMElement> items = XMLUtils.selectNodes(root, "//p:i");
		assertEquals(2, items.size());
		// A text-only element yields its text, while an element with element children yields its
		// serialized XML with the urn:p declaration carried onto it.
		assertEquals("1", XMLUtils.getOMXPathValue(XMLUtils.selectSingleNode(root, "p:i")));
		assertEquals("<p:i xmlns:p=\"urn:p\"><n>2</n></p:i>", XMLUtils.getOMXPathValue(items.get(1)));
	}

	@Test
	public void badXPathIsReportedAndThrown() throws Exception {
		// Collects every record published to the logger so the logged throwable can be compared
		// with the one thrown.
		final List<LogRecord> records = new ArrayList<LogRecord>();
		final Handler handler = new Handler() {
			@Override
			public void publish(final LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Same logger name as ResSystem.Log, whose reportException logs at SEVERE with the
		// throwable; the handler is removed in finally so later tests see the logger unchanged.
		final Logger logger = Logger.getLogger(ResSystem.class.getName());
		logger.addHandler(handler);
		try {
			final OMElement root = XMLUtils.translateOMElement(ORDER);
			// Runs the malformed expression //[ through both selection methods; each must log once
			// and rethrow the identical exception, giving exactly two records.
			for (final boolean single : new boolean[] { true, false }) {
				try {
					if (single) {
						XMLUtils.selectSingleNode(root, "//[");
					} else {
						XMLUtils.selectNodes(root, "//[");
					}
					fail();
				} catch (final Exception e) {
					assertSame(e, records.get(records.size() - 1).getThrown());
				}
			}
			assertEquals(2, records.size());
		} finally {
			logger.removeHandler(handler);
		}
	}

	@Test
	public void buildAndWalkOMElements() {
		final OMNamespace ns = XMLUtils.createOMNamespace("p", "urn:p");
		// Null text and null namespace give a bare element with no content and no namespace.
		final OMElement parent = XMLUtils.createOMELement("parent", null, null);
		XMLUtils.addChilds(parent, Arrays.asList(XMLUtils.createOMELement("x", "1", ns),
				XMLUtils.createOMELement("y", "2", null), XMLUtils.createOMELement("y", "3", null)));
		// The child made with namespace p is found by the qualified name p:x and keeps the URI
		// urn:p.
		assertEquals("urn:p", XMLUtils.getChild(parent, "p:x").getNamespace().getNamespaceURI());
		assertEquals("1", XMLUtils.getChild(parent, "p:x").getText());
		// Two y children exist; the first in document order, holding 2, is returned, and a name
		// with no match gives null.
		assertEquals("2", XMLUtils.getFirstChildrenElementByName(parent, "y").getText());
		assertNull(XMLUtils.getFirstChildrenElementByName(parent, "z"));
		// All same-named children come back together as an array.
		assertEquals(2, XMLUtils.getChildren(parent, "y").length);
		assertEquals("x", XMLUtils.getAttributeValue(XMLUtils.translateOMElement(ORDER), "kind"));
	}

	@Test
	public void xstreamObjectToXmlAndBack() throws Exception {
		final Person person = new Person();
		person.setName("Tom");
		person.setAge(30);
		// XStream output is rooted at the simple class name Person, not the fully qualified name.
		final String xml = XMLUtils.XStreamObject2Xml(person);
		assertTrue(xml, xml.startsWith("<Person>"));
		final Person back = (Person) XMLUtils.fromXML(Person.class.getName(), xml, "UTF-8");
		assertEquals("Tom", back.getName());
		assertEquals(30, back.getAge());
		try {
			// The root names a real class other than the requested one, so XStream must refuse it
			// rather than build an Item.
			XMLUtils.fromXML(Person.class.getName(), "<com.zalroren.common.xml.jaxb.Item/>", "UTF-8");
			fail();
		} catch (final ForbiddenClassException e) {
			// only the named class and its package are built
		}
	}

	@Test
	public void transformXml2Object() throws Exception {
		final String xml = "<Person><name>Tom</name><age>30</age></Person>";
		final Person person = (Person) XMLUtils.transformXml2Object(Person.class.getName(), xml, "UTF-8");
		assertEquals("Tom", person.getName());
		assertEquals(30, person.getAge());
		// An unknown class name gives null rather than an exception.
		assertNull(XMLUtils.transformXml2Object("com.zalroren.common.bean.Missing", xml, "UTF-8"));
		try {
			// The same external-entity guard is expected on the XML given to transformXml2Object.
			XMLUtils.transformXml2Object(Person.class.getName(),
					withExternalEntity("<Person><name>&e;</name></Person>"), "UTF-8");
			fail();
		} catch (final OMException e) {
			// the external entity is not read
		}
	}

	@Test
	public void documentRoundTripAndXPathWithPrefixes() throws Exception {
		final String xml = "<p:r xmlns:p=\"urn:p\"><p:v>7</p:v></p:r>";
		// With true, the root element is expected to carry its namespace URI urn:p.
		final Document document = XMLUtils.toXMLDocument(xml, true);
		assertEquals("urn:p", document.getDocumentElement().getNamespaceURI());
		// endsWith leaves room for an XML declaration before the serialized document.
		assertTrue(XMLUtils.DocumentToXML(document).endsWith(xml));
		// A leading comment must not break parsing, and the prefix p in the expression resolves
		// from the document's own declarations.
		assertEquals("7", XMLUtils.performXPathValue("<!-- top -->" + xml, "/p:r/p:v"));
	}

	@Test
	public void translateXmlWithXsl() throws Exception {
		final File xsl = tmp.newFile("rename.xsl");
		Files.write(xsl.toPath(), ("<xsl:stylesheet version=\"1.0\""
				+ " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:template match=\"/a\"><b><xsl:value-of select=\".\"/></b></xsl:template>"
				+ "</xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
		// The stylesheet renames the root a to b and keeps its text; endsWith leaves room for a
		// declaration before the output.
		assertTrue(XMLUtils.translateXML("<a>1</a>", xsl.getPath()).endsWith("<b>1</b>"));
	}

	@Test
	public void xmlEncodingAndHeader() {
		final String header = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
		// Both double and single quotes around the encoding are accepted; without a declaration
		// both getters return null.
		assertEquals("GBK", XMLUtils.getXmlEncoding(header + "<a/>"));
		assertEquals("UTF-8", XMLUtils.getXmlEncoding("<?xml version='1.0' encoding='UTF-8'?><a b=\"1\"/>"));
		assertNull(XMLUtils.getXmlEncoding("<a/>"));
		// The header comes back exactly as written, up to the closing ?>.
		assertEquals(header, XMLUtils.getXmlHeader(header + "<a/>"));
		assertNull(XMLUtils.getXmlHeader("<a/>"));
	}
}
