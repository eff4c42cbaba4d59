/*
 * Gathers the application log folders of one job session. It scans each subfolder of the source
 * directory and copies every child folder whose name equals the job session id into a temporary
 * directory, under a folder named by that id. The temporary directory is then handed to a
 * FileSysetmCollector that maps its files under the destination path. The result registers the
 * temporary directory for cleanup. On an IOException the directory is deleted at once and the
 * failure is rethrown as StepFailedException.
 */
package com.seldevel.ecx.log.collect.job.step.app;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.CollectedLog;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.file.FileSysetmCollector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * <p>Job log collection step that collects application logs used in a job.</p>
 */
@Component
public class ApplicationUsedInJobStep implements Step<JobContext> {
    private final String source;
    private final String destination;

    @Autowired
    public ApplicationUsedInJobStep(@Value("${step.app.source}") String source,
                                    @Value("${step.app.destination}") String destination) {
        // Only null is rejected here. Both strings are parsed with Paths.get when the collector
        // runs, so a malformed path surfaces then as an unchecked InvalidPathException, which the
        // IOException catch does not handle.
        this.source = Objects.requireNonNull(source);
        this.destination = Objects.requireNonNull(destination);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Application");
    }

    @Override
    public Collector<JobContext> createCollector(JobContext context) {
        // The lambda uses its own jobContext parameter, supplied when the collector runs, not the
        // context passed to createCollector.
        return jobContext -> {
            // Declared outside the try block so the catch block can delete it.
            Path tempDirectory = null;
            try {
                final String jobSessionId = jobContext.getJobSessionId();
                final Path sourceDirectory = Paths.get(source);
                tempDirectory = jobContext.fileSystem().createTemporaryDirectory();

                // Find the Application logs for the jobSessionId within source directory
                // structure under YYYYMMDD subfolders and copy them over to the temp Directory.
                final File[] dateDirectories = sourceDirectory.toFile().listFiles();
                // listFiles returns null if the source is not a directory or cannot be read. In
                // that case the temporary directory stays empty and the step yields no logs
                // instead of failing.
                if (dateDirectories != null) {
                    for(File dateDirectory : dateDirectories) {
                        final File[] jobSessionIdDirectories = dateDirectory.listFiles();
                        // Plain files at the date level return null from listFiles and are
                        // skipped.
                        if (jobSessionIdDirectories == null) {
                            continue;
                        }
                        for(File jobSessionIdDirectory : jobSessionIdDirectories) {
                            // The match is exact and case-sensitive. For example, if id 1234
                            // exists under both source/d1 and source/d2, both folders are copied
                            // into temp/1234, so their contents merge into one folder.
                            if(jobSessionIdDirectory.getName().equals(jobSessionId)) {
                                File sessionIdDestinationFile = createAppLogsTempDirectoryForSessionId(tempDirectory, jobSessionId);
                                FileUtils.copyDirectory(jobSessionIdDirectory, sessionIdDestinationFile);
                            }
                        }
                    }
                }

                // At this point, all the application log files associated with the job session id
                // are saved locally to a temporary directory and are ready to be collected by
                // a FileSysetmCollector.
                final FileSysetmCollector collector = new FileSysetmCollector(getDestination());
                // Collects the whole temporary directory, including the session-id subfolder
                // created above.
                final List<CollectedLog> logs = collector.collectDirectory(tempDirectory);

                // Inside the lambda, this refers to the enclosing step instance, so the result is
                // attributed to this step.
                return CollectedLogs.Builder.from(this)
                        .addAllCollectedLogs(logs)
                        .addFileToCleanup(tempDirectory).build();
            } catch (IOException ioException) {
                // tempDirectory is still null here only if creating it threw, in which case there
                // is nothing to delete.
                if (tempDirectory != null) {
                    FileUtils.deleteQuietly(tempDirectory.toFile());
                }
                throw new StepFailedException("Failed to collect application logs into temporary directory.", ioException);
            }
        };
    }

    /**
     * <p>Creates a directory for jobSessionId directly under the destination directory (i.e.
     * destination/jobSessionId).</p>
     */
    private static File createAppLogsTempDirectoryForSessionId(Path destination, String jobSessionId) {
        Path sessionIdDestination = destination.toAbsolutePath().resolve(jobSessionId);
        File sessionIdDestinationFile = sessionIdDestination.toFile();
        sessionIdDestinationFile.mkdirs();
        return sessionIdDestinationFile;
    }

    private Path getDestination() {
        return Paths.get(destination);
    }

    @Override
    public boolean shouldRun(JobContext context, Environment environment) {
        // Runs for every job, regardless of context or environment.
        return true;
    }
}
