/*
 * Maps the four plugin icon and image validation exceptions to HTTP 400 responses that carry a
 * localized error message. Because a ControllerAdvice without a scope applies to all controllers,
 * these exceptions get this handling wherever they are thrown, while other exceptions are left to
 * the inherited ControllerExceptionHandler.
 */
package com.seldevel.ecx.api.storage.restplugin.controller;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.InvalidPluginIconException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.InvalidPluginImageException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginIconDimensionsException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginImageDimensionsException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class RestPluginErrorHandler extends ControllerExceptionHandler {

	@ExceptionHandler({ InvalidPluginIconException.class, InvalidPluginImageException.class,
						PluginIconDimensionsException.class, PluginImageDimensionsException.class })
	public HttpEntity<ControllerErrorMessage> handleBadRequest(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}
	
}
