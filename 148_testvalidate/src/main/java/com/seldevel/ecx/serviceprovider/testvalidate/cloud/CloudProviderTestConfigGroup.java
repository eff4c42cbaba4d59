/*
 * Jackson reads one group of a cloud provider test reply into this holder. Unknown JSON fields are
 * dropped, so extra fields the storage task sends don't fail the read.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One config group of a cloud provider test as reported by the storage task.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudProviderTestConfigGroup {

    /**
     * The name and description are stored as received, and nothing here turns these keys into
     * text.
     */
    private String nameKey;

    private String descriptionKey;

    /**
     * Null when the reply has no tests field, so callers must check before iterating.
     */
    private List<CloudProviderTestResult> tests;

    public String getNameKey() {
        return nameKey;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public void setDescriptionKey(String descriptionKey) {
        this.descriptionKey = descriptionKey;
    }

    public List<CloudProviderTestResult> getTests() {
        return tests;
    }

    public void setTests(List<CloudProviderTestResult> tests) {
        this.tests = tests;
    }
}
