/*
 * Spring component that reads operator counts and execution timeouts for the three engine stages
 * (collector, writer and cleaner) from application properties and turns them into an engine
 * configuration. The six values are read once at construction and stored in final fields, so later
 * property changes do not reach an existing bean. Each value passes through
 * InputUtils.requirePositive before it is stored. getEngineConfiguration copies the stored values
 * into a new readable configuration object on each call. Collectors call it per task, so every
 * task gets its own instance.
 */
package com.seldevel.ecx.log.collect.system.parallel;

import com.ibm.storage.protectplus.service.log.collect.engine.config.LogCollectionEngineConfiguration;
import com.ibm.storage.protectplus.service.log.collect.engine.config.ReadableLogCollectionEngineConfiguration;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ParallelSystemLogCollectorConfiguration {

    /**
     * Counts are int and timeouts are long; the timeouts are in seconds, as their property names
     * state.
     */
    private final int collectorOperatorCount;
    private final int writerOperatorCount;
    private final int cleanerOperatorCount;
    private final long collectorExecutionTimeoutInSeconds;
    private final long writerExecutionTimeoutInSeconds;
    private final long cleanerExecutionTimeoutInSeconds;

    /**
     * Each constructor parameter is bound to its own placeholder key, so all six properties must
     * be resolvable when Spring creates this bean.
     */
    public ParallelSystemLogCollectorConfiguration(@Value("${log.collect.system.config.collector.operator.count}") int collectorOperatorCount,
                                                   @Value("${log.collect.system.config.writer.operator.count}") int writerOperatorCount,
                                                   @Value("${log.collect.system.config.cleaner.operator.count}") int cleanerOperatorCount,
                                                   @Value("${log.collect.system.config.collector.timeout.execution.seconds}") long collectorExecutionTimeoutInSeconds,
                                                   @Value("${log.collect.system.config.writer.timeout.execution.seconds}") long writerExecutionTimeoutInSeconds,
                                                   @Value("${log.collect.system.config.cleaner.timeout.execution.seconds}") long cleanerExecutionTimeoutInSeconds) {
        this.collectorOperatorCount = InputUtils.requirePositive(collectorOperatorCount);
        this.writerOperatorCount = InputUtils.requirePositive(writerOperatorCount);
        this.cleanerOperatorCount = InputUtils.requirePositive(cleanerOperatorCount);

        this.collectorExecutionTimeoutInSeconds = InputUtils.requirePositive(collectorExecutionTimeoutInSeconds);
        this.writerExecutionTimeoutInSeconds = InputUtils.requirePositive(writerExecutionTimeoutInSeconds);
        this.cleanerExecutionTimeoutInSeconds = InputUtils.requirePositive(cleanerExecutionTimeoutInSeconds);
    }

    public LogCollectionEngineConfiguration getEngineConfiguration() {
        // The argument order (three counts, then three timeouts, each in collector, writer,
        // cleaner order) must match the constructor of the readable configuration.
        return new ReadableLogCollectionEngineConfiguration(collectorOperatorCount,
            writerOperatorCount,
            cleanerOperatorCount,
            collectorExecutionTimeoutInSeconds,
            writerExecutionTimeoutInSeconds,
            cleanerExecutionTimeoutInSeconds);
    }
}
