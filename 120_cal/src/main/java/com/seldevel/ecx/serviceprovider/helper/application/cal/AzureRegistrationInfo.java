/*
 * Plain mutable holder for two strings, a default region and a resource prefix, with getters and
 * setters and no checks; both start as null.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

public class AzureRegistrationInfo {
    private String defaultRegion;
    private String resourcePrefix;
    public String getDefaultRegion() {
        return defaultRegion;
    }
    public void setDefaultRegion(String defaultRegion) {
        this.defaultRegion = defaultRegion;
    }
    public String getResourcePrefix() {
        return resourcePrefix;
    }
    public void setResourcePrefix(String resourcePrefix) {
        this.resourcePrefix = resourcePrefix;
    }
    
    
}
