/*
 * Adapts the hypervisor catalog provider for catalog jobs. Before persisting DTOs it stamps them
 * with the job, session and provider identity and a catalog type string taken from the types map,
 * which is filled at construction. RBAC path ids are resolved through the association. Old-session
 * objects are found or deleted with filters on session id and provider node id, and condensing is
 * delegated to the provider or to the condense util. The job session context supplies the job,
 * session and policy ids used by these methods.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.catalog.catalogprovider.hypervisor.HypervisorCatalogProvider;
import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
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
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.association.PathToID;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.QueryIterator;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorCatalogProviderContext implements MaintenanceProviderContext {
	/**
	 * Used only by getRBACIdForPath to register paths and obtain their ids.
	 */
	Association association;
	private HypervisorCatalogProvider catProvider;
	private JobsessionContext	sessionContext;
	private EnumMessageSource messageSource;
	/**
	 * Set only by the constructor that takes a condense factory. With the other constructor it
	 * stays null, so catalogNSearchCondense needs the factory constructor.
	 */
	private CatalogCondenseUtil condenseUtil;
	
	/**
	 * Maps a DTO class name to its catalog type string. Classes missing from the map fall back to
	 * their simple class name in persistProviderObjects.
	 */
	Map<String,String> types = new HashMap<String,String>();
	
	/**
	 * Message key for the warning logged when getTypes cannot instantiate a class.
	 */
	private String type_Not_Set = "Type_Not_Set";
	
	private final static Logger logger = LoggerFactory.getLogger(HypervisorCatalogProviderContext.class.getSimpleName());

	HypervisorCatalogProviderContext(HypervisorCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource, Association association) {
		catProvider = prov;
		sessionContext = ctx;
		this.messageSource = messageSource;
		this.association = association;
		initTypes();
	}

	/**
	 * Also creates a CatalogCondenseUtil from the given factory.
	 */
	HypervisorCatalogProviderContext(HypervisorCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource, 
			Association association, CatalogCondenseFactory condenseFactory) {
		catProvider = prov;
		sessionContext = ctx;
		this.messageSource = messageSource;
		this.association = association;
		condenseUtil = condenseFactory.getCondenseUtil(ctx, catProvider);
		initTypes();
	}

	/**
	 * Registers sixteen DTO classes, each under its fully qualified name, which is what
	 * persistProviderObjects looks up with getClass().getName().
	 */
	void initTypes() {
		types.put(HypervisorClusterDTO.class.getName(), "cluster");
		types.put(HypervisorManagementServerDTO.class.getName(), "managementserver");
		types.put(HypervisorFolderDTO.class.getName(), "folder");
		types.put(HypervisorVirtualDatacenterDTO.class.getName(), "datacenter");
		types.put(HypervisorHostDTO.class.getName(), "host");
		types.put(HypervisorNetworkDTO.class.getName(), "network");
		types.put(HypervisorVolumeDTO.class.getName(), "volume");
		types.put(HypervisorScsiDiskDTO.class.getName(), "scsidisk");
		types.put(HypervisorVirtualMachineDTO.class.getName(), "vm");
		types.put(HypervisorVirtualMachineConfigInfoDTO.class.getName(), "vmconfiginfo");
		types.put(HypervisorVirtualMachineGroupDTO.class.getName(), "vmgroup");
		types.put(HypervisorVirtualNicDTO.class.getName(), "vnic");
		types.put(HypervisorVirtualDiskDTO.class.getName(), "vdisk");
		types.put(HypervisorVirtualMachineSnapshotDTO.class.getName(), "vmsnapshot");
		types.put(HypervisorTagDTO.class.getName(), "tag");
		types.put(HypervisorTagCategoryDTO.class.getName(), "tagcategory");
	}

	void deletePreviousHostInfo(String host) {
		catProvider.deleteLatestInstancesForHost(host);
	}

	/**
	 * Logs the policy name, snapshot id and instance count, then condenses by the snapshot id as a
	 * string.
	 */
	void catalogCondense(String policyName, int numInstances) {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_CONDENSE_INSTANCE,
				new Object[] {policyName, sessionContext.getPolicySnapshot().getId(), numInstances}));
		catProvider.catalogCondense(sessionContext.getPolicySnapshot().getId().toString(), numInstances);
	}

	/**
	 * Returns null when the path is null, lacks "/hypervisor:", or the association returns no
	 * result. Only the part after the first "/hypervisor:" is searched, with every slash replaced
	 * by ":::". For example, "/x/hypervisor:1/vm:2" becomes "hypervisor:1:::vm:2".
	 */
	public Long getRBACIdForPath(String parentPk, String childPK,
			String path) {
		String pathToSearch = null;
		if(path != null) {
			int iIndex = path.indexOf("/hypervisor:");
			if(iIndex != -1) {
				pathToSearch = path.substring(iIndex + 1);
				pathToSearch = pathToSearch.replaceAll("/", ":::");
			}
		}
		if(pathToSearch != null) {
			PathToID result = association.addRBACPathToId(parentPk, childPK, pathToSearch); 
			if(result != null) {
				return result.getPathID();
			}
		}
		return null;
	}
	
	
	/**
	 * Overwrites the job, session, host, site, node and unique ids on every object and clears its
	 * UUID before create is called. A null or empty array returns without touching the provider.
	 */
	void persistProviderObjects(CatalogProviderId providerId, DTOProviderBase... providerObjects) {
		if(providerObjects == null || providerObjects.length == 0) {
			return;
		}
		for (DTOProviderBase obj:providerObjects) {
            obj.setJobId(sessionContext.getJobId());
			obj.setSessionId(sessionContext.getSessionId());
			obj.setHost(providerId.getHostName());
			obj.setSiteId(providerId.getSiteId());
			obj.setProviderNodeId(providerId.getNodeId());
			obj.setProviderUniqueId(providerId.getUniqueId());
			// Looks up by the runtime class name. If nothing is mapped, the simple class name
			// becomes the type.
			obj.setType(types.get(obj.getClass().getName()));
			if(obj.getType() == null) {
				obj.setType(obj.getClass().getSimpleName());
			}
			obj.setUUID(null);
		}
		try {
			catProvider.create(providerObjects);
		} catch (XSBDiskSpaceConcernException e) {
			logger.error(e.toString());
			throw e;
		}
	}

	public <T extends DTOProviderBase> List<T> queryDTOObjects(T obj, String fieldName, String jsonFilterData) {
		return catProvider.query(obj, jsonFilterData, null, 0, 1024, null);
	}

	/**
	 * Condenses for the current policy snapshot, using its name and an instance count of 1.
	 */
	public void catalogCondense() {
		catalogCondense(sessionContext.getPolicySnapshot().getName(), 1);

	}

	public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
		catProvider.delete(obj, jsonFilterData, copyType);
	}

	/**
	 * Builds a map from class name to a fresh instance made through the no-argument constructor. A
	 * class that cannot be instantiated is logged and left out, so the map can have fewer entries
	 * than types.
	 */
	public Map<String, Object> getTypes() {
		Map<String,Object> m = new HashMap<String,Object>();
		for (String className : types.keySet()) {
			try {
				m.put(className,Class.forName(className).newInstance());
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, type_Not_Set, new Object[] {className});
			}
		}
		return m;
	}

	/**
	 * Deletes objects of the given name on this provider node whose sessionId differs from the
	 * current session, that is, objects left from earlier runs.
	 */
	public void catalogObjectCondense(String supportedObjectName,String providerNodeId) {
		Long sessionId = sessionContext.getSessionId();
		List<ApiFilterUtils.FilterSpec> filters = ApiFilterUtils.getFilterSpec("sessionId", "<>", sessionId);
		ApiFilterUtils.addFilterSpec(filters, "providerNodeId", "=", providerNodeId);
		deleteCatalogObjectByFilter(supportedObjectName,filters);
	}

	public void deleteCatalogObjectByFilter(String supportedObjectName,List<ApiFilterUtils.FilterSpec> filters) {
		String jsonFilterData = ApiFilterUtils.getFilterString(filters);
		catProvider.deleteCatalogObject(supportedObjectName, jsonFilterData);
	}

	/**
	 * Uses the same session and node filter as catalogObjectCondense but queries instead of
	 * deleting, returning an iterator over the old-session objects.
	 */
	public QueryIterator getOldSessionObjects(String supportedObjectName,String providerNodeId) {
		Long sessionId = sessionContext.getSessionId();
		List<ApiFilterUtils.FilterSpec> filters = ApiFilterUtils.getFilterSpec("sessionId", "<>", sessionId);
		ApiFilterUtils.addFilterSpec(filters, "providerNodeId", "=", providerNodeId);
		String jsonFilterData = ApiFilterUtils.getFilterString(filters);
		QueryIterator qIterator = catProvider.query(supportedObjectName, jsonFilterData,null,null);
		return qIterator;
	}
        
        /**
         * Requires condenseUtil, which only the factory constructor sets.
         */
        public void catalogNSearchCondense(Map<String,Object> source) {
            condenseUtil.catalogNSearchCondense(source);
        }

}
