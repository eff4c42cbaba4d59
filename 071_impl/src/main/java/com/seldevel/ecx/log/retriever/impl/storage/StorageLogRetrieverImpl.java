/*
 * Downloads storage-server logs for one job session into a per-session directory and reports that
 * directory through an already completed Future. A call first checks whether the job succeeded and
 * a preference asks to skip such jobs. It then resolves each storage id through the StorageSession
 * to its servers, pairing every server with the host address of its storage. Lookups that fail are
 * written to the job log and dropped, so one bad id does not stop the others. Each remaining
 * server then downloads logs on the calling thread for the range from the job session start up to
 * the current second.
 */
package com.seldevel.ecx.log.retriever.impl.storage;

import static com.seldevel.ecx.log.retriever.impl.util.Messages.Storage.CANNOT_DOWNLOAD_LOG_FOR_STORAGE;
import static com.seldevel.ecx.log.retriever.impl.util.Messages.Storage.CANNOT_DOWNLOAD_LOG_FOR_STORAGE_SERVER;
import static com.seldevel.ecx.log.retriever.impl.util.Messages.Storage.DOWNLOADING_LOGS_WITH_HOSTNAMES;
import static com.seldevel.ecx.log.retriever.impl.util.Messages.Storage.NO_LOGS_FOUND;
import static com.seldevel.ecx.log.retriever.impl.util.Messages.Storage.SKIPPING_DOWNLOAD_ON_SUCCESS;
import static com.syncsort.dp.xsb.commons.LogUtil.LogType.DETAIL;
import static com.syncsort.dp.xsb.commons.LogUtil.jobLog;
import static java.util.concurrent.CompletableFuture.completedFuture;

