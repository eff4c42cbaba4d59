/*
 * Pairs a virtual resource name with a translation key for its display name as a DTOBase record;
 * both strings start null and are stored exactly as set.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class RbacPermissionDTO extends DTOBase {
    private String virtResName;
    private String displayNameTranslationKey;

    public String getVirtResName() {
        return virtResName;
    }

    public void setVirtResName(String virtResName) {
        this.virtResName = virtResName;
    }

    public String getDisplayNameTranslationKey() {
        return displayNameTranslationKey;
    }

    public void setDisplayNameTranslationKey(String displayNameTranslationKey) {
        this.displayNameTranslationKey = displayNameTranslationKey;
    }
}
