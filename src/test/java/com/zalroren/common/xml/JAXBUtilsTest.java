/*
 * Covers the JAXB helpers: plain marshal and unmarshal of the annotated Order, the plus variants
 * that also handle Item, which has no root annotation, and the cases for Person, whose package has
 * no ObjectFactory. Unmarshal cases feed XML with a GBK declaration and still expect the Chinese
 * text back intact.
 */
package com.zalroren.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalroren.common.bean.Person;
import com.zalroren.common.xml.jaxb.Item;
import com.zalroren.common.xml.jaxb.Order;

import org.junit.Test;

public class JAXBUtilsTest {

	@Test
	public void marshalAndUnmarshal() throws Exception {
		final Order order = new Order();
		order.id = 7;
		order.item = "笔";
		final String xml = JAXBUtils.jaxbMarshal(order);
		// contains leaves room for an XML declaration before the element, and the Chinese text
		// must appear literally rather than as character references.
		assertTrue(xml, xml.contains("<order><id>7</id><item>笔</item></order>"));

		final Order back = (Order) JAXBUtils.jaxbUnmarshaller(xml, Order.class);
		assertEquals(7, back.id);
		assertEquals("笔", back.item);
		// The id element is absent here, so only item is checked; id keeps the int default of 0.
		final Order declared = (Order) JAXBUtils.jaxbUnmarshaller(
				"<?xml version=\"1.0\" encoding=\"GBK\"?><order><item>笔</item></order>", Order.class);
		assertEquals("笔", declared.item);
	}

	@Test
	public void marshallerPlusWrapsClassesWithoutRootElement() throws Exception {
		final Item item = new Item();
		item.name = "pen";
		final String xml = JAXBUtils.jaxbMarshallerPlus(item);
		// Item has no @XmlRootElement, so it is wrapped in an element named after its simple class
		// name, with four-space indentation; the GBK overload must give identical text.
		assertEquals("<Item>\n    <name>pen</name>\n</Item>", xml.trim());
		assertEquals(xml, JAXBUtils.jaxbMarshallerPlus(item, "GBK"));

		final Order order = new Order();
		order.id = 1;
		final String rootXml = JAXBUtils.jaxbMarshallerPlus(order);
		// Order keeps the root name order taken from its annotation.
		assertTrue(rootXml, rootXml.startsWith("<order>"));
	}

	@Test
	public void marshallerPlusFallsBackToClassWithoutObjectFactory() throws Exception {
		final Person person = new Person();
		person.setName("Tom");
		final String xml = JAXBUtils.jaxbMarshallerPlus(person);
		// Marshalling still works for Person even though its package has no ObjectFactory.
		assertTrue(xml, xml.startsWith("<Person>"));
		assertTrue(xml, xml.contains("<name>Tom</name>"));
	}

	@Test
	public void unmarshallerPlusReadsTheDeclaredCharset() throws Exception {
		final Order order = (Order) JAXBUtils.jaxbUnmarshallerPlus(
				"<?xml version=\"1.0\" encoding=\"GBK\"?><order><id>3</id><item>笔</item></order>",
				Order.class.getName());
		assertEquals(3, order.id);
		assertEquals("笔", order.item);

		final Item item = (Item) JAXBUtils.jaxbUnmarshallerPlus("<Item><name>pen</name></Item>",
				Item.class.getName());
		assertEquals("pen", item.name);
	}

	@Test(expected = ClassNotFoundException.class)
	public void unmarshallerPlusNeedsObjectFactory() throws Exception {
		// Unmarshalling by class name needs the package's ObjectFactory, so Person fails with
		// ClassNotFoundException while Order and Item succeed.
		JAXBUtils.jaxbUnmarshallerPlus("<Person><name>Tom</name></Person>", Person.class.getName());
	}
}
