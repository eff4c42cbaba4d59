package com.syncsort.dp.xsb.catalog.catalogprovider.netapp.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.syncsort.dp.xsb.persistence.dto.CatalogDTO;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "netapp" catalog over the catalog store: the NetApp systems' objects (vservers). Its object
 * types (name to DTO class name) are given by the bean definition and loaded by Class.forName.
 */
public class NetappCatalogProviderImpl extends BaseCatalogProvider implements NetappCatalogProvider {

	private static final String CATALOG_NAME = "netapp";

	private Map<String, String> supportedTypes = new LinkedHashMap<String, String>();

	public void setSupportedTypes(Map<String, String> supportedTypes) {
		this.supportedTypes = supportedTypes;
	}

	@Override
	public void init(Map<String, Object> params) {
		initialize(params, CATALOG_NAME, CatalogDTO.CatalogType.GENERIC);
	}

	@Override
	protected Map<String, Object> initIndexes() {
		Map<String, Object> indexes = new HashMap<String, Object>();
		for (String name : supportedTypes.keySet()) {
			indexes.put(name, new String[] { "pk", "sessionId", "providerNodeId", "uuid" });
		}
		return indexes;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initSupportedTypes() {
		for (Map.Entry<String, String> e : supportedTypes.entrySet()) {
			try {
				addSupportedObject(e.getKey(), (Class<? extends DTOBase>) Class.forName(e.getValue()));
			} catch (ClassNotFoundException ex) {
				throw new IllegalArgumentException("Unknown netapp catalog type " + e.getValue(), ex);
			}
		}
	}

	@Override
	public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {
		CatalogDTO dto = new CatalogDTO();
		dto.setName(name);
		dto.setCatalogType(catalogType);
		return dto;
	}

	/** No limit: the NetApp objects are shown to every session. */
	@Override
	public String getSecurityFilterCriteria(String sessionId, String supportedObject) {
		return null;
	}
}
