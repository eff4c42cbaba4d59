/*
 * Serializable wrapper around a session id string. toString returns the bare id, so it reads as
 * the id itself in messages.
 */
package com.syncsort.dp.xsb.commons;

import java.io.Serializable;

/** Identifies a logged-in session. */
public class SessionIdentifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	public SessionIdentifier(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
