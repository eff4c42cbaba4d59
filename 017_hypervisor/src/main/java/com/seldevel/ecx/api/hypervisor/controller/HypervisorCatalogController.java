package com.seldevel.ecx.api.hypervisor.controller;

import com.seldevel.ecx.api.hypervisor.resource.HypervisorCommonResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorDetailResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorResourceQuery;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorsResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.ProtectionPointResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.ProtectionPointsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.RecoverypointResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.RecoverypointsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopySitesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopysResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VmBackupHistoryResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VmResidencyResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClusterResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClustersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacenterResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFolderResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFoldersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorSDiskResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorSDisksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDiskResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDisksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoriesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoryResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmConfigInfoResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmConfigInfosResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResourceLinks;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorCatalogDataProvider;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorClientFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.InvalidHypervisorId;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacenterResource;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResource;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFolderResource;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFoldersResource;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostResource;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostsResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworksResource;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotsResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import java.util.Collection;
import com.seldevel.ecx.api.hypervisor.resource.catalog.RecoverypointResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.RecoverypointsResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicsResource;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentsResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDiskResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDisksResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumesResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorAttachmentDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorRecoveryPoint;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorLocationParams;
import com.fasterxml.jackson.databind.JsonNode;
import org.springframework.web.bind.annotation.RequestHeader;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorSearchResources;
import com.seldevel.ecx.api.hypervisor.resource.catalog.ProtectionPointResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.ProtectionPointsResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopyResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopysResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.HypervisorVersionNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.CustomEntry;
import java.util.Iterator;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorQueryParams;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopySitesResource;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClustersResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoriesResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagsResource;
import com.seldevel.ecx.resource.association.option.resource.OptionsAssociationResource;
import com.seldevel.ecx.resource.association.option.resource.RemoveOptionsAssociationResource;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.profile.resource.ProfileAssociationsResource;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.CopySearchRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.CopySearchRequest.ParentResourceId;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.CopySearchResponse;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.CopySearchResponse.ResourceCopy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopySite;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import javax.validation.Valid;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResource;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClusterResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorSDiskResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorSDisksResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmConfigInfoResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmConfigInfosResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupsResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalogImpl;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoryResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.DeleteFromCatalogResource;
import com.seldevel.ecx.resource.association.option.collision.ResolvedOptions;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import java.net.URL;

/**
 * This controller is kept out of the generated Swagger docs. Every mapping here requires a "from"
 * request parameter, so requests without it are not routed to these handlers.
 * <p>
 * Handlers that expose hypervisor catalog data (snapshots, disks, attachments, NICs,
 * volumes, recovery points, versions and VM residency) over HTTP.
 * <p>
 * Hidden from the generated Swagger documentation. There is no class-level path, so each handler's
 * value is its full path under the servlet mapping, and every response is JSON in UTF-8.
 * <p>
 * Request handlers that return hypervisor catalog contents and networks for
 * datacenters, hosts, folders, virtual machines and VM groups.
 * <p>
 * Request handlers that expose hypervisor tag categories, tags, and the virtual machines,
 * datacenters, folders and contents attached to them.
 */
