/*
 * Pairs a preference name key with its PreferenceValue. Both are stored and returned by reference.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class PreferenceDTO extends DTOBase {
    private PreferenceValue value;
    private String nameKey;

    public PreferenceValue getValue() {
        return value;
    }

    /**
     * The value object is shared with the caller, so later changes to it show through this record.
     */
    public void setValue(PreferenceValue value) {
        this.value = value;
    }

    public String getNameKey() {
        return nameKey;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }
}
