/*
 * Turns the three custom exceptions thrown by the catalog controller into ErrorResponse bodies
 * with an HTTP status, while the inherited base class goes on handling Spring MVC's standard
 * exceptions. File-system and process failures both give 500 with the custom message and, when a
 * cause is wrapped, that cause's message as well. A missing or invalid session gives 401 and
 * carries only its error message.
 */
package com.seldevel.ecx.catalogmanager.controller;

import com.seldevel.ecx.catalogmanager.controller.exception.ErrorResponse;
import com.seldevel.ecx.catalogmanager.controller.exception.FileSystemException;
import com.seldevel.ecx.catalogmanager.controller.exception.ProcessException;
import com.seldevel.ecx.catalogmanager.controller.exception.SessionDoesNotExistsException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class CatalogManagerControllerExceptionHandler extends ResponseEntityExceptionHandler {

	 @ExceptionHandler(FileSystemException.class)
	 protected ResponseEntity<ErrorResponse> handleFileSystemException(FileSystemException fex) {
		ErrorResponse error = new ErrorResponse();
		error.setMessage(fex.getCustomErrorMessage());
		// The exception message field stays unset when no cause was wrapped, as with the
		// ProcessException for an empty location, which is built with null.
		if(fex.getException() != null) {
			error.setExceptionMessage(fex.getException().getMessage());
		}
	    return new ResponseEntity<>(error, HttpStatus.INTERNAL_SERVER_ERROR);
	 }
	 
	 @ExceptionHandler(ProcessException.class)
	 protected ResponseEntity<ErrorResponse> handleProcessException(ProcessException pex) {
		ErrorResponse error = new ErrorResponse();
		error.setMessage(pex.getCustomErrorMessage());
		if(pex.getException() != null) {
			error.setExceptionMessage(pex.getException().getMessage());
		}
	    return new ResponseEntity<>(error, HttpStatus.INTERNAL_SERVER_ERROR);
	 }
	 
	 @ExceptionHandler(SessionDoesNotExistsException.class)
	 protected ResponseEntity<ErrorResponse> handleSessionDoesNotExistsException(SessionDoesNotExistsException lex) {
		ErrorResponse error = new ErrorResponse();
		error.setMessage(lex.getErrMsg());
	    return new ResponseEntity<>(error, HttpStatus.UNAUTHORIZED);
	 }
	
}
