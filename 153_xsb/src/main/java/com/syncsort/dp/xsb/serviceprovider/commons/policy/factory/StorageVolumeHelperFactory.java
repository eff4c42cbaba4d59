/*
 * A Spring bean that builds a new StorageVolumeHelper on every call, handing it the caller's
 * server and volume together with the two collaborators the container injects into this bean's
 * fields; nothing is kept between calls.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.policy.factory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;

/** Hands out a StorageVolumeHelper for a storage server and, where one is meant, one of its volumes. */
@Component
public class StorageVolumeHelperFactory {

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private PreferenceService preferenceService;

	/**
	 * The volume may be null when only the server is meant; the fields are filled by injection, so
	 * an instance made with new passes null collaborators.
	 */
	public StorageVolumeHelper getVolumeHelper(StorageServer server, StorageVolume volume) {
		return new StorageVolumeHelper(server, volume, catalogFactory, preferenceService);
	}
}
