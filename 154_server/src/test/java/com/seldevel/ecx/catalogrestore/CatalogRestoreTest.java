/*
 * Runs CatalogRestore.main in a child JVM through run and checks the script arguments it builds.
 * Where unshare works, run wraps the launch in a mount namespace with an echoing script, and check
 * compares the log with the expected arguments. Otherwise run requires that no real script exists,
 * and check looks for the "Cannot run program" error. unshare() is probed separately in run and in
 * check, so both take the same branch only while the machine stays unchanged. exitCode is static
 * and holds only the result of the last run.
 */
package com.seldevel.ecx.catalogrestore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Runs the restore command line (CatalogRestore.main in its own JVM). The restore script under
 * /opt/ECX is outside code: where a private mount namespace can be made (unshare), an empty /opt
 * is mounted in it with a script that echoes its arguments to stderr, so the log shows the command
 * built; otherwise, with no script on the machine, the run must say that it is missing.
 */
class CatalogRestoreTest {
    private static final String SCRIPT = "/opt/ECX/tools/scripts/restore-catalog";
    private static int exitCode;

    @Test
    void cloudModeRunsTheScriptWithTheS3Options() throws Exception {
        Path log = Files.createTempFile("restore-catalog", ".log");
        String out = run("--log-path", log.toString(), "-d", "/tmp/stage", "-e", "https://localhost:9000", "-k", "key-id",
                "-s", "key-secret", "-b", "bucket1", "-v", "s3", "--cloud-sla", "gold", "-t", "1700000000", "-u", "uid-1",
                "-p", "/ignored", "-h", "ignored-host");
        // "--cloud-sla gold" turns into "-l gold", and the -p and -h options given in cloud mode
        // do not appear.
        check(out, log, "-d /tmp/stage -e https://localhost:9000 -k key-id -s key-secret -b bucket1 -v s3 -l gold -t 1700000000 -u uid-1");
    }

    @Test
    void cloudModeLeavesOutTheOptionsNotGiven() throws Exception {
        Path log = Files.createTempFile("restore-catalog", ".log");
        String out = run("--log-path", log.toString(), "-d", "/tmp/stage", "-e", "https://localhost:9000", "-k", "key-id",
                "-s", "key-secret", "-b", "bucket1", "-v", "s3", "-t", "1700000000", "-u", "uid-1");
        // Without --cloud-sla, no -l appears in the expected arguments.
        check(out, log, "-d /tmp/stage -e https://localhost:9000 -k key-id -s key-secret -b bucket1 -v s3 -t 1700000000 -u uid-1");
    }

    @ParameterizedTest
    @ValueSource(strings = {"--log-path", "-l"})
    void remoteHostModeRunsTheScriptWithPathAndHost(String logOption) throws Exception {
        Path log = Files.createTempFile("restore-catalog", ".log");
        String out = run(logOption, log.toString(), "-p", "/data/catalog-copy", "-h", "localhost");
        assertTrue(out.contains("Destination path = /data/catalog-copy remote host = localhost"), out);
        check(out, log, "-p /data/catalog-copy -h localhost");
    }

    @Test
    void aRunWhoseLogCannotBeMadeEndsWithAFailureStatus() throws Exception {
        String out = run("--log-path", "/nonexistent-log-dir/r.log", "-p", "/data/catalog-copy", "-h", "localhost");
        // A log file in a directory that does not exist makes the command exit with status 1.
        assertEquals(1, exitCode, out);
    }

    private void check(String out, Path log, String arguments) throws Exception {
        if (unshare()) {
            // The log must hold exactly the one line the script wrote to stderr, tagged "[stderr]"
            // by the program.
            assertEquals("[stderr] " + arguments + "\n", Files.readString(log), out);
        } else {
            assertTrue(out.contains("Cannot run program \"" + SCRIPT + "\""), out);
        }
    }

    private static boolean unshare() throws Exception {
        return new ProcessBuilder("unshare", "-m", "mount", "-t", "tmpfs", "tmpfs", "/opt").start().waitFor() == 0;
    }

    private static String run(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        if (unshare()) {
            // The script echoes its arguments to stderr, which is where check expects them to be
            // logged.
            command.addAll(Arrays.asList("unshare", "-m", "sh", "-c", "mount -t tmpfs tmpfs /opt && mkdir -p " + new File(SCRIPT).getParent()
                    + " && printf '#!/bin/sh\\necho \"$*\" >&2\\n' > " + SCRIPT + " && chmod +x " + SCRIPT + " && exec \"$@\"", "sh"));
        } else {
            Assumptions.assumeFalse(new File(SCRIPT).exists(), "the real restore script is here: not run");
        }
        command.addAll(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), CatalogRestore.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All merged output is read before waitFor, so the child cannot stall on a full pipe.
        String out = new String(process.getInputStream().readAllBytes());
        exitCode = process.waitFor();
        return out;
    }
}
