/*
 * Declares an asynchronous log download from a set of addresses for one job session. Each call
 * returns a Future of an optional local path.
 */
package com.seldevel.ecx.log.retriever.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Future;

public interface StorageLogRetriever {

    Future<Optional<Path>> downloadLogsFor(Set<String> ips, long jobSessionId, StorageSession storageSession);

    /**
     * Also takes the job's exit status.
     */
    Future<Optional<Path>> downloadLogsFor(Set<String> ips, long jobSessionId, StorageSession storageSession, XSBStatus jobExitStatus);

}
