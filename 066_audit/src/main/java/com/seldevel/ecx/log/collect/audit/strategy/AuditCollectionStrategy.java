package com.seldevel.ecx.log.collect.audit.strategy;

import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;

import java.io.OutputStream;

/**
 * A strategy to collect the content of multiple audit log files into one single output.
 *
 */
public interface AuditCollectionStrategy {

    /**
     * Collects the content of multiple audit log files into one single output.
     *
     * @param file The {@link OutputStream} to write the collected data to.
     * @param criteria Query criteria.
     * @param locale The locale to use.
     */
    void collect(OutputStream file, LogQueryCriteria criteria, String locale);

}
