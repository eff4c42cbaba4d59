/*
 * Declares a log download for a set of addresses and a job session, returning a list of optional
 * files.
 */
package com.seldevel.ecx.log.retriever.vadp;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface VadpLogRetriever {

    List<Optional<File>> downloadLogsFor(Set<String> ips, long jobSessionId);

}
