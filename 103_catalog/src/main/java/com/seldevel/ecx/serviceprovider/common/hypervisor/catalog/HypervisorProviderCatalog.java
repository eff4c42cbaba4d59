/*
 * Declares catalog lookups for hypervisor inventory, backup copies and object versions, and every
 * method returns data, with none declared void. Most live inventory lookups come in list and
 * single pairs keyed by a serverId, with a trailing boolean that chooses whether version data is
 * included. Version lookups split three ways: history queries keyed by a model key or a name,
 * single-version fetches keyed by a catalogId alone, and serverId-plus-catalogId calls that expand
 * one version into related objects. The contents methods return a type nested in
 * HypervisorProviderCatalogImpl, so this interface compiles only alongside that class.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorRecoveryPoint;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopySite;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorLocationParams;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.syncsort.dp.xsb.commons.type.CustomEntry;

import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * The DTO types used without imports, such as HypervisorManagementServerDTO and
 * HypervisorClusterDTO, resolve from this same package, while HypervisorObjectDTO, the bound for
 * the generic methods, comes from the dto package.
 */
public interface HypervisorProviderCatalog {

	/**
	 * Management servers are the only inventory type queried without a serverId; the single lookup
	 * takes the server's own id instead.
	 */
	public List<HypervisorManagementServerDTO> getHypervisorManagementServers(Filters filters, boolean includeVersion);
	public HypervisorManagementServerDTO getHypervisorManagementServer(String id, boolean includeVersion);

	/**
	 * The owning serverId and the clusterId are both plain Strings, so a call that swaps them
	 * still compiles.
	 */
	public List<HypervisorClusterDTO> getClusters(String serverId, Filters filters, boolean includeVersion);
	public HypervisorClusterDTO getCluster(String serverId, String clusterId, boolean includeVersion);
		
	/**
	 * The two overloads differ only by the trailing isRootContext flag, and the shorter form fixes
	 * no value for it in this contract, so which flag it implies is left to the implementation.
	 */
	public Long getVirtualMachineCount(String serverId, Filters filters, boolean includeVersion);
	public Long getVirtualMachineCount(String serverId, Filters filters, boolean includeVersion, boolean isRootContext);
	/**
	 * Three overloads widen step by step. The first has no BaseQueryOptions, the second adds them,
	 * and the third also adds isRootContext, matching the count overloads above so a count and a
	 * page can be requested with the same filters.
	 */
	public List<HypervisorVirtualMachineDTO> getVirtualMachines(String serverId, Filters filters, boolean includeVersion);
	public List<HypervisorVirtualMachineDTO> getVirtualMachines(String serverId, Filters filters, BaseQueryOptions queryOptions, boolean includeVersion);
	public List<HypervisorVirtualMachineDTO> getVirtualMachines(String serverId, Filters filters, BaseQueryOptions queryOptions, boolean includeVersion, boolean isRootContext);
	public HypervisorVirtualMachineDTO getVirtualMachine(String serverId, String id, boolean includeVersion);

	/**
	 * Snapshots are listed per vmId but fetched singly by snapshot id with only the serverId, so a
	 * single lookup needs no VM id.
	 */
	public List<HypervisorVirtualMachineSnapshotDTO> getSnapshots(String serverId, String vmId, Filters filters, boolean includeVersion);
	public HypervisorVirtualMachineSnapshotDTO getSnapshot(String serverId, String id, boolean includeVersion);
	
	public List<HypervisorHostDTO> getHosts(String serverId, Filters filters, boolean includeVersion);
	public HypervisorHostDTO getHost(String serverId, String id, boolean includeVersion);
	
	/**
	 * Both overloads take several adjacent String ids, and the five-argument form inserts
	 * serverType between id and filters, so a call that misorders these Strings still compiles.
	 */
	public List<HypervisorNetworkDTO> getNetworks(String serverId, String id, Filters filters, boolean includeVersion);
	public List<HypervisorNetworkDTO> getNetworks(String serverId, String id, String serverType, Filters filters, boolean includeVersion);
	public HypervisorNetworkDTO getNetwork(String serverId, String id, boolean includeVersion);
	
	public List<HypervisorVirtualDiskDTO> getVirtualDisks(String serverId, String vmId, Filters filters, boolean includeVersion);
	public HypervisorVirtualDiskDTO getVirtualDisk(String serverId, String id, boolean includeVersion);
	
