package com.syncsort.dp.xsb.resourceprovider.misc;

/** A credential that also names the identity (user or key) it came from by its href. */
public class CredentialWithHRef extends Credential {

	private String href;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
