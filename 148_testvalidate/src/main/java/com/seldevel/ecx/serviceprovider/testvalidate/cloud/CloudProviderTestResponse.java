/*
 * Wraps the list of config groups produced by a cloud provider test; the list stays null until
 * setConfigGroups is called.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.cloud;

import java.util.List;

public class CloudProviderTestResponse {
    private List<CloudProviderTestConfigGroup> configGroups; 
    
    public List<CloudProviderTestConfigGroup> getConfigGroups() {
        return configGroups;
    }

    public void setConfigGroups(List<CloudProviderTestConfigGroup> configGroups) {
        this.configGroups = configGroups;
    }
}
