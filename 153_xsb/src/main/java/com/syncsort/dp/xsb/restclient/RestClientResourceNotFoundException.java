package com.syncsort.dp.xsb.restclient;

/**
 * A REST call of {@link RestClient} was answered with 404.
 */
public class RestClientResourceNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RestClientResourceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
