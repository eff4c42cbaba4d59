/*
 * Maps exceptions thrown by the storage REST endpoints to HTTP error responses, each handler
 * picking a status and filling a ControllerErrorMessage. Spring MVC routes a thrown exception to
 * the handler whose @ExceptionHandler list names its type. Most handlers build the body through
 * the inherited buildErrMsg with the request locale and message parameters. Two handlers instead
 * copy the exception text straight into the description. The update-failure handler inspects the
 * cause chain to choose between 401 and 400.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.exception.StorageAuthenticationException;
import com.seldevel.ecx.api.storage.exception.StorageConsistencyGroupDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageDefaultSiteDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageDiskDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageExistsException;
import com.seldevel.ecx.api.storage.exception.StorageHostDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageInvalidInputException;
import com.seldevel.ecx.api.storage.exception.StorageLunDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StoragePartnerException;
import com.seldevel.ecx.api.storage.exception.StoragePoolDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StoragePreferenceException;
import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.api.storage.exception.StorageRegistrationException;
import com.seldevel.ecx.api.storage.exception.StorageServerDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageSiteDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageSnapshotDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageTimeoutException;
import com.seldevel.ecx.api.storage.exception.StorageVersionNotFoundException;
import com.seldevel.ecx.api.storage.exception.StorageVolumeDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.HostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RegistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCreationException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGenericException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTypeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UpdateFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBCommunicationException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Controller exception handler for the storage REST endpoints. This component contains methods annotated with @ExceptionHandler to handle
 * any exceptions that are thrown from the endpoints' methods. These annotated methods are analogous to JAX-RS "Exception Mappers" that
 * handle exceptions and return corresponding responses. This functionality is provided by Spring's use of the 'HandlerExceptionResolver'
 * built-in Spring MVC infrastructure. Unhandled exceptions will cause the API to presented to the end user in a very unfriendly manner,
 * often times with a stack trace, so its important to handle all exceptions that are possible from the endpoint methods.
 */

@ControllerAdvice
public class StorageControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * Missing-resource exceptions from both the API and service-provider layers answer 404 Not
	 * Found. StoragePartnerException is grouped here too, so it also yields 404.
	 */
	@ExceptionHandler({StorageDefaultSiteDoesNotExistException.class, 
		StorageDoesNotExistException.class, 
		StorageServerDoesNotExistException.class, StorageTypeNotFoundException.class, 
		StorageLunDoesNotExistException.class,
		StorageVolumeDoesNotExistException.class, StorageVersionNotFoundException.class,
		StorageSnapshotDoesNotExistException.class,
		StorageSiteDoesNotExistException.class,
		StorageHostDoesNotExistException.class,
		StoragePoolDoesNotExistException.class,
		StorageDiskDoesNotExistException.class,
		StoragePartnerException.class,
		XSBRecordDoesNotExistException.class,
		XSBNotFoundException.class, 
		StorageNotFoundException.class,
		StorageConsistencyGroupDoesNotExistException.class,
		StorageHostNotFoundException.class
	})
	public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale) {

		// The parameter is typed Exception rather than XSBException, so no getParams() is
		// available. The exception's own message becomes the single message parameter.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
		
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}
	
	/**
	 * The method parameter is XSBException, so every type listed here must be assignable to it for
	 * Spring to invoke this handler. Duplicates, invalid input, communication and registration
	 * failures all answer 400.
	 */
	@ExceptionHandler({StorageExistsException.class, StorageInvalidInputException.class, XSBCommunicationException.class, 
		           StorageProviderException.class, StorageCreationException.class, 
		           XSBDuplicateRecordException.class,RetrievalFailedException.class
		          ,RegistrationFailedException.class
		          ,HostNotFoundException.class
		          ,StorageManagementException.class, StorageRegistrationException.class
		})
	public HttpEntity<ControllerErrorMessage> handleBadRequest(XSBException ex, Locale locale) {

		// Message parameters come from the exception itself, so whatever values the thrower
		// attached fill in the localized text.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
	/**
	 * Preference errors answer 400 but skip buildErrMsg entirely. The locale argument is unused
	 * here.
	 */
	@ExceptionHandler({StoragePreferenceException.class})
	public HttpEntity<ControllerErrorMessage> handlePreferenceException(Exception ex, Locale locale) {

		ControllerErrorMessage errMsg = new ControllerErrorMessage();
		// Only the description is set, taken verbatim from getMessage(). If that message is null,
		// the description is null.
		errMsg.setDescription(ex.getMessage());
		
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
	/**
	 * Unlike the other handlers, the HTTP status is not fixed here but carried by the exception.
	 */
	@ExceptionHandler(StorageGenericException.class)
	public HttpEntity<ControllerErrorMessage> handleGenericException(StorageGenericException ex, Locale locale) {

		ControllerErrorMessage errMsg = new ControllerErrorMessage();
		// getLocalizedMessage() is used, so a subclass that overrides it controls the text. The
		// locale argument is not consulted.
		errMsg.setDescription(ex.getLocalizedMessage());
		
		// The response status is whatever the exception reports. For example, an exception built
		// with 409 answers 409.
		return new ResponseEntity<ControllerErrorMessage>(errMsg, ex.getStatusCode());
	}
	
	/**
	 * Timeouts answer 503 Service Unavailable, signalling a retryable condition rather than a
	 * client error.
	 */
	@ExceptionHandler({StorageTimeoutException.class})
	public HttpEntity<ControllerErrorMessage> handleTimeoutRequest(XSBException ex, Locale locale) {

		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.SERVICE_UNAVAILABLE);
	}
	
	@ExceptionHandler({UpdateFailedException.class})
	public HttpEntity<ControllerErrorMessage> handleStorageApiUpdateException(XSBException ex, Locale locale) {

		ControllerErrorMessage errMsg = null;
		// 400 is the default and is changed only by the authentication branch below.
		HttpStatus status = HttpStatus.BAD_REQUEST;
		// Both branches need a two-level cause chain: the update exception wraps a connection
		// exception, which wraps a REST-level exception. Matching is by substring of the fully
		// qualified class name, so a subclass whose name lacks these words falls through to the
		// generic branch. For example, UpdateFailedException → StorageConnectionException →
		// UnauthorizedRestException leads to 401. The unauthorized check runs first, so it wins if
		// a name matched both.
		if(ex.getCause() != null  && ex.getCause().getCause() != null && ex.getCause().getClass().getName().contains("StorageConnectionException") 
				&& ex.getCause().getCause().getClass().getName().contains("UnauthorizedRestException"))
		{
			// The message and the first-level cause are rewrapped in
			// StorageAuthenticationException, so buildErrMsg sees that type instead of
			// UpdateFailedException. The message parameters are still taken from the original
			// exception.
			errMsg = buildErrMsg(new StorageAuthenticationException(ex.getMessage(), ex.getCause()), locale, ex.getParams());
			status = HttpStatus.UNAUTHORIZED;
		}
		else if(ex.getCause() != null  && ex.getCause().getCause() != null && ex.getCause().getClass().getName().contains("StorageConnectionException") 
				&& ex.getCause().getCause().getClass().getName().contains("ConnectionRestException"))
			errMsg = buildErrMsg(new StorageConnectionException(ex.getMessage(), ex.getCause()), locale, ex.getParams());
		else
			errMsg = buildErrMsg(ex, locale, ex.getParams());
		
		// Only the authentication case answers 401 Unauthorized. Connection problems and other
		// update failures answer 400 Bad Request, as communication failures do elsewhere here.
		return new ResponseEntity<ControllerErrorMessage>(errMsg, status);
	}
}
