/*
 * Gathers an OSSM proxy host's logs through a RemoteExecutor and packs them into one local zip. It
 * downloads the CA and MA log files. It then runs a shell command on the host that writes the
 * syslog tail, the ossm and ossm-db journals and command.log output into a uniquely named file
 * under /tmp/, and downloads that file too. The three steps are independent: a failure in one is
 * logged at info level and skipped, so the zip holds whichever files arrived, possibly none.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used for collecting logs from OSSM Proxy.
 */
public class OssmProxyLogCollector {

    private final static Logger logger = LoggerFactory.getLogger(OssmProxyServiceImpl.class);

    /**
     * %s takes the epoch-millisecond timestamp, so a run at 12345 writes spp_ossm_proxy12345.log.
     * Because the command appends with >>, the unique name keeps runs from adding to each other's
     * file.
     */
    private static final String OSSM_LOG_FILE = "spp_ossm_proxy%s.log";
    private static final String TMP_DIR = "/tmp/";

    // Collects syslog, journalctl and command.log output into a single file under /tmp/
    private static final String OSSM_LOG_COLLECT_CMD = "{ printf '  ==== OSSM proxy logs: /var/log/messages, journalctl, and command.log ==== '"
            + ";printf '\\n\\n\\n  ==== /var/log/messages/ ====  \\n\\n\\n'"
            + ";sudo tail -n 5000 /var/log/messages"

            + ";printf '\\n\\n\\n  ==== ossm journalctl ====  \\n\\n\\n'"
            + ";sudo journalctl -u ossm"

            + ";printf '\\n\\n\\n  ==== ossm-db journalctl ====  \\n\\n\\n'"
            + ";sudo journalctl -u ossm-db"

            + ";printf '\\n\\n\\n  ==== command.log ====  \\n\\n\\n'"
            + ";sudo cat /tmp/*/command.log"

            + ";printf '\\n\\n\\n  ==== end ====  \\n\\n\\n'; }"
            + " >> /tmp/%s"
            // The SSH executor appends " &>command.log"; the pipe keeps that redirect off the group.
            + " | ";

    /**
     * Downloads into tmpDir and writes the zip at zipFile, replacing any existing file. Retrieval
     * errors are caught, so only opening or writing the zip can throw IOException.
     */
    public static File collectLogs(RemoteExecutor executor, String zipFile, String tmpDir) throws IOException {
        List<String> filePaths = new ArrayList<>();
        try {
            String caLogPath = executor.retrieveFile(OssmProxyConstants.CA_LOG_DIRECTORY,
                    OssmProxyConstants.CA_LOG_FILENAME, tmpDir, OssmProxyConstants.CA_LOG_FILENAME);
            filePaths.add(caLogPath);
        } catch (Exception e) {
            logger.info("Failed to download OSSM CA log", e);
        }

        try {
            String maLogPath = executor.retrieveFile(OssmProxyConstants.MA_LOG_DIRECTORY,
                    OssmProxyConstants.MA_LOG_FILENAME, tmpDir, OssmProxyConstants.MA_LOG_FILENAME);
            filePaths.add(maLogPath);
        } catch (Exception e) {
            logger.info("Failed to download OSSM MA log", e);
        }

        try {
            String timestamp = String.valueOf(ZonedDateTime.now().toInstant().toEpochMilli());
            String logFile = String.format(OSSM_LOG_FILE, timestamp);
            String cmd = String.format(OSSM_LOG_COLLECT_CMD, logFile);
            // The remote log file has to be written before retrieveFile can fetch it from /tmp/,
            // so exec runs first.
            executor.exec(cmd, Paths.get(TMP_DIR));

            String ossmLogPath = executor.retrieveFile(TMP_DIR, logFile, tmpDir, logFile);
            filePaths.add(ossmLogPath);
        } catch (Exception e) {
            logger.info("Failed to download OSSM var messages", e);
        }

        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String filePath : filePaths) {
                File fileToZip = new File(filePath);
                // Entries are named by file name alone, dropping the tmpDir prefix. The CA, MA and
                // timestamped names differ, so no two entries collide.
                zipOut.putNextEntry(new ZipEntry(fileToZip.getName()));
                Files.copy(fileToZip.toPath(), zipOut);
            }
        }

        return new File(zipFile);
    }

}
