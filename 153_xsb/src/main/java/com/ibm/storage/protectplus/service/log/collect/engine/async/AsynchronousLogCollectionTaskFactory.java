/*
 * Runs a list of log collection steps in the background and lets callers wait for the end. start()
 * launches one daemon thread that builds the environment once, hands every step to a driver pool
 * and waits for them all. Each driver walks its step through collect, write and clean up,
 * submitting every stage to that stage's own pool through await, bounded by the configured
 * timeout. Every state change goes out as a step event, and a failing step does not stop the
 * others.
 */
package com.ibm.storage.protectplus.service.log.collect.engine.async;

import com.ibm.storage.protectplus.service.log.collect.engine.config.LogCollectionEngineConfiguration;
import com.seldevel.ecx.log.collect.LogCollectionTask;
import com.seldevel.ecx.log.collect.bundle.LogBundleWriter;
import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.env.EnvironmentGenerator;
import com.seldevel.ecx.log.collect.event.PublishableEventStream;
import com.seldevel.ecx.log.collect.event.StepEvent;
import com.seldevel.ecx.log.collect.event.StepEvents;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates log collection tasks that run each step through three stages on their own worker pools:
 * collect (step's collector), write (into the bundle writer) and clean up (the step's cleanup
 * actions), each stage bounded by its timeout. Every stage change is published as a step event.
 * The writer is not closed by the task; its owner closes it after the task completes.
 */
public class AsynchronousLogCollectionTaskFactory<C extends Context> {
	private static final Logger logger = LoggerFactory.getLogger(AsynchronousLogCollectionTaskFactory.class);

	public LogCollectionTask createTask(C context, List<? extends Step<C>> steps, LogCollectionEngineConfiguration config,
			EnvironmentGenerator environmentGenerator, LogBundleWriter writer, PublishableEventStream eventStream) {
		return new Task<>(context, steps, config, environmentGenerator, writer, eventStream);
	}

	private static class Task<C extends Context> implements LogCollectionTask {
		private final C context;
		private final List<? extends Step<C>> steps;
		private final LogCollectionEngineConfiguration config;
		private final EnvironmentGenerator environmentGenerator;
		private final LogBundleWriter writer;
		private final PublishableEventStream eventStream;
		/**
		 * Guards start() so a task is launched at most once.
		 */
		private final AtomicBoolean started = new AtomicBoolean(false);
		/**
		 * Released in run's finally block, whether the steps succeeded or failed;
		 * waitUntilComplete and isComplete read it.
		 */
		private final CountDownLatch complete = new CountDownLatch(1);

		Task(C context, List<? extends Step<C>> steps, LogCollectionEngineConfiguration config,
				EnvironmentGenerator environmentGenerator, LogBundleWriter writer, PublishableEventStream eventStream) {
			this.context = context;
			this.steps = steps;
			this.config = config;
			this.environmentGenerator = environmentGenerator;
			this.writer = writer;
			this.eventStream = eventStream;
		}

		@Override
		public void start() {
			// compareAndSet turns a second or concurrent call into a no-op instead of starting a
			// second run.
			if (started.compareAndSet(false, true)) {
				Thread runner = new Thread(this::run, "log-collection-" + context.getCollectionId());
				// As a daemon thread the runner does not keep the JVM alive on shutdown.
				runner.setDaemon(true);
				runner.start();
			}
		}

		private void run() {
			// Drivers are kept apart from the stage pools because each driver blocks while its
			// stage runs. With one shared pool, N blocked drivers could leave no thread for their
			// own work. The driver pool's size, the collector count, caps how many steps are in
			// progress at once.
			ExecutorService drivers = Executors.newFixedThreadPool(config.getCollectorOperatorCount());
			ExecutorService collectors = Executors.newFixedThreadPool(config.getCollectorOperatorCount());
			ExecutorService writers = Executors.newFixedThreadPool(config.getWriterOperatorCount());
			ExecutorService cleaners = Executors.newFixedThreadPool(config.getCleanerOperatorCount());
			try {
				// The environment is built once and shared by all steps; if building it throws, no
				// step runs and the whole collection is logged as failed.
				Environment environment = environmentGenerator.generate();
				List<Future<?>> runs = new ArrayList<>();
				for (Step<C> step : steps) {
					publish(StepEvents.queued(step.getMetadata()));
					runs.add(drivers.submit(() -> runStep(step, environment, collectors, writers, cleaners)));
				}
				// Futures are awaited in submission order; a failed step run is logged and the
				// wait moves on to the next one.
				for (Future<?> run : runs) {
					try {
						run.get();
					} catch (Exception e) {
						logger.warn("Log collection step run failed.", e);
					}
				}
			} catch (Exception e) {
				logger.error("Log collection " + context.getCollectionId() + " failed.", e);
			} finally {
				// shutdownNow interrupts any stage work still running, e.g. work that ignored the
				// cancel after a timeout.
				drivers.shutdownNow();
				collectors.shutdownNow();
				writers.shutdownNow();
				cleaners.shutdownNow();
				complete.countDown();
			}
		}

