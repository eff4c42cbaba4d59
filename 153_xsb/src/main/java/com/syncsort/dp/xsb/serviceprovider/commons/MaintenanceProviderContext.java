package com.syncsort.dp.xsb.serviceprovider.commons;

import java.util.Map;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Catalog access of a provider for maintenance: the catalog object types it holds (class name to an
 * empty instance) and deletion of objects matching a filter.
 */
public interface MaintenanceProviderContext {

	Map<String, Object> getTypes();

	void delete(DTOProviderBase obj, String jsonFilterData, String copyType);
}
