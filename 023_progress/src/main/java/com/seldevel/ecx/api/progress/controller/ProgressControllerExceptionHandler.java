/*
 * Converts exceptions thrown by controllers into HTTP error responses carrying a
 * ControllerErrorMessage. Each handler takes the exception as XSBException and builds the body
 * through the inherited buildErrMsg with the request locale and the exception's own parameters.
 * The handlers differ only in the status: 404 for missing records, resources, versions or objects;
 * 401 for hypervisor authentication failures; 400 for communication, duplicate, plugin, id,
 * connection, type and version errors. Because the advice names no base packages, Spring applies
 * it to every controller in the context.
 */
package com.seldevel.ecx.api.progress.controller;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.HypervisorVersionNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectChildException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTypeException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVersionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVersionGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.InvalidHypervisorId;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.commons.XSBCommunicationException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBPluginNotFoundException;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Progress controller exception handler
 */
@ControllerAdvice
public class ProgressControllerExceptionHandler extends ControllerExceptionHandler {

    /**
     * Handler for not found exceptions
     */
    @ExceptionHandler(value = {XSBRecordDoesNotExistException.class, XSBResourceNotFound.class, HypervisorVersionNotFoundException.class, HypervisorObjectNotFoundException.class, HypervisorVMGetException.class})
    public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale) {
        // Spring supplies the locale resolved for the current request, so the message text follows
        // the caller's locale; the XSBException parameter only binds listed types that extend it.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
    }

    /**
     * Handler for authorization failed exceptions
     */
    @ExceptionHandler(value = {HypervisorAuthException.class, HypervisorConnectionAuthException.class})
    public HttpEntity<ControllerErrorMessage> handleAuthFailed(XSBException ex, Locale locale) {
        // HypervisorConnectionAuthException is listed here, so it gets 401 even though the other
        // connection exceptions in the handler below get 400.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.UNAUTHORIZED);
    }

    /**
     * Handler for bad request exceptions
     */
    @ExceptionHandler(value = {XSBCommunicationException.class,
            XSBDuplicateRecordException.class, XSBPluginNotFoundException.class, InvalidHypervisorId.class, HypervisorConnectionException.class, HypervisorTypeException.class,
            HypervisorVersionGetException.class, HypervisorVersionException.class, HypervisorConnectChildException.class})
    public HttpEntity<ControllerErrorMessage> handleBadRequest(XSBException ex, Locale locale) {
        // An exception type may appear in only one handler's list; naming it in two handlers of
        // the same advice makes Spring reject the mapping as ambiguous.
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }
}
