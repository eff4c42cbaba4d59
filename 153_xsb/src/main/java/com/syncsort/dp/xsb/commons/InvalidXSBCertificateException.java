/*
 * Unchecked, message-only XSBException; its translation key defaults to this class's name.
 */
package com.syncsort.dp.xsb.commons;

public class InvalidXSBCertificateException extends XSBException {

	private static final long serialVersionUID = 1L;

	public InvalidXSBCertificateException(String message) {
		super(message);
	}
}
