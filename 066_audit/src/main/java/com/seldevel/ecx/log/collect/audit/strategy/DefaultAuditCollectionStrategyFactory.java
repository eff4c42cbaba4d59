/*
 * Builds CSV and zip collection strategies for a given locale. Every call creates a new strategy,
 * and all of them share the single AuditLogWriter injected here.
 */
package com.seldevel.ecx.log.collect.audit.strategy;

import com.seldevel.ecx.log.collect.audit.strategy.csv.CvsAuditCollectionStrategy;
import com.seldevel.ecx.log.collect.audit.strategy.zip.ZipAuditCollectionStrategy;
import com.seldevel.ecx.log.collect.audit.writer.AuditLogWriter;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Default {@link AuditCollectionStrategyFactory} implementation.
 *
 */
@Component
public class DefaultAuditCollectionStrategyFactory implements AuditCollectionStrategyFactory {

    private final AuditLogWriter writer;

    /**
     * Constructor.
     *
     * @param writer The audit log writer passed to the created strategies.
     */
    @Autowired
    public DefaultAuditCollectionStrategyFactory(AuditLogWriter writer) {
        // A null writer is rejected at construction with NullPointerException.
        this.writer = Objects.requireNonNull(writer);
    }

    @Override
    public CvsAuditCollectionStrategy csv(String locale) {
        // The locale is fixed per strategy instance, so each locale needs its own strategy.
        return new CvsAuditCollectionStrategy(locale, writer);
    }

    @Override
    public ZipAuditCollectionStrategy zip(String locale) {
        return new ZipAuditCollectionStrategy(locale, writer);
    }

}
