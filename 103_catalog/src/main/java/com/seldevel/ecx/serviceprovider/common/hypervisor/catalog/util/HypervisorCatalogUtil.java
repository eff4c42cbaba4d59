/*
 * Static helpers turn hypervisor objects into catalog DTOs and answer query-filter questions about
 * them. setCommonProperties copies identity fields and a dot-free map of the native object onto a
 * DTO. addPaths then asks a path builder for the object's ancestry and derives from it the
 * location, parent key, metadata path and RBAC path, plus a host-based path for virtual machines.
 * The other helpers read BaseQueryOptions filters: checkFilters tests a ProtectionInfo in memory,
 * while getOffloadJsonFilters turns the same property names into JSON filters on protectionInfo
 * fields. One static Jackson mapper, configured once in the static block, does every object-to-map
 * conversion.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util;

import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathElement;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.ObjectWithLink;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorClusterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorRbacPath;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for this module.  This class has utility methods relevant to population of
 * hypervisor object catalog from a provider node.
 *
 *
 */
public class HypervisorCatalogUtil {

    private static final Logger logger = LoggerFactory.getLogger(HypervisorCatalogUtil.class);
    /**
     * Shared by all conversion helpers; it is configured in the static block before any method can
     * run.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    /**
     * Resource-type token of a metadata path mapped to the DTO class that getDTOTypeFromPath
     * returns; tokens not listed give null.
     */
    private static final Map<String, Class<?>> resTypeToDTOMap;

    static {
    	// With this off, objects that have no serializable properties convert to empty maps
    	// instead of making convertValue throw.
    	mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        Map<String, Class<?>> map = new HashMap<String, Class<?>>();
        map.put("VM", HypervisorVirtualMachineDTO.class);
        map.put("DC", HypervisorVirtualDatacenterDTO.class);
        map.put("FLDR", HypervisorFolderDTO.class);        
        map.put("VOL", HypervisorVolumeDTO.class);
        // Wrapped as unmodifiable so no caller can change the lookup table at run time.
        resTypeToDTOMap = Collections.unmodifiableMap(map);
    }


   /**
    * The hypervisor's id fills both the hypervisor key and the provider node id, and UUID is
    * always cleared. The management server id is written only when a server is given; otherwise
    * the DTO keeps whatever value it had.
    */
   public static void setCommonProperties(HypervisorObject hypervisorObject, HypervisorObjectDTO catalogObject, HypervisorCommon hypervisor, HypervisorManagementServer server) {
         catalogObject.setPrimaryKey(hypervisorObject.getKey());
          catalogObject.setName(hypervisorObject.getName());
          catalogObject.setHypervisorType(hypervisorObject.getHypervisorType());
          catalogObject.setHypervisorKey(hypervisor.getId());
          if (server != null) {
              catalogObject.setHypervisorManagementServerID(server.getKey());
          }
          catalogObject.setProviderNodeId(hypervisor.getId());
          catalogObject.setUUID(null);
          catalogObject.setNativeKey(hypervisorObject.getNativeKey());

          catalogObject.setCloudType(hypervisorObject.getCloudType());

			// Jackson returns null when the native object is null, so in that case the DTO's
			// native object is left unchanged rather than set to an empty map.
			Map<String, Object> nativeObject = (Map<String, Object>) mapper.convertValue(hypervisorObject.getNativeObject(),
					Map.class);

          if ( nativeObject != null ) {
              nativeObject = removeDots(nativeObject);
              catalogObject.setNativeObject(nativeObject);
          }
    }

   /**
    * Same conversion as setCommonProperties, but a null native object yields an immutable empty
    * map, so callers can read the result without a null check but must not modify it.
    */
   public static Map<String, Object> getNativeObject(HypervisorObject hypervisorObject) {
	   Map<String, Object> nativeObject = (Map<String, Object>) mapper.convertValue(hypervisorObject.getNativeObject(), Map.class);
       
	   if ( nativeObject != null ) { 
           nativeObject = removeDots(nativeObject);
       } else {
         nativeObject = Collections.emptyMap();
       }
	   
	   return nativeObject;
   }
   
