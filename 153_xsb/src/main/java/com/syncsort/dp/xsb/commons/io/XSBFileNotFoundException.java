package com.syncsort.dp.xsb.commons.io;

import com.syncsort.dp.xsb.commons.XSBException;

/** A file to read does not exist. */
public class XSBFileNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBFileNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
