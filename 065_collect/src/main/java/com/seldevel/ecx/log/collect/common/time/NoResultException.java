package com.seldevel.ecx.log.collect.common.time;

/**
 * Thrown when a timed execution yields no result.
 */
public class NoResultException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoResultException(String message, Throwable cause) {
		super(message, cause);
	}
}
