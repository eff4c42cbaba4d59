/*
 * An XSBException subtype, created either without a message or with one passed to the superclass.
 */
package com.syncsort.dp.xsb.commons;

public class XSBPluginNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBPluginNotFoundException() {
		super();
	}

	public XSBPluginNotFoundException(String message) {
		super(message);
	}
}
