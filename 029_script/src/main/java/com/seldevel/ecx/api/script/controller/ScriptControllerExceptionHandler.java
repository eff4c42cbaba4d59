/*
 * Turns exceptions thrown while serving script requests into HTTP error responses whose body is a
 * ControllerErrorMessage built from the exception and the request locale. Each handler fixes a
 * status: bad request for in-use, duplicate, already-existing, invalid-input, invalid-upload and
 * general script failures, and not found for missing records. The message is built by inherited
 * helpers, either buildErrMsg with an explicit status or buildErrHttyEntity.
 */
package com.seldevel.ecx.api.script.controller;

import com.seldevel.ecx.api.script.exception.ScriptCannotbeDeletedInUseException;
import com.seldevel.ecx.api.script.exception.ScriptDoesNotExistException;
import com.seldevel.ecx.api.script.exception.ScriptException;
import com.seldevel.ecx.api.script.exception.ScriptInvalidInputException;
import com.seldevel.ecx.api.script.exception.ScriptInvalidUploadException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class ScriptControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * The exception's own params are passed along so that the localized message can fill in values
	 * carried by the exception.
	 */
	@ExceptionHandler(value = {
			ScriptCannotbeDeletedInUseException.class,
			XSBDuplicateRecordException.class,
			XSBRecordAlreadyExistException.class,
			ScriptInvalidInputException.class,
			ScriptException.class})
	public HttpEntity<ControllerErrorMessage> handleBadRequest(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
	/**
	 * The parameter is a plain Exception, so there are no params to read, and an empty array is
	 * used.
	 */
	@ExceptionHandler(value = { XSBRecordDoesNotExistException.class })
	public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[0]);
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}
	
	/**
	 * ScriptStore sets the requested id as this exception's params, so the not-found message can
	 * name the script that was asked for.
	 */
	@ExceptionHandler(value = { ScriptDoesNotExistException.class })
	public HttpEntity<ControllerErrorMessage> handleSpecificNotFound(XSBException ex, Locale locale) {
		return buildErrHttyEntity(HttpStatus.NOT_FOUND, ex, locale, ex.getParams());
	}
	
	/**
	 * Upload validation failures count as client errors, not server errors.
	 */
	@ExceptionHandler(value = { ScriptInvalidUploadException.class })
	public HttpEntity<ControllerErrorMessage> handleInvalidUpload(XSBException ex, Locale locale) {
		return buildErrHttyEntity(HttpStatus.BAD_REQUEST, ex, locale, ex.getParams());
	}
	
}