	/**
	 * The single attachment lookup needs the parent id and the attachmentId together, unlike most
	 * single lookups here, which take just serverId and one id.
	 */
	public List<HypervisorAttachmentDTO> getAttachments(String serverId, String id, Filters filters, boolean includeVersion);
	public HypervisorAttachmentDTO getAttachment(String serverId, String id, String attachmentId, boolean includeVersion);
	
	public List<HypervisorVirtualNicDTO> getVirtualNics(String serverId, String id, Filters filters, boolean includeVersion);
	public HypervisorVirtualNicDTO getVirtualNic(String serverId, String id, boolean includeVersion);
	
	/**
	 * Volumes, datacenters, folders, VM groups, config infos and SCSI disks follow the same pair
	 * shape: a list by serverId and Filters, and a single item by serverId and an id.
	 */
	public List<HypervisorVolumeDTO> getVolumes(String serverId, Filters filters, boolean includeVersion);
	public HypervisorVolumeDTO getVolume(String serverId, String id, boolean includeVersion);
	
	public List<HypervisorVirtualDatacenterDTO> getDatacenters(String serverId, Filters filters, boolean includeVersion);
	public HypervisorVirtualDatacenterDTO getDatacenter(String serverId, String id, boolean includeVersion);
	
	public List<HypervisorFolderDTO> getFolders(String serverId, Filters filters, boolean includeVersion);
	public HypervisorFolderDTO getFolder(String serverId, String folderId, boolean includeVersion);
	
	public List<HypervisorVirtualMachineGroupDTO> getVirtualMachineGroups(String serverId, Filters filters, boolean includeVersion);
	public HypervisorVirtualMachineGroupDTO getVirtualMachineGroup(String serverId, String id, boolean includeVersion);
	
	/**
	 * getVirtualMachineConfigInfo and getVirtualMachineConfigInfoByVmId have identical parameter
	 * lists (String, String, boolean). Only the method name tells whether the second String is a
	 * config info id or a VM id, so the compiler cannot catch a wrong pick.
	 */
	public List<HypervisorVirtualMachineConfigInfoDTO> getVirtualMachineConfigInfos(String serverId, Filters filters, boolean includeVersion);
	public HypervisorVirtualMachineConfigInfoDTO getVirtualMachineConfigInfo(String serverId, String id, boolean includeVersion);
	public HypervisorVirtualMachineConfigInfoDTO getVirtualMachineConfigInfoByVmId(String serverId, String id, boolean includeVersion);
	
	public List<HypervisorScsiDiskDTO> getScsiDisks(String serverId, Filters filters, boolean includeVersion);
	public HypervisorScsiDiskDTO getScsiDisk(String serverId, String id, boolean includeVersion);
	
	/**
	 * getVersionCopy takes only a copyId with no serverId, while copy-site lookups need the
	 * serverId as well.
	 */
	public VersionCopy getVersionCopy(String copyId);
	/**
	 * The overloads differ by one leading String. With three parameters the first String is a
	 * vmId, and with four it is the serverId, followed by a versionCopyId.
	 */
	public List<VersionCopy> getVersionCopies(String vmId, HypervisorLocationParams locationParams, BaseQueryOptions options);
	public List<VersionCopy> getVersionCopies(String serverId, String versionCopyId, HypervisorLocationParams locationParams, BaseQueryOptions options);
	public List<VersionCopySite> getVersionCopySites(String serverId, String copyId);
	/**
	 * Copy sites for related objects are requested with an array of HypervisorAssociatedArgs, the
	 * same argument shape as the Associated methods further down.
	 */
	public List<VersionCopySite> getCopySitesAssociated(HypervisorAssociatedArgs[] hypervisorAssociatedArgs);
	
	/**
	 * Protection points are selected by serverId, objectId, a String objectType and location
	 * params, and they come back as the same VersionCopy type as the copy lookups; the single form
	 * needs only a catalogId.
	 */
	public List<VersionCopy> getProtectionPoints(String serverId, String objectId, String objectType, HypervisorLocationParams locationParams);
	public VersionCopy getProtectionPoint(String catalogId);

	/**
	 * Time bounds arrive as Strings, so their format is set by the implementation rather than by
	 * this signature. The second overload adds vmType after vmId.
	 */
	public List<VersionCopy> getCopies(String serverId, String vmId, HypervisorLocationParams locationParams, String startTime, String endTime, BaseQueryOptions options);
	public List<VersionCopy> getCopies(String serverId, String vmId, String vmType, HypervisorLocationParams locationParams, String startTime, String endTime, BaseQueryOptions options);

