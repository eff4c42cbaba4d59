/*
 * Serves log downloads and audit-log queries. The two bundle endpoints build a collector and a
 * context, then hand them to bundle. bundle runs the collection synchronously into a temporary zip
 * and streams that zip back. The audit endpoints turn request parameters into a LogQueryCriteria;
 * one answers a page of translated entries, the other a whole CSV held in memory. The class does
 * not extend JobApiSupport, so its parse errors are not mapped to 400 by that class's handlers.
 */
package com.syncsort.dp.xsb.api.endeavour.log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.seldevel.ecx.log.collect.LogCollectionTask;
import com.seldevel.ecx.log.collect.LogCollector;
import com.seldevel.ecx.log.collect.audit.search.AuditLogSearcher;
import com.seldevel.ecx.log.collect.audit.strategy.AuditCollectionStrategyFactory;
import com.seldevel.ecx.log.collect.audit.translation.TranslatedAuditLogEntry;
import com.seldevel.ecx.log.collect.bundle.zip.ZipLogBundleWriter;
import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.event.DoNothingPublishableEventStream;
import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.job.JobLogCollectorFactory;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.seldevel.ecx.log.collect.system.SystemLogCollectorFactory;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.commons.search.SearchResults;
import com.syncsort.dp.xsb.commons.translation.locale.Locales;
import com.syncsort.dp.xsb.job.executor.JobManager;
import com.syncsort.dp.xsb.job.executor.JobStore;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;
import com.syncsort.dp.xsb.service.commons.SessionData;

/**
 * Log bundles and the audit log. {@code /system} runs a system log collection (069) and {@code /jobsession/{id}}
 * a job-session log collection (067) into a zip, answered when every step has ended; {@code /audit} searches
 * the audit log (066) by page and description, {@code /audit/download} exports it as CSV, {@code /job} answers a
 * job session's log lines (what 067's job log step asks).
 */
@RestController
@RequestMapping("/log")
public class LogController {

	/**
	 * Declared here because the class does not extend JobApiSupport; the session header is
	 * required by both bundle endpoints.
	 */
	static final String SESSION_HEADER = "X-Endeavour-Sessionid";

	@Autowired
	private SystemLogCollectorFactory systemLogCollectorFactory;

	@Autowired
	private JobLogCollectorFactory jobLogCollectorFactory;

	@Autowired
	private JobManager jobManager;

	@Autowired
	private JobsessionDAO jobsessionDAO;

	@Autowired
	private JobStore jobStore;

	@Autowired
	private AuditLogSearcher auditLogSearcher;

	@Autowired
	private AuditCollectionStrategyFactory auditCollectionStrategyFactory;

	@GetMapping("/system")
	public ResponseEntity<InputStreamResource> system(@RequestHeader(SESSION_HEADER) String sessionId) throws IOException {
		// A fresh id per request names both the collection and its temporary file.
		String collectionId = UUID.randomUUID().toString();
		return bundle(collectionId, systemLogCollectorFactory.create(new DoNothingPublishableEventStream()),
				new SystemContext(collectionId, sessionId, language()));
	}

	@GetMapping("/jobsession/{id}")
	public ResponseEntity<InputStreamResource> jobsession(@PathVariable String id,
			@RequestHeader(SESSION_HEADER) String sessionId) throws IOException {
		// Long.parseLong is used directly, so a non-numeric id throws NumberFormatException rather
		// than the IllegalArgumentException message JobApiSupport gives.
		Map<String, Object> session = jobManager.getSession(Long.parseLong(id));
		if (session == null) {
			return new ResponseEntity<InputStreamResource>(HttpStatus.NOT_FOUND);
		}
		String collectionId = UUID.randomUUID().toString();
		// The context takes the job name, start and end from the session map; start and end may be
		// null.
		return bundle(collectionId, jobLogCollectorFactory.create(new DoNothingPublishableEventStream()),
				new JobContext(collectionId, jobsessionDAO, sessionId, language(), id, (String) session.get("jobName"),
						time(session.get("start")), time(session.get("end")), ""));
	}

