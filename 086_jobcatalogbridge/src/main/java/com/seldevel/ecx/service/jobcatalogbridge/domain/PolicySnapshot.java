/*
 * Jackson-bindable holder for a list of SlaInfo entries under the storageworkflow property;
 * unknown JSON properties are skipped.
 */
package com.seldevel.ecx.service.jobcatalogbridge.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PolicySnapshot
{

    /**
     * Null until set or bound.
     */
    List <SlaInfo> storageworkflow;

    public List<SlaInfo> getStorageworkflow() {
        return storageworkflow;
    }

    public void setStorageworkflow(List<SlaInfo> storageworkflow) {
        this.storageworkflow = storageworkflow;
    }
}
