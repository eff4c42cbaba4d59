/*
 * Carries the site a failed REST request targeted and, when known, its HTTP status. The one- and
 * two-argument constructors delegate to the three-argument one, leaving statusCode and possibly
 * the cause null.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import org.springframework.http.HttpStatus;

/**
 * Wrapper for REST API request errors
 */
public class GetRestObjectException extends RecoveryJobException {
	private final HttpStatus statusCode;
	private final String site;

	private static final long serialVersionUID = -5355002200770741899L;

	public GetRestObjectException(String site) {
		this(site, null, null);
	}

	public GetRestObjectException(String site, Throwable e) {
		this(site, null, e);
	}

	public GetRestObjectException(String site, HttpStatus statusCode, Throwable e) {
		super(e);
		this.site = site;
		this.statusCode = statusCode;
	}

	public HttpStatus getStatusCode() {
		return statusCode;
	}

	public String getSite() {
		return site;
	}
}
