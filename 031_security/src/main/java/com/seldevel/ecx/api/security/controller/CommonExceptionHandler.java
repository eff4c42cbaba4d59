/*
 * Maps XSB exceptions that no other handler takes to HTTP statuses; it runs at lowest precedence,
 * so other advice classes are tried first.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.mfa.totp.domain.error.UserNotFoundException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * 
 * To handle common exceptions
 *
 */
@ControllerAdvice
@Order(Ordered.LOWEST_PRECEDENCE)
public class CommonExceptionHandler extends ControllerExceptionHandler {


	/**
	 * Lookup is by exact class, so a subclass of UserNotFoundException is not found and gets 500,
	 * like every unlisted exception.
	 */
	private Map<Class<? extends XSBException>, HttpStatus> statuses;
	
	public CommonExceptionHandler() {
		statuses = new HashMap<>();
		statuses.put(UserNotFoundException.class, HttpStatus.NOT_FOUND);
	}
	
	@Override
	protected HttpStatus getXSBExceptionStatus(Exception ex) {
		return statuses.getOrDefault(ex.getClass(), HttpStatus.INTERNAL_SERVER_ERROR);
	}
	
}
