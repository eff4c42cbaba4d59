/*
 * A preference value and its metadata: an untyped value, a Boolean default flag, a type key, and
 * optional minimum and maximum bounds. No rules are enforced here.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class PreferenceValue {
    /**
     * Typed as Object, so any value is accepted. Nothing here checks it against typeKey.
     */
    private Object value;
    private Boolean defaultValue;
    private String typeKey;
    /**
     * Both bounds may be null. This class never checks that minimum does not exceed maximum, or
     * that the value lies between them.
     */
    private Integer minimum;
    private Integer maximum;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Boolean getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public Integer getMinimum() {
        return minimum;
    }

    public void setMinimum(Integer minimum) {
        this.minimum = minimum;
    }

    public Integer getMaximum() {
        return maximum;
    }

    public void setMaximum(Integer maximum) {
        this.maximum = maximum;
    }
}
