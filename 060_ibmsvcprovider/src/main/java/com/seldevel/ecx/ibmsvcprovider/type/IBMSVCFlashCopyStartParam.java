/*
 * Request parameters for starting a flash copy mapping: nullable prep and restore flags and a
 * retention day count. The fields match IBMSVCFCConsistGroupStartParam, but the two types are
 * unrelated and cannot be used in place of each other.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCFlashCopyStartParam {
    private Boolean prep;
    private Boolean restore;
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
