/*
 * Spring controller advice that turns exceptions thrown by controllers into HTTP error responses
 * carrying a ControllerErrorMessage. Three CLI connection exceptions get their own handler
 * answering 400, and the CLI authorization exception gets one answering 401. For any exception
 * passed to getXSBExceptionStatus, the status comes from statusMap, which the constructor fills
 * with fully qualified class names. Anything not listed there falls back to 500.
 */
package com.seldevel.ecx.api.ibmfcm.controller;

import com.seldevel.ecx.ibmproviderfcm.exception.CLIConnectionAuthorizationException;
import com.seldevel.ecx.ibmproviderfcm.exception.CLIConnectionTimeoutException;
import com.seldevel.ecx.ibmproviderfcm.exception.CLIConnectionValidationException;
import com.seldevel.ecx.ibmproviderfcm.exception.CLIOpenSessionException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Maps FCM and CLI exceptions to HTTP error responses.
 */
@ControllerAdvice // automatically picks up handler methods from this class
public class FcmControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * Matching uses the exact runtime class name, so a subclass of a listed exception is not
	 * matched and gets 500 unless its own name is added. Entries are written only in the
	 * constructor.
	 */
	private Map<String, HttpStatus> statusMap = new HashMap<String, HttpStatus>();

	public FcmControllerExceptionHandler() {
		super();
		statusMap.put("com.syncsort.dp.xsb.commons.XSBInvalidPropertyException",
				HttpStatus.BAD_REQUEST);
		statusMap.put("com.syncsort.dp.xsb.commons.XSBInvalidParameterException",
				HttpStatus.BAD_REQUEST);
		statusMap.put("com.syncsort.dp.xsb.api.commons.exception.XSBUploadException",
				HttpStatus.INTERNAL_SERVER_ERROR);
		statusMap.put("com.syncsort.dp.xsb.api.commons.exception.XSBDownloadException",
				HttpStatus.INTERNAL_SERVER_ERROR);
		statusMap.put("com.syncsort.dp.xsb.commons.XSBAlreadyExistsException", HttpStatus.CONFLICT);
		statusMap.put("com.syncsort.dp.xsb.commons.io.XSBFileNotFoundException",
				HttpStatus.NOT_FOUND);
		statusMap.put("com.syncsort.dp.xsb.commons.XSBValidationException",
				HttpStatus.BAD_REQUEST);
		statusMap.put("com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException",
				HttpStatus.NOT_FOUND);
		// Socket failures and Spring's ResourceAccessException, both raised when a remote endpoint
		// can't be reached, are reported as 404 rather than 500.
		statusMap.put("java.net.SocketException",
				HttpStatus.NOT_FOUND);
		statusMap.put("org.springframework.web.client.ResourceAccessException",
				HttpStatus.NOT_FOUND);
		statusMap.put("com.syncsort.dp.xsb.commons.XSBNotFoundException",
				HttpStatus.NOT_FOUND);
		statusMap.put("com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound",
				HttpStatus.NOT_FOUND);
		statusMap.put("com.seldevel.ecx.api.ibmfcm.exception.XSBInvalidSiteException",
				HttpStatus.BAD_REQUEST);
		// Failures while running a CLI command or parsing its output are treated as server errors
		// (500).
		statusMap.put("com.seldevel.ecx.ibmproviderfcm.exception.CLIException",
				HttpStatus.INTERNAL_SERVER_ERROR);
		statusMap.put("com.seldevel.ecx.ibmproviderfcm.exception.CLIExecCommandException",
				HttpStatus.INTERNAL_SERVER_ERROR);
		statusMap.put("com.seldevel.ecx.ibmproviderfcm.exception.CLIResultParseException",
				HttpStatus.INTERNAL_SERVER_ERROR);
		statusMap.put("com.seldevel.ecx.ibmproviderfcm.exception.XSBParserException",
				HttpStatus.INTERNAL_SERVER_ERROR);
		statusMap.put("com.seldevel.ecx.ibmproviderfcm.exception.XSBNodeAlreadyExistsException",
				HttpStatus.BAD_REQUEST);
		// This entry covers only the exact CLIConnectionException class; the three connection
		// exceptions named in handleConnectionError are answered by that handler.
		statusMap.put("com.seldevel.ecx.ibmproviderfcm.exception.CLIConnectionException",
				HttpStatus.BAD_REQUEST);
		statusMap.put("com.seldevel.ecx.ibmproviderfcm.exception.XSBNoVcenterServerConfiguredException",
				HttpStatus.BAD_REQUEST);
		statusMap.put("com.seldevel.ecx.ibmproviderfcm.exception.XSBFCMVersionException",
				HttpStatus.BAD_REQUEST);
	}

	/**
	 * Exception Handler for CLIConnection Exception
	 */
	@ExceptionHandler({CLIOpenSessionException.class,CLIConnectionTimeoutException.class,CLIConnectionValidationException.class})
	public HttpEntity<ControllerErrorMessage> handleConnectionError(XSBException ex, Locale locale) {
		// The parameter type is XSBException, so every exception class listed in the annotation
		// has to be an XSBException for Spring to bind it here. Its params are passed with the
		// request locale to the inherited buildErrMsg.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		// Session-open, timeout and validation failures all count as bad input from the caller, so
		// the response is 400.
		return new ResponseEntity<ControllerErrorMessage>(errMsg,HttpStatus.BAD_REQUEST);
	}

	/**
	 * Exception Handler for CLI Connection Authorization Error
	 * Returns a 401 error.
	 */
	@ExceptionHandler(CLIConnectionAuthorizationException.class)
	public HttpEntity<ControllerErrorMessage> handleAuthenticationErorr(XSBException ex, Locale locale) {
		// The message is built the same way as for connection errors; only the status differs.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());

		return new ResponseEntity<ControllerErrorMessage>(errMsg,HttpStatus.UNAUTHORIZED);
	}

	/**
	 * Get the HTTP status from the mapping for the passed in exception.
	 *
	 * @param ex the exception we are getting the status for
	 * @return the status to use for the response
	 */
	protected HttpStatus getXSBExceptionStatus(Exception ex) {
		// For example, an XSBAlreadyExistsException yields
		// "com.syncsort.dp.xsb.commons.XSBAlreadyExistsException", which maps to 409 CONFLICT.
		String className = ex.getClass().getName();
		// Without this check, get would return null for an unlisted class such as
		// IllegalArgumentException, and no status would be set.
		if (!statusMap.containsKey(className)) {
			return HttpStatus.INTERNAL_SERVER_ERROR;
		}
		return statusMap.get(className);
	}
}
