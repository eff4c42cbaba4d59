/*
 * Reads the operator counts and execution timeouts for the collector, writer and cleaner stages
 * from Spring properties and turns them into an engine configuration. Each value passes through
 * InputUtils.requirePositive once, when Spring creates this bean, rather than once per job.
 */
package com.seldevel.ecx.log.collect.job.parallel;

import com.ibm.storage.protectplus.service.log.collect.engine.config.LogCollectionEngineConfiguration;
import com.ibm.storage.protectplus.service.log.collect.engine.config.ReadableLogCollectionEngineConfiguration;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * <p>Configuration for the {@link ParallelJobLogCollector}.</p>
 */
@Component
public class ParallelJobLogCollectorConfiguration {
    /**
     * Operator counts per engine stage, in the same collector, writer, cleaner order as the
     * timeouts below.
     */
    private final int collectorOperatorCount;
    private final int writerOperatorCount;
    private final int cleanerOperatorCount;
    /**
     * Timeouts are in seconds, as the property names state.
     */
    private final long collectorExecutionTimeoutInSeconds;
    private final long writerExecutionTimeoutInSeconds;
    private final long cleanerExecutionTimeoutInSeconds;

    public ParallelJobLogCollectorConfiguration(
            @Value("${log.collect.job.config.collector.operator.count}") int collectorOperatorCount,
            @Value("${log.collect.job.config.writer.operator.count}") int writerOperatorCount,
            @Value("${log.collect.job.config.cleaner.operator.count}") int cleanerOperatorCount,
            @Value("${log.collect.job.config.collector.timeout.execution.seconds}") long collectorExecutionTimeoutInSeconds,
            @Value("${log.collect.job.config.writer.timeout.execution.seconds}") long writerExecutionTimeoutInSeconds,
            @Value("${log.collect.job.config.cleaner.timeout.execution.seconds}") long cleanerExecutionTimeoutInSeconds) {
        this.collectorOperatorCount = InputUtils.requirePositive(collectorOperatorCount);
        this.writerOperatorCount = InputUtils.requirePositive(writerOperatorCount);
        this.cleanerOperatorCount = InputUtils.requirePositive(cleanerOperatorCount);
        this.collectorExecutionTimeoutInSeconds = InputUtils.requirePositive(collectorExecutionTimeoutInSeconds);
        this.writerExecutionTimeoutInSeconds = InputUtils.requirePositive(writerExecutionTimeoutInSeconds);
        this.cleanerExecutionTimeoutInSeconds = InputUtils.requirePositive(cleanerExecutionTimeoutInSeconds);
    }

    /**
     * Returns a new configuration object on every call, built from the same stored fields. The
     * arguments are positional: the three ints come first, then the three longs, each in
     * collector, writer, cleaner order. Swapping two values of the same type would still compile
     * and would silently misassign them.
     */
    public LogCollectionEngineConfiguration getEngineConfiguration() {
        return new ReadableLogCollectionEngineConfiguration(
                collectorOperatorCount,
                writerOperatorCount,
                cleanerOperatorCount,
                collectorExecutionTimeoutInSeconds,
                writerExecutionTimeoutInSeconds,
                cleanerExecutionTimeoutInSeconds);
    }
}
