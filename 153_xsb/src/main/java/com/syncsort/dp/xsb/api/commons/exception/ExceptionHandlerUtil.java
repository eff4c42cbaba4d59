package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

import java.text.MessageFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Builds error answers: the id is the exception's simple class name, the description its text in
 * the request's locale from the message bundles (key: the exception's translation key, by default
 * its class name), filled with the given parameters; without a bundle entry, the exception message.
 */
public class ExceptionHandlerUtil {

	private static final Logger logger = LoggerFactory.getLogger(ExceptionHandlerUtil.class);

	@Autowired(required = false)
	private MessageSource messageSource;

	protected ControllerErrorMessage buildErrMsg(Exception ex, Locale locale, Object[] params) {
		ControllerErrorMessage errMsg = new ControllerErrorMessage();
		errMsg.setId(ex.getClass().getSimpleName());
		String key = ex instanceof XSBException ? ((XSBException) ex).getMessageTranslationKey() : ex.getClass().getName();
		String text = null;
		if (messageSource != null && key != null) {
			text = messageSource.getMessage(key, params, null, locale == null ? Locale.getDefault() : locale);
		}
		if (text == null) {
			text = ex.getMessage();
			if (text != null && params != null && params.length > 0 && text.contains("{0")) {
				try {
					text = MessageFormat.format(text, params);
				} catch (IllegalArgumentException e) {
					// keep the text as it is
				}
			}
		}
		errMsg.setDescription(text != null ? text : ex.getClass().getSimpleName());
		logger.debug("Error answer {}: {}", errMsg.getId(), errMsg.getDescription(), ex);
		return errMsg;
	}

	protected HttpEntity<ControllerErrorMessage> buildErrHttyEntity(HttpStatus status, Exception ex, Locale locale,
			Object[] params) {
		return new ResponseEntity<ControllerErrorMessage>(buildErrMsg(ex, locale, params), status);
	}
}
