/*
 * Request parameters for creating a flash copy mapping to a target volume, with optional name,
 * group, rates, grain size, iogrp and flag settings, plus a nested start parameter object. Rates,
 * grain size and iogrp are Strings, and the two flags are nullable Booleans.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCFlashCopyCreateParam {
    /**
     * This is the only field that names a volume; no source volume is held in this object.
     */
    private String targetVolumeId;
    private String name;
    /**
     * The consistency group is referenced only by a String.
     */
    private String consistgrp;
    private String copyrate;
    private Boolean autodelete;
    /**
     * grainsize is a String here, while grainSize in IBMSVCFlashCopy is an Integer.
     */
    private String grainsize;
    private Boolean incremental;
    private String cleanrate;
    private String iogrp;
    /**
     * Carries an IBMSVCFlashCopyStartParam inside the create request; the reference is stored as
     * given and may be null.
     */
    private IBMSVCFlashCopyStartParam startParam;

    public String getTargetVolumeId() {
        return targetVolumeId;
    }

    public void setTargetVolumeId(String targetVolumeId) {
        this.targetVolumeId = targetVolumeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConsistgrp() {
        return consistgrp;
    }

    public void setConsistgrp(String consistgrp) {
        this.consistgrp = consistgrp;
    }

    public String getCopyrate() {
        return copyrate;
    }

    public void setCopyrate(String copyrate) {
        this.copyrate = copyrate;
    }

    public Boolean getAutodelete() {
        return autodelete;
    }

    public void setAutodelete(Boolean autodelete) {
        this.autodelete = autodelete;
    }

    public String getGrainsize() {
        return grainsize;
    }

    public void setGrainsize(String grainsize) {
        this.grainsize = grainsize;
    }

    public Boolean getIncremental() {
        return incremental;
    }

    public void setIncremental(Boolean incremental) {
        this.incremental = incremental;
    }

    public String getCleanrate() {
        return cleanrate;
    }

    public void setCleanrate(String cleanrate) {
        this.cleanrate = cleanrate;
    }

    public String getIogrp() {
        return iogrp;
    }

    public void setIogrp(String iogrp) {
        this.iogrp = iogrp;
    }

    public IBMSVCFlashCopyStartParam getStartParam() {
        return startParam;
    }

    public void setStartParam(IBMSVCFlashCopyStartParam startParam) {
        this.startParam = startParam;
    }
}