	/**
	 * These take the same parameters as getCopies but wrap the copy list in a CustomEntry paired
	 * with a String, whose meaning this signature does not define.
	 */
	public CustomEntry<String, List<VersionCopy>> getCopiesEntry(String serverId, String vmId, HypervisorLocationParams locationParams, String startTime, String endTime, BaseQueryOptions options);
	public CustomEntry<String, List<VersionCopy>> getCopiesEntry(String serverId, String vmId, String vmType, HypervisorLocationParams locationParams, String startTime, String endTime, BaseQueryOptions options);

	
	/**
	 * Recovery points take a String nextToken in place of the BaseQueryOptions and time bounds
	 * used by the copy lookups.
	 */
	public List<HypervisorRecoveryPoint> getRecoveryPoints(String serverId, String vmId, String nextToken);
	public HypervisorRecoveryPoint getRecoveryPoint(String serverId, String recoveryPointCatalogId);

	/**
	 * getVmVersions lists versions of one VM with query options and location params, and
	 * getVmVersionById fetches one version by catalogId alone. The serverId-plus-catalogId calls
	 * below then expand one such version into its related VMs, volumes, vdisks, NICs, networks,
	 * snapshots or tags.
	 */
	public List<HypervisorVirtualMachineDTO> getVmVersions(String serverId, String vmId, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams);
	public HypervisorVirtualMachineDTO getVmVersionById(String catalogId);
	
	public List<HypervisorVirtualMachineDTO> getVdiskVersionVmsById(String serverId, String catalogId);
	
	public List<HypervisorVirtualMachineDTO> getVirtualMachineGroupVersionVmsById(String serverId, String catalogId);
	/**
	 * The Contents variants return the base type HypervisorObjectDTO rather than a VM list, so
	 * callers must check each element's runtime type before casting.
	 */
	public List<HypervisorObjectDTO> getVirtualMachineGroupVersionContentsById(String serverId, String catalogId);
	
	public List<HypervisorVirtualMachineDTO> getFolderVersionVmsById(String serverId, String catalogId);
	public List<HypervisorObjectDTO> getFolderVersionContentsById(String serverId, String catalogId);
	
	public List<HypervisorVirtualMachineDTO> getVolumeVersionVmsById(String serverId, String catalogId);
	public List<HypervisorVolumeDTO> getVdiskVersionVolumesById(String serverId, String catalogId);
	
	public List<HypervisorHostDTO> getHostVersions(String serverId, String hostId, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams);
	public HypervisorHostDTO getHostVersionById(String catalogId);
	
	public List<HypervisorFolderDTO> getFolderVersions(String serverId, String folderId, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams);
	public HypervisorFolderDTO getFolderVersionById(String catalogId);
	
	/**
	 * Volume and virtual NIC histories are keyed by a name (volumeName, virtualNicName). Vdisk,
	 * attachment, network, snapshot, group, tag and tag category histories are keyed by a model
	 * key instead.
	 */
	public List<HypervisorVolumeDTO> getVolumeVersions(String serverId, String volumeName, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams);
	public HypervisorVolumeDTO getVolumeVersionById(String catalogId);
	public List<HypervisorVolumeDTO> getVmVersionVolumesById(String serverId, String catalogId);

	public List<HypervisorVirtualDiskDTO> getVdiskVersions(String serverId, String vdiskModelKey, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams);
	/**
	 * Attachment history needs both the VM's and the attachment's model keys.
	 * getAttachmentVersionById likewise needs vmModelKey besides the catalogId, unlike every other
	 * single-version fetch named ...VersionById, which takes the catalogId alone.
	 */
	public List<HypervisorAttachmentDTO> getAttachmentVersions(String serverId, String vmModelKey, String attachmentModelKey, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams);
	public HypervisorVirtualDiskDTO getVdiskVersionById(String catalogId);
	public HypervisorAttachmentDTO getAttachmentVersionById(String catalogId, String vmModelKey);
	public List<HypervisorVirtualDiskDTO> getVmVersionVdisksById(String serverId, String catalogId);
	public List<HypervisorAttachmentDTO> getVmVersionAttachmentsById(String serverId, String catalogId);
	
