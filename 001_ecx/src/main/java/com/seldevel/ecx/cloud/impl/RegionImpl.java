/*
 * Holds a region's display name, system name and service list, which are set once in the
 * constructor. getService scans that list and returns the first service whose type matches the
 * requested name ignoring case, or null if none matches. Jackson skips unknown JSON properties for
 * this type.
 */
package com.seldevel.ecx.cloud.impl;

import com.seldevel.ecx.cloud.Region;
import com.seldevel.ecx.cloud.Service;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegionImpl implements Region
{
    private String displayName;
    private String systemName;
    private List<Service> services;

    public RegionImpl(String displayName, String systemName, List<Service> services) {
        this.displayName = displayName;
        this.systemName = systemName;
        this.services = services;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSystemName() {
        return systemName;
    }

    public List<Service> getServices() {
        return services;
    }

    @Override
    public Service getService(String serviceName) {
        for (Service service: services) {
            // Comparison ignores case, so "storage" and "STORAGE" match the same service.
            if (service.getType().equalsIgnoreCase(serviceName)) {
                return service;
            }
        }
        return null;
    }
}
