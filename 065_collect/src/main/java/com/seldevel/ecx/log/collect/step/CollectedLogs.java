package com.seldevel.ecx.log.collect.step;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.cleanup.CleanupAction;
import com.seldevel.ecx.log.collect.step.cleanup.RemoveFileCleanupAction;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Contains a list of collected logs and a list of cleanup actions to perform once they are added in the log bundle.
 *
 * @param <C> the context type
 */
public class CollectedLogs<C extends Context> {

	private final StepMetadata metadata;
	private final List<CollectedLog> collectedLogs;
	private final List<CleanupAction<C>> cleanupActions;

	/**
	 * Create a new instance. Use a {@link Builder} instead.
	 */
	public CollectedLogs(StepMetadata metadata, List<CollectedLog> collectedLogs, List<CleanupAction<C>> cleanupActions) {
		this.metadata = metadata;
		// The lists are kept by reference, not copied, so later changes to them show up here.
		this.collectedLogs = collectedLogs;
		this.cleanupActions = cleanupActions;
	}

	/**
	 * Create a new instance without any cleanup action.
	 */
	public static <T extends Context> CollectedLogs<T> withoutCleanupActions(StepMetadata metadata, List<CollectedLog> collectedLogs) {
		// A fresh empty list, so cleanup() does nothing for this instance.
		return new CollectedLogs<>(metadata, collectedLogs, new ArrayList<>());
	}

	/**
	 * @return the name of the step that created these logs
	 */
	public String getStepName() {
		return metadata.getName();
	}

	/**
	 * @return the list of collected logs
	 */
	public List<CollectedLog> toList() {
		// Returns the internal list itself, not a copy.
		return collectedLogs;
	}

	/**
	 * @return a list of paths, each representing the destination where a log should be added in the bundle.
	 */
	public List<Path> getDestinations() {
		// Builds a new list on each call, in the same order as the collected logs.
		return collectedLogs.stream().map(CollectedLog::getDestination).collect(Collectors.toList());
	}

	/**
	 * Execute all the cleanup actions on the collected logs.
	 */
	public void cleanup(C context) {
		// Actions run in the order they were added; an exception from one stops the remaining
		// ones.
		cleanupActions.forEach(action -> action.cleanup(context));
	}

	public static <T extends Context> Builder<T> builder(StepMetadata metadata) {
		return new Builder<>(metadata);
	}

	/**
	 * Builder class for {@link CollectedLogs}.
	 *
	 * @param <C> the context type
	 */
	public static class Builder<C extends Context> {

		private final StepMetadata metadata;
		private final List<CollectedLog> collectedLogs;
		private final List<CleanupAction<C>> cleanupActions;

		public static <C extends Context> Builder<C> from(Step<C> step) {
			return new Builder<>(step.getMetadata());
		}

		public static Builder from(StepMetadata metadata) {
			return new Builder<>(metadata);
		}

		private Builder(StepMetadata metadata) {
			this.metadata = metadata;
			this.collectedLogs = new ArrayList<>();
			this.cleanupActions = new ArrayList<>();
		}

		/**
		 * Add a collected input stream.
		 */
		public synchronized Builder<C> addCollectedLog(InputStream is, Path destination) {
			return addCollectedLog(new CollectedLog(is, destination));
		}

		/**
		 * Add a collected log.
		 */
		public synchronized Builder<C> addCollectedLog(CollectedLog log) {
			collectedLogs.add(log);
			return this;
		}

		/**
		 * Add a list of collected logs.
		 */
		public synchronized Builder<C> addAllCollectedLogs(Collection<CollectedLog> logs) {
			collectedLogs.addAll(logs);
			return this;
		}

		/**
		 * Add a cleanup action.
		 */
		public synchronized Builder<C> addCleanupAction(CleanupAction<C> action) {
			cleanupActions.add(action);
			return this;
		}

		/**
		 * Add a list of cleanup actions.
		 */
		public synchronized Builder<C> addCleanupActions(Collection<CleanupAction<C>> actions) {
			cleanupActions.addAll(actions);
			return this;
		}

		/**
		 * Add a file to be removed.
		 */
		public synchronized Builder<C> addFileToCleanup(File file) {
			cleanupActions.add(new RemoveFileCleanupAction(file));
			return this;
		}

		/**
		 * Adds a list of files to be removed.
		 */
		public synchronized Builder<C> addFilesToCleanup(Collection<File> files) {
			// A null file throws at that element, and the files before it stay added.
			for (File file : files) {
				cleanupActions.add(new RemoveFileCleanupAction(file));
			}
			return this;
		}

		/**
		 * Add a file to be removed.
		 */
		public synchronized Builder<C> addFileToCleanup(Path path) {
			// A null path throws here, before anything is added.
			cleanupActions.add(new RemoveFileCleanupAction(path.toFile()));
			return this;
		}

		public CollectedLogs<C> build() {
			// Hands over the builder's own lists, so further additions to this builder also change
			// the built instance.
			return new CollectedLogs<>(metadata, collectedLogs, cleanupActions);
		}
	}

}
