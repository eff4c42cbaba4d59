package com.seldevel.ecx.log.collect.audit.search.concurrent;

import com.seldevel.ecx.log.collect.audit.translation.TranslatedAuditLogEntry;
import com.syncsort.dp.xsb.commons.search.SearchMatcher;

import java.util.regex.Pattern;

/**
 * {@link SearchMatcher} for {@link TranslatedAuditLogEntry} based on
 * descriptions matching to a regular expression.
 *
 */
class AuditLogDescriptionSearchMatcher implements SearchMatcher<TranslatedAuditLogEntry> {

    private final Pattern pattern;

    /**
     * Constructor.
     *
     * @param pattern The pattern to test descriptions against.
     */
    public AuditLogDescriptionSearchMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    /**
     * Creates a matcher from a regular expression.
     *
     * @param regex The regular expression.
     * @return A matcher.
     */
    public static AuditLogDescriptionSearchMatcher fromRegex(String regex) {
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        return new AuditLogDescriptionSearchMatcher(pattern);
    }

    @Override
    public boolean matches(TranslatedAuditLogEntry value) {
        if (value.getDescription() == null) {
            return false;
        }
        return pattern.matcher(value.getDescription()).matches();
    }
}
