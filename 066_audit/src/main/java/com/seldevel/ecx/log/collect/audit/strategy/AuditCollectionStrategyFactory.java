package com.seldevel.ecx.log.collect.audit.strategy;

import com.seldevel.ecx.log.collect.audit.strategy.csv.CvsAuditCollectionStrategy;
import com.seldevel.ecx.log.collect.audit.strategy.zip.ZipAuditCollectionStrategy;

/**
 * {@link AuditCollectionStrategy} factory.
 *
 */
public interface AuditCollectionStrategyFactory {

    /**
     * Creates a {@link CvsAuditCollectionStrategy}.
     *
     * @param locale The locale to use.
     * @return The strategy.
     */
    CvsAuditCollectionStrategy csv(String locale);

    /**
     * Creates a {@link ZipAuditCollectionStrategy}.
     *
     * @param locale The locale to use.
     * @return The strategy.
     */
    ZipAuditCollectionStrategy zip(String locale);
}
