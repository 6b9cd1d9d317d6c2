/*
 * Plain bean with a name and an age, used as round-trip data by the JSON, JAXB and XStream tests.
 */
package com.zalroren.common.bean;

/**
 * @ClassName: Person
 * @Description: 测试用的普通Bean（其包内没有ObjectFactory）
 */
public class Person {

	private String name;

	private int age;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(final int age) {
		this.age = age;
	}
}
