package com.seldevel.ecx.log.collect.audit.search;

import com.seldevel.ecx.log.collect.audit.translation.TranslatedAuditLogEntry;
import com.syncsort.dp.xsb.commons.search.SearchResults;
import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;

/**
 * Searches the content of audit logs.
 *
 */
public interface AuditLogSearcher {

    /**
     * Search the content of the audit logs.
     *
     * @param criteria The criteria to search by.
     * @param locale The locale to use.
     * @return Search results.
     */
    SearchResults<TranslatedAuditLogEntry> search(LogQueryCriteria criteria, String locale);

}
