package com.syncsort.dp.xsb.commons.type;

/** Reference to another resource by its href. */
public class ObjWithHref {

	private String href;

	public ObjWithHref() {
	}

	public ObjWithHref(String href) {
		this.href = href;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
