package com.syncsort.dp.xsb.catalog.catalogprovider.application.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.persistence.dto.CatalogDTO;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "application" catalog over the catalog store. Its object types (name to DTO class name) are
 * given by the bean definition and loaded by Class.forName.
 */
public class ApplicationCatalogProviderImpl extends BaseCatalogProvider implements ApplicationCatalogProvider {

	private static final String CATALOG_NAME = "application";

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
			indexes.put(name, new String[] { "pk", "sessionId", "jobId", "providerNodeId", "host" });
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
				throw new IllegalArgumentException("Unknown application catalog type " + e.getValue(), ex);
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

	/** No limit: the application objects are shown to every session. */
	@Override
	public String getSecurityFilterCriteria(String sessionId, String supportedObject) {
		return null;
	}

	/**
	 * Deletes, in every session, the application server's objects (its id is their providerNodeId) of the listed
	 * primary keys (its instances and database groups) and the objects under them (their parentPrimaryKey).
	 */
	@Override
	public void deleteLatestInstancesForHost(String appServerId, List<String> instancesToDelete) {
		for (String property : new String[] { "pk", "parentPrimaryKey" }) {
			FilterCriteria filter = new FilterCriteria();
			filter.add("providerNodeId", FilterCriteria.FilterOp.EQUAL, appServerId);
			filter.add(property, FilterCriteria.FilterOp.IN, instancesToDelete.toArray());
			filter.setCollectionCriteria(null);
			for (String key : getSupportedObjectsNameMap().keySet()) {
				getCatalogOp().delete(key, filter);
			}
		}
	}
}
