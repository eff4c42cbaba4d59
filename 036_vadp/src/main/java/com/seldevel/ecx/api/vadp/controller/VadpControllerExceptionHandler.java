/*
 * Maps exceptions raised by the VADP controllers to HTTP statuses for the shared
 * ControllerExceptionHandler. The constructor fills a table from exception class to status;
 * getXSBExceptionStatus looks up the exception's exact runtime class in it and falls back to 500.
 * The table covers both the shared XSB exceptions and the VADP-specific ones, for example
 * VadpNotFoundException to 404 and UnpermittedActionException to 405.
 */
package com.seldevel.ecx.api.vadp.controller;

import com.seldevel.ecx.api.vadp.exception.ConfigurationFindFailedException;
import com.seldevel.ecx.vadp.common.domain.action.UnpermittedActionException;
import com.seldevel.ecx.vadp.common.error.CannotUpdateBusyProxyException;
import com.seldevel.ecx.vadp.common.error.ConfigurationUpdateFailedException;
import com.seldevel.ecx.vadp.common.error.DuplicateVadpException;
import com.seldevel.ecx.vadp.common.error.HostUnreachableException;
import com.seldevel.ecx.vadp.common.error.IdentityNotFoundException;
import com.seldevel.ecx.vadp.common.error.InsufficientPermissionsException;
import com.seldevel.ecx.vadp.common.error.InvalidInstallerParameterException;
import com.seldevel.ecx.vadp.common.error.InvalidSiteException;
import com.seldevel.ecx.vadp.common.error.MissingRegistrationDetailsException;
import com.seldevel.ecx.vadp.common.error.RemoteInstallerException;
import com.seldevel.ecx.vadp.common.error.UnknownStateException;
import com.seldevel.ecx.vadp.common.error.VadpNotFoundException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.commons.XSBAlreadyExistsException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBInvalidPropertyException;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.commons.XSBValidationException;
import com.syncsort.dp.xsb.commons.io.XSBFileNotFoundException;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice
public class VadpControllerExceptionHandler extends ControllerExceptionHandler {

    /**
     * Keys are exact exception classes; the table is filled once in the constructor and only read
     * afterwards.
     */
    private Map<Class<? extends XSBException>, HttpStatus> statusMap = new HashMap<>();

    public VadpControllerExceptionHandler() {
        statusMap.put(XSBInvalidPropertyException.class, HttpStatus.BAD_REQUEST);
        statusMap.put(XSBAlreadyExistsException.class, HttpStatus.CONFLICT);
        statusMap.put(XSBFileNotFoundException.class, HttpStatus.NOT_FOUND);
        statusMap.put(XSBValidationException.class, HttpStatus.BAD_REQUEST);
        statusMap.put(InvalidSiteException.class, HttpStatus.BAD_REQUEST);
        statusMap.put(XSBRecordDoesNotExistException.class, HttpStatus.NOT_FOUND);
        statusMap.put(XSBNotFoundException.class, HttpStatus.NOT_FOUND);
        statusMap.put(XSBResourceNotFound.class, HttpStatus.NOT_FOUND);
        // A failed XSB authorization maps to 401, while InsufficientPermissionsException below
        // maps to 403.
        statusMap.put(XSBAuthorizationException.class, HttpStatus.UNAUTHORIZED);
        // A duplicate record from the persistence layer maps to 400, whereas
        // DuplicateVadpException maps to 409.
        statusMap.put(XSBDuplicateRecordException.class, HttpStatus.BAD_REQUEST);

        // Configuration lookup and update failures are treated as server errors.
        statusMap.put(ConfigurationFindFailedException.class, HttpStatus.INTERNAL_SERVER_ERROR);
        statusMap.put(ConfigurationUpdateFailedException.class,
                HttpStatus.INTERNAL_SERVER_ERROR);
        statusMap.put(DuplicateVadpException.class, HttpStatus.CONFLICT);
        // An unreachable host is reported as a bad request, with status 400 rather than 5xx.
        statusMap.put(HostUnreachableException.class, HttpStatus.BAD_REQUEST);
        statusMap.put(IdentityNotFoundException.class, HttpStatus.NOT_FOUND);
        statusMap.put(InsufficientPermissionsException.class, HttpStatus.FORBIDDEN);
        statusMap.put(InvalidInstallerParameterException.class, HttpStatus.BAD_REQUEST);
        statusMap.put(InvalidSiteException.class, HttpStatus.BAD_REQUEST);
        statusMap.put(MissingRegistrationDetailsException.class, HttpStatus.BAD_REQUEST);
        statusMap.put(RemoteInstallerException.class, HttpStatus.INTERNAL_SERVER_ERROR);

        statusMap.put(UnknownStateException.class, HttpStatus.INTERNAL_SERVER_ERROR);
        // A busy proxy rejects an update with 400.
        statusMap.put(CannotUpdateBusyProxyException.class, HttpStatus.BAD_REQUEST);
        
        statusMap.put(VadpNotFoundException.class, HttpStatus.NOT_FOUND);
        // The controllers' assertActionPermitted throws this exception, so an action the VADP does
        // not permit comes back as 405.
        statusMap.put(UnpermittedActionException.class, HttpStatus.METHOD_NOT_ALLOWED);
    }

    @Override
    protected HttpStatus getXSBExceptionStatus(Exception ex) {
        // Because the lookup uses ex.getClass(), a subclass of a listed exception does not match
        // its parent's entry; for example, an unlisted subclass of XSBNotFoundException gets 500,
        // not 404.
        return statusMap.getOrDefault(ex.getClass(), HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
