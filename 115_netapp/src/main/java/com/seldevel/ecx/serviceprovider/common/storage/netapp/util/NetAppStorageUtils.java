/*
 * Fetches NetappProvider service instances from an injected ServiceInstances registry by fixed
 * string key, one getter per key.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp.util;

import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;

import org.springframework.beans.factory.annotation.Autowired;

public class NetAppStorageUtils {

    /**
     * Set by Spring autowiring, so this class must be a Spring-managed bean; built with new, the
     * field stays null and both getters throw NullPointerException.
     */
    @Autowired
    private ServiceInstances<NetappProvider> instances;

    public NetappProvider getCatalog() {

        NetappProvider catalog = instances.getSvcInstance("CATALOG");
        return catalog;

    }

    public NetappProvider getONTAP() {

        NetappProvider ontap = instances.getSvcInstance("ONTAP");
        return ontap;

    }

}
