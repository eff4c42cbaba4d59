package com.seldevel.ecx.ibmproviderfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
@class : XSBFCMParserBackupException.java
@desc : this class represents an Exception related to parsing FCM backup data
*/
public class XSBFCMParserBackupException extends XSBException {

	private static final long serialVersionUID = 2773196777774919646L;

	public XSBFCMParserBackupException() {
		super();
	}

	public XSBFCMParserBackupException(String message) {
		super(message);
	}
	
}
