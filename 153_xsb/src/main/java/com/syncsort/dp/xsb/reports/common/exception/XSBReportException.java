package com.syncsort.dp.xsb.reports.common.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** A report could not be run or exported. */
public class XSBReportException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBReportException(String message) {
		super(message);
	}

	public XSBReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
