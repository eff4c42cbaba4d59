/*
 * Exception carrying the HTTP status of a failed plugin call, so callers can test it with
 * statusIs.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.syncsort.dp.xsb.commons.XSBException;

import org.springframework.http.HttpStatus;

public class ClientCallFailedException extends XSBException {

	private static final long serialVersionUID = 4213775020126777233L;

	private final HttpStatus status;

	public ClientCallFailedException(HttpStatus status) {
		this.status = status;
	}

	public boolean statusIs(HttpStatus status) {
		// Throws NullPointerException if the exception was built with a null status.
		return this.status.equals(status);
	}

}
