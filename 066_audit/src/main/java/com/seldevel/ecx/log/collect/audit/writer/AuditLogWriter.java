/*
 * Writes the audit entries that match a query to a stream through a pluggable formatter and
 * returns the number of bytes written. It copies the criteria, fills in a start index and a
 * request count where they are unset, and runs one search in the requested locale. It then writes
 * the formatter's header, then a before, entry and after piece for each entry, then a footer.
 */
package com.seldevel.ecx.log.collect.audit.writer;

import com.seldevel.ecx.log.collect.audit.format.AuditLogFormatter;
import com.seldevel.ecx.log.collect.audit.search.AuditLogSearcher;
import com.seldevel.ecx.log.collect.audit.translation.TranslatedAuditLogEntry;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.search.SearchResults;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.translation.locale.Locales;
import com.syncsort.dp.xsb.commons.utility.InputUtils;
import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AuditLogWriter {

	private final static Logger logger = LoggerFactory.getLogger(AuditLogWriter.class);

	/**
	 * Request count used when the caller's criteria leaves it unset.
	 */
	private final int maximumRequestCount;
	private final Translator translator;
	private final AuditLogSearcher auditLogSearcher;

	@Autowired
	public AuditLogWriter(
			Translator translator,
			AuditLogSearcher auditLogSearcher,
			@Value("${com.seldevel.ecx.log.collect.audit.writer.maximumRequestCount}") int maximumRequestCount) {
		super();
		this.translator = Objects.requireNonNull(translator);
		this.auditLogSearcher = Objects.requireNonNull(auditLogSearcher);
		this.maximumRequestCount = InputUtils.requirePositive(maximumRequestCount);
	}

	/**
	 * Wraps the target stream to count bytes; null pieces from the formatter are skipped, and I/O
	 * failures are rethrown as XSBException.
	 */
	private static class OutputStreamWriter {
		private long bytesWritten = 0L;
		private final OutputStream stream;
		
		public OutputStreamWriter(OutputStream stream) {
			super();
			this.stream = stream;
		}
		
		public void write(String value) {
			try {
				if (value != null) {
					// Text is encoded in the platform default charset, so the count is in bytes of
					// that encoding, not in characters.
					byte[] bytes = value.getBytes();
					this.stream.write(bytes);
					this.bytesWritten += bytes.length;
				}
			} catch (IOException e) {
				throw new XSBException("Audit log file download exception", e);
			}
		}
		
		public long getBytesWrittenCount() { return this.bytesWritten; }
	}
	
	public long write(OutputStream stream, LogQueryCriteria originalCriteria, String language, AuditLogFormatter formatter) {
		try {
			// Don't alter the original criteria
			LogQueryCriteria criteria = originalCriteria.duplicate();
			
			// Modify search criteria to force pull all records.
			if (criteria.isStartIndexNotSet())
				criteria.setStartIndex(0);

			if (criteria.isRequestCountNotSet()) {
				criteria.setRequestCount(maximumRequestCount);
			}

			OutputStreamWriter writer = new OutputStreamWriter(stream);

			// One search is made, and only its page entries are written; no further pages are
			// fetched here.
			SearchResults<TranslatedAuditLogEntry> results = this.auditLogSearcher.search(criteria, Locales.format(language));
			
			writer.write(formatter.formatBeforeFirstEntry(this.translator, language));
			
			// Example: a 6-byte header, two entries of 10 bytes each with null before and after
			// pieces, and a null footer give a count of 26.
			for (TranslatedAuditLogEntry entry : results.getPageEntries()) {
				writer.write(formatter.formatBeforeEachEntry(this.translator, language));
				
				writer.write(formatter.formatEntry(entry, this.translator, language));
				
				writer.write(formatter.formatAfterEachEntry(this.translator, language));
			}
			
			writer.write(formatter.formatAfterLastEntry(this.translator, language));
			return writer.getBytesWrittenCount();
		} catch (CloneNotSupportedException e) {
			logger.error("Unable to duplicate criteria...skipping write of audit log.", e);
			return 0L;
		}
	}
}
