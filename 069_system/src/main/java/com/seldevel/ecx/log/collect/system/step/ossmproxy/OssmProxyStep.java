/*
 * Collects logs from every proxy known to OssmProxyService by downloading them in parallel into a
 * temporary directory. The collector returned by createCollector does the work only when it runs.
 * It lists the proxies, gives each one to a LogDownloader on a five-thread pool, and waits on a
 * latch that is counted down once per proxy. Each downloaded file is added to a shared
 * CollectedLogs builder under an ossm folder. A timeout or any exception thrown in the collector
 * itself becomes a StepFailedException.
 */
package com.seldevel.ecx.log.collect.system.step.ossmproxy;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxy;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxyService;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OssmProxyStep implements Step<SystemContext> {

	@Autowired
	OssmProxyService ossmProxyService;
	
	private static final Logger logger = LoggerFactory.getLogger(OssmProxyStep.class);

	public StepMetadata getMetadata() {
		return new StepMetadata("OSSM Proxy");
	}

	@Override
	public Collector<SystemContext> createCollector(final SystemContext c) {
		return (final SystemContext context) -> {
			try {
				List<OssmProxy> proxies = ossmProxyService.getAll();
				
				Path downloadDirectory = context.fileSystem().createTemporaryDirectory();
				CollectedLogs.Builder<SystemContext> builder = CollectedLogs.Builder.from(this);
				// The latch starts with one count per proxy, and with no proxies it starts at
				// zero, so the wait below returns at once. For example, 12 proxies on 5 threads
				// run at most 5 downloads at a time, and the wait ends when all 12 have counted
				// down.
				CountDownLatch latch = new CountDownLatch(proxies.size());
				
				ExecutorService executor = Executors.newFixedThreadPool(5);
				for(OssmProxy proxy : proxies) {
					executor.submit(new LogDownloader(proxy, downloadDirectory, builder, latch));
				}
				// Shutdown refuses new tasks but lets the submitted ones finish, so the pool
				// threads end once the queue drains.
				executor.shutdown();
				
				// wait at most 60 seconds for the downloads to finish
				if (!latch.await(60L, TimeUnit.SECONDS)) {
					// Running downloads are interrupted, and the TimeoutException is caught below
					// and wrapped like any other failure.
					executor.shutdownNow();
					throw new TimeoutException("OSSM proxy log downloads did not finish in time.");
				}
				// The temporary directory is registered for cleanup once every download finished.
				builder.addFileToCleanup(downloadDirectory);
				return builder.build();
			} catch (Exception e) {
				throw new StepFailedException("Failed to download OSSM proxy logs.", e);
			}
		};
	}

	@Override
	public boolean shouldRun(final SystemContext c,
			final Environment environment) {
		return true;
	}
	
	private class LogDownloader implements Runnable {
		
		private final OssmProxy proxy;
		private final Path downloadDirectory;
		private final CollectedLogs.Builder<SystemContext> builder;
		private final CountDownLatch latch;
		
		public LogDownloader(OssmProxy proxy, Path downloadDirectory, CollectedLogs.Builder<SystemContext> builder,
				CountDownLatch latch) {
			this.proxy = proxy;
			this.downloadDirectory = downloadDirectory;
			this.builder = builder;
			this.latch = latch;
		}

		@Override
		public void run() {
			try {
				File logFile = ossmProxyService.downloadLogsForProxy(proxy, downloadDirectory.toString());
				// Each log is stored under an ossm folder as the proxy name plus .zip, so a proxy
				// named east yields ossm/east.zip.
				Path destPath = Paths.get("ossm", proxy.getName() + ".zip");
				builder.addCollectedLog(new FileInputStream(logFile), destPath);
			} catch (Exception e) {
				// A failed download is only logged, so the step still returns whatever the other
				// proxies produced.
				logger.info("Failed to download OSSM proxy logs.", e);
			} finally {
				// Counting down in finally means a failed proxy still releases its share of the
				// latch, so one bad download does not hold the wait for the full 60 seconds.
				latch.countDown();
				logger.info("Downloaded logs for OSSM proxy " + proxy.getName());
			}
		}
	}
}
