/*
 * Wraps the CSV audit export in a zip archive that holds one entry, named from the given basename.
 * The entry is opened, filled by AuditLogWriter through the zip stream, given its size and then
 * closed together with the archive.
 */
package com.seldevel.ecx.log.collect.audit.strategy.zip;

import com.seldevel.ecx.log.collect.audit.format.AuditLogFormatter;
import com.seldevel.ecx.log.collect.audit.format.CsvAuditLogFormatter;
import com.seldevel.ecx.log.collect.audit.strategy.AuditCollectionStrategy;
import com.seldevel.ecx.log.collect.audit.writer.AuditLogWriter;
import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipAuditCollectionStrategy implements AuditCollectionStrategy {
	private static final Logger logger = LoggerFactory.getLogger(ZipAuditCollectionStrategy.class);

	private final String language;
	private final AuditLogWriter writer;

	public ZipAuditCollectionStrategy(String language, AuditLogWriter writer) {
		this.language = Objects.requireNonNull(language);
		this.writer = Objects.requireNonNull(writer);
	}

	@Override
	public void collect(OutputStream outputStream, LogQueryCriteria criteria, String outputFileBasename) {
		// For the basename "audit", the archive holds one file, "audit.csv".
		String csvFileName = outputFileBasename + ".csv";

		ZipOutputStream zos = new ZipOutputStream(outputStream);
		ZipEntry entry = new ZipEntry(csvFileName);

		AuditLogFormatter formatter = new CsvAuditLogFormatter();
		try {
			zos.putNextEntry(entry);
			long bytesWritten = this.writer.write(zos, criteria, this.language, formatter);
			// The writer's byte count is the uncompressed length of the CSV text, and it is set on
			// the entry before the entry is closed.
			entry.setSize(bytesWritten);
			zos.closeEntry();
			// Closing the ZipOutputStream writes the archive's central directory and also closes
			// the caller's outputStream.
			zos.close();
		} catch (IOException e) {
			// On failure the archive is still closed; an error during that close is attached to
			// the first error as suppressed, and the first error is then rethrown unchecked.
			try {
				zos.close();
			} catch (IOException closeError) {
				e.addSuppressed(closeError);
			}
			logger.error("Could not create audit log zip file: " + e.getMessage(), e);
			throw new UncheckedIOException("Could not create audit log zip file", e);
		}
	}

}
