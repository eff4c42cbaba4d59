/*
 * Message-only XSBException. It does not extend XSBCommunicationException, so catching that type
 * misses it.
 */
package com.syncsort.dp.xsb.commons;

public class XSBCommunicationTimeOutException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBCommunicationTimeOutException(String message) {
		super(message);
	}
}
