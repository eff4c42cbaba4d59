/*
 * Read-only view of one log record, with its description and operation translated for a given
 * locale. Both translations are done once in the constructor, so the translator is not kept. All
 * other getters read straight through to the wrapped record.
 */
package com.seldevel.ecx.log.collect.audit.translation;

import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dto.LogDTO;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TranslatedAuditLogEntry {

	private final LogDTO dto;
	private final String translatedDescription;
	private final String translatedOperation;
	
	/**
	 * translator and locale are required even when the record has neither a message name nor an
	 * operation.
	 */
	public TranslatedAuditLogEntry(LogDTO dto, Translator translator, String locale) {
		Objects.requireNonNull(translator);
		Objects.requireNonNull(locale);
		
		this.dto = Objects.requireNonNull(dto);
		this.translatedDescription = translateDescription(dto, translator, locale);
		this.translatedOperation = translateOperation(dto, translator, locale);
	}
	
	private static String translateDescription(LogDTO dto, Translator translator, String locale) {
		// With no message name the description is null; unlike AuditLogTranslator, the stored raw
		// description is not used as a fallback.
		if (dto.getMessageName() == null) {
			return null;
		} else if (dto.getMessageParams() == null) {
			return translator.translateByKeyAndLocale(dto.getMessageName(), locale);
		} else {
			// When parameters exist, they go to the translator as an array along with the key and
			// the locale.
			return translator.translateByKeyAndLocale(dto.getMessageName(), locale, dto.getMessageParams().toArray());
		}
	}
	
	private static String translateOperation(LogDTO dto, Translator translator, String locale) {
		if (dto.getOperation() == null) {
			return null;
		} else {
			return translator.translateByKeyAndLocale(dto.getOperation(), locale);
		}
	}
	
	public String getUuid() {
		return this.dto.getUUID();
	}

	public String getDescription() {
		return this.translatedDescription;
	}

	public Date getLogTime() {
		return this.dto.getLogTime();
	}

	public String getUser() {
		return this.dto.getUser();
	}

	public List<String> getGroups() {
		return this.dto.getGroups();
	}

	public String getOperation() {
		return this.translatedOperation;
	}

	public String getRequesterIp() {
		return this.dto.getRequesterIp();
	}
}
