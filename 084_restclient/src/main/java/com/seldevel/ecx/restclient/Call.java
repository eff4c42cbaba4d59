/*
 * Fluent contract for one HTTP request: setters return a Call for chaining, then execute returns
 * the raw response or executeFailNot2XX returns only the body; the default errorHandler discards
 * its argument.
 */
package com.seldevel.ecx.restclient;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.ResponseErrorHandler;

public interface Call {
	
	<ResponseBodyType> ResponseEntity<ResponseBodyType> execute(HttpMethod method, Class<ResponseBodyType> clazz);
	<ResponseBodyType> ResponseBodyType executeFailNot2XX(HttpMethod method, Class<ResponseBodyType> clazz);
	
	Call header(String key, String value);
	<RequestBodyType> Call requestBody(RequestBodyType requestBody);
	Call exceptionHandler(ExceptionHandler exceptionHandler);
	
	default Call errorHandler(ResponseErrorHandler errorHandler) {
		return this;
	}
	
	String getUrl();
	RestClient restClient();
	
}
