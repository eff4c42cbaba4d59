package com.seldevel.ecx.log.collect.job;

import com.seldevel.ecx.log.collect.LogCollector;

/**
 * <p>Represents a contract for common operations on job log collectors.</p>
 * <p>Job log collectors are instantiated to create log collection tasks that are going to collect
 * logs for a specific job. A job log collector creates logging operations in a specific order.
 * Job log collectors are not aware what kind of log operations are involved in generating,
 * gathering and writing job logs.</p>
 */
public interface JobLogCollector extends LogCollector<JobContext> {
}
