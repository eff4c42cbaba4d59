/*
 * A distinct XSBException type for an existing replication relationship, built with a message or
 * with a message and cause.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a replication relationship already exists. */
public class RelationShipAlreadyExists extends XSBException {

	/**
	 * Fixed here, not derived from the class by serialization.
	 */
	private static final long serialVersionUID = 1L;

	public RelationShipAlreadyExists(String message) {
		super(message);
	}

	public RelationShipAlreadyExists(String message, Throwable cause) {
		super(message, cause);
	}
}
