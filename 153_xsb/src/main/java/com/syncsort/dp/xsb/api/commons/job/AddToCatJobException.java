package com.syncsort.dp.xsb.api.commons.job;

import com.syncsort.dp.xsb.commons.XSBException;

/** Adding a node to its catalog job, or starting that job, failed. */
public class AddToCatJobException extends XSBException {

	private static final long serialVersionUID = 1L;

	public AddToCatJobException(String message) {
		super(message);
	}

	public AddToCatJobException(String message, Throwable cause) {
		super(message, cause);
	}
}
