/*
 * Jackson reads one test's outcome into this record, and CloudProviderTestConfigGroup.getTests
 * lists these records. Unknown JSON fields are ignored.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.cloud;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResultStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One test of a cloud provider test config group as reported by the storage task.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudProviderTestResult {

    private String nameKey;

    private String descriptionKey;

    private String statusDetail;

    /**
     * The status is enum-typed, so Jackson must match the JSON value to a TestResultStatus
     * constant. ignoreUnknown covers unknown fields, not unknown enum values; those follow the
     * mapper's own enum settings.
     */
    private TestResultStatus status;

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

    public String getStatusDetail() {
        return statusDetail;
    }

    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public TestResultStatus getStatus() {
        return status;
    }

    public void setStatus(TestResultStatus status) {
        this.status = status;
    }
}
