/*
 * Turns a ZonedDateTime into ISO offset text, and returns null for null or the epoch instant.
 */
package com.seldevel.ecx.api.resource.association.resource;

import java.time.ZonedDateTime;

import org.springframework.stereotype.Component;

@Component
public class DateFormatter {

  public String format(ZonedDateTime date) {
    if (date == null || date.toInstant()
        .toEpochMilli() == 0) {
      return null;
    }
    return date.toOffsetDateTime().toString();
  }
}
