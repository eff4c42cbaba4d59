/*
 * Maps lowercase catalog keys to enum constants and looks up localized text for them through an
 * EnumMessageSource, returning the key unchanged when no constant matches.
 */
package com.seldevel.ecx.api.endeavour.catalog.emcvnx.messages;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Create new message enum here.
 */
public enum Messages {
    EMCVNX_CATALOG("emcvnx"),
    HOST("host"),
    HOSTCONTAINER("hostcontainer"),
    POOL("pool"),
    STORAGERESOURCE("storageresource"),
    LUN("lun"),FILESYSTEM("filesystem"),
    SNAPSHOT("snapshot"), STORAGERESOURCEREPLICATION("storageresourcereplication"),
    CIFSSHARE("cifsshare"), NASSERVER("nasserver"),
    NFSSHARE("nfsshare");

    private String id;

    private Messages(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Scans the constants in declaration order and compares ids exactly, including case, so "LUN"
     * or an unknown key yields null, and so does a null key.
     */
    public static Messages getMessageEnum(String str) {
        List<Messages> list = Arrays.asList(values());
        for (Iterator<Messages> iterator = list.iterator(); iterator.hasNext();) {
            Messages message = iterator.next();
            if (message.getId().equals(str)) {
                return message;
            }
        }
        return null;
    }

    /**
     * For example, "lun" resolves to LUN and is passed to messageSrc, while "disk" is returned as
     * given without touching messageSrc.
     */
    public static String getMessage(String str, Locale locale, EnumMessageSource messageSrc) {
        String retVal = str;
        Messages message = getMessageEnum(str);
        if (null != message) {
            retVal = messageSrc.getMessage(locale, message);
        }
        return retVal;
    }
}
