/*
 * Request parameter for preparing a consistency group, with a single nullable Boolean restore
 * flag.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCFCConsistGroupPrepareParam {
    private Boolean restore;

    public Boolean getRestore() {
        return restore;
    }

    public void setRestore(Boolean restore) {
        this.restore = restore;
    }
}
