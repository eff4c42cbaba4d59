package com.seldevel.ecx.serviceprovider.testvalidate.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Status of the storage task running a cloud provider test: its status (COMPLETED when done),
 * when it finished, and the response with the config groups reported so far.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudPrividerTestStatus {

    private String status;

    private String finished;

    private CloudProviderTestResponse response;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFinished() {
        return finished;
    }

    public void setFinished(String finished) {
        this.finished = finished;
    }

    public CloudProviderTestResponse getResponse() {
        return response;
    }

    public void setResponse(CloudProviderTestResponse response) {
        this.response = response;
    }
}
