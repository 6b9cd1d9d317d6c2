package com.zalroren.common.xml.jaxb;

/**
 * @ClassName: Item
 * @Description: 测试用的不带@XmlRootElement的JAXB类
 */
public class Item {

	public String name;
}