		private void runStep(Step<C> step, Environment environment, ExecutorService collectors, ExecutorService writers,
				ExecutorService cleaners) {
			StepMetadata metadata = step.getMetadata();
			publish(StepEvents.started(metadata));
			try {
				// A step that declines to run is reported as skipped and never reaches collect,
				// write or clean up.
				if (!step.shouldRun(context, environment)) {
					publish(StepEvents.skipped(metadata));
					return;
				}
			} catch (RuntimeException e) {
				logger.warn("Step <" + metadata.getName() + "> could not decide whether to run.", e);
				publish(StepEvents.failed(metadata));
				return;
			}

			publish(StepEvents.collecting(metadata));
			CollectedLogs<C> logs;
			try {
				// The collector is created and run on a collector thread. On timeout or failure
				// there are no logs, so the step ends without writing or cleaning up.
				logs = await(collectors, () -> step.createCollector(context).collect(context), config.getCollectorExecutionTimeoutInSeconds());
				publish(StepEvents.collectionSucceeded(metadata));
			} catch (TimeoutException e) {
				logger.warn("Step <" + metadata.getName() + "> timed out while collecting.");
				publish(StepEvents.collectionTimedOut(metadata));
				publish(StepEvents.failed(metadata));
				return;
			} catch (Exception e) {
				logger.warn("Step <" + metadata.getName() + "> failed to collect.", e);
				publish(StepEvents.collectionFailed(metadata));
				publish(StepEvents.failed(metadata));
				return;
			}

			// A failed write does not skip clean up: once logs exist, clean up always runs, and ok
			// records whether either stage failed.
			boolean ok = true;
			publish(StepEvents.writing(metadata));
			try {
				await(writers, () -> {
					writer.write(logs.toList());
					return null;
				}, config.getWriterExecutionTimeoutInSeconds());
				publish(StepEvents.writeSucceeded(metadata));
			} catch (TimeoutException e) {
				logger.warn("Step <" + metadata.getName() + "> timed out while writing.");
				publish(StepEvents.writeTimedOut(metadata));
				ok = false;
			} catch (Exception e) {
				logger.warn("Step <" + metadata.getName() + "> failed to write.", e);
				publish(StepEvents.writeFailed(metadata));
				ok = false;
			}

			publish(StepEvents.cleaningUp(metadata));
			try {
				await(cleaners, () -> {
					logs.cleanup(context);
					return null;
				}, config.getCleanerExecutionTimeoutInSeconds());
				publish(StepEvents.cleanUpSucceeded(metadata));
			} catch (TimeoutException e) {
				logger.warn("Step <" + metadata.getName() + "> timed out while cleaning up.");
				publish(StepEvents.cleanUpTimedOut(metadata));
				ok = false;
			} catch (Exception e) {
				logger.warn("Step <" + metadata.getName() + "> failed to clean up.", e);
				publish(StepEvents.cleanUpFailed(metadata));
				ok = false;
			}

			// The step succeeds only if both writing and cleaning up succeeded.
			publish(ok ? StepEvents.succeeded(metadata) : StepEvents.failed(metadata));
		}

		/**
		 * Waits at most the timeout for the work, so a timeout of 0 throws TimeoutException unless
		 * the work had already finished. On timeout the future is cancelled with interruption, and
		 * the worker stops only if the work honours interrupts.
		 */
		private static <T> T await(ExecutorService pool, Callable<T> work, long timeoutInSeconds) throws Exception {
			Future<T> future = pool.submit(work);
			try {
				return future.get(timeoutInSeconds, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				future.cancel(true);
				throw e;
			} catch (java.util.concurrent.ExecutionException e) {
				Throwable cause = e.getCause();
				// Unwrapping lets callers catch the work's own exception; an Error cause stays
				// wrapped in the ExecutionException.
				throw cause instanceof Exception ? (Exception) cause : e;
			}
		}

		/**
		 * Publishing failures are only logged, so a broken event stream never changes a step's
		 * outcome.
		 */
		private void publish(StepEvent event) {
			try {
				eventStream.publish(context.getCollectionId(), event);
			} catch (RuntimeException e) {
				logger.warn("Failed to publish " + event, e);
			}
		}

		@Override
		public void waitUntilComplete() {
			try {
				complete.await();
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the method returns before the task is
				// complete.
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void waitUntilComplete(long timeout, TimeUnit unit) {
			try {
				// Returns after the timeout even if the task is still running; callers check
				// isComplete to tell.
				complete.await(timeout, unit);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public boolean isStarted() {
			return started.get();
		}

		@Override
		public boolean isComplete() {
			return complete.getCount() == 0;
		}
	}
}
