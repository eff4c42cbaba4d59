/*
 * Turns exception text or error codes into localized log messages.
 */
package com.seldevel.ecx.cloud.impl.messages;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility to translate messages.
 *
 */
public class messageUtil {

	public static String translateMessage(EnumMessageSource msgSource, Exception e) {
		String msg = e.getMessage();
		// The lookup table is rebuilt on every call, and each value is matched as a substring of
		// the exception message.
		HashMap<LogMessages, String> messages = new HashMap<>();
		messages.put(LogMessages.ERROR_HTTP_CERTIFICATE_ERROR, "Unable to execute HTTP request: sun.security.validator.ValidatorException: PKIX path building failed: sun.security.provider.certpath.SunCertPathBuilderException: unable to find valid certification path to requested target");
		messages.put(LogMessages.ERROR_IAM_ERROR, "The security token included in the request is invalid.");
		
		// HashMap order is unspecified, so if both texts matched, either key could win. The loop
		// stops at the first match even when its localization is empty, which leaves the raw
		// message; a null message is returned as null.
		for (Map.Entry<LogMessages, String> entry : messages.entrySet()){
			if (msg != null && msg.contains(entry.getValue())){
				String localizedMessage = msgSource.getMessage(XSBEnv.getLogLocale(), entry.getKey());
				if (localizedMessage != null && !localizedMessage.isEmpty()){
					msg = localizedMessage;
				}
				break;
			}
		}
		
		return msg;
	}
	
	public static String translateMessage(EnumMessageSource msgSource, LogMessages errorcode) {
		// Returns an empty string, not null, when no localization exists.
		String msg = "";
		String localizedMessage = msgSource.getMessage(XSBEnv.getLogLocale(), errorcode);
		if (localizedMessage != null && !localizedMessage.isEmpty()){
			msg = localizedMessage;
		}
		
		return msg;
	}
}
