package com.syncsort.dp.xsb.catalog.catalogprovider;

import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.syncsort.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.syncsort.dp.xsb.persistence.dto.CatalogAssociation;
import com.syncsort.dp.xsb.persistence.dto.CatalogDTO;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.QueryIterator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A catalog's provider: stores and queries the catalog's objects (DTOs). Filters and sorters are
 * JSON arrays ([{"property","op","value"}], [{"property","direction"}]); the collection criteria is
 * the name of a FilterCriteria.CollectionCriteria (null: BASEONLY).
 */
public interface DTOCatalogProvider extends CatalogProvider {

	void init(Map<String, Object> params);

	CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType);

	void createCatalogObject(String catalogObjectName, String jsonSchema);

	/** A JSON filter limiting the objects the session may see, or null for no limit. */
	String getSecurityFilterCriteria(String sessionId, String supportedObject);

	<T extends DTOBase> List<T> query(T dto, String filterData, String sorterData, int skipCount, int dataCount,
			String collectionCriteria);

	<T extends DTOBase> List<T> query(T dto, String filterData, String fieldData, String sorterData, int skipCount,
			int dataCount, String collectionCriteria);

	QueryIterator query(String supportedObjectName, String filterData, String sorterData, String resultInfo);

	/** All matching objects of the DTO's type, to be read page by page. */
	QueryIterator query(DTOBase dto, String filterData, String sorterData, String collectionCriteria);

	/** The objects (of any supported type) whose parent primary key is pk, sorted and paged. */
	List<CatalogAssociation> getChildren(DTOBase parent, String pk, String sorterData, int skipCount, int dataCount, String namespace);

	/** The stored instances (current and older versions) of the object with primary key pk, newest session first. */
	List<CatalogAssociation> getRecoveryPoints(DTOBase parent, String pk, String sorterData, int skipCount, int dataCount, String namespace);

	Long getTotalRecords(DTOBase dto, String filterData, String collectionCriteria);

	void create(DTOBase... dtos);

	void create(DTOBase dto, String collectionCriteria);

	void save(DTOBase... dtos);

	void update(DTOBase dto, String filterData, Map<String, Object> newValues, String collectionCriteria);

	void delete(DTOBase dto, String filterData, String collectionCriteria);

	/** Deletes the objects of the supported type that match the JSON filter. */
	void deleteCatalogObject(String supportedObjectName, String filterData);

	void persistProviderObjects(String nodeName, String nodeId, DTOProviderBase... objects);

	void persistProviderObjects(String nodeName, String nodeId, Long sessionId, DTOProviderBase... objects);

	void persistProviderErrorObjects(String nodeName, String nodeId, DTOProviderBase... objects);

	List<SupportedCatalogObject> getSupportedCatalogObjects();

	Map<String, SupportedCatalogObject> getSupportedObjectsMap();

	CatalogStats getStats();

	LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects();

	void catalogCondense(String policyId, int instancesToKeep);

	boolean condenseCatalogNSearch(String jobId, Long currentSessionId, String providerNodeId);

	void deleteLatestInstancesForHost(String hostName);
}
