/*
 * Static helpers turn a log record into display text using a Translator's own locale: either a
 * translated message key filled with the record's parameters, or the stored description when the
 * record has no key.
 */
package com.seldevel.ecx.log.collect.audit.translation;

import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dto.LogDTO;

import java.text.MessageFormat;

public final class AuditLogTranslator {
	private AuditLogTranslator() {
		
	}
	
	public static String getTranslatedDescription(LogDTO dto, Translator translator) {
		if (dto.getMessageName() != null) {
			String translatedMessage = translator.translateByKey(dto.getMessageName());
			Object[] messageParameters = extractMessageParameters(dto);
			// For example, a translation "User {0} logged in" with the parameter "bob" yields
			// "User bob logged in".
			String description = MessageFormat.format(translatedMessage, messageParameters);
			return description;
		} else
			return dto.getDescription();

	}
	
	private static Object[] extractMessageParameters(LogDTO dto) {
		if (dto.getMessageParams() != null) 
			return dto.getMessageParams().toArray();
		else
			return new Object[0];
	}
	
	public static String getTranslatedOperation(LogDTO dto, Translator translator) {
		return translator.translateByKey(dto.getOperation());
	}
}
