package com.syncsort.dp.xsb.commons.parser.processor;

/** An output item ("#CHILD key:value") and the item it belongs to ("#PARENT key:value"). */
public class Child {

	private String childKey;
	private String childValue;
	private String parentKey;
	private String parentValue;

	public String getChildKey() {
		return childKey;
	}

	public String getChildValue() {
		return childValue;
	}

	public String getParentKey() {
		return parentKey;
	}

	public String getParentValue() {
		return parentValue;
	}

	void setChild(String key, String value) {
		this.childKey = key;
		this.childValue = value;
	}

	void setParent(String key, String value) {
		this.parentKey = key;
		this.parentValue = value;
	}
}
