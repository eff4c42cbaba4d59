/*
 * An XSBException subtype with only a no-argument constructor, so it carries no message.
 */
package com.syncsort.dp.xsb.commons;

public class XSBSessionDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBSessionDoesNotExistException() {
		super();
	}
}
