/*
 * Builds the JSON filter and sort parameters for storage catalog queries, and turns the catalog
 * objects that come back into typed storage records. The id-based filter factories each return one
 * {property, op, value} object, or null when their input is null. createJsonFilterData drops those
 * nulls and gathers the rest into an array, which toFilterData serializes under the "filter" key.
 * Sorting takes the same route through createSorterJSONObject and toSortData. On the result side,
 * the to...Catalog... converters cast each object's payload and set an RBAC path built from its
 * site and storage ids, and unique removes repeats by primary key.
 */
package com.seldevel.ecx.api.storage.domain;

import com.seldevel.ecx.serviceprovider.common.storage.auth.StorageRbacPath;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogProvider;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * contains all the common functions required across the different 
 * storage index catalog providers.
 *
 */

public class StorageIndexBaseCatalogProvider extends BaseCatalogProvider
{
	
	/**
	 * Varargs let callers pass the create...Filter helpers' results directly. A null entry, which
	 * comes from a null criterion, is skipped, so an absent criterion adds nothing. For example,
	 * createJsonFilterData(createStorageIdJsonFilter("7"), createSiteIdJsonFilter(null)) yields a
	 * one-element array.
	 */
	protected JSONArray createJsonFilterData(JSONObject...filters)
	{
		JSONArray retVal = new JSONArray();
		
		List<JSONObject> flist = Arrays.asList(filters);
		for(JSONObject o:flist){
			if(o != null){
				retVal.add(o);
			}
		}
		
		return retVal;
	}
	/**
	 * filter repeated objects.  the objects are compared using the catalog obj's primary key.
	 * 
	 * @param objList
	 * @return
	 */
	protected List<CatalogObject> unique(List<CatalogObject> objList)
	{
		// The set holds the keys already emitted, so the first object with a given key wins and
		// input order is kept. Keys a, b, a give objects a, b. Since a HashSet accepts null, all
		// objects with a null key collapse to the first of them.
		Set<String> pkSet = new HashSet<String>();
		List<CatalogObject> retVal = new ArrayList<CatalogObject>();
		for(CatalogObject obj:objList){
			String pk = obj.getPrimaryKey();
			if(!pkSet.contains(pk)){
				retVal.add(obj);
				pkSet.add(pk);
			}
		}
		return retVal;
	}

	/**
	 * Returns a fresh one-entry map whose value is the array's JSON text, e.g. {"filter":
	 * "[{\"property\":\"pk\",\"op\":...}]"}.
	 */
	protected static Map<String,Object> toFilterData(JSONArray filters)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("filter", filters.toString());
		
