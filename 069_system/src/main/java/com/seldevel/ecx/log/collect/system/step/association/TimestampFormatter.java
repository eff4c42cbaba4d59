/*
 * Formats a date-time as ISO_DATE_TIME text, including offset and any zone ID; null input returns
 * null.
 */
package com.seldevel.ecx.log.collect.system.step.association;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class TimestampFormatter {

    public String format(ZonedDateTime timestamp) {
        if (timestamp == null) {
            return null;
        }

        return timestamp.format(DateTimeFormatter.ISO_DATE_TIME);
    }
}
