package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.StorageProviderFactory;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import java.util.Map;

/**
 * The storage provider factories the provider parts register (each as a bean of its own beans
 * file), by bean name, as the service registry handed them out; none when no provider part is
 * built.
 */
public class StorageProviderFactoryInstances extends ServiceInstances<StorageProviderFactory> {

    public StorageProviderFactoryInstances(Map<String, StorageProviderFactory> factories) {
        super(factories);
    }
}
