package com.seldevel.ecx.restclient.impl;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.ExceptionHandler;
import com.seldevel.ecx.restclient.RestClient;

import org.springframework.web.client.ResponseErrorHandler;

/**
 * Forwards all configuration to the wrapped call and leaves execute and executeFailNot2XX to
 * subclasses.
 */
public abstract class ExecuteDecoratorCall implements Call {

	private final Call call;

	public ExecuteDecoratorCall(Call call) {
		this.call = call;
	}
	
	public Call call() {
		return this.call;
	}
	
	/**
	 * The setters return the wrapped call's result, not this decorator, so further chaining
	 * continues on the inner call.
	 */
	@Override
	public Call header(String key, String value) {
		return this.call.header(key, value);
	}

	@Override
	public <RequestBodyType> Call requestBody(RequestBodyType requestBody) {
		return this.call.requestBody(requestBody);
	}

	@Override
	public Call exceptionHandler(ExceptionHandler exceptionHandler) {
		return this.call.exceptionHandler(exceptionHandler);
	}
	
	@Override
	public Call errorHandler(ResponseErrorHandler errorHandler) {
		return this.call.errorHandler(errorHandler);
	}
	
	@Override
	public String getUrl() {
		return this.call.getUrl();
	}
	
	public RestClient restClient() {
		return this.call.restClient();
	}

}
