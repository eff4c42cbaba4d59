/*
 * Maps the catalog restore domain exceptions to HTTP statuses for every controller by overriding
 * getXSBExceptionStatus of the base ControllerExceptionHandler and answering from a fixed table
 * built in the constructor.
 */
package com.seldevel.ecx.api.catalog.restore.controller;

import com.seldevel.ecx.catalog.restore.domain.error.RestorePointNotFoundException;
import com.seldevel.ecx.catalog.restore.domain.error.RestorePointRetrievalTimeoutException;
import com.seldevel.ecx.catalog.restore.domain.error.RestorePointSourceNotFoundException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice
public class ExceptionHandler extends ControllerExceptionHandler {

    private Map<Class<? extends XSBException>, HttpStatus> statuses = new HashMap<>();

    public ExceptionHandler() {
        statuses.put(RestorePointSourceNotFoundException.class, HttpStatus.NOT_FOUND);
        statuses.put(RestorePointNotFoundException.class, HttpStatus.NOT_FOUND);
        statuses.put(RestorePointRetrievalTimeoutException.class, HttpStatus.GATEWAY_TIMEOUT);
    }

    @Override
    protected HttpStatus getXSBExceptionStatus(Exception ex) {
        // The lookup uses the exact runtime class, so a subclass of a listed exception, like any
        // unlisted exception, yields 500.
        return statuses.getOrDefault(ex.getClass(), HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
