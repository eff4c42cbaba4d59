package com.seldevel.ecx.ibmproviderfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
@class : XSBParserException.java
@desc : this class represents an Exception related to parsing data
*/
public class XSBParserException extends XSBException {

	private static final long serialVersionUID = -1233796907561295763L;

	public XSBParserException() {
		super();
	}

	public XSBParserException(String message) {
		super(message);
	}

	public XSBParserException(String message, Throwable e) {
		super(message, e);
	}
}
