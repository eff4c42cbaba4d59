/*
 * Request body for one certificate in PEM text, with a flag that turns validation of that
 * certificate on or off.
 */
package com.seldevel.ecx.api.security.domain;

/**
 * Request body of a certificate given as PEM text.
 */
public class CertificateInput {

	private String name;
	private String type;
	private String crt;
	/**
	 * Starts as true, so a body that leaves the flag out keeps validation on; only an explicit
	 * false turns it off.
	 */
	private boolean validate = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCrt() {
		return crt;
	}

	public void setCrt(String crt) {
		this.crt = crt;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}
}
