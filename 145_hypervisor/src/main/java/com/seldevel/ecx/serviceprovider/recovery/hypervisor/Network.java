/*
 * Holds a hypervisor network's URI, display name and hypervisor key. MoveToProductionStep passes
 * the key to the NIC settings when pointing a recovered VM at its recovery network.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

public class Network {
    private final String uri;
    private String name;
    private String hypKey;

    public Network(String uri) {
        this.uri = uri;
    }

    /**
     * Takes the URI from the catalog entry's self link and the key from its id.
     */
    public Network(Catalog.HypervisorNetwork catalogNetwork) {
        uri = catalogNetwork.getLinks().getSelf();
        setName(catalogNetwork.getName());
        setHypKey(catalogNetwork.getId());
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHypKey() {
        return hypKey;
    }

    public void setHypKey(String hypKey) {
        this.hypKey = hypKey;
    }
}
