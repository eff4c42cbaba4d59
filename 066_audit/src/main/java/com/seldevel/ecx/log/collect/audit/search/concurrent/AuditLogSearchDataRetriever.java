package com.seldevel.ecx.log.collect.audit.search.concurrent;

import com.seldevel.ecx.log.collect.audit.translation.TranslatedAuditLogEntry;
import com.seldevel.ecx.log.collect.audit.translation.TranslatedLogDao;
import com.syncsort.dp.xsb.commons.search.SearchDataRetriever;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves blocks of audit log entries matching the given query criteria.
 * <p>
 * Each call sets the start index and size of the requested block on the
 * criteria before querying.
 *
 */
class AuditLogSearchDataRetriever implements SearchDataRetriever<TranslatedAuditLogEntry> {

    private static final Logger logger = LoggerFactory.getLogger(AuditLogSearchDataRetriever.class);

    private final TranslatedLogDao dao;
    private final LogQueryCriteria criteria;

    /**
     * Constructor.
     *
     */
    public AuditLogSearchDataRetriever(TranslatedLogDao dao, LogQueryCriteria criteria) {
        this.dao = dao;
        this.criteria = criteria;
    }

    @Override
    public Stream<TranslatedAuditLogEntry> getData(int startIndex, int size, String locale) {
        try {
            criteria.setRequestCount(size);
            criteria.setStartIndex(startIndex);
            return dao.query(criteria, locale);
        } catch (XSBRecordDoesNotExistException e) {
            logger.error("Failed to retrieve expected log entries.", e);
            // Return an empty result.
            return Stream.empty();
        }
    }

}
