/*
 * Maps exceptions thrown by controllers to HTTP error responses. Every handler builds the same
 * localized error body through the inherited buildErrMsg, passing the exception's own params, and
 * the handlers differ only in the status they return. Missing records, resources, versions,
 * objects and VM lookups give 404; hypervisor authentication failures give 401; communication,
 * duplicate-record, missing-plugin, invalid-id, connection, type, version, child-connect and
 * unregister failures give 400. Each handler declares its parameter as XSBException, so every
 * listed class has to be an XSBException subtype for Spring to pass it in.
 */
package com.seldevel.ecx.api.hypervisor.controller;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.HypervisorVersionNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectChildException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTypeException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorUnregisterException;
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

@ControllerAdvice
public class HypervisorControllerExceptionHandler extends ControllerExceptionHandler
{
	/**
	 * Moving an exception class between these annotation lists changes only the HTTP status; the
	 * body is built the same way in all three handlers.
	 */
	@ExceptionHandler({XSBRecordDoesNotExistException.class, XSBResourceNotFound.class, HypervisorVersionNotFoundException.class, HypervisorObjectNotFoundException.class, HypervisorVMGetException.class})
	public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale)
	{
		// Spring fills locale from the current request, so the message text follows the client's
		// language while ex.getParams supplies the values placed into it.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}
	
	/**
	 * Both a failed hypervisor login and a failed connection login map to 401 rather than 400,
	 * which keeps them apart from other connection errors.
	 */
	@ExceptionHandler({HypervisorAuthException.class, HypervisorConnectionAuthException.class})
	public HttpEntity<ControllerErrorMessage> handleAuthFailed(XSBException ex, Locale locale)
	{
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.UNAUTHORIZED);
	}
	
	/**
	 * Everything not treated as missing or unauthorized ends up here, including duplicates and
	 * unreachable services, which all surface to the client as a 400.
	 */
	@ExceptionHandler({XSBCommunicationException.class, XSBDuplicateRecordException.class, XSBPluginNotFoundException.class,
		InvalidHypervisorId.class, HypervisorConnectionException.class, HypervisorTypeException.class, HypervisorVersionGetException.class,
		HypervisorVersionException.class, HypervisorConnectChildException.class, HypervisorUnregisterException.class})
	public HttpEntity<ControllerErrorMessage> handleBadRequest(XSBException ex, Locale locale)
	{
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
}
