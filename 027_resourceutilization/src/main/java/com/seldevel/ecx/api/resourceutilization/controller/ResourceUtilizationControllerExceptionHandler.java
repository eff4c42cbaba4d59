/*
 * Turns exceptions thrown by controllers into a ControllerErrorMessage body and an HTTP status.
 * The inherited buildErrMsg builds each message from the exception, the request locale and a
 * parameter array. The two utilization exceptions and IOException give 500. FileNotFoundException
 * gives 404: it is a subclass of IOException, and Spring chooses the closest matching handler, so
 * it never reaches the 500 handler.
 */
package com.seldevel.ecx.api.resourceutilization.controller;

import com.seldevel.ecx.api.resourceutilization.exception.ApplicationUtilizationException;
import com.seldevel.ecx.api.resourceutilization.exception.HypervisorUtilizationException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class ResourceUtilizationControllerExceptionHandler extends ControllerExceptionHandler {

	@ExceptionHandler(ApplicationUtilizationException.class)
    public HttpEntity<ControllerErrorMessage> handleApplicationUtilizationException(XSBException ex, Locale locale) {
        // The parameters come from getParams, which the exceptions' three-argument constructors
        // set to the one id they are given.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.INTERNAL_SERVER_ERROR);
    }
	
	@ExceptionHandler(HypervisorUtilizationException.class)
    public HttpEntity<ControllerErrorMessage> handleHypervisorUtilizationException(XSBException ex, Locale locale) {
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.INTERNAL_SERVER_ERROR);
    }
	
	@ExceptionHandler(FileNotFoundException.class)
    public HttpEntity<ControllerErrorMessage> handle(FileNotFoundException ex, HttpServletResponse response, Locale locale) throws IOException {
        // The exception's message becomes the only parameter, so the missing-file case from
        // download passes a single null.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
    }
	
	@ExceptionHandler(IOException.class)
    public HttpEntity<ControllerErrorMessage> handle(IOException ex, HttpServletResponse response, Locale locale) throws IOException  {
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
