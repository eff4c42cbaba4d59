package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when an aggregate has too little free space. */
public class AggregateFreeSpaceError extends XSBException {

	private static final long serialVersionUID = 1L;

	public AggregateFreeSpaceError(String message) {
		super(message);
	}

	public AggregateFreeSpaceError(String message, Throwable cause) {
		super(message, cause);
	}
}
