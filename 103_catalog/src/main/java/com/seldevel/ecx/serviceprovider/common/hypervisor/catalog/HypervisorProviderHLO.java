package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.catalog.catalogprovider.hypervisor.HypervisorCatalogProvider;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.messages.Messages;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogProvider;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.commons.XSBInvalidFilterException;
import com.syncsort.dp.xsb.commons.XSBInvalidPropertyException;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.commons.XSBNotSupportedException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.syncsort.dp.xsb.persistence.dto.CatalogAssociation;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.rg.ResourceGroupChecker;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hypervisor specific Catalog Service Provider. The HypervisorProviderHLO provides the hypervisor
 * specific helper methods for wrapping around the {@link BaseCatalogProvider} methods
 * 
 */
public class HypervisorProviderHLO extends BaseCatalogProvider implements SupportedObjectProvider {
	private static final Logger logger = LoggerFactory.getLogger(HypervisorProviderHLO.class);
	public static final String CATALOG_REFERENCE_ID = "hypervisor";

	private CatalogFactory catalogFactory;
	private HypervisorCatalogProvider provider;
	private Catalog hypervisorCatalog;
	private SecurityHelper securityHelper;
	private ResourceGroupChecker resourceGroupChecker;

	public ResourceGroupChecker getResourceGroupChecker() {
		return resourceGroupChecker;
	}

	public void setResourceGroupChecker(ResourceGroupChecker resourceGroupChecker) {
		this.resourceGroupChecker = resourceGroupChecker;
	}

	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

	/**
	 * Messages use the log locale, read once at construction, not the locale of any request.
	 */
	private Locale locale = XSBEnv.getLogLocale();

