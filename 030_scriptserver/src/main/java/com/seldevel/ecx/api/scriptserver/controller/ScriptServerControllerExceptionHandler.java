/*
 * Turns exceptions thrown by controllers into localized error responses. Exceptions for in-use,
 * duplicate, already-existing and general script-server failures become 400, while exceptions for
 * missing records and failed server connections become 404. Both handlers pass the exception's own
 * parameters into the message built by the shared base handler.
 */
package com.seldevel.ecx.api.scriptserver.controller;

import com.seldevel.ecx.api.scriptserver.exception.ScriptServerCannotbeDeletedInUseException;
import com.seldevel.ecx.api.scriptserver.exception.ScriptServerDoesNotExistException;
import com.seldevel.ecx.api.scriptserver.exception.ScriptServerException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.ServerConnectException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Exception handler
 */
@ControllerAdvice
public class ScriptServerControllerExceptionHandler extends ControllerExceptionHandler 
{
    /**
     * Every listed type is bound to an XSBException parameter, so each must extend XSBException
     * for getParams to be available here.
     */
    @ExceptionHandler(value = {ScriptServerCannotbeDeletedInUseException.class,
                            XSBDuplicateRecordException.class,
                            XSBRecordAlreadyExistException.class,
    						ScriptServerException.class})
    public HttpEntity<ControllerErrorMessage> handleBadRequest(XSBException ex, Locale locale) 
    {
        // The locale is the request's locale, so the message text is built in the caller's
        // language using the exception's parameters.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity(errMsg, HttpStatus.BAD_REQUEST);
    }
    
    /**
     * ServerConnectException is grouped with missing records, so a failed connection is reported
     * as 404 rather than as a server error.
     */
    @ExceptionHandler(value = {ScriptServerDoesNotExistException.class,
    						   XSBRecordDoesNotExistException.class,
    						   ServerConnectException.class})
    public HttpEntity<ControllerErrorMessage> handleSpecificNotFound(XSBException ex, Locale locale)
    {
        // Unlike handleBadRequest, this handler lets the base class helper build both the message
        // and the response entity.
        return buildErrHttyEntity(HttpStatus.NOT_FOUND, ex, locale, ex.getParams());
    }   
}
