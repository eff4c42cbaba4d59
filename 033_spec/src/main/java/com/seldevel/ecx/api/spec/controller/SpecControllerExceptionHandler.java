/*
 * Controller advice turning the listed spec exceptions into error responses. The constructor fills
 * a map from exception class to HTTP status. The handler builds the message body with the
 * inherited buildErrMsg, using the exception's params and the request locale, and takes the status
 * from that map.
 */
package com.seldevel.ecx.api.spec.controller;

import com.seldevel.ecx.api.spec.exception.ApplicationTemplateDoesNotExistException;
import com.seldevel.ecx.api.spec.exception.ApplicationTemplateNameAlreadyExistException;
import com.seldevel.ecx.api.spec.exception.StoragePorfileUnsupportedOptionsException;
import com.seldevel.ecx.api.spec.exception.StorageProfileDoesNotExistException;
import com.seldevel.ecx.api.spec.exception.StorageProfileNameAlreadyExistException;
import com.seldevel.ecx.api.spec.exception.StorageProfileNameNotAllowedException;
import com.seldevel.ecx.api.spec.exception.XSBStorProfCannotDeleteInUseException;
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

@ControllerAdvice
public class SpecControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * Keyed by exact runtime class, so a subclass of a listed exception that is not itself put
	 * here finds no entry.
	 */
	Map<Class, HttpStatus> statusCodes = new HashMap<Class, HttpStatus>();

	public SpecControllerExceptionHandler() {
		super();
		statusCodes.put(StorageProfileDoesNotExistException.class,
				HttpStatus.NOT_FOUND);
		
		statusCodes.put(XSBStorProfCannotDeleteInUseException.class,
				HttpStatus.BAD_REQUEST);
		
		statusCodes.put(StorageProfileNameAlreadyExistException.class,
				HttpStatus.BAD_REQUEST);

		statusCodes.put(ApplicationTemplateDoesNotExistException.class,
				HttpStatus.NOT_FOUND);
		statusCodes.put(ApplicationTemplateNameAlreadyExistException.class,
				HttpStatus.BAD_REQUEST);
		statusCodes.put(StoragePorfileUnsupportedOptionsException.class,
				HttpStatus.BAD_REQUEST);
		statusCodes.put(StorageProfileNameNotAllowedException.class,
				HttpStatus.BAD_REQUEST);

	}

	/**
	 * The parameter is typed XSBException, so each listed exception must be an XSBException for
	 * Spring to bind it.
	 */
	@ExceptionHandler({ StorageProfileDoesNotExistException.class,	
		                XSBStorProfCannotDeleteInUseException.class,
		    			StorageProfileNameAlreadyExistException.class,
		    			ApplicationTemplateDoesNotExistException.class,
		    			ApplicationTemplateNameAlreadyExistException.class,
		    			StoragePorfileUnsupportedOptionsException.class,
		    			StorageProfileNameNotAllowedException.class })
	public HttpEntity<ControllerErrorMessage> handleExceptions(
			XSBException exception, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(exception, locale,
				exception.getParams());

		// Looked up with getClass(), so only the exact classes registered in the constructor
		// resolve to a status.
		return new ResponseEntity<ControllerErrorMessage>(errMsg,
				statusCodes.get(exception.getClass()));
	}
}
