/*
 * Serves hypervisor inventory objects and their backed-up versions by turning caller filters into
 * JsonFilterWithOp lists for the injected HypervisorCatalogDataProvider, either as live queries
 * (getObjects, getObject, getTotalRecords) or as version queries (getVersionsByFilter). Version
 * ids have the form type.objectId.sessionId, and the version methods split them to query sibling
 * objects of the same session. Copy and site methods read snapshot ids from each version's
 * protectionInfo and pass them, with a storage location, to HypervisorProviderVersionCopy. Content
 * views page across child types by rewriting the window in the shared BaseQueryOptions.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder.FolderType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderVersionCopy.CopyInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderVersionCopy.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderVersionCopy.VolumeInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO.Attachment;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.HypervisorVersionNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorCatalogObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorRecoveryPoint;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.StorageSnapshots;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopySite;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorStorageLocation;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO.ObjectSummary;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorLocationParams;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.XSBInvalidSupportedObjectTypeException;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;
import com.syncsort.dp.xsb.commons.regex.RegexSearchQueryConverter;
import com.syncsort.dp.xsb.commons.type.CustomEntry;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.StorageSnapshotInfo;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Spring singleton behind HypervisorProviderCatalog. Apart from the injected collaborators, its
 * only own state is the catalog context created in init. Several methods change objects their
 * callers pass in: getHypervisorContents rewrites the paging fields of queryOptions, and
 * getVolumesAssociated, getNetworksAssociated and getVdisksAssociated write resolved session ids
 * back into the args.
 */
@Component
public class HypervisorProviderCatalogImpl implements HypervisorProviderCatalog {
    /**
     * Built with the square bracket and parenthesis characters. searchVms and searchFailedVms pass
     * every search value through it before building regex filters. searchVolumes, searchFolders
     * and search do their own wildcard and quote rewriting instead.
     */
    private static final RegexSearchQueryConverter QUERY_CONVERTER = new RegexSearchQueryConverter(new String[] {"[", "]", "(", ")"});

    @Autowired
    private HypervisorCatalogDataProvider catalogDataProvider;

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private HypervisorSiteRestClient hypervisorSiteRestClient;

    @Autowired
    private HypervisorProviderVersionCopy hypervisorProviderVersionCopy;
    
    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private HypervisorStorageRestClient storageRestClient;

    @Autowired
    private AuthService authService;

	/**
	 * Filter property holding an object's parent primary key. VM views, tag views below a folder
	 * or datacenter, and folder and VM-group version lookups match children on it.
	 */
	private static final String PARENT_PK = "parentPk";
	/**
	 * Property used by the two-argument createContentViewFilters and by storage content views,
	 * which match children on a location path string rather than on a parent key.
	 */
	private static final String LOCATION = "location";
	/**
	 * getVolumes rewrites a filter on this property into a mountedHostKeys membership test, and
	 * getHostContentsByHost matches a host's children on it.
	 */
	private static final String HYPERVISOR_HOST_KEY = "hypervisorHostKey";

	/**
	 * Catalog connection context created once in init. Only searchVms reads it, for the MAC
	 * address shortcut.
	 */
	private HypervisorCatalogProviderContext catalogHypervisor;

	/**
	 * Runs after injection, so catalogFactory is already set. The null check keeps a context that
	 * already exists from being replaced. It connects to the catalog named "hypervisor" and passes
	 * null for the other constructor arguments.
	 */
	@PostConstruct
	public void init() {
		if (catalogHypervisor == null) {
			catalogHypervisor = new HypervisorCatalogProviderContext(catalogFactory.getCatalog("hypervisor", null).connect(null), null, null);
		}
	}
	
	private static final Logger logger = LoggerFactory.getLogger(HypervisorProviderCatalogImpl.class);

    /**
     * With fromHLO set, the server is read by key through the data provider. Otherwise all
     * management servers are listed, narrowed by hypervisorKey when an id is given, and the one
     * with the largest sessionId is returned. The comparison is <=, so a later entry wins a tie:
     * for sessionIds 5, 7, 7 the third entry is returned. The first list element seeds the search,
     * so the list must not be empty.
     */
    @Override
    public HypervisorManagementServerDTO getHypervisorManagementServer(String hypervisorId, boolean fromHLO) {
    	if (fromHLO) {
    		return catalogDataProvider.getObjectForKey("managementserver", hypervisorId, HypervisorManagementServerDTO.class, fromHLO);
    	}
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	List<HypervisorManagementServerDTO> servers = getObjects("managementserver", filterWithOps, fromHLO);
    	HypervisorManagementServerDTO result = servers.get(0);
    	for (HypervisorManagementServerDTO server: servers) {
    		if (result.getSessionId() <= server.getSessionId()) {
    			result = server;
    		}
    	}
    	return result;
    }

    /**
     * Caller filters are copied one by one, except those on storageProfileName, which never reach
     * the catalog query. The same copy loop opens most list methods in this class. No hypervisor
     * scoping is added here.
     */
    @Override
    public List<HypervisorManagementServerDTO> getHypervisorManagementServers(Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	return getObjects("managementserver", filterWithOps, fromHLO);
    }

    /**
     * Delegates with query options built from an empty map, so paging and sorting take the
     * BaseQueryOptions defaults.
     */
    @Override
    public List<HypervisorVirtualMachineDTO> getVirtualMachines(String hypervisorId, Filters filters, boolean fromHLO) {
    	return getVirtualMachines(hypervisorId, filters, new BaseQueryOptions(Collections.emptyMap()), fromHLO);
    }
    
    /**
     * Counting variant that keeps templates in the count.
     */
    @Override
    public Long getVirtualMachineCount(String hypervisorId, Filters filters, boolean fromHLO) {
    	return getVirtualMachineCount(hypervisorId, filters, false, fromHLO);
    }
    
    /**
     * Builds the same filter shape as the VM listing, but unconditionally adds flags = 0 and
     * scopes by hypervisorKey rather than providerNodeId. It then asks the data provider for a
     * record count instead of the records. With skipTemplates set, isTemplate = false is added as
     * well.
     */
    @Override
    public Long getVirtualMachineCount(String hypervisorId, Filters filters, boolean skipTemplates, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
    	if (skipTemplates) {
    		filterWithOps.add(new JsonFilterWithOp("isTemplate", "=", "false"));
    	}
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	return getTotalRecords("vm", filterWithOps, fromHLO);
    }
    
    @Override
    public List<HypervisorVirtualMachineDTO> getVirtualMachines(String hypervisorId, Filters filters, BaseQueryOptions queryOptions, boolean fromHLO) {
    	return getVirtualMachines(hypervisorId, filters, queryOptions, false, fromHLO);
    }
 
