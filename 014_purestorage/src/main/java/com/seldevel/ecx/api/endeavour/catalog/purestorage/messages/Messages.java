/*
 * Maps short storage-catalog id strings to enum constants and turns them into localized text.
 * getMessage resolves a string through getMessageEnum and, on a match, asks the message source for
 * that constant.
 */
package com.seldevel.ecx.api.endeavour.catalog.purestorage.messages;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public enum Messages {

    PURESTORAGE_CATALOG("purestorage"), 
    SYSTEMINFO("systeminfo"), 
    HOST("host"), 
    HOSTGROUP("hostgroup"),
    PORT("port"),
    PROTECTIONGROUP("protectiongroup"),
    PROTECTIONGROUPSNAPSHOT("protectiongroupsnapshot"),
    VOLUME("volume"),
    HOSTVOLUME("hostvolume"),
    HOSTGROUPVOLUME("hostgroupvolume"),
    SNAPSHOT("snapshot"),
    REMOTEARRAY("remotearray");

    private String id;
    
    Messages(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
    
    /**
     * Case-sensitive linear scan: "volume" gives VOLUME, but "Volume" or null gives null.
     */
    public static Messages getMessageEnum(String value) {
        List<Messages> list = Arrays.asList(Messages.values());
        for (Messages message : list) {
          if (message.getId().equals(value)) {
            return message;
          }
        }
        return null;
      }
    
    /**
     * Unmatched ids come back unchanged, so "disk" returns "disk" without touching the message
     * source.
     */
    public static String getMessage(String value, final Locale locale, final EnumMessageSource messages) {
        String retVal = value;
        Messages message = Messages.getMessageEnum(value);
        if (null != message) {
          retVal = messages.getMessage(locale, message);
        }
        return retVal;
      }
}
