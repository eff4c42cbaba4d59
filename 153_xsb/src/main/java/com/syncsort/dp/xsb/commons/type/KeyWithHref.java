package com.syncsort.dp.xsb.commons.type;

/** Reference to a key (e.g. an SSH key) by its href, with the user name it belongs to. */
public class KeyWithHref extends ObjWithHref {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
