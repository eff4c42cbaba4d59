package com.seldevel.ecx.log.collect.audit.format;

import com.seldevel.ecx.log.collect.audit.translation.TranslatedAuditLogEntry;
import com.syncsort.dp.xsb.commons.translation.Translator;

/**
 * An audit log text formatter.
 * <p>
 * Typical output structure (if the formatting method returns something):
 * <ol>
 * <li>Before the first entry</li>
 * <li>
 * <ol>
 * <li>Before this entry</li>
 * <li>{@link #formatEntry(TranslatedAuditLogEntry, Translator, String)}
 * (this is the body of the entry)</li>
 * <li>After this entry</li>
 * </ol>
 * </li>
 * <li>After the last entry</li>
 * </ol>
 *
 */
public interface AuditLogFormatter {

    /**
     * Formatting that takes place before the first entry.
     *
     * @param translator A {@link Translator} object to translate values,
     * corresponding to the given locale.
     * @param locale The locale to translate to.
     * @return A formatted string, or null if no formatting to be done here.
     */
    String formatBeforeFirstEntry(Translator translator, String locale);

    /**
     * Formatting that takes place before a given entry.
     *
     * @param translator A {@link Translator} object to translate values,
     * corresponding to the given locale.
     * @param locale The locale to translate to.
     * @return A formatted string, or null if no formatting to be done here.
     */
    String formatBeforeEachEntry(Translator translator, String locale);

    /**
     * The main part of the formatting, where the entry is turned into a
     * formatted string.
     *
     * @param entry The log entry in the collection to format.
     * @param translator A {@link Translator} object to translate values,
     * corresponding to the given locale.
     * @param locale The locale to translate to.
     * @return A formatted string.
     */
    String formatEntry(TranslatedAuditLogEntry entry, Translator translator, String locale);

    /**
     * Formatting that takes place after a given entry.
     *
     * @param translator A {@link Translator} object to translate values,
     * corresponding to the given locale.
     * @param locale The locale to translate to.
     * @return A formatted string, or null if no formatting to be done here.
     */
    String formatAfterEachEntry(Translator translator, String locale);

    /**
     * Formatting that takes place after the last entry.
     *
     * @param translator A {@link Translator} object to translate values,
     * corresponding to the given locale.
     * @param locale The locale to translate to.
     * @return A formatted string, or null if no formatting to be done here.
     */
    String formatAfterLastEntry(Translator translator, String locale);

}
