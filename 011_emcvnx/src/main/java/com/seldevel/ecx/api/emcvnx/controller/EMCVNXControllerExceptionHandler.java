/*
 * Maps exceptions thrown by controllers to HTTP responses. Not-found types give 404, and input,
 * connection, operation and duplicate-registration failures give 400. A pending asynchronous
 * operation gives 202 with its async result as the body. Error bodies come from the inherited
 * buildErrMsg, using the exception, the request locale and message parameters. Any other
 * EMCVNXException goes to a general handler, which keeps the array's error object in the body and
 * can pass its 4xx code through as the status.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXDoesNotExistException;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXDuplicateHostException;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXLoginException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXAPINotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXAddLunToPoolException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXAsyncResultException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXAuthException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXConnectionException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXDefaultSiteDoesNotExistException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXHostDeleteException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXInvalidIdException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXInvalidInputException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXIscsiPortalNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXLunCreateException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXLunDeleteException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXLunNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXObjectNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXOpenSessionException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXPoolNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXRecoveryPointNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXRemoteSystemNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXRemoveLunFromPoolException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXResultParseException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSiteDoesNotExistException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotChangeException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotCreateException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotDeleteException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotGetProgressException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotStartException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotStopException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXStorageResourceNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXVersionNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAsyncResult;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBCommunicationException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class EMCVNXControllerExceptionHandler extends ControllerExceptionHandler {
	/**
	 * Uses the exception message as the only message parameter instead of getParams, and answers
	 * 404.
	 */
	@ExceptionHandler(XSBRecordDoesNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[] { ex.getMessage() });
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}

	@ExceptionHandler({
		EMCVNXDoesNotExistException.class, 
		EMCVNXSiteDoesNotExistException.class,
		EMCVNXDefaultSiteDoesNotExistException.class,
		EMCVNXAPINotFoundException.class,
		EMCVNXVersionNotFoundException.class,
		EMCVNXLunNotFoundException.class,
		EMCVNXRemoteSystemNotFoundException.class,
		EMCVNXStorageResourceNotFoundException.class,
		EMCVNXSnapshotNotFoundException.class,
		EMCVNXPoolNotFoundException.class,
		EMCVNXIscsiPortalNotFoundException.class,
		EMCVNXRecoveryPointNotFoundException.class,
		EMCVNXObjectNotFoundException.class
		})
	public HttpEntity<ControllerErrorMessage> handleSpecificNotFound(XSBException ex, Locale locale) {
		// Unlike the other handlers, this one builds the whole response through the inherited
		// buildErrHttyEntity, passing the exception's own params.
		return buildErrHttyEntity(HttpStatus.NOT_FOUND, ex, locale, ex.getParams());
	}

	@ExceptionHandler({
		XSBCommunicationException.class,
		EMCVNXInvalidInputException.class,
		EMCVNXLoginException.class,
		EMCVNXConnectionException.class,
		EMCVNXAuthException.class,
		EMCVNXOpenSessionException.class,
		EMCVNXResultParseException.class,
		EMCVNXLunCreateException.class,
		EMCVNXSnapshotCreateException.class,
		EMCVNXSnapshotDeleteException.class,
		EMCVNXSnapshotGetProgressException.class,
		EMCVNXSnapshotChangeException.class,
		EMCVNXSnapshotStartException.class,
		EMCVNXSnapshotStopException.class,
		EMCVNXLunDeleteException.class,
		EMCVNXHostDeleteException.class,
		EMCVNXAddLunToPoolException.class,
		EMCVNXRemoveLunFromPoolException.class,
		EMCVNXInvalidIdException.class
		})
	public HttpEntity<ControllerErrorMessage> handleCommunication(XSBException ex, Locale locale) {
		// This handler and handleDuplicatedRegistration build the same body and status. Moving an
		// exception type from one list to the other does not change the response.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler({
		EMCVNXDuplicateHostException.class,
		XSBDuplicateRecordException.class
		})
	public HttpEntity<ControllerErrorMessage> handleDuplicatedRegistration(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	/**
	 * This is not an error body. The 202 response carries the EMCVNXAsyncResult held by the
	 * exception, in place of a ControllerErrorMessage.
	 */
	@ExceptionHandler(EMCVNXAsyncResultException.class)
	public HttpEntity<EMCVNXAsyncResult> handleAsyncResult(Exception ex, Locale locale) {
		// The cast holds because this method is mapped only to EMCVNXAsyncResultException and its
		// subclasses.
		EMCVNXAsyncResult result = ((EMCVNXAsyncResultException)ex).getResult();
		return new ResponseEntity<EMCVNXAsyncResult>(result, HttpStatus.ACCEPTED);
	}

	/**
	 * When several handlers match an exception, Spring uses the one declared for the closest type.
	 * So this handler gets an EMCVNXException only when no type nearer to it is mapped in this
	 * class.
	 */
	@ExceptionHandler(EMCVNXException.class)
	public HttpEntity<ControllerErrorMessage> handleGeneralException(EMCVNXException ex, Locale locale) {
		// Built with no message parameters, only to borrow its id and description for the richer
		// body below.
		ControllerErrorMessage msg = buildErrMsg(ex, locale, new Object[] {});

		// ex.getError() may be null. It is stored as is, and the status check below then keeps
		// 400.
		EMCVNXControllerErrorMessage errMsg = new EMCVNXControllerErrorMessage(ex.getError());
		errMsg.setId(msg.getId());
		errMsg.setDescription(msg.getDescription());
		
		// error codes from 400 to 499 from the array are passed on as the HTTP status
		HttpStatus status = HttpStatus.BAD_REQUEST;
		// A missing error, a null code, a code outside 400 to 499 or a code that HttpStatus does
		// not define keeps the status at 400. For example, 404 from the array gives 404, while
		// 503 gives 400.
		if(ex.getError() != null){
			Integer errorCode = ex.getError().getErrorCode();
			if(errorCode!=null && errorCode>=400 && errorCode<500){
				try {
					status = HttpStatus.valueOf(errorCode);
				} catch (IllegalArgumentException e) {
					status = HttpStatus.BAD_REQUEST;
				}
			}
		}
		return new ResponseEntity<ControllerErrorMessage>(errMsg, status);
	}
}
