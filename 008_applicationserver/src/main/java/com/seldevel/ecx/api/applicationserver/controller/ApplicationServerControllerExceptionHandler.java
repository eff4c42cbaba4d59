/*
 * Maps exceptions raised while controllers handle requests to HTTP error responses whose body is a
 * ControllerErrorMessage. Spring picks the handler whose declared exception types match the thrown
 * exception. Each handler builds its message through helpers inherited from
 * ControllerExceptionHandler and passes the request locale to them. Missing records and resources
 * answer 404; conflicts, invalid arguments and failed server connections or tests answer 400;
 * authorization and socket connect failures answer 401; catalog add jobs answer 403.
 */
package com.seldevel.ecx.api.applicationserver.controller;

import com.seldevel.ecx.api.applicationserver.exception.ApplicationCredentialAlreadyExistException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationCredentialDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationDiskDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationVersionDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationVolumeDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.application.exception.AppServerTestException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerConnectException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerDuplicateHostException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerInvalidArgumentException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerTypeMismatchException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJobException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.ServerConnectException;

import java.net.ConnectException;
import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class ApplicationServerControllerExceptionHandler extends ControllerExceptionHandler {

    /**
     * Generic record-lookup failures are not read for parameters of their own, so the exception
     * message is passed as the only message argument.
     */
    @ExceptionHandler(value = XSBRecordDoesNotExistException.class)
    public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale) {
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
    }
    
    /**
     * A server type mismatch is grouped with the missing-item cases, so it also answers 404.
     */
    @ExceptionHandler(value = {ApplicationServerDoesNotExistException.class,
    								ApplicationCredentialDoesNotExistException.class,
    								ApplicationVolumeDoesNotExistException.class,
    								ApplicationDiskDoesNotExistException.class,
    								ApplicationVersionDoesNotExistException.class,
    								ApplicationServerTypeMismatchException.class})
    public HttpEntity<ControllerErrorMessage> handleSpecificNotFound(XSBException ex, Locale locale) {
    	// The XSBException parameter gives access to getParams, so the message can name the
    	// specific item. The inherited helper builds both the message and the response, unlike the
    	// other handlers here, which wrap the message themselves.
    	return buildErrHttyEntity(HttpStatus.NOT_FOUND, ex, locale, ex.getParams());
    }
    
    /**
     * ServerConnectException from the shared provider layer lands here with the
     * application-specific connect exception, so both answer 400. A plain
     * java.net.ConnectException goes to the 401 handler below.
     */
    @ExceptionHandler(value = {ApplicationCredentialAlreadyExistException.class, 
    								ApplicationServerInvalidArgumentException.class, 
    								ApplicationServerDuplicateHostException.class,
    								ApplicationServerConnectException.class,
    								ServerConnectException.class,
    								AppServerTestException.class})
    public HttpEntity<ControllerErrorMessage> handleBadRequestExcpeption(XSBException ex, Locale locale) {
    	ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }
    
    /**
     * Authorization failures and raw socket connect failures share this handler, which passes the
     * exception message as the single parameter.
     */
    @ExceptionHandler(value = {XSBAuthorizationException.class, ConnectException.class})
	public HttpEntity<ControllerErrorMessage> handleAuthorizationException(final Exception ex, Locale locale) {
	    final ControllerErrorMessage err = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
	    return new ResponseEntity<>(err, HttpStatus.UNAUTHORIZED);
	}
    
    /**
     * Failures of a catalog add job answer 403, again with the exception message as the only
     * parameter.
     */
    @ExceptionHandler(value = {AddToCatJobException.class})
	public HttpEntity<ControllerErrorMessage> handleAddToCatJobException(final Exception ex, Locale locale) {
	    final ControllerErrorMessage err = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
	    return new ResponseEntity<>(err, HttpStatus.FORBIDDEN);
	}
    
}
