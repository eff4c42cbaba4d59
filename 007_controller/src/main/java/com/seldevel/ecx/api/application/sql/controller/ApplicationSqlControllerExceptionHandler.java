/*
 * Turns exceptions from the sql controller package into error responses with a message built for
 * the request locale: not-found and missing-server errors become 404, an invalid application type
 * becomes 400. Message text comes from the inherited buildErrMsg.
 */
package com.seldevel.ecx.api.application.sql.controller;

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

@ControllerAdvice("com.seldevel.ecx.api.application.sql.controller")
public class ApplicationSqlControllerExceptionHandler extends ControllerExceptionHandler {
    
    @ExceptionHandler(XSBResourceNotFound.class)
    public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale)
    {
        // The not-found message is filled with the exception's own message as its only argument.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[] { ex.getMessage() });
        return new ResponseEntity<ControllerErrorMessage>(errMsg,HttpStatus.NOT_FOUND);
    }
    
    /**
     * Spring hands the caught InvalidApplicationTypeException in as an XSBException so that its
     * getParams can fill the message.
     */
    @ExceptionHandler(InvalidApplicationTypeException.class)
    public HttpEntity<ControllerErrorMessage> handleCommunication(XSBException ex, Locale locale)
    {
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());        
        return new ResponseEntity<ControllerErrorMessage>(errMsg,HttpStatus.BAD_REQUEST);
    }
    
    /**
     * Uses the same message building as the 400 handler, but answers 404.
     */
    @ExceptionHandler(ApplicationServerNotExistException.class)
    public HttpEntity<ControllerErrorMessage> handleApplicationServerNotExistExceptionException(XSBException ex, Locale locale)
    {           
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());    
        return new ResponseEntity<ControllerErrorMessage>(errMsg,HttpStatus.NOT_FOUND);
    }
}
