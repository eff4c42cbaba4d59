/*
 * Streams audit log entries matching a query straight to the caller's stream as plain CSV, with no
 * archive around them; the shared AuditLogWriter does the searching and formatting, and this
 * strategy only supplies the CSV formatter and the language.
 */
package com.seldevel.ecx.log.collect.audit.strategy.csv;

import com.seldevel.ecx.log.collect.audit.format.AuditLogFormatter;
import com.seldevel.ecx.log.collect.audit.format.CsvAuditLogFormatter;
import com.seldevel.ecx.log.collect.audit.strategy.AuditCollectionStrategy;
import com.seldevel.ecx.log.collect.audit.writer.AuditLogWriter;
import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;

import java.io.OutputStream;
import java.util.Objects;

public class CvsAuditCollectionStrategy implements AuditCollectionStrategy {

	private final String language;
	private final AuditLogWriter writer;
	
	public CvsAuditCollectionStrategy(String language, AuditLogWriter writer) {
		this.language = Objects.requireNonNull(language);
		this.writer = Objects.requireNonNull(writer);
	}
	
	@Override
	public void collect(OutputStream outputStream, LogQueryCriteria criteria, String outputFileBasename) {
		// A new formatter is made for each call, and the stream is not closed here, so the caller
		// keeps ownership of it.
		AuditLogFormatter formatter = new CsvAuditLogFormatter();
		this.writer.write(outputStream, criteria, this.language, formatter);
	}

}
