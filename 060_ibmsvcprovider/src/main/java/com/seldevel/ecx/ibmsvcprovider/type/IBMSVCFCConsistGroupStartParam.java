/*
 * Request parameters for starting a consistency group: prep and restore flags and a retention day
 * count, all wrapper types that may be null.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCFCConsistGroupStartParam
{
    private Boolean prep;
    private Boolean restore;
    /**
     * Unboxing a null retentiondays into an int throws NullPointerException.
     */
    private Integer retentiondays;

    public Boolean getPrep() {
        return prep;
    }

    public void setPrep(Boolean prep) {
        this.prep = prep;
    }

    public Boolean getRestore() {
        return restore;
    }

    public void setRestore(Boolean restore) {
        this.restore = restore;
    }

    public Integer getRetentiondays() {
        return retentiondays;
    }

    public void setRetentiondays(Integer retentiondays) {
        this.retentiondays = retentiondays;
    }
}