import com.seldevel.ecx.log.retriever.storage.StorageLogLocation;
import com.seldevel.ecx.log.retriever.storage.StorageLogRetriever;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class StorageLogRetrieverImpl implements StorageLogRetriever {

    private static final Logger logger = LoggerFactory.getLogger(StorageLogRetrieverImpl.class);

    private final StorageLogPreferenceManager preferenceManager;

    @Autowired
    public StorageLogRetrieverImpl(final StorageLogPreferenceManager preferenceManager) {
        super();
        this.preferenceManager = Objects.requireNonNull(preferenceManager);
    }

    public Future<Optional<Path>> downloadLogsFor(final Set<String> storageIds, final long jobSessionId,
            final StorageSession session) {

        // Passes UNKNOWN, which is not COMPLETED, so this overload never skips on the success
        // preference.
        return downloadLogsFor(storageIds, jobSessionId, session, XSBStatus.UNKNOWN);
    }

    public Future<Optional<Path>> downloadLogsFor(final Set<String> storageIds, final long jobSessionId,
            final StorageSession session, final XSBStatus jobStatus) {

        Objects.requireNonNull(jobStatus, "Job status cannot be null");

        // The preference is consulted before the id check, so a successful job with the preference
        // set returns empty even when ids are present.
        if (shouldSkipSinceJobIsSuccessul(jobStatus)) {
            jobLog(logger, DETAIL, null, SKIPPING_DOWNLOAD_ON_SUCCESS);
            return completedFuture(Optional.empty());
        }

        // Null and empty sets both end here with an empty result, before the destination directory
        // is computed.
        if (storageIds == null || storageIds.isEmpty()) {
            jobLog(logger, DETAIL, null, NO_LOGS_FOUND);
            return completedFuture(Optional.empty());
        }

        final Path destinationDirectory = StorageLogLocation.defaultDirectory(jobSessionId);

        final List<StorageServerAtEndpoint> servers = toServers(storageIds, session);

        boolean logMessage = false;
        // Stops at the first server whose logDownloadLogs() returns true; with no resolved servers
        // the flag stays false and the service log is used.
        for (final StorageServerAtEndpoint server : servers) {
            logMessage = server.getServer().logDownloadLogs();

            if (logMessage)
                break;
        }

        // Write to the job log only if a server asks for it, otherwise to the service log.
        final Log log = logMessage ? new JobLog() : new VirgoLog();
        log.log(DETAIL, DOWNLOADING_LOGS_WITH_HOSTNAMES, toHostnames(servers));

        // Collecting forces the lazy stream, so each download runs here in list order. The count
        // is the size of the mapped list, one entry per server whatever downloadLogsInRangeTo
        // does, so it is zero only when no server was resolved; with three servers the directory
        // is returned.
        final long downloadedLogCount = servers
                .stream()
                .map(server -> server.downloadLog(jobSessionId, destinationDirectory))
                .collect(Collectors.toList())
                .size();

        if (downloadedLogCount == 0) {
            return completedFuture(Optional.empty());
        } else {
            return completedFuture(Optional.of(destinationDirectory));
        }
    }

    /**
     * True only when both hold; for example, the preference set with a FAILED status gives false,
     * so the logs are still fetched.
     */
    private boolean shouldSkipSinceJobIsSuccessul(final XSBStatus jobStatus) {

        final boolean shouldSkipDownloadOnSuccess = preferenceManager.shouldSkipDownloadOnSuccess();
        final boolean isJobSessionSuccessful = isSuccessful(jobStatus);

        return shouldSkipDownloadOnSuccess && isJobSessionSuccessful;
    }

    private static boolean isSuccessful(final XSBStatus jobStatus) {
        return jobStatus.equals(XSBStatus.COMPLETED);
    }

    /**
     * Lets the download announcement go to either the job log or the class logger through one
     * call.
     */
    public interface Log {
        void log(LogType level, String msg, Object... params);
    }

    /**
     * Inner, non-static classes that write through the enclosing class's logger.
     */
    public class JobLog implements Log {
        @Override
        public void log(final LogType level, final String msg, final Object... params) {
            jobLog(logger, level, null, msg, params);
        }
    }

    /**
     * Formats through LogUtil.getLogMessage and always writes at info, so the level argument does
     * not change the level used here.
     */
    public class VirgoLog implements Log {
        @Override
        public void log(final LogType level, final String msg, final Object... params) {
            final String message = LogUtil.getLogMessage(null, msg, params);
            logger.info(message);
        }
    }

    /**
     * Integer division by 1000 truncates: a job session id of 1,234,567 gives 1,234, which
     * downloadLog uses as the range start in seconds.
     */
    static long toStartEpoch(final long jobSessionId) {
        return jobSessionId / 1000;
    }

    /**
     * Ids whose storage cannot be found yield null and are filtered out before flatMap. Each
     * remaining storage may contribute zero or more servers, so the result can be shorter or
     * longer than the id set.
     */
    private List<StorageServerAtEndpoint> toServers(final Set<String> storageIds, final StorageSession session) {
        return storageIds.stream()
                .map(id -> findStorage(session, id))
                .filter(Objects::nonNull)
                .flatMap(this::findServers)
                .collect(Collectors.toList());
    }

    /**
     * Only these two lookup exceptions are caught; any other exception from getStorage propagates
     * out of toServers and downloadLogsFor.
     */
    private Storage findStorage(final StorageSession session, final String id) {

        try {
            return session.getStorage(id);
        } catch (final StorageNotFoundException | RetrievalFailedException e) {
            jobLog(logger, DETAIL, null, CANNOT_DOWNLOAD_LOG_FOR_STORAGE, id);

            return null;
        }
    }

    private Stream<StorageServerAtEndpoint> findServers(final Storage storage) {

        // The try covers the call to getStorageServersIds; the mapping steps run lazily later,
        // when toServers collects the stream.
        try {
            return Stream.of(storage.getStorageServersIds())
                    .map(id -> findServer(storage, id))
                    .filter(Objects::nonNull)
                    // The host address is taken from the storage, not the server.
                    .map(server -> new StorageServerAtEndpoint(server, storage.getHostAddress()));

        } catch (final Exception e) {

            jobLog(logger, DETAIL, null, CANNOT_DOWNLOAD_LOG_FOR_STORAGE, storage.getStorageId());
            return Stream.empty();
        }
    }

    /**
     * Pairs a resolved server with its storage's host address, which serves both as the hostname
     * in the log message and as the address passed to the download.
     */
    private static final class StorageServerAtEndpoint {

        private final StorageServer server;
        private final String hostAddress;

        public StorageServerAtEndpoint(final StorageServer server, final String hostAddress) {
            this.server = server;
            this.hostAddress = hostAddress;
        }

        public StorageServer getServer() {
            return server;
        }

        public String getHostAddress() {
            return hostAddress;
        }

        public StorageServerAtEndpoint downloadLog(final long jobSessionId, final Path destinationDirectory) {

            final long startEpoch = toStartEpoch(jobSessionId);
            // Whole seconds now, plus one: at millisecond 1,000,400 this gives 1,001, so the range
            // covers the current second.
            final long endEpoch = Instant.now().toEpochMilli() / 1000 + 1;
            final String hostAddress = getHostAddress();

            getServer().downloadLogsInRangeTo(startEpoch, endEpoch, destinationDirectory, hostAddress);

            // Returns itself so the call fits the map step whose results are counted.
            return this;
        }
    }

    /**
     * Catches any exception, logs the server id and returns null for findServers to filter out.
     */
    private StorageServer findServer(final Storage storage, final String id) {

        try {
            return storage.getStorageServer(id);
        } catch (final Exception e) {
            jobLog(logger, DETAIL, null, CANNOT_DOWNLOAD_LOG_FOR_STORAGE_SERVER, id);

            return null;
        }
    }

    /**
     * One entry per server, so a storage with several servers repeats its host address.
     */
    private static List<String> toHostnames(final List<StorageServerAtEndpoint> servers) {
        return servers.stream().map(StorageServerAtEndpoint::getHostAddress).collect(Collectors.toList());
    }
}
