/*
 * Turns translated audit log entries into CSV text. formatBeforeFirstEntry yields a header row,
 * formatEntry yields one data row with no line end, and formatAfterEachEntry supplies the line
 * separator that closes that row, so rows are only complete when callers use the call order the
 * AuditLogFormatter interface describes. The translator and locale arguments are not used.
 */
package com.seldevel.ecx.log.collect.audit.format;

import com.seldevel.ecx.log.collect.audit.translation.TranslatedAuditLogEntry;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A CSV (comma-separated values) formatter for audit log entries (
 * {@link TranslatedAuditLogEntry}).
 *
 */
public class CsvAuditLogFormatter implements AuditLogFormatter {

    private static final String DELIM = ",";

    /**
     * Shared by all instances; SimpleDateFormat keeps internal state while formatting, so every
     * use below is wrapped in a lock on this object.
     */
    static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss z");

    @Override
    public String formatBeforeFirstEntry(Translator translator, String locale) {
        // The seven header names line up with the seven columns written by formatEntry, in the
        // same order.
        StringBuffer line = new StringBuffer();
        line.append("AccessTime").append(DELIM);
        line.append("ServerTime").append(DELIM);
        line.append("RequesterIP").append(DELIM);
        line.append("User").append(DELIM);
        line.append("Group").append(DELIM);
        line.append("Operation").append(DELIM);
        line.append("Description");
        line.append(System.lineSeparator());
        return line.toString();
    }

    @Override
    public String formatBeforeEachEntry(Translator translator, String locale) {
        return "";
    }

    @Override
    public String formatEntry(TranslatedAuditLogEntry entry, Translator translator, String locale) {
        StringBuffer line = new StringBuffer();
        // The first column carries the raw numeric log time, and the second column renders the
        // same moment through DATE_FORMAT in the JVM default time zone.
        line.append(entry.getLogTime().getTime()).append(DELIM); // as long data type
        synchronized (DATE_FORMAT) {
            line.append(DATE_FORMAT.format(entry.getLogTime().getTime())).append(DELIM);
        }
        line.append(entry.getRequesterIp() == null ? "" : entry.getRequesterIp()).append(DELIM);
        line.append(entry.getUser() == null ? "" : entry.getUser()).append(DELIM);
        // Groups are always quoted, with embedded double quotes doubled, since their text form may
        // contain commas; a null groups value leaves the field empty.
        line.append(entry.getGroups() == null ? "" : "\"" + String.valueOf(entry.getGroups()).replace("\"", "\"\"") + "\"").append(DELIM);
        line.append(csvField(entry.getOperation())).append(DELIM);
        line.append(csvField(entry.getDescription()));
        return line.toString();
    }

    /**
     * Quotes only when needed: a value holding a comma, double quote, CR or LF is wrapped in
     * quotes with inner quotes doubled, so a,"b becomes "a,""b", while plain text is returned as
     * is.
     */
    private static String csvField(Object value) {
        String s = String.valueOf(value);
        if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0) {
            return s;
        }
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }

    @Override
    public String formatAfterEachEntry(Translator translator, String locale) {
        return System.lineSeparator();
    }

    @Override
    public String formatAfterLastEntry(Translator translator, String locale) {
        return "";
    }

}
