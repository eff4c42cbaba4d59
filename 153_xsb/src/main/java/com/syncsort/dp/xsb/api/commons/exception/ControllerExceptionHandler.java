package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBInvalidFilterException;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;
import com.syncsort.dp.xsb.commons.XSBInvalidPropertyException;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.commons.XSBNotSupportedException;
import com.syncsort.dp.xsb.commons.XSBValidationException;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Base of the API parts' @ControllerAdvice exception handlers. Any XSBException that no more
 * specific handler takes becomes an error answer whose status follows its kind: not found 404,
 * invalid input or unsupported 400, authentication or session 401, anything else 500; a refused
 * permission answers 401 even where a part's advice gives other XSBExceptions its own status. As an
 * advice of its own it is the fallback of every API web context (scanned after the part's advices).
 */
@ControllerAdvice
public class ControllerExceptionHandler extends ExceptionHandlerUtil {

	@ExceptionHandler(XSBException.class)
	public HttpEntity<ControllerErrorMessage> handleXSBException(XSBException ex, Locale locale) {
		return buildErrHttyEntity(getXSBExceptionStatus(ex), ex, locale, ex.getParams());
	}

	/** The handler that 008's advice overrides; 036's maps XSBAuthorizationException to 401 too. */
	@ExceptionHandler(XSBAuthorizationException.class)
	public HttpEntity<ControllerErrorMessage> handleAuthorizationException(final Exception ex, Locale locale) {
		return buildErrHttyEntity(HttpStatus.UNAUTHORIZED, ex, locale, ((XSBException) ex).getParams());
	}

	protected HttpStatus getXSBExceptionStatus(Exception ex) {
		if (ex instanceof XSBNotFoundException || ex instanceof XSBResourceNotFound
				|| ex instanceof XSBUserDoesNotExistException || ex instanceof NoValidVersionCopyFound
				|| ex.getClass().getSimpleName().contains("DoesNotExist")) {
			return HttpStatus.NOT_FOUND;
		}
		if (ex instanceof XSBAuthenticationException || ex instanceof InvalidSessionException
				|| ex instanceof MissingSessionIdException) {
			return HttpStatus.UNAUTHORIZED;
		}
		if (ex instanceof XSBInvalidParameterException || ex instanceof XSBInvalidFilterException
				|| ex instanceof XSBInvalidPropertyException || ex instanceof XSBValidationException
				|| ex instanceof XSBNotSupportedException || ex instanceof XSBUnsupportedAction
				|| ex instanceof XSBProviderCannotBeDeregisteredInUseException) {
			return HttpStatus.BAD_REQUEST;
		}
		return HttpStatus.INTERNAL_SERVER_ERROR;
	}
}
