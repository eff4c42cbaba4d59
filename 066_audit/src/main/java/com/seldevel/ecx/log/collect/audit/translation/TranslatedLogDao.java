/*
 * Turns log records from LogDAO into translated entries for one locale. Both queries drop null
 * records and wrap each remaining record in a TranslatedAuditLogEntry; pagedQuery also attaches
 * the page and total that each record carries.
 */
package com.seldevel.ecx.log.collect.audit.translation;

import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dao.LogDAO;
import com.syncsort.dp.xsb.persistence.dto.LogDTO;
import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TranslatedLogDao {
	private final LogDAO dao;
	private final Translator translator;

	public TranslatedLogDao(LogDAO dao, Translator translator) {
		this.dao = dao;
		this.translator = translator;
	}

	public Stream<TranslatedAuditLogEntry> query(LogQueryCriteria daoCriteria, String locale) {
		// The DAO list is fetched right away, but each entry is translated only as the returned
		// stream is consumed.
		return this.dao.queryAccessLogs(daoCriteria).stream().filter(Objects::nonNull).map(dto -> new TranslatedAuditLogEntry(dto, this.translator, locale));
	}

	public List<Paged<TranslatedAuditLogEntry>> pagedQuery(LogQueryCriteria daoCriteria, String locale) {
		List<Paged<TranslatedAuditLogEntry>> entities = this.dao.queryAccessLogs(daoCriteria)
				.stream()
				.filter(Objects::nonNull)
				.map(entry -> toTranslatedEntity(entry, locale))
				.collect(Collectors.toList());
		return entities;
	}
	
	private Paged<TranslatedAuditLogEntry> toTranslatedEntity(LogDTO dto, String locale) {
		TranslatedAuditLogEntry entry = new TranslatedAuditLogEntry(dto, this.translator, locale);
		// Page and total are read from each record itself, not from the query criteria.
		Paged<TranslatedAuditLogEntry> page = new Paged<>(
			dto.getPage().intValue(), 
			dto.getTotal(), 
			entry)
		;
		return page; 
	}
	
	public long getTotalEntries() {
		// This call takes no criteria, so the count is not narrowed by any query.
		return this.dao.getTotalAccessLogCount();
	}

}
