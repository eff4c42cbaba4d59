/*
 * Hypervisor inventory catalog provider built on BaseCatalogProvider. init hands a fixed name and
 * the GENERIC type to the base initialize. initSupportedTypes registers seventeen short type names
 * with their DTO classes, and initIndexes gives sixteen DTO simple names the same indexed fields.
 * catalogCondense, deleteLatestInstancesForHost and deleteObjects act on every key of the
 * supported-objects map through the base catalog operations. Per-type delete failures are logged
 * and do not stop the loop.
 */
package com.seldevel.ecx.catalog.catalogprovider.hypervisor.impl;

import com.seldevel.ecx.catalog.catalogprovider.hypervisor.HypervisorCatalogProvider;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineApplianceDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dto.CatalogDTO;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class HypervisorCatalogProviderImpl extends BaseCatalogProvider implements HypervisorCatalogProvider, ApplicationContextAware 
{
  private static final Logger logger = LoggerFactory.getLogger(HypervisorCatalogProviderImpl.class);
  /**
   * Catalog name passed to initialize by init.
   */
  private static final String CATALOG_NAME = "hypervisor";
  
  /**
   * Field holding the policy id that catalogCondense matches on.
   */
  private static final String JOBID_FIELD = "jobId";
  private static final String NAME = "name";  
  private static final String SESSION_ID = "sessionId";
  private static final String PK = "pk";
  private static final String PROVIDER_NODE_ID = "providerNodeId";
  private static final String LOCATION = "location";
  private static final String METADATAPATH = "metadataPath";

  /**
   * Path appended to the fixed local base URL when catalogCondense cleans up search; left unset,
   * the text "null" is appended instead.
   */
  private String searchEndpoint;
  
  @Autowired
  private AuthService authService;
  
  @Autowired
  private AuthorizationLib authorizationLib;
  
  @Autowired
  private Association association;
  
  @Autowired
  private HypervisorDAO hypervisorDAO;
  
  @Autowired
  private SecurityHelper securityHelper;
  
	public String getSearchEndpoint() {
		return searchEndpoint;
	}

	public void setSearchEndpoint(String searchEndpoint) {
		this.searchEndpoint = searchEndpoint;
	}

  /**
   * Builds the DTO in memory with only name and type set; nothing is stored by this method.
   */
  @Override
  public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType)
  {
    CatalogDTO dto = new CatalogDTO();
    dto.setName(name);
    dto.setCatalogType(catalogType);
    return dto;
  }
  
  @Override
  protected Map<String, Object> initIndexes()
  {
    // Keyed by DTO simple name so the key matches the collection names used in catalog queries,
    // such as in catalogCondense.
    Map<String, Object> hIndexMap = new HashMap<String, Object>();
    
    // A single array instance is shared by every entry below, so changing one entry's fields
    // changes them all.
    String[] index = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID ,LOCATION, METADATAPATH};
    
    hIndexMap.put(HypervisorClusterDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorManagementServerDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorFolderDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorVirtualDatacenterDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorHostDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorNetworkDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorVolumeDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorScsiDiskDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorVirtualMachineDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorVirtualMachineConfigInfoDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorVirtualMachineGroupDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorVirtualNicDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorVirtualDiskDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorVirtualMachineSnapshotDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorTagCategoryDTO.class.getSimpleName(), index);
    hIndexMap.put(HypervisorTagDTO.class.getSimpleName(), index);
    
    return hIndexMap;
  }

  @Override
  public void init(Map<String, Object> params)
  {
    // Params pass through unchanged; HypervisorCatalog.connect passes null here.
    this.initialize(params, CATALOG_NAME, CatalogDTO.CatalogType.GENERIC);
  }

  @Override
  protected void initSupportedTypes()
  {
    // The short name on the left is the type name; the DTO class supplies the object shape stored
    // under it.
    super.addSupportedObject("cluster", HypervisorClusterDTO.class);
    super.addSupportedObject("managementserver", HypervisorManagementServerDTO.class);
    super.addSupportedObject("folder", HypervisorFolderDTO.class);
    super.addSupportedObject("datacenter", HypervisorVirtualDatacenterDTO.class);
    super.addSupportedObject("host", HypervisorHostDTO.class);
    super.addSupportedObject("network", HypervisorNetworkDTO.class);
    super.addSupportedObject("volume", HypervisorVolumeDTO.class);
    super.addSupportedObject("scsidisk", HypervisorScsiDiskDTO.class);
    super.addSupportedObject("vm", HypervisorVirtualMachineDTO.class);
    super.addSupportedObject("vmappliance", HypervisorVirtualMachineApplianceDTO.class);
    super.addSupportedObject("vmconfiginfo", HypervisorVirtualMachineConfigInfoDTO.class);
    super.addSupportedObject("vmgroup", HypervisorVirtualMachineGroupDTO.class);
    super.addSupportedObject("vnic", HypervisorVirtualNicDTO.class);
    super.addSupportedObject("vdisk", HypervisorVirtualDiskDTO.class);
    super.addSupportedObject("vmsnapshot", HypervisorVirtualMachineSnapshotDTO.class);
    super.addSupportedObject("tag", HypervisorTagDTO.class);
    super.addSupportedObject("tagcategory", HypervisorTagCategoryDTO.class);
  }
  
  @Override
  public void catalogCondense(String policyId, int instancesToKeep) {
    logger.info("catalogCondense for :" + policyId + ".  Number of instance to keep ." + instancesToKeep);

    FilterCriteria filterForDistinct = new FilterCriteria(); //filter for distinct session ids in catalog
    // The operator is looked up from the "=" string, with policyId as the single compared value.
    filterForDistinct.add(JOBID_FIELD,FilterCriteria.FilterOp.getFilterOp("="),new Object[]{policyId}); //filter for the given policy id
    
    // BASEONLY collection criteria apply to this distinct-session query, and values come back as
    // Long.
    List<Long> sessionIds = this.getCatalogOp().getDistinctRecords(HypervisorManagementServerDTO.class.getSimpleName(), SESSION_ID, FilterCriteria.CollectionCriteria.BASEONLY, filterForDistinct, Long.class);
    Long[] deletedIds = deleteSessionInstances(this.getCatalogOp(), this.getSupportedObjectsNameMap().keySet(), sessionIds, instancesToKeep, SESSION_ID);
    // Search cleanup runs only when deleteSessionInstances returns an array; a null result skips
    // it.
    if (deletedIds != null) {
    	cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, deletedIds, authService);
    }
    
  }

  @Override
  public boolean condenseCatalogNSearch(String jobId, Long currentSessionId, String providerNodeId) {
		logger.info("Current session id that will be retained in catalog: " + currentSessionId);
    	// Delegates to the base condenseCatalogCommon. The boolean is returned unchanged and
    	// logged as SUCCESS when true, FAILED when false.
    	boolean status = condenseCatalogCommon(jobId, currentSessionId, providerNodeId);
    	logger.info("Condense completed with status " + ((status == true)?"SUCCESS":"FAILED") );
		return status;
}

