/*
 * Stores the three stage worker counts and the three per-stage timeouts, in seconds, given at
 * construction and returns them unchanged. The fields are final, so an instance cannot change
 * after it is built.
 */
package com.ibm.storage.protectplus.service.log.collect.engine.config;

/**
 * Engine configuration holding the values it was built with.
 */
public class ReadableLogCollectionEngineConfiguration implements LogCollectionEngineConfiguration {

	private final int collectorOperatorCount;
	private final int writerOperatorCount;
	private final int cleanerOperatorCount;
	private final long collectorExecutionTimeoutInSeconds;
	private final long writerExecutionTimeoutInSeconds;
	private final long cleanerExecutionTimeoutInSeconds;

	/**
	 * No value is checked here. The task factory hands the counts to Executors.newFixedThreadPool,
	 * which rejects a count below 1, and uses each timeout as the limit for one stage of one step.
	 * For example, a writer timeout of 30 lets each step's write run for 30 seconds.
	 */
	public ReadableLogCollectionEngineConfiguration(int collectorOperatorCount, int writerOperatorCount, int cleanerOperatorCount,
			long collectorExecutionTimeoutInSeconds, long writerExecutionTimeoutInSeconds, long cleanerExecutionTimeoutInSeconds) {
		this.collectorOperatorCount = collectorOperatorCount;
		this.writerOperatorCount = writerOperatorCount;
		this.cleanerOperatorCount = cleanerOperatorCount;
		this.collectorExecutionTimeoutInSeconds = collectorExecutionTimeoutInSeconds;
		this.writerExecutionTimeoutInSeconds = writerExecutionTimeoutInSeconds;
		this.cleanerExecutionTimeoutInSeconds = cleanerExecutionTimeoutInSeconds;
	}

	@Override
	public int getCollectorOperatorCount() {
		return collectorOperatorCount;
	}

	@Override
	public int getWriterOperatorCount() {
		return writerOperatorCount;
	}

	@Override
	public int getCleanerOperatorCount() {
		return cleanerOperatorCount;
	}

	@Override
	public long getCollectorExecutionTimeoutInSeconds() {
		return collectorExecutionTimeoutInSeconds;
	}

	@Override
	public long getWriterExecutionTimeoutInSeconds() {
		return writerExecutionTimeoutInSeconds;
	}

	@Override
	public long getCleanerExecutionTimeoutInSeconds() {
		return cleanerExecutionTimeoutInSeconds;
	}
}
