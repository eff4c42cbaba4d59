/*
 * Maps the application module's exceptions to HTTP error responses, each carrying a
 * ControllerErrorMessage built by the inherited buildErrMsg with the request locale.
 * XSBResourceNotFound and ApplicationServerNotExistException become 404 Not Found, and
 * InvalidApplicationTypeException becomes 400 Bad Request.
 */
package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.domain.ApplicationServerNotExistException;
import com.seldevel.ecx.api.application.domain.InvalidApplicationTypeException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class ApplicationControllerExceptionHandler extends ControllerExceptionHandler {

	@ExceptionHandler(XSBResourceNotFound.class)
	public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale) {
		// The exception's message text is the only argument, while the two other handlers pass the
		// parameters the exception already carries.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}
	
	/**
	 * AppControllerInfos.getInfo throws this when a type is found neither in memory nor in the
	 * database, so an unknown type in a request ends as 400.
	 */
	@ExceptionHandler(InvalidApplicationTypeException.class)
	public HttpEntity<ControllerErrorMessage> handleCommunication(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(ApplicationServerNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleApplicationServerNotExistExceptionException(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}
	
}
