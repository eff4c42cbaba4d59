/*
 * Gathers the job logs for one job session from the selected VADPs into a per-session directory.
 * downloadLogsFor cleans the given address set, creates the destination directory, then asks each
 * registered VADP whose address is in the set to write its log there. It returns one Optional per
 * matched VADP. A failed write becomes an empty Optional, so the remaining VADPs are still asked.
 */
package com.seldevel.ecx.log.retriever.impl.vadp;

import com.seldevel.ecx.log.retriever.impl.util.FileSystemManager;
import com.seldevel.ecx.log.retriever.vadp.VadpLogLocation;
import com.seldevel.ecx.log.retriever.vadp.VadpLogRetriever;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.service.VadpService;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Downloads the vadp job log for the jobsession from vadp(s) for the job
 *
 */
public class VadpLogRetrieverImpl implements VadpLogRetriever {

	private static final Logger logger = LoggerFactory.getLogger(VadpLogRetrieverImpl.class);

	private final VadpService vadpService;
	private final FileSystemManager fsManager;

	@Autowired
	public VadpLogRetrieverImpl(VadpService vadpService, FileSystemManager fsManager) {
		this.vadpService = Objects.requireNonNull(vadpService);
		this.fsManager = Objects.requireNonNull(fsManager);
	}

	@Override
	public List<Optional<File>> downloadLogsFor(Set<String> ips, long jobSessionId) {
		final Set<String> validatedIps = Objects.requireNonNull(ips).stream()
							.filter(VadpLogRetrieverImpl::onlyPopulated)
							.collect(Collectors.toSet());

		if (validatedIps.isEmpty()) {
			logger.info("No VADP specified to download logs.");
			return new ArrayList<>();
		}

		logDetails("LOG_RETRIEVER_VADP_DOWNLOADING_LOGS", validatedIps);

		final Path destination = VadpLogLocation.defaultDirectory(jobSessionId);

		// The directory is created before any VADP writes into it, so each write finds an existing
		// destination.
		fsManager.createDirectoryIfNotExists(destination);

		// The loop runs over registered VADPs rather than the given addresses, so an address with
		// no matching VADP adds no entry. The list size is the count of matches.
		final List<Optional<File>> downloadedFiles = vadpService.findAll().stream()
			.filter(vadp -> validatedIps.contains(vadp.getIpAddress()))
			.map(vadp -> writeLogForJobSessionTo(vadp, jobSessionId, destination))
			.collect(Collectors.toList());

		logDetails("LOG_RETRIEVER_VADP_COMPLETED");

		return downloadedFiles;
	}

	// the error is ignored so when we fail to download the log for job session
	// we continue downloading logs from other vadps
	public static Optional<File> writeLogForJobSessionTo(Vadp vadp, long jobSessionId, Path destination) {
		try {
			return vadp.writeLogForJobSessionTo(jobSessionId, destination);
		} catch (Exception e) {
			logger.info("Failed to get vadp logs for: " + vadp.getIpAddress() + " job session: " + jobSessionId, e);
			return Optional.empty();
		}
	}

	private static boolean onlyPopulated(String ip) {
		// The "null" text check also rejects a null that was turned into a string before reaching
		// this set.
		return Objects.nonNull(ip) && !ip.isEmpty() && !ip.equals("null");
	}

	private static void logDetails(String key, Object... parameters) {
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, key, parameters);
	}
}
