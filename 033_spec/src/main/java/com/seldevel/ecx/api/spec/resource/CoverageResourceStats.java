/*
 * Holds resource counts for one resource type: total, unprotected, protected and failed, plus the
 * type name. The counts are stored as given, and the class neither computes the total nor checks
 * it against the other three.
 */
package com.seldevel.ecx.api.spec.resource;

/**
 * Counts of total, unprotected, protected and failed resources of one type.
 *
 */

public class CoverageResourceStats {
    /**
     * The counts are boxed Integers, so any of them can be null, meaning not set.
     */
    private Integer totalResources;
    private Integer unprotectedResources;
    private Integer protectedResources;
    private Integer failedResources;
    /**
     * Names the resource type that all four counts describe.
     */
    private String type;

    /**
     * Leaves every field null, so values must come from the setters.
     */
    public CoverageResourceStats() {

    }

    /**
     * Arguments are taken in field order: total, unprotected, protected, failed, then type.
     */
    public CoverageResourceStats(Integer totalResources, 
                                     Integer unprotectedResources, 
                                     Integer protectedResources, 
                                     Integer failedResources, 
                                     String type) {
        super();
        this.totalResources = totalResources;
        this.unprotectedResources = unprotectedResources;
        this.protectedResources = protectedResources;
        this.failedResources = failedResources;
        this.type = type;
    }

    public Integer getTotalResources() {
        return totalResources;
    }

    public void setTotalResources(Integer totalResources) {
        this.totalResources = totalResources;
    }

    public Integer getUnprotectedResources() {
        return unprotectedResources;
    }

    public void setUnprotectedResources(Integer unprotectedResources) {
        this.unprotectedResources = unprotectedResources;
    }

    public Integer getProtectedResources() {
        return protectedResources;
    }

    public void setProtectedResources(Integer protectedResources) {
        this.protectedResources = protectedResources;
    }

    public Integer getFailedResources() {
        return failedResources;
    }

    public void setFailedResources(Integer failedResources) {
        this.failedResources = failedResources;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
