/*
 * Base for Call wrappers that replace how a request is executed: it stores a delegate and forwards
 * configuration, getUrl and restClient to it, while execute and executeFailNot2XX stay abstract
 * for subclasses. Chained setters return the decorator, so execution goes through its override
 * rather than the wrapped call.
 */
package com.seldevel.ecx.restclient.impl;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.ExceptionHandler;
import com.seldevel.ecx.restclient.RestClient;

import org.springframework.web.client.ResponseErrorHandler;

public abstract class ExecuteDecoratorCall implements Call {

	private final Call call;

	public ExecuteDecoratorCall(Call call) {
		this.call = call;
	}
	
	/**
	 * Lets subclasses reach the wrapped call from their execute implementations.
	 */
	public Call call() {
		return this.call;
	}
	
	/**
	 * The setters configure the wrapped call and return this decorator, so further chaining
	 * continues on the decorator.
	 */
	@Override
	public Call header(String key, String value) {
		this.call.header(key, value);
		return this;
	}

	@Override
	public <RequestBodyType> Call requestBody(RequestBodyType requestBody) {
		this.call.requestBody(requestBody);
		return this;
	}

	@Override
	public Call exceptionHandler(ExceptionHandler exceptionHandler) {
		this.call.exceptionHandler(exceptionHandler);
		return this;
	}
	
	@Override
	public Call errorHandler(ResponseErrorHandler errorHandler) {
		this.call.errorHandler(errorHandler);
		return this;
	}
	
	@Override
	public String getUrl() {
		return this.call.getUrl();
	}
	
	public RestClient restClient() {
		return this.call.restClient();
	}

}
