/*
 * Wraps one REST Call for a Connection and runs it with this service's error handling and
 * authentication. execute attaches the connection's cached token and runs the call. If that throws
 * UnauthorizedRestException, which OssmErrorHandler raises for a 401, it asks the connection to
 * refresh that token and retries once. It then logs the response as indented JSON unless the URL
 * contains "bundle". OssmErrorHandler maps each error status to a specific rest exception carrying
 * the body's "error" text, and OssmExceptionHandler treats no body as a failure, so success rests
 * on status codes alone. requestBody and header change the wrapped Call and return this for
 * chaining.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.ExceptionHandler;
import com.seldevel.ecx.restclient.exception.BadGatewayRestException;
import com.seldevel.ecx.restclient.exception.ClientRestException;
import com.seldevel.ecx.restclient.exception.ForbiddenRestException;
import com.seldevel.ecx.restclient.exception.GatewayTimeoutRestException;
import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.restclient.exception.ServerRestException;
import com.seldevel.ecx.restclient.exception.ServiceUnavailableRestException;
import com.seldevel.ecx.restclient.exception.StatusRestException;
import com.seldevel.ecx.restclient.exception.UnauthorizedRestException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.web.client.DefaultResponseErrorHandler;

public class OssmCall {
	private static final Logger logger = LoggerFactory.getLogger(OssmCall.class);
	private final Connection connection;
	private final Call call;
	/**
	 * Both handlers keep no state, so one static instance of each is shared by every OssmCall.
	 */
	private static final ExceptionHandler exceptionHandler = new OssmExceptionHandler();
	private static final OssmErrorHandler errorHandler = new OssmErrorHandler();

	public OssmCall(Connection connection, Call call) {
		this.connection = connection;
		this.call = call;
	}

	public <ResponseBodyType> ResponseBodyType execute(HttpMethod method, Class<ResponseBodyType> clazz) {
		ResponseBodyType responseBodyType = null;
		Auth auth = connection.getToken();
		// The same Call object is reused on retry, so the refreshed token's addAuthorization is
		// applied to it again before the second attempt.
		auth.addAuthorization(call);
		logger.info("OSSM api call ::"+method.toString()+" "+this.call.getUrl());
		try {
			responseBodyType = this.call.errorHandler(errorHandler).exceptionHandler(exceptionHandler)
					.executeFailNot2XX(method, clazz);
		} catch (UnauthorizedRestException e) {
			auth = connection.refreshToken(auth);
			auth.addAuthorization(call);
			responseBodyType = this.call.errorHandler(errorHandler).exceptionHandler(exceptionHandler)
					.executeFailNot2XX(method, clazz);
		}
		// Logging is skipped for a null body and for any URL containing "bundle"; in every case
		// the body is returned untouched.
		if ((responseBodyType != null) && !(this.call.getUrl().contains("bundle"))) {
			try {
				// A new ObjectMapper is built for each logged response; a serialization failure is
				// only logged and does not affect the return value.
				ObjectMapper mapper = new ObjectMapper();
				mapper.enable(SerializationFeature.INDENT_OUTPUT);
				String json = mapper.writeValueAsString(responseBodyType);
				logger.info("Respone Body :: "+json);
			} catch (JsonProcessingException e) {
				logger.info("jason parse exception "+e);
			}
		}
		return responseBodyType;
	}

	/**
	 * Runs without attaching or refreshing any token, so a 401 here propagates to the caller as
	 * UnauthorizedRestException.
	 */
	public <ResponseBodyType> ResponseBodyType executeNoToken(HttpMethod method, Class<ResponseBodyType> clazz) {

		return this.call.errorHandler(errorHandler).exceptionHandler(exceptionHandler).executeFailNot2XX(method, clazz);
	}

	public <RequestBodyType> OssmCall requestBody(RequestBodyType requestBody) {
		
		// A body Jackson cannot serialize is only logged here; it is still set on the call below.
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			mapper.writeValueAsString(requestBody);
		} catch (JsonProcessingException e) {
			logger.info("jason parse exception "+e);
		}
		
		this.call.requestBody(requestBody);
		return this;
	}

	public OssmCall header(String key, String value) {
		this.call.header(key, value);
		return this;
	}

	public static class OssmExceptionHandler implements ExceptionHandler {

		/**
		 * Always false, so the rest client never judges a response body to be a failure and
		 * decisions rest on the status checks in OssmErrorHandler.
		 */
		@Override
		public boolean isFailure(Object responseBody) {
			// We have to rely on HTTP status codes
			return false;
		}

		@Override
		public String getMessage(Object responseBody) {
			return null;
		}
	}

	public static class OssmErrorHandler extends DefaultResponseErrorHandler {

		@Override
		public void handleError(ClientHttpResponse response) throws IOException {
			// Specific statuses are checked before the 4xx and 5xx ranges, so 404 raises
			// NotFoundRestException rather than ClientRestException, while 418 falls to
			// ClientRestException and 500 to ServerRestException.
			HttpStatus code = response.getStatusCode();
			String message = getOssmErrorMsg(response);
			if (HttpStatus.NOT_FOUND == code) {
				throw new NotFoundRestException(code, message);
			} else if (HttpStatus.UNAUTHORIZED == code) {
				throw new UnauthorizedRestException(code, message);
			} else if (HttpStatus.FORBIDDEN == code) {
				throw new ForbiddenRestException(code, message);
			} else if (HttpStatus.SERVICE_UNAVAILABLE == code) {
				throw new ServiceUnavailableRestException(code, message);
			} else if (HttpStatus.BAD_GATEWAY == code) {
				throw new BadGatewayRestException(code, message);
			} else if (HttpStatus.GATEWAY_TIMEOUT == code) {
				throw new GatewayTimeoutRestException(code, message);
			} else if (code.is4xxClientError()) {
				throw new ClientRestException(code, message);
			} else if (code.is5xxServerError()) {
				throw new ServerRestException(code, message);
			} else {
				// Any error status outside the 4xx and 5xx ranges ends here.
				throw new StatusRestException(code, message);
			}
		}

		/**
		 * Reads the body as a JSON object with case-insensitive keys and returns its "error"
		 * entry, so {"Error":"bad id"} gives "bad id". An unreadable or non-JSON body, or one
		 * without that key, yields null.
		 */
		private static String getOssmErrorMsg(ClientHttpResponse response) {
			try {
				// Inputstream to String
				String message = IOUtils.toString(response.getBody());
				ObjectMapper mapper = new ObjectMapper();
				@SuppressWarnings("unchecked")
				Map<String, String> error = (Map<String, String>) mapper.readValue(message,
						LinkedCaseInsensitiveMap.class);
				return error.get("error");
			} catch (Exception e) {
				return null;
			}
		}
	}
}
