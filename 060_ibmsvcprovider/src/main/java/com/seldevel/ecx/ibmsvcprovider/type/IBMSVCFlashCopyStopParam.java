/*
 * Request parameters for stopping a flash copy mapping, with nullable force and split flags. The
 * fields match IBMSVCFCConsistGroupStopParam, but it is a separate type.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCFlashCopyStopParam {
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
