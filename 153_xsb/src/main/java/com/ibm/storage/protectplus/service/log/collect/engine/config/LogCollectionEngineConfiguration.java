package com.ibm.storage.protectplus.service.log.collect.engine.config;

/**
 * Worker counts and per-step execution timeouts (seconds) of the three engine stages: collector,
 * writer, cleaner.
 */
public interface LogCollectionEngineConfiguration {

	int getCollectorOperatorCount();

	int getWriterOperatorCount();

	int getCleanerOperatorCount();

	long getCollectorExecutionTimeoutInSeconds();

	long getWriterExecutionTimeoutInSeconds();

	long getCleanerExecutionTimeoutInSeconds();
}
