/*
 * Downloads the log bundle of every VADP that VadpService returns, in parallel, and hands the
 * resulting zip streams to a CollectedLogs builder. Each collector run fetches the list, creates a
 * temporary directory and submits one LogDownloader per VADP to a fixed thread pool that all runs
 * of this bean share. A CountDownLatch sized to the list makes the run wait for every downloader,
 * bounded by a configured timeout, before it builds the result. A download that fails is logged
 * and skipped rather than failing the step.
 */
package com.seldevel.ecx.log.collect.system.step.vadp;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.service.VadpService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class VadpStep implements Step<SystemContext>, DisposableBean {

    private static final Logger logger = LoggerFactory.getLogger(VadpStep.class);

    /**
     * Sized by step.vadp.concurrent.threadPoolSize and kept for the bean's lifetime; with a size
     * of 2 and three VADPs, the third download queues until a thread is free.
     */
    private final ExecutorService executor;
    private final VadpService service;
    private final long timeoutInSec;

    @Autowired
    public VadpStep(
            VadpService service,
            @Value("${step.vadp.concurrent.threadPoolSize}") int threadPoolSize,
            @Value("${step.vadp.concurrent.timeoutInSeconds}") int timeoutInSec) {

        this.service = service;
        this.executor = Executors.newFixedThreadPool(threadPoolSize);
        this.timeoutInSec = timeoutInSec;
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("VADP");
    }

    @Override
    public void destroy() {
        // Interrupts running downloads and discards queued ones when Spring disposes the bean; the
        // pool accepts no further work afterwards.
        this.executor.shutdownNow();
    }

    @Override
    public Collector<SystemContext> createCollector(SystemContext context) {
        return collectContext -> {
            try {
                List<Vadp> vadps = this.service.findAll();
                Path downloadDirectory = collectContext.fileSystem().createTemporaryDirectory();

                CollectedLogs.Builder<SystemContext> builder = CollectedLogs.Builder.from(this);
                // One count per VADP; an empty list gives a count of zero, so the await below
                // returns at once and no logs are added.
                CountDownLatch latch = new CountDownLatch(vadps.size());

                for (Vadp vadp : vadps) {
                    executor.submit(new LogDownloader(vadp, downloadDirectory, builder, latch));
                }

                // Waits until every downloader has counted down; past timeoutInSec seconds the
                // step fails rather than build the logs while downloads still write.
                if (!latch.await(this.timeoutInSec, TimeUnit.SECONDS)) {
                    throw new StepFailedException("VADP log downloads did not finish in time.");
                }

                // Registered after every download finished, so the directory holding the
                // downloaded zips is covered by cleanup.
                builder.addFileToCleanup(downloadDirectory);

                return builder.build();
            } catch (IOException e) {
                throw new StepFailedException("Failed to create temporary directory to store downloaded VADP logs.", e);
            } catch (Exception e) {
                throw new StepFailedException("Failed to download VADP logs.", e);
            }
        };

    }

    @Override
    public boolean shouldRun(SystemContext context, Environment environment) {
        return true;
    }

    private static String skipMessage(Vadp vadp) {
        return "Failed to download log for " + vadp.getDisplayName() + "...skipping (will continue to download " +
                "remaining logs).";
    }

    private static String zipFileName(Vadp vadp) {
        return vadp.getHostName() + ".zip";
    }

    private static Path logBundleDestination(Vadp vadp) {
        // Places each bundle under a vadp folder named by host, so host alpha becomes
        // vadp/alpha.zip; two VADPs sharing a host name map to the same destination.
        return Paths.get("vadp", zipFileName(vadp));
    }

    /**
     * Downloads the log of a single {@link Vadp} so that the logs of several VADPs can be fetched in parallel.
     */
    private static class LogDownloader implements Runnable {

        private final Vadp vadp;
        private final Path downloadDirectory;
        private final CollectedLogs.Builder<SystemContext> builder;
        private final CountDownLatch latch;

        public LogDownloader(Vadp vadp, Path downloadDirectory, CollectedLogs.Builder<SystemContext> builder,
                             CountDownLatch latch) {
            this.vadp = vadp;
            this.downloadDirectory = downloadDirectory;
            this.builder = builder;
            this.latch = latch;
        }

        @Override
        public void run() {

            try {
                // An empty Optional means no file was written; that case is logged as a skip
                // instead of adding an entry.
                Optional<File> writtenFile = this.vadp.writeLogTo(this.downloadDirectory);

                if (writtenFile.isPresent()) {
                    // The stream is opened here and passed to the shared builder, which every
                    // downloader of the run adds to from its own pool thread.
                    this.builder.addCollectedLog(new FileInputStream(writtenFile.get()), logBundleDestination
                            (this.vadp));
                } else {
                    logger.error(skipMessage(this.vadp));
                }
            } catch (Exception e) {
                logger.error(skipMessage(this.vadp), e);
            } finally {
                // Counting down in finally means a failed or skipped download still releases the
                // latch, so the run waits for the timeout only when a download does not return;
                // the completion message below is logged for skipped VADPs too.
                this.latch.countDown();
                logger.info("Completed download of logs for VADP (" + this.vadp.getDisplayName() + ")");
            }
        }
    }
}