	/** The job log of the session the filter names (property jobsessionId), as {@code JobStore} keeps it. */
	@GetMapping("/job")
	public Map<String, Object> job(@RequestParam String filter) {
		// The filter must name a jobsessionId whose value parses as a long.
		List<Map<String, Object>> logs = jobStore
				.listLogs(Long.parseLong(Filters.fromString(filter).getFilter("jobsessionId").getValue()));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("total", logs.size());
		answer.put("logs", logs);
		return answer;
	}

	@GetMapping("/audit")
	public Map<String, Object> audit(@RequestParam(defaultValue = "100") int pageSize,
			@RequestParam(defaultValue = "0") int pageStartIndex,
			@RequestParam(required = false) String description, @RequestParam(required = false) String pattern) {
		// pageSize defaults to 100 and pageStartIndex to 0; description is an exact phrase and
		// pattern a match pattern, each optional. Entries are translated into the caller's
		// language.
		SearchResults<TranslatedAuditLogEntry> results = auditLogSearcher.search(
				criteria(pageSize, pageStartIndex, description, pattern), Locales.format(language()));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		// The total counts every match, not just the entries on this page.
		answer.put("total", results.getNumberOfMatchingElements());
		answer.put("logs", results.getPageEntries());
		return answer;
	}

	@GetMapping("/audit/download")
	public ResponseEntity<byte[]> auditDownload(@RequestParam(required = false) String description,
			@RequestParam(required = false) String pattern) {
		// The zeros only fill the page fields; the two flags set next mark start index and count
		// as not set.
		LogQueryCriteria criteria = criteria(0, 0, description, pattern);
		criteria.setStartIndexNotSet(true);
		criteria.setRequestCountNotSet(true);
		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		// The whole CSV is built in memory before the answer is sent.
		auditCollectionStrategyFactory.csv(language()).collect(csv, criteria, "audit");
		return ResponseEntity.ok().header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=audit.csv")
				.contentType(MediaType.parseMediaType("text/csv")).body(csv.toByteArray());
	}

	/** Runs the collection into a zip file and answers it; the file is gone once the answer is read. */
	private static <C extends Context> ResponseEntity<InputStreamResource> bundle(String collectionId,
			LogCollector<C> collector, C context) throws IOException {
		// createTempFile puts random characters between the prefix and ".zip", and that file name
		// is also the download's file name.
		Path zip = Files.createTempFile("logs_" + collectionId, ".zip");
		// The writer and stream close before the zip is reopened for reading, so the archive is
		// complete when it is served.
		try (OutputStream out = Files.newOutputStream(zip); ZipLogBundleWriter writer = new ZipLogBundleWriter(out)) {
			LogCollectionTask task = collector.createCollection(context, writer);
			// start followed by waitUntilComplete makes the request block until the collection has
			// ended.
			task.start();
			task.waitUntilComplete();
		} catch (Throwable e) {
			// On any failure the partial zip is removed before the error propagates.
			Files.deleteIfExists(zip);
			throw e;
		}
		// The stream is opened before the path is deleted, and the answer then reads from that
		// open stream.
		InputStream in = new FileInputStream(zip.toFile());
		Files.delete(zip);
		return ResponseEntity.ok().header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + zip.getFileName())
				.contentType(MediaType.parseMediaType("application/zip")).body(new InputStreamResource(in));
	}

	private static LogQueryCriteria criteria(int pageSize, int pageStartIndex, String description, String pattern) {
		LogQueryCriteria criteria = new LogQueryCriteria();
		criteria.setRequestCount(pageSize);
		criteria.setStartIndex(pageStartIndex);
		criteria.setExactPhraseDesc(description);
		criteria.setMatchesPatternDesc(pattern);
		return criteria;
	}

	private static String language() {
		SessionData session = SessionData.getLoginContext();
		// Falls back to "en-us" when the thread has no login context.
		return session == null ? "en-us" : session.getUserLocale();
	}

	private static Long time(Object value) {
		// Null stays null; a number becomes a long, e.g. 1500 as an Integer gives 1500L. A
		// non-number value fails the cast.
		return value == null ? null : ((Number) value).longValue();
	}
}
