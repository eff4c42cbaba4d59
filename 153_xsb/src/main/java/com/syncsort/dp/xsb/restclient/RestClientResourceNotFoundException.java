package com.syncsort.dp.xsb.restclient;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * A REST call of {@link RestClient} was answered with 404.
 */
public class RestClientResourceNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;

	public RestClientResourceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
