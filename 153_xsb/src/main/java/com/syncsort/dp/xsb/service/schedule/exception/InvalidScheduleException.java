package com.syncsort.dp.xsb.service.schedule.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * A schedule (trigger type and frequency) is not valid.
 */
public class InvalidScheduleException extends XSBException {

	private static final long serialVersionUID = 1L;

	public InvalidScheduleException(String message) {
		super(message);
	}
}
