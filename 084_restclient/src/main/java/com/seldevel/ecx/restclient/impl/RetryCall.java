/*
 * Wraps a Call so that both execute methods run it again while the RestException is a connection
 * error. Attempt 0 is the first try, and each failure sleeps for the delay before the next. So
 * maxRetries 2 allows three tries in all. Any other RestException, or a connection error after the
 * last retry, is rethrown unchanged.
 */
package com.seldevel.ecx.restclient.impl;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.exception.RestException;

/**
 * Repeats a call that could not reach the server, up to the given number of retries, waiting
 * the given delay (ms) between tries.
 */
public class RetryCall extends ExecuteDecoratorCall {

	private final int maxRetries;
	private final int delay;

	public RetryCall(Call call, int maxRetries, int delay) {
		super(call);
		this.maxRetries = maxRetries;
		this.delay = delay;
	}

	@Override
	public <ResponseBodyType> ResponseEntity<ResponseBodyType> execute(HttpMethod method, Class<ResponseBodyType> clazz) {
		for (int attempt = 0;; attempt++) {
			try {
				return call().execute(method, clazz);
			} catch (RestException e) {
				// retryOrThrow returns only when another try should follow; otherwise it throws,
				// which ends the loop.
				retryOrThrow(e, attempt);
			}
		}
	}

	@Override
	public <ResponseBodyType> ResponseBodyType executeFailNot2XX(HttpMethod method, Class<ResponseBodyType> clazz) {
		for (int attempt = 0;; attempt++) {
			try {
				return call().executeFailNot2XX(method, clazz);
			} catch (RestException e) {
				retryOrThrow(e, attempt);
			}
		}
	}

	private void retryOrThrow(RestException e, int attempt) {
		if (!e.isConnectionError() || attempt >= maxRetries) {
			throw e;
		}
		try {
			Thread.sleep(delay);
		} catch (InterruptedException ie) {
			// Restores the interrupt flag and gives up with the last error instead of retrying.
			Thread.currentThread().interrupt();
			throw e;
		}
	}
}
