/*
 * Searches audit logs in one of two ways, chosen by whether the criteria carry a description
 * filter. Without one, the criteria go straight to a paged DAO query, and the total is read from
 * the returned pages. With one, the filter becomes a regular expression and a ParallelSearcher
 * scans the log in blocks of blockSize on threadPoolSize threads. Each block is fetched with a
 * criteria copy whose description fields are cleared, so the matcher does the filtering. Both
 * paths build their SearchContext from the criteria's start index and request count and the DAO's
 * total entry count.
 */
package com.seldevel.ecx.log.collect.audit.search.concurrent;

import com.seldevel.ecx.log.collect.audit.search.AuditLogSearcher;
import com.seldevel.ecx.log.collect.audit.translation.Paged;
import com.seldevel.ecx.log.collect.audit.translation.TranslatedAuditLogEntry;
import com.seldevel.ecx.log.collect.audit.translation.TranslatedLogDao;
import com.syncsort.dp.xsb.commons.search.SearchContext;
import com.syncsort.dp.xsb.commons.search.SearchFailedException;
import com.syncsort.dp.xsb.commons.search.SearchMatcher;
import com.syncsort.dp.xsb.commons.search.SearchResults;
import com.syncsort.dp.xsb.commons.search.Searcher;
import com.syncsort.dp.xsb.commons.search.parallel.ParallelSearcher;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dao.LogDAO;
import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Concurrent {@link AuditLogSearcher} implementation.
 *
 */
@Component
public class ConcurrentAuditLogSearcher implements AuditLogSearcher {

    private static final Logger logger = LoggerFactory.getLogger(ConcurrentAuditLogSearcher.class);

    /**
     * Used by the two-argument constructor when no configured values are given.
     */
    static final int DEFAULT_BLOCK_SIZE = 4000;
    static final int DEFAULT_THREAD_POOL_SIZE = 10;

    private final TranslatedLogDao dao;
    private final int blockSize;
    private final int threadPoolSize;

    /**
     * Constructor.
     *
     * @param dao The data access object to retrieve audit log data from.
     */
    @Autowired
    public ConcurrentAuditLogSearcher(LogDAO dao, Translator translator,
            @Value("${com.seldevel.ecx.log.collect.audit.search.concurrent.blockSize}") int blockSize,
            @Value("${com.seldevel.ecx.log.collect.audit.search.concurrent.threadPoolSize}") int threadPoolSize) {
        // A null DAO or translator fails here with NullPointerException rather than on the first
        // search; all queries go through this translating wrapper.
        this.dao = new TranslatedLogDao(Objects.requireNonNull(dao), Objects.requireNonNull(translator));
        this.blockSize = blockSize;
        this.threadPoolSize = threadPoolSize;
        logger.info("Created audit log searcher [block size: " + blockSize + ", thread pool size: " + threadPoolSize + "]");
    }

    /**
     * Constructor using default block and thread pool sizes.
     *
     * @param dao The data access object to retrieve audit log data from.
     * @param translator The translator to provide translations to names.
     */
    public ConcurrentAuditLogSearcher(LogDAO dao, Translator translator) {
        this(dao, translator, DEFAULT_BLOCK_SIZE, DEFAULT_THREAD_POOL_SIZE);
    }

    @Override
    public SearchResults<TranslatedAuditLogEntry> search(LogQueryCriteria criteria, String locale) {
        // A null result means neither description field is set, so the criteria can go to the DAO
        // unchanged.
        String descriptionRegex = getDescriptionMatcher(criteria);
        if (descriptionRegex == null) {
            return searchWithoutDescription(criteria, locale);
        }
        return searchByDescription(criteria, descriptionRegex, locale);
    }

    private SearchResults<TranslatedAuditLogEntry> searchWithoutDescription(LogQueryCriteria criteria, String locale) {
        // Just use the DAO's query functionality
        SearchContext context = contextFrom(criteria, locale);
        SearchResults<TranslatedAuditLogEntry> results = new SearchResults<>(context);
        List<Paged<TranslatedAuditLogEntry>> daoResults = searchDao(criteria, locale);
        if (daoResults.isEmpty()) {
            results.setNumberOfMatchingElements(0);
        } else {
            // The last page carries the total count reported by the DAO; an empty page list yields
            // a count of zero.
            results.setNumberOfMatchingElements(daoResults.get(daoResults.size() - 1).getTotal());
        }
        results.appendAllMatchingElements(daoResults.stream().map(Paged::getEntity).collect(Collectors.toList()));
        return results;
    }

    /**
     * Being synchronized, concurrent description searches on this shared component run one after
     * another.
     */
    private synchronized SearchResults<TranslatedAuditLogEntry> searchByDescription(LogQueryCriteria criteria, String regex, String locale) {
        SearchContext context = contextFrom(criteria, locale);
        SearchMatcher<TranslatedAuditLogEntry> matcher = AuditLogDescriptionSearchMatcher.fromRegex(regex);
        Searcher<TranslatedAuditLogEntry> searcher = new ParallelSearcher<>(blockSize, threadPoolSize);
        // Each retriever gets its own criteria copy because AuditLogSearchDataRetriever overwrites
        // the start index and request count on every block fetch; sharing one object would let
        // threads overwrite each other's block bounds.
        Supplier<AuditLogSearchDataRetriever> retrieverFactory = () -> new AuditLogSearchDataRetriever(dao, copy(criteria));
        return searcher.search(context, matcher, retrieverFactory);
    }

    private SearchContext contextFrom(LogQueryCriteria criteria, String locale) {
        int pageSize = criteria.getRequestCount();
        // Turns the start index into a zero-based page number: start 200 with request count 50
        // gives page 4. A request count of zero makes this division throw ArithmeticException.
        int pageIndex = criteria.getStartIndex() / pageSize;
        long total = dao.getTotalEntries();
        return new SearchContext(pageIndex, pageSize, total, locale);
    }

    private static String getDescriptionMatcher(LogQueryCriteria criteria) {
        // A pattern takes precedence over an exact phrase when both are set.
        if (criteria.getMatchesPatternDesc() != null) {
            return criteria.getMatchesPatternDesc();
        } else if (criteria.getExactPhraseDesc() != null) {
            // Pattern.quote makes the phrase literal, and the surrounding (?s).* lets the
            // matcher's full-string match act as a contains test across line breaks. With the
            // case-insensitive compile, phrase "a.b" matches "X A.B y" but not "aXb".
            return "(?s).*" + Pattern.quote(criteria.getExactPhraseDesc()) + ".*";
        } else {
            return null;
        }
    }

    private static LogQueryCriteria copy(LogQueryCriteria original) {
        try {
            // duplicate may throw CloneNotSupportedException, which is converted into
            // SearchFailedException below.
            LogQueryCriteria daoCriteria = original.duplicate();
            // Reset any description matching
            daoCriteria.setMatchesPatternDesc(null);
            daoCriteria.setExactPhraseDesc(null);
            // Reset the description list
            daoCriteria.setDescList(Collections.emptyList());
            return daoCriteria;
        } catch (CloneNotSupportedException e) {
            // Wrap the problem with a Search exception.
            throw new SearchFailedException();
        }
    }

    private List<Paged<TranslatedAuditLogEntry>> searchDao(LogQueryCriteria daoCriteria, String locale) {
        return dao.pagedQuery(daoCriteria, locale);
    }

    /**
     * Package-private accessor for the configured block size.
     */
    int getBlockSize() {
        return blockSize;
    }
}