   /**
    * Accepts any object Jackson can turn into a map; keys get the same '.' to '_' replacement, and
    * null input yields an immutable empty map.
    */
   public static Map<String, Object> convertMetadataForCatalog(Object vmMetadata){
	   Map<String, Object> convertedMetadata = (Map<String, Object>) mapper.convertValue(vmMetadata, Map.class);
       
	   if ( convertedMetadata != null ) { 
		   convertedMetadata = removeDots(convertedMetadata);
       } else {
    	   convertedMetadata = Collections.emptyMap();
       }
	   
	   return convertedMetadata;
   }
   
   /**
    * nativeObject must be non-null. A missing or null property gives an immutable empty map; the
    * nested keys are not passed through removeDots here.
    */
   public static Map<String, Object> getNativeObjectPropertyAsMap(Map<String, Object> nativeObject, String property) {
       Map<String, Object> nativeObjectProp = (Map<String, Object>) mapper.convertValue(nativeObject.get(property), Map.class);
       if (nativeObjectProp == null) {
        	nativeObjectProp = Collections.emptyMap();
       }
       return nativeObjectProp;
	}
   
   /**
    * Returns the value's toString form, or null when the property is absent or mapped to null;
    * nativeObject itself must be non-null.
    */
   public static String getNativeObjectPropertyAsString(Map<String, Object> nativeObject, String property) {
       Object nativeObjProp = nativeObject.get(property);
       if ( nativeObjProp != null  ) {
    	   return nativeObjProp.toString();
       }
       return null;
   }

   public static void setTagProperties(HypervisorObjectDTO catalogObject, Map<String, Set<HypervisorTagDTO>> tagCache) {

        // Tags are looked up by the DTO's native key, so setCommonProperties must already have
        // run; with no cache entry the DTO's tags and categories are left untouched.
        Set<HypervisorTagDTO> tagDTOs = tagCache.get(catalogObject.getNativeKey());
        if ( tagDTOs != null ) {
            // Collected in sets so entries equal under the summary type's equality are stored
            // once; the resulting lists follow HashSet iteration order, not the order in the
            // cache.
            Set<HypervisorObjectDTO.ObjectSummary> tags = new HashSet<HypervisorObjectDTO.ObjectSummary>();
            Set<HypervisorObjectDTO.ObjectSummary> tagCategories = new HashSet<HypervisorObjectDTO.ObjectSummary>();
            for(HypervisorTagDTO tagDTO: tagDTOs){
                tags.add(new HypervisorObjectDTO.ObjectSummary(tagDTO));
                // Several tags can share one category, so the category set keeps each category
                // once.
                tagCategories.add(tagDTO.getTagCategory());
            }
            catalogObject.setTags(new ArrayList<>(tags));
            catalogObject.setTagCategories(new ArrayList<HypervisorObjectDTO.ObjectSummary>(tagCategories));
        }
    }

  /**
    * Creates a new map with '.' replaced by '_'.
    * This method is a side-effect free function.  The map passed as argument is not changed.
    *
    * @param map  The map whose key is to be processed.
    * @return Map  A *NEW* map with '.' replaced with '_' in the key of the given map.  The values of the new map are the same as that of the given map.
    */
    public static Map<String,Object> removeDots(Map<String, Object> map) {

        // the linked hash map preserves insertion order
        Map<String, Object> newMap = new LinkedHashMap<String, Object>();
        for(Map.Entry<String, Object> entry: map.entrySet()) {
           Object value = entry.getValue();
           // Only values that are Maps are recursed into; maps inside lists or arrays keep their
           // dotted keys. Example: {"a.b": {"c.d": 1}} becomes {"a_b": {"c_d": 1}}.
           if ( value instanceof Map  ) {   // nested maps are processed recursively
               value = removeDots((Map<String, Object>)value);
           }
           // If two keys differ only by '.' versus '_', both map to the same new key and the later
           // entry in iteration order overwrites the earlier one.
           newMap.put(entry.getKey().replace('.','_'), value);
        }
        return newMap;
    }

