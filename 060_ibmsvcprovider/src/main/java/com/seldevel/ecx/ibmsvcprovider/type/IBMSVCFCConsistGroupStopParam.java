/*
 * Request parameters for stopping a consistency group, with nullable Boolean force and split
 * flags.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCFCConsistGroupStopParam {
    private Boolean force;
    private Boolean split;

    public Boolean getForce() {
        return force;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    public Boolean getSplit() {
        return split;
    }

    public void setSplit(Boolean split) {
        this.split = split;
    }
}
