/*
 * Builds fixed local paths for vadp logs per job session. The directory and the per-address zip
 * path both come from one string.
 */
package com.seldevel.ecx.log.retriever.vadp;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class VadpLogLocation {

    private VadpLogLocation() {
    }

    public static String getDefaultLocation(final long jobSessionId) {
        // Keeps a trailing slash, so session 7 gives /data/log/vadp/7/.
        return "/data/log/vadp/" + jobSessionId + "/";
    }

    public static Path defaultDirectory(long jobSessionId) {
        return Paths.get(getDefaultLocation(jobSessionId));
    }

    public static Path parentDirectory() {
        return Paths.get("/data", "log", "vadp");
    }

    public static Path expectedZipFileDestination(long jobSessionId, String ip) {
        // Session 7 and ip value host1 give /data/log/vadp/7/host1.zip.
        return Paths.get(getDefaultLocation(jobSessionId), ip + ".zip");
    }

}
