/*
 * Configures the base catalog provider for a versioned catalog. init gives it its name and the
 * VERSIONS catalog type, initIndexes gives each of the six object types one index on pk, and
 * initSupportedTypes maps each type name to the class stored under it. The type names in
 * initIndexes and initSupportedTypes must match one for one, so adding a type means editing both
 * lists with the same name.
 */
package com.seldevel.ecx.catalog.catalogprovider.purestorage.impl;

import com.seldevel.ecx.catalog.catalogprovider.purestorage.PureStorageCatalogProvider;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupVolume;
import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;
import com.seldevel.ecx.purestorageprovider.type.PurePort;
import com.seldevel.ecx.purestorageprovider.type.PureRemoteArray;
import com.seldevel.ecx.purestorageprovider.type.PureSystemInfo;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.persistence.dto.CatalogDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * The "purestorage" catalog over the catalog store, keeping versions. Its object types are the
 * names 095's cataloging stores them under, each with the Pure type it stores.
 */
public class PureStorageCatalogProviderImpl extends BaseCatalogProvider implements PureStorageCatalogProvider {

	private static final String CATALOG_NAME = "purestorage";

	@Override
	public void init(Map<String, Object> params) {
		initialize(params, CATALOG_NAME, CatalogDTO.CatalogType.VERSIONS);
	}

	@Override
	protected Map<String, Object> initIndexes() {
		Map<String, Object> indexes = new HashMap<String, Object>();
		for (String name : new String[] { "host", "hostvolume", "hostgroupvolume", "port", "remotearray", "systeminfo" }) {
			// A new one-element array is made for each type, so no two entries share an array.
			indexes.put(name, new String[] { "pk" });
		}
		return indexes;
	}

	@Override
	protected void initSupportedTypes() {
		addSupportedObject("host", PureHost.class);
		addSupportedObject("hostvolume", PureHostVolume.class);
		addSupportedObject("hostgroupvolume", PureHostGroupVolume.class);
		addSupportedObject("port", PurePort.class);
		addSupportedObject("remotearray", PureRemoteArray.class);
		addSupportedObject("systeminfo", PureSystemInfo.class);
	}

	@Override
	public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {
		// Only builds the DTO in memory with the given name and type; nothing is stored here.
		CatalogDTO dto = new CatalogDTO();
		dto.setName(name);
		dto.setCatalogType(catalogType);
		return dto;
	}

	/** No limit: the catalogued arrays are shown to every session. */
	@Override
	public String getSecurityFilterCriteria(String sessionId, String supportedObject) {
		return null;
	}
}
