/*
 * Maps exceptions raised by the Pure Storage API and its provider client to HTTP error replies.
 * Each handler builds the body with the inherited buildErrMsg from the exception, the request
 * locale and the exception's params, and the handlers differ only in the status. Missing records
 * or sites get 404, while duplicate hosts, connection failures and unsupported array API versions
 * get 400. Authentication, user and login failures get 401, and PureGenericException supplies its
 * own status.
 */
package com.seldevel.ecx.api.purestorage.controller;

import com.seldevel.ecx.api.purestorage.domain.PureStorageConnectionException;
import com.seldevel.ecx.api.purestorage.domain.PureStorageDefaultSiteDoesNotExistException;
import com.seldevel.ecx.api.purestorage.domain.PureStorageDuplicateHostException;
import com.seldevel.ecx.api.purestorage.domain.PureStorageLoginException;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSiteDoesNotExistException;
import com.seldevel.ecx.api.purestorage.domain.PureStorageUserNotFoundException;
import com.seldevel.ecx.purestorageprovider.exception.PureAPIVersionNotSupportException;
import com.seldevel.ecx.purestorageprovider.exception.PureAuthException;
import com.seldevel.ecx.purestorageprovider.exception.PureGenericException;
import com.seldevel.ecx.purestorageprovider.exception.PureObjectNotFoundException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class PureStorageControllerExceptionHandler extends ControllerExceptionHandler {
	/**
	 * Every type listed here is received as an XSBException, so getParams can supply the arguments
	 * for the localized message.
	 */
	@ExceptionHandler({
		XSBRecordDoesNotExistException.class, 
		PureStorageSiteDoesNotExistException.class,
		PureStorageDefaultSiteDoesNotExistException.class, 
		PureObjectNotFoundException.class })
	public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}

	/**
	 * Duplicate hosts, unreachable arrays and unsupported API versions count as client input
	 * errors.
	 */
	@ExceptionHandler({
		PureStorageDuplicateHostException.class, 
		PureStorageConnectionException.class,
		PureAPIVersionNotSupportException.class })
	public HttpEntity<ControllerErrorMessage> HandleBadRequest(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	/**
	 * Rejected credentials and unknown users are reported as 401 rather than 404.
	 */
	@ExceptionHandler({
	    PureAuthException.class, 
	    PureStorageUserNotFoundException.class,
	    PureStorageLoginException.class})
	public HttpEntity<ControllerErrorMessage> HandleUnAuth(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.UNAUTHORIZED);
	}
	
    /**
     * The status comes from the exception itself, so this one type can produce whatever HTTP code
     * it carries.
     */
    @ExceptionHandler(PureGenericException.class)
    public HttpEntity<ControllerErrorMessage> HandlePureGeneric(PureGenericException ex, Locale locale) {
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, ex.getStatusCode());
    }

	
}
