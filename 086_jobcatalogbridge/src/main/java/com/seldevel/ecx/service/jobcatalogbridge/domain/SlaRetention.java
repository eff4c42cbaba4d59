/*
 * Holds two optional retention values, age and a snapshot count, bound from JSON with unknown
 * properties ignored.
 */
package com.seldevel.ecx.service.jobcatalogbridge.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SlaRetention {
    
    /**
     * Boxed Long, so null when absent.
     */
    private Long age;

    public Long getAge() {
        return this.age;
    }
    public void setAge(Long age) {
        this.age = age;
    }

    private Long numsnapshots;

    /**
     * Jackson derives the property name numSnapshots from these accessors, since the private field
     * is not auto-detected.
     */
    public Long getNumSnapshots() {
        return this.numsnapshots;
    }
    public void setNumSnapshots(Long numSnapshots) {
        this.numsnapshots = numSnapshots;
    }

}
