package com.syncsort.dp.xsb.commons.command;

import com.syncsort.dp.xsb.commons.XSBException;

/** A command did not finish within its timeout and was stopped. */
public class CommandTimeoutException extends XSBException {

	private static final long serialVersionUID = 1L;

	public CommandTimeoutException(String message) {
		super(message);
	}
}