@Override
public void deleteLatestInstancesForHost(String hostName) {
	// Two separate delete passes run over every supported object key: first records whose
	// managementserver field equals hostName, then those whose host field equals it. Both filters
	// clear the collection criteria rather than using BASEONLY as catalogCondense does. The method
	// returns normally even if some deletes fail, because deleteObjects logs and swallows each
	// failure.
	logger.info("Request to delete latest instances for management server :" + hostName);
	
	FilterCriteria filterCriteria = new FilterCriteria();
	filterCriteria.add("managementserver", FilterCriteria.FilterOp.EQUAL, new Object[]{hostName});
	filterCriteria.setCollectionCriteria(null);
	deleteObjects(this.getCatalogOp(), this.getSupportedObjectsNameMap().keySet(), filterCriteria);
	
	logger.info("Request to delete latest instances for host :" + hostName);
	
	// A fresh filter is needed because the first one already holds the managementserver condition.
	FilterCriteria filterCriteria2 = new FilterCriteria();
	filterCriteria2.add("host", FilterCriteria.FilterOp.EQUAL, new Object[]{hostName});
	filterCriteria2.setCollectionCriteria(null);
	deleteObjects(this.getCatalogOp(), this.getSupportedObjectsNameMap().keySet(), filterCriteria2);
	
	logger.info("Deleted latest instances for host :" + hostName);
}

  @Override
  public void setApplicationContext(ApplicationContext ctx) throws BeansException {}
  
  
  @Override
  public String getSecurityFilterCriteria(String sessionId, String supportedObject)
  {

    // Yields null in either case, whether or not the session runs under the admin context.
    if (isRunningUnderAdminContext(sessionId, authorizationLib, securityHelper) == true)
    {
      //No filter needed
      return null;
    }
    
    return null;
  }
  
  /**
   * Keys are deleted one at a time with the same filter. A null or empty key set deletes nothing.
   * An exception on one key is logged at info and the loop moves to the next key, so earlier
   * deletes are not undone.
   */
  protected void deleteObjects(CatalogOperations catalogOp, Set<String> keys, FilterCriteria filterCriteria) {
    if (keys == null)
      return;
    
    for (String key : keys) {
      try {
        catalogOp.delete(key, filterCriteria);
      } catch (Exception e) {
        logger.info("Failed to delete instances for " + key + " Reason :" + e.toString());
      }
    }
    
  }

@Override
public void condenseLuceneSearchBySession(Long[] sessionsToDelete) {
}
}
