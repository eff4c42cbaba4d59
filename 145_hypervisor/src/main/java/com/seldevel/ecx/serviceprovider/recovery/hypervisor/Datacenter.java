package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

/**
 * A datacenter chosen as the restore target: its catalog id and name.
 */
public class Datacenter {
    private final String id;
    private final String name;

    public Datacenter(Catalog.Datacenter catalogDatacenter) {
        this.id = catalogDatacenter.getId();
        this.name = catalogDatacenter.getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