   // check if protection is successful

    public static boolean isSuccessfullyProtected(HypervisorObjectDTO obj){
        // Success means a recovery point is recorded; a null DTO, missing protection info or null
        // recovery point all give false.
        if ( obj != null){
            ProtectionInfo protectionInfo = obj.getProtectionInfo();
            if ( protectionInfo != null ){
                if ( protectionInfo.getRecoveryPoint() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    //check if protection is successful
    public static boolean isSuccessfullyProtected(ObjectWithLink obj){

        // obj must be non-null; here protection info is read from the generic properties map as a
        // nested map, not from a typed field.
        if(obj.getProperties() != null){
            Map<String, Object> protectionInfo = (Map<String, Object>) obj.getProperties().get("protectionInfo");
            if ( protectionInfo != null ) {
                if(protectionInfo.get("recoveryPoint") != null) {
                    return true;
                }
            }
        }
        return false;
    }

    //check if protection is successful
    public static boolean isSuccessfullyProtected(JsonNode node){

        // node.path never returns null (absent fields give a missing node), so the test that
        // decides is whether get finds protectionInfo.
        if((node.path("properties") != null) && (node.path("properties").get("protectionInfo") != null)) {
            JsonNode protectionInfo = node.path("properties").path("protectionInfo");
            JsonNode recoveryPointNode = protectionInfo.get("recoveryPoint");
            // An explicit JSON null recovery point counts as not protected, the same as an absent
            // field.
            if(recoveryPointNode != null && !recoveryPointNode.isNull()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Path elements run from the root to the object. Example: elements (DC, dc1, "Datacenter"),
     * (FLDR, f1, "vms"), (VM, v1, "web") give metadata path "/DC:dc1/FLDR:f1/VM:v1", location
     * "/Datacenter/vms" and parent key f1.
     */
    public static <T extends HypervisorObjectDTO> T addPaths(HypervisorPathObject hypervisorPathObject, T dto,
            HypervisorPathBuilder hypervisorPathBuilder) {

        String metadataPath = null;
        // Any failure, including an empty path list at the bp.get call below, is caught so catalog
        // population can go on; fields set before the failure stay set.
        try {
            StringBuilder loc = new StringBuilder();
            StringBuilder metadataPathBuilder = new StringBuilder();
            List<HypervisorPathElement> bp = hypervisorPathBuilder.buildPath(hypervisorPathObject);

            for (HypervisorPathElement pe : bp) {
                metadataPathBuilder.append("/" + pe.getType() + ":" + pe.getKey());
                loc.append("/" + pe.getName());
            }

            // The type of the last element, the object itself, picks any extra paths; only VM adds
            // one.
            String objectType = bp.get(bp.size() - 1).getType();
            setAdditionalPaths(objectType, dto, hypervisorPathObject, bp);

            // The object's own name is cut off at the last slash. In the example,
            // "/Datacenter/vms/web" has its last slash at index 15, leaving "/Datacenter/vms";
            // with a single element such as "/web" the index is 0 and location becomes "/".
            int lios = loc.lastIndexOf("/");
            if (lios == -1) {
                dto.setLocation("/" + loc.toString());
            } else if ( lios == 0 ) {
                dto.setLocation("/");
            } else {
                dto.setLocation(loc.substring(0, lios));
            }

            // Assigned only after every earlier step succeeded, so a failure anywhere above leaves
            // the metadata path null.
            metadataPath = metadataPathBuilder.toString();
            // The parent is the second-to-last element; a single-element path sets no parent key.
            if (bp.size() > 1) {
                dto.setParentPrimaryKey(bp.get(bp.size() - 2).getKey());
            }
        } catch (Exception e) {
            // don't rethrow exception, log only. So that
            // at least the catalog can be populated even if paths could not be
            // found.
            logger.info(
                    "Paths were not set for class type=" + dto.getClass().getSimpleName() + " name =" + dto.getName(), e);
        }

        dto.setMetadataPath(metadataPath);
        // The RBAC path is always derived from the metadata path, even when that is null after a
        // failure.
        dto.setRbacPath(HypervisorRbacPath.getRbacPathFromMetadataPath(metadataPath, dto.getHypervisorType()));

        return dto;
    }

    /**
     * The resource-type token is taken from the path by ResourceAssociationUtil; a null or empty
     * path, or a token not in resTypeToDTOMap, gives null.
     */
    public static Class<?> getDTOTypeFromPath(String metadataPath) {
        if ( metadataPath == null || metadataPath.isEmpty() )
            return null;
            String resourceType = ResourceAssociationUtil.getResourceType(metadataPath);
        return resTypeToDTOMap.get(resourceType);
    }

    public static String getFilterPropertyFromQueryOptions(BaseQueryOptions queryOptions, String filterProp) {
        // Every link of the chain is checked before use, so a missing options object, filter set,
        // filter or operator all give null.
        if (queryOptions != null && queryOptions.getFilters() != null 
        		&& queryOptions.getFilters().getFilter(filterProp) != null 
        		&& queryOptions.getFilters().getFilter(filterProp).getOp() != null) {
                Filters filters = queryOptions.getFilters();
                String value = filters.getFilter(filterProp).getValue();
                String op = filters.getFilter(filterProp).getOp();
                
                // Only an equality filter with a value yields a result; any other operator, or a
                // null value, gives null.
                if(value !=null && op.equals(FilterOperator.EQUAL.toString())) {
                	return value;
                }
        }
        return null;
    }
    
    /**
     * Returns true with no options or no filters. Otherwise every filter on a recognised property
     * must match protectionInfo, which must then be non-null; filters on other properties or with
     * a null operator are ignored.
     */
    public static boolean checkFilters(ProtectionInfo protectionInfo, BaseQueryOptions queryOptions) {
        if (queryOptions == null) {
        	return true;
        }

        if(queryOptions.getFilters()==null) {
        	return true;
        }
        for (FilterWithOp filterWithOp : queryOptions.getFilters().getFilters()) {
        	
        	String value = filterWithOp.getValue();
            String prop = filterWithOp.getProperty();
            String op = filterWithOp.getOp();
            
            if(op==null) {
            	continue;	
            }else {
            	
            	switch (prop) {
                case ("storageProfileId"):
                	// The numeric profile id is compared as text, so a stored 5 matches a filter
                	// value "5".
                	String storageProfileId = protectionInfo.getStorageProfileId() == null ? null : String.valueOf(protectionInfo.getStorageProfileId());
                	if (!checkProtectionInfoField(storageProfileId, op, value)) return false;
                    break;
                case ("subPolicyType"):
                	if (!checkProtectionInfoField(protectionInfo.getSubPolicyType(), op, value)) return false;
                    break;
                case ("offloadProvider"):
                	String offloadProvider = protectionInfo.getOffloadInfo() == null ? null : protectionInfo.getOffloadInfo().getOffloadProvider();
                	if (!checkProtectionInfoField(offloadProvider, op, value)) return false;
                    break;
                // Both property names are tested against the same offload provider id field.
                case ("offloadProviderId"): // fall through
                case ("cloudId"):
                	// A missing offload info is treated as a null field, so "=" with a null value
                	// matches and "<>" with a null value does not.
                	String offloadProviderId = protectionInfo.getOffloadInfo() == null ? null : protectionInfo.getOffloadInfo().getOffloadProviderId();
                	if (!checkProtectionInfoField(offloadProviderId, op, value)) return false;
                    break;
                case ("offloadType"):
                	String offloadType = protectionInfo.getOffloadInfo() == null ? null : protectionInfo.getOffloadInfo().getOffloadType();
                	if (!checkProtectionInfoField(offloadType, op, value)) return false;
                    break;
                default:
                	break;
            	}
            	
            }
            
        }
        
        return true;
    }
    
    /**
     * Only "=" and "<>" are recognised; any other operator returns false, which makes checkFilters
     * reject the object. A null filter value tests for absence under "=" and presence under "<>".
     */
    private static boolean checkProtectionInfoField(String actualValue, String op, String value) {
        if (op.equals("=")) {
            if (value == null) {
            	return (actualValue == null);
            } else {
            	return value.equals(actualValue);
            }

        } else if (op.equals("<>")) {
            if (value == null) {
            	return (actualValue != null);
            } else {
            	return !value.equals(actualValue);
            }
        } 
        return false;
    }

    /**
     * The JSON counterpart of checkFilters: each recognised property becomes a dotted path under
     * protectionInfo, keeping the filter's operator and value. With no options or no filters the
     * list comes back empty, even when a storage location is given.
     */
    public static List<JsonFilterWithOp> getOffloadJsonFilters(BaseQueryOptions queryOptions, HypervisorStorageLocation storageLocation) {

    	List<JsonFilterWithOp> jsonFilters = new ArrayList<JsonFilterWithOp>();
        if (queryOptions == null) {
        	return jsonFilters;
        }

        if(queryOptions.getFilters()==null) {
        	return jsonFilters;
        }
        
		// Restricts results to storages of backup-capable types at the location's sites; these two
		// filters are added before any filter from the query.
		if (storageLocation != null && storageLocation.getSiteStorages() != null) {
			List<String> backupTypes = StorageType.supportsBackup();
			jsonFilters.add(new JsonFilterWithOp("storageType", "IN", backupTypes));
			jsonFilters.add(new JsonFilterWithOp("storageId", "IN",
					storageLocation.getSiteStorages(backupTypes)));
		}
        // Filters with a null operator are skipped, and properties not listed below add nothing.
        for (FilterWithOp filterWithOp : queryOptions.getFilters().getFilters()) {
        	
        	String value = filterWithOp.getValue();
            String prop = filterWithOp.getProperty();
            String op = filterWithOp.getOp();
           
            if(op==null) {
            	continue;	
            }else {
            	switch (prop) {
                case ("storageProfileId"):
                	jsonFilters.add(
                			new JsonFilterWithOp("protectionInfo.storageProfileId", op,
                    				value));
                    break;
                case ("subPolicyType"):
                	jsonFilters.add(
                			new JsonFilterWithOp("protectionInfo.subPolicyType", op,
                    				value));
                    break;
                case ("offloadProvider"):
                	jsonFilters.add(
                			new JsonFilterWithOp("protectionInfo.offloadInfo.offloadProvider",
                    				op, value));
                    break;
                case ("offloadProviderId"): // fall through
                case ("cloudId"):
                	jsonFilters.add(
                			new JsonFilterWithOp("protectionInfo.offloadInfo.offloadProviderId",
                    				op, value));
                    break;
                case ("offloadType"):
                	jsonFilters.add(
                			new JsonFilterWithOp("protectionInfo.offloadInfo.offloadType",
                    				op, value));
                    break;
                // offloadPartnerType is matched at the root of the stored document rather than
                // under protectionInfo.
                case ("offloadPartnerType"): // offloadPartnerType is at the root of the DTO
                	jsonFilters.add(
                			new JsonFilterWithOp("offloadPartnerType",
                    				op, value));
                default:
                	break;
            	}
            }
        }
        return jsonFilters;
    }
    
    /**
     * The key is prefixed with the parent path when one is given, e.g. key "subPolicyType" with
     * parent "protectionInfo" gives "protectionInfo.subPolicyType". Null is returned when there
     * are no options or filters, or no filter for the key.
     */
    public static JsonFilterWithOp getJsonFilterWithOpFromQueryOptions(String key, String parent, BaseQueryOptions queryOptions) {
        FilterWithOp filterWithOp;
        if (queryOptions != null && queryOptions.getFilters() != null) {
            filterWithOp = queryOptions.getFilters().getFilter(key);
            if(filterWithOp == null){
                return null;
            }else {
                return new JsonFilterWithOp(parent != null? parent + "." + key: key, filterWithOp.getOp(), filterWithOp.getValue());
            }
        }
        return null;
    }
    
    /**
     * True when any protectionInfo filter uses "NOT EXISTS", compared without regard to case,
     * which selects records that have no protection info.
     */
    public static boolean isKeepFailedRecordOnly(BaseQueryOptions queryOptions) {
    	if(queryOptions != null && queryOptions.getFilters()!=null) {
    		List<FilterWithOp> protectionInfoFilters = queryOptions.getFilters().getFilterList("protectionInfo");
    		if(protectionInfoFilters!=null) {
    			for( FilterWithOp protectionInfoFilter : protectionInfoFilters ) {
    				if(protectionInfoFilter.getOp().equalsIgnoreCase("NOT EXISTS"))
    					return true;
    			}
    		}
    	}else {
    		return false;
    	}
    	return false;
    }

    /**
     * Only VMs get an extra path; for any other type the DTO's VM-host paths are left as they are.
     */
    private static <T extends HypervisorObjectDTO> void setAdditionalPaths(String objectType,
            T dto, HypervisorPathObject hypervisorPathObject, List<HypervisorPathElement> bp) {

        switch (objectType) {

        case ("VM"):
            setVMHostPaths(dto, hypervisorPathObject, bp);
            break;

        }
    }

    /**
     * Casts the path object to a virtual machine, so it may only be called for VM paths. It needs
     * at least two path elements; with fewer, the exception reaches the catch in addPaths.
     * Example: first elements "/A:a/B:b", cluster key c1, host key h1 and VM element VM:v1 give
     * "/A:a/B:b/CLUST:c1/HOST:h1/VM:v1".
     */
    private static <T extends HypervisorObjectDTO> void setVMHostPaths(T dto, HypervisorPathObject hypervisorPathObject,
            List<HypervisorPathElement> bp) {
        // virtual machine host path is the path where VM is included in the path
        String vmHostMetadataPath = null;
        StringBuilder vmHostMetadataPathBuilder = new StringBuilder();
        HypervisorVirtualMachine vm = (HypervisorVirtualMachine) hypervisorPathObject;
        HypervisorHost hypervisorHost = vm.getHost();

        // the first two path elements
        for (int i = 0; i < 2; i++) {
            vmHostMetadataPathBuilder.append("/" + bp.get(i).getType() + ":" + bp.get(i).getKey());
        }

        // Cluster lookup can throw when the host belongs to no cluster; the path then goes on
        // without a CLUST segment.
        try {
            if (hypervisorHost !=null) {
            	HypervisorCluster hypCluster = hypervisorHost.getCluster();
                if ( hypCluster != null ) {
                    String hypClusterKey = hypCluster.getKey();
                    if (hypClusterKey!=null && !hypClusterKey.isEmpty()) {
                        vmHostMetadataPathBuilder.append("/CLUST:" + hypClusterKey);
                    }
                }
            }
        } catch (HypervisorClusterGetException ce) {
            // can hit this exception path if the host is not part of a cluster
            logger.info(String.format("Host %s is not part of a cluster", hypervisorHost.getName()));
        }

        // Without a host the path holds only the first two segments, with no host or VM segment.
        if ( hypervisorHost != null) {
            vmHostMetadataPathBuilder.append("/HOST:" + hypervisorHost.getKey());
            vmHostMetadataPathBuilder.append("/" + bp.get(bp.size() - 1).getType() + ":"
                + bp.get(bp.size() - 1).getKey());
        }

        vmHostMetadataPath = vmHostMetadataPathBuilder.toString();
        dto.setMetadataPathVmHost(vmHostMetadataPath);
        // The RBAC form of the VM-host path is derived the same way as the main RBAC path in
        // addPaths.
        dto.setRbacPathVmHost(HypervisorRbacPath.getRbacPathFromMetadataPath(vmHostMetadataPath, dto.getHypervisorType()));
    }
}
