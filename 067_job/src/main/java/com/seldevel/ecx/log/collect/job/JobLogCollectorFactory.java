package com.seldevel.ecx.log.collect.job;

import com.seldevel.ecx.log.collect.event.PublishableEventStream;

/**
 * <p>Represents a contract for operations that create {@link JobLogCollector}s for job
 * log collection.</p>
 */
public interface JobLogCollectorFactory {
    /**
     * @param eventStream an event stream for log operations to publish and consume events
     * @return a {@link JobLogCollector} implementation
     */
    JobLogCollector create(PublishableEventStream eventStream);
}
