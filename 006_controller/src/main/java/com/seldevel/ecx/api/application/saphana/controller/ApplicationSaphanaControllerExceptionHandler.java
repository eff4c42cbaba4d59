/*
 * Turns two exception types thrown by the saphana application controllers into HTTP error
 * responses with an error body. Each handler builds the body with the inherited buildErrMsg from
 * the exception, the request locale and message arguments. It then wraps the body in a
 * ResponseEntity with a fixed status.
 */
package com.seldevel.ecx.api.application.saphana.controller;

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
 * The advice covers only controllers in this package, so exceptions raised elsewhere go to other
 * handlers.
 */
@ControllerAdvice("com.seldevel.ecx.api.application.saphana.controller")
public class ApplicationSaphanaControllerExceptionHandler extends ControllerExceptionHandler
{
    @ExceptionHandler(XSBResourceNotFound.class)
    public HttpEntity<ControllerErrorMessage> handleNotFound(final Exception ex, final Locale locale)
    {
        // The exception's message is the only argument passed on for the error text.
        final ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(InvalidApplicationTypeException.class)
    public HttpEntity<ControllerErrorMessage> handleCommunication(final XSBException ex, final Locale locale)
    {
        // The arguments come from the exception's getParams rather than its message, unlike the
        // not-found handler.
        final ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }
}
