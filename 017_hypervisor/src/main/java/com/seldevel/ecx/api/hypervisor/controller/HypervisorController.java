/*
 * Serves a JSON REST API over registered hypervisors: registering, updating, deleting and
 * inventorying them, browsing their clusters, hosts, datacenters, folders, VMs, volumes, networks,
 * tags and profiles, applying storage profiles and options, and starting connection tests. Most
 * read handlers follow the same path: they build query options from the filter, sort and embed
 * parameters, get a HypervisorClient for the hypervisor id, fetch domain objects through
 * client.getServer(), and pass them with a cached HypervisorPathBuilder to an assembler that
 * builds the response resource. The path builders sit in a map that all requests share. Write and
 * association handlers run Authorize checks before they call the registrar or the association
 * manager. Test handlers register work with an observer service under a random id and return an
 * href that getTestStatus later reads.
 */
package com.seldevel.ecx.api.hypervisor.controller;

import com.seldevel.ecx.api.hypervisor.rbac.Authorize;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorProfilesResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorProfilesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorsResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.association.HypervisorAssociationResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.association.HypervisorVmAssociationsResource;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClusterResource;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClusterResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClustersResource;
import com.seldevel.ecx.api.hypervisor.resource.cluster.HypervisorClustersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacenterResource;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacenterResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResource;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFolderResource;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFolderResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostResource;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostsResource;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworksResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicsResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.protection.HypervisorProtectedVmSnapshotsResource;
import com.seldevel.ecx.api.hypervisor.resource.protection.HypervisorProtectedVmSnapshotsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.protection.HypervisorProtectedVmsResource;
import com.seldevel.ecx.api.hypervisor.resource.protection.HypervisorProtectedVmsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotsResource;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentsResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDisksResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDisksResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumesResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoriesResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoriesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoryResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoryResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagsResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupsResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.api.hypervisor.vmsummary.HypervisorResourceSummarysResource;
import com.seldevel.ecx.api.hypervisor.vmsummary.HypervisorVmSummarysResourceAssembler;
import com.seldevel.ecx.resource.association.AssociableResourceInfo;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.option.resource.OptionsAssociationResource;
import com.seldevel.ecx.resource.association.option.resource.RemoveOptionsAssociationResource;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.profile.resource.ProfileAssociationsResource;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategoryCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTestParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.VmStorageProfile;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorClientFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTagAttachException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorUnregisterException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorRbacPath;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerFactory;
import com.seldevel.ecx.serviceprovider.testvalidate.observer.TestValidateObserverService;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureStatusHref;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureTypes;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryCriteria;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.api.commons.job.NodeId;
import com.syncsort.dp.xsb.commons.XSBCommunicationException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.translation.locale.Locales;
import com.syncsort.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.rg.ResourceGroupChecker;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The class-level mapping sets only the produced media type, not a path prefix, so each handler
 * path below is used as written. Spring creates a single controller instance by default, so every
 * field here, including the path-builder map, is shared by concurrent requests.
 */
