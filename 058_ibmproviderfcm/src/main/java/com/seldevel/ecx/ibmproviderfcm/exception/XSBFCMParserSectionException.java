package com.seldevel.ecx.ibmproviderfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
@class : XSBFCMParserSectionException.java
@desc : this class represents an Exception related to parsing a section of FCM data
*/
public class XSBFCMParserSectionException extends XSBException {

	private static final long serialVersionUID = -5741559672189576583L;

	public XSBFCMParserSectionException() {
		super();
	}

	public XSBFCMParserSectionException(String message) {
		super(message);
	}
	
}
