/*
 * Checks the SOAP helpers: deriving a WSDL address from a service endpoint, parsing text or a
 * stream into a SOAP envelope, wrapping a payload in a SOAP 1.1 or 1.2 envelope, refusing other
 * namespaces, and pulling inline schemas out of a WSDL file. MESSAGE is a SOAP 1.1 envelope whose
 * body holds one namespaced element with Chinese text, shared by the parse tests.
 */
package com.zalroren.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SOAPUtilsTest {

	/**
	 * SOAP 1.1 envelope namespace, also the one expected when no namespace is passed.
	 */
	private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * SOAP 1.2 envelope namespace.
	 */
	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	private static final String MESSAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<soapenv:Envelope xmlns:soapenv=\"" + SOAP11 + "\"><soapenv:Body>"
			+ "<m:ping xmlns:m=\"urn:test\">你好</m:ping></soapenv:Body></soapenv:Envelope>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void wsdlUrl() throws Exception {
		// Cases traced: a bare path gets ?wsdl; an .asmx path keeps its suffix; the
		// .EchoHttpSoap11Endpoint suffix is cut back to the service name Echo; an existing ?WSDL
		// is kept as written, case included; a dot in an earlier segment such as v1.2 is left
		// alone.
		assertEquals("http://h/services/Echo?wsdl", SOAPUtils.getWSDLUrl("http://h/services/Echo"));
		assertEquals("http://h/Echo.asmx?wsdl", SOAPUtils.getWSDLUrl("http://h/Echo.asmx"));
		assertEquals("http://h/services/Echo?wsdl",
				SOAPUtils.getWSDLUrl("http://h/services/Echo.EchoHttpSoap11Endpoint"));
		assertEquals("http://h/Echo?WSDL", SOAPUtils.getWSDLUrl("http://h/Echo?WSDL"));
		assertEquals("http://h/v1.2/Echo?wsdl", SOAPUtils.getWSDLUrl("http://h/v1.2/Echo"));
	}

	@Test
	public void translateAndExtractSOAPEnvelope() throws Exception {
		final SOAPEnvelope envelope = SOAPUtils.translateSOAPEnvelope(MESSAGE);
		assertEquals(SOAP11, envelope.getNamespace().getNamespaceURI());
		// extractSOAPEnvelope yields the first element inside the body, not the envelope itself.
		final OMElement first = SOAPUtils.extractSOAPEnvelope(MESSAGE);
		assertEquals("ping", first.getLocalName());
		assertEquals("你好", first.getText());
	}

	@Test
	public void parseSOAPMessage() throws Exception {
		final SOAPEnvelope envelope = SOAPUtils.parseSOAPMessage(
				new ByteArrayInputStream(MESSAGE.getBytes(StandardCharsets.UTF_8)), "UTF-8");
		assertEquals("ping", envelope.getBody().getFirstElement().getLocalName());
		// A stream whose root is not a SOAP envelope gives null rather than an exception.
		assertNull(SOAPUtils.parseSOAPMessage(new ByteArrayInputStream("<a/>".getBytes(StandardCharsets.UTF_8)), "UTF-8"));
	}

	@Test
	public void warpSOAPEnvelopeInSoap11OrSoap12() throws Exception {
		final OMElement body = XMLUtils.translateOMElement("<m:ping xmlns:m=\"urn:test\">1</m:ping>");
		final SOAPEnvelope soap12 = SOAPUtils.warpSOAPEnvelope(body, SOAP12);
		assertEquals(SOAP12, soap12.getNamespace().getNamespaceURI());
		assertEquals("ping", soap12.getBody().getFirstElement().getLocalName());
		final SOAPEnvelope soap11 = SOAPUtils.warpSOAPEnvelope(
				XMLUtils.translateOMElement("<ping/>"), null);
		assertEquals(SOAP11, soap11.getNamespace().getNamespaceURI());
	}

	@Test(expected = AxisFault.class)
	public void otherNamespaceIsRefused() throws Exception {
		// Only the two envelope namespaces are accepted; any other one must raise AxisFault.
		SOAPUtils.getSOAPFactory("urn:not-soap");
	}

	@Test
	public void wsdlMessageSchemaIsInlineSchema() throws Exception {
		final File wsdl = tmp.newFile("echo.wsdl");
		Files.write(wsdl.toPath(), ("<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
				+ " targetNamespace=\"urn:echo\"><types>"
				+ "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:echo\">"
				+ "<xs:element name=\"echo\" type=\"xs:string\"/></xs:schema>"
				+ "</types></definitions>").getBytes(StandardCharsets.UTF_8));
		// The single xs:schema under types comes back as one string that keeps its child element
		// declaration.
		final String[] schemas = SOAPUtils.getWSDLMessageSchema(wsdl.getPath());
		assertEquals(1, schemas.length);
		assertTrue(schemas[0], schemas[0].contains("<xs:element name=\"echo\" type=\"xs:string\"/>"));
	}
}
