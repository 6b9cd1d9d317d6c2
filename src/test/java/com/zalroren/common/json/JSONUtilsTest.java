/*
 * Exercises JSON conversion both ways: JSON to XML, XML to indented JSON, and a bean written to
 * JSON and read back.
 */
package com.zalroren.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalroren.common.bean.Person;

import org.junit.Test;

public class JSONUtilsTest {

	@Test
	public void jsonToXml() throws Exception {
		// The outer key order becomes the root element and each inner field a child element; only
		// containment is asserted, so child order is not fixed.
		final String xml = JSONUtils.JsonToXML("{\"order\":{\"id\":\"7\",\"item\":\"pen\"}}");
		assertTrue(xml, xml.startsWith("<order>"));
		assertTrue(xml, xml.contains("<id>7</id>"));
		assertTrue(xml, xml.contains("<item>pen</item>"));
	}

	@Test
	public void xmlToIndentedJson() {
		// The root element is dropped: its children become the top-level keys, indented by two
		// spaces.
		assertEquals("{\n  \"id\": \"7\",\n  \"item\": \"pen\"\n}",
				JSONUtils.XMLToJson("<order><id>7</id><item>pen</item></order>"));
	}

	@Test
	public void objectToJsonAndBack() throws Exception {
		final Person person = new Person();
		person.setName("Tom");
		person.setAge(30);
		final String json = JSONUtils.ObjectToJson(person);
		// The bean is expected under a key equal to its simple class name, here Person.
		assertTrue(json, json.startsWith("{\"Person\":"));

		final Person back = (Person) JSONUtils.JsonToObject(json, Person.class.getName());
		assertEquals("Tom", back.getName());
		assertEquals(30, back.getAge());
	}

	/**
	 * A class name that cannot be loaded must raise ClassNotFoundException instead of yielding
	 * null.
	 */
	@Test(expected = ClassNotFoundException.class)
	public void jsonToObjectOfMissingClassThrows() throws Exception {
		JSONUtils.JsonToObject("{\"Missing\":{}}", "com.zalroren.common.bean.Missing");
	}
}
