/*
 * Runs a REST call passed as a Supplier and maps its outcome. A 200 body is converted and wrapped
 * in an Optional. A 403, whether a status or an exception, becomes
 * ApiTokenAuthenticationFailedException. A 405 client error becomes UnsupportedOperationException,
 * and a ResourceAccessException becomes HostUnreachableException. Other failures are logged and
 * yield empty or the caller's fallback. The two shorter handle overloads delegate to the full one
 * with an identity converter and an empty fallback. It also logs failed pings and waits between
 * them, and logs file-write errors.
 */
package com.seldevel.ecx.vadp.remote.client.rest;

import com.seldevel.ecx.vadp.common.error.ApiTokenAuthenticationFailedException;
import com.seldevel.ecx.vadp.common.error.HostUnreachableException;
import com.seldevel.ecx.vadp.remote.client.ClientRequest;
import com.seldevel.ecx.vadp.util.TimeUtility;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;

public class RestRemoteVadpClientErrorHandler {

	private static final Logger logger = LoggerFactory.getLogger(RestRemoteVadpClientErrorHandler.class);
	
	public <T> Optional<T> handle(String url,
			Supplier<ResponseEntity<T>> func) {
		return handle(url, func, Function.identity());
	}
	
	public <T, R> Optional<R> handle(String url, 
			Supplier<ResponseEntity<T>> func, 
			Function<T, R> responseConverter) {
		return handle(url, func, Optional::empty, responseConverter);
	}

	public <T, R> Optional<R> handle(String url,
			Supplier<ResponseEntity<T>> func, 
			Supplier<Optional<R>> onException, 
			Function<T, R> responseConverter) {
		try {
			ResponseEntity<T> response = func.get();
			// assertResponseIsOk runs inside this try, so a converter exception such as
			// NumberFormatException reaches the last catch and yields onException's result.
			return assertResponseIsOk(response, url, responseConverter, onException);
		} catch(HttpClientErrorException e) {
			return handleClientError(url, e);
		} catch(ApiTokenAuthenticationFailedException e) {
			throw e;
		} catch(ResourceAccessException e) {
			logError(url, e);
			throw new HostUnreachableException();
		} catch(Exception e) {
			logError(url, e);
			return onException.get();
		}
	}

	private static <T, R> Optional<R> assertResponseIsOk(ResponseEntity<T> response,
			String url, Function<T, R> bodyConverter, Supplier<Optional<R>> other) {
		// Only an exact 200 counts as success, so a 201 or 204 returned without an exception goes
		// to the fallback.
		if(response.getStatusCode().equals(HttpStatus.FORBIDDEN)) {
			throw apiTokenAuthenticationFailedForUrl(url);
		} else if(!response.getStatusCode().equals(HttpStatus.OK)) {
			logger.info("Failed to retrieve data from VADP (URL: "+url+"): response code was "+response.getStatusCodeValue());
			return other.get();
		} else {
			T body = response.getBody();
			R convertedBody = bodyConverter.apply(body);
			// A null body, or a converter that returns null, gives an empty Optional.
			return Optional.ofNullable(convertedBody);
		}
	}

	private static <T> Optional<T> handleClientError(String url,
			HttpClientErrorException e) {
		if(e.getStatusCode().equals(HttpStatus.FORBIDDEN)) {
			throw apiTokenAuthenticationFailedForUrl(url);
		} else if(e.getStatusCode().equals(HttpStatus.METHOD_NOT_ALLOWED)){
			// RestRemoteVadpClient.isReachable catches this to fall back to its legacy check.
			throw new UnsupportedOperationException();
		} else {
			logError(url, e);
			return Optional.empty();
		}
	}

	private static ApiTokenAuthenticationFailedException apiTokenAuthenticationFailedForUrl(String url) {
		return new ApiTokenAuthenticationFailedException("Request to URL \""+url+"\" failed due to incorrect API token");
	}

	public static void logError(String url, Exception e) {
		logger.info("Failed to retrieve data from VADP (URL: "+url+"): "+e.getClass().getName(), e);
	}

	/**
	 * Logs the attempt number and then calls TimeUtility.sleepFor with intervalInMs, so the wait
	 * between ping attempts happens here.
	 */
	public void handleFailedPing(ClientRequest endpoint, long retryCount, long intervalInMs, int retriesExecuted) {
		logger.info("Failed to ping host at "+endpoint.getIpAddress()+" (attempt "+retriesExecuted+" of "+retryCount+", interval: "+intervalInMs+" ms)");
		TimeUtility.sleepFor(intervalInMs);
	}
	
	/**
	 * Returning null lets the caller's converter yield null, which the handler wraps into an empty
	 * result.
	 */
	public File handleZipError(String url, IOException e) {
		logError(url, e);
		return null;
	}
}
