/*
 * Looks up EMCVNXProvider instances by key from an injected ServiceInstances registry, with one
 * getter for the CATALOG key and one for IMPL.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.util;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import org.springframework.beans.factory.annotation.Autowired;

public class EmcVnxStorageUtils {

    /**
     * Filled by Spring field injection, so it stays null if this class is created with new outside
     * the container.
     */
    @Autowired
    ServiceInstances<EMCVNXProvider> emcvnxProviderInstances;

    public EMCVNXProvider getCatalogEmcvnxProvider () {
        // Assumes the instance registered under this key is an EMCVNXProvider.
        return emcvnxProviderInstances.getSvcInstance("CATALOG");
    }

    public EMCVNXProvider getImplEmcvnxProvider () {
        return emcvnxProviderInstances.getSvcInstance("IMPL");
    }

}