		return params;
	}
	/**
	 * Same shape as toFilterData, with the sort array's JSON text under the "sort" key.
	 */
	protected static Map<String,Object> toSortData(JSONArray sorter)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("sort", sorter.toString());
		
		return params;	
	}
	/**
	 * Prefixes each id with the storage type and a dot, keeping order: type "x" with ids ["5","6"]
	 * gives ["x.5","x.6"]. A null list gives null, so the result can go straight into the
	 * null-tolerant list filters such as createPKJsonFilter(List).
	 */
	protected static List<String> toStorageTypeStorageId(List<String> ids, String storageType){
		if(ids != null){
			List<String> storageTypeAndIds = new ArrayList<String>();
			for(String id:ids){
				storageTypeAndIds.add(String.format("%s.%s", storageType,id));
			}
			return storageTypeAndIds;
		}
		return null;
	}
	
	
	/**
	 * The payload must already be a StorageCatalogStorage, or the cast throws ClassCastException.
	 * The cast does not copy, so the RBAC path is set on the very object held by catalogObject,
	 * and that same object is returned.
	 */
	protected static StorageCatalogStorage toStorageCatalogStorage(CatalogObject catalogObject)
	{
		StorageCatalogStorage retVal = (StorageCatalogStorage)catalogObject.getObject();
		retVal.setRbacPath(StorageRbacPath.getStoragePath(Long.valueOf(retVal.getSiteId()), retVal.getStorageId()));
		return retVal;
	}
	
	/**
	 * Same cast-and-set as toStorageCatalogStorage. The path is again keyed by site id and storage
	 * id, so a server gets the same path as any record carrying that storage id.
	 */
	protected static StorageCatalogServer toStorageCatalogServer(CatalogObject catalogObject)
	{
		StorageCatalogServer retVal = (StorageCatalogServer)catalogObject.getObject();
		retVal.setRbacPath(StorageRbacPath.getStoragePath(Long.valueOf(retVal.getSiteId()), retVal.getStorageId()));
		return retVal;

	}
	
	/**
	 * Same pattern for volumes; the volume's own identity plays no part in its RBAC path, only its
	 * site and storage ids.
	 */
	protected static StorageCatalogVolume toStorageCatalogVolume(CatalogObject catalogObject)
	{
		StorageCatalogVolume retVal = (StorageCatalogVolume)catalogObject.getObject();
		retVal.setRbacPath(StorageRbacPath.getStoragePath(Long.valueOf(retVal.getSiteId()), retVal.getStorageId()));
		return retVal;
		
	}
	/**
	 * Same pattern for snapshots; the cast requires a StorageCatalogSnapshot payload.
	 */
	protected static StorageCatalogSnapshot toStorageCatalogSnapshot(CatalogObject catalogObject)
	{
		StorageCatalogSnapshot retVal = (StorageCatalogSnapshot)catalogObject.getObject();
		retVal.setRbacPath(StorageRbacPath.getStoragePath(Long.valueOf(retVal.getSiteId()), retVal.getStorageId()));
		return retVal;

	}
	
	/**
	 * Same pattern for consistency groups.
	 */
	protected static StorageCatalogConsistencyGroup toStorageCatalogConsistencyGroup(CatalogObject catalogObject)
	{
		StorageCatalogConsistencyGroup retVal = (StorageCatalogConsistencyGroup)catalogObject.getObject();
		retVal.setRbacPath(StorageRbacPath.getStoragePath(Long.valueOf(retVal.getSiteId()), retVal.getStorageId()));
		return retVal;

	}
	
	/**
	 * Same pattern for consistency group snapshots.
	 */
	protected static StorageCatalogConsistencyGroupSnapshot toStorageCatalogConsistencyGroupSnapshot(CatalogObject catalogObject)
	{
		StorageCatalogConsistencyGroupSnapshot retVal = (StorageCatalogConsistencyGroupSnapshot)catalogObject.getObject();
		retVal.setRbacPath(StorageRbacPath.getStoragePath(Long.valueOf(retVal.getSiteId()), retVal.getStorageId()));
		return retVal;

	}
	
	/**
	 * converts the list of catalog obj
	 */
	protected static StorageCatalogStorage[] toStorageCatalogStorages(List<CatalogObject> catalogObjects)
	{
		// Each input yields exactly one output, in order, so the array sized from catalogObjects
		// matches the list and toArray fills it. An empty list gives an empty array.
		List<StorageCatalogStorage> retVal = new ArrayList<StorageCatalogStorage>();
		for(CatalogObject obj:catalogObjects){
			retVal.add(toStorageCatalogStorage(obj));
		}
		
		return retVal.toArray(new StorageCatalogStorage[catalogObjects.size()]);
	}
	
	/**
	 * Same one-to-one conversion as toStorageCatalogStorages, stamping RBAC paths through
	 * toStorageCatalogVolume.
	 */
	protected static StorageCatalogVolume[] toStorageCatalogVolumes(List<CatalogObject> catalogObjects)
	{
			List<StorageCatalogVolume> retVal = new ArrayList<StorageCatalogVolume>();
			for(CatalogObject obj:catalogObjects){
				retVal.add(toStorageCatalogVolume(obj));
			}
			
			return retVal.toArray(new StorageCatalogVolume[catalogObjects.size()]);
		}
	
	/**
	 * Same one-to-one conversion for servers.
	 */
	protected static StorageCatalogServer[] toStorageCatalogServers(List<CatalogObject> catalogObjects)
	{
		List<StorageCatalogServer> retVal = new ArrayList<StorageCatalogServer>();
		for(CatalogObject obj:catalogObjects){
			retVal.add(toStorageCatalogServer(obj));
		}
		
		return retVal.toArray(new StorageCatalogServer[catalogObjects.size()]);
	}
	
	/**
	 * Same one-to-one conversion for snapshots.
	 */
	protected static StorageCatalogSnapshot[] toStorageCatalogSnapshots(List<CatalogObject> catalogObjects)
	{
			List<StorageCatalogSnapshot> retVal = new ArrayList<StorageCatalogSnapshot>();
			for(CatalogObject obj:catalogObjects){
				retVal.add(toStorageCatalogSnapshot(obj));
			}
			
			return retVal.toArray(new StorageCatalogSnapshot[catalogObjects.size()]);
		}

	/**
	 * Same one-to-one conversion for consistency groups.
	 */
	protected static StorageCatalogConsistencyGroup[] toStorageCatalogConsistencyGroups(List<CatalogObject> catalogObjects)
	{
			List<StorageCatalogConsistencyGroup> retVal = new ArrayList<StorageCatalogConsistencyGroup>();
			for(CatalogObject obj:catalogObjects){
				retVal.add(toStorageCatalogConsistencyGroup(obj));
			}
			
			return retVal.toArray(new StorageCatalogConsistencyGroup[catalogObjects.size()]);
		}
	
	/**
	 * Same one-to-one conversion for consistency group snapshots.
	 */
	protected static StorageCatalogConsistencyGroupSnapshot[] toStorageCatalogConsistencyGroupSnapshots(List<CatalogObject> catalogObjects)
	{
			List<StorageCatalogConsistencyGroupSnapshot> retVal = new ArrayList<StorageCatalogConsistencyGroupSnapshot>();
			for(CatalogObject obj:catalogObjects){
				retVal.add(toStorageCatalogConsistencyGroupSnapshot(obj));
			}
			
			return retVal.toArray(new StorageCatalogConsistencyGroupSnapshot[catalogObjects.size()]);
		}
		
	/**
	 * Matches one primary key with EQUAL; a null key yields null, which createJsonFilterData
	 * skips.
	 */
	protected static JSONObject createPKJsonFilter(String pk)
	{
    	return pk == null? null: createJSONFilter("pk", FilterOperator.EQUAL.toString(), pk);

	}
	
	/**
	 * The IN form: the key list becomes a JSON array value, and a null list yields null.
	 */
	protected static JSONObject createPKJsonFilter(List<String> pks)
	{
    	return pks == null? null: createJSONFilter("pk", FilterOperator.IN.toString(), pks);
	}
	
    protected static JSONObject createProviderIdJsonFilter(String providerId)
    {
    	// Filters on the "providerNodeId" property, not a property named after the parameter.
    	return providerId == null? null: createJSONFilter("providerNodeId", FilterOperator.EQUAL.toString(), providerId);
    }
    
	protected static JSONObject createProviderIdsJsonFilter(List<String> providerIds)
	{
    	return providerIds == null? null: createJSONFilter("providerNodeId", FilterOperator.IN.toString(), providerIds);
	}
    
    protected static JSONObject createStorageTypeJsonFilter(String storageType)
    {
    	return storageType == null? null: createJSONFilter("storageType", FilterOperator.EQUAL.toString(), storageType);
    }
    
    protected static JSONObject createServerIdJsonFilter(String serverId)
    {
    	return serverId == null? null: createJSONFilter("storageServerId", FilterOperator.EQUAL.toString(), serverId);
    }
    
    protected static JSONObject createStorageIdsJsonFilter(List<String> storageIds)
    {
    	return storageIds == null? null: createJSONFilter("storageId", FilterOperator.IN.toString(), storageIds);
    }
    
    protected static JSONObject createStorageIdJsonFilter(String storageId)
    {
    	return storageId == null? null: createJSONFilter("storageId", FilterOperator.EQUAL.toString(), storageId);
    }
    
    protected static JSONObject createVolumeIdJsonFilter(String volumeId)
    {
    	// The volume id is matched against the "parentPk" property, not a volume-id field.
    	return volumeId == null? null: createJSONFilter("parentPk", FilterOperator.EQUAL.toString(), volumeId);
    }
    
    protected static JSONObject createStorageConsistencyGroupIdJsonFilter(String consistencyGroupId)
    {
    	return consistencyGroupId == null? null: createJSONFilter("storageConsistencyGroupId", FilterOperator.EQUAL.toString(), consistencyGroupId);
    }
    
    protected static JSONObject createSiteIdJsonFilter(String siteId)
    {
    	// The site id is passed as a string value, even though the converters above read it as a
    	// number.
    	return siteId == null? null: createJSONFilter("siteId", FilterOperator.EQUAL.toString(), siteId);
    }
    
    protected static JSONObject createProtectionExistsFilter()
    {
    	// EXISTS needs no operand, so the two-argument createJSONFilter is used and the object has
    	// no "value" key. Unlike the id filters, this never returns null.
    	return createJSONFilter("protectionInfo", FilterOperator.EXISTS.toString());
    }
    
    protected static JSONObject createProtectionRecoveryPointExistsFilter()
    {
    	return createJSONFilter("protectionInfo.recoveryPoint", FilterOperator.EXISTS.toString());
    }
    
    
	/**
	 * Picks between the two regex operators. Neither branch checks for a null regex, so callers
	 * must supply one.
	 */
	protected static JSONObject createRegexJsonFilter(boolean caseSensitive, String property, String regex)
	{
		if(caseSensitive){
			return createRegexJsonFilter(property, regex);
			
		}else{
			return createCaseInsensitiveRegexJsonFilter(property, regex);
		}

	}
	
	protected static JSONObject createRegexJsonFilter(String property, String regex)
	{
		// The operator is the literal "REGEX" string, not a FilterOperator constant.
		return createJSONFilter(property, "REGEX", regex);
	}

	protected static JSONObject createCaseInsensitiveRegexJsonFilter(String property, String regex)
	{
		return createJSONFilter(property, "REGEXCASEINSENSITIVE", regex);

	}

	
	protected static JSONArray createSorterJSONObject(Sorters sorters)
	{
		// only the first sorter is used
		
		Sorter[] _sorters = sorters.getSorters();
		// Only the first sorter is used, so sorters must hold at least one, or the index throws
		// ArrayIndexOutOfBoundsException. The result is a one-element array like
		// [{"property":"name","direction":...}].
		Sorter s = _sorters[0];	
		JSONArray jArray = new JSONArray();
		JSONObject j = new JSONObject();
		j.put("property", s.getProperty());
		j.put("direction", s.getDirection());
		
		jArray.add(j);
		return jArray;
	}
	
	
	protected static JSONObject createJSONFilter(String property, String op)
	{
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("property", property);
		jsonParam.put("op", op);
		
		return jsonParam;
	}
	
	protected static JSONObject createJSONFilter(String property, String op, String value)
	{
		// Builds a single {property, op, value} object with a scalar string value, as used by the
		// EQUAL and regex filters.
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("property", property);
		jsonParam.put("op", op);
		jsonParam.put("value", value);

		return jsonParam;		
	}
	
	protected static JSONObject createJSONFilter(String property, String op, List<String> values)
	{
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("property", property);
		jsonParam.put("op", op);
		// The list is turned into a JSON array so that IN filters carry all their values under one
		// "value" key.
		jsonParam.put("value", toJSONArray(values));

		return jsonParam;
	}
	
	
	protected static JSONArray toJSONArray(List<String> strings)
	{
		// Copies strings in order. Every caller in this class checks the list for null before it
		// gets here.
		JSONArray retVal = new JSONArray();
		for(String s:strings){
			retVal.add(s);
		}
		
		return retVal;
	}

}