    /**
     * Scopes by providerNodeId, puts the template filter ahead of the caller's filters, and adds
     * no flags filter, unlike the count methods. fieldsWithOps stays empty, so getObjects sends no
     * "fields" parameter and the full objects come back.
     */
    @Override
    public List<HypervisorVirtualMachineDTO> getVirtualMachines(String hypervisorId, Filters filters, BaseQueryOptions queryOptions, boolean skipTemplates, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
        List<JsonFilterWithOp> fieldsWithOps = new ArrayList<>();
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("providerNodeId", "=", hypervisorId));
    	}
    	if (skipTemplates) {
    		filterWithOps.add(new JsonFilterWithOp("isTemplate", "=", "false"));
    	}
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
        return getObjects("vm", filterWithOps, fieldsWithOps, queryOptions, fromHLO);
    }

    /**
     * Content-view count of tag categories, matched on the location property. A null location
     * leaves only the providerNodeId scope, if any.
     */
    private Long getContentTagCategoryCount(String hypervisorId, String location, boolean fromHLO) {
        List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, location);
        return getTotalRecords("tagcategory", filterWithOps, fromHLO);
    }
    
    /**
     * Fetches one page of tag categories under the location, using the page window currently held
     * in queryOptions. A null result maps to an empty list, so getHypervisorContents can always
     * call addAll on it.
     */
    private List<HypervisorTagCategoryDTO> getContentTagCategories(String hypervisorId, String parentType, String parentId, String location, BaseQueryOptions queryOptions, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, location);
    	List<HypervisorTagCategoryDTO> tagCategoryList = getObjects("tagcategory", filterWithOps, queryOptions, fromHLO);
    	if (tagCategoryList == null) {
    		return Collections.emptyList();
    	}
        return tagCategoryList;
    }

    /**
     * Content-view count of tags matched on location, paired with getContentTags the same way the
     * category methods are paired.
     */
    private Long getContentTagCount(String hypervisorId, String location, boolean fromHLO) {
        List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, location);
        return getTotalRecords("tag", filterWithOps, fromHLO);
    }
    
    /**
     * Unlike the other content fetchers, this one reads fromHLO from queryOptions instead of
     * taking it as a parameter.
     */
    private List<HypervisorTagDTO> getContentTags(String hypervisorId, String parentType, String parentId, String location, BaseQueryOptions queryOptions) {
    	List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, location);
    	boolean fromHLO = queryOptions.isFromHLO();
    	List<HypervisorTagDTO> tagList = getObjects("tag", filterWithOps, queryOptions, fromHLO);
    	if (tagList == null) {
    		return Collections.emptyList();
    	}
        return tagList;
    }

    /**
     * Shorthand that matches the value against the location property.
     */
    private List<JsonFilterWithOp> createContentViewFilters(String hypervisorId, String value) {
        return createContentViewFilters(hypervisorId, LOCATION, value);
    }

    /**
     * Builds content-view filters: providerNodeId when a hypervisor id is given, and property =
     * value only when the property is non-empty and the value is non-null. With neither, the list
     * is empty and the query is unscoped. Example: ("hv1", "parentPk", "f7") yields providerNodeId
     * = hv1 and parentPk = f7, while ("hv1", null, "f7") yields only the first filter.
     */
    private List<JsonFilterWithOp> createContentViewFilters(String hypervisorId, String property, String value) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("providerNodeId", "=", hypervisorId));
    	}
    	if (property != null && !property.isEmpty() && value != null) {
    		filterWithOps.add(new JsonFilterWithOp(property, "=", value));
    	}
    	return filterWithOps;
    }

    /**
     * The VM is read by its key alone through getObject. The same holds for the other
     * single-object getters below.
     */
    @Override
    public HypervisorVirtualMachineDTO getVirtualMachine(String hypervisorId, String vmId, boolean fromHLO) {
        return getObject("vm", vmId, fromHLO);
    }

    /**
     * Snapshot listing: caller filters (without storageProfileName), then flags = 0, and
     * hypervisorKey and vmId when given, so a null vmId lists snapshots of every VM in scope.
     */
    @Override
    public List<HypervisorVirtualMachineSnapshotDTO> getSnapshots(String hypervisorId, String vmId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	if (vmId != null) {
    		filterWithOps.add(new JsonFilterWithOp("vmId", "=", vmId));
    	}
    	return getObjects("vmsnapshot", filterWithOps, fromHLO);
    }
    
    @Override
    public HypervisorVirtualMachineSnapshotDTO getSnapshot(String hypervisorId, String snapshotId, boolean fromHLO) {
        return getObject("vmsnapshot", snapshotId, fromHLO);
    }

    @Override
    public HypervisorHostDTO getHost(String hypervisorId, String hostId, boolean fromHLO) {
        return getObject("host", hostId, fromHLO);
    }

    /**
     * Hosts are scoped by hypervisorKey with no flags filter. getVolumes passes its complete
     * filter set here when it resolves a cluster.key filter.
     */
    @Override
    public List<HypervisorHostDTO> getHosts(String hypervisorId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	return getObjects("host", filterWithOps, fromHLO);
    }

    /**
     * Content-view host count, using the same filter builder as getContentHosts, so the count and
     * the page agree.
     */
    private Long getContentHostCount(String hypervisorId, String addFilterProperty, String addFilterValue, boolean fromHLO) {
        List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, addFilterProperty, addFilterValue);
        return getTotalRecords("host", filterWithOps, fromHLO); 
    }

    /**
     * One page of hosts for a content view; a null answer becomes an empty list.
     */
    private List<HypervisorHostDTO> getContentHosts(String hypervisorId, String parentType, String parentId, String filterProperty, String filterValue, BaseQueryOptions queryOptions, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, filterProperty, filterValue);
    	List<HypervisorHostDTO> hostList = getObjects("host", filterWithOps, queryOptions, fromHLO);
    	if (hostList == null) {
    		return Collections.emptyList();
    	}
    	return hostList;
    }

    @Override
    public HypervisorNetworkDTO getNetwork(String hypervisorId, String networkId, boolean fromHLO) {
        return getObject("network", networkId, fromHLO);
    }

    @Override
    public List<HypervisorNetworkDTO> getNetworks(String hypervisorId, String hostId, Filters filters, boolean fromHLO) {
    	// Delegates with no datacenter restriction.
    	return getNetworks(hypervisorId, hostId, null, filters, fromHLO);
    }
    
    /**
     * The host and datacenter ids use the in operator against the hostIds and datacenterIds
     * properties. Caller filters follow, and hypervisorKey scoping is added last.
     */
    @Override
    public List<HypervisorNetworkDTO> getNetworks(String hypervisorId, String hostId, String datacenterId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (hostId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hostIds", "in", hostId));
    	}
    	if (datacenterId != null) {
    		filterWithOps.add(new JsonFilterWithOp("datacenterIds", "in", datacenterId));
    	}
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	return getObjects("network", filterWithOps, fromHLO);
    }

    /**
     * Reads vdisk rows and keeps, for each primary key, the row with the highest sessionId, so a
     * disk seen in several sessions is listed once. Example: rows (d1, 3), (d1, 5) and (d2, 4)
     * yield d1 from session 5 and d2 from session 4. The output order comes from the HashMap, not
     * from the query.
     */
    @Override
    public List<HypervisorVirtualDiskDTO> getVirtualDisks(String hypervisorId, String vmId, Filters filters, boolean fromHLO) {
    	Map<String, HypervisorVirtualDiskDTO> vdisks  = new HashMap<>();
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	if (vmId != null) {
    		filterWithOps.add(new JsonFilterWithOp("vmId", "=", vmId));
    	}
    	List<HypervisorVirtualDiskDTO> vdiskList = getObjects("vdisk", filterWithOps, fromHLO);
    	if (vdiskList == null) {
    		return Collections.emptyList();
    	}
    	for (HypervisorVirtualDiskDTO vdisk: vdiskList) {
    		HypervisorVirtualDiskDTO vdiskInMap = vdisks.get(vdisk.getPrimaryKey());
    		if (vdiskInMap == null || vdiskInMap.getSessionId() < vdisk.getSessionId()) {
    			vdisks.put(vdisk.getPrimaryKey(), vdisk);
    		}
    	}
        return new ArrayList<>(vdisks.values());
    }
    
    @Override
    public HypervisorVirtualDiskDTO getVirtualDisk(String hypervisorId, String vdiskId, boolean fromHLO) {
        return getObject("vdisk", vdiskId, fromHLO);
    }

    /**
     * Attachments are read from the VM object's own attachment list and wrapped with
     * HypervisorAttachmentDTO.from, not queried as a catalog type. A missing VM or a null list
     * yields an empty list. The filters argument is not applied.
     */
    @Override
    public List<HypervisorAttachmentDTO> getAttachments(String hypervisorId, String vmId, Filters filters, boolean fromHLO) {
        HypervisorVirtualMachineDTO vm = getVirtualMachine(hypervisorId, vmId, fromHLO);
        if (vm == null) {
        	return Collections.emptyList();
        }
        List<HypervisorVirtualMachineDTO.Attachment> attachments = vm.getAttachments();
        if (attachments == null) {
        	return Collections.emptyList();
        }
        List<HypervisorAttachmentDTO> list = new ArrayList<>();
        for (HypervisorVirtualMachineDTO.Attachment attachment: attachments) {
        	list.add(HypervisorAttachmentDTO.from(vm, attachment));
        }
        return list;
    }

    /**
     * Linear scan over the VM's attachments. It returns null when no attachment has the given
     * primary key.
     */
    @Override
    public HypervisorAttachmentDTO getAttachment(String hypervisorId, String vmId, String attachmentId, boolean fromHLO) {
    	List<HypervisorAttachmentDTO> atttachments = getAttachments(hypervisorId, vmId, null, fromHLO);
    	for (HypervisorAttachmentDTO atttachment: atttachments) {
    		if (atttachment.getPrimaryKey().equals(attachmentId)) {
    			return atttachment;
    		}
    	}
    	return null;
    }

    /**
     * vnic listing with the same shape as snapshots: caller filters, flags = 0, then optional
     * hypervisorKey and vmId.
     */
    @Override
    public List<HypervisorVirtualNicDTO> getVirtualNics(String hypervisorId, String vmId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	if (vmId != null) {
    		filterWithOps.add(new JsonFilterWithOp("vmId", "=", vmId));
    	}
    	return getObjects("vnic", filterWithOps, fromHLO);
    }

    @Override
    public HypervisorVirtualNicDTO getVirtualNic(String hypervisorId, String vnicId, boolean fromHLO) {
        return getObject("vnic", vnicId, fromHLO);
    }

    /**
     * Delegates to the shared version query with no session restriction.
     */
    @Override
    public List<HypervisorVirtualNicDTO> getVnicVersions(String copyType, String id, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
    	return getVersions(copyType, "vnic", id, null, queryOptions, locationParams);
    }
    
    /**
     * The session is the text after the last dot of the version id. The vnic version is loaded,
     * which throws when absent, and the network whose pk equals the vnic's networkId is fetched
     * from that same session. Example: for "vnic.n1.42" the network is looked up in session 42.
     */
    @Override
    public List<HypervisorNetworkDTO> getVnicVersionNetworksById(String hypervisorId, String versionId) {
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
    	HypervisorVirtualNicDTO vnic = getVnicVersionById(versionId);
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	filterWithOps.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	filterWithOps.add(new JsonFilterWithOp("pk", "=", vnic.getNetworkId()));
		return catalogDataProvider.getVersionsByFilter("network", filterWithOps);
    }

    @Override
    public HypervisorVirtualNicDTO getVnicVersionById(String id) {
    	return getVersionById(id);
    }

    /**
     * The object id is the text between the first and the last dot, and the session is the text
     * after the last dot. Example: "vm.abc.42" gives objId "abc" and session "42", while
     * "vm.a.b.42" keeps "a.b" as the object id. It returns the vnics of that VM captured in that
     * session.
     */
    @Override
    public List<HypervisorVirtualNicDTO> getVmVersionVnicsById(String hypervisorId, String versionId) {
    	String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
        List<JsonFilterWithOp> filters = new ArrayList<>();
        filters.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filters.add(new JsonFilterWithOp("sessionId", "=", sessionId));
        filters.add(new JsonFilterWithOp("vmId", "=", objId));
    	return catalogDataProvider.getVersionsByFilter("vnic", filters);
    }    

    @Override
    public HypervisorVolumeDTO getVolume(String hypervisorId, String volumeId, boolean fromHLO) {
        return getObject("volume", volumeId, fromHLO);
    }

    /**
     * Two filter properties are rewritten before the query. hypervisorHostKey becomes an in test
     * on mountedHostKeys. cluster.key is resolved to the cluster's hosts, and their keys become
     * the mountedHostKeys list. When the cluster has no hosts no volume can match, so an empty
     * list is returned at once.
     */
    @Override
    public List<HypervisorVolumeDTO> getVolumes(String hypervisorId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
                if (HYPERVISOR_HOST_KEY.equals(filter.getProperty())) {
                    filterWithOps.add(new JsonFilterWithOp("mountedHostKeys", "in", filter.getValue()));
                } else if ("cluster.key".equals(filter.getProperty())) {
                    // The full filter set, cluster.key included, is passed to getHosts, so the
                    // caller's other filters also narrow the host lookup.
                    List<HypervisorHostDTO> hypervisorHostDTOs = getHosts(hypervisorId, filters, fromHLO);
                    if (hypervisorHostDTOs == null || hypervisorHostDTOs.isEmpty()) {
                        return Collections.emptyList();
                    }
                    filterWithOps.add(new JsonFilterWithOp("mountedHostKeys", "in", hypervisorHostDTOs.stream()
                            .map(host -> host.getPrimaryKey())
                            .collect(Collectors.toList())));
                } else if (!"storageProfileName".equals(filter.getProperty())) {
                    filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
                }
	    	}
    	}
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	List<HypervisorVolumeDTO> volumeList = getObjects("volume", filterWithOps, fromHLO);
    	return volumeList;
    }
    
    /**
     * Content-view volume count, built with the same filters as getContentVolumes.
     */
    private Long getContentVolumeCount(String hypervisorId, String filterProperty, String filterValue, boolean fromHLO) {
        List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, filterProperty, filterValue);
        Long size = getTotalRecords("volume", filterWithOps, fromHLO);
        return size;
    }
    
    /**
     * One page of volumes for a storage or tag view; a null answer becomes an empty list.
     */
    private List<HypervisorVolumeDTO> getContentVolumes(String hypervisorId, String parentType, String parentId, String filterProperty, String filterValue, BaseQueryOptions queryOptions, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, filterProperty, filterValue);
    	List<HypervisorVolumeDTO> volumeList = getObjects("volume", filterWithOps, queryOptions, fromHLO);
    	if (volumeList == null) {
    		return Collections.emptyList();
    	}
    	return volumeList;
    }

    /**
     * Datacenters scoped by hypervisorKey with no flags filter.
     */
    @Override
    public List<HypervisorVirtualDatacenterDTO> getDatacenters(String hypervisorId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
        return getObjects("datacenter", filterWithOps, fromHLO);
    }
    
    /**
     * Count and page of datacenters for content views, built from the same content filters.
     */
    private Long getContentDatacenterCount(String hypervisorId, String filterProperty, String filterValue, boolean fromHLO) {
        List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, filterProperty, filterValue);
        return getTotalRecords("datacenter", filterWithOps, fromHLO);
    }
    
    private List<HypervisorVirtualDatacenterDTO> getContentDatacenters(String hypervisorId, String folderId, String filterProperty, String filterValue, BaseQueryOptions queryOptions, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, filterProperty, filterValue);
    	List<HypervisorVirtualDatacenterDTO> datacenterList = getObjects("datacenter", filterWithOps, queryOptions, fromHLO);
    	if (datacenterList == null) {
    		return Collections.emptyList();
    	}
    	return datacenterList;
    }

    /**
     * Count and page of clusters for content views, built from the same content filters.
     */
    private Long getContentClusterCount(String hypervisorId, String filterProperty, String filterValue, boolean fromHLO) {
        List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, filterProperty, filterValue);
        return getTotalRecords("cluster", filterWithOps, fromHLO);
    }
    
    private List<HypervisorClusterDTO> getContentClusters(String hypervisorId, String filterProperty, String filterValue, BaseQueryOptions queryoptions, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, filterProperty, filterValue);
    	List<HypervisorClusterDTO> clusterList = getObjects("cluster", filterWithOps, queryoptions, fromHLO);
    	if (clusterList == null) {
    		return Collections.emptyList();
    	}
        return clusterList;
    }

    @Override
    public HypervisorVirtualDatacenterDTO getDatacenter(String hypervisorId, String datacenterId, boolean fromHLO) {
        return getObject("datacenter", datacenterId, fromHLO);
    }

    /**
     * Folders scoped by hypervisorKey. Unlike the content folder methods, no folderType
     * restriction is added.
     */
    @Override
    public List<HypervisorFolderDTO> getFolders(String hypervisorId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
        return getObjects("folder", filterWithOps, fromHLO);
    }

    /**
     * Counts folders in scope that have an allowed folderType. DATACENTER folders are always
     * allowed, and the three view flags add VM, DATASTORE and HOST folders. Example: a storage
     * view, with only isStorageView set, matches DATACENTER and DATASTORE folders.
     */
    private Long getContentFolderCount(String hypervisorId, String addFilterProperty, String addFilterValue, boolean isVmView, boolean isStorageView, boolean isHostView, boolean fromHLO) {
        List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, addFilterProperty, addFilterValue);
        List<String> folderTypes = new ArrayList<String>();
        folderTypes.add(HypervisorFolder.FolderType.DATACENTER.name());
        if (isVmView) {
        	folderTypes.add(HypervisorFolder.FolderType.VM.name());
        }
        if (isStorageView) {
        	folderTypes.add(HypervisorFolder.FolderType.DATASTORE.name());
        }
        if (isHostView) {
        	folderTypes.add(HypervisorFolder.FolderType.HOST.name());
        }
        filterWithOps.add(new JsonFilterWithOp("folderType", "IN", folderTypes));
        
        Long folderCount = getTotalRecords("folder", filterWithOps, fromHLO);
        
        return folderCount;
    }

    /**
     * Applies the same folderType rule as getContentFolderCount, so the page and the reported
     * count cover the same folders.
     */
    private List<HypervisorFolderDTO> getContentFolders(String hypervisorId, String parentType, String parentId, String filterProperty, String filterValue, boolean isVmView, boolean isStorageView, boolean isHostView, BaseQueryOptions queryOptions, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, filterProperty, filterValue);
    	List<String> folderTypes = new ArrayList<String>();
        folderTypes.add(HypervisorFolder.FolderType.DATACENTER.name());
        if (isVmView) {
        	folderTypes.add(HypervisorFolder.FolderType.VM.name());
        }
        if (isStorageView) {
        	folderTypes.add(HypervisorFolder.FolderType.DATASTORE.name());
        }
        if (isHostView) {
        	folderTypes.add(HypervisorFolder.FolderType.HOST.name());
        }
        filterWithOps.add(new JsonFilterWithOp("folderType", "IN", folderTypes));
        List<HypervisorFolderDTO> folderList = getObjects("folder", filterWithOps, queryOptions, fromHLO);
        
        if (folderList == null) {
        	return Collections.emptyList();
        }
        
        return folderList;
    }

    @Override
    public HypervisorFolderDTO getFolder(String hypervisorId, String folderId, boolean fromHLO) {
        return getObject("folder", folderId, fromHLO);
    }

    @Override
    public HypervisorVirtualMachineGroupDTO getVirtualMachineGroup(String hypervisorId, String vmGroupId, boolean fromHLO) {
        return getObject("vmgroup", vmGroupId, fromHLO);
    }

    /**
     * VM groups scoped by hypervisorKey after the caller's filters.
     */
    @Override
    public List<HypervisorVirtualMachineGroupDTO> getVirtualMachineGroups(String hypervisorId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
        return getObjects("vmgroup", filterWithOps, fromHLO);
    }
    
    /**
     * Count and page of VM groups for content views, built from the same filters.
     */
    private Long getContentVirtualMachineGroupCount(String hypervisorId, String addFilterProperty, String addFilterValue, boolean fromHLO) {
        List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, addFilterProperty, addFilterValue);
        return getTotalRecords("vmgroup", filterWithOps, fromHLO);
    }
    
    private List<HypervisorVirtualMachineGroupDTO> getContentVirtualMachineGroups(String hypervisorId, String parentType, String parentId, String filterProperty, String filterValue, BaseQueryOptions queryOptions, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, filterProperty, filterValue);
        List<HypervisorVirtualMachineGroupDTO> vmgroupList = getObjects("vmgroup", filterWithOps, queryOptions, fromHLO);
        if (vmgroupList == null) {
        	return Collections.emptyList();
        }
        return vmgroupList;
    }

    /**
     * Count and page of VMs for content views. No flags or template filter is added, unlike
     * getVirtualMachineCount.
     */
    private Long getContentVirtualMachineCount(String hypervisorId, String addFilterProperty, String addFilterValue, boolean fromHLO) {
        List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, addFilterProperty, addFilterValue);
        return getTotalRecords("vm", filterWithOps, fromHLO);
    }

    private List<HypervisorVirtualMachineDTO> getContentVirtualMachines(String hypervisorId, String parentType, String parentId, String addFilterProperty, String addFilterValue, BaseQueryOptions queryOptions, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = createContentViewFilters(hypervisorId, addFilterProperty, addFilterValue);
        List<HypervisorVirtualMachineDTO> vmList = getObjects("vm", filterWithOps, queryOptions, fromHLO);
        if (vmList == null) {
        	return Collections.emptyList();
        }
        return vmList;
    }

    @Override
    public HypervisorVirtualMachineConfigInfoDTO getVirtualMachineConfigInfo(String hypervisorId, String vmConfigInfoId, boolean fromHLO) {
        return getObject("vmconfiginfo", vmConfigInfoId, fromHLO);
    }

    /**
     * Returns the first config info stored for the VM, or null when there is none. When several
     * match, which one comes first depends on the order the data provider returns them in.
     */
    @Override
    public HypervisorVirtualMachineConfigInfoDTO getVirtualMachineConfigInfoByVmId(String hypervisorId, String vmId, boolean fromHLO) {
        List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	filterWithOps.add(new JsonFilterWithOp("vmId", "=", vmId));
    	List<HypervisorVirtualMachineConfigInfoDTO> vmConfigInfos = getObjects("vmconfiginfo", filterWithOps, fromHLO);
    	if (vmConfigInfos != null && vmConfigInfos.size() > 0) {
    		return vmConfigInfos.get(0);
    	}
        return null;
    }
    
    @Override
    public List<HypervisorVirtualMachineConfigInfoDTO> getVirtualMachineConfigInfos(String hypervisorId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
        return getObjects("vmconfiginfo", filterWithOps, fromHLO);
    }

    /**
     * SCSI disks get flags = 0 and hypervisorKey scoping after the caller's filters.
     */
    @Override
    public List<HypervisorScsiDiskDTO> getScsiDisks(String hypervisorId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
        return getObjects("scsidisk", filterWithOps, fromHLO);
    }

    @Override
    public HypervisorScsiDiskDTO getScsiDisk(String hypervisorId, String sdiskId, boolean fromHLO) {
        return getObject("scsidisk", sdiskId, fromHLO);
    }

    /**
     * Clusters get flags = 0 and hypervisorKey scoping after the caller's filters.
     */
    @Override
    public List<HypervisorClusterDTO> getClusters(String hypervisorId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
        return getObjects("cluster", filterWithOps, fromHLO);
    }

    @Override
    public HypervisorClusterDTO getCluster(String hypervisorId, String clusterId, boolean fromHLO) {
        return getObject("cluster", clusterId, fromHLO);
    }

	/**
	 * Delegates with no VM id, so attachment version ids cannot be resolved through this overload.
	 */
	@Override
    public List<VersionCopy> getVersionCopies(String id, HypervisorLocationParams locationParams, BaseQueryOptions queryOptions) {
        return getVersionCopies(id, null, locationParams, queryOptions);
    }

	/**
	 * Loads the version named by id and reads the cloud and storage snapshot ids from its
	 * protectionInfo. It returns an empty list when the version has neither. The remaining steps
	 * narrow the copies by location and resolve them through HypervisorProviderVersionCopy, with
	 * offload filters taken from the query options.
	 */
	@Override
    public List<VersionCopy> getVersionCopies(String id, String vmId, HypervisorLocationParams locationParams, BaseQueryOptions queryOptions) {
    	HypervisorObjectDTO version = getVersionById(id, vmId);
        if (version == null) {
       		return Collections.emptyList();
       	}
        Map<String, Object> properties = catalogDataProvider.getPropertiesFromDomainObject(version);
        if (properties == null || properties.size() == 0) {
        	return Collections.emptyList();
        }
        List<String> cloudSnapshotIds = getCloudSnapshotIdsFromProperties(properties);
        List<StorageSnapshot> storageSnapshotIds = getStorageSnapshotIdsFromProperties(properties);
        if ((cloudSnapshotIds == null || cloudSnapshotIds.size() == 0) && (storageSnapshotIds == null || storageSnapshotIds.size() == 0)) {
        	return Collections.emptyList();
        }
        Map<String, List<String>> siteStorages = null;
        HypervisorStorageLocation storageLocation = null;
        // When a site is requested, its storages are fetched with the caller's session. A null or
        // empty answer means no copy can be on that site, so an empty list is returned. A storage
        // location is built when any of site storages, cloud id, offload partner type or offload
        // provider is present. Otherwise it stays null and the copies are not filtered by place.
        if (locationParams != null) {
        	if (locationParams.getSiteId() != null) {
        		siteStorages = storageRestClient.getSiteStorages(securityHelper.getSessionId(), locationParams.getSiteId());
        		if (siteStorages == null || siteStorages.size() <= 0) {
        			return new ArrayList<VersionCopy>();
        		}
        	}
        	if (siteStorages != null || locationParams.getCloudId() != null || locationParams.getOffloadPartnerType() != null || locationParams.getOffloadProvider() != null) {
         		storageLocation = new HypervisorStorageLocation(siteStorages, locationParams.getCloudId(), locationParams.getOffloadPartnerType(), locationParams.getOffloadProvider());
        	}
        }
        List<VersionCopy> versionCopies = hypervisorProviderVersionCopy.getVersionCopies(cloudSnapshotIds, storageSnapshotIds, storageLocation, version, HypervisorCatalogUtil.getOffloadJsonFilters(queryOptions, storageLocation));
        return versionCopies;
    }

	@Override
    public VersionCopy getVersionCopy(String versionCopyId) {
    	// Ids starting with "spp" are offload copies in the form that convertOffloadVersionToCopy
    	// writes: spp-type.primaryKey.sppoBackupId. Splitting on dots recovers the three parts,
    	// and removing "spp-" from the first gives the catalog type. Example: "spp-vm.k1.77" looks
    	// up a vm version with pk k1 and sppoBackupId 77 and converts the first match back into a
    	// copy. All other ids go to HypervisorProviderVersionCopy.
    	if (versionCopyId.startsWith("spp")) {
			//Offload version copy
			String offloadInfo[] = versionCopyId.split("\\.");
			VersionCopy versionCopy = new VersionCopy();
			List<JsonFilterWithOp> jsonFilter = new ArrayList<>();
			jsonFilter.add(new JsonFilterWithOp("pk","=",offloadInfo[1]));
			jsonFilter.add(new JsonFilterWithOp("protectionInfo.sppoBackupId","=",offloadInfo[2]));
			List<HypervisorObjectDTO> objects = catalogDataProvider.getVersionsByFilter(offloadInfo[0].replace("spp-", ""), jsonFilter);
			versionCopy = convertOffloadVersionToCopy(objects.get(0));
			return versionCopy;
		}
        return hypervisorProviderVersionCopy.getVersionCopy(versionCopyId);
    }
    /**
     * Reads every version of the object, limited to one storage profile when given, and gathers
     * their storage snapshots. Cloud snapshot ids are not consulted. HypervisorProviderVersionCopy
     * turns the snapshots into protection points, narrowed by the same site, cloud and offload
     * location rules used by getVersionCopies.
     */
    @Override
    public List<VersionCopy> getProtectionPoints(String objType, String objId, String storageProfileId, HypervisorLocationParams locationParams) {
		List<JsonFilterWithOp> jsonFilter = new ArrayList<>();
    	jsonFilter.add(new JsonFilterWithOp("pk","=",objId));
		if(storageProfileId != null) {
			jsonFilter.add(new JsonFilterWithOp("protectionInfo.storageProfileId", "=", storageProfileId));
		}
		List<HypervisorObjectDTO> objects = catalogDataProvider.getVersionsByFilter(objType, jsonFilter);
		
    	List<StorageSnapshot> snapshots = getStorageSnapshotIdsFromProperties(objects);
    	Map<String, List<String>> siteStorages = null;
        HypervisorStorageLocation storageLocation = null;
        if (locationParams != null) {
        	if (locationParams.getSiteId() != null) {
        		siteStorages = storageRestClient.getSiteStorages(securityHelper.getSessionId(), locationParams.getSiteId());
        		if (siteStorages == null || siteStorages.size() <= 0) {
        			return new ArrayList<VersionCopy>();
        		}
        	}
        	if (siteStorages != null || locationParams.getCloudId() != null || locationParams.getOffloadPartnerType() != null || locationParams.getOffloadProvider() != null) {
         		storageLocation = new HypervisorStorageLocation(siteStorages, locationParams.getCloudId(), locationParams.getOffloadPartnerType(), locationParams.getOffloadProvider());
        	}
        }
        List<VersionCopy> versionCopies = hypervisorProviderVersionCopy.getProtectionPoints(snapshots, storageLocation);
        return versionCopies;
    }
    
    @Override
    public List<VersionCopy> getCopies(String objType, String objId, HypervisorLocationParams locationParams, String startTime, String endTime, BaseQueryOptions queryOptions) {
    	return getCopies(objType, objId, null, locationParams, startTime, endTime, queryOptions);
    }
    
    /**
     * Returns only the copy list of getCopiesEntry and drops the hypervisor id key.
     */
    @Override
    public List<VersionCopy> getCopies(String objType, String objId, String parentId, HypervisorLocationParams locationParams, String startTime, String endTime, BaseQueryOptions queryOptions) {
    	CustomEntry<String, List<VersionCopy>> entry = getCopiesEntry(objType, objId, parentId, locationParams, startTime, endTime, queryOptions);
        return entry.getValue();
    }

    @Override
    public CustomEntry<String, List<VersionCopy>> getCopiesEntry(String objType, String objId, HypervisorLocationParams locationParams, String startTime, String endTime, BaseQueryOptions queryOptions) {
    	return getCopiesEntry(objType, objId, null, locationParams, startTime, endTime, queryOptions);
    }
    
    /**
     * Attachments have no versions of their own, so the copies of the VM given as parentId are
     * returned instead. Versions of objId are loaded with an optional storage-profile filter and a
     * protectionTime range that includes both ends. SPECTRUM_PROTECT_OFFLOAD versions become one
     * copy each when HypervisorCatalogUtil.checkFilters accepts them. Every other version expands
     * into the copies of its storage snapshots.
     */
    @Override
    public CustomEntry<String, List<VersionCopy>> getCopiesEntry(String objType, String objId, String parentId, HypervisorLocationParams locationParams, String startTime, String endTime, BaseQueryOptions queryOptions) {
    	if (objType.equals("attachment")) {
        	return getCopiesEntry("vm", parentId, locationParams, startTime, endTime, queryOptions);
        }
    	String hypervisorId = null;
    	List<HypervisorObjectDTO> objects = null;
    	List<JsonFilterWithOp> jsonFilter = new ArrayList<>();
    	jsonFilter.add(new JsonFilterWithOp("pk","=",objId));
    	JsonFilterWithOp storageProfileId = HypervisorCatalogUtil.getJsonFilterWithOpFromQueryOptions("storageProfileId", "protectionInfo", queryOptions);
    	if (storageProfileId != null) {
			jsonFilter.add(storageProfileId);
		}
    	if(startTime != null) {
    		jsonFilter.add(new JsonFilterWithOp("protectionInfo.protectionTime", ">=", startTime));
    	}
    	if(endTime != null) {
    		jsonFilter.add(new JsonFilterWithOp("protectionInfo.protectionTime", "<=", endTime));
    	}
		logger.info("~~~catalogDataProvider.getVersionsByFilter: " + objId);
    	objects = catalogDataProvider.getVersionsByFilter(objType, jsonFilter);
		logger.info("~~~catalogDataProvider.getVersionsByFilter end: " + objId);
    	CustomEntry<String, List<VersionCopy>> entry = new CustomEntry<>();
    	List<VersionCopy> versionCopies = new ArrayList<VersionCopy>();
    	Map<String, List<String>> siteStorages = null;
    	entry.setValue(versionCopies);
    	HypervisorStorageLocation storageLocation = null;
        if (locationParams != null) {
        	if (locationParams.getSiteId() != null) {
        		siteStorages = storageRestClient.getSiteStorages(securityHelper.getSessionId(), locationParams.getSiteId());
        		if (siteStorages == null || siteStorages.size() <= 0) {
        			// Returning here leaves the key null and the copy list empty.
        			return entry;
        		}
        	}
        	if (siteStorages != null || locationParams.getCloudId() != null || locationParams.getOffloadPartnerType() != null || locationParams.getOffloadProvider() != null) {
         		storageLocation = new HypervisorStorageLocation(siteStorages, locationParams.getCloudId(), locationParams.getOffloadPartnerType(), locationParams.getOffloadProvider());
        	}
        }
		logger.info("~~~getCopiesEntry loop: " + objId);
    	// index advances only for versions that had storage snapshots and is used only in the log
    	// lines.
    	int index = 0;
    	for (HypervisorObjectDTO object: objects) {
    		// The entry key is the management server id of the first version walked, which also
    		// covers versions that produce no copies.
    		if(hypervisorId == null) {
    			hypervisorId = object.getHypervisorManagementServerID();
    			entry.setKey(hypervisorId);
    		}
			if (object.getProtectionInfo().getProtectionMethod() == ProtectionInfo.ProtectionMethod.SPECTRUM_PROTECT_OFFLOAD ) {
				//Check filters if it is offload copy
				if (HypervisorCatalogUtil.checkFilters(object.getProtectionInfo(), queryOptions)) {
					versionCopies.add(convertOffloadVersionToCopy(object));
				}
			} else {
				List<StorageSnapshot> snapshots = getStorageSnapshotIdsFromProperties(Arrays.asList(object));
				if (snapshots != null && snapshots.size() > 0) {
		    		logger.info("~~~hypervisorProviderVersionCopy.getVersionCopies: " + objId + " " + index);
		    		versionCopies.addAll(hypervisorProviderVersionCopy.getVersionCopies(null, snapshots, storageLocation, object, HypervisorCatalogUtil.getOffloadJsonFilters(queryOptions, storageLocation)));
		    		logger.info("~~~hypervisorProviderVersionCopy.getVersionCopies end: " + objId + " " + index);
		    		index++;
				}
	    	}
    	}
		logger.info("~~~getCopiesEntry loop end: " + objId);
    	return entry;
    }
    
    @Override
    public VersionCopy getProtectionPoint(String protectionPointId) {
    	return hypervisorProviderVersionCopy.getProtectionPoint(protectionPointId);
    }

	/**
	 * Reads protectionInfo.cloudSnapshotIds from a generic property map. A missing level at either
	 * step gives an empty list. The casts assume a nested map and a list of strings, as the data
	 * provider's property maps hold them.
	 */
	private List<String> getCloudSnapshotIdsFromProperties(Map<String, Object> properties) {
		Map<String, Object> protectionInfo = (Map<String, Object>) properties.get("protectionInfo");
		if (protectionInfo == null) {
			return Collections.emptyList();
		}
		List<String> snapshotIds = (List<String>) protectionInfo.get("cloudSnapshotIds");
		if (snapshotIds == null) {
			return Collections.emptyList();
		}
		return snapshotIds;
	}

	/**
	 * Map form: each protectionInfo.storageSnapshots entry becomes a StorageSnapshot of its
	 * storageSnapshotId and snapshotVersionId, with null for an absent version id. Entries keep
	 * their stored order, and repeats are kept.
	 */
	private List<StorageSnapshot> getStorageSnapshotIdsFromProperties(Map<String, Object> properties) {
		Map<String, Object> protectionInfo = (Map<String, Object>) properties.get("protectionInfo");
		if (protectionInfo == null) {
			return Collections.emptyList();
		}
		List<Map<String, Object>> snapshots = (List<Map<String, Object>>) protectionInfo.get("storageSnapshots");
		if (snapshots == null) {
			return Collections.emptyList();
		}
		List<StorageSnapshot> snapshotIds = new ArrayList<StorageSnapshot>();
		for (Map<String, Object> snapshot: snapshots) {
			String snapshotId = (String) snapshot.get("storageSnapshotId");
			String snapshotVersionId = (String) snapshot.get("snapshotVersionId");
			if (snapshotVersionId != null) {
				snapshotIds.add(new StorageSnapshot(snapshotId, snapshotVersionId));
			} else {
				snapshotIds.add(new StorageSnapshot(snapshotId, null));
			}
		}
		return snapshotIds;
	}

	/**
	 * Builds a copy straight from an offload-protected version, with no snapshot lookup. The id is
	 * "spp-" + type + "." + primaryKey + "." + sppoBackupId, which getVersionCopy parses back. The
	 * name is the object name followed by a dot and the protection time. The protection time also
	 * fills both copy-time fields. protectionMethod must be non-null, because its name() is read.
	 */
	private VersionCopy convertOffloadVersionToCopy(HypervisorObjectDTO objectDTO) {
		ProtectionInfo protectionInfo = objectDTO.getProtectionInfo();
		VersionCopy versionCopy = new VersionCopy();
		VersionCopy.ProtectionInfo protectionInfoVC = new VersionCopy.ProtectionInfo();
		versionCopy.setVersionSessionId(objectDTO.getSessionId());
		versionCopy.setSessionId(objectDTO.getSessionId().toString());
		versionCopy.setId("spp-" + objectDTO.getType() + "."
				+ objectDTO.getPrimaryKey() + "." + protectionInfo.getSppoBackupId());
		versionCopy.setRecoveryPoint(objectDTO.getRecoveryPoint());
		versionCopy.setSiteId(objectDTO.getSiteId());
		versionCopy.setStorageProfileId(protectionInfo.getStorageProfileId());
		versionCopy.setStorageProfileName(protectionInfo.getStorageProfileName());
		versionCopy.setCopyTime(protectionInfo.getProtectionTime());
		versionCopy.setName(objectDTO.getName() + "." + protectionInfo.getProtectionTime());
		versionCopy.setProtectionInfo(protectionInfoVC);
		versionCopy.setHypervisorId(objectDTO.getHypervisorManagementServerID());
		protectionInfoVC.setPolicyName(protectionInfo.getPolicyName());
		protectionInfoVC.setSubPolicyName(protectionInfo.getSubPolicyName());
		protectionInfoVC.setSubPolicyType(protectionInfo.getSubPolicyType());
		protectionInfoVC.setProtectionTime(protectionInfo.getProtectionTime());
		protectionInfoVC.setProtectionMethod(protectionInfo.getProtectionMethod().name());
		protectionInfoVC.setCopyTime(protectionInfo.getProtectionTime());
		protectionInfoVC.setSppoBackupId(protectionInfo.getSppoBackupId());
		protectionInfoVC.setSppoBackupTime(protectionInfo.getSppoBackupTime());
		protectionInfoVC.setSppoDataMover(protectionInfo.getSppoDataMover());
		protectionInfoVC.setSppoDataCenter(protectionInfo.getSppoDataCenter());
		protectionInfoVC.setSppoSourceVmName(protectionInfo.getSppoSourceVmName());
		return versionCopy;
	}

	/**
	 * Typed form for a list of versions. Versions without protectionInfo or without storage
	 * snapshots are skipped. The snapshots of all other versions are appended in order, with no
	 * deduplication.
	 */
	private List<HypervisorProviderVersionCopy.StorageSnapshot> getStorageSnapshotIdsFromProperties(List<HypervisorObjectDTO> versions) {
        List<HypervisorProviderVersionCopy.StorageSnapshot> snapshotIds = new ArrayList<HypervisorProviderVersionCopy.StorageSnapshot>();
        for (HypervisorObjectDTO version: versions) {

            ProtectionInfo protectionInfo = version.getProtectionInfo();
            if (protectionInfo == null) {
                continue;
            }
            StorageSnapshotInfo[] snapshotInfos = protectionInfo.getStorageSnapshots();
            if (snapshotInfos == null || snapshotInfos.length == 0) {
                continue;
            }
            for (StorageSnapshotInfo snapshotInfo : snapshotInfos) {
                String snapshotId = snapshotInfo.getStorageSnapshotId();
                String snapshotVersionId = snapshotInfo.getSnapshotVersionId();
                if (snapshotVersionId != null) {
                    snapshotIds
                            .add(new HypervisorProviderVersionCopy.StorageSnapshot(snapshotId, snapshotVersionId));
                } else {
                    snapshotIds.add(new HypervisorProviderVersionCopy.StorageSnapshot(snapshotId, null));
                }
            }
        }
        return snapshotIds;
    }

    @Override
    public List<VersionCopySite> getVersionCopySites(String type, String id) {
    	Map<String, Map<String, String>> storages = null;
    	storages = storageRestClient.getStorages(securityHelper.getSessionId());
        
    	List<VersionCopy> copies = getVersionCopies(id, null, null);
    	Set<String> siteIdsSet = new HashSet<String>();
    	for (VersionCopy copy: copies) {
    		String destinationSiteId = null;
    		List<Object> copyMappings = copy.getMappings();
    		if (copyMappings != null) {
	    		for (Object copyMapping: copyMappings) {
	    			CopyInfo copyInfo = (CopyInfo) copyMapping;
	    			if (copyInfo != null) {
		    			VolumeInfo destination = copyInfo.getDestination();
		    			if (destination != null && destination.getNodeId() != null) {
		    				// Two-level lookup: the storage type picks the node map, and the node
		    				// id picks the site id. A node that is not listed adds no site.
		    				destinationSiteId = storages.get(copyInfo.getStorageType()).get(destination.getNodeId());
		    				if (destinationSiteId != null) {
		    					siteIdsSet.add(destinationSiteId);
		    				}
		    			}
	    			}
	    		}
    		}
    	}
    	List<VersionCopySite> sites = hypervisorSiteRestClient.getSites(securityHelper.getSessionId());
    	List<VersionCopySite> copySites = new ArrayList<VersionCopySite>();
    	for (VersionCopySite site: sites) {
    		if (siteIdsSet.contains(site.getId())) {
    			copySites.add(site);
    		}
    	}
        return copySites;
    }

    /**
     * For every arg, resolves the associated VMs, gathers all of their snapshot ids, and asks
     * HypervisorProviderVersionCopy for all copies, including partial ones. Each copy mapping's
     * destination becomes a site id, and every site collects the snapshot identifiers found on it.
     * A site's percentage is the share of distinct VMs whose snapshot ids are all present there.
     * Only sites from the site service that hold at least one such mapping are returned.
     */
    @Override
    public List<VersionCopySite> getCopySitesAssociated(HypervisorAssociatedArgs[] args){
    	Map<String, Map<String, String>> storages = null;
    	storages = storageRestClient.getStorages(securityHelper.getSessionId());
        
    	// indirect is a copy of args that is used only to return early when args is empty.
    	List<HypervisorAssociatedArgs> indirect = new ArrayList<>();
    	for(HypervisorAssociatedArgs arg : args) {
    		indirect.add(arg);
    	}

    	if(indirect.isEmpty()) {
    		return Collections.emptyList();
    	}

    	List<HypervisorVirtualMachineDTO> vms = new ArrayList<HypervisorVirtualMachineDTO>();
    	Map<HypervisorAssociatedArgs, List<HypervisorVirtualMachineDTO>> associateVm = new HashMap<HypervisorAssociatedArgs, List<HypervisorVirtualMachineDTO>>();
    	// Each arg is resolved with its own call, so the per-arg VM lists can be regrouped per
    	// site later. Because every call has its own session cache, a VM reached through two args
    	// appears twice in vms.
    	for(HypervisorAssociatedArgs arg : args) {
    		List<HypervisorVirtualMachineDTO> vms2 = getVmsAssociated(new HypervisorAssociatedArgs[]{arg});
    		associateVm.put(arg, vms2);
    		vms.addAll(vms2);
    	}

    	//Convert HyperVisorVirtualMachineDTO to HypervisorCatalogObject
    	List<HypervisorCatalogObject> catObjs = new ArrayList<>();
    	// VMs are wrapped as HypervisorCatalogObject with their property maps, so the map-based
    	// snapshot readers can be reused on them.
    	for(HypervisorVirtualMachineDTO vm : vms) {
    		HypervisorCatalogObject catObj = new HypervisorCatalogObject();
    		catObj.setId(vm.getPrimaryKey());
    		catObj.setProperties(catalogDataProvider.getPropertiesFromDomainObject(vm));
    		catObjs.add(catObj);
    	}

    	// uniqueObjs holds distinct VM keys and is the denominator of the site percentage.
    	Set<String> uniqueObjs = new HashSet<String>();
    	StorageSnapshots allSnapshots = new StorageSnapshots();
		for (HypervisorCatalogObject catObj : catObjs) {
			uniqueObjs.add(catObj.getId());
			StorageSnapshots snapshots = getAllStorageSnapshotIds(catObj);
			allSnapshots.mergeSnapshotIds(snapshots);
		}
        
        
    	List<VersionCopy> copies = hypervisorProviderVersionCopy.getVersionCopiesIncludingPartial(allSnapshots);

    	Map<String, Set<String>> siteIdToSnapshotIds = new HashMap<String, Set<String>>();
    	for (VersionCopy copy: copies) {
    		String destinationSiteId = null;
    		List<Object> copyMappings = copy.getMappings();
    		if (copyMappings == null) {
    			continue;
    		}
        	for (Object copyMapping: copyMappings) {
        		CopyInfo copyInfo = (CopyInfo) copyMapping;
        		if (copyInfo == null) {
        			continue;
        		}
        		VolumeInfo destination = copyInfo.getDestination();
        		if (destination == null) {
        			continue;
        		}
        		// Unlike getVersionCopySites, the node id is passed through String.valueOf before
        		// the lookup. A mapping whose node has no site is skipped.
        		destinationSiteId = storages.get(copyInfo.getStorageType()).get(String.valueOf(destination.getNodeId()));
        		if (destinationSiteId == null) {
        			continue;
        		}
        		// A mapping is recorded under its snapshotVersionId when present, otherwise under
        		// its snapshotVersionUuid. A mapping with neither adds nothing. A site's set is
        		// created on first use and put back after every add.
        		String snapshotVersionId = copyInfo.getSnapshotVersionId();
        		if (snapshotVersionId != null) {
        			Set<String> siteSnapshotVersionIds;
        			if (siteIdToSnapshotIds.containsKey(destinationSiteId)) {
        				siteSnapshotVersionIds = siteIdToSnapshotIds.get(destinationSiteId);
        			} else {
        				siteSnapshotVersionIds = new HashSet<String>();
        			}
        			siteSnapshotVersionIds.add(snapshotVersionId);
        			siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotVersionIds);
        		} else {
        			String snapshotId = copyInfo.getSnapshotVersionUuid();
        			if (snapshotId != null) {
            			Set<String> siteSnapshotIds;
            			if (siteIdToSnapshotIds.containsKey(destinationSiteId)) {
            				siteSnapshotIds = siteIdToSnapshotIds.get(destinationSiteId);
            			} else {
            				siteSnapshotIds = new HashSet<String>();
            			}
            			siteSnapshotIds.add(snapshotId);
            			siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotIds);
        			}
        		}
        	}
    	}
	
    	// Fixes an order for the sites, so percentOfObjsInSite and associateResources can be
    	// indexed in step with siteIds.
    	String[] siteIds = siteIdToSnapshotIds.keySet().toArray(new String[siteIdToSnapshotIds.size()]);

    	Integer[] percentOfObjsInSite = new Integer[siteIds.length];
    	for (int i = 0; i < siteIds.length; i++) {
    		// A VM counts for the site only when every one of its snapshot ids is in the site's
    		// set. VMs without snapshot ids never count. objsAlreadyCounted stops a VM listed
    		// twice in catObjs from counting twice.
    		int numberOfObjsInSite = 0;
    		Set<String> objsAlreadyCounted = new HashSet<String>();
    		for (HypervisorCatalogObject catObj : catObjs) {
    			StorageSnapshots snapshots = getAllStorageSnapshotIds(catObj);
    			List<String> objSnapshotIds = snapshots.getAllSnapshotIds();
    			if (objSnapshotIds.isEmpty()) {
    				continue;
    			}
                Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
                boolean siteHasObj = true;
                for (String objSnapshotId : objSnapshotIds) {
                    if (!siteSnapIds.contains(objSnapshotId)) {
                        siteHasObj = false;
                        break;
                    }
                }
                if (siteHasObj) {
                    if (!objsAlreadyCounted.contains(catObj.getId())) {
                        numberOfObjsInSite += 1;
                        objsAlreadyCounted.add(catObj.getId());
                    }
                }
    		}
    		// The cast applies to the product, and the division by the distinct VM count then
    		// truncates. Example: 2 of 3 distinct VMs fully present gives (int) 200.0, divided by
    		// 3, which is 66.
    		percentOfObjsInSite[i] = (int) (numberOfObjsInSite * 100.0) / uniqueObjs.size();
    	}

    	// For each site, collect the associated VMs whose snapshots are all present on that site
		ArrayList<Map<HypervisorAssociatedArgs, List<HypervisorVirtualMachineDTO>>> associateResources = new ArrayList<Map<HypervisorAssociatedArgs, List<HypervisorVirtualMachineDTO>>>(siteIds.length);
        for (int i = 0; i < siteIds.length; i++) {

        	// Snapshot ids are read again from each VM's property map instead of reusing catObjs.
        	// The all-present test is the same one the percentage uses, so the VMs listed here are
        	// the ones counted above.
        	Set<HypervisorAssociatedArgs> associatedArgs = associateVm.keySet();
        	Map<HypervisorAssociatedArgs, List<HypervisorVirtualMachineDTO>> assoicateVM = new HashMap<HypervisorAssociatedArgs, List<HypervisorVirtualMachineDTO>>();
        	for(HypervisorAssociatedArgs associatedArg : associatedArgs) {
        		List<HypervisorVirtualMachineDTO> vmsInSite = new ArrayList<>();
                for (HypervisorVirtualMachineDTO vm: associateVm.get(associatedArg)) {
	            	HypervisorCatalogObject catObj = new HypervisorCatalogObject();
	            	catObj.setId(vm.getPrimaryKey());
	            	catObj.setProperties(catalogDataProvider.getPropertiesFromDomainObject(vm));
	            	StorageSnapshots snapshots = getAllStorageSnapshotIds(catObj);
	            	List<String> objSnapshotIds = snapshots.getAllSnapshotIds();
	            	if (objSnapshotIds.isEmpty()) {
	            		continue;
	            	}
                    Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
                    boolean siteHasObj = true;
                    for (String objSnapshotId : objSnapshotIds) {
                        if (!siteSnapIds.contains(objSnapshotId)) {
                            siteHasObj = false;
                            break;
                        }
                    }
                    if (siteHasObj) {
                        vmsInSite.add(vm);
                    }
	            }
        		assoicateVM.put(associatedArg, vmsInSite);
        	}

        	associateResources.add(assoicateVM);
        }
        
        // Site objects from the site service are annotated in place with the percentage and the
        // per-arg VMs of the matching site index. Sites without copies are left out.
        List<VersionCopySite> sites = hypervisorSiteRestClient.getSites(securityHelper.getSessionId());
        List<VersionCopySite> copySites = new ArrayList<VersionCopySite>();
        for (VersionCopySite site: sites) {
            String siteId = site.getId();
            for (int i = 0; i < siteIds.length; i++) {
                if (siteIds[i].equals(siteId)) {
                    site.setPercentObjs(percentOfObjsInSite[i]);
                    site.setAssociateResources(associateResources.get(i));
                    copySites.add(site);
                }
            }
        }
    
        return copySites;
    }

    /**
     * Merges an object's cloud snapshot ids and storage snapshots into one StorageSnapshots
     * holder, which the site checks compare through getAllSnapshotIds. Either source may be
     * missing.
     */
    private StorageSnapshots getAllStorageSnapshotIds(HypervisorCatalogObject catObj) {

        StorageSnapshots snapshots = new StorageSnapshots();

        List<String> objSnapshotIds = getCloudSnapshotIds(catObj);
        if (objSnapshotIds != null) {
            for (String objSnapshotId : objSnapshotIds) {
                snapshots.addCloudSnapshotId(objSnapshotId);
            }
        }

        List<StorageSnapshot> objStorageSnapshotIds = getStorageSnapshotIds(catObj);
        if (objStorageSnapshotIds != null) {
            for (StorageSnapshot objSnapshotId : objStorageSnapshotIds) {
                snapshots.addStorageSnapshotId(objSnapshotId);
            }
        }

        return snapshots;
    }
    
    @SuppressWarnings("unchecked")
	private List<String> getCloudSnapshotIds(HypervisorCatalogObject catObj) {

        if (catObj.getProperties() == null || catObj.getProperties().get("protectionInfo") == null) {
            return Collections.emptyList();
        }
        Map<String, Object> protectionInfo = (Map<String, Object>) catObj.getProperties().get("protectionInfo");
        List<String> objSnapshotIds = (List<String>) protectionInfo.get("cloudSnapshotIds");
        return objSnapshotIds;
    }

    /**
     * A missing property map yields an empty list. Otherwise the map-based reader does the work.
     */
    private List<StorageSnapshot> getStorageSnapshotIds(HypervisorCatalogObject catObj) {
        if (catObj.getProperties() != null) {
            return getStorageSnapshotIdsFromProperties(catObj.getProperties());
        }
        return Collections.emptyList();
    }

    /**
     * Reads the live object, not the fromHLO copy. When it has protection info, a one-element list
     * with that recovery point, resolved through getRecoveryPoint, is returned. Otherwise the list
     * is empty.
     */
    @Override
    public List<HypervisorRecoveryPoint> getRecoveryPoints(String hypervisorId, String type, String objectId) {
    	List<HypervisorRecoveryPoint> recoveryPointList = new ArrayList<>();
    	HypervisorObjectDTO object = getObject(type, objectId, false);
    	if (object != null && object.getProtectionInfo() != null) {
    		recoveryPointList.add(getRecoveryPoint(hypervisorId, object.getProtectionInfo().getRecoveryPoint()));
    	}
        return recoveryPointList;
    }

    /**
     * Loads the recovery point and sets five snapshot links, one per snapshot type. A link stays
     * null unless the catalog holds at least one snapshot of that type for the recovery point and
     * its session.
     */
    @Override
    public HypervisorRecoveryPoint getRecoveryPoint(String hypervisor, String recoveryPointId) {
    	HypervisorRecoveryPoint recoveryPoint = catalogDataProvider.getRecoveryPoint(recoveryPointId);
        String sessionId = recoveryPoint.getSessionId().toString();
    	recoveryPoint.setVmSnapshotsLink(getRecoveryPointSnapshotLink("vsnapshot", recoveryPointId, sessionId));
        recoveryPoint.setNetappSnapshotsLink(getRecoveryPointSnapshotLink("netappsnapshot", recoveryPointId, sessionId));
        recoveryPoint.setIbmFlashCopiesLink(getRecoveryPointSnapshotLink("ibmflashcopy", recoveryPointId, sessionId));
        recoveryPoint.setCloudSnapshotsLink(getRecoveryPointSnapshotLink("cloudsnapshot", recoveryPointId, sessionId));
        recoveryPoint.setStorageSnapshotsLink(getRecoveryPointSnapshotLink("storagesnapshot", recoveryPointId, sessionId));
    	return recoveryPoint;
    }

    /**
     * Runs a filtered existence query before asking for a link. A not-found resource, an
     * unsupported type or an invalid parameter counts as no snapshots, so the caller gets null
     * instead of an exception.
     */
    private Object getRecoveryPointSnapshotLink(String snapshotType, String rpId, String sessionId) {
    	boolean hasSnapshot = false;
    	List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
    	filterWithOps.add(new FilterWithOp("recoveryPoint", "=", rpId));
    	if (sessionId != null) {
    		filterWithOps.add(new FilterWithOp("sessionId", "=", sessionId));
    	}
		Map<String, String> params = new HashMap<>();
		params.put("filter", FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0])));
		try {
			List<DTOProviderBase> snapshots = catalogDataProvider.getObjects(new SupportedObject(snapshotType), params, false);
			if (snapshots.size() > 0) {
				hasSnapshot = true;
			}
		} catch (XSBResourceNotFound | XSBInvalidSupportedObjectTypeException | XSBInvalidParameterException e) {
			hasSnapshot = false;
		}
		if (hasSnapshot) {
			return catalogDataProvider.getRecoverySnapshotLink(snapshotType, rpId, sessionId);
		}
    	return null;
    }

    /**
     * Typed shorthand with no VM id. T is fixed by the caller's assignment, so asking for the
     * wrong type fails with a ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
	public <T extends HypervisorObjectDTO> T getVersionById(String id) {
    	return (T) getVersionById(id, null);
    }

    /**
     * Splits id into the type (before the first dot), the object id (between the first and last
     * dot) and the session (after the last dot). It loads that object's versions restricted to the
     * session and returns the one whose sessionId text equals it. Example: "vdisk.d9.1500" reads
     * vdisk d9 versions with sessionId in [1500]. When none matches,
     * HypervisorVersionNotFoundException is thrown with the id as its parameter. vmId matters only
     * for attachment ids.
     */
    @SuppressWarnings("unchecked")
	public <T extends HypervisorObjectDTO> T getVersionById(String id, String vmId) {
    	String objType = id.substring(0, id.indexOf('.'));
    	String objId = id.substring(id.indexOf('.') + 1, id.lastIndexOf('.'));
    	String sessionId = id.substring(id.lastIndexOf('.') + 1);
    	List<T> objVersions = (List<T>) getVersions(null, objType, objId, vmId, sessionId, null, null);
    	for (T version: objVersions) {
    		if (sessionId.equals(version.getSessionId().toString())) {
    			return version;
    		}
    	}
    	HypervisorVersionNotFoundException ex = new HypervisorVersionNotFoundException("version " + id + " not found");
    	ex.setParams(new String[] {id});
    	throw ex;
    }

    @Override
    public List<HypervisorVirtualMachineDTO> getVmVersions(String copyType, String id, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
    	return getVersions(copyType, "vm", id, null, queryOptions, locationParams);
    }

    /**
     * Residency queries pass their own filters and sort parameters straight to the data provider,
     * with false as the third argument.
     */
    @Override
	public List<HypervisorVirtualMachineDTO> getVmVersionsForResidency(List<JsonFilterWithOp> filterWithOps, Map<String, String> sortParams){
		return catalogDataProvider.getVersionsByFilter("vm", filterWithOps, false, sortParams);
    }

    /**
     * Gathers the storage snapshots of all the VM versions, dropping repeats with List.contains
     * (so StorageSnapshot equality decides what counts as a repeat). Their copies are then
     * resolved with the caller's filters. Cloud snapshot ids are not included.
     */
    @Override
    public List<VersionCopy> getVmVersionsCopiesForResidency(List<HypervisorVirtualMachineDTO> vmVersions, List<JsonFilterWithOp> filterWithOps) {
        List<StorageSnapshot> storageSnapshots = new ArrayList<StorageSnapshot>();
        for (HypervisorVirtualMachineDTO version : vmVersions) {
            Map<String, Object> properties = catalogDataProvider.getPropertiesFromDomainObject(version);
            List<StorageSnapshot> snaps = getStorageSnapshotIdsFromProperties(properties);
            for (StorageSnapshot snap : snaps) {
                if (!storageSnapshots.contains(snap)) {
                    storageSnapshots.add(snap);
                }
            }
        }
        return hypervisorProviderVersionCopy.getSnapshotVersionCopies(null, storageSnapshots, filterWithOps);
    }

    @Override
    public Map<String, String> getStoragesNameMapForResidency(String sessionId) {
        return storageRestClient.getStorageNameMap(sessionId);
    }

    @Override
    public HypervisorVirtualMachineDTO getVmVersionById(String id) {
    	return getVersionById(id);
    }

    /**
     * Finds which VMs used a vdisk in the version's session. The vdisk version supplies the
     * primary key, and every current vdisk row with that key yields a VM id. The VM versions with
     * those ids in the same session are returned. A version without a primary key or file name
     * gives an empty list.
     */
    @Override
    public List<HypervisorVirtualMachineDTO> getVdiskVersionVmsById(String hypervisorId, String id) {
    	String sessionId = id.substring(id.lastIndexOf('.') + 1);
    	HypervisorVirtualDiskDTO version = getVdiskVersionById(id);
    	if (version.getPrimaryKey() == null || version.getFileName() == null) {
    		return new ArrayList<HypervisorVirtualMachineDTO>(); 
    	}
    	List <JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
    	filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	filterWithOps.add(new JsonFilterWithOp("pk", "=", version.getPrimaryKey()));
    	List<HypervisorVirtualDiskDTO> vdisks = getObjects("vdisk", filterWithOps, false);
    	List <String> vmIds = new ArrayList<String>();
    	for (HypervisorVirtualDiskDTO vdisk: vdisks) {
    		vmIds.add(vdisk.getVmId());
    	}
    	List<JsonFilterWithOp> jsonFilter = new ArrayList<>();
    	jsonFilter.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	jsonFilter.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	jsonFilter.add(new JsonFilterWithOp("pk", "IN", vmIds));
    	List<HypervisorVirtualMachineDTO> vms = catalogDataProvider.getVersionsByFilter("vm", jsonFilter);
    	return vms;
    }

    /**
     * VMs whose parentPk is the group, as captured in the version's session.
     */
    @Override
    public List<HypervisorVirtualMachineDTO> getVirtualMachineGroupVersionVmsById(String hypervisorId, String versionId) {
    	String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
        List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
        filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filterWithOps.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	filterWithOps.add(new JsonFilterWithOp(PARENT_PK, "=", objId));
    	return catalogDataProvider.getVersionsByFilter("vm", filterWithOps);
    }

    /**
     * Direct children only: VMs, then VM groups, whose parentPk is the group in that session.
     * Nested groups are listed but not opened.
     */
    @Override
    public List<HypervisorObjectDTO> getVirtualMachineGroupVersionContentsById(String hypervisorId, String versionId) {
    	String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
        List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
        filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filterWithOps.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	filterWithOps.add(new JsonFilterWithOp(PARENT_PK, "=", objId));
    	
    	List<HypervisorObjectDTO> contents = new ArrayList<HypervisorObjectDTO>();
    	List<HypervisorVirtualMachineDTO> vms = catalogDataProvider.getVersionsByFilter("vm", filterWithOps);
    	contents.addAll(vms);

    	List<HypervisorVirtualMachineGroupDTO> vmgroups = catalogDataProvider.getVersionsByFilter("vmgroup", filterWithOps);
    	contents.addAll(vmgroups);

    	return contents;
    }

    /**
     * Collects VMs under a folder version: direct VMs, VMs of child VM groups, and VMs under child
     * folders of type VM. Each child is queried with a rebuilt id in the same session; example:
     * folder f1 in session 42 with group g2 queries "vmgroup.g2.42". VM folders are followed to
     * any depth, but a child group yields only its direct VMs. No deduplication is done.
     */
    @Override
    public List<HypervisorVirtualMachineDTO> getFolderVersionVmsById(String hypervisorId, String versionId) {
    	String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
        List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
        filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filterWithOps.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	filterWithOps.add(new JsonFilterWithOp("parentPk", "=", objId));
    	List<HypervisorVirtualMachineDTO> hypervisorObjects = new ArrayList<>();
    	List<HypervisorVirtualMachineDTO> vms = catalogDataProvider.getVersionsByFilter("vm", filterWithOps);
    	hypervisorObjects.addAll(vms);
    	List<HypervisorVirtualMachineGroupDTO> vmgroups = catalogDataProvider.getVersionsByFilter("vmgroup", filterWithOps);
        for (HypervisorVirtualMachineGroupDTO vmgroup: vmgroups) {
        	List<HypervisorVirtualMachineDTO> hypervisorVms = getVirtualMachineGroupVersionVmsById(hypervisorId, "vmgroup." + vmgroup.getPrimaryKey() + "." + sessionId);
        	hypervisorObjects.addAll(hypervisorVms);
        }
    	List<HypervisorFolderDTO> folders = catalogDataProvider.getVersionsByFilter("folder", filterWithOps);
        for (HypervisorFolderDTO folder: folders) {
        	if (folder.getFolderType() != null && folder.getFolderType() == FolderType.VM) {
        		List<HypervisorVirtualMachineDTO> hypervisorVms = getFolderVersionVmsById(hypervisorId, "folder." + folder.getPrimaryKey() + "." + sessionId);
        		hypervisorObjects.addAll(hypervisorVms);
        	}
        }
    	return hypervisorObjects;
    }

    /**
     * Direct children of the folder version in its session: VMs, then VM groups, then folders of
     * every type.
     */
    @Override
    public List<HypervisorObjectDTO> getFolderVersionContentsById(String hypervisorId, String versionId) {
    	String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
        List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
        filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filterWithOps.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	filterWithOps.add(new JsonFilterWithOp("parentPk", "=", objId));
    	List<HypervisorObjectDTO> contents = new ArrayList<HypervisorObjectDTO>();
    	List<HypervisorVirtualMachineDTO> vms = catalogDataProvider.getVersionsByFilter("vm", filterWithOps);
    	contents.addAll(vms);
    	List<HypervisorVirtualMachineGroupDTO> vmgroups = catalogDataProvider.getVersionsByFilter("vmgroup", filterWithOps);
        contents.addAll(vmgroups);
        List<HypervisorFolderDTO> folders = catalogDataProvider.getVersionsByFilter("folder", filterWithOps);
        contents.addAll(folders);
    	return contents;
    }

    /**
     * No volume filter is sent. All VMs of the session for that hypervisor are read, and a VM is
     * kept when one of its volume summaries has the volume key. VMs without volumes are skipped.
     */
    @Override
    public List<HypervisorVirtualMachineDTO> getVolumeVersionVmsById(String hypervisorId, String versionId) {
    	String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
        List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
        filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filterWithOps.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	List<HypervisorVirtualMachineDTO> hypervisorVms = new ArrayList<HypervisorVirtualMachineDTO>();
    	List<HypervisorVirtualMachineDTO> vms = catalogDataProvider.getVersionsByFilter("vm", filterWithOps);
    	for (HypervisorVirtualMachineDTO vm: vms) {
    		if (vm.getVolumes() == null) {
    			continue;
    		}
    		for (ObjectSummary volume: vm.getVolumes()) {
    			if (objId.equals(volume.getKey())) {
    				hypervisorVms.add(vm);
    				break;
    			}
    		}
    	}
    	return hypervisorVms;
    }

    /**
     * Lists the snapshotVersionId of each storage snapshot in the object's protection info, nulls
     * included. It is empty when the object, its info or its snapshots are missing.
     */
    private List<String> getSnapshotVersionIds(HypervisorObjectDTO hypervisorDTO) {
    	List<String> snapshotVersionIds = new ArrayList<String>();
		if (hypervisorDTO != null && hypervisorDTO.getProtectionInfo() != null) {
			StorageSnapshotInfo[] snapshots = hypervisorDTO.getProtectionInfo().getStorageSnapshots();
			if (snapshots != null) { 
				for (StorageSnapshotInfo snapshotInfo: snapshots) {
					snapshotVersionIds.add(snapshotInfo.getSnapshotVersionId());
				}
			}
		}
    	return snapshotVersionIds;
    }
    
    /**
     * Looks up the vdisk's volume in the vdisk's session. A volume version is kept when its
     * protection method is SPECTRUM_PROTECT_OFFLOAD, with no snapshot match needed. Otherwise it
     * is kept when one of its storage snapshots shares a snapshotVersionId with the vdisk. Kept
     * volumes get their storage links before being returned.
     */
    @Override
    public List<HypervisorVolumeDTO> getVdiskVersionVolumesById(String hypervisorId, String id) {
    	String sessionId = id.substring(id.lastIndexOf('.') + 1);
    	HypervisorVirtualDiskDTO version = getVdiskVersionById(id);
    	List<String> snapshotVersionIds = getSnapshotVersionIds(version);
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	filterWithOps.add(new JsonFilterWithOp("pk", "=", version.getVolumeId()));
    	filterWithOps.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	List<HypervisorVolumeDTO> volumes = catalogDataProvider.getVersionsByFilter("volume", filterWithOps);	
    	List<HypervisorVolumeDTO> hypervisorVolumes = new ArrayList<HypervisorVolumeDTO>();
    	for (HypervisorVolumeDTO volume: volumes) {
    		if (volume.getProtectionInfo() != null && volume.getProtectionInfo().getProtectionMethod() != null 
    				&& volume.getProtectionInfo().getProtectionMethod().equals(ProtectionInfo.ProtectionMethod.SPECTRUM_PROTECT_OFFLOAD)) {
    			volume.setStorageLinks(getVolumeVersionStorageLink(volume));
                hypervisorVolumes.add(volume);
    		}
    		else if (volume.getProtectionInfo() != null) {
	    		StorageSnapshotInfo[] snapshots = volume.getProtectionInfo().getStorageSnapshots();
				if (snapshots != null) { 
					for (StorageSnapshotInfo snapshotInfo: snapshots) {
						if (snapshotVersionIds.contains(snapshotInfo.getSnapshotVersionId())) {
		    				volume.setStorageLinks(getVolumeVersionStorageLink(volume));
		    				hypervisorVolumes.add(volume);
		    				break;
						}
					}
				}
    		}
    	}
    	return hypervisorVolumes;
    }
    
    @Override
    public List<HypervisorHostDTO> getHostVersions(String copyType, String id, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
    	return getVersions(copyType, "host", id, null, queryOptions, locationParams);
    }
    
    @Override
    public HypervisorHostDTO getHostVersionById(String id) {
    	return getVersionById(id);
    }
    
    @Override
    public List<HypervisorFolderDTO> getFolderVersions(String copyType, String id, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
    	return getVersions(copyType, "folder", id, null, queryOptions, locationParams);
    }

    @Override
    public HypervisorFolderDTO getFolderVersionById(String id) {
    	return getVersionById(id);
    }

    @Override
    public List<HypervisorVolumeDTO> getVolumeVersions(String copyType, String id, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
    	return getVersions(copyType, "volume", id, null, queryOptions, locationParams);
    }

    @Override
    public HypervisorVolumeDTO getVolumeVersionById(String id) {
    	return getVersionById(id);
    }

	/**
	 * Builds the storage-link map only when the volume lists protectedVolumePks. Each key holds a
	 * link for one storage volume type, or null when no volume of that type exists for those pks
	 * in the volume's session. Without protected pks the map is empty.
	 */
	private Map<String, Object> getVolumeVersionStorageLink(HypervisorVolumeDTO volume) {
		Map<String, Object> storageLinks = new HashMap<String, Object>();
		if (volume != null && volume.getProtectionInfo() != null && volume.getProtectionInfo().getProtectedVolumePks() != null) {
			List<String> protectedVolumePks = new ArrayList<String>();
			for(String volumePk: volume.getProtectionInfo().getProtectedVolumePks()) {
				protectedVolumePks.add(volumePk);
			}
			storageLinks.put("volumeLink", getVolumeVersionStorageLink("netappvolume", protectedVolumePks, volume.getSessionId().toString()));
			storageLinks.put("ibmVolumeLink", getVolumeVersionStorageLink("ibmvolume", protectedVolumePks, volume.getSessionId().toString()));
			storageLinks.put("cloudVolumeLink", getVolumeVersionStorageLink("cloudvolume", protectedVolumePks, volume.getSessionId().toString()));
			storageLinks.put("storageVolumeLink", getVolumeVersionStorageLink("storagevolume", protectedVolumePks, volume.getSessionId().toString()));
			storageLinks.put("volumeLink", getVolumeVersionStorageLink("netappvolume", protectedVolumePks, volume.getSessionId().toString()));
			return storageLinks;
		}
		return storageLinks;
	}
	
    /**
     * Same exists-then-link pattern as getRecoveryPointSnapshotLink, matching pk in the protected
     * volume pks and the given session. Lookup errors count as no storage, giving null.
     */
    private Object getVolumeVersionStorageLink(String storageType, List<String> protectedVolumePks, String sessionId) {
    	boolean hasStorage = false;
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
    	filterWithOps.add(new JsonFilterWithOp("pk", "IN", protectedVolumePks));
        filterWithOps.add(new JsonFilterWithOp("sessionId", "=", sessionId));
		Map<String, String> params = new HashMap<>();
		params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));
		try {
			List<DTOProviderBase> snapshots = catalogDataProvider.getObjects(new SupportedObject(storageType), params, false);
			if (snapshots.size() > 0) {
				hasStorage = true;
			}
		} catch (XSBResourceNotFound | XSBInvalidSupportedObjectTypeException | XSBInvalidParameterException e) {
			hasStorage = false;
		}
		if (hasStorage) {
			return catalogDataProvider.getVolumeVersionStorageLink(storageType, protectedVolumePks, sessionId);
		}
    	return null;
    }

    /**
     * Loads the VM version and fetches its volumes, by the volume keys in its summaries, in the
     * VM's session. When the VM itself is offload-protected, every volume found is kept. Otherwise
     * a volume is kept only when one of its storage snapshots shares a snapshotVersionId with the
     * VM. Each kept volume gets its storage links.
     */
    @Override
    public List<HypervisorVolumeDTO> getVmVersionVolumesById(String hypervisorId, String versionId) {
    	HypervisorVirtualMachineDTO vm = getVmVersionById(versionId);
    	if (vm.getVolumes() == null) {
    		return Collections.emptyList();
    	} 
    	List<String> volumeIds = new ArrayList<String>();
    	for (ObjectSummary volume: vm.getVolumes()) {
    		volumeIds.add(volume.getKey());
    	}
    	List<String> snapshotVersionIds = getSnapshotVersionIds(vm);

    	List<JsonFilterWithOp> filters = new ArrayList<JsonFilterWithOp>();
    	filters.add(new JsonFilterWithOp("pk", "IN", volumeIds));
    	filters.add(new JsonFilterWithOp("sessionId", "=", vm.getSessionId().toString()));
    	List<HypervisorVolumeDTO> volumes = catalogDataProvider.getVersionsByFilter("volume", filters);
    	List<HypervisorVolumeDTO> hypervisorVolumes = new ArrayList<HypervisorVolumeDTO>();
    	for (HypervisorVolumeDTO volume: volumes) {
    		if (vm.getProtectionInfo() != null && vm.getProtectionInfo().getProtectionMethod() != null 
    				&& vm.getProtectionInfo().getProtectionMethod().equals(ProtectionInfo.ProtectionMethod.SPECTRUM_PROTECT_OFFLOAD)) {
    			volume.setStorageLinks(getVolumeVersionStorageLink(volume));
                hypervisorVolumes.add(volume);
    		}
    		else if (volume.getProtectionInfo() != null) {
	    		StorageSnapshotInfo[] snapshots = volume.getProtectionInfo().getStorageSnapshots();
				if (snapshots != null) { 
					for (StorageSnapshotInfo snapshotInfo: snapshots) {
						if (snapshotVersionIds.contains(snapshotInfo.getSnapshotVersionId())) {
		    				volume.setStorageLinks(getVolumeVersionStorageLink(volume));
		    				hypervisorVolumes.add(volume);
		    				break;
						}
					}
				}
    		}
    	}
    	// When the session holds none of the VM's volumes, each one is rebuilt from its newest
    	// earlier row. That row takes the VM's session, storage snapshots and retention info, gets
    	// a fresh UUID, and is written back through catalogDataProvider.create. A failure is
    	// logged for that volume and the loop goes on, so the result holds whatever could be
    	// rebuilt.
    	if (volumes.isEmpty()) {
    		logger.info("Found missing datastores for sessionId: {} ", vm.getSessionId());
    		for (ObjectSummary volume: vm.getVolumes()) {
    			try {
    				filters = new ArrayList<JsonFilterWithOp>();
    				filters.add(new JsonFilterWithOp("pk", "=", volume.getKey()));
    				// A sessionId below the VM's, sorted descending, makes element 0 the newest
    				// earlier row. Example: for a VM in session 50 with volume rows in sessions 30
    				// and 45, the row from 45 is used.
    				filters.add(new JsonFilterWithOp("sessionId", "<", vm.getSessionId().toString()));
    				Map<String, String> sortParams = new HashMap<String, String>();
    				Sorter sorter = new Sorter();
    				sorter.setDirection("DESC");
    				sorter.setProperty("sessionId");
    				Sorter[] sorters = { sorter };
    				sortParams.put("sort", Sorter.toString(sorters));
    				List<HypervisorVolumeDTO> volumesList = catalogDataProvider.getVersionsByFilter("volume",filters, sortParams);
    				if (!volumesList.isEmpty() && volumesList.get(0) != null) {
    					HypervisorVolumeDTO volumePeviousSession = volumesList.get(0);
    					volumePeviousSession.setStorageLinks(getVolumeVersionStorageLink(volumesList.get(0)));
    					volumePeviousSession.setSessionId(vm.getSessionId()); 
    		    		volumePeviousSession.getProtectionInfo().setStorageSnapshots(vm.getProtectionInfo().getStorageSnapshots());
    		    		volumePeviousSession.getProtectionInfo().setRetentionInfo(vm.getProtectionInfo().getRetentionInfo());
    		    		volumePeviousSession.setUUID(UUID.randomUUID().toString());
    			    	catalogDataProvider.create(volumePeviousSession);
    					hypervisorVolumes.add(volumePeviousSession);
    					logger.info("Recreated datastore for sessionId: {} and volume {}", vm.getSessionId(), volume.getKey());
    				}
    			} catch (Exception e) {
    				logger.error(" Error recreating datastore for sessionId: {} and volume {} ", vm.getSessionId(), volume.getKey());
    			}
    		}
    	}
    	return hypervisorVolumes;
    }

    @Override
    public List<HypervisorVirtualDiskDTO> getVdiskVersions(String copyType, String id, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
    	return getVersions(copyType, "vdisk", id, null, queryOptions, locationParams);
    }

    @Override
    public HypervisorVirtualDiskDTO getVdiskVersionById(String id) {
    	return getVersionById(id);
    }

    /**
     * Attachments are versioned through their VM. The object part of the id is the attachment key
     * and the last part is the session, so the VM version "vm." + vmId + "." + session is loaded
     * and searched. Example: "attachment.a1.42" with vmId v5 loads "vm.v5.42" and looks for a1. A
     * missing attachment throws HypervisorVersionNotFoundException with the id.
     */
    @Override
    public HypervisorAttachmentDTO getAttachmentVersionById(String vmId, String id) {
    	String objId = id.substring(id.indexOf('.') + 1, id.lastIndexOf('.'));
    	String sessionId = id.substring(id.lastIndexOf('.') + 1);
    	String vmVersionId = "vm." + vmId + "." + sessionId;
    	HypervisorVirtualMachineDTO vm = getVmVersionById(vmVersionId);
    	HypervisorAttachmentDTO dto = getAttachmentFromVm(vm, objId);
    	if (dto == null) {
	    	HypervisorVersionNotFoundException ex = new HypervisorVersionNotFoundException("version " + id + " not found");
	    	ex.setParams(new String[] {id});
	    	throw ex;
    	}
    	return dto;
    }

    /**
     * Returns one entry for each VM version that still has the attachment; VM versions without it
     * are skipped.
     */
    @Override
    public List<HypervisorAttachmentDTO> getAttachmentVersions(String copyType, String vmId, String id, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
    	List<HypervisorVirtualMachineDTO> vmVersions = getVmVersions(copyType, vmId, queryOptions, locationParams);
    	List<HypervisorAttachmentDTO> attachmentVersions = new ArrayList<HypervisorAttachmentDTO>();
    	for (HypervisorVirtualMachineDTO vmVersion: vmVersions) {
    		HypervisorAttachmentDTO attachmentVersion = getAttachmentFromVm(vmVersion, id);
    		if (attachmentVersion != null) {
    			attachmentVersions.add(attachmentVersion);
    		}
    	}
    	return attachmentVersions;
    }

    /**
     * Package-private helper. Each attachment is wrapped, and the first whose primary key equals
     * id is returned; a null VM, a null list or no match gives null.
     */
    HypervisorAttachmentDTO getAttachmentFromVm(HypervisorVirtualMachineDTO vm, String id) {
    	if (vm == null || vm.getAttachments() == null) {
    		return null;
    	}
    	for (HypervisorVirtualMachineDTO.Attachment attachment: vm.getAttachments()) {
    		HypervisorAttachmentDTO dto = HypervisorAttachmentDTO.from(vm, attachment);
    		if (attachment != null && id.equals(dto.getPrimaryKey())) {
    			return dto;
    		}
    	}
    	return null;
    }

    /**
     * vdisks of the VM captured in the version's session, scoped by hypervisorKey.
     */
    @Override
    public List<HypervisorVirtualDiskDTO> getVmVersionVdisksById(String hypervisorId, String versionId) {
    	String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
        List<JsonFilterWithOp> filters = new ArrayList<>();
        filters.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filters.add(new JsonFilterWithOp("sessionId", "=", sessionId));
        filters.add(new JsonFilterWithOp("vmId", "=", objId));
    	return catalogDataProvider.getVersionsByFilter("vdisk", filters);
    }

    /**
     * Wraps every attachment of the VM version. The version must exist, because getVmVersionById
     * throws otherwise.
     */
    @Override
    public List<HypervisorAttachmentDTO> getVmVersionAttachmentsById(String hypervisorId, String versionId) {
    	HypervisorVirtualMachineDTO vm = getVmVersionById(versionId);
    	if (vm.getAttachments() == null) {
    		return Collections.emptyList();
    	}
    	List<HypervisorAttachmentDTO> attachments = new ArrayList<HypervisorAttachmentDTO>();
    	for (Attachment attachment: vm.getAttachments()) {
    		attachments.add(HypervisorAttachmentDTO.from(vm, attachment));
    	}
    	return attachments;
    }

    @Override
    public List<HypervisorNetworkDTO> getNetworkVersions(String id, BaseQueryOptions queryOptions) {
    	return getVersions(null, "network", id, null, queryOptions, null);
    }

    @Override
    public HypervisorNetworkDTO getNetworkVersionById(String id) {
    	return getVersionById(id);
    }

    /**
     * Two queries. The VM's vnics in that session give the network ids, and the networks with
     * those ids in the same session are then fetched. A VM without vnics sends an empty id list.
     */
    @Override
    public List<HypervisorNetworkDTO> getVmVersionNetworksById(String hypervisorId, String versionId) {
    	String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
    	filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	filterWithOps.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	filterWithOps.add(new JsonFilterWithOp("vmId", "=", objId));
    	List<HypervisorVirtualNicDTO> vnics = catalogDataProvider.getVersionsByFilter("vnic", filterWithOps);
    	List <String> networkIds = new ArrayList<String>();
    	for (HypervisorVirtualNicDTO vnic: vnics) {
    		networkIds.add(vnic.getNetworkId());
    	}
    	List<JsonFilterWithOp> jsonFilters = new ArrayList<JsonFilterWithOp>();
    	jsonFilters.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	jsonFilters.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	jsonFilters.add(new JsonFilterWithOp("pk", "IN", networkIds));
		List<HypervisorNetworkDTO> networks = catalogDataProvider.getVersionsByFilter("network", jsonFilters);
    	return networks;
    }

    @Override
    public List<HypervisorVirtualMachineGroupDTO> getVirtualMachineGroupVersions(String id, BaseQueryOptions queryOptions) {
    	return getVersions(null, "vmgroup", id, null, queryOptions, null);
    }

    @Override
    public HypervisorVirtualMachineGroupDTO getVirtualMachineGroupVersionById(String id) {
    	return getVersionById(id);
    }
    
    @Override
    public List<HypervisorVirtualMachineSnapshotDTO> getSnapshotVersions(String id, BaseQueryOptions queryOptions) {
    	return getVersions(null, "vmsnapshot", id, null, queryOptions, null);
    }

    @Override
    public HypervisorVirtualMachineSnapshotDTO getSnapshotVersionById(String id) {
    	return getVersionById(id);
    }

    @Override
    public List<HypervisorVirtualMachineSnapshotDTO> getVmVersionSnapshotsById(String hypervisorId, String versionId) {
    	String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
    	List<JsonFilterWithOp> filters = new ArrayList<>();
        filters.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filters.add(new JsonFilterWithOp("sessionId", "=", sessionId));
        filters.add(new JsonFilterWithOp("vmId", "=", objId));
    	return catalogDataProvider.getVersionsByFilter("vmsnapshot", filters);
    }

    /**
     * Returns true at once when there is no storage location, or when it has neither site storages
     * nor a cloud location and there are no offload filters. Otherwise an object without a
     * property map, or without snapshot ids of either kind, is rejected. The rest is decided by
     * HypervisorProviderVersionCopy.isVersionCopiesInSite.
     */
    private boolean checkObjectSiteAndFilters(HypervisorStorageLocation storageLocation, HypervisorObjectDTO obj, List<JsonFilterWithOp> filters) {
    	if (storageLocation == null || (storageLocation.getSiteStorages() == null
    			&& storageLocation.getCloudLocation() == null
    			&& (filters == null || filters.size() <= 0))) {
		    return true;
		}
        Map<String, Object> properties = catalogDataProvider.getPropertiesFromDomainObject(obj);
        if (properties == null || properties.size() == 0) {
        	return false;
        }
        List<String> cloudSnapshotIds = getCloudSnapshotIdsFromProperties(properties);
        List<StorageSnapshot> storageSnapshots = getStorageSnapshotIdsFromProperties(properties);
        if ((cloudSnapshotIds == null || cloudSnapshotIds.size() == 0) && (storageSnapshots == null || storageSnapshots.size() == 0)) {
        	return false;
        }
        return hypervisorProviderVersionCopy.isVersionCopiesInSite(storageLocation, cloudSnapshotIds, storageSnapshots, filters);
    }

	/**
	 * Returns true when no copy type is requested. When one is requested, it returns false only
	 * for a null object or missing protection info, and true in every other case, whatever
	 * subPolicySubType holds.
	 */
	private boolean isCopyTypeMatched(String copyType, HypervisorObjectDTO obj) {
		if (copyType == null || copyType.isEmpty()) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		ProtectionInfo protectionInfo = obj.getProtectionInfo();
		
		if (protectionInfo == null) {
			return false;
		}
		
		String subPolicySubType = protectionInfo.getSubPolicySubType();
		if (subPolicySubType == null) {
			return true;
		}
		
		return true;
	}
    
    /**
     * Overload with no VM id, used by the typed version listings.
     */
    private <T extends HypervisorObjectDTO> List<T> getVersions(String copyType, String objType, String objId, String objSessionId, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
    	return getVersions(copyType, objType, objId, null, objSessionId, queryOptions, locationParams);
    }

    /**
     * Shared version query. For other types the filter is the pk plus optional storage profile,
     * session and protectionTime filters. Failed records are kept only when the query options ask
     * for them. A version is kept when failed-record mode is on, or when it was protected
     * successfully and passes the site and offload checks; its copy type must also match. Volume
     * versions get storage links.
     */
    private <T extends HypervisorObjectDTO> List<T> getVersions(String copyType, String objType, String objId, String vmId, String objSessionId, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
    	if (objType.equals("attachment")) {
    		// Attachment versions are taken from the versions of the VM given by vmId and matched
    		// on the attachment key.
    		List<HypervisorVirtualMachineDTO> vmVersions = getVersions(copyType, "vm", vmId, null, objSessionId, queryOptions, locationParams);
        	List<HypervisorAttachmentDTO> attachmentVersions = new ArrayList<HypervisorAttachmentDTO>();
        	for (HypervisorVirtualMachineDTO vmVersion: vmVersions) {
        		HypervisorAttachmentDTO attachmentVersion = getAttachmentFromVm(vmVersion, objId);
        		if (attachmentVersion != null) {
        			attachmentVersions.add(attachmentVersion);
        		}
        	}
        	// Raw cast, because T cannot be checked against HypervisorAttachmentDTO at compile
        	// time.
        	return (List<T>) (List) attachmentVersions;
        }
    	boolean isKeepFailedRecordOnly =  HypervisorCatalogUtil.isKeepFailedRecordOnly(queryOptions);
    	List<JsonFilterWithOp> jsonFilter = new ArrayList<>();
    	jsonFilter.add(new JsonFilterWithOp("pk","=",objId));
    	JsonFilterWithOp storageProfileId = HypervisorCatalogUtil.getJsonFilterWithOpFromQueryOptions("storageProfileId", "protectionInfo", queryOptions);
    	if (storageProfileId != null) {
			jsonFilter.add(storageProfileId);
		}
    	if(objSessionId != null) {
    		List<String> sessionIdValue = new ArrayList<String>();
    		sessionIdValue.add(objSessionId);
    		jsonFilter.add(new JsonFilterWithOp("sessionId", "IN", sessionIdValue));
    	}
    	handleProtectionTimeFilter(jsonFilter, queryOptions);
        List<T> objVersions = catalogDataProvider.getVersionsByFilter(objType, jsonFilter, isKeepFailedRecordOnly);
    	List<T> versions = new ArrayList<T>();
		Map<String, List<String>> siteStorages = null;
        HypervisorStorageLocation storageLocation = null;
        if (locationParams != null) {
        	if (locationParams.getSiteId() != null) {
        		siteStorages = storageRestClient.getSiteStorages(securityHelper.getSessionId(), locationParams.getSiteId());
        		// An empty or missing storage answer for the requested site ends the call with no
        		// versions.
        		if (siteStorages == null || siteStorages.size() <= 0) {
        			return versions;
        		}
        	}
        	if (siteStorages != null || locationParams.getCloudId() != null || locationParams.getOffloadPartnerType() != null || locationParams.getOffloadProvider() != null) {
         		storageLocation = new HypervisorStorageLocation(siteStorages, locationParams.getCloudId(), locationParams.getOffloadPartnerType(), locationParams.getOffloadProvider());
        	}
        }
        List<JsonFilterWithOp> filters = HypervisorCatalogUtil.getOffloadJsonFilters(queryOptions, storageLocation);
    	for (T objVersion: objVersions) {
    		if (isKeepFailedRecordOnly || (HypervisorCatalogUtil.isSuccessfullyProtected(objVersion)
    				&& checkObjectSiteAndFilters(storageLocation, objVersion, filters))) { // check site
        		if(isCopyTypeMatched(copyType, objVersion)) { // check copyType
        			if (objVersion instanceof HypervisorVolumeDTO) {
        				HypervisorVolumeDTO volume = (HypervisorVolumeDTO)objVersion;
        				volume.setStorageLinks(getVolumeVersionStorageLink(volume));
        			}
                	versions.add(objVersion);
        		}
        	}
    	}
        return versions;
    }

	/**
	 * Copies every caller filter on protectionInfo.protectionTime unchanged, so both ends of a
	 * time range reach the version query. Null options or filters add nothing.
	 */
	private void handleProtectionTimeFilter(List<JsonFilterWithOp> jsonFilter, BaseQueryOptions queryOptions) {
		if (queryOptions != null) {
			Filters filters = queryOptions.getFilters();
			if (filters != null) {
				filters.getFilterList("protectionInfo.protectionTime")
					.forEach(f -> jsonFilter.add(new JsonFilterWithOp(f.getProperty(), f.getOp(), f.getValue())));
			}
		}
	}

	/**
	 * A request holding the searchVmByMacAddressIncludingAppliance key and a non-null macAddress
	 * skips the filters and asks the catalog context directly, returning zero or one VM. Otherwise
	 * each non-null parameter becomes a regex filter, case-insensitive unless caseSensitive is
	 * set. The protected and failed states add flag filters, and any other state adds none.
	 */
	@Override
    public List<HypervisorVirtualMachineDTO> searchVms(Map<String, Object> searchParams, boolean caseSensitive, boolean fromHLO, String state) {
        List<JsonFilterWithOp> filters = new ArrayList<>();
        if (searchParams.keySet().contains("searchVmByMacAddressIncludingAppliance") && (searchParams.get("macAddress") != null)) {
             List<HypervisorVirtualMachineDTO> vms = new ArrayList<>();
             HypervisorVirtualMachineDTO vm = catalogHypervisor.getVMByMacAddress((String)searchParams.get("macAddress"));
             if (vm != null) {
            	 vms.add(vm);
             }
             return vms;
         }
        for (Map.Entry<String, Object> entry: searchParams.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String pattern = caseSensitive? "REGEX" : "REGEXCASEINSENSITIVE";
            String value = QUERY_CONVERTER.convert(entry.getValue().toString());
            // Backslashes in the converted value are doubled before the filter is serialized; for
            // example, a\b becomes a\\b.
            value = value.replace("\\", "\\\\");
            filters.add(new JsonFilterWithOp(entry.getKey(), pattern, value.trim()));
        }
        if ("protected".equalsIgnoreCase(state)) {
            filters.add(new JsonFilterWithOp("isProtected", "=", "true"));
        }
        if ("failed".equalsIgnoreCase(state)) {
            filters.add(new JsonFilterWithOp("isFailed", "=", "true"));
        }
        if (!fromHLO) {
	        // only return objects that have protection info and a recovery point
	        filters.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
	        filters.add(new JsonFilterWithOp("protectionInfo.recoveryPoint", "EXISTS", (String) null));
		}
        return getObjects("vm", filters, fromHLO);
    }

    /**
     * Searches recovery-point errors for VMs through the catalog's local REST recovery endpoint,
     * with a page size of 200 and child properties embedded. A native admin session is created for
     * the call and deleted in finally on every path. An IllegalArgumentException from the call is
     * printed and null is returned. Unlike searchVms, backslashes are not doubled.
     */
    @Override
    public ResponseEntity<CatalogObjectsResource> searchFailedVms(Map<String, Object> searchParams, boolean caseSensitive, String state) {
    	List<JsonFilterWithOp> filters = new ArrayList<>();
		for (Map.Entry<String, Object> entry: searchParams.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
            String pattern = caseSensitive? "REGEX" : "REGEXCASEINSENSITIVE";
            String value = QUERY_CONVERTER.convert(entry.getValue().toString());
            filters.add(new JsonFilterWithOp(entry.getKey(), pattern, value.trim()));
        }
		filters.add(new JsonFilterWithOp("errObjType", "=", "vm"));
        	
        Map<String, String> uriParam = new HashMap<>();
        uriParam.put("supportedObjectName", "recoverypointerror");
        String uri = "http://localhost:8082/api/endeavour/catalog/recovery/{supportedObjectName}";
        UriComponents builder = null;
		try {
			// The serialized filter is URL-encoded as UTF-8 before it is added as a query
			// parameter.
			builder = UriComponentsBuilder.fromHttpUrl(uri)
			        .queryParam("embed", new Object[] { "(children(properties))"} )
			        .queryParam("pageSize", new Object[] { "200"} )
			        .queryParam("filter", new Object[] { URLEncoder.encode(JsonFilterWithOp.toString(filters.toArray(new JsonFilterWithOp[0])), StandardCharsets.UTF_8.toString()) } ).build();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        HttpHeaders headers=new HttpHeaders();
        SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
        try {
	        headers.set("x-endeavour-sessionid", adminSessionId.getID());
	        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
	        HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
	            
	        ResponseEntity<CatalogObjectsResource> response = null;
	        try {
	              response = new CustomRestTemplate().exchange(builder.toUriString(), HttpMethod.GET, requestEntity, CatalogObjectsResource.class, uriParam);            	 
	        }
	        catch (IllegalArgumentException e) {
	        	System.out.println(e);
	        }
	        
	        return response;
        } finally {
            authService.deleteSession(adminSessionId);
        }
    }

    /**
     * Each value becomes a regex: * turns into .* and one leading and one trailing double or
     * single quote are removed. Example: "web*" in double quotes becomes web.*. No bracket
     * conversion or backslash doubling is done, unlike searchVms. Outside fromHLO only protected
     * volumes with a recovery point match.
     */
    @Override
    public List<HypervisorVolumeDTO> searchVolumes(Map<String, Object> searchParams, boolean caseSensitive, boolean fromHLO) {
        List<JsonFilterWithOp> filters = new ArrayList<>();
        for (Map.Entry<String, Object> entry: searchParams.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String pattern = caseSensitive? "REGEX" : "REGEXCASEINSENSITIVE";
            String value = entry.getValue().toString().replaceAll("\\*", ".*").replaceAll("^\"", "").replaceAll("\"$", "").replaceAll("^'", "").replaceAll("'$", "");
            filters.add(new JsonFilterWithOp(entry.getKey(), pattern, value.trim()));
        }
		if (!fromHLO) {
	        // only return objects that have protection info and a recovery point
	        filters.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
	        filters.add(new JsonFilterWithOp("protectionInfo.recoveryPoint", "EXISTS", (String) null));
		}
        return getObjects("volume",  filters, fromHLO);
    }    

    /**
     * Same value rewriting as searchVolumes, applied to folders.
     */
    @Override
    public List<HypervisorFolderDTO> searchFolders(Map<String, Object> searchParams, boolean caseSensitive, boolean fromHLO) {
        List<JsonFilterWithOp> filters = new ArrayList<>();
        for (Map.Entry<String, Object> entry: searchParams.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String pattern = caseSensitive? "REGEX" : "REGEXCASEINSENSITIVE";
            String value = entry.getValue().toString().replaceAll("\\*", ".*").replaceAll("^\"", "").replaceAll("\"$", "").replaceAll("^'", "").replaceAll("'$", "");
            filters.add(new JsonFilterWithOp(entry.getKey(), pattern, value.trim()));
        }
        if (!fromHLO) {
	        // only return objects that have protection info and a recovery point
	        filters.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
	        filters.add(new JsonFilterWithOp("protectionInfo.recoveryPoint", "EXISTS", (String) null));
		}
        return getObjects("folder",  filters, fromHLO);
    }    

    /**
     * Generic search over any type. It uses FilterWithOp instead of JsonFilterWithOp and reads
     * every match without paging. It then keeps the highest-session row per primary key, as
     * getVirtualDisks does, so each object appears once in HashMap order.
     */
    @Override
    public <T extends HypervisorObjectDTO> List<T> search(String type, Map<String, Object> searchParams, boolean caseSensitive, boolean fromHLO) {
        List<FilterWithOp> filters = new ArrayList<>();
        for (Map.Entry<String, Object> entry: searchParams.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String pattern = caseSensitive? "REGEX" : "REGEXCASEINSENSITIVE";
            String value = entry.getValue().toString().replaceAll("\\*", ".*").replaceAll("^\"", "").replaceAll("\"$", "").replaceAll("^'", "").replaceAll("'$", "");
            filters.add(new FilterWithOp(entry.getKey(), pattern, value.trim()));
        }
		if (!fromHLO) {
	        // only return objects that have protection info and a recovery point
	        filters.add(new FilterWithOp("protectionInfo", "EXISTS", null));
	        filters.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		}
        Map<String, T> objects = new HashMap<>();
		Map<String, String> params = new HashMap<>();
		params.put("filter", FilterWithOp.toString(filters.toArray(new FilterWithOp[] {})));
		List<T> allObjects = catalogDataProvider.getHypervisorObjects(type, params, fromHLO);
		if (allObjects != null) {
	    	for (T object: allObjects) {
		    	T objectInMap = objects.get(object.getPrimaryKey());
		    	if (objectInMap == null || objectInMap.getSessionId() < object.getSessionId()) {
		    		objects.put(object.getPrimaryKey(), object);
		    	}
	    	}
		}
    	return new ArrayList<>(objects.values());
    }

    /**
     * Tag view from the hypervisor root. The location is the hypervisor's location followed
     * directly by its name. The filter property is null, so most child types are scoped only by
     * hypervisor, while tag categories and tags are matched on the location value.
     */
    @Override
	public HypervisorContents getTagContents(String hypervisorId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorManagementServerDTO hypervisor = this.getHypervisorManagementServer(hypervisorId, fromHLO);
		String location = hypervisor.getLocation() + hypervisor.getName(); 
		HypervisorContents contents = getHypervisorTagContents(
				hypervisor.getTagContentChildTypes(), null, location, hypervisorId, null, null, queryOptions);
        return contents;
    }

    /**
     * Location is the category's location plus "/" plus its name. As at the root, only tag
     * categories and tags are matched on it.
     */
    @Override
    public HypervisorContents getTagContentsByTagCategory(String hypervisorId, String categoryId, BaseQueryOptions queryOptions, boolean fromHLO) {
    	HypervisorTagCategoryDTO tagCategory = this.getTagCategory(hypervisorId, categoryId, fromHLO);
		String location = tagCategory.getLocation() + "/" + tagCategory.getName(); 
		HypervisorContents contents = getHypervisorTagContents(
				tagCategory.getTagContentChildTypes(), null, location, hypervisorId, "TAGCATEGORY", categoryId, queryOptions);
        return contents;
    }

    /**
     * Children of a tag are objects whose tags.key matches the tag id. fromHLO is taken from
     * queryOptions.
     */
    @Override
    public HypervisorContents getTagContentsByTag(String hypervisorId, String tagId, BaseQueryOptions queryOptions) {
    	boolean fromHLO = queryOptions.isFromHLO();
    	HypervisorTagDTO tag = this.getTag(hypervisorId, tagId, fromHLO);
		HypervisorContents contents = getHypervisorTagContents(
				tag.getTagContentChildTypes(), "tags.key", tagId, hypervisorId, "TAG", tagId, queryOptions);
        return contents;
    }

    /**
     * Tag view below a folder: children are matched on parentPk equal to the folder id.
     */
    @Override
    public HypervisorContents getTagContentsByFolder(String hypervisorId, String folderId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorFolderDTO folder = this.getFolder(hypervisorId, folderId, fromHLO);
		HypervisorContents contents = getHypervisorTagContents(
				folder.getTagContentChildTypes(), PARENT_PK, folderId, hypervisorId, "FLDR", folderId, queryOptions);
        return contents;
    }

    @Override
    public HypervisorContents getTagContentsByDatacenter(String hypervisorId, String datacenterId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorVirtualDatacenterDTO datacenter = this.getDatacenter(hypervisorId, datacenterId, fromHLO);
		HypervisorContents contents = getHypervisorTagContents(
				datacenter.getTagContentChildTypes(), PARENT_PK, datacenterId, hypervisorId, "DC", datacenterId, queryOptions);
        return contents;
    }

    /**
     * Runs the VM view twice: once with parentPk equal to the hypervisor id and once with the
     * management server's primary key. Both passes share queryOptions, so the second starts from
     * the page window the first left behind, and combine adds both totals.
     */
    @Override
    public HypervisorContents getVmContents(String hypervisorId, BaseQueryOptions queryOptions, boolean fromHLO) {
    	HypervisorManagementServerDTO hypervisor = this.getHypervisorManagementServer(hypervisorId, fromHLO);
    	HypervisorContents contents = new HypervisorContents();
    	contents.combine(getHypervisorVMContents(
    			hypervisor.getVmContentChildTypes(), null, hypervisorId, null, hypervisorId, queryOptions));
    	contents.combine(getHypervisorVMContents(
    			hypervisor.getVmContentChildTypes(), null, hypervisorId, null, hypervisor.getPrimaryKey(), queryOptions));
        return contents;
    }

    /**
     * VM view below a datacenter, using the datacenter's VM child types and parentPk matching.
     */
    @Override
    public HypervisorContents getVmContentsByDatacenter(String hypervisorId, String datacenterId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorVirtualDatacenterDTO datacenter = this.getDatacenter(hypervisorId, datacenterId, fromHLO);
		HypervisorContents contents =  getHypervisorVMContents(
				datacenter.getVmContentChildTypes(), null, hypervisorId, "DC", datacenterId, queryOptions);
        return contents;
    }

	@Override
	public HypervisorContents getVmContentsByHost(String hypervisorId, String hostId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorHostDTO host = this.getHost(hypervisorId, hostId, fromHLO);
		HypervisorContents contents =  getHypervisorVMContents(
				host.getVmContentChildTypes(), null, hypervisorId, "HOST", hostId, queryOptions);
		return contents;
	}

    @Override
    public HypervisorContents getVmContentsByFolder(String hypervisorId, String folderId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorFolderDTO folder = this.getFolder(hypervisorId, folderId, fromHLO);
		HypervisorContents contents =  getHypervisorVMContents(
				folder.getVmContentChildTypes(), null, hypervisorId, "FLDR", folderId, queryOptions);
        return contents;
    }

    /**
     * A null child-type list is replaced with an empty one, which gives an empty result with size
     * 0 instead of a failure in the loop.
     */
    @Override
    public HypervisorContents getVmContentsByVmGroup(String hypervisorId, String vmGroupId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorVirtualMachineGroupDTO vmGroup = this.getVirtualMachineGroup(hypervisorId, vmGroupId, fromHLO);
		if (vmGroup.getVmContentChildTypes() == null) {
			vmGroup.setVmContentChildTypes(Collections.emptyList());
		}
		HypervisorContents contents =  getHypervisorVMContents(
				vmGroup.getVmContentChildTypes(), null, hypervisorId, "VMGRP", vmGroupId, queryOptions);
        return contents;
    }

    /**
     * Storage view from the root, matching children on the hypervisor location followed directly
     * by its name.
     */
    @Override
    public HypervisorContents getStorageContents(String hypervisorId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorManagementServerDTO hypervisor = this.getHypervisorManagementServer(hypervisorId, fromHLO);
		String location = hypervisor.getLocation() + hypervisor.getName(); 
		HypervisorContents contents = getHypervisorStorageContents(hypervisor.getStorageContentChildTypes(), location, hypervisorId, null, null, queryOptions);
        return contents;
    }

    /**
     * Storage view below a datacenter, matched on the datacenter's location plus "/" plus its
     * name.
     */
    @Override
    public HypervisorContents getStorageContentsByDatacenter(String hypervisorId, String datacenterId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorVirtualDatacenterDTO datacenter = this.getDatacenter(hypervisorId, datacenterId, fromHLO);
		String location = datacenter.getLocation() + "/" + datacenter.getName(); 
		HypervisorContents contents = getHypervisorStorageContents(
				datacenter.getStorageContentChildTypes(), location, hypervisorId, "DC", datacenterId, queryOptions);
        return contents;
    }

    @Override
    public HypervisorContents getStorageContentsByHost(String hypervisorId, String hostId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorHostDTO host = this.getHost(hypervisorId, hostId, fromHLO);
		String location = host.getLocation() + "/" + host.getName(); 
		HypervisorContents contents = getHypervisorStorageContents(
				host.getStorageContentChildTypes(), location, hypervisorId, "HOST", hostId, queryOptions);
        return contents;
    }

    @Override
    public HypervisorContents getStorageContentsByFolder(String hypervisorId, String folderId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorFolderDTO folder = this.getFolder(hypervisorId, folderId, fromHLO);
		String location = folder.getLocation() + "/" + folder.getName(); 
		HypervisorContents contents = getHypervisorStorageContents(
				folder.getStorageContentChildTypes(), location, hypervisorId, "HOST", folderId, queryOptions);
        return contents;
    }
    
    /**
     * For args with a session id, "0" means the object's latest session. Each session's VMs are
     * loaded once and cached. A VM matching an arg is moved from the cached list into the result,
     * so it is returned once even when several args of that session match it. Args without a
     * session id contribute VM keys (directly for VM, through the vdisk's VMs for VDISK), and
     * every version of those VMs is added.
     */
    @Override
    public List<HypervisorVirtualMachineDTO> getVmsAssociated(HypervisorAssociatedArgs[] args){
    	List<HypervisorVirtualMachineDTO> rVms = new ArrayList<HypervisorVirtualMachineDTO>();
    	Map<String, List<HypervisorVirtualMachineDTO>> map = new HashMap<String, List<HypervisorVirtualMachineDTO>>();

    	for(HypervisorAssociatedArgs arg : args) {
    		if(arg.getSessionId() != null) {
    			List<HypervisorVirtualMachineDTO> aVms;
    			String sessionId = null;
    			if(arg.getSessionId().equals("0")) {
    				sessionId = catalogDataProvider.getLatestSessionId(arg.getType().toString(), arg.getId());
    			}else {
    				sessionId = arg.getSessionId();
    			}

    			if(map.containsKey(sessionId)) {
    				aVms = map.get(sessionId);
    			}else {
    				aVms = catalogDataProvider.getObjectsBySession("vm", sessionId);
    				map.put(sessionId, aVms);
    			}
    			for(Iterator<HypervisorVirtualMachineDTO> iter = aVms.iterator(); iter.hasNext();) {
    				HypervisorVirtualMachineDTO vm = iter.next();
    				if(checkAssoc(vm, arg.getType(), arg.getId())) {
    					rVms.add(vm);
    					iter.remove();
    				}
    			}
    		}
    	}

    	Set<String> vmIds = new HashSet<String>();
    	for(HypervisorAssociatedArgs arg: args) { 
    		if (arg.getSessionId() == null) {
    			Set<String> aVmIds = getVmIds(arg.getType(), arg.getId());
    			vmIds.addAll(aVmIds);
    		}
    	}

    	if(vmIds.size() > 0 ) {
    		List<HypervisorVirtualMachineDTO> vmsAllVersions = queryVmsAllVersions(vmIds); 	
    		rVms.addAll(vmsAllVersions);
    	}
    	return rVms;
    }

    /**
     * Only VM and VDISK produce keys here. Any other association type gives an empty set.
     */
    private Set<String> getVmIds(HypervisorAssociatedArgs.Type assocType, String id){
    	Set<String> vmIds = new HashSet<String>();

    	switch (assocType) {
    	case VM: {
    		vmIds.add(id);
    		break;
    	}
    	case VDISK: {
    		Set<String> vms = getVdiskVmPksById(id);
    		for(String vm : vms) {
    			vmIds.add(vm);
    		}
    		break;
    	}
    	}
    	return vmIds;
    }

    /**
     * Reads the vdisk, then every current vdisk row with the same primary key, and returns their
     * distinct VM ids.
     */
    private Set<String> getVdiskVmPksById(String vdiskId){
    	Set<String> result = new HashSet<String>();
    	HypervisorVirtualDiskDTO obj = getObject("vdisk", vdiskId, false);
    	String vdiskPk = obj.getPrimaryKey();

    	if(vdiskPk != null) {
    		List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
    		filterWithOps.add(new JsonFilterWithOp("pk", "=", vdiskPk));
    		List<HypervisorVirtualDiskDTO> vdisks = getObjects("vdisk", filterWithOps, false);
    		for(HypervisorVirtualDiskDTO vdisk : vdisks) {
    			result.add(vdisk.getVmId());
    		}
    	}
    	return result;
    }

    /**
     * VM matches on its key, ignoring case. FOLDER matches the VM's folder key or a metadata path
     * containing "/FLDR:" plus the id; VMGROUP needs "/VMGROUP:" plus the id. Example: path
     * "/DC:d1/FLDR:f3" matches FOLDER f3. VOLUME matches any volume summary key; other types give
     * false.
     */
    private boolean checkAssoc(HypervisorVirtualMachineDTO vm, HypervisorAssociatedArgs.Type assocType, String id) {
    	switch(assocType) {
    	case VM: {
    		if(id.equalsIgnoreCase(vm.getPrimaryKey())) {
    			return true;
    		}
    		break;
    	}
    	case FOLDER: {
    		String parentFolderId = vm.getHypervisorFolderKey();
    		if(parentFolderId.equalsIgnoreCase(id)) {
    			return true;
    		}
    	}
    	// FOLDER falls through to also match on the metadata path
    	case VMGROUP: {
    		String metadataPath = vm.getMetadataPath();
    		if(metadataPath != null && metadataPath.contains((assocType == HypervisorAssociatedArgs.Type.FOLDER ? "/FLDR:" : "/VMGROUP:") + id)) {
    			return true;
    		}
    		break;
    	}
    	case VOLUME: {
    		for(ObjectSummary volume: vm.getVolumes()) {
    			if(id.equalsIgnoreCase(volume.getKey())) {
    				return true;
    			}
    		}
    		break;
    	}
    	}
    	return false;
    }

    /**
     * One IN filter over all the keys, returning every stored version of each VM.
     */
    private List<HypervisorVirtualMachineDTO> queryVmsAllVersions(Set<String> vmIds) {
    	List<String> ids = new ArrayList<String>();
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
    	for(String id : vmIds) {
    		ids.add(id);
    	}

    	filterWithOps.add(new JsonFilterWithOp("pk", "IN", ids));

    	return catalogDataProvider.getVersionsByFilter("vm", filterWithOps);
    }

    /**
     * Index 0 of views selects VM folders, index 1 datastore folders and index 2 host folders for
     * the folder-type filter. The VM view matches children on parentPk equal to parentId.
     */
    private HypervisorContents getHypervisorVMContents(Collection<String> childTypes, String location, String hypervisorId, String parentType, String parentId, BaseQueryOptions queryOptions) {
    	boolean[] views = new boolean[4];
    	views[0] = true;
    	return getHypervisorContents(childTypes, parentType, parentId, PARENT_PK, parentId, hypervisorId, queryOptions, views);
    }

    /**
     * Storage view: children match on the location path, and only datacenter and datastore folders
     * are included.
     */
    private HypervisorContents getHypervisorStorageContents(Collection<String> childTypes, String location, String hypervisorId, String parentType, String parentId, BaseQueryOptions queryOptions) {
    	boolean[] views = new boolean[4];
    	views[1] = true;
    	return getHypervisorContents(childTypes, parentType, parentId, LOCATION, location, hypervisorId, queryOptions, views);
    }

    /**
     * Tag view: VM, datastore and host folders are all allowed, and the filter property and value
     * come from the caller.
     */
    private HypervisorContents getHypervisorTagContents(Collection<String> childTypes, String filterProperty, String filterValue, String hypervisorId, String parentType, String parentId, BaseQueryOptions queryOptions) {
    	boolean[] views = new boolean[4];
    	views[0] = true;
    	views[1] = true;
    	views[2] = true;
    	return getHypervisorContents(childTypes, parentType, parentId, filterProperty, filterValue, hypervisorId, queryOptions, views);
    }
    
    /**
     * Host view: only host folders are allowed. Three slots are enough, because
     * getHypervisorContents reads only indexes 0 to 2.
     */
    private HypervisorContents getHypervisorHostContents(Collection<String> childTypes, String filterProperty, String filterValue, String hypervisorId, String parentType, String parentId, BaseQueryOptions queryOptions) {
    	boolean[] views = new boolean[3];
    	views[2] = true;
    	return getHypervisorContents(childTypes, parentType, parentId, filterProperty, filterValue, hypervisorId, queryOptions, views);
    }
    
    /**
     * For each child type in order, adds its full count to total and appends one page of its
     * objects. The window in queryOptions is then rewritten: start becomes start minus total, and
     * size becomes the page size minus objects gathered so far, both floored at 0. Example: start
     * 0, size 50 and 30 VMs leaves folders a window of 20 from start 0. Unknown child types add
     * nothing. The caller's queryOptions keeps the final window.
     */
    private HypervisorContents getHypervisorContents(Collection<String> childTypes, String parentType, String parentId, String filterProperty, String filterValue, String hypervisorId, BaseQueryOptions queryOptions, boolean[] views) {
		int total = 0;
		int dataCount = queryOptions.getPageSize();
		List<HypervisorObjectDTO> contents = new ArrayList<HypervisorObjectDTO>();
		boolean fromHLO = queryOptions.isFromHLO();
		//get total records of the paging, and paged results of contents
		for (String childType: childTypes) {
			int size = 0;
			int skipCount = queryOptions.getPageStartIndex();
			switch (childType) {
				case "VM":
					size = this.getContentVirtualMachineCount(hypervisorId, filterProperty, filterValue, fromHLO).intValue();
					total += size;
					contents.addAll(this.getContentVirtualMachines(hypervisorId, parentType, parentId, filterProperty, filterValue, queryOptions, fromHLO));
					break;
				case "VMGRP":
					size = this.getContentVirtualMachineGroupCount(hypervisorId, filterProperty, filterValue, fromHLO).intValue();
					total += size;
					contents.addAll(this.getContentVirtualMachineGroups(hypervisorId, parentType, parentId, filterProperty, filterValue, queryOptions, fromHLO));
					break;
				case "FLDR":
					size = this.getContentFolderCount(hypervisorId, filterProperty, filterValue, views[0], views[1], views[2], fromHLO).intValue();
					total += size;
					contents.addAll(this.getContentFolders(hypervisorId, parentType, parentId, filterProperty, filterValue, views[0], views[1], views[2], queryOptions, fromHLO));
					break;
				case "CLUST":
					size = this.getContentClusterCount(hypervisorId, filterProperty, filterValue, fromHLO).intValue();
					total += size;
					contents.addAll(this.getContentClusters(hypervisorId, filterProperty, filterValue, queryOptions, fromHLO));
					break;
				case "HOST":
					size = this.getContentHostCount(hypervisorId, filterProperty, filterValue, fromHLO).intValue();
					total += size;
					contents.addAll(this.getContentHosts(hypervisorId, parentType, parentId, filterProperty, filterValue, queryOptions, fromHLO));
					break;
				case "DC":
					size = this.getContentDatacenterCount(hypervisorId, filterProperty, filterValue, fromHLO).intValue();
					total += size;
					contents.addAll(this.getContentDatacenters(hypervisorId, parentId, filterProperty, filterValue, queryOptions, fromHLO));
					break;
				case "VOL":
					size = this.getContentVolumeCount(hypervisorId, filterProperty, filterValue, fromHLO).intValue();
					total += size;
					contents.addAll(this.getContentVolumes(hypervisorId, parentType, parentId, filterProperty, filterValue, queryOptions, fromHLO));
					break;
                case "TAGCATEGORY":
                    size = this.getContentTagCategoryCount(hypervisorId, filterValue, fromHLO).intValue();
                    total += size;
                    contents.addAll(this.getContentTagCategories(hypervisorId, null, null, filterValue, queryOptions, fromHLO));
                    break;
                case "TAG":
                    size = this.getContentTagCount(hypervisorId, filterValue, fromHLO).intValue();
                    total += size;
                    contents.addAll(this.getContentTags(hypervisorId, null, null, filterValue, queryOptions));
                    break;
			}
			queryOptions.setPageStartIndex((skipCount - total) > 0? (skipCount - total) : 0);
			queryOptions.setPageSize((dataCount - contents.size()) > 0? (dataCount - contents.size()) : 0);
		}
		
		return new HypervisorContents(contents, total);
    }

	/**
	 * VOLUME args give volume keys directly. Other args have their session resolved ("0" meaning
	 * latest) and written back into the arg, and their VMs come from getVmsAssociated. Each VM's
	 * volume keys are recorded under the VM's session. Args without a session id are ignored. All
	 * collected ids and sessions are queried at once.
	 */
	@Override
	public List<HypervisorVolumeDTO> getVolumesAssociated(HypervisorAssociatedArgs[] args){

		List<HypervisorAssociatedArgs> indirect = new ArrayList<HypervisorAssociatedArgs>();
		SessionAndObjectMap ids = new SessionAndObjectMap();

		for(HypervisorAssociatedArgs arg : args) {
			if(arg.getSessionId() != null) {
				String sessionId = null;

				if(arg.getSessionId().equals("0")) {
					sessionId = catalogDataProvider.getLatestSessionId(arg.getType().toString(), arg.getId());
				}else {
					sessionId = arg.getSessionId();
				}

				if(arg.getType() == HypervisorAssociatedArgs.Type.VOLUME) {
					ids.put(sessionId, arg.getId());
				}else {
					arg.setSessionId(sessionId);
					indirect.add(arg);
				}
			}
		}

		if(!indirect.isEmpty()) {
			List<HypervisorVirtualMachineDTO> vms = getVmsAssociated(indirect.toArray(new HypervisorAssociatedArgs[indirect.size()]));
			for(HypervisorVirtualMachineDTO vm : vms) {
				if(vm.getVolumes() != null) {
					Object sessionId = vm.getSessionId();
					if(sessionId != null) {
						for(ObjectSummary volume : vm.getVolumes()) {
							ids.put(sessionId.toString(), volume.getKey());
						}
					}
				}
			}
		}
		return queryVersionsByIds("volume", "pk", ids);
	}

	/**
	 * VM args give VM keys directly, and other args are resolved to VMs as in
	 * getVolumesAssociated. The vnics of those VMs are read, and their network ids and sessions
	 * then select the network versions.
	 */
	@Override
	public List<HypervisorNetworkDTO> getNetworksAssociated(HypervisorAssociatedArgs[] args){

		SessionAndObjectMap vmIds = new SessionAndObjectMap();
		List<HypervisorAssociatedArgs> indirect = new ArrayList<HypervisorAssociatedArgs>();

		for(HypervisorAssociatedArgs arg : args) {
			if(arg.getSessionId() != null) {
				String sessionId = null;

				if(arg.getSessionId().equals("0")) {
					sessionId = catalogDataProvider.getLatestSessionId(arg.getType().toString(), arg.getId());
				}else {
					sessionId = arg.getSessionId();
				}

				if(arg.getType() == HypervisorAssociatedArgs.Type.VM) {
					vmIds.put(sessionId, arg.getId());
				}else {
					arg.setSessionId(sessionId);
					indirect.add(arg);
				}
			}
		}

		if(!indirect.isEmpty()) {
			List<HypervisorVirtualMachineDTO> vms = getVmsAssociated(indirect.toArray(new HypervisorAssociatedArgs[indirect.size()]));
			for(HypervisorVirtualMachineDTO vm : vms) {
				if(vm.getSessionId() != null) {
					vmIds.put(vm.getSessionId().toString(), vm.getPrimaryKey());
				}
			}
		}
		List<HypervisorVirtualNicDTO> vnics = queryVersionsByIds("vnic", "vmId", vmIds);

		SessionAndObjectMap networkIds = new SessionAndObjectMap();
		for(HypervisorVirtualNicDTO vnic : vnics) {
			String sessionId = vnic.getSessionId().toString();
			String networkId = vnic.getNetworkId();
			if(sessionId != null && !sessionId.isEmpty() && networkId != null && !networkId.isEmpty()) {
				networkIds.put(sessionId, networkId);
			}
		}
		return queryVersionsByIds("network", "pk" , networkIds);
	}
	
	/**
	 * Returns the text before the first dot; for example, "k1.42" gives "k1".
	 */
	private String extractPrimaryKey(String id) {
		String[] elements = id.split("\\.");
		if (elements == null || elements.length == 0) {
			return null;
		}
		return elements[0];
	}

	/**
	 * Same resolution as getNetworksAssociated, but returns the vdisk versions of the VMs by vmId.
	 */
	@Override
	public List<HypervisorVirtualDiskDTO> getVdisksAssociated(HypervisorAssociatedArgs[] args){

		SessionAndObjectMap vmIds = new SessionAndObjectMap();
		List<HypervisorAssociatedArgs> indirect = new ArrayList<HypervisorAssociatedArgs>();

		for(HypervisorAssociatedArgs arg : args) {
			if(arg.getSessionId() != null) {
				String sessionId = null;

				if(arg.getSessionId().equals("0")) {
					sessionId = catalogDataProvider.getLatestSessionId(arg.getType().toString(), arg.getId());
				}else {
					sessionId = arg.getSessionId();
				}

				if(arg.getType() == HypervisorAssociatedArgs.Type.VM) {
					vmIds.put(sessionId, arg.getId());
				}else {
					arg.setSessionId(sessionId);
					indirect.add(arg);
				}
			}
		}

		if(!indirect.isEmpty()) {
			List<HypervisorVirtualMachineDTO> vms = getVmsAssociated(indirect.toArray(new HypervisorAssociatedArgs[indirect.size()]));
			for(HypervisorVirtualMachineDTO vm : vms) {
				if(vm.getSessionId() != null) {

					vmIds.put(vm.getSessionId().toString(), vm.getPrimaryKey());
				}

			}
		}
		return queryVersionsByIds("vdisk", "vmId", vmIds);
	}

	/**
	 * Sends two separate IN filters, one on the id property and one on sessionId, built from all
	 * ids and all sessions in the map. The pairs are not matched per session, so a row with one
	 * session's id and another collected session also qualifies. An empty id or session set
	 * returns an empty list without querying.
	 */
	private <T extends HypervisorObjectDTO> List<T> queryVersionsByIds(String objectType, String idType, SessionAndObjectMap vmIdsMap) {
		List<String> ids = new ArrayList<String>();
		List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();

		for(String id : vmIdsMap.getObjectIds()) {
			ids.add(id);
		}

		if(ids.size() > 0) {
			filterWithOps.add(new JsonFilterWithOp(idType, "IN", ids));

			ids.clear();

			for(String id : vmIdsMap.getSessionIds()) {
				ids.add(id);
			}

			if(ids.size() > 0) {
				filterWithOps.add(new JsonFilterWithOp("sessionId", "IN", ids));

				return catalogDataProvider.getVersionsByFilter(objectType, filterWithOps);
			}
		}
		return new ArrayList<>();
	}

	/**
	 * Tag categories get flags = 0 and hypervisorKey scoping after the caller's filters.
	 */
	@Override
	public List<HypervisorTagCategoryDTO> getTagCategories(String hypervisorId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
        return getObjects("tagcategory", filterWithOps, fromHLO);
	}

	@Override
	public HypervisorTagCategoryDTO getTagCategory(String hypervisorId, String categoryId, boolean fromHLO) {
		return getObject("tagcategory", categoryId, fromHLO);
	}

	/**
	 * Tags get flags = 0, hypervisorKey scoping and an optional categoryId filter after the
	 * caller's filters.
	 */
	@Override
	public List<HypervisorTagDTO> getTags(String hypervisorId, String categoryId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
    	if (categoryId != null) {
    		filterWithOps.add(new JsonFilterWithOp("categoryId", "=", categoryId));
    	}
        return getObjects("tag", filterWithOps, fromHLO);
	}

	@Override
	public HypervisorTagDTO getTag(String hypervisorId, String tagId, boolean fromHLO) {
		return getObject("tag", tagId, fromHLO);
	}

	@Override
	public List<HypervisorTagCategoryDTO> getTagCategoryVersions(String copyType, String id, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
		return getVersions(copyType, "tagcategory", id, null, queryOptions, locationParams);
	}

	@Override
	public HypervisorTagCategoryDTO getTagCategoryVersionById(String id) {
		return getVersionById(id);
	}

	@Override
	public List<HypervisorTagDTO> getTagVersions(String copyType, String id, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams) {
		return getVersions(copyType, "tag", id, null, queryOptions, locationParams);
	}

	@Override
	public HypervisorTagDTO getTagVersionById(String id) {
		return getVersionById(id);
	}

	/**
	 * Unchecked cast; T is fixed by the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T extends HypervisorObjectDTO> T getObject(String type, String id, boolean fromHLO) {
    	return (T) catalogDataProvider.getObject(type, id, fromHLO);
    }

	/**
	 * Uses query options built from an empty map, so paging and sorting take the BaseQueryOptions
	 * defaults.
	 */
	private <T extends HypervisorObjectDTO> List<T> getObjects(String type, List<JsonFilterWithOp> filterWithOps, boolean fromHLO) {
		return getObjects(type, filterWithOps, new BaseQueryOptions(Collections.emptyMap()), fromHLO);
	}
	
	private <T extends HypervisorObjectDTO> List<T> getObjects(String type, List<JsonFilterWithOp> filterWithOps, BaseQueryOptions queryOptions, boolean fromHLO) {
        return getObjects(type, filterWithOps, null, queryOptions, fromHLO);
    }
    
    /**
     * Sends sort (only when sorters exist), filter and optional fields as serialized string
     * parameters, with the page start and size passed separately. A null answer becomes an empty
     * list, which is why the content fetchers' own null checks never fire.
     */
    @SuppressWarnings("unchecked")
    private <T extends HypervisorObjectDTO> List<T> getObjects(String type, List<JsonFilterWithOp> filterWithOps, List<JsonFilterWithOp> fieldsWithOps, BaseQueryOptions queryOptions, boolean fromHLO) {
		int skipCount = queryOptions.getPageStartIndex();
		int dataCount = queryOptions.getPageSize();
		Sorters sorters = queryOptions.getSorters();
		Map<String, String> params = new HashMap<>();
		if (sorters != null && sorters.getSorters() != null) {
			params.put("sort", Sorter.toString(sorters.getSorters()));
		}
		params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));
		if(fieldsWithOps != null && !fieldsWithOps.isEmpty()) {
			params.put("fields", JsonFilterWithOp.toString(fieldsWithOps.toArray(new JsonFilterWithOp[0])));
		}
		List<T> objectList = (List<T>) (List<?>) catalogDataProvider.getHypervisorObjects(type, params, skipCount, dataCount, fromHLO);
		if (objectList == null) {
			return Collections.emptyList();
		}
        return objectList;
    }
    
    /**
     * Sends only the serialized filter and returns the data provider's count for that type.
     */
    private Long getTotalRecords(String type, List<JsonFilterWithOp> filterWithOps, boolean fromHLO) {
		Map<String, String> params = new HashMap<>();
		params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));
		Long totalRecords = catalogDataProvider.getTotalRecords(type, params, fromHLO);
		return totalRecords;
	}

    /**
     * Tags attached to an object are those whose associatedObjects contain the object's metadata
     * path. If objectId is given but the object is not found, the query runs without that
     * condition and returns every tag in scope.
     */
    @Override
    public <T extends HypervisorObjectDTO> List<HypervisorTagDTO> getObjectAttachedTags(String hypervisorId, String objectType, String objectId, Filters filters, boolean fromHLO) {
    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
    	if (filters != null && filters.getFilters() != null) {
	    	for (FilterWithOp filter: filters.getFilters()) {
	    		if (!"storageProfileName".equals(filter.getProperty())) {
	    			filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
	    		}
	    	}
    	}
    	filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
    	if (hypervisorId != null) {
    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
    	}
		if (objectId != null) {
			T object = getObject(objectType, objectId, fromHLO);
			if (object != null) {
		        filterWithOps.add(new JsonFilterWithOp("associatedObjects", "in", object.getMetadataPath()));
			}
		}
        return getObjects("tag", filterWithOps, fromHLO);
	}
    
    /**
     * Reverse lookup: the tag's associated paths are matched against metadataPath of objects of
     * the given type. A tag without paths yields an empty list.
     */
    @Override
    public <T extends HypervisorObjectDTO> List<T> getObjectsByAttachedTag(String hypervisorId, String objectType, String tagId, boolean fromHLO) {
		HypervisorTagDTO tag = getTag(hypervisorId, tagId, fromHLO);
    	List<String> associatedPaths = tag.getAssociatedObjects();
    	if (associatedPaths != null && associatedPaths.size() > 0) {
	    	List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
	    	if (hypervisorId != null) {
	    		filterWithOps.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
	    	}
	    	filterWithOps.add(new JsonFilterWithOp("metadataPath", "IN", associatedPaths));
			return getObjects(objectType, filterWithOps, fromHLO);
    	}
    	return new ArrayList<>();
    }

    /**
     * Objects of objectType in the tag version's session whose tags.key includes the tag's key.
     */
    @Override
    public <T extends HypervisorObjectDTO> List<T> getTagVersionObjectsById(String hypervisorId, String versionId, String objectType) {
    	String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
    	HypervisorTagDTO tag = (HypervisorTagDTO) getVersionById(versionId);
    	List<JsonFilterWithOp> filters = new ArrayList<>();
        filters.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filters.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	filters.add(new JsonFilterWithOp("tags.key", "IN", tag.getPrimaryKey()));
    	return catalogDataProvider.getVersionsByFilter(objectType, filters);
    }
    
    /**
     * Reads all tags of the session and keeps those listed in the VM version's tag summaries. A
     * tag listed twice on the VM is added twice.
     */
    @Override
    public List<HypervisorTagDTO> getVmVersionTagsById(String hypervisorId, String versionId) {
        String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
        List<HypervisorTagDTO> tags = new ArrayList<>();
    	HypervisorVirtualMachineDTO vmVersion = getVmVersionById(versionId);
    	List<JsonFilterWithOp> filters = new ArrayList<>();
        filters.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filters.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	List<HypervisorTagDTO> sessionTags = catalogDataProvider.getVersionsByFilter("tag", filters);
    	for (HypervisorTagDTO tag: sessionTags) {
    		for (ObjectSummary vmtags: vmVersion.getTags()) {
    			if (vmtags.getKey().equals(tag.getPrimaryKey())) {
    				tags.add(tag);
    			}
    		}
    	}
        return tags;
    }

    /**
     * Finds the tag version's category in the same session by the category key. When none is found
     * it throws HypervisorObjectNotFoundException.
     */
    @Override
    public HypervisorTagCategoryDTO getTagVersionTagCategoryById(String hypervisorId, String versionId) {
        String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
    	HypervisorTagDTO tag = (HypervisorTagDTO) getVersionById(versionId);
    	List<JsonFilterWithOp> filters = new ArrayList<>();
        filters.add(new JsonFilterWithOp("hypervisorKey", "=", hypervisorId));
        filters.add(new JsonFilterWithOp("sessionId", "=", sessionId));
    	filters.add(new JsonFilterWithOp("pk", "=", tag.getTagCategory().getKey()));
    	List<HypervisorTagCategoryDTO> tagCategories = catalogDataProvider.getVersionsByFilter("tagcategory", filters);
    	if (tagCategories.size() > 0) {
    		return tagCategories.get(0);
    	}
    	throw new HypervisorObjectNotFoundException("No tag category found.");
    }

    /**
     * Runs the host view twice, with parentPk equal to the hypervisor id and then to the
     * management server's primary key. Both passes share queryOptions, and combine adds both
     * totals.
     */
    @Override
    public HypervisorContents getHostContents(String hypervisorId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorManagementServerDTO hypervisor = this.getHypervisorManagementServer(hypervisorId, fromHLO);
    	HypervisorContents contents = new HypervisorContents();
    	contents.combine(getHypervisorHostContents(hypervisor.getHostContentChildTypes(), "parentPk", hypervisorId, hypervisorId, null, hypervisorId, queryOptions));
    	contents.combine(getHypervisorHostContents(hypervisor.getHostContentChildTypes(), "parentPk", hypervisor.getPrimaryKey(), hypervisorId, null, hypervisor.getPrimaryKey(), queryOptions));
        return contents;
    }

    /**
     * Host view below a datacenter, matched on parentPk equal to the datacenter id.
     */
    @Override
    public HypervisorContents getHostContentsByDatacenter(String hypervisorId, String datacenterId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorVirtualDatacenterDTO datacenter = this.getDatacenter(hypervisorId, datacenterId, fromHLO);
		HypervisorContents contents = new HypervisorContents();
		contents.combine(getHypervisorHostContents(
				datacenter.getHostContentChildTypes(), "parentPk", datacenterId, hypervisorId, "DC", datacenterId, queryOptions));
        return contents;
    }

    @Override
    public HypervisorContents getHostContentsByFolder(String hypervisorId, String folderId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorFolderDTO folder = this.getFolder(hypervisorId, folderId, fromHLO);
		HypervisorContents contents = new HypervisorContents();
		contents.combine(getHypervisorHostContents(
				folder.getHostContentChildTypes(), "parentPk", folderId, hypervisorId, "FLDR", folderId, queryOptions));
        return contents;
    }

    /**
     * Host view below a cluster, matched on parentPk equal to the cluster id.
     */
    @Override
    public HypervisorContents getHostContentsByCluster(String hypervisorId, String clusterId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorClusterDTO cluster = this.getCluster(hypervisorId, clusterId, fromHLO);
		HypervisorContents contents = new HypervisorContents();
		contents.combine(getHypervisorHostContents(
				cluster.getHostContentChildTypes(), "parentPk", clusterId, hypervisorId, "CLUST", clusterId, queryOptions));
        return contents;
    }

    /**
     * Result of a content view: the gathered objects and the summed count across child types,
     * which can exceed the number of objects when only one page is returned. It is a non-static
     * inner class.
     */
    public class HypervisorContents{
		List<HypervisorObjectDTO> objects;
		Integer size;

		/**
		 * Starts with an empty mutable list and size 0, so combine works on a fresh instance.
		 */
		public HypervisorContents() {
			this.objects = new ArrayList<>();
			this.size = 0;
		}
		
		public HypervisorContents(List<HypervisorObjectDTO> objects, Integer size) {
			this.objects = objects;
			this.size = size;
		}
		
		public List<HypervisorObjectDTO> getObjects() {
			return objects;
		}
		
		public void setObjects(List<HypervisorObjectDTO> objects) {
			this.objects = objects;
		}
		
		public Integer getSize() {
			return size;
		}
		
		public void setSize(Integer size) {
			this.size = size;
		}
		
		/**
		 * Appends the other result's objects and adds its size.
		 */
		public void combine(HypervisorContents contents) {
			this.objects.addAll(contents.getObjects());
			this.size += contents.getSize();
		}
    }

    @Override
    public HypervisorCatalogDataProvider getCatalogDataProvider() {
    	return catalogDataProvider;
    }

    /**
     * Children of the host are matched on hypervisorHostKey equal to the host id. The host's VM
     * child types are used with the host-folder view.
     */
    @Override
	public HypervisorContents getHostContentsByHost(String hypervisorId, String hostId, BaseQueryOptions queryOptions, boolean fromHLO) {
		HypervisorHostDTO host = this.getHost(hypervisorId, hostId, fromHLO);
		List<String> vmContentChildTypes = new ArrayList<String>();
		vmContentChildTypes.add("VM");
		HypervisorContents contents = getHypervisorHostContents(
				host.getVmContentChildTypes(), HYPERVISOR_HOST_KEY, hostId, hypervisorId, "HOST", hostId, queryOptions);

		return contents;
	}

    @Override
    public List<StorageCatalogSnapshot> findAllSnapshots() {
        return catalogDataProvider.getAllSnapshotCopies();
    }

    @Override
    public List<StorageCatalogSnapshot> findAllSnapshots(List<JsonFilterWithOp> filters) {
        return catalogDataProvider.getAllSnapshotCopies(filters);
    }
}