@Controller
@RequestMapping(produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
@Api(value = HypervisorController.Documentation.TITLE)
public class HypervisorController {
	
	private static final Logger logger = LoggerFactory.getLogger(HypervisorController.class);

	// Source of hypervisor connections. Most handlers call getClient(hypervisorId) and then walk
	// the object tree from client.getServer(). testHypervisorServer uses getClientFromRegistrar
	// instead, and getDirectHostClient can ask for a client bound to one host and user.
	@Autowired
	private HypervisorClientFactory clientFactory;
		
	// Registration store. Handlers use it to create, update and delete hypervisors. Its read(id)
	// also supplies the stored type for permission checks and the node handed to inventory jobs;
	// catalogHypervisorMulti collects these results as NodeId values.
	@Autowired
	private HypervisorRegistar registar;
	
	// Catalog lookups are used in two places. getDirectHostClient reads the management server and
	// host DTOs from it. filterAssociationResObj passes it to HypervisorHelper, which expands a
	// resource into the metadata paths whose permissions must be checked.
	@Autowired
	private HypervisorProviderCatalog hypervisorProviderCatalog;

	// The assembler fields from here on turn collections or single domain objects into response
	// resources, mostly through a toResource overload that takes the client, the cached path
	// builder and query options. The list-level and item-level assemblers for one kind of object
	// are separate beans.
	@Autowired
	private HypervisorsResourceAssembler hypervisorsResourceAssembler;
	
	@Autowired
	private HypervisorResourceAssembler hypervisorResourceAssembler;
	
	@Autowired
	private HypervisorContentsResourceAssembler hypervisorContentsResourceAssembler;
	
	@Autowired
	private HypervisorClustersResourceAssembler hypervisorClustersResourceAssembler;
	
	@Autowired
	private HypervisorClusterResourceAssembler hypervisorClusterResourceAssembler;	
	
	@Autowired
	private HypervisorHostsResourceAssembler hypervisorHostsResourceAssembler;
	
	@Autowired
	private HypervisorHostResourceAssembler hypervisorHostResourceAssembler;
	
	@Autowired
	private HypervisorDatacentersResourceAssembler hypervisorDatacentersResourceAssembler;
	
	@Autowired
	private HypervisorDatacenterResourceAssembler hypervisorDatacenterResourceAssembler;
	
	@Autowired
	private HypervisorFolderResourceAssembler hypervisorFolderResourceAssembler;

	@Autowired
	private HypervisorVmsResourceAssembler hypervisorVmsResourceAssembler;
	
	@Autowired
	private HypervisorAttachmentsResourceAssembler hypervisorAttachmentsResourceAssembler;
	
	@Autowired
	private HypervisorVmResourceAssembler hypervisorVmResourceAssembler;
	
	@Autowired
	private HypervisorVmGroupsResourceAssembler hypervisorVmGroupsResourceAssembler;
	
	@Autowired
	private HypervisorVmGroupResourceAssembler hypervisorVmGroupResourceAssembler;
	
	@Autowired
	private HypervisorVolumesResourceAssembler hypervisorVolumesResourceAssembler;
		
	@Autowired
	private HypervisorVolumeResourceAssembler hypervisorVolumeResourceAssembler;
		
	@Autowired
	private HypervisorNetworksResourceAssembler hypervisorNetworksResourceAssembler;
		
	@Autowired
	private HypervisorNetworkResourceAssembler hypervisorNetworkResourceAssembler;
	
	@Autowired
	private HypervisorSnapshotsResourceAssembler hypervisorSnapshotsResourceAssembler;
		
	@Autowired
	private HypervisorVDisksResourceAssembler hypervisorVDisksResourceAssembler;
		
	@Autowired
	private HypervisorVNicsResourceAssembler hypervisorVNicsResourceAssembler;
	
	@Autowired
	private HypervisorTagCategoriesResourceAssembler hypervisorTagCategoriesResourceAssembler;
	
	@Autowired
	private HypervisorTagCategoryResourceAssembler hypervisorTagCategoryResourceAssembler;

	@Autowired
	private HypervisorTagsResourceAssembler hypervisorTagsResourceAssembler;
	
	@Autowired
	private HypervisorTagResourceAssembler hypervisorTagResourceAssembler;
	
	@Autowired
	private HypervisorProfilesResourceAssembler hypervisorProfilesResourceAssembler;
	
	@Autowired
	private HypervisorProtectedVmsResourceAssembler hypervisorProtectedVmsResourceAssembler;
	
	@Autowired
	private HypervisorProtectedVmSnapshotsResourceAssembler hypervisorProtectedVmSnapshotsResourceAssembler;

	// Permission gate used in three ways. hasPermission returns a boolean and is followed by an
	// assertHypervisor fallback for limited view. assertHypervisor alone guards writes and
	// registrations. giveOwnershipPermissions runs after a hypervisor has been created.
	@Autowired
	private Authorize authorize;

	// Holds registered test runs under a random UUID. The two test handlers register runs here,
	// and getTestStatus reads a run back by that same id.
	@Autowired
	private TestValidateObserverService testValidateObserver;
	
	// Supplies getRelatedObjectMap() to both the storage-profile and the options association
	// calls, so those calls receive the cached related-object map rather than building one per
	// request.
	@Autowired
	private RelatedObjectsCache relatedObjectsCache;
	
	// Association manager. It applies storage profiles and options, removes options by metadata
	// path, and drops every association tied to a provider id before deleteHypervisor removes the
	// registration.
	@Autowired
	private HypervisorResourceAssociationManager hypervisorResourceAssociation;

	// Its getRgTypesInfo result decides, inside filterAssociationResObj, whether permissions are
	// checked on metadata paths expanded through HypervisorHelper or only on each resource's own
	// metadata path.
	@Autowired
	private ResourceGroupChecker resourceGroupChecker;
	
	// Used only by updateResourceManagerThrottle, to reach the HYPERVISOR resource manager whose
	// per-host throttle thresholds are set after an update.
	@Autowired
	private ResourceManagerFactory resourceManagerFactory;

	// Used only by the resourcesummary endpoint, through getVmSummarysList rather than a
	// toResource call.
	@Autowired
	private HypervisorVmSummarysResourceAssembler hypervisorVmSummaryResourceAssembler;

	// Job store consulted by deleteHypervisor through HypervisorHelper, so that unregistering is
	// refused while a hypervisor inventory job is running.
	@Autowired
	private EndeavourJobDAO endeavourJobDAO;
	
	// Backs the /associations endpoint; it takes only the recoveryOnly flag and no hypervisor id.
	@Autowired
	private HypervisorAssociationResourceAssembler hypervisorAssociationResourceAssembler;

	// Path builders keyed by hypervisor id, filled lazily by getPathBuilder and shared by all
	// requests. This class never removes an entry, so a builder stays in the map after
	// deleteHypervisor unregisters its hypervisor.
	private ConcurrentMap<String, HypervisorPathBuilder> hypervisorPathBulders = new ConcurrentHashMap<String, HypervisorPathBuilder>();

	// Returns the cached builder for hypervisorId and creates one with a null constructor argument
	// on first use. For example, the first GET on /7/vm stores a new builder under "7", and a
	// later GET on /7/host receives that same instance. Handlers that list or fetch typed objects
	// call this; the contents and profile handlers do not.
	private HypervisorPathBuilder getPathBuilder(String hypervisorId){
		HypervisorPathBuilder builder = hypervisorPathBulders.get(hypervisorId);
		if(builder == null){
			builder = new HypervisorPathBuilder(null);
			hypervisorPathBulders.put(hypervisorId, builder);
		}
		
		return builder;
	}

	@ApiOperation(Documentation.Operations.FIND_ALL)
	@RequestMapping(method = RequestMethod.GET, value = "/", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorsResource> getHypervisors(@RequestParam(value="filter", required=false) final String filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(value="includeDeleted", required=false) final String includeDeleted
			,@RequestParam(required=false) Map<String, Object> requestParams){
		// The top-level list binds filter as a raw String and builds BaseQueryCriteria, unlike the
		// nested lists, which bind Filters into BaseQueryOptions. The untyped requestParams map
		// receives every query parameter, including the named ones, because Spring fills an
		// unnamed Map parameter with all request parameters.
		BaseQueryCriteria queryOptions = new BaseQueryCriteria(requestParams, filters, sorters, embed);
		// Boolean.valueOf is true only for "true" in any letter case. An absent parameter gives
		// null, which yields false, and values such as "yes" or "1" also yield false, so only
		// non-deleted hypervisors are listed.
		HypervisorsResource resource = getHypervisorResource(queryOptions, Boolean.valueOf(includeDeleted));
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	// Picks the assembler entry point by flag: toResourceIncludingDeleted when deleted
	// registrations are wanted, toResource otherwise. Both receive the same query criteria.
	private HypervisorsResource getHypervisorResource(BaseQueryCriteria queryOptions, boolean includeDeleted){
		if(includeDeleted){
			return hypervisorsResourceAssembler.toResourceIncludingDeleted(queryOptions);
		}
		return hypervisorsResourceAssembler.toResource(queryOptions);
	}
	
	@ApiOperation(Documentation.Operations.FIND_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorResource> getHypervisor(@PathVariable String hypervisorId){
		
		// The literal ids "vmsummary" and "resourcesummary", matched ignoring case, get an empty
		// HypervisorResource with status 200. This branch skips both the assembler and the
		// permission check.
		if (hypervisorId.equalsIgnoreCase("vmsummary")
			|| hypervisorId.equalsIgnoreCase("resourcesummary")){
				return new ResponseEntity<>(new HypervisorResource(), HttpStatus.OK);
		} else {
			
			// The resource is built first because its RBAC path is what the permission check
			// needs, so the lookup runs even for a caller whose check then fails.
			HypervisorResource resource = hypervisorResourceAssembler.toResource(hypervisorId);

			// A caller holding READ on the RBAC path passes at once. Otherwise assertHypervisor
			// checks the limited-view permission id on the same path, so either permission lets
			// the resource through.
			if(!authorize.hasPermission(resource.getRbacPath(), Permission.READ)){
				authorize.assertHypervisor(resource.getRbacPath(), Permission.LIMITEDVIEW_PERMISSION_ID);
			}

			return new ResponseEntity<>(resource, HttpStatus.OK);
		}
	}
	
	@ApiOperation(Documentation.Operations.FIND_VM_CONTENT_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vmcontent", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorContentsResource> getHypervisorVmContents(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams) {
		// Contents are taken from the server root. The contents assembler receives null for the
		// parent type and id here. The host, datacenter, folder and vmgroup variants fill those
		// slots with their own segment name and id, always followed by the content kind, here
		// "vmcontent".
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		
		// getVmContents returns mixed HypervisorObject items rather than one concrete type, which
		// is why one shared contents assembler serves every content endpoint.
		Collection<HypervisorObject> contents = client.getServer().getVmContents();
				
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(client, hypervisorId, null, null, "vmcontent", contents, queryOptions,0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/associations", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVmAssociationsResource> getHvAssociations(@RequestParam(value="recoveryOnly", required=false) String recoveryOnly) {
		// Only the exact word "true" in any case narrows the result to recovery associations; an
		// absent or different value passes false.
		HypervisorVmAssociationsResource resource = hypervisorAssociationResourceAssembler.toResource(Boolean.valueOf(recoveryOnly));
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@GetMapping(value = "/protected/vm", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorProtectedVmsResource> getProtectedVms() {
		// Takes no parameters and delegates wholly to its assembler, which decides which protected
		// VMs appear.
		HypervisorProtectedVmsResource resource = hypervisorProtectedVmsResourceAssembler.toResource();
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@GetMapping(value = "/protected/vm/snapshot", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorProtectedVmSnapshotsResource> getProtectedVmSnapshots() {
		// Same shape as the protected-VM list, but for snapshots of protected VMs; no hypervisor
		// id or query options are passed.
		HypervisorProtectedVmSnapshotsResource resource = hypervisorProtectedVmSnapshotsResourceAssembler.toResource();
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_STORAGE_CONTENT_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/storagecontent", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorContentsResource> getHypervisorStorageContents(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		
		// Same flow as the VM-content handler, but reads getStorageContents from the server root
		// and labels the result "storagecontent" for the assembler.
		Collection<HypervisorObject> contents = client.getServer().getStorageContents();
				
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(client, hypervisorId, null, null, "storagecontent", contents, queryOptions,0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.CREATE)
	@RequestMapping(method = RequestMethod.POST, value = "/", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorResource> createHypervisor(@RequestBody @Valid HypervisorCreateParams params) throws UnknownHostException{
		// Logged at info on every registration attempt, before any validation beyond @Valid or any
		// authorization.
		logger.info("The api/hypervisor call has been made.");
		// VE server info is cleared before authorization and creation, so the registrar never
		// receives it and the rest of the properties are registered as sent. createMultiHypervisor
		// and modifyHypervisor clear it the same way.
		if(params.getOpProperties()!=null && params.getOpProperties().getVeServerInfo()!=null){
			logger.info("VE server is not longer supported , Please use offload feature.");
			params.getOpProperties().setVeServerInfo(null);
		}
		// Authorization runs before registar.create, so if the REGISTER check for this hypervisor
		// type throws, nothing is registered.
		authorize.assertHypervisor(Permission.REGISTER, params.getType());
		// The registrar returns the stored hypervisor, and its id and type drive the response
		// resource and the Location header.
		HypervisorCommon hypervisor = registar.create(params);		
		HypervisorResource resource = hypervisorResourceAssembler.toResource(hypervisor);
		// Ownership is granted on the RBAC path of the assembled resource, so it follows whatever
		// path the assembler derives from the stored hypervisor rather than anything in the
		// request.
		authorize.giveOwnershipPermissions(resource.getRbacPath());
		
		HttpHeaders headers = new HttpHeaders();
		// The Location header is the controller's base link with the new id appended, for example
		// ending in /42 for id "42". handleOptionsRequest exposes this header to browser scripts.
		headers.setLocation(WebMvcLinkBuilder.linkTo(HypervisorController.class).slash(hypervisor.getId()).toUri());
		
		// Responds 201 with the full resource body as well as the Location header.
		return new ResponseEntity<>(resource, headers, HttpStatus.CREATED);
	}
	
	// Request body for multi-hypervisor inventory: a list of registered hypervisor ids to catalog
	// in one job request. No constraint annotations are declared on it, so @Valid on the handler
	// checks nothing inside it.
	public static class MultiInventoryParam {
		private List<String> ids;

		public List<String> getIds() {
			return ids;
		}

		public void setIds(List<String> ids) {
			this.ids = ids;
		}
	}
	
	// Body of the server test request. Its admin credentials are copied into the test parameters
	// alongside the test user, which is taken from the stored connection rather than from this
	// body.
	public static class CheckPermissionsParam {
		private String adminUsername;
		private String adminPassword;
		
		public String getAdminUsername() {
			return adminUsername;
		}
		public void setAdminUsername(String adminUsername) {
			this.adminUsername = adminUsername;
		}
		public String getAdminPassword() {
			return adminPassword;
		}
		public void setAdminPassword(String adminPassword) {
			this.adminPassword = adminPassword;
		}
	}
	
	@RequestMapping(method = RequestMethod.POST, value = "/multi", params="action=inventory", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<Void> catalogHypervisorMulti(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId, 
			@RequestBody @Valid MultiInventoryParam param) {
		// The ids list must be present, since size() and stream() are called on it directly. Each
		// id is resolved through registar.read in request order before any job starts, so if a
		// read throws for any id, no catalog job is started.
		List<NodeId> hypervisors = new ArrayList<NodeId>(param.getIds().size());
		param.getIds().stream().forEach(id -> hypervisors.add(registar.read(id)));
		
		try{
			// One catalogNodes call covers all resolved hypervisors and carries the caller's
			// session id from the X-Endeavour-Sessionid header.
			AddToCatJob.catalogNodes(hypervisors, sessionId);
		} catch (XSBException e) {
			// Only an XSBException whose cause is an HttpClientErrorException with status 403
			// becomes an XSBAuthorizationException with a permission message. Every other
			// XSBException, including one with another 4xx cause, is rethrown unchanged.
			if((e.getCause() != null) && (e.getCause() instanceof HttpClientErrorException)){
				if(((HttpClientErrorException)e.getCause()).getStatusCode() == HttpStatus.FORBIDDEN){
					throw new XSBAuthorizationException("You do not have permission to start inventory.");
				}
			}
			throw e;
		}
		
		// Success returns 204 with no body; the job's progress is not reported by this endpoint.
		return new ResponseEntity<Void>(HttpStatus.NO_CONTENT);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/multi", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<List<Integer>> createMultiHypervisor(@RequestBody @Valid HypervisorCreateParams params) throws UnknownHostException{
		// Start and end of the multi-create path are logged at info so the two log lines bracket
		// registration and ownership grants.
		logger.info("EC2 - hv controller start");
		// VE server info is dropped here exactly as in the single create.
		if(params.getOpProperties()!=null && params.getOpProperties().getVeServerInfo()!=null){
			logger.info("VE server is not longer supported , Please use offload feature.");
			params.getOpProperties().setVeServerInfo(null);
		}
		// The REGISTER check uses the single type in the body, since one parameter set describes
		// every hypervisor createmulti registers.
		authorize.assertHypervisor(Permission.REGISTER, params.getType());
		// createmulti may return several registrations from one parameter set; each is assembled
		// and given ownership in list order.
		List<HypervisorCommon> hypervisors = registar.createmulti(params);		
		
		List<Integer> hvsIds = new ArrayList<>();
		for (HypervisorCommon hv : hypervisors) { 
		  HypervisorResource resource = hypervisorResourceAssembler.toResource(hv);
		  authorize.giveOwnershipPermissions(resource.getRbacPath());
		  // Ids are returned as integers, so each hv.getId() must parse as a decimal int; "15"
		  // becomes 15. A non-numeric id throws NumberFormatException after ownership has been
		  // granted to that hypervisor and to those before it in the list.
		  hvsIds.add(Integer.parseInt(hv.getId()));
		}
		logger.info("EC2 - hv controller end");
		// Responds 200 with the list of ids, not 201, and sets no Location header, unlike the
		// single create.
		return new ResponseEntity<List<Integer>>(hvsIds, HttpStatus.OK);
	}
		
	@ApiOperation(Documentation.Operations.APPLY_SLA_POLICIES_TO)
	@RequestMapping(method = RequestMethod.POST, value = "/",
			params = "action=applyStorageProfiles",
			consumes = "application/json",
			produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public ResponseEntity<Void> applyStorageProfilesToHypervisors(@RequestBody @Valid ProfileAssociationsResource applyStorageProfiles) {

		// The body carries the target resources, the storage profiles to apply and the subtype
		// that names the hypervisor type for RBAC path building.
		List<AssociableResource> resources = applyStorageProfiles.getResources();
		List<AssociableProfile> storageProfiles = applyStorageProfiles.getStorageProfiles();
		String subType = applyStorageProfiles.getSubtype();
		// The subtype is required. Null, empty or whitespace-only values (for example "  ", which
		// trims to "") are rejected with XSBCommunicationException before any permission check or
		// association.
		if (subType == null || subType.trim().isEmpty()) {
			throw new XSBCommunicationException("Invalid subType value");
		}
		// Every resource must pass the UPDATE check for this subtype before
		// associateStorageProfile runs. Because the checks all finish first, a failing check for
		// any resource leaves every resource unassociated.
		filterAssociationResObj(resources, subType, Permission.UPDATE);

		
		// Resources, profiles, subtype and the cached related-object map go to the association
		// manager in one call.
		hypervisorResourceAssociation.associateStorageProfile(resources, storageProfiles, subType, relatedObjectsCache.getRelatedObjectMap());
		// Responds 201 with no body and no Location header.
		return new ResponseEntity<>(HttpStatus.CREATED);
	}
	
	@ApiOperation(Documentation.Operations.APPLY_OPTIONS_TO)
	@RequestMapping(method = RequestMethod.POST, value = "/", 
			params = "action=applyOptions", 
			consumes = "application/json", 
			produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public ResponseEntity<Void> applyOptionsToHypervisors(
			HttpServletRequest request,
			@RequestBody @Valid OptionsAssociationResource applyOptions) {
		
		
		List<AssociableResource> resourceList = applyOptions.getResources();
		
		// Options arrive as a free-form map and are passed through unchanged.
		Map<String, Object> options = applyOptions.getOptions();
		
		// Unlike the storage-profile handler, the subtype is not checked for blank here. It is
		// passed as-is as the hypervisor type for the OPTIONS permission checks and again to
		// associateOptions.
		filterAssociationResObj(resourceList, applyOptions.getSubtype(), Permission.OPTIONS);
		
		// HttpUtil.getServerURL(request) derives a server URL from the incoming request and hands
		// it to the association manager with the resources, options, cached related-object map and
		// subtype.
		hypervisorResourceAssociation.associateOptions(resourceList, options, relatedObjectsCache.getRelatedObjectMap(), applyOptions.getSubtype(), HttpUtil.getServerURL( request ) );
		return new ResponseEntity<>(HttpStatus.CREATED);
	}

	@ApiOperation(Documentation.Operations.REMOVE_OPTIONS_FROM)
	@PostMapping(value = "/",
			params = "action=removeOptions",
			consumes = "application/json",
			produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public ResponseEntity<Void> removeOptions(@RequestBody @Valid RemoveOptionsAssociationResource body) {
		// Permissions are checked for all resources first. Only then are their metadata paths
		// extracted and passed to removeAllOptionsByMetadataPaths, so a failing check leaves every
		// resource's options in place.
		List<AssociableResource> resources = body.getResources();
		filterAssociationResObj(resources, body.getSubtype(), Permission.OPTIONS);
		List<String> metadataPaths = RemoveOptionsAssociationResource.extractMetadataPaths(resources);
		hypervisorResourceAssociation.removeAllOptionsByMetadataPaths(metadataPaths);
		// Responds 204, which unlike the apply handlers signals no created content.
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
	

	@ApiOperation(Documentation.Operations.PERFORM_CATALOGING_ON_BY_ID)
	@RequestMapping(method = RequestMethod.POST, value = "/{hypervisorId}", 
			params = "action=inventory",
			produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<Void> catalogHypervisor(@PathVariable String hypervisorId, 
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@RequestParam(required=false) Map<String, Object> requestParams) {
				
		// Single-hypervisor form of the multi inventory. The stored record from registar.read goes
		// to catalogNode with the caller's session id, and a 403 cause is mapped to
		// XSBAuthorizationException in the same way.
		HypervisorCommon hypervisor = registar.read(hypervisorId);
		
		try{
			AddToCatJob.catalogNode(hypervisor, sessionId);
		} catch (XSBException e) {
			if((e.getCause() != null) && (e.getCause() instanceof HttpClientErrorException)){
				if(((HttpClientErrorException)e.getCause()).getStatusCode() == HttpStatus.FORBIDDEN){
					throw new XSBAuthorizationException("You do not have permission to start inventory.");
				}
			}
			throw e;
		}
		
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
	
	@ApiOperation(Documentation.Operations.UPDATE_BY_ID)
	@RequestMapping(method = RequestMethod.PUT, value = "/{hypervisorId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorResource> modifyHypervisor(@PathVariable String hypervisorId, @RequestBody HypervisorCreateParams params){
		
		// VE server info is cleared before authorization, so it never reaches registar.update.
		if(params.getOpProperties()!=null && params.getOpProperties().getVeServerInfo()!=null){
			logger.info("VE server is not longer supported , Please use offload feature.");
			params.getOpProperties().setVeServerInfo(null);
		}
		
		// The UPDATE check uses the type from the request body together with the path id, and it
		// runs before registar.update.
		authorize.assertHypervisor(Permission.UPDATE, params.getType(),hypervisorId);
		
		// The registrar returns the updated hypervisor, and the response resource is assembled
		// from that stored state.
		HypervisorCommon hypervisor = registar.update(hypervisorId, params);		
		HypervisorResource resource = hypervisorResourceAssembler.toResource(hypervisor);

		// The throttle is pushed to hosts only when opProperties is present. For example,
		// snapshotConcurrency 3 on a hypervisor reporting two hosts sets threshold 3 on both host
		// keys.
		if(params.getOpProperties() != null){
			updateResourceManagerThrottle(resource, params.getOpProperties().getSnapshotConcurrency());
		}
				
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	// Sets the HYPERVISOR resource manager's throttle threshold for each host the server currently
	// reports, keyed by host key. Exceptions from any step are caught, so the update response
	// never depends on this. Hosts handled before a failure keep the new threshold, and the rest
	// keep whatever they had.
	public void updateResourceManagerThrottle(HypervisorResource resource, int throttle){
		try{
			ResourceManager resourceManagerHypervisor = resourceManagerFactory.getResourceManager(ResourceManager.ResourceManagerType.HYPERVISOR);
			HypervisorClient client = clientFactory.getClient(resource.getId());
			
			Collection<HypervisorHost> hosts = client.getServer().getHosts();
			
			for(HypervisorHost host: hosts){
				resourceManagerHypervisor.setThrottleThreshold(host.getKey(), throttle);
			}
			
		}catch(Exception e){
			//Ignore exception, continue
		}
	}
	
	@ApiOperation(Documentation.Operations.DELETE_BY_ID)
	@RequestMapping(method = RequestMethod.DELETE, value = "/{hypervisorId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	@ResponseBody
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteHypervisor(@PathVariable String hypervisorId){
		
		// The inventory check takes no hypervisor id, so any running hypervisor inventory blocks
		// unregistering every hypervisor. It runs before the record is read.
		if(HypervisorHelper.isHypervisorInventoryRunning(endeavourJobDAO)){
			throw new HypervisorUnregisterException("Cannot unregister hypervisor while inventory is running.");
		}
		
		// The stored record supplies the type for the DEREGISTER check, since a delete request has
		// no body.
		HypervisorCommon hypervisor = registar.read(hypervisorId);
		
		authorize.assertHypervisor(Permission.DEREGISTER, hypervisor.getType(), hypervisorId);
		
		// Associations tied to this provider id are removed while the registration still exists,
		// and only then does the registrar delete it.
		hypervisorResourceAssociation.removeAssociatedResourceForProviderId(hypervisorId);
		
		// The handler returns nothing; @ResponseStatus makes a successful delete answer 204.
		registar.delete(hypervisorId);
	}
	
	@ApiOperation(Documentation.Operations.FIND_CLUSTERS_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/cluster", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorClustersResource> getClusters(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		// Standard list flow: query options from the request, the client for the hypervisor, the
		// cached path builder, all clusters from the server, then the clusters assembler with the
		// hypervisor id.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		
		Collection<HypervisorCluster> clusters = client.getServer().getClusters();
		
		HypervisorClustersResource resource = hypervisorClustersResourceAssembler.toResource(client, builder, hypervisorId, clusters, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_CLUSTER_BY_ID_AND_CLUSTER_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/cluster/{clusterId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorClusterResource> getCluster(
			@PathVariable String hypervisorId
			,@PathVariable String clusterId ){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Single-item handlers take no query parameters. The server resolves the cluster id, and
		// the item assembler gets the client and the cached builder but not the hypervisor id.
		HypervisorCluster cluster = client.getServer().getCluster(clusterId);
		
		HypervisorClusterResource resource = hypervisorClusterResourceAssembler.toResource(client, builder, cluster);

		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_CLUSTER_HOST_BY_ID_AND_CLUSTER_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/cluster/{clusterId}/host", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorHostsResource> getHostsForCluster(
			@PathVariable String hypervisorId
			,@PathVariable String clusterId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Hosts are read from the cluster object, so only that cluster's hosts are listed, yet the
		// same hosts assembler as the hypervisor-wide list builds the result.
		Collection<HypervisorHost> hosts = client.getServer().getCluster(clusterId).getHosts();
		
		HypervisorHostsResource resource = hypervisorHostsResourceAssembler.toResource(client, builder, hypervisorId, hosts, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_HOST_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorHostsResource> getHosts(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Lists every host known to the server, not only clustered ones, through the same
		// assembler as the per-cluster list.
		Collection<HypervisorHost> hosts = client.getServer().getHosts();
		
		HypervisorHostsResource resource = hypervisorHostsResourceAssembler.toResource(client, builder, hypervisorId, hosts, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_HOST_BY_ID_AND_HOST_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorHostResource> getHost(
			@PathVariable String hypervisorId
			,@PathVariable String hostId
	){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// The host is looked up by id on the server root; no cluster id is involved.
		HypervisorHost host = client.getServer().getHost(hostId);
		
		HypervisorHostResource resource = hypervisorHostResourceAssembler.toResource(client, builder, host);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@ApiOperation(Documentation.Operations.FIND_HOST_VM_CONTENT_BY_ID_AND_HOST_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/vmcontent", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorContentsResource> getHostVmContents(
			@PathVariable String hypervisorId
			,@PathVariable String hostId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		
		// Parent type "host" and the host id go to the contents assembler, where the top-level
		// variant passes nulls; the contents come from that host only.
		Collection<HypervisorObject> contents = client.getServer().getHost(hostId).getVmContents();
				
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(client, hypervisorId, "host", hostId, "vmcontent", contents, queryOptions,0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_HOST_STORAGE_CONTENT_BY_ID_AND_HOST_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/storagecontent", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorContentsResource> getHostStorageContents(
			@PathVariable String hypervisorId
			,@PathVariable String hostId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		
		// Storage contents of one host, labelled "storagecontent" with the same host parent
		// segment.
		Collection<HypervisorObject> contents = client.getServer().getHost(hostId).getStorageContents();
				
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(client, hypervisorId, "host", hostId, "storagecontent", contents, queryOptions,0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}


	@ApiOperation(Documentation.Operations.FIND_DATA_CENTER_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorDatacentersResource> getDatacenters(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Datacenters follow the standard list flow with their own assembler.
		Collection<HypervisorVirtualDatacenter> dcs = client.getServer().getDatacenters();
		
		HypervisorDatacentersResource resource = hypervisorDatacentersResourceAssembler.toResource(client, builder, hypervisorId, dcs, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_DATA_CENTER_BY_ID_AND_DATA_CENTER_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{dcId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorDatacenterResource> getDatacenter(
			@PathVariable String hypervisorId
			,@PathVariable String dcId ){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// The server resolves the datacenter id, and the item assembler gets the client and cached
		// builder.
		HypervisorVirtualDatacenter dc = client.getServer().getDatacenter(dcId);
		HypervisorDatacenterResource resource = hypervisorDatacenterResourceAssembler.toResource(client, builder, dc);

		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_DATA_CENTER_VM_CONTENT_BY_ID_AND_DATA_CENTER_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{dcId}/vmcontent", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorContentsResource> getDCVmContents(
			@PathVariable String hypervisorId
			,@PathVariable String dcId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		
		// Parent type "datacenter" and its id tell the contents assembler which scope the VM
		// contents came from.
		Collection<HypervisorObject> contents = client.getServer().getDatacenter(dcId).getVmContents();
				
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(client, hypervisorId, "datacenter", dcId, "vmcontent", contents, queryOptions,0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_DATA_CENTER_STORAGE_CONTENT_BY_ID_AND_DATA_CENTER_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{dcId}/storagecontent", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorContentsResource> getDCStorageContents(
			@PathVariable String hypervisorId
			,@PathVariable String dcId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		
		// Storage counterpart of the datacenter VM-content handler.
		Collection<HypervisorObject> contents = client.getServer().getDatacenter(dcId).getStorageContents();
				
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(client, hypervisorId, "datacenter", dcId, "storagecontent", contents, queryOptions,0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{dcId}/network", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorNetworksResource> getDatacenterNetworks(
			@PathVariable String hypervisorId
			,@PathVariable String dcId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(value="hostuser", required=false) final String hostUserId
			,@RequestParam(required=false) Map<String, Object> requestParams
	){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Networks come from the datacenter, but the client is always the hypervisor-level one.
		// hostUserId still reaches the assembler, while its host id argument is null, unlike
		// getNetworks, which uses a host-level client when both host and user are given.
		Collection<HypervisorNetwork> networks = client.getServer().getDatacenter(dcId).getNetworks();
		HypervisorNetworksResource resource = hypervisorNetworksResourceAssembler.toResource(client, hypervisorId, null, hostUserId, builder, networks, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_FOLDER_BY_ID_AND_FOLDER_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder/{folderId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorFolderResource> getFolder(
			@PathVariable String hypervisorId
			,@PathVariable String folderId ){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// The folder is resolved by id on the server root, and the folder assembler builds a
		// single resource from it.
		HypervisorFolder dc = client.getServer().getFolder(folderId);
		HypervisorFolderResource resource = hypervisorFolderResourceAssembler.toResource(client, builder, dc);

		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_FOLDER_VM_CONTENT_BY_ID_AND_FOLDER_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder/{folderId}/vmcontent", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorContentsResource> getFolderVmContents(
			@PathVariable String hypervisorId
			,@PathVariable String folderId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		
		// Parent type "folder" scopes these VM contents for the contents assembler.
		Collection<HypervisorObject> contents = client.getServer().getFolder(folderId).getVmContents();
				
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(client, hypervisorId, "folder", folderId, "vmcontent", contents, queryOptions,0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_FOLDER_STORAGE_CONTENT_BY_ID_AND_FOLDER_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder/{folderId}/storagecontent", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorContentsResource> getFolderStorageContents(
			@PathVariable String hypervisorId
			,@PathVariable String folderId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		
		// Storage counterpart of the folder VM-content handler.
		Collection<HypervisorObject> contents = client.getServer().getFolder(folderId).getStorageContents();
				
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(client, hypervisorId, "folder", folderId, "storagecontent", contents, queryOptions,0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	
	@ApiOperation(Documentation.Operations.FIND_VMS_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVmsResource> getVms(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// All virtual machines known to the server are listed through the VMs assembler with the
		// hypervisor id and query options.
		Collection<HypervisorVirtualMachine> vms = client.getServer().getVirtualMachines();
		
		HypervisorVmsResource resource = hypervisorVmsResourceAssembler.toResource(client, builder, hypervisorId, vms, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@ApiOperation(Documentation.Operations.FIND_VM_BY_HPERVISOR_ID_AND_VM_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVmResource> getVm(
			@PathVariable String hypervisorId
			,@PathVariable String vmId 
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// The VM is looked up before the try block, so only a MetadataPathMissingException raised
		// by the assembler becomes 404; an error from getVirtualMachine itself propagates.
		HypervisorVirtualMachine vm = client.getServer().getVirtualMachine(vmId);
		HypervisorVmResource resource = null;
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		try{
			resource = hypervisorVmResourceAssembler.toResource(client, builder, vm, queryOptions);
		}catch(MetadataPathMissingException e){
			logger.error(e.getMessage(), e);
			// The exception is logged with its stack trace, and the caller gets a 404 with an
			// empty body.
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/attachment", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorAttachmentsResource> getVmAttachments(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId
			,@PathVariable String hypervisorId
			,@PathVariable String vmId 
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);

		// Attachments are read from the VM object. The required session id header is passed
		// through to the assembler along with the hypervisor and VM ids.
		List<HypervisorVirtualMachine.Attachment> attachments = client.getServer().getVirtualMachine(vmId).getAttachments();
		HypervisorAttachmentsResource resource = null;
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		resource = hypervisorAttachmentsResourceAssembler.toResource(sessionId, client, builder, hypervisorId, vmId, attachments, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.TEST_VM_BY_HPERVISOR_ID_AND_VM_ID)
	@RequestMapping(method = RequestMethod.POST, value = "/{hypervisorId}/vm/{vmId}", params = "action=test", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<TestAndConfigureStatusHref> testHypervisor(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@RequestBody @Valid HypervisorTestParams hypervisorTestParams,
			@PathVariable String hypervisorId,
			@PathVariable String vmId,
			Locale locale){
		// The record is read for its type. The caller then needs READ on this hypervisor or,
		// failing that, the limited-view permission, and this check runs before any test is
		// registered.
		HypervisorCommon hypervisor = registar.read(hypervisorId);
		if(!authorize.hasPermission(Permission.READ, hypervisor.getType(), hypervisorId)){
			authorize.assertHypervisor(Permission.LIMITEDVIEW_PERMISSION_ID, hypervisor.getType(), hypervisorId);
		}
		
		// A random UUID keys the test in the observer and forms the last segment of the returned
		// href, which for hypervisor 5 ends in /5/test/ followed by that UUID.
		String id = UUID.randomUUID().toString();
		
		TestAndConfigureParams tcp = new TestAndConfigureParams();
		// A test of type FLI carries the VM object fetched at registration time, the host-user
		// identity href and key material from the body, and the caller's session id.
		tcp.setTypeOfTest(TestAndConfigureTypes.FLI);
		tcp.setHypervisorVirtualMachine(clientFactory.getClient(hypervisorId).getServer().getVirtualMachine(vmId));
		tcp.setHostUserIdentityUrl(hypervisorTestParams.getIdentityHref());
		tcp.setSessionId(sessionId);
		// The locale is the request locale that Spring resolves for the Locale parameter,
		// formatted for the observer's translations.
		tcp.setTranslationLocale(Locales.format(locale));
		tcp.setKey(hypervisorTestParams.getKey());
		tcp.setKeyFingerprint(hypervisorTestParams.getKeyFingerprint());
		tcp.setKeyType(hypervisorTestParams.getKeyType());
		// The run is registered before the response is built, so the returned href can be read
		// through getTestStatus as soon as the client receives it.
		testValidateObserver.register(id, tcp);
		
		// Responds 200 with only the status href; the test result is fetched separately.
		return new ResponseEntity<>(
				new TestAndConfigureStatusHref(
						WebMvcLinkBuilder.linkTo(HypervisorController.class)
						.slash(hypervisorId)
						.slash("test")
						.slash( id)
						.toString()),
				HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/{hypervisorId}", params = "action=test", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<TestAndConfigureStatusHref> testHypervisorServer(@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@RequestBody @Valid CheckPermissionsParam param,
			@PathVariable String hypervisorId, Locale locale){
		// Same permission gate as the VM test: READ, or else the limited-view permission, on this
		// hypervisor and its stored type.
		HypervisorCommon hypervisor = registar.read(hypervisorId);
		if(!authorize.hasPermission(Permission.READ, hypervisor.getType(), hypervisorId)){
			authorize.assertHypervisor(Permission.LIMITEDVIEW_PERMISSION_ID, hypervisor.getType(), hypervisorId);
		}
		
		String id = UUID.randomUUID().toString();
		
		// The client comes from getClientFromRegistrar rather than getClient, and its server
		// connection info supplies the username used as the test user.
		HypervisorClient client = clientFactory.getClientFromRegistrar(hypervisorId, false);
		
		TestAndConfigureParams tcp = new TestAndConfigureParams();
		tcp.setTypeOfTest(TestAndConfigureTypes.HYPERVISOR);
		// Admin credentials come from the request body, and the test user is the username the
		// hypervisor is registered with, so the test can involve both identities.
		tcp.setAdminUser(param.getAdminUsername());
		tcp.setAdminPass(param.getAdminPassword());
		tcp.setTestUser(client.getServer().getConnectionInfo().getUsername());
		tcp.setHypervisorClient(client);
		tcp.setSessionId(sessionId);
		tcp.setTranslationLocale(Locales.format(locale));
		// The run is keyed by the new UUID, and the href below is built the same way as for the VM
		// test, so both kinds of test are read through the same status endpoint.
		testValidateObserver.register(id, tcp);
		
		return new ResponseEntity<>(
				new TestAndConfigureStatusHref(
						WebMvcLinkBuilder.linkTo(HypervisorController.class)
						.slash(hypervisorId)
						.slash("test")
						.slash( id)
						.toString()),
				HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_TEST_STATUS_BY_ID_AND_VALIDATE_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/test/{validateId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<TestAndConfigureResults> getTestStatus(
			@PathVariable String hypervisorId
			,@PathVariable String validateId 
			){
		// The hypervisor record is read only to get its type for the permission check.
		HypervisorCommon hypervisor = registar.read(hypervisorId);
		
		if(!authorize.hasPermission(Permission.READ, hypervisor.getType(), hypervisorId)){
			authorize.assertHypervisor(Permission.LIMITEDVIEW_PERMISSION_ID, hypervisor.getType(), hypervisorId);
		}
		
		// hypervisorId only drives the permission check; the status itself is fetched by
		// validateId alone.
		return new ResponseEntity<>(testValidateObserver.getStatus(validateId), HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_VM_GROUPS_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vmgroup", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVmGroupsResource> getVmGroups(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Virtual machine groups follow the standard list flow with their own assembler.
		Collection<HypervisorVirtualMachineGroup> groups = client.getServer().getVirtualMachineGroups();
		
		HypervisorVmGroupsResource resource = hypervisorVmGroupsResourceAssembler.toResource(client, builder, hypervisorId, groups, queryOptions);
		return  new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_VM_GROUP_BY_ID_AND_GROUP_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vmgroup/{groupId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVmGroupResource> getVmGroup(
			@PathVariable String hypervisorId
			,@PathVariable String groupId 
			){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);

		// The group is resolved by id on the server root and assembled with the client and cached
		// builder.
		HypervisorVirtualMachineGroup group = client.getServer().getVirtualMachineGroup(groupId);
		HypervisorVmGroupResource resource = hypervisorVmGroupResourceAssembler.toResource(client, builder, group);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@ApiOperation(Documentation.Operations.FIND_VM_GROUP_VM_CONTENT_BY_ID_AND_GROUP_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vmgroup/{groupId}/vmcontent", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorContentsResource> getVmGroupContents(
			@PathVariable String hypervisorId
			,@PathVariable String groupId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		
		// Parent type "vmgroup" scopes these contents; groups have no storage-content counterpart
		// here.
		Collection<HypervisorObject> contents = client.getServer().getVirtualMachineGroup(groupId).getVmContents();
				
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(client, hypervisorId, "vmgroup", groupId, "vmcontent", contents, queryOptions,0);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	// Chooses between a host-level and a hypervisor-level client. Only when hostId and userId are
	// both non-null and non-empty does it load the management server and host DTOs from the
	// catalog and ask the factory for a client bound to that host and user. For example, hostId
	// "h1" with userId null falls back to getClient(hypervisorId). The volume and host-network
	// handlers call it.
	public HypervisorClient getDirectHostClient(String hypervisorId, String hostId, String userId) {
		if(hostId != null && !hostId.isEmpty() && userId != null && !userId.isEmpty()){
			HypervisorManagementServerDTO server = hypervisorProviderCatalog.getHypervisorManagementServer(hypervisorId, true);
			HypervisorHostDTO host = hypervisorProviderCatalog.getHost(hypervisorId, hostId, true);
			return clientFactory.getClient(server, host, userId);
		}
		
		return clientFactory.getClient(hypervisorId);
	}
	
	// Returns the value of the hypervisorHostKey filter, or null when there are no filters or that
	// filter is absent; a null result makes getDirectHostClient use the hypervisor-level client.
	public String getHostIdFromFilter(Filters filters) {
		if(filters == null)
			return null;
		
		FilterWithOp hypervisorHostKeyFilter = filters.getFilter("hypervisorHostKey");
		if(hypervisorHostKeyFilter == null)
			return null;
				
		String hostId = hypervisorHostKeyFilter.getValue();
		return hostId;
	}
	
	@ApiOperation(Documentation.Operations.FIND_VOLUMES_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/volume", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVolumesResource> getVolumes(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(value="hostuser", required=false) final String hostUserId
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// Here the host comes from a filter rather than the path. A hypervisorHostKey filter value
		// of "h1" together with hostuser "u1" selects a direct host client, yet volumes are still
		// read from that client's server root.
		String hostId = getHostIdFromFilter(filters);
		
		HypervisorClient client = getDirectHostClient(hypervisorId, hostId, hostUserId); 
				
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		Collection<HypervisorVolume> volumes = client.getServer().getVolumes();
		
		// The host id and host user are also passed to the assembler, along with the hypervisor
		// id.
		HypervisorVolumesResource resource = hypervisorVolumesResourceAssembler.toResource(client, builder, hypervisorId, hostId, hostUserId, volumes, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_VOLUME_BY_ID_AND_VOLUME_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/volume/{volumeId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVolumeResource> getVolume(
			@PathVariable String hypervisorId
			,@PathVariable String volumeId
			,@RequestParam(value="hostid", required=false) final String hostId
			,@RequestParam(value="hostuser", required=false) final String hostUserId){
		// Host context for a single volume comes from the optional hostid and hostuser query
		// parameters. Unless both are given and non-empty, the hypervisor-level client is used.
		HypervisorClient client = getDirectHostClient(hypervisorId, hostId, hostUserId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// The volume is resolved on the server root of whichever client was chosen, not through a
		// host object.
		HypervisorVolume volume = client.getServer().getVolume(volumeId);
		HypervisorVolumeResource resource = hypervisorVolumeResourceAssembler.toResource(client, builder, volume, hostId, hostUserId);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_HOST_VOLUMES_BY_ID_AND_HOST_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/volume", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVolumesResource> getVolumesByHost(
			@PathVariable String hypervisorId
			,@PathVariable String hostId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(value="hostuser", required=false) final String hostUserId
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// The host id from the path picks a direct host client only when hostuser is also given;
		// otherwise the hypervisor-level client serves the request.
		HypervisorClient client = getDirectHostClient(hypervisorId, hostId, hostUserId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// In both cases the volumes are read through getHost(hostId) on the chosen client's
		// server, so only that host's volumes are listed.
		Collection<HypervisorVolume> volumes = client.getServer().getHost(hostId).getVolumes();
		HypervisorVolumesResource resource = hypervisorVolumesResourceAssembler.toResource(client, builder, hypervisorId, hostId, hostUserId, volumes, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	@ApiOperation(Documentation.Operations.FIND_HOST_VOLUME_BY_ID_HOST_ID_AND_VOLUME_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/volume/{volumeId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVolumeResource> getVolumeByHost(
			@PathVariable String hypervisorId
			,@PathVariable String hostId
			,@PathVariable String volumeId
			,@RequestParam(value="hostuser", required=false) final String hostUserId){
		HypervisorClient client = getDirectHostClient(hypervisorId, hostId, hostUserId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// The volume is resolved within the host object, and the host id and host user go to the
		// assembler as in the single-volume handler.
		HypervisorVolume volume = client.getServer().getHost(hostId).getVolume(volumeId);
		HypervisorVolumeResource resource = hypervisorVolumeResourceAssembler.toResource(client, builder, volume, hostId, hostUserId);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_HOST_NETWORKS_BY_ID_AND_HOST_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/network", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorNetworksResource> getNetworks(
			@PathVariable String hypervisorId
			,@PathVariable String hostId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(value="hostuser", required=false) final String hostUserId
			,@RequestParam(required=false) Map<String, Object> requestParams
	){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// Host networks choose their client like the host volume handlers: a direct host client
		// only when both the host id and hostuser are present.
		HypervisorClient client = getDirectHostClient(hypervisorId, hostId, hostUserId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		Collection<HypervisorNetwork> networks = client.getServer().getHost(hostId).getNetworks();
		// Unlike the datacenter network list, this call passes the real host id to the networks
		// assembler.
		HypervisorNetworksResource resource = hypervisorNetworksResourceAssembler.toResource(client, hypervisorId, hostId, hostUserId, builder, networks, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_HOST_NETWORK_BY_ID_HOST_ID_AND_NETWORK_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/host/{hostId}/network/{networkId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorNetworkResource> getNetwork(
			@PathVariable String hypervisorId
			,@PathVariable String hostId
			,@PathVariable String networkId
			,@RequestParam(value="hostuser", required=false) final String hostUserId){
		HypervisorClient client = getDirectHostClient(hypervisorId, hostId, hostUserId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		HypervisorNetwork network = client.getServer().getHost(hostId).getNetwork(networkId);
		// The single-network assembler receives the host id and host user but not the hypervisor
		// id.
		HypervisorNetworkResource resource = hypervisorNetworkResourceAssembler.toResource(client, hostId, hostUserId, builder, network);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_VM_SNAPSHOT_BY_ID_AND_VM_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/snapshot", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorSnapshotsResource> getSnapshots(
			@PathVariable String hypervisorId
			,@PathVariable String vmId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Snapshots are read from the VM object and assembled with the hypervisor and VM ids for
		// that VM.
		Collection<HypervisorVirtualMachineSnapshot> snaps = client.getServer().getVirtualMachine(vmId).getSnapshots();
		
		HypervisorSnapshotsResource resource = hypervisorSnapshotsResourceAssembler.toResource(client, hypervisorId, vmId, builder, snaps, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_VM_VDISKS_BY_ID_AND_VM_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/vdisk", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVDisksResource> getVDisks(
			@PathVariable String hypervisorId
			,@PathVariable String vmId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Virtual disks are read from the VM object with the flag argument fixed to false and
		// assembled with the hypervisor and VM ids.
		Collection<HypervisorVirtualDisk> vdisks = client.getServer().getVirtualMachine(vmId).getDisks(false);
		
		HypervisorVDisksResource resource = hypervisorVDisksResourceAssembler.toResource(client, builder, hypervisorId, vmId, vdisks, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_VM_VNICS_BY_ID_AND_VM_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/vnic", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorVNicsResource> getVNics(
			@PathVariable String hypervisorId
			,@PathVariable String vmId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Virtual NICs are read from the VM object; the NICs assembler takes the path builder
		// after the NIC collection, unlike most list assemblers.
		Collection<HypervisorVirtualNic> vnics = client.getServer().getVirtualMachine(vmId).getNics();
		HypervisorVNicsResource resource = hypervisorVNicsResourceAssembler.toResource(client, hypervisorId, vmId, vnics, builder, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}	
	
	// Answers OPTIONS for every path with 200 and no body. It lists the allowed methods and names
	// Location in Access-Control-Expose-Headers, which lets browser scripts in cross-origin calls
	// read the Location that createHypervisor sets. @ApiIgnore keeps it out of the generated API
	// docs.
	@ApiIgnore
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest(){
		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS, DELETE");
		headers.add("Access-Control-Expose-Headers", "Location");
		return  new ResponseEntity<>(headers, HttpStatus.OK);
	}
	
	// Checks the given permission for each resource before an association call; a null or empty
	// list checks nothing. The hypervisorType argument is the request subtype. Resource-group
	// types are fetched once and reused for every resource in the loop.
	private void filterAssociationResObj(List<AssociableResource> resourceList, String hypervisorType, Permission permission) {
		if (resourceList != null && !resourceList.isEmpty()) {
			// Check permission for all related authorization objects of each resource
			Optional<Set<String>> rgTypesOpt = resourceGroupChecker.getRgTypesInfo();
			Optional<Set<String>> metadataPathsOpt;
			
			for (AssociableResource resource : resourceList) {
				// With resource-group types present, HypervisorHelper expands the resource into
				// the metadata paths whose authorization applies under those types. An empty
				// Optional from it means no check is made for that resource.
				if(rgTypesOpt.isPresent()) {
					metadataPathsOpt = HypervisorHelper.getResourceAuthorizationMetatadataPaths(
							hypervisorProviderCatalog, resource, rgTypesOpt.get());
				} else {
					// Without resource-group types, only the resource's own metadata path is
					// checked, so one resource yields a one-element set.
					Set<String> metadataPaths = new HashSet<String>();
					metadataPaths.add(resource.getMetadataPath());
					metadataPathsOpt = Optional.of(metadataPaths);
				}
				
				// Each resource is checked as soon as its paths are known, so a failing check
				// stops the loop before later resources are examined.
				assertAssoObjectPermission(resource, hypervisorType, permission, metadataPathsOpt);
			}
		}
	}
	
	@ApiOperation(Documentation.Operations.FIND_TAG_CATEGORIES_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorTagCategoriesResource> getTagCategorys(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);

		// Tag categories follow the standard list flow with their own assembler.
		Collection<HypervisorTagCategory> tagCategories = client.getServer().getTagCategories();
		HypervisorTagCategoriesResource resource = hypervisorTagCategoriesResourceAssembler.toResource(client, builder, hypervisorId, tagCategories, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_TAG_CATEGORY_BY_ID_ANND_TAG_CATEGORY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory/{tagCategoryId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorTagCategoryResource> getTagCategory(
			@PathVariable String hypervisorId
			,@PathVariable String tagCategoryId){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		
		// The category is resolved on the server root and assembled with the client and cached
		// builder.
		HypervisorTagCategory TagCategory = client.getServer().getTagCategory(tagCategoryId);
		HypervisorTagCategoryResource resource = hypervisorTagCategoryResourceAssembler.toResource(client, builder, TagCategory);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_TAGS_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorTagsResource> getTags(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);

		// All tags on the server are listed; the assembler receives no parent type or id here.
		Collection<HypervisorTag> tags = client.getServer().getTags();
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(client, builder, hypervisorId, tags, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_TAG_BY_ID_AND_TAG_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorTagResource> getTag(
			@PathVariable String hypervisorId
			,@PathVariable String tagId){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		HypervisorTag tag = client.getServer().getTag(tagId);
		// The two nulls are the parent type and id slots, which stay empty for a tag fetched
		// directly by id.
		HypervisorTagResource resource = hypervisorTagResourceAssembler.toResource(client, builder, null, null, tag);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_TAGS_BY_ID_AND_TAG_CATEGORY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory/{tagCategoryId}/tag", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorTagsResource> getTagsByCaterogy(
			@PathVariable String hypervisorId
			,@PathVariable String tagCategoryId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);

		// Only the tags in one category are listed; "tagcategory" and its id fill the assembler's
		// parent slots.
		Collection<HypervisorTag> tags = client.getServer().getTagsByCategory(tagCategoryId);
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(client, builder, hypervisorId, "tagcategory", tagCategoryId, tags, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_TAGS_BY_ID_AND_VM_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/tag", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorTagsResource> getVmAssociatedTags(
			@PathVariable String hypervisorId
			,@PathVariable String vmId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// The class argument tells the server which kind of object vmId names, so the same lookup
		// serves VMs, datacenters and folders.
		Collection<HypervisorTag> tags = client.getServer().getObjectAssociatedTags(vmId, HypervisorVirtualMachine.class);
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(client, builder, hypervisorId, "vm", vmId, tags, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_TAGS_BY_ID_AND_DATA_CENTER_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{dcId}/tag", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorTagsResource> getDatacenterAssociatedTags(
			@PathVariable String hypervisorId
			,@PathVariable String dcId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Tags attached to one datacenter, with "datacenter" and its id as parent context.
		Collection<HypervisorTag> tags = client.getServer().getObjectAssociatedTags(dcId, HypervisorVirtualDatacenter.class);
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(client, builder, hypervisorId, "datacenter", dcId, tags, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_TAGS_BY_ID_AND_FOLDER_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder/{folderId}/tag", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorTagsResource> getFolderAssociatedTags(
			@PathVariable String hypervisorId
			,@PathVariable String folderId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// Tags attached to one folder, with "folder" and its id as parent context.
		Collection<HypervisorTag> tags = client.getServer().getObjectAssociatedTags(folderId, HypervisorFolder.class);
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(client, builder, hypervisorId, "folder", folderId, tags, queryOptions);
		
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.CREATE_TAG)
	@RequestMapping(method = RequestMethod.POST, value = "/{hypervisorId}/tag", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorTagResource> createTag(
			@PathVariable String hypervisorId
			,@RequestBody @Valid HypervisorTagCreateParams params){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// The tag is created on the hypervisor server through the client and answered with 201 and
		// the assembled tag, without a Location header.
		HypervisorTag tag = client.getServer().createTag(params);
		HypervisorTagResource resource = hypervisorTagResourceAssembler.toResource(client, builder, null, null, tag);
		
		return new ResponseEntity<>(resource, HttpStatus.CREATED);
	}
	
	@ApiOperation(Documentation.Operations.CREATE_TAG_CATEGORY)
	@RequestMapping(method = RequestMethod.POST, value = "/{hypervisorId}/tagcategory", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorTagCategoryResource> createTagCategory(
			@PathVariable String hypervisorId
			,@RequestBody @Valid HypervisorTagCategoryCreateParams params){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		HypervisorPathBuilder builder = getPathBuilder(hypervisorId);
		// The category is created on the hypervisor server and answered with 201, mirroring tag
		// creation.
		HypervisorTagCategory tagCategory = client.getServer().createTagCategory(params);
		HypervisorTagCategoryResource resource = hypervisorTagCategoryResourceAssembler.toResource(client, builder, tagCategory);
		
		return new ResponseEntity<>(resource, HttpStatus.CREATED);
	}
	
	@ApiOperation(Documentation.Operations.ATTACH_TAGS)
	@RequestMapping(method = RequestMethod.POST, value = "/{hypervisorId}/{objectType}/{id}",
	params="action=attachTags", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public ResponseEntity<Void> attachTags(
			@PathVariable String hypervisorId
			,@PathVariable String objectType
			,@PathVariable String id
			,@RequestBody List<String> tagIds){
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		// objectType must match one of seven lowercase names exactly. "vm" maps to
		// HypervisorVirtualMachine, while "VM" or "cluster" throws HypervisorTagAttachException
		// before any call to the server.
		Class<? extends HypervisorObject> clazz = null;
		if(objectType.equals("vm")){
			clazz = HypervisorVirtualMachine.class;
		} else if(objectType.equals("host")){
			clazz = HypervisorHost.class;
		} else if(objectType.equals("volume")){
			clazz = HypervisorVolume.class;
		} else if(objectType.equals("folder")){
			clazz = HypervisorFolder.class;			
		} else if(objectType.equals("datacenter")){
			clazz = HypervisorVirtualDatacenter.class;
		} else if(objectType.equals("network")){
			clazz = HypervisorNetwork.class;
		} else if(objectType.equals("vmgroup")){
			clazz = HypervisorVirtualMachineGroup.class;
		} else {
			throw new HypervisorTagAttachException("Invalid object type: " + objectType);
		}
			
		// All tag ids in the body are attached to the object id in a single call, and the response
		// is 200 with no body.
		client.getServer().attachTagsToObject(tagIds, id, clazz);
		
		return new ResponseEntity<>(HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_ENCRYPTION_PROFILES_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/encprofile", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorProfilesResource> getEncProfiles(
			@PathVariable String hypervisorId
			,@RequestParam(value="filter", required=false) final Filters filters
			,@RequestParam(value="sort", required=false) final Sorters sorters
			,@RequestParam(value="embed", required=false) final Embed embed
			,@RequestParam(required=false) Map<String, Object> requestParams
			){
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorClient client = clientFactory.getClient(hypervisorId);
		// No path builder is needed here. The profiles assembler gets only the hypervisor id, the
		// encryption profiles and the query options.
		Collection<VmStorageProfile> profiles = client.getServer().getVmEncProfiles();
		HypervisorProfilesResource resource = hypervisorProfilesResourceAssembler.toResource(hypervisorId, profiles, queryOptions);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	
	}
	
	@ApiOperation(Documentation.Operations.GET_VM_SUMMARY_JOBSESSION)
	@RequestMapping(method = RequestMethod.GET, value = "/resourcesummary", produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
	public HttpEntity<HypervisorResourceSummarysResource> getVmSummaryForJobSession(
			@RequestParam(value = "filter", required = false) final Filters filters,
			@RequestParam(value = "sort", required = false) final Sorters sorters,
			@RequestParam(value = "embed", required = false) final Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// This endpoint is not tied to a hypervisor id. The assembler receives the raw request
		// parameters and filters as well as the combined query options.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		HypervisorResourceSummarysResource vmSummarys = hypervisorVmSummaryResourceAssembler.getVmSummarysList(requestParams,
				filters, queryOptions);
		return new ResponseEntity<>(vmSummarys, HttpStatus.OK);
	}
	
	//Assert permission of current association resource object
	private void assertAssoObjectPermission(AssociableResource resource, String hypervisorType, Permission permission, Optional<Set<String>> metadataPathsOpt) {
		// An empty Optional means nothing is checked for this resource.
		if(metadataPathsOpt.isPresent()) {
			Set<String> metadataPaths = metadataPathsOpt.get();
			// Only location nodes of type "MS", matched ignoring case, trigger checks, and each
			// such node checks every metadata path. For example, two paths under one MS node give
			// two assertions, while a location with no MS node gives none.
			for (AssociableResourceInfo nodeInfo : ResourceAssociationUtil.parseLocation(resource)) {
				if (nodeInfo.getType().equalsIgnoreCase("MS")) {	
					for(String metadataPath : metadataPaths) {
						// Each metadata path is converted to an RBAC path for the hypervisor type
						// passed in, which is the request subtype, before assertHypervisor runs on
						// it with the requested permission.
						String path = HypervisorRbacPath.getRbacPathFromMetadataPath(metadataPath, hypervisorType);
						authorize.assertHypervisor(path, permission);
					}
					
				}
			}
		}
	}
	
	// Holds the Swagger texts. Annotation attributes must be compile-time constants, so these are
	// static final String literals referenced from @Api and @ApiOperation.
	public static final class Documentation {
		public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_HYPERVISOR_TITLE";
		 
		/**
		 * Although this class is private, the enclosing controller's annotations can read its
		 * constants, because Java allows access among members of the same top-level class.
		 */
		private static final class Operations{
			public static final String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_ALL$>";
			public static final String FIND_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_BY_ID$>";
			public static final String FIND_VM_CONTENT_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VM_CONTENT_BY_ID$>";
			public static final String FIND_STORAGE_CONTENT_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_STORAGE_CONTENT_BY_ID$>";
			public static final String CREATE = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_CREATE$>";
			public static final String APPLY_SLA_POLICIES_TO = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_APPLY_SLA_POLICIES_TO$>";
			public static final String APPLY_OPTIONS_TO = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_APPLY_OPTIONS_TO$>";
			public static final String REMOVE_OPTIONS_FROM = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_REMOVE_OPTIONS_FROM$>";
			public static final String PERFORM_CATALOGING_ON_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_PERFORM_CATALOGING_ON_BY_ID$>";
			public static final String UPDATE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_UPDATE_BY_ID$>";
			public static final String DELETE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_DELETE_BY_ID$>";
			public static final String FIND_CLUSTERS_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_CLUSTERS_BY_ID$>";
			public static final String FIND_CLUSTER_BY_ID_AND_CLUSTER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_CLUSTER_BY_ID_AND_CLUSTER_ID$>";
			public static final String FIND_CLUSTER_HOST_BY_ID_AND_CLUSTER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_CLUSTER_HOST_BY_ID_AND_CLUSTER_ID$>";
			public static final String FIND_HOST_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_HOST_BY_ID$>";
			public static final String FIND_HOST_BY_ID_AND_HOST_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_HOST_BY_ID_AND_HOST_ID$>";
			public static final String FIND_HOST_VM_CONTENT_BY_ID_AND_HOST_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_HOST_VM_CONTENT_BY_ID_AND_HOST_ID$>";
			public static final String FIND_HOST_STORAGE_CONTENT_BY_ID_AND_HOST_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_HOST_STORAGE_CONTENT_BY_ID_AND_HOST_ID$>";
			public static final String FIND_DATA_CENTER_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_DATA_CENTER_BY_ID$>";
			public static final String FIND_DATA_CENTER_BY_ID_AND_DATA_CENTER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_DATA_CENTER_BY_ID_AND_DATA_CENTER_ID$>";
			public static final String FIND_DATA_CENTER_VM_CONTENT_BY_ID_AND_DATA_CENTER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_DATA_CENTER_VM_CONTENT_BY_ID_AND_DATA_CENTER_ID$>";
			public static final String FIND_DATA_CENTER_STORAGE_CONTENT_BY_ID_AND_DATA_CENTER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_DATA_CENTER_STORAGE_CONTENT_BY_ID_AND_DATA_CENTER_ID$>";
			public static final String FIND_FOLDER_BY_ID_AND_FOLDER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_FOLDER_BY_ID_AND_FOLDER_ID$>";
			public static final String FIND_FOLDER_VM_CONTENT_BY_ID_AND_FOLDER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_FOLDER_VM_CONTENT_BY_ID_AND_FOLDER_ID$>";
			public static final String FIND_FOLDER_STORAGE_CONTENT_BY_ID_AND_FOLDER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_FOLDER_STORAGE_CONTENT_BY_ID_AND_FOLDER_ID$>";
			public static final String FIND_VMS_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VMS_ID$>";
			public static final String FIND_VM_BY_HPERVISOR_ID_AND_VM_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VM_BY_HPERVISOR_ID_AND_VM_ID$>";
			public static final String TEST_VM_BY_HPERVISOR_ID_AND_VM_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_TEST_VM_BY_HPERVISOR_ID_AND_VM_ID$>";
			public static final String FIND_TEST_STATUS_BY_ID_AND_VALIDATE_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_TEST_STATUS_BY_ID_AND_VALIDATE_ID$>";
			public static final String FIND_VM_GROUPS_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VM_GROUPS_BY_ID$>";
			public static final String FIND_VM_GROUP_BY_ID_AND_GROUP_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VM_GROUP_BY_ID_AND_GROUP_ID$>";
			public static final String FIND_VM_GROUP_VM_CONTENT_BY_ID_AND_GROUP_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VM_GROUP_VM_CONTENT_BY_ID_AND_GROUP_ID$>";
			public static final String FIND_VOLUMES_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VOLUMES_BY_ID$>";
			public static final String FIND_VOLUME_BY_ID_AND_VOLUME_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VOLUME_BY_ID_AND_VOLUME_ID$>";
			public static final String FIND_HOST_VOLUMES_BY_ID_AND_HOST_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_HOST_VOLUMES_BY_ID_AND_HOST_ID$>";
			public static final String FIND_HOST_VOLUME_BY_ID_HOST_ID_AND_VOLUME_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_HOST_VOLUME_BY_ID_HOST_ID_AND_VOLUME_ID$>";
			public static final String FIND_HOST_NETWORKS_BY_ID_AND_HOST_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_HOST_NETWORKS_BY_ID_AND_HOST_ID$>";
			public static final String FIND_HOST_NETWORK_BY_ID_HOST_ID_AND_NETWORK_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_HOST_NETWORK_BY_ID_HOST_ID_AND_NETWORK_ID$>";
			public static final String FIND_VM_SNAPSHOT_BY_ID_AND_VM_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VM_SNAPSHOT_BY_ID_AND_VM_ID$>";
			public static final String FIND_VM_VDISKS_BY_ID_AND_VM_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VM_VDISKS_BY_ID_AND_VM_ID$>";
			public static final String FIND_VM_VNICS_BY_ID_AND_VM_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_VM_VNICS_BY_ID_AND_VM_ID$>";
			public static final String FIND_TAG_CATEGORIES_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_TAG_CATEGORIES_BY_ID$>";
			public static final String FIND_TAG_CATEGORY_BY_ID_ANND_TAG_CATEGORY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_TAG_CATEGORY_BY_ID_ANND_TAG_CATEGORY_ID$>";
			public static final String FIND_TAGS_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_TAGS_BY_ID$>";
			public static final String FIND_TAG_BY_ID_AND_TAG_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_TAG_BY_ID_AND_TAG_ID$>";
			public static final String FIND_TAGS_BY_ID_AND_TAG_CATEGORY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_TAGS_BY_ID_AND_TAG_CATEGORY_ID$>";
			public static final String FIND_TAGS_BY_ID_AND_VM_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_TAGS_BY_ID_AND_VM_ID$>";
			public static final String FIND_TAGS_BY_ID_AND_DATA_CENTER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_TAGS_BY_ID_AND_DATA_CENTER_ID$>";
			public static final String FIND_TAGS_BY_ID_AND_FOLDER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_TAGS_BY_ID_AND_FOLDER_ID$>";
			public static final String CREATE_TAG = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_CREATE_TAG$>";
			public static final String CREATE_TAG_CATEGORY = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_CREATE_TAG_CATEGORY$>";
			public static final String ATTACH_TAGS = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_ATTACH_TAGS$>";
			public static final String FIND_ENCRYPTION_PROFILES_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_HYPERVISOR_FIND_ENCRYPTION_PROFILES_BY_ID$>";
			public static final String GET_VM_SUMMARY_JOBSESSION = "<$key:API_DOCUMENTATION_OPERATIONS_GET_VM_SUMMARY_JOBSESSION$>";
		}		
		
	}	
}
