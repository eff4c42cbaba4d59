/*
 * Builds fixed local paths for storage logs: one parent directory under /data/log/storage, and one
 * subdirectory per job session.
 */
package com.seldevel.ecx.log.retriever.storage;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class StorageLogLocation {

    private StorageLogLocation() {
    }

    public static Path defaultDirectory(final long jobSessionId) {
        String jobSessionDir = String.valueOf(jobSessionId);
        // Session 42 gives /data/log/storage/42.
        return Paths.get(parentDirectory().toString(), jobSessionDir);
    }

    public static Path parentDirectory() {
        return Paths.get("/data", "log", "storage");
    }

}
