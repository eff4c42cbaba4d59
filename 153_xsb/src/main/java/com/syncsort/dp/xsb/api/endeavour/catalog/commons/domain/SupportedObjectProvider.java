package com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain;

import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;

import java.util.List;
import java.util.Map;

/** The catalog API's view of one catalog, as the catalog controllers use it. */
public interface SupportedObjectProvider {

	/** The filters limiting the current user to the objects they may see, or null for none. */
	JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject);

	List<SupportedObject> listSupportedObjects(String catalogName);

	Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params);

	List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, int skipCount);

	/** Null when no object has that id. */
	CatalogObject readObject(SupportedObject supportedObject, String id);

	/** Null when no object has that primary key. */
	CatalogObject readObjectPk(SupportedObject supportedObject, String pk);

	List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk, String sessionId);

	void update(SupportedObject supportedObject, String id, Map<String, Object> newValues);

	String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams);

	List<String> getDistinct(SupportedObject supportedObject, String request, Map<String, Object> queryParams);

	void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams);
}
