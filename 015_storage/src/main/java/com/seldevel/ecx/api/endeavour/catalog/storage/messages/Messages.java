/*
 * Maps catalog object type ids to enum constants and turns an id into a localized message through
 * an EnumMessageSource, returning unknown ids as they are.
 */
package com.seldevel.ecx.api.endeavour.catalog.storage.messages;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public enum Messages {
  /**
   * STORAGE_CATALOG and STORAGE share the id "storage", so a lookup by "storage" yields
   * STORAGE_CATALOG, which is declared first.
   */
  STORAGE_CATALOG("storage"),
  STORAGE("storage"),
  HOST("host"),
  SERVER("server"),
  NETINTERFACE("netinterface"),
  VOLUME("volume"),
  SNAPSHOT("snapshot"),
  LUN("lun"),
  POOL("pool"),
  CONSISTENCYGROUP("consistencygroup"),
  CONSISTENCYGROUPSNAPSHOT("consistencygroupsnapshot");

  private String id;

  Messages(String id) {
    this.id = id;
  }

  public String getId() {
    return this.id;
  }

  public static Messages getMessageEnum(String value) {
    List<Messages> list = Arrays.asList(Messages.values());
    for (Messages message : list) {
      if (message.getId().equals(value)) {
        return message;
      }
    }
    // Unknown or null ids reach here and yield null.
    return null;
  }

  public static String getMessage(String value, Locale locale, EnumMessageSource messages) {
    // An unknown id such as "disk" is returned unchanged.
    String retVal = value;
    Messages message = getMessageEnum(value);
    if (null != message) {
      retVal = messages.getMessage(locale, message);
    }
    return retVal;
  }
}