	public List<HypervisorVirtualNicDTO> getVnicVersions(String serverId, String virtualNicName, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams);
	public HypervisorVirtualNicDTO getVnicVersionById(String catalogId);
	public List<HypervisorNetworkDTO> getVnicVersionNetworksById(String serverId, String catalogId);
	public List<HypervisorVirtualNicDTO> getVmVersionVnicsById(String serverId, String catalogId);
	
	/**
	 * Network, snapshot and VM group histories take only a model key and BaseQueryOptions, with no
	 * serverId or HypervisorLocationParams. The VM, host, folder, volume, vdisk, attachment, vnic,
	 * tag and tag category histories take both.
	 */
	public List<HypervisorNetworkDTO> getNetworkVersions(String networkModelKey, BaseQueryOptions queryOptions);
	public HypervisorNetworkDTO getNetworkVersionById(String catalogId);
	public List<HypervisorNetworkDTO> getVmVersionNetworksById(String serverId, String catalogId);
	
	public List<HypervisorVirtualMachineSnapshotDTO> getSnapshotVersions(String snapshotModelKey, BaseQueryOptions queryOptions);
	public HypervisorVirtualMachineSnapshotDTO getSnapshotVersionById(String catalogId);
	public List<HypervisorVirtualMachineSnapshotDTO> getVmVersionSnapshotsById(String serverId, String catalogId);
	
	public List<HypervisorVirtualMachineGroupDTO> getVirtualMachineGroupVersions(String groupModelKey, BaseQueryOptions queryOptions);
	public HypervisorVirtualMachineGroupDTO getVirtualMachineGroupVersionById(String catalogId);
	
	/**
	 * searchVms brings in failed entries through includeFailed. searchFailedVms instead returns
	 * Spring's ResponseEntity around a CatalogObjectsResource, so its caller gets the HTTP status
	 * and headers with the body rather than DTOs. Volumes and folders have only the flag form.
	 */
	public List<HypervisorVirtualMachineDTO> searchVms(Map<String, Object> queryProperties, boolean includeVersion, boolean includeFailed, String hypervisorType);
	public ResponseEntity<CatalogObjectsResource> searchFailedVms(Map<String, Object> queryProperties, boolean includeVersion, String hypervisorType);
	public List<HypervisorVolumeDTO> searchVolumes(Map<String, Object> queryProperties, boolean includeVersion, boolean includeFailed);
	public List<HypervisorFolderDTO> searchFolders(Map<String, Object> queryProperties, boolean includeVersion, boolean includeFailed);
	
	/**
	 * T is inferred from the caller's assignment, and because of erasure the element type is not
	 * checked at the call. A mismatch therefore surfaces as a ClassCastException only when an
	 * element is read as T. The same holds for getObjectsByAttachedTag and
	 * getTagVersionObjectsById, where the caller must keep the objectType String consistent with
	 * T.
	 */
	public <T extends HypervisorObjectDTO> List<T> search(String query, Map<String, Object> queryProperties, boolean includeVersion, boolean includeFailed);
	