	/** Internationalization messages */
	private EnumMessageSource messages;

	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}

	/**
	 * Starts empty so that listSupportedObjects works when no exclusions are injected. The setter
	 * replaces this list with the caller's list.
	 */
	private List<String> supportedObjectExclusions = new ArrayList<String>();

	public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList) {
		this.supportedObjectExclusions = supportedObjectExclusionList;
	}

	/**
	 * Updates a {@link CatalogObject} after validating the filter
	 * 
	 * @param supportedObject the {@link SupportedObject} for which this method is applicable
	 * @param id the object id
	 * @param newValues Key value pair of the new field values
	 */
	@Override
	public void update(SupportedObject supportedObject, String id, Map<String, Object> newValues) {
		try {
			// The id becomes a filter that is narrowed by the permission filter before updating.
			// An invalid filter propagates unchanged, while a filter that matches nothing becomes
			// XSBResourceNotFound.
			super.update(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)), newValues);
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw e;
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		}
	}

	/**
	 * Returns a list of all {@link SupportedObject} implemented by this provider
	 * 
	 * @return List of {@link SupportedObject} types
	 */
	public List<SupportedObject> listSupportedObjects() {
		// The catalog name is ignored for this provider, so null is passed.
		return listSupportedObjects(null);
	}

	/**
	 * Returns a list of all {@link SupportedObject} implemented by this provider, without the excluded ones
	 * 
	 * @param catalogName Catalog Manager name. For Hypervisor catalog, this is ignored
	 * @return List of {@link SupportedObject} types
	 */
	@Override
	public List<SupportedObject> listSupportedObjects(String catalogName) {
		List<SupportedObject> retVal = new ArrayList<SupportedObject>();
		List<SupportedCatalogObject> objectList = this.provider.getSupportedCatalogObjects();
		for (SupportedCatalogObject supportedCatalogObject : objectList) {
			// Exclusions match supported object names exactly. The result is sorted so that
			// callers get a stable order.
			if (!supportedObjectExclusions.contains(supportedCatalogObject.getName()))
				retVal.add(new SupportedObject(supportedCatalogObject.getName()));
		}
		Collections.sort(retVal);
		return retVal;
	}

	/**
	 * Returns the total records for the given supported object with the given params
	 * 
	 * @param supportedObject the {@link SupportedObject} for which this method is applicable
	 * @param params Key value pair corresponding to the URL dataFields
	 * @return Returns the total records for the given supported object with the given params
	 */
	@Override
	public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
		return super.getTotalRecords(provider, supportedObject, applyPermissionFilter(this, supportedObject, params));
	}

	/**
	 * Gets all catalog object for the passed in supported object.
	 * 
	 * @param supportedObject the {@link SupportedObject} for which this method is applicable
	 * @param params Key value pair corresponding to the URL dataFields
	 * @param count the count of data to be fetched
	 * @param skipCount the skip count of data
	 * @return Returns a list of all catalog objects
	 */
	@Override
	public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int count, int skipCount) {
		try {
			// Resource group narrowing runs only for object names in
			// SUPPORTED_OBJECTS_HYPERVISOR_CHECK_RG and only for non-native-admin users. It may
			// write "rbacIdType" into params, so it must run before the permission filter and
			// query below.
			if (SUPPORTED_OBJECTS_HYPERVISOR_CHECK_RG.contains(supportedObject.getName()) && !securityHelper.isNativeAdminUser()) {
				final Optional<Set<String>> rgTypesOpt = this.resourceGroupChecker.getRgTypesInfo();
				if (rgTypesOpt.isPresent() && rgTypesOpt.get().size() > 1) {
					return getCatalogObjects(supportedObject, params, count, skipCount, rgTypesOpt.get());
				}
				handleUserRgSelection(supportedObject, params, count, skipCount);
			}
			return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), count, skipCount);
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	/**
	 * Gets all catalog object for the passed in supported object.
	 * 
	 * @param supportedObject the {@link SupportedObject} for which this method is applicable
	 * @param params Key value pair corresponding to the URL dataFields
	 * @param count the count of data fetched
	 * @param pageSeed the page seed
	 * @return Returns a list of all catalog objects
	 */
	public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int count, String pageSeed) {
		try {
			return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), count, pageSeed);
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	/**
	 * Gets the filtered catalog object. Validates filter before reading the object
	 * 
	 * @param supportedObject the {@link SupportedObject} for which this method is applicable
	 * @param objectFilterId the object filter id
	 * @return Returns a catalog object, or null if none matches
	 */
	@Override
	public CatalogObject readObject(SupportedObject supportedObject, final String objectFilterId) {
		try {
			// Returns null both for an unparsable filter id and for an object hidden by the
			// permission filter or absent.
			return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(objectFilterId)));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			return null;
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the object schema for the given object
	 * 
	 * @param supportedObject the {@link SupportedObject} for which this method is applicable
	 * @return json string with the schema
	 */
	public String getSchema(SupportedObject supportedObject) {
		return super.getSchema(provider, supportedObject);
	}

	@Override
	public String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
		try {
			// The filter comes from the query params or the request body and is then narrowed by
			// permissions. Empty or unauthorized results return the JSON empty array string "[]".
			String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
			return super.getAggregation(this.provider, supportedObject, request, jsonFilterData);
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return "[]";
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return "[]";
		}
	}

	@Override
	public List<String> getDistinct(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
		try {
			String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
			// "propertyName" is required in the request. If it is missing, the JSONException is
			// rethrown as XSBInvalidPropertyException.
			String fieldName = JSONObject.fromObject(request).getString("propertyName");
			return super.getDistinct(this.provider, supportedObject, fieldName, jsonFilterData);
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return new ArrayList<String>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<String>();
		} catch (JSONException e) {
			throw new XSBInvalidPropertyException("Invalid propertyName specified.", e);
		}
	}

	/**
	 * Connects to the hypervisor catalog and initializes the catalog service provider
	 */
	public void init() {
		// The catalog must be connected before createSupportObjectMap, which reads provider. Any
		// call made before init finds provider null.
		hypervisorCatalog = catalogFactory.getCatalog(CATALOG_REFERENCE_ID, null);
		provider = (HypervisorCatalogProvider) hypervisorCatalog.connect(null);
		createSupportObjectMap();
	}

	/**
	 * Disconnects from the hypervisor catalog to free up any resources
	 */
	public void destroy() {
		// Releases the provider obtained in init. Calling this before init fails because
		// hypervisorCatalog is still null.
		hypervisorCatalog.disconnect(provider);
	}

	/**
	 * Gets the localized message
	 * 
	 * @param value the message key
	 * @return Localized message
	 */
	public String getMessage(String value) {
		return Messages.getMessage(value, locale, messages);
	}

	public String getName() {
		return Messages.HYPERVISOR_CATALOG.getId();
	}

	/**
	 * Creating catalog objects is not supported by this provider
	 * 
	 * @param supportedObject the {@link SupportedObject} for which this method is applicable
	 * @param jsonArray the json data representing the catalog object
	 */
	public void createCatalogObject(SupportedObject supportedObject, Object jsonArray) {
		throw new XSBNotSupportedException();
	}

	/**
	 * Deleting a {@link SupportedObject} is not supported by this provider
	 * 
	 * @param supportedObject the supported object
	 */
	public void deleteSupportedObject(SupportedObject supportedObject) {
		throw new XSBNotSupportedException();
	}

	/**
	 * Deletes the object
	 * 
	 * @param supportedObject the {@link SupportedObject} for which this method is applicable
	 * @param objectFilterId the object filter id
	 */
	public void deleteCatalogObject(SupportedObject supportedObject, String objectFilterId) {
		try {
			// Unlike update, both an invalid filter and a filter that matches nothing are reported
			// as XSBResourceNotFound.
			super.deleteCatalogObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(objectFilterId)));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		}
	}

	/**
	 * Creating a {@link SupportedObject} is not supported by this provider
	 * 
	 * @param object the {@link SupportedObject} for which this method is applicable
	 */
	public void createSupportedObject(SupportedObject object) {
		throw new XSBNotSupportedException();
	}

	/**
	 * Gets the hypervisor catalog summary
	 * 
	 * @return json string of the catalog summary, or an empty string if there is none
	 */
	public String getStats() {
		CatalogStats stats = this.provider.getStats();
		// When the provider has no stats, the result is an empty string, not an empty JSON object.
		if (null == stats)
			return "";
		else
			return JSONObject.fromObject(stats).toString();
	}

	/** Creates the mapping between the object type and the object class to be used by the hypervisor catalog */
	private void createSupportObjectMap() {
		// Clearing first keeps a repeated init from leaving stale entries. The map holds every
		// supported object, because exclusions only affect listSupportedObjects.
		getSupportedObjectMap().clear();
		List<SupportedCatalogObject> hypervisorList = provider.getSupportedCatalogObjects();
		for (SupportedCatalogObject supportedCatalogObject : hypervisorList) {
			getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
		}
	}

	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
		return provider.listLicenseObjects();
	}

	public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk) {
		return readObjectVersionsByPk(supportedObject, objectPk, null);
	}

	@Override
	public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk, String sessionId) {
		// Existence is checked through the permission-filtered readObjectPk first. Versions are
		// fetched only for an object this user can read, and XSBNotFoundException is thrown
		// otherwise.
		CatalogObject catalogObject = readObjectPk(supportedObject, objectPk);
		if (null == catalogObject)
			throw new XSBNotFoundException();
		return super.readObjectVersionsByPk(provider, supportedObject, objectPk, "_versions", "hypervisor", sessionId);
	}

	public List<CatalogAssociation> readObjectAssociations(CatalogObject catalogObject) {
		// An offset of 0 with a limit of Integer.MAX_VALUE returns all children with no paging.
		// The last argument selects the "_associations" relation, while readObjectFileLink uses
		// "_filelink".
		return provider.getChildren((DTOBase) catalogObject.getObject(), catalogObject.getPrimaryKey(), createJsonSortDataPk(), 0,
				Integer.MAX_VALUE, "_associations");
	}

	public List<CatalogAssociation> readObjectFileLink(CatalogObject catalogObject) {
		return provider.getChildren((DTOBase) catalogObject.getObject(), catalogObject.getPrimaryKey(), createJsonSortDataPk(), 0,
				Integer.MAX_VALUE, "_filelink");
	}

	@Override
	public CatalogObject readObjectPk(SupportedObject supportedObject, String pk) {
		// Logs the primary key at info level on every lookup.
		logger.info(String.format("readObjectPk (supportedObject = %s, pk = %s)", supportedObject.getName(), pk));
		try {
			return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, createJsonFilterDataPk(pk)));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			return null;
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return null;
		}

	}

	public CatalogObject readObjectKey(SupportedObject supportedObject, String value) {
		logger.info(String.format("readObjectKey (supportedObject = %s, key = %s)", supportedObject.getName(), value));
		try {
			return super.readObject(provider, supportedObject,
					applyPermissionFilter(this, supportedObject, createJsonFilterDataKey(value, "hypervisorKey")));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			return null;
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return null;
		}
	}

	@Override
	public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
		return super.getPermissionsFilters(this.provider, securityHelper, supportedObject);
	}

	@Override
	public void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
		JSONObject jsonRequest = JSONObject.fromObject(request);
		// A null filter is rejected before any export work starts. "path", "name" and "type" are
		// all required, and a missing one becomes XSBInvalidPropertyException.
		String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);
		if (jsonFilterData == null)
			throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");
		String exportPath;
		String exportName;
		String exportType;
		try {
			exportPath = jsonRequest.getString("path");
			exportName = jsonRequest.getString("name");
			exportType = jsonRequest.getString("type");
		} catch (JSONException e) {
			throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
		}

		// The permission filter is applied only after the request is validated, so exports are
		// limited to objects the user may see.
		super.exportData(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, jsonFilterData), exportName, exportPath,
				exportType);
	}

	/**
	 * Narrows the caller's params to the user's resource group types before the main query runs.
	 * An empty Optional or an empty set leaves params unchanged. A single type is written as
	 * "rbacIdType". Several types are handled by listObjects through getCatalogObjects, which
	 * queries each type and combines the results.
	 */
	private void handleUserRgSelection(SupportedObject supportedObject, Map<String, Object> params, int count, int skipCount) {
		final Optional<Set<String>> rgTypesOpt = this.resourceGroupChecker.getRgTypesInfo();
		if (rgTypesOpt.isPresent()) {
			final Set<String> rgTypes = rgTypesOpt.get();
			if (!rgTypes.isEmpty()) {
				if (rgTypes.size() == 1) {
					params.put("rbacIdType", rgTypes.stream().findFirst().get());
				}
			}
		}
	}

	private List<CatalogObject> getCatalogObjects(SupportedObject supportedObject, Map<String, Object> params, int count, int skipCount,
			Set<String> rgTypes) {
		List<CatalogObject> catalogObjects = new ArrayList<>();
		for (final String rgType : rgTypes) {
			// Each pass overwrites "rbacIdType" in the shared params map. count and skipCount
			// apply per type, so the combined list can hold up to count times the number of types,
			// for example 50 × 3 = 150 objects.
			params.put("rbacIdType", rgType);
			try {
				catalogObjects.addAll(
						super.listObjects(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, params), count, skipCount));
			} catch (XSBEmptyResultException e) {
				logger.warn(e.getMessage());
			}
		}
		return catalogObjects;
	}

	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
}
