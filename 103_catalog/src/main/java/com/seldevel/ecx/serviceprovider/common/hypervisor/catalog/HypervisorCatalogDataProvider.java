/*
 * Reads, counts, creates and deletes hypervisor catalog records through two injected providers,
 * one for HLO objects and one for recovery objects. Most query methods build a list of filters and
 * serialise it into the "filter" entry of a parameter map. They then pass the map to getObjects,
 * which picks a provider by the fromHLO flag and casts each catalog object's payload to the
 * caller's type. On the recovery side, getObjectType prefixes type names with "hypervisor"; HLO
 * type names are used as given. Link builders depend on catalogEntryPoint being set beforehand.
 * JSON property extraction depends on initize having run.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorRecoveryPoint;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.ResourceUtility;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mapping.model.MappingInstantiationException;
import org.springframework.hateoas.Link;

public class HypervisorCatalogDataProvider {

	private static final Logger logger = LoggerFactory.getLogger(HypervisorCatalogDataProvider.class);

	private static final String HYPERVISOR_PREFIX = "hypervisor";
	/**
	 * Static, yet assigned in each instance's initize, so all instances share the mapper last
	 * created; it stays null until some instance has been initialised.
	 */
	private static ObjectMapper mapper;
	/**
	 * Base URL used by both link builders; if it is unset, the links start with the text "null".
	 */
	private String catalogEntryPoint;
	
	@Autowired
	private HypervisorProviderHLO hypervisorProviderHLO;	

	@Autowired
	private HypervisorProviderRecovery hypervisorProviderRecovery;
	
	/**
	 * Runs after injection; turning off failure on unknown properties lets the JSON round trip in
	 * getPropertiesFromDomainObject tolerate extra properties.
	 */
	@PostConstruct
	public void initize() {
		
		mapper = new ObjectMapper();
		// Do not fail on unknown properties
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public  void setCatalogEntryPoint(final String catalogEntryPoint) {
		this.catalogEntryPoint = catalogEntryPoint;
	}

	/**
	 * Finds the highest session id among recovery records with this primary key that carry
	 * protection info and a recovery point and have a session id above 0. For example, sessions 5,
	 * 12 and 9 give "12". When nothing matches, the result is "0", because the starting value is
	 * kept.
	 */
	public  String getLatestSessionId(final String type, final String id) {
		
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", (String) null));
		filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", (String) null));
		filterWithOps.add(new FilterWithOp("pk", "=", id));
		filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));	
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("filter", FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0])));

		List<HypervisorObjectDTO> objects = getHypervisorObjects(type, params, false);
		Long sessionId = 0L;
		if (objects != null) {
			for (final HypervisorObjectDTO obj : objects) {
				if (obj.getSessionId() > sessionId) {
					sessionId = obj.getSessionId();
				}
			}
		}

		return sessionId.toString();
	}
	
	/**
	 * Matches records whose flags equal 0 and whose given property lies in snapshotIds, with the
	 * caller's extra filters appended last. The type is passed as given, without the hypervisor
	 * prefix, and the recovery provider is queried.
	 */
	public <T extends DTOProviderBase> List<T> getSnapshotCopies(String type, List<String> snapshotIds, String propertyName, List<JsonFilterWithOp> filters) {
	    
	    List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
	    Map<String, String> params = new HashMap<String, String>();

	    filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
	    filterWithOps.add(new JsonFilterWithOp(propertyName, "IN", snapshotIds));
	    if(filters != null){
	    filterWithOps.addAll(filters);
	    }
	    
	    params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));
	    
	    return getObjects(new SupportedObject(type), params, false);
	}
    
	public <T extends DTOProviderBase> List<T> getAllSnapshotCopies() {
        return getAllSnapshotCopies(new ArrayList<JsonFilterWithOp>());
    }
       
    /**
     * The caller's filters come first and the flags filter is appended after them. A null list is
     * not accepted, because addAll throws NullPointerException on it.
     */
    public <T extends DTOProviderBase> List<T> getAllSnapshotCopies(List<JsonFilterWithOp> filters) {
        
        List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
        Map<String, String> params = new HashMap<String, String>();

        filterWithOps.addAll(filters);
        filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));

        params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));

        return getObjects(new SupportedObject("storagesnapshot"), params, false);
    }
	   
	public  Link getRecoverySnapshotLink(final String type, final String rpId, final String sessionId) {
			
		FilterWithOp[] filters = new FilterWithOp[2];        	
		filters[0] = new FilterWithOp("sessionId","=",sessionId);
		filters[1] = new FilterWithOp("recoveryPoint","=", rpId);        
		// The link points at the recovery endpoint for the type as given. For type "vm" it yields
		// catalogEntryPoint + "/recovery/vm?embed=(children(properties))&filter=" followed by the
		// URL-encoded session and recovery point filter.
		return Link.of(catalogEntryPoint + "/recovery/" + type + "?embed=(children(properties))&filter=" + StringUtils.encodeURL(FilterWithOp.toString(filters)));
	}

	public  Link getVolumeVersionStorageLink(String type, List<String> protectedVolumePks, String sessionId) {
		
		JsonFilterWithOp[] filters = new JsonFilterWithOp[2];
		filters[0] = new JsonFilterWithOp("sessionId", "=", sessionId);
		filters[1] = new JsonFilterWithOp("pk", "IN", protectedVolumePks);
		
		// Same link shape as the snapshot link, but the filter is JSON and selects records by
		// session and by a list of primary keys.
		return Link.of(catalogEntryPoint + "/recovery/" + type + "?embed=(children(properties))&filter=" + StringUtils.encodeURL(JsonFilterWithOp.toString(filters)));
	
	}

	public  HypervisorRecoveryPoint getRecoveryPoint(final String id) {

		// Reads the recovery point by primary key from the recovery provider, casts its payload to
		// RecoveryPoint and converts it into the REST resource type.
		CatalogObject catalogObject = hypervisorProviderRecovery
				.readObjectPk(new SupportedObject("recoverypoint"), id);

		if (null == catalogObject) {
			throw new XSBResourceNotFound();
		}

		final RecoveryPoint rp = (RecoveryPoint) catalogObject.getObject();
		return ResourceUtility.buildResourceFromDomainObject(rp, HypervisorRecoveryPoint.class);
	}

	//Get catalog object based on primary key.
	public  <T> T getObject(final String type, final String id, boolean fromHLO) {
		// Returns only the first record matching the primary key filter and throws
		// XSBResourceNotFound when there is none.
		final SupportedObject supportedObject = new SupportedObject(getObjectType(type, fromHLO));

		final Map<String, String> params = new HashMap<String, String>();
		params.put("filter", getPkFilter(id));

		final List<T> objects = getObjects(supportedObject, params, fromHLO);
		if (null != objects && objects.size() > 0) {
			return objects.get(0);
		}

		throw new XSBResourceNotFound();
	}

    //Get catalog object based on primary key.
    public  <T> T getObject(final String type, final String id, boolean fromHLO, final Map<String, String> params) {
            final SupportedObject supportedObject = new SupportedObject(getObjectType(type, fromHLO));
            
            // This variant writes the primary key filter into the caller's map, replacing any
            // "filter" entry already there, so the map is changed after the call.
            params.put("filter", getPkFilter(id));

            final List<T> objects = getObjects(supportedObject, params, fromHLO);
            if (null != objects && objects.size() > 0) {
                    return objects.get(0);
            }

            throw new XSBResourceNotFound();
    }
	
	private  String getPkFilter(final String id) {
		final List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
		filters.add(new FilterWithOp("pk", "=", id));
		return FilterWithOp.toString(filters.toArray(new FilterWithOp[0]));
	}

	//Get catalog object based on foreign key vm id.
	public  <T> T getObjectFromVmId(final String type, final String id, boolean fromHLO) {
		// Several records can share a vmId; only the first one returned by the provider is used.
		final SupportedObject supportedObject = new SupportedObject(getObjectType(type, fromHLO));

		final Map<String, String> params = new HashMap<String, String>();
		final List<FilterWithOp> filters = new ArrayList<FilterWithOp>();

		filters.add(new FilterWithOp("vmId", "=", id));

		final String fs = FilterWithOp.toString(filters.toArray(new FilterWithOp[0]));
		params.put("filter", fs);

		final List<T> objects = getObjects(supportedObject, params, fromHLO);
		if (null != objects && objects.size() > 0) {
			return objects.get(0);
		}

		throw new XSBResourceNotFound();
	}
	
	//Get catalog object based on direct key.
	public  <T> T getObjectForKey(String type, final String id, final Class<T> clazz, boolean fromHLO) {

		// Reads by direct key rather than through a filter. A MappingInstantiationException is
		// logged with the type and id and then rethrown unchanged, while a null result becomes
		// XSBResourceNotFound. The final cast is unchecked.
		CatalogObject catalogObject = null;		
		SupportedObject supportedObject = new SupportedObject(getObjectType(type, fromHLO));
		
		try {
			if (fromHLO) {
				catalogObject = hypervisorProviderHLO.readObjectKey(supportedObject,  id);  
			}
			else {
				catalogObject = hypervisorProviderRecovery.readObjectKey(supportedObject,  id);
			}
		} catch(MappingInstantiationException e) {
		    logger.error(e.getMessage() + " Object:"+ type +" id:"+ id);	
		    throw e;
		}

		if (null == catalogObject) {
			throw new XSBResourceNotFound();
		}

		return (T) catalogObject.getObject();
	}

	//Get list of objects from given session.
	public  <T> List<T> getObjectsBySession(String type, final String sessionId) {
		
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		
		Map<String, String> params = new HashMap<String, String>();
		
		// Requires an exact session match and both protection info fields to exist, then queries
		// the recovery side, where the type name gets the hypervisor prefix.
		filterWithOps.add(new FilterWithOp("sessionId" ,"=", sessionId));
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS",null));
		filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		
		params.put("filter", FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0])));
		
		return getHypervisorObjects(type, params, false);
	}

	//Get list of hypervisor objects based on given filter condition.
	public  <T> List<T> getHypervisorObjects(final String type, final Map<String, String> params, boolean fromHLO) {
		// Passes 0 as both the skip count and the data count to the paged overload.
		return getHypervisorObjects(type, params, 0, 0, fromHLO);
	}

	//Get list of hypervisor objects based on given filter condition with limit.
	public  <T> List<T> getHypervisorObjects(final String type, final Map<String, String> params, final int skipCount, final int dataCount, boolean fromHLO) {
		SupportedObject supportedObject = new SupportedObject(getObjectType(type, fromHLO));

		return getObjects(supportedObject, params, skipCount, dataCount, fromHLO);		
	}
	
	//Get list of objects based on given filter condition.
	public  <T> List<T> getObjects(final SupportedObject type, final Map<String, String> params, boolean fromHLO) {
		return getObjects(type, params, 0, 0, fromHLO);
	}
	
	//Get list of objects based on given filter condition with offset and limit.
	public  <T> List<T> getObjects(final SupportedObject type, final Map<String, String> params, final int skipCount, final int dataCount, boolean fromHLO) {	    
		// Copies the parameters into a new map, so the provider never receives or alters the
		// caller's map. Note that the provider calls take the data count before the skip count.
		final Map<String, Object> queryParams = new HashMap<String, Object>(params);
		List<T> resultList = new ArrayList<T>();
		List<CatalogObject> objectList = null;
		
		try {
			if (fromHLO) {				
				// If injection left a provider null, one is created, initialised and stored in the
				// field, so later calls reuse it.
				if (hypervisorProviderHLO == null) {
				    hypervisorProviderHLO = new HypervisorProviderHLO();										
				    hypervisorProviderHLO.init();
				}
				objectList = hypervisorProviderHLO.listObjects(type, queryParams, dataCount, skipCount);
			}
			else {	
				if (hypervisorProviderRecovery == null) {
				    hypervisorProviderRecovery = new HypervisorProviderRecovery();
				    hypervisorProviderRecovery.init();
				}
				objectList = hypervisorProviderRecovery.listObjects(type, queryParams, dataCount, skipCount);
			}
		} catch(MappingInstantiationException e) {
		    logger.error(e.getMessage() + " Object:"+ type +" params:"+ params.toString());	
		    throw e;
		}

		// A null list from the provider becomes XSBResourceNotFound, while an empty list is
		// returned as an empty result.
		if (null == objectList) {
			throw new XSBResourceNotFound();
		}

		for (final CatalogObject catalogObject : objectList) {
			try {
				resultList.add((T) catalogObject.getObject());
			} catch (ClassCastException e) {
				// Cast failures are reported to callers as XSBResourceNotFound carrying the cast
				// error's message.
				throw new XSBResourceNotFound(e.getMessage());
			}
		}

		return resultList;
	}
	
	public  Long getTotalRecords(final String type, final Map<String, String> params, boolean fromHLO) {

		// Unlike getObjects, the count uses the providers exactly as injected, with no fallback
		// creation. The type goes through the same prefixing, so counts line up with
		// getHypervisorObjects for the same type and flag.
		final SupportedObject objType = new SupportedObject(getObjectType(type, fromHLO));		
		final Map<String, Object> queryParams = new HashMap<String, Object>(params);
		Long totalRecords = 0L;
		
		try {
			if (fromHLO) {				
				totalRecords = hypervisorProviderHLO.getTotalRecords(objType, queryParams);
			}
			else {								
				totalRecords = hypervisorProviderRecovery.getTotalRecords(objType, queryParams);	    
			}
			return totalRecords;			
		} catch(MappingInstantiationException e) {
		    logger.error(e.getMessage() + " Object:"+ type +" params:"+ params.toString());	
		    throw e;
		}
	}
				 
	//Get hypervisor object type. HLO uses hypervisor object type name directly. 
	private  String getObjectType(String type, boolean fromHLO) {
		
		// A null type is passed through unchanged on both sides.
		if (type == null) {
			return type;
		}
		
		if (fromHLO) {
			return type;
		}
		
		// On the recovery side "hypervisorvm" stays as it is while "vm" becomes "hypervisorvm"; on
		// the HLO side "vm" stays "vm".
		if (type.startsWith(HYPERVISOR_PREFIX)) {
			return type;
		}
		return HYPERVISOR_PREFIX + type;
	}
		
	//Get list of object version from given object, which throughout multiple session changes.
	public  <T extends HypervisorObjectDTO> List<T> getObjectVersions(String objType, String objPk, final String versionSessionId) {

		List<T> versions = new ArrayList<T>();
		// Reads the associations that hold the versions of one object for the given session from
		// the recovery provider. A null list becomes not found; otherwise each associated object
		// is cast and collected in order.
		List<BaseCatalogAssociation> associates = hypervisorProviderRecovery.readObjectVersionsByPk((new SupportedObject(getObjectType(objType, false))), objPk, versionSessionId);
		if (null == associates) {
			throw new XSBResourceNotFound();
		}
 		
		for (BaseCatalogAssociation associate : associates) {
			versions.add((T) associate.getAssociatedObject());
		}

		return versions;
	}

	//Get list of objects based on filter
	@SuppressWarnings("unchecked")
	public  <T extends HypervisorObjectDTO> List<T> getVersionsByFilter(String objType,
																																																																		List<JsonFilterWithOp> filterWithOps) {
		// Uses a fresh parameter map and the default of also requiring protection info and a
		// recovery point.
		Map<String, String> params = new HashMap<String, String>();
		return (List<T>) getVersionsByFilter(objType, filterWithOps, false, params);
	}
	
    //Get list of objects based on filter
    @SuppressWarnings("unchecked")
    public  <T extends HypervisorObjectDTO> List<T> getVersionsByFilter(String objType,
                                                                        List<JsonFilterWithOp> filterWithOps, Map<String, String> params) {
        // The caller's map receives the built filter, replacing any existing "filter" entry.
        return (List<T>) getVersionsByFilter(objType, filterWithOps, false, params);
    }
        
	//Get list of objects based on filter 
	@SuppressWarnings("unchecked")
	public  <T extends HypervisorObjectDTO> List<T> getVersionsByFilter(String objType,
			List<JsonFilterWithOp> filterWithOps, boolean isKeepFailedRecordOnly) {
	    Map<String, String> params = new HashMap<String, String>();
	    return getVersionsByFilter(objType, filterWithOps, isKeepFailedRecordOnly, params);
	}
	
	//Get list of objects based on filter 
	@SuppressWarnings("unchecked")
    public  <T extends HypervisorObjectDTO> List<T> getVersionsByFilter(String objType,
            List<JsonFilterWithOp> filterWithOps, boolean isKeepFailedRecordOnly, Map<String, String> params) {
				 
		// When only failed records are wanted, the protection info checks are left out, so records
		// without a recovery point are also returned. The caller's filter list is modified in
		// place, so reusing the same list for another call adds these filters again.
		if (!isKeepFailedRecordOnly) {
			filterWithOps.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
			filterWithOps.add(new JsonFilterWithOp("protectionInfo.recoveryPoint", "EXISTS", (String) null));
		}
		
		// Session ids above 0 are always required, whatever the failed-only flag says.
		filterWithOps.add(new JsonFilterWithOp("sessionId", ">", "0"));	
		params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));

		// The double cast is needed because the result is typed by getHypervisorObjects' own type
		// parameter, not by this method's bounded one.
		return (List<T>) (List<?>) getHypervisorObjects(objType, params, false);
	}		
	
	//Get json property detail from a domain object.
	public  Map<String, Object> getPropertiesFromDomainObject(final Object object) {		
				
			Map<String, Object> resource = null;			
			String jsonString = null;

			try {
				// Writes the object to JSON and reads it back as a generic map, so the keys follow
				// Jackson's serialised property names. Any failure, including a null mapper before
				// initize, is wrapped in XSBException.
				jsonString = mapper.writeValueAsString(object);
				final TypeReference<Map<String, Object>> mapTypeRef = new TypeReference<Map<String, Object>>() {
				};
				resource = mapper.readValue(jsonString, mapTypeRef);
			} catch (Exception e) {
				throw new XSBException(e.getLocalizedMessage(), e);
			}
			
			return resource;
		}		


	public void deleteVmMetaData(final String vmId) throws Exception {
		try {
			// The disks and config info are deleted by vmId before the VM itself is deleted by
			// primary key. Any failure is rethrown as a plain Exception whose message names the VM
			// and the original error.
			hypervisorProviderRecovery.deleteCatalogObjectFromVmId(new SupportedObject("hypervisorvdisk"), vmId, null);
			hypervisorProviderRecovery.deleteCatalogObjectFromVmId(new SupportedObject("hypervisorvmconfiginfo"), vmId, null);
			hypervisorProviderRecovery.deleteCatalogObjectFromPk(new SupportedObject("hypervisorvm"), vmId, null); 
		} catch (Exception e) {
			throw new Exception("Unable to delete VM "+vmId+" error:" + e.getMessage());
		}
	}
	
    public void deleteVmVersionMetaData(final String vmId, final String sessionId) throws Exception {
        try {
            // Same order as deleteVmMetaData, but each delete is limited to the given session.
            hypervisorProviderRecovery.deleteCatalogObjectFromVmId(new SupportedObject("hypervisorvdisk"), vmId, sessionId);
            hypervisorProviderRecovery.deleteCatalogObjectFromVmId(new SupportedObject("hypervisorvmconfiginfo"), vmId, sessionId);
            hypervisorProviderRecovery.deleteCatalogObjectFromPk(new SupportedObject("hypervisorvm"), vmId, sessionId); 
        } catch (Exception e) {
            throw new Exception("Unable to delete VM "+vmId+" error:" + e.getMessage());
        }
    }
    
    public HypervisorVirtualMachineDTO getVmBasedOnSessionId(String vmId, final String sessionId) throws Exception {
        try {
            // Reads the VM record for one session from the recovery provider and casts it; any
            // failure, including a failed cast, is rethrown with the VM id in the message.
            HypervisorVirtualMachineDTO vm = (HypervisorVirtualMachineDTO)hypervisorProviderRecovery.getObjectBySession(new SupportedObject("hypervisorvm"), vmId, sessionId);  
            return vm;
        } catch (Exception e) {
            throw new Exception("Unable to retrieve VM "+vmId+" error:" + e.getMessage());
        }
    }
    
    public void create(DTOBase dtoBase) {
    	// New records are always created through the recovery provider, never through the HLO one.
    	hypervisorProviderRecovery.create(dtoBase);
    }
    
    
}
