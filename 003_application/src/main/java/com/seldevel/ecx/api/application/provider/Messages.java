/*
 * Maps catalog object ids to enum constants so that their text can be localized through an
 * EnumMessageSource; ids without a constant pass through untranslated.
 */
package com.seldevel.ecx.api.application.provider;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public enum Messages {
    APPLICATION_CATALOG("application"), APPLICATIONAPPSERVERINFO("applicationappserverinfo"), APPLICATIODATABASEGROUPINFO(
            "applicationdatabasegroupinfo"), APPLICATIONDATABASEINFO("applicationdatabaseinfo"), APPLICATIONDISKSINFO(
            "applicationdisksinfo"), APPLICATIONVOLUMEINFO("applicationvolumeinfo"), APPLICATIONINSTANCEINFO("applicationinstanceinfo"), APPLICATIONOPTIONSASSOCIATION(
            "applicationoptionassociation"), APPLICATIONPROFILEASSOCIATION("applicationprofileassociation"), INSTANCE("instance"), DATABASE(
            "database"), DISK("disk"), DATABASEGROUP("databasegroup");

    private String id;

    private Messages(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Linear search by exact, case-sensitive id; it returns null for an unknown or null value.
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
     * Example: "database" resolves to DATABASE and is looked up for the locale, while "foo" comes
     * back as "foo" without touching messages.
     */
    public static String getMessage(String value, Locale locale, EnumMessageSource messages) {
        String retVal = value;
        Messages message = getMessageEnum(value);
        if (null != message) {
            retVal = messages.getMessage(locale, message);
        }
        return retVal;
    }
}
