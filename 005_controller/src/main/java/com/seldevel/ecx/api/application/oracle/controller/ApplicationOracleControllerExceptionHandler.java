/*
 * Turns two exception types raised by controllers in the Oracle controller package into error
 * responses, using the inherited buildErrMsg to localise the message.
 */
package com.seldevel.ecx.api.application.oracle.controller;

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

/**
 * The package argument limits this advice to controllers in that package, so other application
 * controllers fall back to their own handlers.
 */
@ControllerAdvice("com.seldevel.ecx.api.application.oracle.controller")
public class ApplicationOracleControllerExceptionHandler extends ControllerExceptionHandler {

    /**
     * Return a 404 with appropriate message
     */
    @ExceptionHandler(XSBResourceNotFound.class)
    public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale) {
        // The exception's own message is the only parameter filled into the localised text.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
    }

    /**
     * Return a 400 when an InvalidApplicationTypeException happens
     */
    @ExceptionHandler(InvalidApplicationTypeException.class)
    public HttpEntity<ControllerErrorMessage> handleCommunication(XSBException ex, Locale locale) {
        // The exception arrives typed as XSBException, and its getParams supply the message
        // parameters.
        ControllerErrorMessage errMsg = this.buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }
}
