/*
 * Turns exceptions raised by controllers into localized error responses with a matching HTTP
 * status. The constructor fills statusCodes, a table from exception class to status. Each
 * @ExceptionHandler method builds a ControllerErrorMessage through the inherited buildErrMsg from
 * the exception, its params and the request Locale, then reads the status from that table. With
 * the highest precedence, Spring consults this advice ahead of other controller advice for the
 * types it declares. The table is looked up by the exact runtime class, so an exception gets a
 * status only if its own class was put in the map here.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.XSBCannotDeleteBuiltinResourcePoolException;
import com.seldevel.ecx.api.security.domain.XSBCannotDeleteBuiltinRoleException;
import com.seldevel.ecx.api.security.domain.XSBCannotUpdateBuiltinResourcePoolException;
import com.seldevel.ecx.api.security.domain.XSBCannotUpdateBuiltinRoleException;
import com.seldevel.ecx.api.security.domain.XSBDuplicateResourcePoolException;
import com.seldevel.ecx.api.security.domain.XSBDuplicateRoleException;
import com.seldevel.ecx.api.security.domain.XSBDuplicateTenantException;
import com.seldevel.ecx.api.security.domain.XSBDuplicateUserException;
import com.seldevel.ecx.api.security.domain.XSBInvalidInputException;
import com.seldevel.ecx.api.security.domain.XSBInvalidRoleListException;
import com.seldevel.ecx.api.security.domain.XSBInvalidUserBrowseSessionException;
import com.seldevel.ecx.api.security.domain.XSBNewPasswordNotValidException;
import com.seldevel.ecx.api.security.domain.XSBOldPasswordNotValidException;
import com.seldevel.ecx.api.security.domain.XSBPasswordAtLeastOneCapitalLetterException;
import com.seldevel.ecx.api.security.domain.XSBPasswordAtLeastOneNumberException;
import com.seldevel.ecx.api.security.domain.XSBPasswordAtLeastOneSpecialCharacterException;
import com.seldevel.ecx.api.security.domain.XSBPasswordCannotBeChangedByUpdateException;
import com.seldevel.ecx.api.security.domain.XSBPasswordHasSpaceException;
import com.seldevel.ecx.api.security.domain.XSBPasswordTooLongException;
import com.seldevel.ecx.api.security.domain.XSBPasswordTooShortException;
import com.seldevel.ecx.api.security.domain.XSBPermissionDoesNotExistException;
import com.seldevel.ecx.api.security.domain.XSBPoolEntityPathNotValidException;
import com.seldevel.ecx.api.security.domain.XSBResourcePathNotValidException;
import com.seldevel.ecx.api.security.domain.XSBResourcePoolDoesNotExistException;
import com.seldevel.ecx.api.security.domain.XSBResourcePoolNameNotValidException;
import com.seldevel.ecx.api.security.domain.XSBResourcePoolStillAssignedToUserException;
import com.seldevel.ecx.api.security.domain.XSBRoleDoesNotExistException;
import com.seldevel.ecx.api.security.domain.XSBRoleNameNotValidException;
import com.seldevel.ecx.api.security.domain.XSBRoleStillAssignedToUserException;
import com.seldevel.ecx.api.security.domain.XSBSecurityException;
import com.seldevel.ecx.api.security.domain.XSBTenantDoesNotExistException;
import com.seldevel.ecx.api.security.domain.XSBUserCannotDeleteSelfException;
import com.seldevel.ecx.api.security.domain.XSBUserCannotDeleteTenantAdminException;
import com.seldevel.ecx.api.security.domain.XSBUserCannotDeleteWhenJobActiveException;
import com.seldevel.ecx.api.security.domain.XSBUserNameNotValidException;
import com.seldevel.ecx.api.security.domain.XSBUserPasswordNotValidException;
import com.seldevel.ecx.api.security.domain.XSBUserSourceProviderNotValidException;
import com.seldevel.ecx.api.security.domain.XSBUserSourceUserNotValidException;
import com.seldevel.ecx.api.security.domain.XSBUserTypeNotValidException;
import com.seldevel.ecx.api.security.exception.XSBInvalidPersonaException;
import com.seldevel.ecx.api.security.exception.XSBInvalidUserException;
import com.seldevel.ecx.api.security.exception.XSBResourcePoolStillAssignedToPersonaException;
import com.seldevel.ecx.api.security.exception.XSBRoleStillAssignedToPersonaException;
import com.seldevel.ecx.api.security.exception.XSBTenantAdminNotValidException;
import com.seldevel.ecx.api.security.exception.XSBTenantCannotBeDeletedException;
import com.seldevel.ecx.api.security.exception.XSBTenantNameNotValidException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ExceptionHandlerUtil;
import com.syncsort.dp.xsb.api.commons.exception.XSBUnsupportedAction;
import com.syncsort.dp.xsb.api.commons.exception.XSBUserDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.service.commons.certificate.XSBCertificateDoesNotMatchHostNameException;
import com.syncsort.dp.xsb.service.commons.certificate.XSBCertificateException;
import com.syncsort.dp.xsb.service.commons.certificate.XSBCertificateNotFoundInCertificateFileException;
import com.syncsort.dp.xsb.service.commons.certificate.XSBCertificateParsingFailed;
import com.syncsort.dp.xsb.service.commons.certificate.XSBPrivateKeyNotFoundInCertificateFileException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE)
public class SecurityExceptionHandler extends ExceptionHandlerUtil {
	
	/**
	 * Filled once in the constructor and only read afterwards; keys are concrete exception
	 * classes, not supertypes, because the handlers look them up with getClass().
	 */
	Map<Class<?>, HttpStatus> statusCodes = new HashMap<Class<?>, HttpStatus>();
	
	/**
	 * Any exception class a handler below can receive needs an entry here, or the lookup returns
	 * null and that null is passed as the response status.
	 */
	public SecurityExceptionHandler() {
		// Only six classes map to NOT_FOUND: the record, user, resource pool, role, tenant and
		// permission does-not-exist exceptions; every other entry maps to BAD_REQUEST.
		statusCodes.put(XSBRecordDoesNotExistException.class, HttpStatus.NOT_FOUND);
		statusCodes.put(XSBUserDoesNotExistException.class, HttpStatus.NOT_FOUND);
		// Example: an XSBUnsupportedAction thrown from a controller reaches the handler taking
		// that type, gets its body from buildErrMsg, and this entry makes it a 400 response.
		statusCodes.put(XSBUnsupportedAction.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBDuplicateUserException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBUserTypeNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBUserNameNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBUserPasswordNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBOldPasswordNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBNewPasswordNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBPasswordAtLeastOneCapitalLetterException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBPasswordAtLeastOneNumberException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBPasswordAtLeastOneSpecialCharacterException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBPasswordTooShortException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBPasswordTooLongException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBPasswordHasSpaceException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBInvalidInputException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBUserSourceProviderNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBUserSourceUserNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBInvalidUserBrowseSessionException.class, HttpStatus.BAD_REQUEST);
		// Refused user deletions, here and for the tenant admin further down, are all reported as
		// 400.
		statusCodes.put(XSBUserCannotDeleteSelfException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBUserCannotDeleteWhenJobActiveException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBResourcePoolStillAssignedToUserException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBResourcePoolStillAssignedToPersonaException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBRoleStillAssignedToPersonaException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBResourcePoolDoesNotExistException.class, HttpStatus.NOT_FOUND);
		statusCodes.put(XSBResourcePoolNameNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBPoolEntityPathNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBCannotUpdateBuiltinResourcePoolException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBCannotDeleteBuiltinResourcePoolException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBDuplicateResourcePoolException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBRoleDoesNotExistException.class, HttpStatus.NOT_FOUND);
		statusCodes.put(XSBRoleNameNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBDuplicateRoleException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBCannotDeleteBuiltinRoleException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBInvalidRoleListException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBCannotUpdateBuiltinRoleException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBRoleStillAssignedToUserException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBTenantCannotBeDeletedException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBTenantDoesNotExistException.class, HttpStatus.NOT_FOUND);
		statusCodes.put(XSBDuplicateTenantException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBUserCannotDeleteTenantAdminException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBPasswordCannotBeChangedByUpdateException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBPermissionDoesNotExistException.class, HttpStatus.NOT_FOUND);
		statusCodes.put(XSBResourcePathNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBTenantNameNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBTenantAdminNotValidException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBInvalidUserException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBInvalidPersonaException.class, HttpStatus.BAD_REQUEST);
		// The certificate exceptions come from the service commons package rather than the
		// security domain and are caught by their own handlers below; all five map to 400.
		statusCodes.put(XSBCertificateDoesNotMatchHostNameException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBCertificateParsingFailed.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBCertificateException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBCertificateNotFoundInCertificateFileException.class, HttpStatus.BAD_REQUEST);
		statusCodes.put(XSBPrivateKeyNotFoundInCertificateFileException.class, HttpStatus.BAD_REQUEST);				
	}

	/**
	 * Spring supplies the Locale resolved for the current request, and it goes with the
	 * exception's params to buildErrMsg.
	 */
	@ExceptionHandler(value = { XSBUserDoesNotExistException.class})
	public HttpEntity<ControllerErrorMessage> handleCommonsExceptions(XSBUserDoesNotExistException ex, Locale locale) {

		ControllerErrorMessage errMsg = super.buildErrMsg(ex, locale, ex.getParams());
		
		// getClass() yields the runtime class, so a subclass of XSBUserDoesNotExistException that
		// has no entry of its own gets a null status instead of 404.
		return new ResponseEntity<ControllerErrorMessage> (errMsg, statusCodes.get(ex.getClass()));
	}
	
	/**
	 * Same steps as the handler above; this class maps to 400 in the table.
	 */
	@ExceptionHandler(value = { XSBUnsupportedAction.class})
	public HttpEntity<ControllerErrorMessage> handleCommonsExceptions(XSBUnsupportedAction ex, Locale locale) {

		ControllerErrorMessage errMsg = super.buildErrMsg(ex, locale, ex.getParams());
		
		return new ResponseEntity<ControllerErrorMessage> (errMsg, statusCodes.get(ex.getClass()));
	}
	
	/**
	 * Spring routes XSBSecurityException and any subtype without a closer handler here to this
	 * method, but the status still comes from the exact runtime class, so each subtype needs its
	 * own entry in statusCodes.
	 */
	@ExceptionHandler(value = {XSBSecurityException.class})
	public HttpEntity<ControllerErrorMessage> handleCommonsExceptions(XSBSecurityException ex, final Locale locale) {
		ControllerErrorMessage errMsg = super.buildErrMsg(ex, locale, ex.getParams());
		
		return new ResponseEntity<ControllerErrorMessage> (errMsg, statusCodes.get(ex.getClass()));
	}
	
	/**
	 * Kept apart from the general certificate handler below, so Spring picks this method when this
	 * type is thrown because its declared type is the closest match.
	 */
	@ExceptionHandler(value = {XSBCertificateDoesNotMatchHostNameException.class})
	public HttpEntity<ControllerErrorMessage> handleCommonsExceptions(XSBCertificateDoesNotMatchHostNameException ex, final Locale locale) {
		ControllerErrorMessage errMsg = super.buildErrMsg(ex, locale, ex.getParams());
		
		return new ResponseEntity<ControllerErrorMessage> (errMsg, statusCodes.get(ex.getClass()));
	}
	
	/**
	 * Same pattern for certificate parsing failures; the table gives this class 400.
	 */
	@ExceptionHandler(value = {XSBCertificateParsingFailed.class})
	public HttpEntity<ControllerErrorMessage> handleCommonsExceptions(XSBCertificateParsingFailed ex, final Locale locale) {
		ControllerErrorMessage errMsg = super.buildErrMsg(ex, locale, ex.getParams());
		
		return new ResponseEntity<ControllerErrorMessage> (errMsg, statusCodes.get(ex.getClass()));
	}
	
	/**
	 * One method serves three certificate types through a parameter declared as
	 * XSBCertificateException; the status still comes from each exception's own class, 400 for all
	 * three.
	 */
	@ExceptionHandler(value = {XSBCertificateException.class, 
			XSBCertificateNotFoundInCertificateFileException.class,
			XSBPrivateKeyNotFoundInCertificateFileException.class})
	public HttpEntity<ControllerErrorMessage> handleCommonsExceptions(XSBCertificateException ex, final Locale locale) {
		ControllerErrorMessage errMsg = super.buildErrMsg(ex, locale, ex.getParams());
		
		return new ResponseEntity<ControllerErrorMessage> (errMsg, statusCodes.get(ex.getClass()));
	}

}
