/*
 * Maps TOTP domain exceptions to HTTP statuses for the inherited controller exception handling.
 * Enrollment conflicts, disabled TOTP and invalid secret keys become 400, and an unknown user
 * becomes 404.
 */
package com.seldevel.ecx.api.security.user.totp.controller;

import com.seldevel.ecx.mfa.totp.domain.enrollment.error.TotpAlreadyEnrolledException;
import com.seldevel.ecx.mfa.totp.domain.enrollment.error.TotpDisabledException;
import com.seldevel.ecx.mfa.totp.domain.enrollment.error.TotpInvalidSecretKeyException;
import com.seldevel.ecx.mfa.totp.domain.error.UserNotFoundException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice
public class TotpControllerExceptionHandler extends ControllerExceptionHandler {

    /**
     * Filled once in the constructor and only read afterwards; keys are exact exception classes.
     */
    private Map<Class<? extends XSBException>, HttpStatus> statuses = new HashMap<>();

    public TotpControllerExceptionHandler() {
        this.statuses.put(TotpAlreadyEnrolledException.class, HttpStatus.BAD_REQUEST);
        this.statuses.put(TotpDisabledException.class, HttpStatus.BAD_REQUEST);
        this.statuses.put(TotpInvalidSecretKeyException.class, HttpStatus.BAD_REQUEST);

        this.statuses.put(UserNotFoundException.class, HttpStatus.NOT_FOUND);
    }

    @Override
    protected HttpStatus getXSBExceptionStatus(Exception ex) {
        // The lookup matches the exact runtime class, so a subclass of a mapped exception is not
        // found and, like any unmapped exception, yields 500.
        return this.statuses.getOrDefault(ex.getClass(), HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
