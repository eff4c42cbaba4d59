/*
 * Lets callers judge a response body as failed and extract its message.
 */
package com.seldevel.ecx.restclient;

public interface ExceptionHandler {
	
	boolean isFailure(Object responseBody);
	String getMessage(Object responseBody);

}
