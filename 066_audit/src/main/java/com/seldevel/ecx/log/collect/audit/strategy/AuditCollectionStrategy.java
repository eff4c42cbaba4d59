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
     * @param outputStream The {@link OutputStream} to write the collected data to.
     * @param criteria Query criteria.
     * @param outputFileBasename Base name of the output file (the zip strategy names its entry {@code <basename>.csv}).
     */
    void collect(OutputStream outputStream, LogQueryCriteria criteria, String outputFileBasename);

}