	/**
	 * Every contents method returns HypervisorProviderCatalogImpl.HypervisorContents. The unscoped
	 * form covers tag contents for a server, and the ByX forms narrow by the catalog id of a tag
	 * category, tag, folder or datacenter; getTagContentsByTag alone has no includeVersion flag.
	 */
	public HypervisorProviderCatalogImpl.HypervisorContents getTagContents(String serverId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getTagContentsByTagCategory(String serverId, String tagCategoryCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getTagContentsByTag(String serverId, String tagCatalogId, BaseQueryOptions queryOptions);
	public HypervisorProviderCatalogImpl.HypervisorContents getTagContentsByFolder(String serverId, String folderCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getTagContentsByDatacenter(String serverId, String datacenterCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	
	/**
	 * VM contents can be scoped by the catalog id of a host, datacenter, folder or VM group. The
	 * storage contents below can be scoped by host, datacenter or folder.
	 */
	public HypervisorProviderCatalogImpl.HypervisorContents getVmContents(String serverId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getVmContentsByHost(String serverId, String hostCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getVmContentsByDatacenter(String serverId, String datacenterCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getVmContentsByFolder(String serverId, String folderCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getVmContentsByVmGroup(String serverId, String vmGroupCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	
	public HypervisorProviderCatalogImpl.HypervisorContents getStorageContents(String serverId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getStorageContentsByHost(String serverId, String hostCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getStorageContentsByDatacenter(String serverId, String datacenterCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getStorageContentsByFolder(String serverId, String folderCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	
	/**
	 * Each Associated lookup takes an array of HypervisorAssociatedArgs and returns a single
	 * object type, so relating one set of inputs to VMs, volumes, networks and vdisks takes one
	 * call per target type.
	 */
	public List<HypervisorVirtualMachineDTO> getVmsAssociated(HypervisorAssociatedArgs[] associationArgs);
	public List<HypervisorVolumeDTO> getVolumesAssociated(HypervisorAssociatedArgs[] associationArgs);
	public List<HypervisorNetworkDTO> getNetworksAssociated(HypervisorAssociatedArgs[] associationArgs);
	public List<HypervisorVirtualDiskDTO> getVdisksAssociated(HypervisorAssociatedArgs[] associationArgs);
	
	public List<HypervisorTagCategoryDTO> getTagCategories(String serverId, Filters filters, boolean includeVersion);
	public HypervisorTagCategoryDTO getTagCategory(String serverId, String tagCategoryId, boolean includeVersion);
	
	/**
	 * Tag lookups name their version flag withVersion instead of includeVersion, and getTags also
	 * takes an objectId between serverId and filters.
	 */
	public List<HypervisorTagDTO> getTags(String serverId, String objectId,  Filters filters, boolean withVersion);
	public HypervisorTagDTO getTag(String serverId, String tagId, boolean withVersion);
	
	public List<HypervisorTagCategoryDTO> getTagCategoryVersions(String serverId, String tagCategoryModelKey, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams);
	public HypervisorTagCategoryDTO getTagCategoryVersionById(String catalogId);
	
	public List<HypervisorTagDTO> getTagVersions(String serverId, String tagModelKey, BaseQueryOptions queryOptions, HypervisorLocationParams locationParams);
	public HypervisorTagDTO getTagVersionById(String catalogId);
	
	public <T extends HypervisorObjectDTO> List<HypervisorTagDTO> getObjectAttachedTags(String serverId, String objectId, String objectType, Filters filters, boolean withVersion);
	public <T extends HypervisorObjectDTO> List<T> getObjectsByAttachedTag(String serverId, String tagId, String objectType, boolean withVersion);
	public <T extends HypervisorObjectDTO> List<T> getTagVersionObjectsById(String serverId, String catalogId, String objectType);
	public List<HypervisorTagDTO> getVmVersionTagsById(String serverId, String catalogId);
	public HypervisorTagCategoryDTO getTagVersionTagCategoryById(String serverId, String catalogId);
	
	/**
	 * Host contents mirror the VM contents: the unscoped form covers the server, and ByDatacenter,
	 * ByFolder, ByCluster and ByHost narrow by that object's catalog id.
	 */
	public HypervisorProviderCatalogImpl.HypervisorContents getHostContents(String serverId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getHostContentsByDatacenter(String serverId, String datacenterCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getHostContentsByFolder(String serverId, String folderCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getHostContentsByCluster(String serverId, String clusterCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);
	public HypervisorProviderCatalogImpl.HypervisorContents getHostContentsByHost(String serverId, String hostCatalogId, BaseQueryOptions queryOptions, boolean includeVersion);

	/**
	 * This is the only method that returns another catalog type rather than catalog data.
	 */
	public HypervisorCatalogDataProvider getCatalogDataProvider();
	
	/**
	 * The residency methods line up by type. getStoragesNameMapForResidency yields the
	 * String-to-String map that getVmVersionsForResidency takes as storageNameMap, and the VM list
	 * it returns is the catVmList that getVmVersionsCopiesForResidency expects, with separate
	 * JsonFilterWithOp lists for VMs and for storage.
	 */
	public List<HypervisorVirtualMachineDTO> getVmVersionsForResidency(List<JsonFilterWithOp> filters, Map<String, String> storageNameMap);
	public List<VersionCopy> getVmVersionsCopiesForResidency(List<HypervisorVirtualMachineDTO> catVmList, List<JsonFilterWithOp> storageFilters);	
	public Map<String, String> getStoragesNameMapForResidency(String serverId);
	
	/**
	 * These return StorageCatalogSnapshot from the storage catalog package rather than hypervisor
	 * snapshot DTOs, and the overload narrows the result with a JsonFilterWithOp list.
	 */
	public List<StorageCatalogSnapshot> findAllSnapshots();
	public List<StorageCatalogSnapshot> findAllSnapshots(List<JsonFilterWithOp> filters);
}
