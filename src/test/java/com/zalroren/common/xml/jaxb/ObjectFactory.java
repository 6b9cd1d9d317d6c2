/*
 * Factory for Order and Item; the JAXB plus-unmarshal tests rely on this package having one,
 * unlike Person's.
 */
package com.zalroren.common.xml.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * @ClassName: ObjectFactory
 * @Description: 测试用JAXB包的ObjectFactory
 */
@XmlRegistry
public class ObjectFactory {

	public Order createOrder() {
		return new Order();
	}

	public Item createItem() {
		return new Item();
	}
}
