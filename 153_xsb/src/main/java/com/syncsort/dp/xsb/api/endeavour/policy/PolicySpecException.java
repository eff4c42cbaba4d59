package com.syncsort.dp.xsb.api.endeavour.policy;

import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Locale;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Thrown when a policy spec is not valid. The reason is also looked up as a key in the given
 * message source; when found, its text is the localized message.
 */
public class PolicySpecException extends XSBException {

	private static final long serialVersionUID = 1L;

	public PolicySpecException(String reason) {
		super(reason);
	}

	public PolicySpecException(String reason, ResourceBundleMessageSource messageResource, Throwable cause) {
		super(reason, cause);
		if (messageResource != null && reason != null) {
			setLocalizedMessage(messageResource.getMessage(reason, null, reason, Locale.getDefault()));
		}
	}
}
