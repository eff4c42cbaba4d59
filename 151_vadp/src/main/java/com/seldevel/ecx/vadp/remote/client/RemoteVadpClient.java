package com.seldevel.ecx.vadp.remote.client;

import com.seldevel.ecx.vadp.common.domain.Capacity;
import com.seldevel.ecx.vadp.common.domain.Configuration;
import com.seldevel.ecx.vadp.common.domain.Ping;
import com.seldevel.ecx.vadp.common.domain.Tasks;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Lookups return Optional instead of a value, so callers must handle an empty result.
 */
public interface RemoteVadpClient {
    Optional<Configuration> findConfiguration(ClientRequest clientRequest);

    Optional<Configuration> updateConfiguration(ClientRequest clientRequest, Configuration config);

    Optional<Tasks> findTasks(ClientRequest clientRequest);

    Optional<Capacity> findAvailableMemory(ClientRequest clientRequest);

    /**
     * Check that a count is present before unboxing it.
     */
    Optional<Integer> findCoreCount(ClientRequest clientRequest);

    Optional<Integer> findTaskCount(ClientRequest clientRequest);

    Optional<File> downloadLogForJobSessionTo(ClientRequest clientRequest, long jobSessionId, Path path);

    /**
     * These calls take the unauthenticated request type, so they need no API token. An
     * authenticated request also fits, since it is a subclass.
     */
    boolean isReachable(UnauthenticatedClientRequest clientRequest);

    /**
     * If the ping is successful, it will return a {@link Ping}.  
     * Otherwise it will return an empty {@link Optional}.
     */
    Optional<Ping> ping(UnauthenticatedClientRequest clientRequest);

    /**
     * If the ping is successful, it will return a {@link Ping}.  
     * Otherwise it will return an empty {@link Optional}.
     * 
     * @param clientRequest The client request object 
     * @param retryCount The number of pings at most.
     * @param intervalInMs The wait in milliseconds between two pings.
     */
    Optional<Ping> pingWithTimeout(UnauthenticatedClientRequest clientRequest, long retryCount, long intervalInMs);

    Optional<File> downloadLogTo(ClientRequest clientRequest, Path outputPath);
}
