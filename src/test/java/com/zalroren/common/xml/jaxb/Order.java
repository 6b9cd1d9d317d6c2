/*
 * JAXB test type written as root element order, its fields as child elements.
 */
package com.zalroren.common.xml.jaxb;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * @ClassName: Order
 * @Description: 测试用的带@XmlRootElement的JAXB类
 */
@XmlRootElement(name = "order")
public class Order {

	public int id;

	public String item;
}
