/*
 * Maps identity and persistence exceptions raised by controllers to HTTP error responses. Each
 * response is built with the inherited buildErrMsg from the exception, the request locale and a
 * parameter array. Missing users, keys and records become 404, with the exception message as the
 * only parameter. Existing or duplicate entries, invalid input, key generation or load failures
 * and communication failures become 400 with the exception's own params. A delete refused because
 * the identity is still in use also becomes 400, and its params are rewritten into one readable
 * list of the objects using it.
 */
package com.seldevel.ecx.api.identitymanagement.controller;

import com.seldevel.ecx.identitymanagementprovider.exception.IdentityCannotbeDeletedInUseException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityInvalidInputException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityKeyDoesNotExistException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityKeyExistsException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityKeyGenerateException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityKeyLoadException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityUserDoesNotExistException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityUserExistsException;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Vertex;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBCommunicationException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class IdentityControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * Converts associated vertices of type cloud into cloud provider resources for the in-use
	 * message.
	 */
	@Autowired
	private AssocLib assocLib;

	@ExceptionHandler(value = { IdentityUserDoesNotExistException.class, IdentityKeyDoesNotExistException.class,
			XSBRecordDoesNotExistException.class })
	public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[] { ex.getMessage() });
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}

	@ExceptionHandler(IdentityCannotbeDeletedInUseException.class)
	public HttpEntity<ControllerErrorMessage> handleDeleteInUseRequest(IdentityCannotbeDeletedInUseException ex, Locale locale) {
		// Captured before attachAssociatedObjectDetails replaces the params, so parametersByName
		// still holds the original associated objects while the message gets the formatted string.
		Object[] associatedObjects = ex.getParams();
		attachAssociatedObjectDetails(ex);

		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());

		Map<String, List<Object>> parametersByName = new HashMap<String, List<Object>>();
		// A null params array yields an empty list rather than a null entry.
		parametersByName.put("associatedObjects", associatedObjects == null ? new ArrayList<Object>() : Arrays.asList(associatedObjects));
		errMsg.setParametersByName(parametersByName);

		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	/**
	 * Rewrites the exception params into a single string describing every associated object.
	 * MessageFormat treats quoted braces as literals, so a vertex of type vm named db1 appends "
	 * {type:vm , name:db1} ,".
	 */
	private void attachAssociatedObjectDetails(IdentityCannotbeDeletedInUseException ex) {

		StringBuilder errorMessage = new StringBuilder();
		String ASSOCIATED_OBJECTS_MESSAGE_FORMAT = " '{'type:{0} , name:{1}'}' ,";

		getUses(ex).stream()
				.map(param -> (Vertex) param)
				.forEach(param -> {
					// Cloud vertices are labelled with the provider and the cloud type joined by a
					// space, so provider P and type T give type "P T".
					if (param.getType().equals("cloud")) {
						CloudProviderInfoResource associatedCloud = assocLib
								.convertIncomingVertexIntoResource(param, CloudProviderInfoResource.class);
						CloudProviderInfo cloudProviderInfo = associatedCloud.getCloudProviderInfo();
						errorMessage.append(MessageFormat.format(ASSOCIATED_OBJECTS_MESSAGE_FORMAT, cloudProviderInfo.getProvider()
								+ " " + cloudProviderInfo.getType(), cloudProviderInfo.getName()));

					} else {
						errorMessage.append(MessageFormat.format(ASSOCIATED_OBJECTS_MESSAGE_FORMAT, param.getType(), param.getName()));
					}
				});

		// Drops only the trailing comma of the last entry and leaves its space. With no associated
		// objects the params become an array holding the empty message.
		if (errorMessage.length() > 0) {
			errorMessage.deleteCharAt(errorMessage.length() - 1);
		}
		ex.setParams(new String[] { errorMessage.toString() });
	}

	/**
	 * Treats null params as no associations; otherwise each param is later cast to Vertex.
	 */
	private List<Object> getUses(IdentityCannotbeDeletedInUseException ex) {
		if (ex.getParams() == null) {
			return new ArrayList<Object>();
		}
		return Arrays.asList(ex.getParams());
	}

	/**
	 * Every listed type is received as an XSBException so its params feed the message, and each
	 * one maps to 400 Bad Request.
	 */
	@ExceptionHandler(value = { IdentityUserExistsException.class, IdentityKeyExistsException.class, XSBCommunicationException.class,
			XSBDuplicateRecordException.class, IdentityInvalidInputException.class, IdentityKeyGenerateException.class, IdentityKeyLoadException.class })

	public HttpEntity<ControllerErrorMessage> handleBadRequest(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
}
