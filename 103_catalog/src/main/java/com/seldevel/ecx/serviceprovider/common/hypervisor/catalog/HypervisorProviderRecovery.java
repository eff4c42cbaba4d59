/*
 * Exposes the "recovery" hypervisor VM-view catalog through the generic catalog provider API by
 * delegating to a RecoveryVmwareCatalogProvider. init must run first: it asks the catalog factory
 * for the catalog, connects to get the provider, and fills the inherited supported-object map from
 * the provider's supported objects, and destroy disconnects that provider again. Reads, listings,
 * aggregations, exports, updates and deletes build a JSON filter, pass it through
 * applyPermissionFilter, then call the base class or the provider. Empty results become null, an
 * empty list or "[]" for reads, and XSBResourceNotFound for updates and deletes. For some object
 * types, listings for users who are not native admins are also split or narrowed by resource group
 * type through the "rbacIdType" parameter.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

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
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.XSBInvalidFilterException;
import com.syncsort.dp.xsb.commons.XSBInvalidPropertyException;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.commons.XSBNotSupportedException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.syncsort.dp.xsb.persistence.dto.CatalogAssociation;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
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

public class HypervisorProviderRecovery extends BaseCatalogProvider implements SupportedObjectProvider  {
	
	private static final Logger logger = LoggerFactory.getLogger(HypervisorProviderRecovery.class);
	
	/**
	 * Key used to fetch the catalog from the factory, and also passed as the catalog reference
	 * when reading object versions.
	 */
	public static final String	CATALOG_REFERENCE_ID					= "recovery";
	/**
	 * Namespace handed to the provider when listing recovery points.
	 */
	public static final String NAMESPACE = "hypervisorvmview";

	private CatalogFactory 		catalogFactory;
	/**
	 * Set by initProvider; every method that reaches the provider needs init or initProvider to
	 * have run first.
	 */
	private RecoveryVmwareCatalogProvider provider;
	private Catalog 			catalog;

	private SecurityHelper securityHelper;
	private ResourceGroupChecker resourceGroupChecker;
	
	public ResourceGroupChecker getResourceGroupChecker() {
		return resourceGroupChecker;
	}

	public void setResourceGroupChecker(ResourceGroupChecker resourceGroupChecker) {
		this.resourceGroupChecker = resourceGroupChecker;
	}
	
	public void setCatalogFactory(CatalogFactory catalogFactory){
		this.catalogFactory = catalogFactory;
	}

	/**
	 * Read once from the environment when the instance is created; used only by getMessage.
	 */
	private Locale 				locale 			= XSBEnv.getLogLocale();
	private EnumMessageSource 	messages;

	
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}

	/**
	 * Names listed here are dropped from listSupportedObjects only; createSupportObjectMap still
	 * maps them, so reads and deletes by those names keep working.
	 */
	private List<String>	supportedObjectExclusions					= new ArrayList<String>();

	public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList) {
		this.supportedObjectExclusions = supportedObjectExclusionList;
	}

	/**
	 * Resolves id into a filter, narrows it by the permission filter and updates the match; an
	 * invalid filter is rethrown unchanged, while an empty result is turned into
	 * XSBResourceNotFound.
	 */
	@Override
	public void update(SupportedObject supportedObject, String id, Map<String,Object> newValues) {
		try{

			super.update(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)), newValues);

		}catch(XSBInvalidFilterException e){
			logger.warn(e.getMessage());
			throw(e);
		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(),e);
		}
	}


	/**
	 * Passes the DTO straight to the provider with no permission filter and no exception mapping.
	 */
	public void create(DTOBase dtoBase) {
		provider.create(dtoBase);
	}

	/**
	 * Same as the overload with a null catalog name.
	 */
	public List<SupportedObject> listSupportedObjects() {
		return listSupportedObjects(null);
	}

	/**
	 * The catalogName argument has no effect on the result; names come from the provider, excluded
	 * names are skipped, and the rest are sorted.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SupportedObject> listSupportedObjects(String catalogName) {

		List<SupportedObject> retVal = new ArrayList<SupportedObject>();
		
		List<SupportedCatalogObject> objectList = provider.getSupportedCatalogObjects();
		
		for (SupportedCatalogObject supportedCatalogObject: objectList) {
			if (!supportedObjectExclusions.contains(supportedCatalogObject.getName())) {
				retVal.add(new SupportedObject(supportedCatalogObject.getName()));
			}
		}

		// The raw cast lets sort compile without a Comparable bound; the order is
		// SupportedObject's natural ordering.
		Collections.sort((List)retVal);

		return retVal;

	}
	

	/**
	 * Unlike the listing methods, no exception is caught here, so empty or unauthorized results
	 * reach the caller.
	 */
	@Override
	public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
		return super.getTotalRecords(provider, supportedObject, applyPermissionFilter(this,supportedObject, params));
	}

	/**
	 * For object types in SUPPORTED_OBJECTS_HYPERVISOR_CHECK_RG and users who are not native
	 * admins, resource group types decide the query. With types {a, b}, one query runs per type
	 * and the results are joined. With {a}, "rbacIdType"=a is put into params and the single query
	 * below runs. With an empty or absent set, params stay as they were. Empty results and
	 * authorization failures both give an empty list.
	 */
	@Override
	public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount,	int skipCount) {
		
		try{
			
			if(SUPPORTED_OBJECTS_HYPERVISOR_CHECK_RG.contains(supportedObject.getName()) 
					&& !securityHelper.isNativeAdminUser()){
				Optional<Set<String>> rgTypesOpt = resourceGroupChecker.getRgTypesInfo();
				if(rgTypesOpt.isPresent() && rgTypesOpt.get().size()>1) {
					return getCatalogObjects(supportedObject, params, dataCount, skipCount, rgTypesOpt.get());
				}
				// Writes into the caller's params map, so the "rbacIdType" it may add is also seen
				// by the query below.
				handleUserRgSelection(supportedObject, params, dataCount, skipCount);
			}
			
			return super.listObjects(provider, supportedObject, applyPermissionFilter(this,supportedObject, params), dataCount, skipCount);

		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	/**
	 * Page-seed variant: it applies the permission filter but does no resource group handling.
	 */
	public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, String pageSeed){
		try{
			
			return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, pageSeed);

		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}


	/**
	 * Returns null both for an id that cannot become a valid filter and for no match, so callers
	 * cannot tell the two apart.
	 */
	@Override
	public CatalogObject readObject(SupportedObject supportedObject, String id) {

		try{

			return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)));

		}catch(XSBInvalidFilterException e){
			logger.warn(e.getMessage());
			return null;
		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			return null;
		}
	}

	/**
	 * Like readObject, but matches on the primary key through createJsonFilterDataPk.
	 */
	@Override
	public CatalogObject readObjectPk(SupportedObject supportedObject, String pk) {

		try{

			return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, createJsonFilterDataPk(pk)));

		}catch(XSBInvalidFilterException e){
			logger.warn(e.getMessage());
			return null;
		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			return null;
		}
	}

	/**
	 * Matches the given value against the "hypervisorKey" field; it returns null when there is no
	 * match.
	 */
	public CatalogObject readObjectKey(SupportedObject supportedObject, String value) {
		logger.info(String.format("readObjectKey (supportedObject = %s, key = %s)", supportedObject.getName(), value));

		try{

			return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, createJsonFilterDataKey(value,"hypervisorKey")));

		}catch(XSBInvalidFilterException e){
			logger.warn(e.getMessage());
			return null;
		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the schema without any permission filtering.
	 */
	public String getSchema(SupportedObject supportedObject) {
		return super.getSchema(provider, supportedObject);
	}



	/**
	 * The filter comes from queryParams or the request body; on an empty result or an
	 * authorization failure it returns "[]", a JSON empty array.
	 */
	@Override
	public String getAggregation(SupportedObject supportedObject, String request, Map<String,Object> queryParams) {
		try{

			String jsonFilterData = applyPermissionFilter(this,supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));

			return super.getAggregation(provider, supportedObject, request, jsonFilterData);
		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			return "[]";
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return "[]";
		}
	}

	/**
	 * The request must be a JSON object with a "propertyName" string; a malformed request or a
	 * missing field raises JSONException, which is reported as XSBInvalidPropertyException.
	 */
	@Override
	public List<String> getDistinct(SupportedObject supportedObject, String request, Map<String,Object> queryParams) {
		try{
			String jsonFilterData = applyPermissionFilter(this,supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));

			JSONObject jsonRequest = JSONObject.fromObject(request);
			String fieldName = jsonRequest.getString("propertyName");

			return super.getDistinct(provider, supportedObject, fieldName, jsonFilterData);
		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			return new ArrayList<String>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<String>();
		}catch(JSONException e){
			throw new XSBInvalidPropertyException("Invalid propertyName specified.",e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<CatalogAssociation> listRecoveryPoints(SupportedObject supportedObject, String pk) {
		String objectType = supportedObject.getName();
		String namespace = NAMESPACE;
		
		// An object type with no DTO class in the supported-object map yields no recovery points
		// rather than an error.
		DTOBase parentDto = getSupportedObjectMap().get(objectType);
		if (null == parentDto) {
			return new ArrayList<CatalogAssociation>();
		}
		// As in readObjectVersionsByPk, the object is read through readObjectPk, which applies the
		// permission filter, so an object the caller may not see yields no recovery points either.
		if (null == readObjectPk(supportedObject, pk)) {
			return new ArrayList<CatalogAssociation>();
		}
		
		// Requests every recovery point, from offset 0 up to Integer.MAX_VALUE entries, in the
		// hypervisorvmview namespace.
		return provider.getRecoveryPoints(parentDto, pk, null, 0, Integer.MAX_VALUE, namespace);
	}

	/**
	 * Order matters: createSupportObjectMap reads the provider, so initProvider must run first.
	 */
	public void init(){
		initProvider();
		createSupportObjectMap();
	}
	
	public void initProvider() {
		catalog = catalogFactory.getCatalog(CATALOG_REFERENCE_ID,null);
		// The cast throws ClassCastException if the catalog returns any other provider type.
		provider = (RecoveryVmwareCatalogProvider) catalog.connect(null);
	}

	/**
	 * Must follow init, since catalog and provider are null before it.
	 */
	public void destroy(){
		catalog.disconnect(provider);
	}




	public String getMessage(String value) {
		return Messages.getMessage(value, locale, messages);
	}

	public String getName() {
		return Messages.HYPERVISOR_CATALOG.getId();
	}

	/**
	 * Creating catalog objects is not offered by this provider; it always throws.
	 */
	public void createCatalogObject(SupportedObject supportedObject, Object jsonArray) {
		throw new XSBNotSupportedException();
	}


	/**
	 * Always throws; supported objects are fixed by the provider.
	 */
	public void deleteSupportedObject(SupportedObject supportedObject) {
		throw new XSBNotSupportedException();
	}

	/**
	 * An invalid id filter and an empty result both surface as XSBResourceNotFound.
	 */
	public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
		try {
			super.deleteCatalogObject(provider, supportedObject, applyPermissionFilter(this,supportedObject, getJsonFilterData(objectId)));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(),e);
		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(),e);
		}
	}

	/**
	 * Only delegates; init clears and refills this same map, so entries injected here are replaced
	 * at init.
	 */
	@Override
	public void setSupportedObjectMap(Map<String, DTOBase> supportedObjectMap) {
		super.setSupportedObjectMap(supportedObjectMap);
	}

	/**
	 * Always throws; the set of supported objects comes from the provider.
	 */
	public void createSupportedObject(SupportedObject object) {
		throw new XSBNotSupportedException();
	}

	/**
	 * Returns an empty string when the provider has no stats; otherwise the stats bean is
	 * serialized to a JSON string.
	 */
	public String getStats() {
		CatalogStats stats = provider.getStats();

		if (null == stats) {
			return "";
		}

		return JSONObject.fromObject(stats).toString();
	}

	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {

		return provider.listLicenseObjects();
	}

	// this should be called at catalog init/connect
	private void createSupportObjectMap() {

		// Clearing first means a repeated init replaces the map rather than merging into it; if
		// two supported objects share a name, the later one wins.
		getSupportedObjectMap().clear();
		
		List<SupportedCatalogObject> list = provider.getSupportedCatalogObjects();
		for (SupportedCatalogObject supportedCatalogObject: list) {
			getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
		}

	}

	/**
	 * Same as the session-aware overload with a null session id.
	 */
	public List<BaseCatalogAssociation> readObjectVersionsByPk(
			SupportedObject supportedObject, String objectPk) {
		return readObjectVersionsByPk(supportedObject,objectPk, null);
	}
	/**
	 * Checks existence through readObjectPk first, so an object that is missing or hidden by the
	 * permission filter raises XSBNotFoundException before any version lookup.
	 */
	@Override
	public List<BaseCatalogAssociation> readObjectVersionsByPk(
			SupportedObject supportedObject, String objectPk, String sessionId) {
		CatalogObject catalogObject = readObjectPk(supportedObject, objectPk);
		if (null == catalogObject) {
			throw new XSBNotFoundException();
		}

		return super.readObjectVersionsByPk(provider, supportedObject, objectPk, "_versions", CATALOG_REFERENCE_ID, sessionId);
	}

	/**
	 * Builds the filters from the provider and the current user's security helper;
	 * applyPermissionFilter elsewhere in this class depends on them.
	 */
	@Override
	public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
		return super.getPermissionsFilters(provider, securityHelper, supportedObject);
	}
	
	/**
	 * Needs a filter, taken from queryParams or the request, plus "path", "name" and "type"
	 * strings in the request; a missing filter or any missing field raises
	 * XSBInvalidPropertyException.
	 */
	@Override
	public void exportData(SupportedObject supportedObject,String request, Map<String,Object> queryParams){
		JSONObject jsonRequest = JSONObject.fromObject(request);

		String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);
		if( jsonFilterData == null){
			throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");
		}
		
		String exportPath;
		String exportName;
		String exportType;
		
		try{
			exportPath = jsonRequest.getString("path");
			exportName = jsonRequest.getString("name");
			exportType = jsonRequest.getString("type");
		}catch(JSONException e){
			throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
		}
		
		// Note the argument order: name is passed before path.
		super.exportData(provider, supportedObject, applyPermissionFilter(this, supportedObject, jsonFilterData), exportName, exportPath, exportType);
	}



	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}



	/**
	 * Deletes the base record and its versions matching pk = vmId, also restricted by sessionId
	 * when one is given. With a null sessionid and vmId "v1", the filter holds just pk = v1.
	 */
	public void deleteCatalogObjectFromPk(SupportedObject supportedObject, String vmId, String sessionid) {
		try {
			List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
			if(sessionid != null) filters.add(new FilterWithOp("sessionId", "=", sessionid));
			filters.add(new FilterWithOp("pk", "=", vmId));
			String fs = FilterWithOp.toString(filters.toArray(new FilterWithOp[0]));
			provider.delete(getSupportedObjectMap().get(supportedObject.getName()), 
					applyPermissionFilter(this, supportedObject, fs), FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(),e);
		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(),e);
		}
		
	}

	/**
	 * Same as deleteCatalogObjectFromPk, but matches the vmId field instead of pk.
	 */
	public void deleteCatalogObjectFromVmId(SupportedObject supportedObject, String vmId, String sessionid) {
		try {
			List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
			filters.add(new FilterWithOp("vmId", "=", vmId));
			if(sessionid != null) filters.add(new FilterWithOp("sessionId", "=", sessionid));
			String fs = FilterWithOp.toString(filters.toArray(new FilterWithOp[0]));
			provider.delete(getSupportedObjectMap().get(supportedObject.getName()), 
					applyPermissionFilter(this, supportedObject, fs), FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(),e);
		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(),e);
		}
		
	}

	/**
	 * Sets "rbacIdType" only when exactly one resource group type is present; with zero or several
	 * types, params are left as they are.
	 */
	private void handleUserRgSelection(SupportedObject supportedObject, Map<String, Object> params, int dataCount,
			int skipCount) {
		Optional<Set<String>> rgTypesOpt = resourceGroupChecker.getRgTypesInfo();
		if(rgTypesOpt.isPresent()){				
			Set<String> rgTypes = rgTypesOpt.get();
			if(!rgTypes.isEmpty()){
				if(rgTypes.size()==1) {
					params.put("rbacIdType", rgTypes.stream().findFirst().get());
				}					
			}
		}
	}

	/**
	 * Runs one filtered query per resource group type, each with the same dataCount and skipCount,
	 * and appends the results in set iteration order. "rbacIdType" is overwritten on every pass,
	 * so the caller's map keeps the last type.
	 */
	private List<CatalogObject> getCatalogObjects(SupportedObject supportedObject, Map<String, Object> params,
			int dataCount, int skipCount, Set<String> rgTypes) {
		List<CatalogObject> catalogObjects = new ArrayList<CatalogObject>();
		for(String rgType : rgTypes){					
			params.put("rbacIdType", rgType);
			catalogObjects.addAll(
					super.listObjects(provider, supportedObject, 
							applyPermissionFilter(this,supportedObject, params), dataCount, skipCount)
				);
		}
		return catalogObjects;
	}


	/**
	 * Queries versions only (VERSIONONLY), at offset 0 with a limit of 1, matching pk = vmId and,
	 * when given, the session id, and returns the first hit as a DTOBase.
	 */
	public DTOBase getObjectBySession(SupportedObject supportedObject, String vmId, String sessionid) {
		try {
			List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
			filters.add(new FilterWithOp("pk", "=", vmId));
			if(sessionid != null) filters.add(new FilterWithOp("sessionId", "=", sessionid));
			String fs = FilterWithOp.toString(filters.toArray(new FilterWithOp[0]));
			
			List<?> reslist = provider.query(getSupportedObjectMap().get(supportedObject.getName()), 
					applyPermissionFilter(this, supportedObject, fs),  null, 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
			
			return (DTOBase) reslist.get(0);
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(),e);
		}catch(XSBEmptyResultException e){
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(),e);
		}
	}


}