@ApiIgnore
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class HypervisorCatalogController {

    /**
     * Used by getVm for the MetadataPathMissingException it turns into a 404, and by the copy,
     * file-version and copy-search handlers for progress messages.
     */
    private static final Logger logger = LoggerFactory.getLogger(HypervisorCatalogController.class);

    /**
     * Used only inside getAssociatedOptions, which every options endpoint in this controller goes
     * through. It turns the resolved options plus the request's path segments and from value into
     * the response resource.
     */
    @Autowired
    private HypervisorCommonResourceAssembler hypervisorCommonResourceAssembler;

    /**
     * Every endpoint reads its data through this catalog. The assemblers only turn the returned
     * DTOs into resources.
     * Field-injected by Spring. Calls go through the interface, but the results are typed as
     * HypervisorProviderCatalogImpl.HypervisorContents, so this controller also depends on the
     * implementation class for that nested type.
     */
    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;

    /**
     * Converts the deduplicated list of management servers built in getHypervisors; it also
     * receives the HLO flag so the list response can depend on where the request came from.
     */
    @Autowired
    private HypervisorsResourceAssembler hypervisorsResourceAssembler;

    @Autowired
    private HypervisorResourceAssembler hypervisorResourceAssembler;

    /**
     * Several toResource overloads of this assembler are used here: by hypervisor with a total
     * count, by parent object for tag-scoped VM lists, and for searches with the
     * child-storage-profile flag. The VM search endpoint uses toResourceWithDisks instead.
     */
    @Autowired
    private HypervisorVmsResourceAssembler hypervisorVmsResourceAssembler;

    @Autowired
    private HypervisorVmResourceAssembler hypervisorVmResourceAssembler;

    @Autowired
    private HypervisorHostsResourceAssembler hypervisorHostsResourceAssembler;

    @Autowired
    private HypervisorHostResourceAssembler hypervisorHostResourceAssembler;

    @Autowired
    private HypervisorFoldersResourceAssembler hypervisorFoldersResourceAssembler;

    @Autowired
    private HypervisorFolderResourceAssembler hypervisorFolderResourceAssembler;

    @Autowired
    private HypervisorDatacentersResourceAssembler hypervisorDatacentersResourceAssembler;

    @Autowired
    private HypervisorDatacenterResourceAssembler hypervisorDatacenterResourceAssembler;

    @Autowired
    private HypervisorNetworksResourceAssembler hypervisorNetworksResourceAssembler;

    @Autowired
    private HypervisorNetworkResourceAssembler hypervisorNetworkResourceAssembler;

    @Autowired
    private HypervisorSnapshotsResourceAssembler hypervisorSnapshotsResourceAssembler;

    @Autowired
    private HypervisorSnapshotResourceAssembler hypervisorSnapshotResourceAssembler;

    @Autowired
    private HypervisorVDisksResourceAssembler hypervisorVDisksResourceAssembler;

    @Autowired
    private HypervisorVDiskResourceAssembler hypervisorVDiskResourceAssembler;

    @Autowired
    private HypervisorAttachmentsResourceAssembler hypervisorAttachmentsResourceAssembler;

    @Autowired
    private HypervisorAttachmentResourceAssembler hypervisorAttachmentResourceAssembler;

    @Autowired
    private HypervisorSDisksResourceAssembler hypervisorSDisksResourceAssembler;

    @Autowired
    private HypervisorSDiskResourceAssembler hypervisorSDiskResourceAssembler;

    @Autowired
    private HypervisorVNicsResourceAssembler hypervisorVNicsResourceAssembler;

    @Autowired
    private HypervisorVNicResourceAssembler hypervisorVNicResourceAssembler;

    @Autowired
    private HypervisorVolumesResourceAssembler hypervisorVolumesResourceAssembler;

    @Autowired
    private HypervisorVolumeResourceAssembler hypervisorVolumeResourceAssembler;

    @Autowired
    private HypervisorVmGroupsResourceAssembler hypervisorVmGroupsResourceAssembler;

    @Autowired
    private HypervisorVmGroupResourceAssembler hypervisorVmGroupResourceAssembler;

    @Autowired
    private HypervisorVmConfigInfosResourceAssembler hypervisorVmConfigInfosResourceAssembler;

    @Autowired
    private HypervisorVmConfigInfoResourceAssembler hypervisorVmConfigInfoResourceAssembler;

    @Autowired
    private HypervisorClustersResourceAssembler hypervisorClustersResourceAssembler;

    @Autowired
    private HypervisorClusterResourceAssembler hypervisorClusterResourceAssembler;

    /**
     * Builds every content listing in this controller. Callers pass the parent type and id (null
     * and null for hypervisor-wide listings), a content label, the objects, and either the size
     * the catalog reported or 0 when the handler gathered the objects itself.
     */
    @Autowired
    private HypervisorContentsResourceAssembler hypervisorContentsResourceAssembler;

    @Autowired
    private RecoverypointsResourceAssembler recoverypointsResourceAssembler;

    @Autowired
    private RecoverypointResourceAssembler recoverypointResourceAssembler;

    @Autowired
    private VersionResourceAssembler versionResourceAssembler;

    /**
     * Returns raw JsonNode rather than a typed resource. getVersions, getLatestVersion and
     * getVersionRelated all go through it, and getLatestVersion picks the first entry out of the
     * versions array in its output.
     */
    @Autowired
    private VersionsResourceAssembler versionsResourceAssembler;

    @Autowired
    private VersionCopyResourceAssembler versionCopyResourceAssembler;

    /**
     * Turns lists of VersionCopy into collection resources for getVersionCopies, getFileCopies and
     * getCopies; copySearch reads the first element back out of the resource getCopies builds.
     */
    @Autowired
    private VersionCopysResourceAssembler versionCopysResourceAssembler;

    @Autowired
    private VersionCopySitesResourceAssembler versionCopySitesResourceAssembler;

    /**
     * Used only by the POST /query handler, which passes it the whole request body.
     */
    @Autowired
    private HypervisorResourceQuery hypervisorResourceQuery;

    @Autowired
    private HypervisorTagCategoriesResourceAssembler hypervisorTagCategoriesResourceAssembler;

    @Autowired
    private HypervisorTagCategoryResourceAssembler hypervisorTagCategoryResourceAssembler;

    @Autowired
    private HypervisorTagsResourceAssembler hypervisorTagsResourceAssembler;

    @Autowired
    private HypervisorTagResourceAssembler hypervisorTagResourceAssembler;

    @Autowired
    private ProtectionPointsResourceAssembler protectionPointsResourceAssembler;

    @Autowired
    private ProtectionPointResourceAssembler protectionPointResourceAssembler;
    
    /**
     * Supplies the related-object map handed to the association manager. The apply-profile and
     * apply-options handlers use the full map from getRelatedObjectMap(). getAssociatedOptions
     * uses the map returned for the object's provider node id.
     */
    @Autowired
    private RelatedObjectsCache relatedObjectsCache;

    /**
     * Applies and removes storage profile and option associations for the POST action handlers,
     * and resolves the effective options for a single object in getAssociatedOptions.
     */
    @Autowired
    private HypervisorResourceAssociationManager hypervisorResourceAssociation;

    @Autowired
    private VmResidencyResourceAssembler vmResidencyResourceAssembler;
    
    @Autowired
    private VmBackupHistoryResourceAssembler vmBackupHistoryResourceAssembler;
    
    /**
     * Used only by the storage cleanup helper near the end of the class, which asks it for a
     * session with a null argument.
     */
    @Autowired
    private StorageSessionFactory storageSessionFactory;

    /**
     * Not injected. Each catalog-delete handler assigns it from
     * hypervisorProviderCatalog.getCatalogDataProvider() before using it. The storage cleanup
     * helper reads this field instead of taking the provider as an argument, so the helper must
     * only run after that assignment. Because the field lives on the controller instance rather
     * than in the request, it holds whatever the most recent delete request stored.
     */
    private HypervisorCatalogDataProvider recoveryCatalogProvider;

    /**
     * Used only by getNetworksFromCluster to reach the live hypervisor, not the catalog, when a
     * cluster filter is given.
     */
    @Autowired
    private HypervisorClientFactory clientFactory;

    /**
     * Holds the same text as the request parameter name that the search handler binds to
     * isIncludeChildStorageProfiles; that mapping spells the literal out instead of referring to
     * this constant.
     */
    public static final String INCLUDECHILDSTORAGEPROFILES = "includeChildStorageProfiles";

    /**
     * A null id passes without a check, because only non-null values are parsed. Integer.parseInt
     * also refuses values outside the int range, so "12" and "-3" pass while "3000000000" is
     * rejected just like "abc". Most handlers call this first, so a bad id is refused before any
     * catalog lookup happens.
     */
    private void checkHypervisorId(String hypervisorId) {
        // hypervisorId must be numeric; anything else is rejected as an invalid id
        if (hypervisorId != null) {
            try {
                Integer.parseInt(hypervisorId);
            }
            catch (Exception e) {
                throw new InvalidHypervisorId(hypervisorId);
            }
        }
    }

    /**
     * Lists hypervisor management servers and keeps one entry per hypervisor id. Filters, sorters
     * and embed go into the query options used by the assembler. Only the filters and the HLO flag
     * reach the catalog call.
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/" }, params = { "from" }, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorsResource> getHypervisors(
        @RequestParam(value = "filter", required = false) Filters filters,
        @RequestParam(value = "sort", required = false) Sorters sorters,
        @RequestParam(value = "embed", required = false) Embed embed,
        @RequestParam(required = false) Map<String, Object> requestParams
    ) {
        BaseQueryOptions queryOptions = new BaseQueryOptions(
            requestParams,
            filters,
            sorters,
            embed
        );

        // Clients filter on "type". The property is renamed in place to hypervisorType before the
        // catalog call, so the filter reaches the catalog under that name.
        if (filters != null && filters.getFilter("type") != null) {
            filters.getFilter("type").setProperty("hypervisorType");
        }

        // The HLO flag is computed once here and reused for both the catalog query and the
        // assembler.
        boolean isFromHLO = HypervisorHelper.isFromHLO(requestParams);

        List<HypervisorManagementServerDTO> hypervisors = hypervisorProviderCatalog.getHypervisorManagementServers(filters, isFromHLO);

        Map<String, HypervisorManagementServerDTO> hypervisorMap = new HashMap<>(); // only need the one with most recent session id
        
        // Worked example: entries for id 7 with session ids 10, 12 and 12 arrive in that order.
        // The 12 replaces the 10, and the second 12 replaces the first because the comparison is
        // <=, so among equal session ids the entry seen last wins.
        for (HypervisorManagementServerDTO hypervisor : hypervisors) {
            String id = hypervisor.getHypervisor().getId();
            if (hypervisorMap.containsKey(id)) {
                if (hypervisorMap.get(id).getSessionId() <= hypervisor.getSessionId()) {
                    hypervisorMap.put(id, hypervisor);
                }
            }
            else {
                hypervisorMap.put(id, hypervisor);
            }
        }
        // The map's values are copied into a new list in HashMap iteration order, so the catalog's
        // order is not kept in the list handed to the assembler.
        HypervisorsResource resource = hypervisorsResourceAssembler
            .toResource(new ArrayList<>(hypervisorMap.values()), queryOptions, isFromHLO);
        return new ResponseEntity<HypervisorsResource>(resource, HttpStatus.OK);
    }

    /**
     * Looks up one management server by id. The assembler receives the from parameter separately
     * from the HLO flag that is derived from the same request parameters.
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{hypervisorId}" }, params = { "from" }, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorDetailResource> getHypervisor(@PathVariable String hypervisorId, @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        boolean isFromHLO = HypervisorHelper.isFromHLO(requestParams);
        HypervisorManagementServerDTO hypervisor = hypervisorProviderCatalog.getHypervisorManagementServer(hypervisorId, isFromHLO);
        HypervisorDetailResource resource = hypervisorResourceAssembler.toResource(hypervisor, isFromHLO, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<HypervisorDetailResource>(resource, HttpStatus.OK);
    }

    /**
     * The path list here holds only the hypervisor id. The child options endpoints add a type
     * segment and the object id, for example [hypervisorId, "vm", vmId].
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{hypervisorId}/options" }, params = { "from" }, produces = "application/json;charset=UTF-8")
    public HttpEntity<AssociatedOptionsResource> getHypervisorOptions(HttpServletRequest request, @PathVariable String hypervisorId, @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorManagementServerDTO hypervisor = hypervisorProviderCatalog.getHypervisorManagementServer(hypervisorId, HypervisorHelper.isFromHLO(requestParams));
        List<String> pathObjects = Arrays.asList(new String[] { hypervisorId });
        AssociatedOptionsResource resource = getAssociatedOptions(hypervisor, pathObjects, request, HypervisorHelper.getFromParam(requestParams));

        return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
    }

    /**
     * Lists the hypervisor's VMs in one of two ways. If a storageProfileName filter or
     * unprotected=true is present, it reads the catalog page by page up to the total, drops
     * repeated VM ids, and pages the combined list itself. Otherwise it makes one paged catalog
     * call. In both cases the total comes from getVirtualMachineCount before either branch runs.
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{hypervisorId}/vm" }, params = { "from" }, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVmsResource> getVms(@PathVariable String hypervisorId,
        @RequestParam(value = "filter", required = false) Filters filters,
        @RequestParam(value = "sort", required = false) Sorters sorters,
        @RequestParam(value = "embed", required = false) Embed embed,
        @RequestParam(required = false) Map<String, Object> requestParams) {
       checkHypervisorId(hypervisorId);

       BaseQueryOptions queryOptions = new BaseQueryOptions(
            requestParams,
            filters,
            sorters,
            embed
        );

        // unprotected is taken out of the query options and only matters when it equals "true"
        // exactly. In that case it overrides whatever the state filter said; any other value
        // leaves state as read from the state filter.
        String unprotected = queryOptions.getAndRemoveFilterValue("unprotected");
        String state = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "state");
        if ("true".equals(unprotected)) {
            state = "unprotected";
        }
        // Only whether this value is null matters here: any non-null storage profile name selects
        // the page-walking branch below.
        String storageProfileName = (String) queryOptions.getFilterValue("storageProfileName");
        // The count is taken with the same filters as the listing and bounds the page loop.
        // Example: with a total of 250, a page size of 100 and an SLA start index of 0, pages are
        // fetched at 0, 100 and 200, and the loop stops when the start reaches 300.
        long total = hypervisorProviderCatalog.getVirtualMachineCount(hypervisorId, filters, true, HypervisorHelper.isFromHLO(requestParams));

        if (storageProfileName != null || "true".equals(unprotected)) {

            // A separate options object drives the catalog paging, so queryOptions keeps the
            // client's own paging for the final collection. It copies the page size, sorters and
            // filters, but its start comes from getSlaPageStartIndex rather than from the client's
            // page start.
            BaseQueryOptions slaQueryOptions = new BaseQueryOptions(
                Collections.emptyMap()
            );
            
            // The client's start index is saved and set to 0 while pages are assembled. It is put
            // back before buildCollectionResource pages the combined list.
            int originalStartIndex = queryOptions.getPageStartIndex();
            queryOptions.setPageStartIndex(0);
            
            slaQueryOptions.setPageStartIndex(queryOptions.getSlaPageStartIndex());
            slaQueryOptions.setPageSize(queryOptions.getPageSize());
            slaQueryOptions.setSorters(queryOptions.getSorters());
            slaQueryOptions.setFilters(queryOptions.getFilters());

            // vmSet keeps only first occurrences. A VM id already seen on an earlier page is not
            // added again, so the list holds each id once, in the order it was first returned.
            Set<String> vmSet = new HashSet<String>();
            List<HypervisorVmResource> vmResourceList = new ArrayList<>();
            HypervisorVmsResource resource = null;
            // If total is 0 the loop never runs and resource stays null, which the check after the
            // loop handles.
            while (slaQueryOptions.getPageStartIndex() < total) {

                List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getVirtualMachines(hypervisorId, filters, slaQueryOptions, true,
                    HypervisorHelper.isFromHLO(requestParams));
                // Each page goes through the assembler only to get its VM resources. The links
                // object of the last page's resource is reused for the combined collection below.
                resource = hypervisorVmsResourceAssembler.toResource(hypervisorId, vms, queryOptions, state, (int) total);
                for (HypervisorVmResource vmResource : resource.getElements()) {
                    if (!vmSet.contains(vmResource.getId())) {
                        vmSet.add(vmResource.getId());
                        vmResourceList.add(vmResource);
                    }
                }
                // Advancing by the page size moves the start to the next page; the loop condition
                // compares that start against the count taken earlier.
                slaQueryOptions.setPageStartIndex(slaQueryOptions.getPageStartIndex() + slaQueryOptions.getPageSize());
            }
            // When no page was fetched, an assembler call with an empty list still yields the
            // links object that buildCollectionResource needs.
            if (resource == null) {
                resource = hypervisorVmsResourceAssembler.toResource(hypervisorId, new ArrayList<HypervisorVirtualMachineDTO>(), queryOptions, state, (int) total);
            }
            queryOptions.setPageStartIndex(originalStartIndex);
            // The links are cast to HypervisorVmsResourceLinks, so this branch depends on the
            // assembler returning that links type.
            CollectionResource<HypervisorVmResource> cRes = ResourceUtility.buildCollectionResource(vmResourceList,
                (HypervisorVmsResourceLinks) resource.getLinks(), queryOptions, HypervisorController.class);
            HypervisorVmsResource result = new HypervisorVmsResource(cRes);

            return new ResponseEntity<HypervisorVmsResource>(result, HttpStatus.OK);
        }
        else {
            // Single-call branch: the catalog receives the client's paging and sorting in
            // queryOptions directly.
            List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getVirtualMachines(hypervisorId, filters, queryOptions, true,
                HypervisorHelper.isFromHLO(requestParams));

            // The catalog has already applied the page window and sort, so they are cleared here.
            // That way the options handed to the assembler carry neither a page window nor a sort.
            queryOptions.setPageStartIndex(0);
            queryOptions.setPageSize(0);
            queryOptions.setSorters(null);

            HypervisorVmsResource resource = hypervisorVmsResourceAssembler.toResource(hypervisorId, vms, queryOptions, state, (int) total);
            return new ResponseEntity<HypervisorVmsResource>(resource, HttpStatus.OK);
        }
    }

	/*******************************************************************************************************************
	 * Single object methods
	 * *****************************************************************************************************************
	 */

	/**
	 * Returns a single virtual machine of the given hypervisor.
	 * 
	 * @param hypervisorId
	 * @param vmId
	 * @param filters : Optional
	 * @param sorters : Optional
	 * @param embed : Optional
	 * @param requestParams
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorVmResource> getVm(@PathVariable final String hypervisorId, @PathVariable final String vmId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorVmResource resource = null;
		// The query options are built only for the assembler; the catalog lookup uses just the two
		// ids and the HLO flag.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorVirtualMachineDTO vm = hypervisorProviderCatalog.getVirtualMachine(hypervisorId, vmId, HypervisorHelper.isFromHLO(requestParams));
		// Only MetadataPathMissingException is caught. It is logged and answered with 404 Not
		// Found. Any other exception from the catalog or the assembler leaves this method.
		try {
			// The VM's config info is passed as a separate argument next to the VM DTO, together
			// with the from value taken from the request and the options built above.
			resource = hypervisorVmResourceAssembler.toResource(hypervisorId, vm, vm.getConfigInfo(), HypervisorHelper.getFromParam(requestParams), false, queryOptions);
		} catch (MetadataPathMissingException e) {
			logger.error(e.getMessage(), e);
			return new ResponseEntity<HypervisorVmResource>(HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<HypervisorVmResource>(resource, HttpStatus.OK);
	}

	/**
	 * The options are resolved against the VM DTO found in the catalog. The path segments are
	 * handed to the assembler together with the resolved options.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/options", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<AssociatedOptionsResource> getVmOptions(final HttpServletRequest request,
			@PathVariable final String hypervisorId, @PathVariable final String vmId, @RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorVirtualMachineDTO vm = hypervisorProviderCatalog.getVirtualMachine(hypervisorId, vmId, HypervisorHelper.isFromHLO(requestParams));
		List<String> pathObjects = Arrays.asList(hypervisorId, "vm", vmId);
		AssociatedOptionsResource resource = getAssociatedOptions(vm, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Unlike the folder, datacenter and volume lists, this handler does not split an unprotected
	 * filter out, so all filters reach the catalog unchanged.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorHostsResource> getHosts(@PathVariable final String hypervisorId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		Collection<HypervisorHostDTO> hosts = hypervisorProviderCatalog.getHosts(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
		HypervisorHostsResource resource = hypervisorHostsResourceAssembler.toResource(hypervisorId, hosts, queryOptions);
		return new ResponseEntity<HypervisorHostsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Single host lookup. The assembler gets the from value and a false flag, the same shape used
	 * by the other single-object handlers that take a flag.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorHostResource> getHost(@PathVariable final String hypervisorId, @PathVariable final String hostId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorHostDTO host = hypervisorProviderCatalog.getHost(hypervisorId, hostId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorHostResource resource = hypervisorHostResourceAssembler.toResource(hypervisorId, host, HypervisorHelper.getFromParam(requestParams), false) ;
		return new ResponseEntity<HypervisorHostResource>(resource, HttpStatus.OK);
	}

	/**
	 * Same flow as the other options endpoints, with "host" as the path segment between the
	 * hypervisor id and the host id.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/options", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<AssociatedOptionsResource> getHostOptions(final HttpServletRequest request,
			@PathVariable final String hypervisorId, @PathVariable final String hostId, @RequestParam(required = false) final Map<String, Object> requestParams) {

		HypervisorHostDTO host = hypervisorProviderCatalog.getHost(hypervisorId, hostId, HypervisorHelper.isFromHLO(requestParams));
		List<String> pathObjects = Arrays.asList(hypervisorId, "host", hostId);
		AssociatedOptionsResource resource = getAssociatedOptions(host, pathObjects, request, HypervisorHelper.getFromParam(requestParams));

		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Only the exact string "true" turns the unprotected flag on; values such as "TRUE" or "1"
	 * leave it false. The flag goes to the assembler rather than to the catalog.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorFoldersResource> getFolders(@PathVariable final String hypervisorId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// Extract the unprotected filter and remove it from the filters passed to the hypervisor provider.
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
		filters = HypervisorHelper.removeFilter(filters, "unprotected");
		Collection<HypervisorFolderDTO> folders = hypervisorProviderCatalog.getFolders(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
		// The folders already came back from the catalog without the unprotected filter, so that
		// flag only takes effect through the assembler.
		HypervisorFoldersResource resource = hypervisorFoldersResourceAssembler.toResource(hypervisorId, folders, queryOptions, "true".equals(unprotected));
		return new ResponseEntity<HypervisorFoldersResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder/{folderId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorFolderResource> getFolder(@PathVariable final String hypervisorId, @PathVariable final String folderId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorFolderDTO folder = hypervisorProviderCatalog.getFolder(hypervisorId, folderId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorFolderResource resource = hypervisorFolderResourceAssembler.toResource(hypervisorId, folder, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<HypervisorFolderResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder/{folderId}/options", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<AssociatedOptionsResource> getFolderOptions(final HttpServletRequest request,
			@PathVariable final String hypervisorId, @PathVariable final String folderId, @RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorFolderDTO folder = hypervisorProviderCatalog.getFolder(hypervisorId, folderId, HypervisorHelper.isFromHLO(requestParams));
		List<String> pathObjects = Arrays.asList(hypervisorId, "folder", folderId);
		AssociatedOptionsResource resource = getAssociatedOptions(folder, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Datacenter list, handled like the folder list: unprotected is split off the filters and
	 * given only to the assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorDatacentersResource> getDatacenters(@PathVariable final String hypervisorId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// Extract the unprotected filter and remove it from the filters passed to the hypervisor provider.
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
		filters = HypervisorHelper.removeFilter(filters, "unprotected");
		List<HypervisorVirtualDatacenterDTO> datacenters = hypervisorProviderCatalog.getDatacenters(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
		HypervisorDatacentersResource resource = hypervisorDatacentersResourceAssembler.toResource(hypervisorId, datacenters, queryOptions, "true".equals(unprotected));
		return new ResponseEntity<HypervisorDatacentersResource>(resource, HttpStatus.OK);
	}

	/**
	 * Single datacenter lookup by id. The from value is passed on for the assembler to use.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{datacenterId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorDatacenterResource> getDatacenter(@PathVariable final String hypervisorId, @PathVariable final String datacenterId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorVirtualDatacenterDTO datacenter = hypervisorProviderCatalog.getDatacenter(hypervisorId, datacenterId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorDatacenterResource resource = hypervisorDatacenterResourceAssembler.toResource(hypervisorId, datacenter, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<HypervisorDatacenterResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{datacenterId}/options", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<AssociatedOptionsResource> getDatacenterOptions(final HttpServletRequest request,
			@PathVariable final String hypervisorId, @PathVariable final String datacenterId, @RequestParam(required = false) final Map<String, Object> requestParams) {
		HypervisorVirtualDatacenterDTO datacenter = hypervisorProviderCatalog.getDatacenter(hypervisorId, datacenterId, HypervisorHelper.isFromHLO(requestParams));
		List<String> pathObjects = Arrays.asList(hypervisorId, "datacenter", datacenterId);
		AssociatedOptionsResource resource = getAssociatedOptions(datacenter, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Networks come either live from a cluster's hosts, when a cluster.key filter is present, or
	 * from the catalog with a null host id. On the live path no filter other than cluster.key is
	 * looked at.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/network", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorNetworksResource> getNetworks(@PathVariable final String hypervisorId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		Collection<HypervisorNetworkDTO> networks = getNetworksFromCluster(hypervisorId, filters);
		// A null result means that no cluster filter was found, not that the cluster has no
		// networks. A cluster with no hosts returns an empty collection, which skips the catalog
		// and yields an empty list.
		if (networks == null){
			networks = hypervisorProviderCatalog.getNetworks(hypervisorId, null, filters, HypervisorHelper.isFromHLO(requestParams));
		}
		HypervisorNetworksResource resource = hypervisorNetworksResourceAssembler.toResource(hypervisorId, null, networks, queryOptions);
		return new ResponseEntity<HypervisorNetworksResource>(resource, HttpStatus.OK);
	}

	/**
	 * hostId goes both to the catalog query and to the assembler, which receives it as the parent
	 * host.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/network", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorNetworksResource> getNetworksByHost(@PathVariable final String hypervisorId, @PathVariable final String hostId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		Collection<HypervisorNetworkDTO> networks = hypervisorProviderCatalog.getNetworks(hypervisorId, hostId, filters, HypervisorHelper.isFromHLO(requestParams));
		HypervisorNetworksResource resource = hypervisorNetworksResourceAssembler.toResource(hypervisorId, hostId, networks, queryOptions);
		return new ResponseEntity<HypervisorNetworksResource>(resource, HttpStatus.OK);
	}

	/**
	 * The network is fetched by network id alone; hostId reaches only the assembler, not the
	 * catalog lookup.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/network/{networkId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorNetworkResource> getNetworkByHost(@PathVariable final String hypervisorId, @PathVariable final String hostId,
			@PathVariable final String networkId, @RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);

		HypervisorNetworkDTO network = hypervisorProviderCatalog.getNetwork(hypervisorId, networkId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorNetworkResource resource = hypervisorNetworkResourceAssembler.toResource(hypervisorId, hostId, network, HypervisorHelper.getFromParam(requestParams), false);
		return new ResponseEntity<HypervisorNetworkResource>(resource, HttpStatus.OK);
	}

	/**
	 * Same catalog lookup as the host-scoped variant, with null given to the assembler where the
	 * host id would go.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/network/{networkId}", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorNetworkResource> getNetwork(@PathVariable final String hypervisorId, @PathVariable final String networkId,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		HypervisorNetworkDTO network = hypervisorProviderCatalog.getNetwork(hypervisorId, networkId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorNetworkResource resource = hypervisorNetworkResourceAssembler.toResource(hypervisorId, null, network, HypervisorHelper.getFromParam(requestParams), false);
		return new ResponseEntity<HypervisorNetworkResource>(resource, HttpStatus.OK);
	}

	/*******************************************************************************************************************
	 * Sub-resources methods
	 * ********************************************************************************************************
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/snapshot", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorSnapshotsResource> getSnapshots(@PathVariable final String hypervisorId, @PathVariable final String vmId,
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) final Map<String, Object> requestParams) {
		// Snapshots are listed per VM. The single-snapshot endpoint below finds one by snapshot
		// id, without a VM in its path.
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		Collection<HypervisorVirtualMachineSnapshotDTO> snaps = hypervisorProviderCatalog.getSnapshots(hypervisorId, vmId, filters,
				HypervisorHelper.isFromHLO(requestParams));
		HypervisorSnapshotsResource resource = hypervisorSnapshotsResourceAssembler.toResource(hypervisorId, vmId, snaps, queryOptions);
		return new ResponseEntity<HypervisorSnapshotsResource>(resource, HttpStatus.OK);
	}

    /**
     * No VM id is in this path, so the assembler receives null in the VM slot.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/snapshot/{snapshotId}"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorSnapshotResource> getSnapshot(
            @PathVariable String hypervisorId, @PathVariable String snapshotId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        HypervisorVirtualMachineSnapshotDTO snapshot = hypervisorProviderCatalog
                .getSnapshot(hypervisorId, snapshotId, HypervisorHelper
                        .isFromHLO(requestParams));
        HypervisorSnapshotResource resource = hypervisorSnapshotResourceAssembler
                .toResource(hypervisorId, null, snapshot, HypervisorHelper
                                .getFromParam(requestParams), false);
        return new ResponseEntity<HypervisorSnapshotResource>(resource, HttpStatus.OK);
    }

    /**
     * Virtual disks of one VM. The filters reach the catalog, and the full query options reach the
     * assembler.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vm/{vmId}/vdisk"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVDisksResource> getVDisks(
            @PathVariable String hypervisorId,
            @PathVariable String vmId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        Collection<HypervisorVirtualDiskDTO> vdisks = hypervisorProviderCatalog
                .getVirtualDisks(hypervisorId, vmId, filters, HypervisorHelper
                        .isFromHLO(requestParams));
        HypervisorVDisksResource rootResource = hypervisorVDisksResourceAssembler
                .toResource(hypervisorId, vmId, vdisks, queryOptions);
        return new ResponseEntity<HypervisorVDisksResource>(rootResource, HttpStatus.OK);
    }

    /**
     * Single virtual disk found by its own id; the assembler gets null for the parent VM.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vdisk/{vdiskId}"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVDiskResource> getVDisk(
            @PathVariable String hypervisorId, @PathVariable String vdiskId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        HypervisorVirtualDiskDTO vdisk = hypervisorProviderCatalog.getVirtualDisk(
                hypervisorId, vdiskId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVDiskResource resource = hypervisorVDiskResourceAssembler
                .toResource(hypervisorId, null, vdisk, HypervisorHelper
                                .getFromParam(requestParams), false);
        return new ResponseEntity<HypervisorVDiskResource>(resource, HttpStatus.OK);
    }

    /**
     * Options for a virtual disk, resolved through getAssociatedOptions with "vdisk" as the path
     * segment.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vdisk/{vdiskId}/options"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<AssociatedOptionsResource> getVDiskOptions(
            HttpServletRequest request,
            @PathVariable String hypervisorId, @PathVariable String vdiskId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        HypervisorVirtualDiskDTO vdisk = hypervisorProviderCatalog.getVirtualDisk(
                hypervisorId, vdiskId, HypervisorHelper.isFromHLO(requestParams));

        List<String> pathObjects = Arrays.asList(hypervisorId, "vdisk", vdiskId);
        AssociatedOptionsResource resource = getAssociatedOptions(vdisk, pathObjects,
                request, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<AssociatedOptionsResource>(resource,
                HttpStatus.OK);
    }

    /**
     * The session id header is required, so Spring rejects a request without it before this method
     * runs. The session id is passed only to the assembler, not to the catalog.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vm/{vmId}/attachment"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorAttachmentsResource> getAttachment(
            @RequestHeader(value = "X-Endeavour-Sessionid") String sessionId,
            @PathVariable String hypervisorId,
            @PathVariable String vmId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        Collection<HypervisorAttachmentDTO> attachments = hypervisorProviderCatalog
                .getAttachments(hypervisorId, vmId, filters, HypervisorHelper
                        .isFromHLO(requestParams));
        HypervisorAttachmentsResource rootResource = hypervisorAttachmentsResourceAssembler
                .toResource(sessionId, hypervisorId, vmId, attachments, queryOptions);
        return new ResponseEntity<HypervisorAttachmentsResource>(rootResource, HttpStatus.OK);
    }

    /**
     * Unlike the other single-object lookups, an attachment needs its VM. vmId is a required query
     * parameter and goes to the catalog together with the attachment id, while the assembler still
     * receives null for the parent VM.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/attachment/{attachmentId}"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorAttachmentResource> getattachment(
            @RequestHeader(value = "X-Endeavour-Sessionid") String sessionId,
            @PathVariable String hypervisorId,
            @PathVariable String attachmentId,
            @RequestParam(required = true) String vmId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        HypervisorAttachmentDTO attachment = hypervisorProviderCatalog.getAttachment(
                hypervisorId, vmId, attachmentId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorAttachmentResource resource = hypervisorAttachmentResourceAssembler
                .toResource(sessionId, hypervisorId, null, attachment, HypervisorHelper
                        .getFromParam(requestParams), false);
        return new ResponseEntity<HypervisorAttachmentResource>(resource, HttpStatus.OK);
    }

    /**
     * Virtual NICs of one VM, with the same catalog and assembler pattern as the virtual disk
     * list.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vm/{vmId}/vnic"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVNicsResource> getVNics(
            @PathVariable String hypervisorId,
            @PathVariable String vmId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        Collection<HypervisorVirtualNicDTO> vnics = hypervisorProviderCatalog
                .getVirtualNics(hypervisorId, vmId, filters, HypervisorHelper
                        .isFromHLO(requestParams));
        HypervisorVNicsResource rootResource = hypervisorVNicsResourceAssembler
                .toResource(hypervisorId, vmId, vnics, queryOptions);
        return new ResponseEntity<HypervisorVNicsResource>(rootResource, HttpStatus.OK);
    }

    /**
     * Single virtual NIC found by id; the assembler gets null where the parent VM id would go.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/vnic/{vnicId}"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVNicResource> getVNic(
            @PathVariable String hypervisorId, @PathVariable String vnicId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        HypervisorVirtualNicDTO vnic = hypervisorProviderCatalog.getVirtualNic(
                hypervisorId, vnicId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVNicResource resource = hypervisorVNicResourceAssembler
                .toResource(hypervisorId, null, vnic, HypervisorHelper
                                .getFromParam(requestParams), false);
        return new ResponseEntity<HypervisorVNicResource>(resource, HttpStatus.OK);
    }

    /**
     * Volume list. As with folders, the unprotected filter is removed before the catalog call and
     * its value becomes a boolean for the assembler.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/volume"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVolumesResource> getVolumes(
            @PathVariable String hypervisorId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
                filters, sorters, embed);

		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
        filters = HypervisorHelper.removeFilter(filters, "unprotected");

		Collection<HypervisorVolumeDTO> volumes = hypervisorProviderCatalog
                .getVolumes(hypervisorId, filters, HypervisorHelper
                        .isFromHLO(requestParams));
        // The ternary reduces to the same test as "true".equals(unprotected): only the exact
        // string "true" yields true.
        HypervisorVolumesResource rootResource = hypervisorVolumesResourceAssembler
                .toResource(hypervisorId, volumes, queryOptions,
                		("true".equals(unprotected)) ? true : false);
        return new ResponseEntity<HypervisorVolumesResource>(rootResource, HttpStatus.OK);
	}

	/**
	 * The volume assembler call takes no parent id, unlike the virtual disk and virtual NIC
	 * single-object calls.
	 */
	@RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/volume/{volumeId}"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorVolumeResource> getVolume(
			@PathVariable String hypervisorId, @PathVariable String volumeId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
		HypervisorVolumeDTO volume = hypervisorProviderCatalog.getVolume(hypervisorId,
				volumeId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorVolumeResource resource = hypervisorVolumeResourceAssembler
                .toResource(hypervisorId, volume, HypervisorHelper
                        .getFromParam(requestParams), false);
		return new ResponseEntity<HypervisorVolumeResource>(resource, HttpStatus.OK);
	}

	/**
	 * Options for a volume, resolved through getAssociatedOptions with "volume" as the path
	 * segment.
	 */
	@RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/volume/{volumeId}/options"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<AssociatedOptionsResource> getHypervisorVolumeOptions(
			HttpServletRequest request, @PathVariable String hypervisorId,
			@PathVariable String volumeId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
		HypervisorVolumeDTO volume = hypervisorProviderCatalog.getVolume(hypervisorId,
				volumeId, HypervisorHelper.isFromHLO(requestParams));

		List<String> pathObjects = Arrays.asList(hypervisorId, "volume", volumeId);
		AssociatedOptionsResource resource = getAssociatedOptions(volume, pathObjects,
				request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(resource,
                HttpStatus.OK);
    }

    /**
     * resourceType is passed to the catalog as given, whereas the protection point and copy
     * handlers first map it through a fixed list. Filters and sorters reach only the assembler,
     * through the query options, because the catalog call takes none.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/{resourceType}/{id}/recoverypoint"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<RecoverypointsResource> getRecoverypoints(
            @PathVariable String hypervisorId, @PathVariable String resourceType,
            @PathVariable String id,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        List<HypervisorRecoveryPoint> recoverypoints = hypervisorProviderCatalog
                .getRecoveryPoints(hypervisorId, resourceType, id);
        RecoverypointsResource rootResource = recoverypointsResourceAssembler
                .toResource(hypervisorId, recoverypoints, id, resourceType, queryOptions);
        return new ResponseEntity<RecoverypointsResource>(rootResource, HttpStatus.OK);
    }

    /**
     * This mapping has no params condition on from, so it matches with or without that parameter.
     * The recovery point is fetched by id alone.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/recoverypoint/{recoverypointId}"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<RecoverypointResource> getRecoverypoint(
            @PathVariable String hypervisorId, @PathVariable String recoverypointId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        HypervisorRecoveryPoint recoverypoint = hypervisorProviderCatalog
                .getRecoveryPoint(hypervisorId, recoverypointId);
        RecoverypointResource resource = recoverypointResourceAssembler.toResource(
                recoverypoint, hypervisorId, null, HypervisorHelper
                        .getFromParam(requestParams));
        return new ResponseEntity<RecoverypointResource>(resource, HttpStatus.OK);
    }

    /**
     * Versions are built entirely by versionsResourceAssembler from the session id, the ids, the
     * location params and the flags; the catalog is not called here. vmId may be null, and both
     * boolean flags are false when they are left out of the request.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/{hypervisorId}/{resourceType}/{id}/version"}, params={"from"}, produces = "application/json;charset=UTF-8")
    public HttpEntity<JsonNode> getVersions(
            @RequestHeader(value = "X-Endeavour-Sessionid") String sessionId,
            @PathVariable String hypervisorId,
            @PathVariable String resourceType,
            @PathVariable String id,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) String vmId,
            @RequestParam(required = false) boolean embedCopies,
            @RequestParam(required = false) boolean omitIfNoCopies,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
        String fromParam = HypervisorHelper.getFromParam(requestParams);
        // The from value and the location params, both derived from the request, travel with the
        // query options so the assembler can filter and link the versions.
        JsonNode resource = versionsResourceAssembler.toResource(sessionId, hypervisorId, vmId, id,
        		resourceType, queryOptions, locationParams, embedCopies, omitIfNoCopies, fromParam);
        return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
    }

    /**
     * Neither a hypervisor path segment nor a from condition applies here. Only the session id,
     * hvId and vmId reach the assembler, and both ids are optional, so either may be null.
     */
    @RequestMapping(method = RequestMethod.GET, value = {"/vmresidency"}, produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmResidency(
			@RequestHeader(value = "X-Endeavour-Sessionid") String sessionId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) String vmId,
			@RequestParam(required = false) String hvId) {
		JsonNode rootResource = vmResidencyResourceAssembler.toResource(sessionId, hvId, vmId);
		return new ResponseEntity<JsonNode>(rootResource, HttpStatus.OK);
	}

	/**
	 * Returns the backup history of a VM, optionally limited by hypervisor and start time.
	 */
	@RequestMapping(value = "/vmbackuphistory", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmBackupHistory(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) String vmId, 
			@RequestParam(required = false) String hvId, 
			@RequestParam(required = false) String startTime) {
		
		// startTime is passed as the raw string from the request; it is not parsed or checked in
		// this handler.
		JsonNode resource = vmBackupHistoryResourceAssembler.toResource(sessionId, hvId, vmId, startTime);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * relatedResource is the last path segment and is passed as given to toRelatedResource,
	 * together with the version id and the query options.
	 */
	@RequestMapping(value = "/{hypervisorId}/version/{versionId}/{relatedResource}", params = "from",  method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVersionRelated(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@PathVariable String hypervisorId,
			@PathVariable String versionId, 
			@PathVariable String relatedResource, 
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		checkHypervisorId(hypervisorId);
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		JsonNode resource = versionsResourceAssembler.toRelatedResource(sessionId, hypervisorId, versionId, relatedResource, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	

	/**
	 * JsonNode.path yields a missing node instead of null when the field is absent, and iterating
	 * that node produces nothing. So a response without the named field also returns null instead
	 * of throwing.
	 */
	private JsonNode getFirstElement(JsonNode jsonNode, String collectionName) {	
	// first entry of the named collection, or null if it is empty
	Iterator<JsonNode>iterator= jsonNode.path(collectionName).iterator();
	JsonNode result = null;
	while(iterator.hasNext()){  
	result =iterator.next();
	break;
	}
	return (result); 
}
	
	/**
	 * Runs the same version listing as getVersions, but with the sort fixed to newest protection
	 * time first and no embed, and returns only the first element of the versions array. No sort
	 * parameter is bound, so a sort sent by the client has no effect. An empty result raises
	 * HypervisorVersionNotFoundException with an empty message.
	 */
	@RequestMapping(value = "/{hypervisorId}/{resourceType}/{id}/version/latest", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getLatestVersion(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@PathVariable String hypervisorId,
			@PathVariable String resourceType, 
			@PathVariable String id,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(required = false) String vmId, 
			@RequestParam(required = false) boolean embedCopies, 
			@RequestParam(required = false) boolean omitIfNoCopies,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		
		// The sorters are parsed from a fixed JSON string, so the first element of the listing is
		// the version with the latest protection time.
		final Sorters sorters = Sorters.fromString("[{\"property\":\"protectionTime\",\"direction\":\"DESC\"}]");
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,null);
		final HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
		String fromParam = HypervisorHelper.getFromParam(requestParams);
		JsonNode resource = versionsResourceAssembler.toResource(sessionId, hypervisorId, vmId, id, resourceType, queryOptions, locationParams, embedCopies, omitIfNoCopies, fromParam);
		// If no version exists for the object, getFirstElement returns null and the else branch
		// throws instead of answering with an empty body.
		JsonNode latestResource = getFirstElement(resource, "versions");
		if (latestResource != null)
			return new ResponseEntity<JsonNode>(latestResource, HttpStatus.OK);
		 else 
			throw new HypervisorVersionNotFoundException("");
	}
	
	/**
	 * No from condition applies here, and the request binds no filters, sorters or embed; the
	 * query options are built from the raw parameters alone.
	 */
	@RequestMapping(value = "/{hypervisorId}/version/{versionId}", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVersion(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@PathVariable String hypervisorId,
			@PathVariable String versionId,
			@RequestParam(required = false) String vmId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		
		// The three nulls mean only paging-style raw parameters can shape the options given to the
		// version assembler.
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,null,null,null);
		JsonNode resource = versionResourceAssembler.toResource(sessionId, hypervisorId, vmId, versionId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	/**
	 * Copies of one version are read from the catalog by version id and an optional vmId. The
	 * location params derived from the query options go to the catalog along with the options
	 * themselves.
	 */
	@RequestMapping(value = "/{hypervisorId}/version/{versionId}/copy",  params="from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopysResource> getVersionCopies(
		@PathVariable String hypervisorId,
		@PathVariable String versionId,
		@RequestParam(value = "filter", required = false) Filters filters,
		@RequestParam(value = "sort", required = false) Sorters sorters,
		@RequestParam(value = "embed", required = false) Embed embed,
		@RequestParam(required = false) String vmId,
		@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		// The location params are read from the query options before the catalog call, because the
		// catalog takes them as a separate argument.
		final HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
		final List<VersionCopy> copies = hypervisorProviderCatalog.getVersionCopies(versionId, vmId, locationParams, queryOptions);
		final VersionCopysResource resource = versionCopysResourceAssembler.toResource(copies, hypervisorId, versionId, queryOptions);
		return new ResponseEntity<VersionCopysResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * The copy is fetched by copy id alone. hypervisorId and versionId are handed only to the
	 * assembler, together with the from value and the options.
	 */
	@RequestMapping(value = "/{hypervisorId}/version/{versionId}/copy/{copyId}", params="from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopyResource> getVersionCopy(
		@PathVariable String hypervisorId,
		@PathVariable String versionId,
		@PathVariable String copyId,
		@RequestParam(value = "filter", required = false) Filters filters,
		@RequestParam(value = "sort", required = false) Sorters sorters,
		@RequestParam(value = "embed", required = false) Embed embed,
		@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		
		VersionCopy versionCopy = hypervisorProviderCatalog.getVersionCopy(copyId);
		final VersionCopyResource resource = versionCopyResourceAssembler.toResource(versionCopy, hypervisorId, versionId, HypervisorHelper.getFromParam(requestParams), queryOptions);
		return new ResponseEntity<VersionCopyResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Protection points for one object. The path's resourceType must be one of ten names, and the
	 * storageProfileId filter value is read from the options and passed to the catalog as its own
	 * argument.
	 */
	@RequestMapping(value = "/{hypervisorId}/{resourceType}/{id}/protectionpoint", params="from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<ProtectionPointsResource> getProtectionPoints(
		@PathVariable String hypervisorId,
		@PathVariable String resourceType,
		@PathVariable String id,
		@RequestParam(value = "filter", required = false) Filters filters,
		@RequestParam(value = "sort", required = false) Sorters sorters,
		@RequestParam(value = "embed", required = false) Embed embed,
		@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		// A null storageProfileId is passed through unchanged when the request has no such filter.
		String storageProfileId = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileId");
		String objectType = null;
		// The match is case-insensitive and the result is lower case. Example: "VmGroup" becomes
		// "vmgroup". The ten accepted names are vm, host, vdisk, vnic, network, volume, folder,
		// vmgroup, tagcategory and tag; anything else throws XSBException before the catalog is
		// asked.
		if (resourceType.equalsIgnoreCase("vm"))
			objectType = "vm";
		else if (resourceType.equalsIgnoreCase("host"))
			objectType = "host";
		else if (resourceType.equalsIgnoreCase("vdisk"))
			objectType = "vdisk";
		else if (resourceType.equalsIgnoreCase("vnic"))
			objectType = "vnic";
		else if (resourceType.equalsIgnoreCase("network"))
			objectType = "network";
		else if (resourceType.equalsIgnoreCase("volume"))
			objectType = "volume";
		else if (resourceType.equalsIgnoreCase("folder"))
			objectType = "folder";
		else if (resourceType.equalsIgnoreCase("vmgroup"))
			objectType = "vmgroup";
		else if (resourceType.equalsIgnoreCase("tagcategory"))
			objectType = "tagcategory";
		else if (resourceType.equalsIgnoreCase("tag"))
			objectType = "tag";
		else
			throw new XSBException("ERROR: no implementation for objectType "+resourceType);
		final HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
		// The catalog receives the lower-case objectType together with the object id, the storage
		// profile id and the location params.
		final List<VersionCopy> protectionPoints = hypervisorProviderCatalog.getProtectionPoints(objectType, id, storageProfileId, locationParams);
		// The assembler gets resourceType with the caller's spelling, not the lower-case
		// objectType used for the catalog.
		final ProtectionPointsResource resource = protectionPointsResourceAssembler.toResource(hypervisorId, protectionPoints, resourceType, id, queryOptions);	
		return new ResponseEntity<ProtectionPointsResource>(resource, HttpStatus.OK);		
	}
	
	/**
	 * The protection point is found by its own id alone; resourceType and id from the path only
	 * reach the assembler.
	 */
	@RequestMapping(value = "/{hypervisorId}/{resourceType}/{id}/protectionpoint/{protectionpointId}", method = RequestMethod.GET, params="from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ProtectionPointResource> getProtectionPoint(
			@PathVariable String hypervisorId,
			@PathVariable String resourceType,
			@PathVariable String id, 
			@PathVariable String protectionpointId,
			@RequestParam(required=false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);

		String fromParam = HypervisorHelper.getFromParam(requestParams);
		// A protection point is returned as a VersionCopy, the same type the copy endpoints use.
		final VersionCopy versionCopy = hypervisorProviderCatalog.getProtectionPoint(protectionpointId);
		final ProtectionPointResource resource = protectionPointResourceAssembler.toResource(hypervisorId, versionCopy, resourceType, id, fromParam);
		return new ResponseEntity<ProtectionPointResource>(resource, HttpStatus.OK);

	}
	
	/**
	 * Finds VM copies that match a file search given in searchfilter. The mapping has no from
	 * condition; instead, from is set to "recovery" in the request parameters before the options
	 * are built. Without search data, the copy list stays empty and an empty collection is
	 * returned.
	 */
	@RequestMapping(value = "/{hypervisorId}/vm/{id}/fileversion",  method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopysResource> getFileCopies(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@PathVariable String hypervisorId,
			@PathVariable String id,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "searchfilter", required = false) Filters searchfilter,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		// A null map is replaced so the put below cannot fail. When the map is present, any from
		// value the client sent is overwritten.
		if(requestParams == null)
			requestParams =  new HashMap<String, Object>();
		requestParams.put("from", "recovery");
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		// protectionTimeStart and protectionTimeEnd are taken out of the query options and passed
		// to the catalog as separate start and end arguments.
		String startTime = HypervisorHelper.getAndRemoveFilterPropertyFromQueryOptions(queryOptions, "protectionTimeStart");
		String endTime = HypervisorHelper.getAndRemoveFilterPropertyFromQueryOptions(queryOptions, "protectionTimeEnd");
		// The search resources are built from searchfilter and the session id; a null result skips
		// the catalog call entirely.
		HypervisorSearchResources searchData = HypervisorHelper.getSearchResources(searchfilter, sessionId);
		String objectType = "vm";
		final HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
		List<VersionCopy> copies = new ArrayList<VersionCopy>();
		if(searchData != null) {
			// getCopiesEntry returns the copies along with a hypervisor id key. The copies are
			// then narrowed by the search data, and the key replaces hypervisorId only when the
			// path value is null.
			CustomEntry<String, List<VersionCopy>> entry = hypervisorProviderCatalog.getCopiesEntry(objectType, id, locationParams, startTime, endTime, queryOptions);
			copies = entry.getValue();
			copies = HypervisorHelper.getFilteredList(searchData, copies);
			hypervisorId = hypervisorId != null ? hypervisorId : entry.getKey();
			logger.info(" Setting hypervisor Id for VM :" + hypervisorId);
		} else {
			logger.info(" Failed to find file versions.");
		}
		
		List<VersionCopy> backupCopies = new ArrayList<VersionCopy>();
		// Any exception raised while reading a copy's protection info, for example when a copy has
		// none, drops that copy silently instead of failing the request.
		for(VersionCopy copy : copies) {
			try {
				// offload and archive copies are left out; copies without a sub-policy type are skipped
				if(!copy.getProtectionInfo().getSubPolicyType().equalsIgnoreCase("SPPOFFLOAD") && !copy.getProtectionInfo().getSubPolicyType().equalsIgnoreCase("SPPARCHIVE"))
					backupCopies.add(copy);
			}catch(Exception e) {}
		}
		
		// searchfilter is passed on to the assembler here, whereas getCopies passes null in that
		// position.
		final VersionCopysResource resource = versionCopysResourceAssembler.toResource(backupCopies, hypervisorId, objectType, id, queryOptions, searchfilter);
		return new ResponseEntity<VersionCopysResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Lists copies of one object. It accepts the ten protection-point types plus attachment.
	 * copySearch also calls this method directly with a null hypervisorId, which checkHypervisorId
	 * lets through.
	 */
	@RequestMapping(value = "/{hypervisorId}/{resourceType}/{id}/copy", params="from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopysResource> getCopies(
			@PathVariable String hypervisorId,
			@PathVariable String resourceType,
			@PathVariable String id,
			@RequestParam(required = false) String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){
		checkHypervisorId(hypervisorId);
		// For attachments, a vmId query parameter is copied into requestParams so that it becomes
		// part of the query options. A vmId already present in the map is kept.
		if(resourceType.equalsIgnoreCase("attachment") && vmId != null && requestParams.get("vmId") == null) {
			requestParams.put("vmId", vmId); // attachment queries are filtered by vmId
		}
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		// The location params are derived before the protection time filters are removed, so they
		// are read from options that still hold those filters.
		final HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
		String startTime = HypervisorHelper.getAndRemoveFilterPropertyFromQueryOptions(queryOptions, "protectionTimeStart"); //GET FILTERS FOR protectionTime
		String endTime = HypervisorHelper.getAndRemoveFilterPropertyFromQueryOptions(queryOptions, "protectionTimeEnd");
		String objectType = null;
		// Same case-insensitive normalization as for protection points, with attachment as an
		// eleventh accepted type; anything else throws XSBException.
		if (resourceType.equalsIgnoreCase("vm"))
			objectType = "vm";
		else if (resourceType.equalsIgnoreCase("host"))
			objectType = "host";
		else if (resourceType.equalsIgnoreCase("vdisk"))
			objectType = "vdisk";
		else if (resourceType.equalsIgnoreCase("vnic"))
			objectType = "vnic";
		else if (resourceType.equalsIgnoreCase("network"))
			objectType = "network";
		else if (resourceType.equalsIgnoreCase("volume"))
			objectType = "volume";
		else if (resourceType.equalsIgnoreCase("folder"))
			objectType = "folder";
		else if (resourceType.equalsIgnoreCase("vmgroup"))
			objectType = "vmgroup";
		else if (resourceType.equalsIgnoreCase("tagcategory"))
			objectType = "tagcategory";
		else if (resourceType.equalsIgnoreCase("tag")) 
			objectType = "tag";
		else if (resourceType.equalsIgnoreCase("attachment"))  
			objectType = "attachment";
		else
			throw new XSBException("ERROR: no implementation for objectType "+resourceType);
		
		logger.info("~~~hypervisorProviderCatalog.getCopies: "+id);
		// The catalog receives the lower-case type, the object id, the optional vmId, the location
		// params and the time bounds taken out of the options.
		final List<VersionCopy> copies = hypervisorProviderCatalog.getCopies(objectType,id, vmId, locationParams, startTime, endTime, queryOptions);
		logger.info("~~~hypervisorProviderCatalog.getCopies end:"+id);
		// The assembler gets resourceType with the caller's spelling and null for the search
		// filter.
		final VersionCopysResource resource = versionCopysResourceAssembler.toResource(copies, hypervisorId, resourceType, id, queryOptions, null);
		return new ResponseEntity<VersionCopysResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Fetches a copy by copy id and rebuilds a version id for it from the path and the copy's
	 * session id. Example: resourceType "VM", id "42" and a version session id of 1001 give
	 * "vm.42.1001".
	 */
	@RequestMapping(value = "/{hypervisorId}/{resourceType}/{id}/copy/{copyId}", params="from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopyResource> getCopy(
			@PathVariable String hypervisorId,
			@PathVariable String resourceType,
			@PathVariable String id, 
			@PathVariable String copyId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required=false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		String fromParam = HypervisorHelper.getFromParam(requestParams);
		final VersionCopy versionCopy = hypervisorProviderCatalog.getVersionCopy(copyId);		
		// toLowerCase makes the version id independent of how the caller cased the resource type.
		String versionId = resourceType.toLowerCase()+"."+id+"."+getSessionId(versionCopy);
		final VersionCopyResource resource = versionCopyResourceAssembler.toResource(versionCopy, hypervisorId, versionId, fromParam, queryOptions);
		return new ResponseEntity<VersionCopyResource>(resource, HttpStatus.OK);
	}

	/**
	 * Prefers the numeric version session id, converted to text. When that is null it falls back
	 * to the copy's own session id string, which may itself be null.
	 */
	private static String getSessionId(VersionCopy versionCopy) {
		final Long versionSessionId = versionCopy.getVersionSessionId();
		if(versionSessionId!= null){
			return versionSessionId.toString();
		}		
		return versionCopy.getSessionId();
	}

    /**
     * The catalog is asked with a null first argument and the version id; hypervisorId only
     * reaches the assembler. This mapping has no from condition.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/version/{versionId}/site", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public HttpEntity<VersionCopySitesResource> getVersionCopySites(@PathVariable String hypervisorId
            , @PathVariable String versionId
            , @RequestParam(value = "filter", required = false) Filters filters
            , @RequestParam(value = "sort", required = false) Sorters sorters
            , @RequestParam(value = "embed", required = false) Embed embed
            , @RequestParam(required = false) Map<String, Object> requestParams) {

        checkHypervisorId(hypervisorId);

        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        List<VersionCopySite> copySites = hypervisorProviderCatalog.getVersionCopySites(null, versionId);
        VersionCopySitesResource resource = versionCopySitesResourceAssembler.toResource(copySites, hypervisorId, versionId, queryOptions);

        return new ResponseEntity<VersionCopySitesResource>(resource, HttpStatus.OK);
    }

    /**
     * POST search across one resource type, named by the resourceType query parameter and matched
     * case-insensitively. The body is a free-form map passed straight to the catalog. vm uses
     * searchVms, volume and folder use their own search methods, and host, cluster, datacenter,
     * tag and tagcategory use the generic search with the lower-case type name. Any other type
     * throws HypervisorObjectNotFoundException.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/search", params = {"from"}, consumes = {MediaType.APPLICATION_JSON_UTF8_VALUE}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public HttpEntity<?> search(@RequestParam String resourceType
            , @RequestParam(required = false, defaultValue = "false") boolean caseSensitive
            , @RequestParam(value = "filter", required = false) Filters filters
            , @RequestParam(value = "sort", required = false) Sorters sorters
            , @RequestParam(value = "embed", required = false) Embed embed
            , @RequestParam(value = "includeChildStorageProfiles", required = false, defaultValue = "false") boolean isIncludeChildStorageProfiles
            , @RequestParam(required = false) Map<String, Object> requestParams
            , @RequestBody Map<String, Object> searchParams) {

        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        //protected/unprotected in a seperate filter param
        String unprotected = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "unprotected");
        String state = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "state");
        // The derived state value is used only by the vm branch, in searchVms and in the VM
        // assembler call.
        if ("true".equals(unprotected))
            state = "unprotected";
        boolean isFromHLO = HypervisorHelper.isFromHLO(requestParams);

        if (resourceType.equalsIgnoreCase("vm")) {
            List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.searchVms(searchParams, caseSensitive, isFromHLO, state);
            // Search results span hypervisors, so null goes to the assembler in place of a
            // hypervisor id; every branch below does the same.
            HypervisorVmsResource vmsResource = hypervisorVmsResourceAssembler.toResource(null, vms, queryOptions, state, isIncludeChildStorageProfiles);
            return new ResponseEntity<HypervisorVmsResource>(vmsResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("volume")) {
            List<HypervisorVolumeDTO> volumes = hypervisorProviderCatalog.searchVolumes(searchParams, caseSensitive, isFromHLO);
            HypervisorVolumesResource volumesResource = hypervisorVolumesResourceAssembler.toResource(null, volumes, queryOptions, "true".equals(unprotected) ? true : false);
            return new ResponseEntity<HypervisorVolumesResource>(volumesResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("folder")) {
            List<HypervisorFolderDTO> folders = hypervisorProviderCatalog.searchFolders(searchParams, caseSensitive, isFromHLO);
            HypervisorFoldersResource foldersResource = hypervisorFoldersResourceAssembler.toResource(null, folders, queryOptions, "true".equals(unprotected) ? true : false);
            return new ResponseEntity<HypervisorFoldersResource>(foldersResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("host")) {
            // The generic search is typed by the assignment target, so the type name passed here
            // must match the DTO type the list is declared with.
            List<HypervisorHostDTO> hosts = hypervisorProviderCatalog.search("host", searchParams, caseSensitive, isFromHLO);
            HypervisorHostsResource hostsResource = hypervisorHostsResourceAssembler.toResource(null, hosts, queryOptions);
            return new ResponseEntity<HypervisorHostsResource>(hostsResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("cluster")) {
            List<HypervisorClusterDTO> clusters = hypervisorProviderCatalog.search("cluster", searchParams, caseSensitive, isFromHLO);
            HypervisorClustersResource clustersResource = hypervisorClustersResourceAssembler.toResource(null, clusters, queryOptions);
            return new ResponseEntity<HypervisorClustersResource>(clustersResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("datacenter")) {
            List<HypervisorVirtualDatacenterDTO> datacenters = hypervisorProviderCatalog.search("datacenter", searchParams, caseSensitive, isFromHLO);
            HypervisorDatacentersResource datacentersResource = hypervisorDatacentersResourceAssembler.toResource(null, datacenters, queryOptions, "true".equals(unprotected) ? true : false);
            return new ResponseEntity<HypervisorDatacentersResource>(datacentersResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("tag")) {
            List<HypervisorTagDTO> tags = hypervisorProviderCatalog.search("tag", searchParams, caseSensitive, isFromHLO);
            HypervisorTagsResource tagsResource = hypervisorTagsResourceAssembler.toResource(null, null, null, tags, queryOptions, "true".equals(unprotected) ? true : false);
            return new ResponseEntity<HypervisorTagsResource>(tagsResource, HttpStatus.OK);
        } else if (resourceType.equalsIgnoreCase("tagcategory")) {
            List<HypervisorTagCategoryDTO> tagCategories = hypervisorProviderCatalog.search("tagcategory", searchParams, caseSensitive, isFromHLO);
            HypervisorTagCategoriesResource tagsResource = hypervisorTagCategoriesResourceAssembler.toResource(null, tagCategories, queryOptions, "true".equals(unprotected) ? true : false);
            return new ResponseEntity<HypervisorTagCategoriesResource>(tagsResource, HttpStatus.OK);
        } else {
            // An unknown resource type is reported as a missing object rather than a bad request
            // argument.
            throw new HypervisorObjectNotFoundException(resourceType);
        }
    }

    /**
     * The same VM search as search with resourceType vm, except that the result goes through
     * toResourceWithDisks together with the HLO flag.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/search/vm", params = {"from"}, consumes = {MediaType.APPLICATION_JSON_UTF8_VALUE}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public HttpEntity<?> searchVms(@RequestParam(required = false, defaultValue = "false") boolean caseSensitive
            , @RequestParam(required = false, defaultValue = "false") boolean includeIfDisksSelected
            , @RequestParam(value = "filter", required = false) Filters filters
            , @RequestParam(value = "sort", required = false) Sorters sorters
            , @RequestParam(value = "embed", required = false) Embed embed
            , @RequestParam(required = false) Map<String, Object> requestParams
            , @RequestBody Map<String, Object> searchParams) {

        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        //protected/unprotected in a seperate filter param
        String unprotected = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "unprotected");
        String state = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "state");
        if ("true".equals(unprotected))
            state = "unprotected";
        boolean isFromHLO = HypervisorHelper.isFromHLO(requestParams);

        List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.searchVms(searchParams, caseSensitive, isFromHLO, state);
        // Unlike search, the child-storage-profile flag is not passed here; the assembler receives
        // the state and the HLO flag instead.
        HypervisorVmsResource vmsResource = hypervisorVmsResourceAssembler.toResourceWithDisks(vms, queryOptions, state, isFromHLO);
        return new ResponseEntity<HypervisorVmsResource>(vmsResource, HttpStatus.OK);
    }

    /**
     * Finds the newest copy of each resource named in the request body. Time bounds and location
     * become equality filters, and the sort is copyTime descending. getCopies is then called once
     * per resource id, with the parent id in the vmId slot, and the first element of each result
     * becomes that resource's copy.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/copy", params = {"from"}, consumes = {MediaType.APPLICATION_JSON_UTF8_VALUE}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public HttpEntity<?> copySearch(@RequestParam(required = false) Map<String, Object> requestParams
            , @RequestParam String resourceType
            , @RequestBody CopySearchRequest copySearchRequest) {
        List<FilterWithOp> filterWithOps = new ArrayList<>();
        // Each time bound is added only when present, so a request without bounds searches all
        // protection times.
        if (copySearchRequest.getProtectionTimeStart() != null) {
            filterWithOps.add(new FilterWithOp("protectionTimeStart", "=", copySearchRequest.getProtectionTimeStart()));
        }
        if (copySearchRequest.getProtectionTimeEnd() != null) {
            filterWithOps.add(new FilterWithOp("protectionTimeEnd", "=", copySearchRequest.getProtectionTimeEnd()));
        }

        // Five location types map to filters. site filters on siteId. cloud and repository both
        // filter on offloadPartnerType cloud plus cloudId. archive and tape both filter on
        // offloadPartnerType archive plus cloudId. Any other type adds no location filter.
        if (copySearchRequest.getLocation() != null) {
            if ("site".equals(copySearchRequest.getLocation().getType())) {
                filterWithOps.add(new FilterWithOp("siteId", "=", copySearchRequest.getLocation().getId()));
            } else if ("cloud".equals(copySearchRequest.getLocation().getType())) {
                filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "cloud"));
                filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
            } else if ("archive".equals(copySearchRequest.getLocation().getType())) {
                filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "archive"));
                filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
            } else if ("repository".equals(copySearchRequest.getLocation().getType())) {
                filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "cloud"));
                filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
            } else if ("tape".equals(copySearchRequest.getLocation().getType())) {
                filterWithOps.add(new FilterWithOp("offloadPartnerType", "=", "archive"));
                filterWithOps.add(new FilterWithOp("cloudId", "=", copySearchRequest.getLocation().getId()));
            }
        }
        // An empty filter list still yields a Filters object with no entries rather than null.
        Filters filters = new Filters(filterWithOps.toArray(new FilterWithOp[filterWithOps.size()]));

        // newest copy first, so the first element returned is the latest copy
        Sorter[] sorter = new Sorter[1];
        // A single descending copyTime sorter puts the newest copy at index 0 of each result.
        sorter[0] = new Sorter();
        sorter[0].setProperty("copyTime");
        sorter[0].setDirection("DESC");
        Sorters sorters = new Sorters(sorter);

        logger.info("~~~copySearch: " + Thread.currentThread().getName());
        List<ParentResourceId> allResourceIds = copySearchRequest.getAllResourceIds();
        // One ResourceCopy is added per requested id, in request order, even when no copy was
        // found for it.
        List<ResourceCopy> resourceCopies = new ArrayList<>(allResourceIds.size());
        for (ParentResourceId id : allResourceIds) {
            VersionCopyResource copy = null;
            try {
                logger.info("~~~copySearchRequest.getCopies(): " + id.getResourceId());
                // The null hypervisorId passes checkHypervisorId. The parent id fills the vmId
                // slot, which getCopies uses for attachment lookups. The same requestParams map is
                // handed to every call.
                HttpEntity<VersionCopysResource> copyResponse = getCopies(null, resourceType, id.getResourceId(), id.getParentId(), filters, sorters, null, requestParams);
                logger.info("~~~copySearchRequest.getCopies() end: " + id.getResourceId());
                // get(0) throws on an empty list. The catch below turns that, like any failure
                // inside getCopies, into a null copy for this resource instead of failing the
                // whole search.
                copy = copyResponse.getBody().getVersionCopys().getElements().get(0);
            } catch (Exception e) {
                logger.info("~~~copySearchRequest.getCopies() ex");
            }
            // The resource is recorded with a null copy when nothing was found, so callers can
            // tell which ids had no copy.
            ResourceCopy resourceCopy = new ResourceCopy();
            resourceCopy.setId(id.getResourceId());
            resourceCopy.setCopy(copy);
            resourceCopies.add(resourceCopy);
        }
        logger.info("~~~copySearch end: " + Thread.currentThread().getName());
        CopySearchResponse copySearchResponse = new CopySearchResponse();
        copySearchResponse.setResourceType(resourceType);
        copySearchResponse.setResourceCopies(resourceCopies);

        return new ResponseEntity<CopySearchResponse>(copySearchResponse, HttpStatus.OK);
    }

    /**
     * Hands the whole query body to hypervisorResourceQuery. Only raw request parameters shape the
     * options, with no filters, sorters or embed, and this mapping has no from condition.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/query", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public HttpEntity<JsonNode> query(@RequestParam(required = false) Map<String, Object> requestParams
            , @RequestBody HypervisorQueryParams queryBody) {
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);
        JsonNode resource = hypervisorResourceQuery.query(queryBody, queryOptions);
        return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
    }

    /**
     * Selected on POST / by action=applyStorageProfiles. The validated body supplies the
     * resources, profiles and a subtype, and the association manager also gets the complete
     * related-object map. The response is 201 with no body.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", params = {"action=applyStorageProfiles", "from"}, consumes = {MediaType.APPLICATION_JSON_UTF8_VALUE}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public ResponseEntity<Void> applyStorageProfilesToHypervisors(@RequestBody @Valid ProfileAssociationsResource applyStorageProfiles) {
        List<AssociableResource> resourceList = applyStorageProfiles.getResources();
        List<AssociableProfile> policyList = applyStorageProfiles.getStorageProfiles();
        String subType = applyStorageProfiles.getSubtype();

        hypervisorResourceAssociation.associateStorageProfile(resourceList, policyList, subType, relatedObjectsCache.getRelatedObjectMap());

        return new ResponseEntity<Void>(HttpStatus.CREATED);
    }

    /**
     * Works like applyStorageProfiles but with an options map. The server URL derived from the
     * request and the body's subtype are passed along as well.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", params = {"action=applyOptions", "from"}, consumes = {MediaType.APPLICATION_JSON_UTF8_VALUE}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public ResponseEntity<Void> applyOptionsToHypervisors(HttpServletRequest request,
            @RequestBody @Valid OptionsAssociationResource applyOptions) {
        List<AssociableResource> resourceList = applyOptions.getResources();
        Map<String, Object> options = applyOptions.getOptions();

        hypervisorResourceAssociation.associateOptions(resourceList, options, relatedObjectsCache.getRelatedObjectMap(), applyOptions.getSubtype(), HttpUtil.getServerURL(request));

        return new ResponseEntity<Void>(HttpStatus.CREATED);
    }

    /**
     * Removes options by resource metadata path rather than by resource object, and answers 204
     * with no body.
     */
    @PostMapping(value = "/", params = {"action=removeOptions", "from"}, consumes = { MediaType.APPLICATION_JSON_UTF8_VALUE }, produces = { MediaType.APPLICATION_JSON_UTF8_VALUE })
    public ResponseEntity<Void> removeOptions(@RequestBody @Valid RemoveOptionsAssociationResource body) {
        Collection<String> metadataPaths = body.getResourceMetadataPaths();
        hypervisorResourceAssociation.removeAllOptionsByMetadataPaths(metadataPaths);
        return new ResponseEntity<Void>(HttpStatus.NO_CONTENT);
    }
    
    /**
     * Looks up one management server and passes its hypervisor object and the caller's session id
     * to AddToCatJob.catalogNode. The response is 204 with no body.
     */
    @RequestMapping(
    		method = RequestMethod.POST,
            value = "/{hypervisorId}",
            params = { "action=inventory", "from" },
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<Void> catalogHypervisor(
            @PathVariable String hypervisorId, 
            @RequestHeader(value = "X-Endeavour-Sessionid") String sessionId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        boolean isFromHLO = HypervisorHelper.isFromHLO(requestParams);
        HypervisorManagementServerDTO hypervisor = hypervisorProviderCatalog.getHypervisorManagementServer(hypervisorId, isFromHLO);
        // The catalog lookup above must succeed before cataloging starts, because the node handed
        // to the job comes from it.
        AddToCatJob.catalogNode(hypervisor.getHypervisor(), sessionId);
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }
    
    /**
     * SCSI disk list of a hypervisor: filters go to the catalog, and the full query options go to
     * the assembler.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/sdisk",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorSDisksResource> getSDisks(
            @PathVariable String hypervisorId,
            @RequestParam(value = "filter", required = false) Filters filters, 
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Only the filters and the HLO flag reach the catalog; paging and sorting stay in
        // queryOptions for the assembler.
        Collection<HypervisorScsiDiskDTO> sdisks = hypervisorProviderCatalog.getScsiDisks(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
        HypervisorSDisksResource resource = hypervisorSDisksResourceAssembler.toResource(hypervisorId, sdisks, queryOptions);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Single SCSI disk found by id; the assembler takes the from value but no flag argument.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/sdisk/{sdiskId}",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorSDiskResource> getSDisk(
            @PathVariable String hypervisorId, 
            @PathVariable String sdiskId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorScsiDiskDTO sdisk = hypervisorProviderCatalog.getScsiDisk(hypervisorId, sdiskId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorSDiskResource resource = hypervisorSDiskResourceAssembler
            .toResource(hypervisorId, sdisk, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * VM groups of a hypervisor, with the same catalog-then-assembler pattern as the other lists.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/vmgroup",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorVmGroupsResource> getVmGroups(
            @PathVariable String hypervisorId, 
            @RequestParam(value = "filter", required = false) Filters filters, 
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        List<HypervisorVirtualMachineGroupDTO> vmgroups = 
            hypervisorProviderCatalog.getVirtualMachineGroups(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVmGroupsResource resource = 
            hypervisorVmGroupsResourceAssembler.toResource(hypervisorId, vmgroups, queryOptions);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Single VM group lookup by id; the from value is passed to the assembler.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/vmgroup/{vmgroupId}",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorVmGroupResource> getVmGroup(
            @PathVariable String hypervisorId, 
            @PathVariable String vmgroupId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorVirtualMachineGroupDTO vmgroup = 
            hypervisorProviderCatalog.getVirtualMachineGroup(hypervisorId, vmgroupId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVmGroupResource resource = hypervisorVmGroupResourceAssembler
            .toResource(hypervisorId, vmgroup, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Options for a VM group, resolved through getAssociatedOptions.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/vmgroup/{vmgroupId}/options",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<AssociatedOptionsResource> getVmGroupOptions(
            HttpServletRequest request,
            @PathVariable String hypervisorId, 
            @PathVariable String vmgroupId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorVirtualMachineGroupDTO vmgroup = 
            hypervisorProviderCatalog.getVirtualMachineGroup(hypervisorId, vmgroupId, HypervisorHelper.isFromHLO(requestParams));
        // The path segments mirror the request path below the hypervisor, with "vmgroup" as the
        // type segment.
        List<String> pathObjects = Arrays.asList(hypervisorId, "vmgroup", vmgroupId);
        AssociatedOptionsResource resource = getAssociatedOptions(vmgroup, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * VM config info list. The catalog filters by the given filters, and the assembler receives
     * the full options.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/vmconfiginfo",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorVmConfigInfosResource> getVmConfigInfos(
            @PathVariable String hypervisorId, 
            @RequestParam(value = "filter", required = false) Filters filters, 
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        Collection<HypervisorVirtualMachineConfigInfoDTO> vmconfiginfos = 
            hypervisorProviderCatalog.getVirtualMachineConfigInfos(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVmConfigInfosResource resource = 
            hypervisorVmConfigInfosResourceAssembler.toResource(hypervisorId, vmconfiginfos, queryOptions);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Single VM config info found by its own id.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/vmconfiginfo/{vmconfiginfoId}",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorVmConfigInfoResource> getVmConfigInfo(
            @PathVariable String hypervisorId, 
            @PathVariable String vmconfiginfoId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorVirtualMachineConfigInfoDTO vmconfiginfo = 
            hypervisorProviderCatalog.getVirtualMachineConfigInfo(hypervisorId, vmconfiginfoId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorVmConfigInfoResource resource = hypervisorVmConfigInfoResourceAssembler.toResource(
            hypervisorId, vmconfiginfo, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Cluster list of a hypervisor, with filters handed to the catalog.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/cluster",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorClustersResource> getClusters(
            @PathVariable String hypervisorId, 
            @RequestParam(value = "filter", required = false) Filters filters, 
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        Collection<HypervisorClusterDTO> clusters = hypervisorProviderCatalog.getClusters(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
        HypervisorClustersResource resource = hypervisorClustersResourceAssembler.toResource(hypervisorId, clusters, queryOptions);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Single cluster lookup; the response is typed explicitly as a cluster resource.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/cluster/{clusterId}",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<HypervisorClusterResource> getCluster(
            @PathVariable String hypervisorId, 
            @PathVariable String clusterId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        HypervisorClusterDTO cluster = hypervisorProviderCatalog.getCluster(hypervisorId, clusterId, HypervisorHelper.isFromHLO(requestParams));
        HypervisorClusterResource resource = hypervisorClusterResourceAssembler
            .toResource(hypervisorId, cluster, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<HypervisorClusterResource>(resource, HttpStatus.OK);
    }
    
    /**
     * Options for a cluster, resolved through getAssociatedOptions with "cluster" as the path
     * segment.
     */
    @RequestMapping(
    		method = RequestMethod.GET,
            value = "/{hypervisorId}/cluster/{clusterId}/options",
            params = "from",
            produces = "application/json;charset=UTF-8"
    )
    public HttpEntity<AssociatedOptionsResource> getClusterOptions(
            HttpServletRequest request,
            @PathVariable String hypervisorId, 
            @PathVariable String clusterId, 
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // The cluster is looked up first because getAssociatedOptions needs the DTO's provider
        // node id.
        HypervisorClusterDTO cluster = hypervisorProviderCatalog.getCluster(hypervisorId, clusterId, HypervisorHelper.isFromHLO(requestParams));
        List<String> pathObjects = Arrays.asList(hypervisorId, "cluster", clusterId);
        AssociatedOptionsResource resource = getAssociatedOptions(cluster, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Hypervisor-wide tag contents. The catalog receives the full query options and returns both
     * the objects and a size; parent type and id are null for the assembler.
     */
    @RequestMapping(
            method = { RequestMethod.GET },
            value = { "/{hypervisorId}/tagcontent" },
            params={"from"},
            produces = { "application/json;charset=UTF-8" }
    )
    public HttpEntity<HypervisorContentsResource> getHypervisorTagContents(
            @PathVariable String hypervisorId,
    		@RequestParam(value = "filter", required = false) Filters filters,
    		@RequestParam(value = "sort", required = false) Sorters sorters,
    		@RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
    	checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// The result is typed by the nested HypervisorContents class of the implementation, which
		// bundles the objects with a size.
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = 
			hypervisorProviderCatalog.getTagContents(hypervisorId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		// getSize is given to the assembler as the total, separately from the list of objects.
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int size = hypervisorContents.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(
			hypervisorId, null, null, "tagcontent", contents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Hypervisor-wide VM contents, following the same pattern as the tag contents with the
     * "vmcontent" label.
     */
    @RequestMapping(
            method = { RequestMethod.GET },
            value = { "/{hypervisorId}/vmcontent" },
            params={"from"},
            produces = { "application/json;charset=UTF-8" }
    )
    public HttpEntity<HypervisorContentsResource> getHypervisorVmContents(
            @PathVariable String hypervisorId,
    		@RequestParam(value = "filter", required = false) Filters filters,
    		@RequestParam(value = "sort", required = false) Sorters sorters,
    		@RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
    	checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = 
				hypervisorProviderCatalog.getVmContents(hypervisorId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(
			hypervisorId, null, null, "vmcontent", filteredContents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Hypervisor-wide storage contents, following the same pattern with the "storagecontent"
     * label.
     */
    @RequestMapping(
            method = { RequestMethod.GET },
            value = { "/{hypervisorId}/storagecontent" },
            params={"from"},
            produces = { "application/json;charset=UTF-8" }
    )
    public HttpEntity<HypervisorContentsResource> getHypervisorStorageContents(
            @PathVariable String hypervisorId,
    		@RequestParam(value = "filter", required = false) Filters filters,
    		@RequestParam(value = "sort", required = false) Sorters sorters,
    		@RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // The options and the HLO flag go to getStorageContents, and its objects and size feed the
        // assembler below.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getStorageContents(hypervisorId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int size = hypervisorContents.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(
			hypervisorId, null, null, "storagecontent", contents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    /**
     * Hypervisor-wide host contents, following the same pattern with the "hostcontent" label.
     */
    @RequestMapping(
            method = { RequestMethod.GET },
            value = { "/{hypervisorId}/hostcontent" },
            params={"from"},
            produces = { "application/json;charset=UTF-8" }
    )
    public HttpEntity<HypervisorContentsResource> getHypervisorHostContents(
            @PathVariable String hypervisorId,
    		@RequestParam(value = "filter", required = false) Filters filters,
    		@RequestParam(value = "sort", required = false) Sorters sorters,
    		@RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
    	checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = 
				hypervisorProviderCatalog.getHostContents(hypervisorId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(
			hypervisorId, null, null, "hostcontent", filteredContents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
    }


    /**
     * Retrieves list of vm contents from {@code hypervisorId}, {@code hostId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/host/4/vmcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param hostId       unique host ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/host/{hostId}/vmcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getHostVmContents(@PathVariable String hypervisorId,
                                                                    @PathVariable String hostId,
                                                                    @RequestParam(value = "filter", required = false) Filters filters,
                                                                    @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                    @RequestParam(value = "embed", required = false) Embed embed,
                                                                    @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // The host id narrows the catalog query, and "host" plus the host id become the parent
        // given to the assembler.
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getVmContentsByHost(hypervisorId, hostId, queryOptions, 
        		HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int total = hypervisorContents.getSize();		
        // The size the catalog returned goes to the assembler as the total.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "host", hostId, "vmcontent",
                contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of storage contents from {@code hypervisorId}, {@code hostId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/host/4/storagecontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param hostId       unique host ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/host/{hostId}/storagecontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getHostStorageContents(@PathVariable String hypervisorId,
                                                                         @PathVariable String hostId,
                                                                         @RequestParam(value = "filter", required = false) Filters filters,
                                                                         @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                         @RequestParam(value = "embed", required = false) Embed embed,
                                                                         @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Storage contents scoped to one host; the catalog receives the host id with the options
        // and the HLO flag.
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getStorageContentsByHost(hypervisorId, hostId, queryOptions,
                HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
        int size = hypervisorContents.getSize();
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "host", hostId, "storagecontent",
                contents, queryOptions, size);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of tag contents from {@code hypervisorId}, {@code folderId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/folder/4/tagcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param folderId     unique folder ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/folder/{folderId}/tagcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getFolderTagContents(@PathVariable String hypervisorId,
                                                                       @PathVariable String folderId,
                                                                       @RequestParam(value = "filter", required = false) Filters filters,
                                                                       @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                       @RequestParam(value = "embed", required = false) Embed embed,
                                                                       @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Tag contents scoped to one folder; the folder id goes to the catalog and, with the type
        // "folder", to the assembler.
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getTagContentsByFolder(hypervisorId, folderId, queryOptions, HypervisorHelper.isFromHLO(requestParams));      
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int total = hypervisorContents.getSize();
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "folder", folderId,
                "tagcontent", contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of vm contents from {@code hypervisorId}, {@code folderId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/folder/4/vmcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param folderId     unique folder ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/folder/{folderId}/vmcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getFolderVmContents(@PathVariable String hypervisorId,
                                                                      @PathVariable String folderId,
                                                                      @RequestParam(value = "filter", required = false) Filters filters,
                                                                      @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                      @RequestParam(value = "embed", required = false) Embed embed,
                                                                      @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // VM contents scoped to one folder, with the catalog's size passed on as the total.
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getVmContentsByFolder(hypervisorId, folderId, queryOptions,
                HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
        int total = hypervisorContents.getSize();        
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "folder", folderId, "vmcontent",
                contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of storage contents from {@code hypervisorId}, {@code folderId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/folder/4/storagecontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param folderId     unique folder ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
	@RequestMapping(value = "/{hypervisorId}/folder/{folderId}/storagecontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getFolderStorageContents(@PathVariable String hypervisorId,
			@PathVariable String folderId, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// Storage contents scoped to one folder, following the same pattern as the host-scoped
		// lookup.
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getStorageContentsByFolder(hypervisorId,
				folderId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int size = hypervisorContents.getSize();		
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "folder", folderId,
				"storagecontent", contents, queryOptions, size);
		return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
	}

    /**
     * Retrieves list of host contents from {@code hypervisorId}, {@code folderId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/folder/4/hostcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param folderId     unique folder ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/folder/{folderId}/hostcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getFolderHostContents(@PathVariable String hypervisorId,
                                                                        @PathVariable String folderId,
                                                                        @RequestParam(value = "filter", required = false) Filters filters,
                                                                        @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                        @RequestParam(value = "embed", required = false) Embed embed,
                                                                        @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);        
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Host contents scoped to one folder; the catalog size becomes the assembler's total.
        HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByFolder(hypervisorId, folderId, queryOptions,
        		HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();       
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "folder", folderId, "hostcontent",
                filteredContents, queryOptions, size);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of tag contents from {@code hypervisorId}, {@code datacenterId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/datacenter/4/tagcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param datacenterId unique datacenter ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/datacenter/{datacenterId}/tagcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getDatacenterTagContents(@PathVariable String hypervisorId,
                                                                           @PathVariable String datacenterId,
                                                                           @RequestParam(value = "filter", required = false) Filters filters,
                                                                           @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                           @RequestParam(value = "embed", required = false) Embed embed,
                                                                           @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Tag contents scoped to one datacenter, with "datacenter" and its id as the parent for
        // the assembler.
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getTagContentsByDatacenter(hypervisorId, datacenterId, queryOptions, 
        		HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int total = hypervisorContents.getSize();        
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "datacenter", datacenterId,
                "tagcontent", contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of vm contents from {@code hypervisorId}, {@code datacenterId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/datacenter/4/vmcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param datacenterId unique datacenter ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/datacenter/{datacenterId}/vmcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getDatacenterVmContents(@PathVariable String hypervisorId,
                                                                          @PathVariable String datacenterId,
                                                                          @RequestParam(value = "filter", required = false) Filters filters,
                                                                          @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                          @RequestParam(value = "embed", required = false) Embed embed,
                                                                          @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // VM contents scoped to one datacenter; the catalog returns the objects and the size
        // together.
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getVmContentsByDatacenter(hypervisorId, datacenterId, queryOptions, 
        		HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int total = hypervisorContents.getSize();        
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "datacenter", datacenterId,
                "vmcontent", contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of storage contents from {@code hypervisorId}, {@code datacenterId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/datacenter/4/storagecontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param datacenterId unique datacenter ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
	@RequestMapping(value = "/{hypervisorId}/datacenter/{datacenterId}/storagecontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getDatacenterStorageContents(@PathVariable String hypervisorId,
			@PathVariable String datacenterId, @RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// Storage contents scoped to one datacenter.
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getStorageContentsByDatacenter(hypervisorId,
				datacenterId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int size = hypervisorContents.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "datacenter",
				datacenterId, "storagecontent", contents, queryOptions, size);
		return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
	}

    /**
     * Retrieves list of host contents from {@code hypervisorId}, {@code datacenterId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/datacenter/4/hostcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param datacenterId unique datacenter ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/datacenter/{datacenterId}/hostcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getDatacenterHostContents(@PathVariable String hypervisorId,
                                                                            @PathVariable String datacenterId,
                                                                            @RequestParam(value = "filter", required = false) Filters filters,
                                                                            @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                            @RequestParam(value = "embed", required = false) Embed embed,
                                                                            @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // Host contents scoped to one datacenter, with the same catalog and assembler pattern.
        HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByDatacenter(hypervisorId, datacenterId, queryOptions,
        		HypervisorHelper.isFromHLO(requestParams));
        List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();        
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "datacenter", datacenterId,
                "hostcontent", filteredContents, queryOptions, size);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of networks from {@code hypervisorId}, {@code datacenterId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/datacenter/4/network?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param datacenterId unique datacenter ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/datacenter/{datacenterId}/network", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorNetworksResource> getNetworksByDatacenter(@PathVariable String hypervisorId,
                                                                          @PathVariable String datacenterId,
                                                                          @RequestParam(value = "filter", required = false) Filters filters,
                                                                          @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                          @RequestParam(value = "embed", required = false) Embed embed,
                                                                          @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // This catalog overload takes a null host id followed by the datacenter id, unlike the
        // host-scoped call, which passes the host id.
        Collection<HypervisorNetworkDTO> networks = hypervisorProviderCatalog.getNetworks(hypervisorId, null, datacenterId, 
        		filters, HypervisorHelper.isFromHLO(requestParams));
        // The assembler call matches the hypervisor-wide network list, with a null parent, even
        // though the catalog query was scoped to a datacenter.
        HypervisorNetworksResource resource = hypervisorNetworksResourceAssembler.toResource(hypervisorId, null, networks, queryOptions);
        return new ResponseEntity<HypervisorNetworksResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of vm contents from {@code hypervisorId}, {@code vmId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/vm/4/vmcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param vmId         unique vm ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/vm/{vmId}/vmcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getVmVmContents(@PathVariable String hypervisorId,
                                                                  @PathVariable String vmId,
                                                                  @RequestParam(value = "filter", required = false) Filters filters,
                                                                  @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                  @RequestParam(value = "embed", required = false) Embed embed,
                                                                  @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // These contents are gathered here rather than by the catalog: the VM's virtual disks
        // followed by its attachments, both read with no filters.
        List<HypervisorObjectDTO> contents = new ArrayList<>();
        contents.addAll(hypervisorProviderCatalog.getVirtualDisks(hypervisorId, vmId, null, HypervisorHelper.isFromHLO(requestParams)));
        contents.addAll(hypervisorProviderCatalog.getAttachments(hypervisorId, vmId, null, HypervisorHelper.isFromHLO(requestParams)));
        // Total 0 is passed because these two catalog calls return collections without a size.
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "vm", vmId, "vmcontent",
                contents, queryOptions, 0);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of tag contents from {@code hypervisorId}, {@code vmId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/vm/4/tagcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param vmId         unique vm ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/vm/{vmId}/tagcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getVmTagContents(@PathVariable String hypervisorId,
                                                                   @PathVariable String vmId,
                                                                   @RequestParam(value = "filter", required = false) Filters filters,
                                                                   @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                   @RequestParam(value = "embed", required = false) Embed embed,
                                                                   @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        List<HypervisorObjectDTO> contents = new ArrayList<>();
        // Only the VM's virtual disks, read without filters, make up its tag contents; the total
        // passed is again 0.
        contents.addAll(hypervisorProviderCatalog.getVirtualDisks(hypervisorId, vmId, null, HypervisorHelper.isFromHLO(requestParams)));
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "vm", vmId, "tagcontent",
                contents, queryOptions, 0);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }

    /**
     * Retrieves list of vm contents from {@code hypervisorId}, {@code vmGroupId}
     * <p>
     * Example use:
     * <pre>GET  /hypervisorId/vmgroup/4/vmcontent?from=0&size=2</pre>
     *
     * @param hypervisorId unique hypervisor ID
     * @param vmGroupId    unique vmGroup ID
     * @param filters      optional parameter with filtering options
     * @param sorters      optional parameter with sorting options
     * @param embed        optional parameter with embed options.
     * @param requestParams base query parameters
     */
    @RequestMapping(value = "/{hypervisorId}/vmgroup/{vmGroupId}/vmcontent", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public HttpEntity<HypervisorContentsResource> getVmGroupVmContents(@PathVariable String hypervisorId,
                                                                       @PathVariable String vmGroupId,
                                                                       @RequestParam(value = "filter", required = false) Filters filters,
                                                                       @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                       @RequestParam(value = "embed", required = false) Embed embed,
                                                                       @RequestParam(required = false) Map<String, Object> requestParams) {
        checkHypervisorId(hypervisorId);
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
        // VM contents of a VM group. The catalog returns the page and its size, which go to the
        // assembler with "vmgroup" as the parent.
        HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getVmContentsByVmGroup(hypervisorId, vmGroupId, queryOptions, 
        		HypervisorHelper.isFromHLO(requestParams));	
        List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int total = hypervisorContents.getSize();
        HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "vmgroup", vmGroupId,
                "vmcontent", contents, queryOptions, total);
        return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
    }
	

	/**
	 * Tag categories of a hypervisor. Filters go to the catalog, and the full query options go to
	 * the assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagCategoriesResource> getTagCategories(
			@PathVariable String hypervisorId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// Only the filters and the HLO flag reach the catalog for tag categories.
		Collection<HypervisorTagCategoryDTO> tagCategories = hypervisorProviderCatalog.getTagCategories(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagCategoriesResource resource = hypervisorTagCategoriesResourceAssembler.toResource(hypervisorId, tagCategories, queryOptions);
		return new ResponseEntity<HypervisorTagCategoriesResource>(resource, HttpStatus.OK);
	}

	
	/**
	 * Single tag category lookup. The assembler receives the from value and a false flag.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory/{tagCategoryId}", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagCategoryResource> getTagCategory(
			@PathVariable String hypervisorId,
			@PathVariable String tagCategoryId,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		
		HypervisorTagCategoryDTO tagcategory = hypervisorProviderCatalog.getTagCategory(hypervisorId, tagCategoryId, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagCategoryResource resource = hypervisorTagCategoryResourceAssembler.toResource(hypervisorId, tagcategory, HypervisorHelper.getFromParam(requestParams), false);
		return new ResponseEntity<HypervisorTagCategoryResource>(resource, HttpStatus.OK);
	}
	

	/**
	 * Options for a tag category, resolved through getAssociatedOptions with "tagcategory" as the
	 * path segment.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory/{tagCategoryId}/options", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<AssociatedOptionsResource> getTagCategoryOptions(
			HttpServletRequest request,
			@PathVariable String hypervisorId,
			@PathVariable String tagCategoryId,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		
		HypervisorTagCategoryDTO tagcategory = hypervisorProviderCatalog.getTagCategory(hypervisorId, tagCategoryId, HypervisorHelper.isFromHLO(requestParams));
		
		List<String> pathObjects = Arrays.asList(hypervisorId, "tagcategory", tagCategoryId);
		
		AssociatedOptionsResource resource = getAssociatedOptions(tagcategory, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(
				resource,
				HttpStatus.OK);
	}

	
	/**
	 * Tag contents under one tag category, passed to the assembler with the catalog's size as the
	 * total.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory/{tagCategoryId}/tagcontent", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorContentsResource> getTagCategoryTagContents(
			@PathVariable String hypervisorId,
			@PathVariable String tagCategoryId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getTagContentsByTagCategory(hypervisorId, tagCategoryId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int size = hypervisorContents.getSize();
		
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "tagcategory", tagCategoryId, "tagcontent", contents, queryOptions, size);
		return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
	}
	


	/**
	 * Tags in one category. The category id goes to the catalog, and "tagcategory" plus that id
	 * become the assembler's parent.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory/{tagCategoryId}/tag", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagsResource> getTagsByCaterogy(
			@PathVariable String hypervisorId,
			@PathVariable String tagCategoryId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// getTags is the same catalog call that getTags below makes with a null category id.
		Collection<HypervisorTagDTO> tags = hypervisorProviderCatalog.getTags(hypervisorId, tagCategoryId, filters, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(hypervisorId, "tagcategory", tagCategoryId, tags, queryOptions);
		return new ResponseEntity<HypervisorTagsResource>(resource, HttpStatus.OK);
	}

	
	/**
	 * Single tag lookup. The assembler gets null for both the parent type and the parent id.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagResource> getTag(
			@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		
		HypervisorTagDTO tagcategory = hypervisorProviderCatalog.getTag(hypervisorId, tagId, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagResource resource = hypervisorTagResourceAssembler.toResource(hypervisorId, null, null, tagcategory, HypervisorHelper.getFromParam(requestParams), false);
		return new ResponseEntity<HypervisorTagResource>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * Options for a tag, resolved through getAssociatedOptions with "tag" as the path segment.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}/options", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<AssociatedOptionsResource> getTagOptions(
			HttpServletRequest request,
			@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		
		HypervisorTagDTO tag = hypervisorProviderCatalog.getTag(hypervisorId, tagId, HypervisorHelper.isFromHLO(requestParams));
		
		List<String> pathObjects = Arrays.asList(hypervisorId, "tag", tagId);
		
		AssociatedOptionsResource resource = getAssociatedOptions(tag, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(
				resource,
				HttpStatus.OK);
	}


	/**
	 * Tag contents below one tag. The catalog call here takes no HLO flag, unlike the other
	 * content lookups in this controller.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}/tagcontent", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorContentsResource> getTagBasedTagContents(
			@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getTagContentsByTag(hypervisorId, tagId, queryOptions);
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		int size = hypervisorContents.getSize();
		
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "tag", tagId, "tagcontent", contents, queryOptions, size);
		return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
	}
	


	/**
	 * All tags of a hypervisor. null is passed in the category slot of the same getTags call used
	 * for a single category.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagsResource> getTags(
			@PathVariable String hypervisorId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		Collection<HypervisorTagDTO> tagCategories = hypervisorProviderCatalog.getTags(hypervisorId, null, filters, HypervisorHelper.isFromHLO(requestParams));
				
		// This is the three-argument assembler overload, with no parent type or id.
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(hypervisorId, tagCategories, queryOptions);
		return new ResponseEntity<HypervisorTagsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Tags attached to one VM; the catalog is asked with the object type "vm" and the VM id.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/tag", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagsResource> getVmAttachedTags(
			@PathVariable String hypervisorId,
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		Collection<HypervisorTagDTO> tags = hypervisorProviderCatalog.getObjectAttachedTags(hypervisorId, "vm", vmId, filters, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(hypervisorId, "vm", vmId, tags, queryOptions);
		return new ResponseEntity<HypervisorTagsResource>(resource, HttpStatus.OK);
	}

	
	/**
	 * VMs carrying one tag. state becomes "unprotected" when unprotected is exactly "true". The
	 * catalog call takes only the type, the tag id and the HLO flag, and the assembler gets "tag"
	 * as the parent and a total of 0.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}/vm", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorVmsResource> getVmsByAttachedTag(
			@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
		String state = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "state");
		if ("true".equals(unprotected)) {
			state = "unprotected";
		}
		filters = HypervisorHelper.removeFilter(filters, "unprotected");
		
		// The object type string "vm" selects the kind of object the generic attached-tag lookup
		// returns, and the result is typed as a VM list.
		List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getObjectsByAttachedTag(hypervisorId, "vm", tagId, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorVmsResource resource = hypervisorVmsResourceAssembler.toResource(hypervisorId, "tag", tagId, vms, queryOptions, state, 0);
		return new ResponseEntity<HypervisorVmsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Tags attached to one datacenter, looked up with the object type "datacenter".
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{dcId}/tag", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagsResource> getDatacenterAttachedTags(
			@PathVariable String hypervisorId,
			@PathVariable String dcId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		Collection<HypervisorTagDTO> tags = hypervisorProviderCatalog.getObjectAttachedTags(hypervisorId, "datacenter", dcId, filters, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(hypervisorId, "datacenter", dcId, tags, queryOptions);
		return new ResponseEntity<HypervisorTagsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Datacenters carrying one tag. The unprotected flag is split off the filters and becomes the
	 * assembler's boolean.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}/datacenter", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorDatacentersResource> getDatacentersByAttachedTag(
			@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
		filters = HypervisorHelper.removeFilter(filters, "unprotected");
		
		// The generic attached-tag lookup is typed here to datacenter DTOs by the object type
		// "datacenter".
		List<HypervisorVirtualDatacenterDTO> dcs = hypervisorProviderCatalog.getObjectsByAttachedTag(hypervisorId, "datacenter", tagId, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorDatacentersResource resource = hypervisorDatacentersResourceAssembler.toResource(hypervisorId, "tag", tagId, dcs, queryOptions, "true".equals(unprotected));
		return new ResponseEntity<HypervisorDatacentersResource>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * Tags attached to one folder, looked up with the object type "folder".
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder/{folderId}/tag", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagsResource> getFolderAttachedTags(
			@PathVariable String hypervisorId,
			@PathVariable String folderId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		Collection<HypervisorTagDTO> tags = hypervisorProviderCatalog.getObjectAttachedTags(hypervisorId, "folder", folderId, filters, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(hypervisorId, "folder", folderId, tags, queryOptions);
		return new ResponseEntity<HypervisorTagsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Folders carrying one tag. As in the datacenter variant, unprotected goes to the assembler as
	 * a boolean.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}/folder", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorFoldersResource> getFoldersByAttachedTag(@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
		filters = HypervisorHelper.removeFilter(filters, "unprotected");
		
		// The generic attached-tag lookup is called with "folder", and the result is typed as a
		// folder list.
		List<HypervisorFolderDTO> folders = hypervisorProviderCatalog.getObjectsByAttachedTag(hypervisorId, 
				"folder", tagId, HypervisorHelper.isFromHLO(requestParams));
		HypervisorFoldersResource resource = hypervisorFoldersResourceAssembler.toResource(hypervisorId, 
				"tag", tagId, folders, queryOptions, 
				"true".equals(unprotected));
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * Cluster tag contents. The data come from getHostContentsByCluster, the same call the cluster
	 * hostcontent handler makes; only the label passed to the assembler differs.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/cluster/{clusterId}/tagcontent", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getClusterTagContents(@PathVariable String hypervisorId, 
			@PathVariable String clusterId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByCluster(hypervisorId, clusterId, queryOptions,
				HypervisorHelper.isFromHLO(requestParams));
		
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, 
				"cluster", clusterId, "tagcontent", filteredContents, 
				queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * Host contents of one cluster, with the catalog size passed as the total.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/cluster/{clusterId}/hostcontent", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getClusterHostContents(@PathVariable String hypervisorId, 
			@PathVariable String clusterId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByCluster(hypervisorId, clusterId, queryOptions,
				HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, 
				"cluster", clusterId, "hostcontent", filteredContents, 
				queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * Host tag contents. The data come from getHostContentsByHost, the same call as the host
	 * hostcontent handler below; the assembler label is "tagcontent".
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/tagcontent", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getHostTagContents(@PathVariable String hypervisorId, 
			@PathVariable String hostId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByHost(hypervisorId, hostId, queryOptions,
				HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, 
				"host", hostId, "tagcontent",
				filteredContents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * Host contents below one host, read through getHostContentsByHost.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/hostcontent", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getHostHostContents(@PathVariable String hypervisorId, 
			@PathVariable String hostId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		HypervisorProviderCatalogImpl.HypervisorContents contentObj = hypervisorProviderCatalog.getHostContentsByHost(hypervisorId, hostId, queryOptions,
				HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> filteredContents = contentObj.getObjects();
		int size = contentObj.getSize();
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, 
				"host", hostId, "hostcontent", 
				filteredContents, queryOptions, size);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	/**
	 * VM host contents consist of the VM's virtual disks only, read without filters and passed
	 * with a total of 0.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/hostcontent", params = "from", produces = "application/json;charset=UTF-8")
	public HttpEntity<HypervisorContentsResource> getVmHostContents(@PathVariable String hypervisorId, 
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters, 
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
	
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		List<HypervisorObjectDTO> contents = new ArrayList<>();
		contents.addAll(hypervisorProviderCatalog.getVirtualDisks(hypervisorId, vmId, null, HypervisorHelper.isFromHLO(requestParams)));
		
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, 
				"vm", vmId, "hostcontent", 
				contents, queryOptions, 0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * Removes one VM's metadata from the recovery catalog. No storage cleanup happens on this
	 * path, and only the action parameter selects this mapping, with no from condition.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{hypervisorId}/vm/{vmId}", params = "action=deletefromcatalog", produces = "application/json;charset=UTF-8")
	public HttpEntity<DeleteFromCatalogResource> deleteRecoveryCatalogVm(@PathVariable String hypervisorId,
			@PathVariable String vmId, 
			@RequestParam(required = false) Map<String, Object> requestParams) throws Exception {
		checkHypervisorId(hypervisorId);
		// The provider is fetched again on each request and stored in the shared field before it
		// is used.
		recoveryCatalogProvider = hypervisorProviderCatalog.getCatalogDataProvider();
		recoveryCatalogProvider.deleteVmMetaData(vmId);
		DeleteFromCatalogResource resource = new DeleteFromCatalogResource(vmId, hypervisorId);
		return new ResponseEntity<>(resource, HttpStatus.OK);
		
	}
	
	/**
	 * Deletes one backup version of a VM: first the storage cleanup for that version, then its
	 * metadata. sessionid is a required lower-case query parameter; it selects the version in both
	 * calls and is echoed in the response.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{hypervisorId}/vm/{vmId}", params = "action=deleteversionfromcatalog", produces = "application/json;charset=UTF-8")
	public HttpEntity<DeleteFromCatalogResource> deleteRecoveryCatalogVmVersion(@PathVariable String hypervisorId,
			@PathVariable String vmId, 
			@RequestParam(required = false) Map<String, Object> requestParams, 
			@RequestParam(required = true) String sessionid) throws Exception {
		checkHypervisorId(hypervisorId);
		// The field must be assigned before the cleanup helper runs, because that helper reads
		// recoveryCatalogProvider instead of taking the provider as an argument.
		recoveryCatalogProvider = hypervisorProviderCatalog.getCatalogDataProvider();
		// The cleanup runs first, while the version's metadata still exists, because the helper
		// looks the VM version up through the provider by session id.
		deleteVolumeAndVmOnVsnapServer(vmId,sessionid);
		// Metadata is deleted even when the storage cleanup did nothing, because the helper
		// swallows all of its failures.
		recoveryCatalogProvider.deleteVmVersionMetaData(vmId, sessionid);
		DeleteFromCatalogResource resource = new DeleteFromCatalogResource(vmId, hypervisorId, sessionid);
		return new ResponseEntity<>(resource, HttpStatus.OK);
		
	}

	/**
	 * Shared by all options endpoints. It takes the server URL from the request and resolves
	 * options for the DTO against the related-object map of the DTO's provider node. It then
	 * assembles the result with the path segments and the from value. The DTO must be non-null,
	 * since its provider node id is read.
	 */
	private AssociatedOptionsResource getAssociatedOptions(HypervisorObjectDTO objectDTO, List<String> pathObjects, HttpServletRequest request, String fromParam) {
		URL serverUrl = HttpUtil.getServerURL(request);
		// The related-object map is requested per provider node here, while the apply handlers use
		// the complete map.
		ResolvedOptions options = hypervisorResourceAssociation.resolveOptions(
				objectDTO, relatedObjectsCache.getRelatedObjectMap(objectDTO.getProviderNodeId()), serverUrl);
		AssociatedOptionsResource resource = hypervisorCommonResourceAssembler.toResource(pathObjects, options, fromParam);
		return resource;
	}
	

	/**
	 * Best-effort storage cleanup for one VM version that returns nothing and rethrows nothing. It
	 * acts only when the version's protection info has a group size of 1 and the group type
	 * "count", in any case. It then takes the first storage snapshot record, opens a storage
	 * session, and destroys the snapshot and then its volume on each available server of that
	 * storage.
	 */
	private void deleteVolumeAndVmOnVsnapServer(String vmId, String sessionId) {
		try {
			HypervisorVirtualMachineDTO vm = recoveryCatalogProvider.getVmBasedOnSessionId(vmId, sessionId);
			// Any other group size or type skips the cleanup. A null protection info or group size
			// throws, and the outer catch absorbs it.
			if (vm.getProtectionInfo().getGroupSize().longValue() == 1L && vm.getProtectionInfo().getGroupType().equalsIgnoreCase("count")){
				// Only index 0 of the snapshot array is used; an empty array throws and lands in
				// the outer catch.
				ProtectionInfo.StorageSnapshotInfo snapshotInfo = vm.getProtectionInfo().getStorageSnapshots()[0];
				// The session is requested with a null argument, and the storage is looked up by
				// the id stored in the snapshot record.
				StorageSession session = storageSessionFactory.getStorageSession(null);
				Storage storage = session.getStorage(snapshotInfo.getStorageId());
				// Every available storage server is tried in turn, so the same volume and snapshot
				// ids are looked up on each server.
				for (StorageServer storageServer : storage.getAvailableStorageServers()) {
					try {
						StorageVolume volume = storageServer.getVolume(snapshotInfo.getStorageVolumeId(), null);
						StorageSnapshot snapshot = volume.getSnapshot(snapshotInfo.getStorageSnapshotId());
						snapshot.destroy();
						// The volume is destroyed only after the snapshot destroy returned
						// normally. If the snapshot destroy throws, the volume on that server is
						// left in place.
						volume.destroy(false, false);
					}catch (Exception e) {
						// failures on one storage server are ignored; the next one is tried
					}
				}
			}
		}catch (Exception e) {
			// cleanup is best effort; failures are ignored
		}
	}
	
	/**
	 * Returns null when there are no filters or no filter whose property is cluster.key, in any
	 * case, and the caller then falls back to the catalog. For the first cluster.key filter, it
	 * asks the live hypervisor client for that cluster and walks each host's networks, building
	 * one DTO per distinct network name.
	 */
	private Collection<HypervisorNetworkDTO> getNetworksFromCluster(String hypervisorId, Filters filters) {
		ArrayList<String> networkNames = new ArrayList<>();
		// null, not an empty list, signals that no cluster filter applies, which is what
		// getNetworks checks for.
		if (filters == null) {
			return null;
		}

		for (FilterWithOp fil : filters.getFilters()) {
			// The filter's value is taken as the cluster key for the live lookup.
			if (fil.getProperty().equalsIgnoreCase("cluster.key")) {

				// A fresh client is obtained from the factory for this request, and the same
				// client supplies both the cluster and the hypervisor objects for the DTOs.
				HypervisorClient client = clientFactory.getClient(hypervisorId);
				HypervisorCluster cluster = client.getServer().getCluster(fil.getValue());
				Collection<HypervisorHost> hosts = cluster.getHosts();
				Collection<HypervisorNetworkDTO> networkDTOs = new ArrayList<>();
				for (HypervisorHost host : hosts) {
					for (HypervisorNetwork network : host.getNetworks()) {
						// Example: hosts A and B both expose a network named prod, so only one DTO
						// results, built from the first host that listed it. The check uses the
						// live network's name, while the recorded name comes from the DTO.
						if (networkNames.contains(network.getName()))
							continue;

						// Each DTO is built from the live network, the client's hypervisor and
						// server, and a new path builder created with a null argument.
						HypervisorNetworkDTO dto = HypervisorNetworkDTO.from(network, client.getHypervisor(),
								client.getServer(), new HypervisorPathBuilder(null));
						networkDTOs.add(dto);
						networkNames.add(dto.getName());
					}
				}

				// Returning inside the loop means any later cluster.key filter is never looked at.
				return networkDTOs;
			}

		}

		// Reached when filters exist but none of them is a cluster filter.
		return null;
	}

}
