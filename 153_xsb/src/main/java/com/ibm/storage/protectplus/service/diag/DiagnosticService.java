/*
 * Writes a text thread dump of the running JVM to a file, reached as jvm().thread(). dumpTo takes
 * every live thread from the platform ThreadMXBean and writes each one's header line, stack
 * frames, held monitors and held synchronizers. It then adds the ids of any deadlocked threads and
 * reports through its Optional whether the file was written.
 */
package com.ibm.storage.protectplus.service.diag;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnostics of the running server: {@code jvm().thread().dumpTo(file)} writes a full thread dump
 * of this JVM (from its ThreadMXBean) to the file.
 */
public class DiagnosticService {
	private static final Logger logger = LoggerFactory.getLogger(DiagnosticService.class);

	private final Jvm jvm = new Jvm();

	public Jvm jvm() {
		return jvm;
	}

	public static class Jvm {
		private final Threads thread = new Threads();

		public Threads thread() {
			return thread;
		}
	}

	public static class Threads {

		/**
		 * Writes the dump of all live threads (stacks, held monitors and locks) to the file.
		 *
		 * @return the file written, or empty if it could not be written
		 */
		public Optional<Path> dumpTo(Path file) {
			ThreadMXBean bean = ManagementFactory.getThreadMXBean();
			// Monitors and synchronizers are asked for only where the JVM supports them; otherwise
			// ThreadInfo gives empty arrays and those lines are left out.
			ThreadInfo[] threads = bean.dumpAllThreads(bean.isObjectMonitorUsageSupported(), bean.isSynchronizerUsageSupported());
			// Files.newBufferedWriter creates the file or truncates an existing one, and a failure
			// to open it lands in the IOException branch.
			try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8))) {
				for (ThreadInfo info : threads) {
					write(out, info);
				}
				// findDeadlockedThreads returns null, not an empty array, when no thread is
				// deadlocked, hence the check.
				long[] deadlocked = bean.findDeadlockedThreads();
				if (deadlocked != null) {
					out.println("Deadlocked thread ids: " + java.util.Arrays.toString(deadlocked));
				}
				// PrintWriter swallows write errors, so checkError, which also flushes, is the
				// only way to learn that writing failed.
				if (out.checkError()) {
					logger.warn("Failed to write thread dump to " + file);
					return Optional.empty();
				}
			} catch (IOException e) {
				logger.warn("Failed to write thread dump to " + file, e);
				return Optional.empty();
			}
			return Optional.of(file);
		}

		private static void write(PrintWriter out, ThreadInfo info) {
			out.print("\"" + info.getThreadName() + "\" Id=" + info.getThreadId() + " " + info.getThreadState());
			if (info.getLockName() != null) {
				out.print(" on " + info.getLockName());
			}
			if (info.getLockOwnerName() != null) {
				out.print(" owned by \"" + info.getLockOwnerName() + "\" Id=" + info.getLockOwnerId());
			}
			out.println();
			StackTraceElement[] stack = info.getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				out.println("\tat " + stack[i]);
				// Each held monitor is printed under the frame at its locked depth, e.g. a monitor
				// with depth 0 follows the first, topmost frame.
				for (MonitorInfo monitor : info.getLockedMonitors()) {
					if (monitor.getLockedStackDepth() == i) {
						out.println("\t-  locked " + monitor);
					}
				}
			}
			LockInfo[] locks = info.getLockedSynchronizers();
			if (locks.length > 0) {
				out.println("\tLocked synchronizers:");
				for (LockInfo lock : locks) {
					out.println("\t- " + lock);
				}
			}
			out.println();
		}
	}
}
