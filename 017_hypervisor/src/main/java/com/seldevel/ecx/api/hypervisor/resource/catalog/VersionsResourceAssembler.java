/*
 * Builds JSON collections of catalog versions for hypervisor objects, and collections of objects
 * tied to one version. toResource dispatches on the object type to a builder. The builder fetches
 * version DTOs from the injected catalog and turns each into a node with versionResourceAssembler.
 * It binds that node into a nested *VersionResource subclass and normally keeps only entries whose
 * protectionInfo has a recoveryPoint, then wraps the survivors in a linked collection.
 * toRelatedResource reads the type from the version id prefix and builds an association collection
 * with the per-type assemblers. It then lifts protection fields to each entry's top level and adds
 * a recoverypoint link. The mappers are built in init, so every public call depends on it having
 * run.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentResource;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFolderResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostResource;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotResource;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDiskResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDiskResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoryResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoryResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResourceAssembler;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorAttachmentDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorLocationParams;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.stereotype.Component;

/**
 * Spring creates one shared instance, so the mappers built in init serve every caller. Jackson
 * ObjectMapper instances can be shared across threads once they are configured and no longer
 * changed.
 */
@Component
public class VersionsResourceAssembler {
	private static final Logger logger = LoggerFactory.getLogger(VersionsResourceAssembler.class);

	/**
	 * These per-type assemblers are used only by the related-object builders. They turn
	 * association DTOs (volumes, disks, NICs and so on) into resources, passing fromParam and a
	 * true flag through.
	 */
	@Autowired private HypervisorVmResourceAssembler vmResourceAssembler;
	@Autowired private HypervisorVolumeResourceAssembler volumeResourceAssembler;
	@Autowired private HypervisorVNicResourceAssembler vNicResourceAssembler;
	@Autowired private HypervisorVDiskResourceAssembler vDiskResourceAssembler;
	@Autowired private HypervisorAttachmentResourceAssembler attachmentResourceAssembler;
	@Autowired private HypervisorNetworkResourceAssembler networkResourceAssembler;
	@Autowired private HypervisorSnapshotResourceAssembler snapshotResourceAssembler;
	@Autowired private HypervisorHostResourceAssembler hostResourceAssembler;
	@Autowired private HypervisorFolderResourceAssembler folderResourceAssembler;
	@Autowired private HypervisorTagResourceAssembler tagResourceAssembler;
	@Autowired private HypervisorTagCategoryResourceAssembler tagCategoryResourceAssembler;
	/**
	 * The catalog is the only source of DTOs here. Version lists, version copies, association
	 * lists and VM config info all come from it.
	 */
	@Autowired private HypervisorProviderCatalog hypervisorProviderCatalog;
	/**
	 * Turns one version DTO into a JsonNode. Every version builder, and the folder and vmgroup
	 * association builders, read that node back into a typed resource. Its
	 * MetadataPathMissingException is caught per item so that one bad entry skips only itself.
	 */
	@Autowired private VersionResourceAssembler versionResourceAssembler;
	/**
	 * Used only by the VM versions path when embedCopies is set, to turn the catalog's VersionCopy
	 * list into resources attached to each version.
	 */
	@Autowired private VersionCopyResourceAssembler versionCopyResourceAssembler;

	/**
	 * A mapper with no mixins. It binds version nodes into the nested *VersionResource classes and
	 * turns the recoverypoint Link into a tree. Because it carries no mixin, it must not be used
	 * for the final collection output.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	/**
	 * Serializes every non-VM versions collection with VersionsResourceNameMixIn applied to
	 * CollectionResource. It stays null until init runs.
	 */
	private ObjectMapper mapperForVersionsResource;
	/**
	 * Maps an association type (lowercase, matched exactly) to a mapper whose CollectionResource
	 * mixin is specific to that type. It is filled once in init and only read afterwards.
	 */
	private Map<String, ObjectMapper> mappersForAssocResource;
	private final ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(30);

	/**
	 * Runs once after dependency injection and before any request reaches the public methods. It
	 * builds both the versions mapper and the per-association mappers, so buildVersionsResource
	 * and buildVersionAssocResource assume it has completed.
	 */
	@PostConstruct
	private void init(){
		mapperForVersionsResource = new ObjectMapper();
		// A mixin lets Jackson apply the annotations of VersionsResourceNameMixIn to
		// CollectionResource only when this mapper serializes. Other mappers keep the plain
		// CollectionResource shape.
		mapperForVersionsResource.addMixIn(CollectionResource.class, VersionsResourceNameMixIn.class);

		initMappersForAssocResource();
	}

	/**
	 * Builds fourteen mappers, one per entry in assocTypes, each carrying its own name mixin for
	 * CollectionResource. "content" and "subentity" share the content mixin, so folder contents
	 * and vmgroup subentities serialize the same way. A type added to the array without a matching
	 * branch would reuse the previous iteration's mixin.
	 */
	private void initMappersForAssocResource(){
		String [] assocTypes = {"vm", "volume", "vdisk", "vnic", "network", "snapshot", "vmgroup", "content", "subentity", "tag", "tagcategory", "attachment", "folder", "host"};
		// Declared outside the loop and reassigned in every iteration. Each listed type currently
		// matches exactly one branch below.
		Class<?> nameMixInClass = null;

		mappersForAssocResource = new HashMap<String, ObjectMapper>();
		for( String assocType : assocTypes ){
			if( assocType.equals("vm") ){
				nameMixInClass = VersionsResourceVmNameMixIn.class;
			}else if( assocType.equals("volume") ){
				nameMixInClass = VersionsResourceVolumeNameMixIn.class;
			}else if( assocType.equals("vdisk") ){
				nameMixInClass = VersionsResourceVdiskNameMixIn.class;
			}else if( assocType.equals("vnic") ){
				nameMixInClass = VersionsResourceVnicNameMixIn.class;
			}else if( assocType.equals("network") ){
				nameMixInClass = VersionsResourceNetworkNameMixIn.class;
			}else if( assocType.equals("snapshot") ){
				nameMixInClass = VersionsResourceSnapshotNameMixIn.class;
			}else if( assocType.equals("vmgroup") ){
				nameMixInClass = VersionsResourceVmGroupNameMixIn.class;
			}else if( assocType.equals("content") ){
				nameMixInClass = VersionsResourceContentNameMixIn.class;
			}else if( assocType.equals("subentity") ){
				nameMixInClass = VersionsResourceContentNameMixIn.class;
			}else if( assocType.equals("tag") ){
				nameMixInClass = VersionsResourceTagNameMixIn.class;
			}else if( assocType.equals("tagcategory") ){
				nameMixInClass = VersionsResourceTagCategoryNameMixIn.class;
			}else if( assocType.equals("attachment") ){
				nameMixInClass = VersionsResourceAttachmentNameMixIn.class;
			}else if( assocType.equals("folder") ){
				nameMixInClass = VersionsResourceFolderNameMixIn.class;
			}else if( assocType.equals("host") ){
				nameMixInClass = VersionsResourceHostNameMixIn.class;
			}

			// Each type gets its own mapper because a mapper holds one mixin per target class. A
			// single shared mapper could not name the CollectionResource differently for vm,
			// volume, tag and so on.
			ObjectMapper mapper = new ObjectMapper();
			mapper.addMixIn(CollectionResource.class, nameMixInClass);
			// Keys are stored exactly as written. buildVersionAssocResource looks them up
			// case-sensitively, so "VM" would find no mapper and throw there.
			mappersForAssocResource.put( assocType, mapper);
		}
	}


	/**
	 * Mutates each element of the "versions" array in place and returns the same node. For each
	 * element it copies properties.sessionId, properties.protectionInfo.protectionTime and the
	 * protectionInfo object itself to the element's top level. For example, properties
	 * {sessionId:"s1", protectionInfo:{protectionTime:1700, recoveryPoint:"rp9"}} gains sessionId
	 * "s1", protectionTime "1700" and protectionInfo at top level. If "versions" is absent, path
	 * yields a missing node and the loop does nothing.
	 */
	private JsonNode addVersionsCommonFields( JsonNode jsonNode ){
		for( JsonNode node : jsonNode.path("versions") ){
			// Every element must carry properties.sessionId and
			// properties.protectionInfo.protectionTime. get returns null for an absent key, and
			// calling asText on that null throws NullPointerException for the whole request.
			String sessionId = node.path("properties").get("sessionId").asText();
			String protectionTime = node.path("properties").get("protectionInfo").get("protectionTime").asText();
			((ObjectNode)node).put( "sessionId", sessionId );
			((ObjectNode)node).put( "protectionTime", protectionTime );
			((ObjectNode)node).put( "protectionInfo", node.path("properties").get("protectionInfo") );
		}

		// Returning the argument lets toRelatedResource chain this step with
		// addVersionsRecoverypointLink.
		return jsonNode;
	}

	/**
	 * Must run after addVersionsCommonFields. The link step reads the top-level protectionInfo
	 * that the earlier step copies up, so in the reverse order every element would be skipped.
	 */
	private JsonNode addVersionsRecoverypointLink( JsonNode jsonNode ){
		for( JsonNode node : jsonNode.path("versions") ){
			addVersionRecoverypointLink(node);
		}

		return jsonNode;
	}

	/**
	 * Adds a "recoverypoint" entry to one element's links object. It is derived from the element's
	 * own self href and its protectionInfo.recoveryPoint.
	 */
	private void addVersionRecoverypointLink( JsonNode jsonNode ){
		// Elements without top-level protectionInfo get no link. This is the case when
		// addVersionsCommonFields has not touched them.
		if( jsonNode.get("protectionInfo") == null ){
			//no recovery point data, skip
			return;
		}

		// Once protectionInfo exists, both protectionInfo.recoveryPoint and links.self.href must
		// be present. Otherwise get returns null and asText throws NullPointerException.
		String recoveryPoint = jsonNode.path("protectionInfo").get("recoveryPoint").asText();
		String selfLinkHref  = jsonNode.path("links").path("self").get("href").asText();
		// The regex removes everything from the first "/version/" to the end, query string
		// included, and appends the recovery point. For example,
		// ".../hypervisor/h1/version/vm.5?from=x" with recoveryPoint "rp9" becomes
		// ".../hypervisor/h1/recoverypoint/rp9". If the href contains no "/version/", replaceFirst
		// returns it unchanged and the link equals self.
		String recoverypointLinkHref  = selfLinkHref.replaceFirst("/version/.*$", "/recoverypoint/" + recoveryPoint);
		// The Link uses relation "related". with("links") returns the existing links object, or
		// adds one, and the serialized Link is then stored under the key "recoverypoint".
		Link recoverypointLink = Link.of( recoverypointLinkHref, "related" );
		((ObjectNode)jsonNode).with("links").put( "recoverypoint", mapper.valueToTree(recoverypointLink) );
	}

	/**
	 * Dispatches on objectType case-insensitively; a null objectType throws NullPointerException
	 * from equalsIgnoreCase. Only the vm builder receives embedCopies, omitIfNoCopies and
	 * fromParam. Only the attachment builder receives sessionId and vmId. The network, snapshot
	 * and vmgroup builders get no locationParams. Any type not matched below throws XSBException,
	 * so callers receive either a collection node or an exception, never null.
	 */
	public JsonNode toResource( String sessionId, String hypervisorId, String vmId, String objectId, String objectType,
								BaseQueryOptions queryOptions, HypervisorLocationParams locationParams, boolean embedCopies,
								boolean omitIfNoCopies, String fromParam ){
		JsonNode versionsNode = null;

		if(objectType.equalsIgnoreCase("vm")){
			versionsNode = buildVmVersionsResource( hypervisorId, objectId, objectType, queryOptions, locationParams, embedCopies, omitIfNoCopies, fromParam );
		}else if(objectType.equalsIgnoreCase("volume")){
			versionsNode = buildVolumeVersionsResource( hypervisorId, objectId, objectType, queryOptions, locationParams );
		}else if(objectType.equalsIgnoreCase("host")){
			versionsNode = buildHostVersionsResource( hypervisorId, objectId, objectType, queryOptions, locationParams );
		}else if(objectType.equalsIgnoreCase("folder")){
			versionsNode = buildFolderVersionsResource( hypervisorId, objectId, objectType, queryOptions, locationParams );
		}else if(objectType.equalsIgnoreCase("vdisk")){
			versionsNode = buildVdiskVersionsResource( hypervisorId, objectId, objectType, queryOptions, locationParams );
		}else if(objectType.equalsIgnoreCase("vnic")){
			versionsNode = buildVnicVersionsResource( hypervisorId, objectId, objectType, queryOptions, locationParams );
		}else if(objectType.equalsIgnoreCase("network")){
			versionsNode = buildNetworkVersionsResource( hypervisorId, objectId, objectType, queryOptions );
		}else if(objectType.equalsIgnoreCase("snapshot")){
			versionsNode = buildSnapshotVersionsResource( hypervisorId, objectId, objectType, queryOptions );
		}else if(objectType.equalsIgnoreCase("vmgroup")){
			versionsNode = buildVmGroupVersionsResource( hypervisorId, objectId, objectType, queryOptions );
		}else if(objectType.equalsIgnoreCase("tagcategory")){
			versionsNode = buildTagCategoryVersionsResource( hypervisorId, objectId, objectType, queryOptions, locationParams );
		}else if(objectType.equalsIgnoreCase("tag")){
			versionsNode = buildTagVersionsResource( hypervisorId, objectId, objectType, queryOptions, locationParams );
		}else  if(objectType.equalsIgnoreCase("attachment")){
			versionsNode = buildAttachmentVersionsResource( sessionId, hypervisorId, vmId, objectId, objectType, queryOptions, locationParams );
		}else{
			// Types that toRelatedResource accepts, such as "vmgroup", can also land here. The
			// message names the unmatched type as it was given, in its original case.
			throw new XSBException("ERROR: no version implementation for objectType " + objectType );
		}

		return versionsNode;
	}


	/**
	 * Follows the same flow as the other version builders, with three additions. Failed-only
	 * listing can bypass the recovery-point filter. Copies can be embedded per version. Versions
	 * without copies can be dropped. Output is serialized with a fresh mapper configured like
	 * mapperForVersionsResource.
	 */
	private JsonNode buildVmVersionsResource( String hypervisorId, String objectId, String objectType,
											  BaseQueryOptions queryOptions, HypervisorLocationParams locationParams,
											  boolean embedCopies, boolean omitIfNoCopies, String fromParam ){

		// When the query asks only for failed records, the recoveryPoint check below is bypassed.
		// Failed sessions usually carry no recovery point and would otherwise all be filtered out.
		boolean isKeepFailedRecordOnly = HypervisorCatalogUtil.isKeepFailedRecordOnly(queryOptions);
		// The copyType filter is read from the query options and passed to the catalog. It is null
		// when the query does not set it, and the catalog decides what that means.
		String copyType = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
		List<HypervisorVirtualMachineDTO> versions = hypervisorProviderCatalog.getVmVersions( copyType, objectId, queryOptions, locationParams );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorVirtualMachineDTO version : versions ){
			JsonNode versionNode = null;
			try {
				// A version whose metadata path is missing is logged and skipped. The remaining
				// versions are still returned, so one bad record does not fail the list.
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
			    // Re-binds the assembled node into VmVersionResource, so the added id, sessionId,
			    // protectionTime and protectionInfo fields get filled. A binding failure is an
			    // IOException and aborts the whole request as XSBException, unlike the per-item
			    // skip above.
			    VmVersionResource vmResource = mapper.readValue( versionNode.traverse(), VmVersionResource.class );
			    if( embedCopies == true ){
			    	// Makes one catalog call per version, keyed by version id. A long version list
			    	// with embedCopies set therefore costs one extra lookup per entry.
			    	List<VersionCopy> copies = hypervisorProviderCatalog.getVersionCopies( version.getVersionId(), locationParams, queryOptions.copy() );
			    	// Copies are attached before the omit check, so a version that survives
			    	// carries the resources built here, with links derived from fromParam.
			    	vmResource.setCopies( versionCopyResourceAssembler.toResources( copies, hypervisorId, version.getVersionId(), fromParam, queryOptions ) );

			    	//skip version missing corresponding copy
			    	if( omitIfNoCopies && copies.isEmpty() ){
			    		// Only reachable when embedCopies is true. For example, with
			    		// omitIfNoCopies set, a version with a recovery point but zero copies is
			    		// dropped, while the same version with omitIfNoCopies unset is kept with
			    		// an empty copies list.
			    		continue;
			    	}
			    }else{
			    	// Without embedCopies the copies property is explicitly cleared, so no copy
			    	// data from the bound node leaks into the response.
			    	vmResource.setCopies(null);
			    }

			    // A version is kept either when the failed-only mode is on, or when protectionInfo
			    // exists and maps recoveryPoint to a non-null value. A key that is absent or holds
			    // JSON null both count as missing.
			    if( isKeepFailedRecordOnly == true
			    		|| (vmResource.getProtectionInfo() != null && vmResource.getProtectionInfo().get("recoveryPoint") != null) ){
			    	resources.add(vmResource);
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to VmVersionResource", e );
			}
		}

		// The from parameter goes both to the links constructor and to buildLinks, so every
		// generated href carries the same origin. The same two calls appear in
		// buildVersionsResource.
		VersionsResourceLinks links = new VersionsResourceLinks(hypervisorId, HypervisorHelper.getFromParam(queryOptions));
		links.buildLinks( hypervisorId, objectId, objectType, HypervisorHelper.getFromParam(queryOptions) );
		CollectionResource<BaseResourceSupport> resource = ResourceUtility.buildCollectionResource(
				resources, links, queryOptions, HypervisorCatalogController.class);

		// The mixin here matches the one on mapperForVersionsResource, so VM versions come out in
		// the same shape as the collections from buildVersionsResource.
		ObjectMapper json = new ObjectMapper();
		json.addMixIn(CollectionResource.class, VersionsResourceNameMixIn.class);

		return json.valueToTree( resource );
	}

	/**
	 * Extends the VM resource with the four fields that the version node carries, so the readValue
	 * above can bind them. getId returns this class's own id rather than the parent's value.
	 * protectionInfo is a Map, so the recoveryPoint test is a plain key lookup.
	 */
	public static class VmVersionResource extends HypervisorVmResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}

	/**
	 * Builds the volume versions list. There is no failed-only bypass and no copy embedding, so
	 * only entries whose protectionInfo holds a recoveryPoint survive. An empty catalog result
	 * still yields a collection with links.
	 */
	private JsonNode buildVolumeVersionsResource( String hypervisorId, String objectId, String objectType,
												  BaseQueryOptions queryOptions, HypervisorLocationParams locationParams ){
		String copyType = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
		List<HypervisorVolumeDTO> versions = hypervisorProviderCatalog.getVolumeVersions( copyType, objectId, queryOptions, locationParams );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorVolumeDTO version : versions ){
			JsonNode versionNode = null;
			try {
				// Uses the same overload as the VM path. A missing metadata path skips only this
				// volume version.
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
			    // Binds into VolumeVersionResource. As elsewhere, an IOException here fails the
			    // whole listing rather than skipping the entry.
			    VolumeVersionResource volumeResource = mapper.readValue( versionNode.traverse(), VolumeVersionResource.class );
			    if( volumeResource.getProtectionInfo() != null
			    		&& volumeResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add(volumeResource);
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to VolumeVersionResource", e );
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	/**
	 * Volume resource plus the version fields id, sessionId, protectionTime and protectionInfo.
	 * The readValue in buildVolumeVersionsResource depends on these setters to populate them from
	 * the version node.
	 */
	public static class VolumeVersionResource extends HypervisorVolumeResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}

	/**
	 * Builds the host versions list with the recovery-point filter and the shared collection tail
	 * in buildVersionsResource.
	 */
	private JsonNode buildHostVersionsResource( String hypervisorId, String objectId, String objectType,
												BaseQueryOptions queryOptions, HypervisorLocationParams locationParams ){
		String copyType = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
		// The catalog lookup takes the copyType filter and the location params, like volume and
		// vdisk.
		List<HypervisorHostDTO> versions = hypervisorProviderCatalog.getHostVersions( copyType, objectId, queryOptions, locationParams );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorHostDTO version : versions ){
			JsonNode versionNode = null;
			try {
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
			    // Binds into HostVersionResource; entries without a recoveryPoint are dropped
			    // below.
			    HostVersionResource hostResource = mapper.readValue( versionNode.traverse(), HostVersionResource.class );
			    if( hostResource.getProtectionInfo() != null
			    		&& hostResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add(hostResource);
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to HostVersionResource", e );
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	/**
	 * Host resource extended with the version fields that the shared recovery-point filter reads,
	 * mainly protectionInfo.
	 */
	public static class HostVersionResource extends HypervisorHostResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}

	/**
	 * Builds folder versions, binding each node into the generic content resource class rather
	 * than a folder-specific one. The filter and collection tail are the same as for the other
	 * types.
	 */
	private JsonNode buildFolderVersionsResource( String hypervisorId, String objectId, String objectType,
			BaseQueryOptions queryOptions, HypervisorLocationParams locationParams ){
		String copyType = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
		List<HypervisorFolderDTO> versions = hypervisorProviderCatalog.getFolderVersions( copyType, objectId, queryOptions, locationParams );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorFolderDTO version : versions ){
			JsonNode versionNode = null;
			try {
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
			    // FolderContentVersionResource is also used for folder contents and vmgroup
			    // subentities, so all three lists share one binding shape.
			    FolderContentVersionResource folderResource = mapper.readValue( versionNode.traverse(), FolderContentVersionResource.class );
			    if( folderResource.getProtectionInfo() != null
			    		&& folderResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add( folderResource );
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to FolderContentVersionResource", e );
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	/**
	 * Content resource extended with the version fields. It is shared by folder versions, folder
	 * "content" associations and vmgroup "subentity" associations.
	 */
	public static class FolderContentVersionResource extends HypervisorContentResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}

	/**
	 * Builds the virtual disk versions list with the recovery-point filter; the flow matches
	 * buildVolumeVersionsResource.
	 */
	private JsonNode buildVdiskVersionsResource( String hypervisorId, String objectId, String objectType,
												BaseQueryOptions queryOptions, HypervisorLocationParams locationParams ){
		String copyType = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
		List<HypervisorVirtualDiskDTO> versions = hypervisorProviderCatalog.getVdiskVersions( copyType, objectId, queryOptions, locationParams );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorVirtualDiskDTO version : versions ){
			JsonNode versionNode = null;
			try {
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
				// Binds into VdiskVersionResource; the id, sessionId and protection fields come
				// from the assembled node.
				VdiskVersionResource vdiskResource = mapper.readValue( versionNode.traverse(), VdiskVersionResource.class );
			    if( vdiskResource.getProtectionInfo() != null
			    		&& vdiskResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add(vdiskResource);
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to VdiskVersionResource", e );
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	/**
	 * Virtual disk resource extended with the version fields. The recovery-point filter reads
	 * protectionInfo as a map.
	 */
	public static class VdiskVersionResource extends HypervisorVDiskResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}

	/**
	 * Attachments differ from the other types. The catalog query also takes vmId, and the node
	 * comes from a toResource overload that receives sessionId, vmId and a false flag. Filtering
	 * and the collection tail match the other types.
	 */
	private JsonNode buildAttachmentVersionsResource( String sessionId, String hypervisorId, String vmId, String objectId, String objectType,
															BaseQueryOptions queryOptions, HypervisorLocationParams locationParams ){
		String copyType = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
		List<HypervisorAttachmentDTO> versions = hypervisorProviderCatalog.getAttachmentVersions( copyType, vmId, objectId, queryOptions, locationParams );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorAttachmentDTO version : versions ){
			JsonNode versionNode = null;
			try {
				// This overload is the only version-node call in the versions builders that passes
				// sessionId and vmId. The trailing false is passed as given.
				versionNode = versionResourceAssembler.toResource( sessionId, version, hypervisorId, vmId, queryOptions, false );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
				// Binds into AttachmentVersionResource and keeps the entry only if protectionInfo
				// carries a recoveryPoint.
				AttachmentVersionResource attachmentResource = mapper.readValue( versionNode.traverse(), AttachmentVersionResource.class );
			    if( attachmentResource.getProtectionInfo() != null
			    		&& attachmentResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add(attachmentResource);
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to VdiskVersionResource", e );
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	/**
	 * Attachment resource extended with id, sessionId, protectionTime and protectionInfo for
	 * binding and filtering.
	 */
	public static class AttachmentVersionResource extends HypervisorAttachmentResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}

	/**
	 * Builds the virtual NIC versions list with the same fetch, skip, bind, filter and wrap steps.
	 */
	private JsonNode buildVnicVersionsResource( String hypervisorId, String objectId, String objectType,
												BaseQueryOptions queryOptions, HypervisorLocationParams locationParams ){
		String copyType = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
		List<HypervisorVirtualNicDTO> versions = hypervisorProviderCatalog.getVnicVersions( copyType, objectId, queryOptions, locationParams );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorVirtualNicDTO version : versions ){
			JsonNode versionNode = null;
			try {
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
			    // Binds into VnicVersionResource; a failure in binding aborts the request.
			    VnicVersionResource vnicResource = mapper.readValue( versionNode.traverse(), VnicVersionResource.class );
			    if( vnicResource.getProtectionInfo() != null
			    		&& vnicResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add(vnicResource);
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to VnicVersionResource", e );
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	/**
	 * vNIC resource extended with the version fields. The getId override returns the id bound from
	 * the version node.
	 */
	public static class VnicVersionResource extends HypervisorVNicResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}

	/**
	 * Networks are fetched with only objectId and queryOptions. No copyType filter or location
	 * params apply, so the catalog alone decides the scope.
	 */
	private JsonNode buildNetworkVersionsResource( String hypervisorId, String objectId, String objectType,
			BaseQueryOptions queryOptions ){
		List<HypervisorNetworkDTO> versions = hypervisorProviderCatalog.getNetworkVersions( objectId, queryOptions );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorNetworkDTO version : versions ){
			JsonNode versionNode = null;
			try {
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
			    // Binds into NetworkVersionResource, and then keeps only entries whose
			    // protectionInfo has a recoveryPoint.
			    NetworkVersionResource networkResource = mapper.readValue( versionNode.traverse(), NetworkVersionResource.class );
			    if( networkResource.getProtectionInfo() != null
			    		&& networkResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add(networkResource);
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to NetworkVersionResource", e );
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	/**
	 * Network resource extended with the version fields that the binding and filter above rely on.
	 */
	public static class NetworkVersionResource extends HypervisorNetworkResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;



		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}

	/**
	 * Snapshot versions use the same reduced catalog call as networks, with no copyType and no
	 * location params.
	 */
	private JsonNode buildSnapshotVersionsResource( String hypervisorId, String objectId, String objectType,
													BaseQueryOptions queryOptions ){
		List<HypervisorVirtualMachineSnapshotDTO> versions = hypervisorProviderCatalog.getSnapshotVersions( objectId, queryOptions );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorVirtualMachineSnapshotDTO version : versions ){
			JsonNode versionNode = null;
			try {
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
			    // Binds into SnapshotVersionResource before the recovery-point check.
			    SnapshotVersionResource snapshotResource = mapper.readValue( versionNode.traverse(), SnapshotVersionResource.class );
			    if( snapshotResource.getProtectionInfo() != null
			    		&& snapshotResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add(snapshotResource);
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to SnapshotVersionResource", e );
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	/**
	 * Snapshot resource extended with the version fields. Its getId override returns the bound
	 * version id.
	 */
	public static class SnapshotVersionResource extends HypervisorSnapshotResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}


	/**
	 * VM group versions use the reduced catalog call. Their binding catch differs from the other
	 * builders, as noted below.
	 */
	private JsonNode buildVmGroupVersionsResource( String hypervisorId, String objectId, String objectType,
			BaseQueryOptions queryOptions ){
		List<HypervisorVirtualMachineGroupDTO> versions = hypervisorProviderCatalog.getVirtualMachineGroupVersions( objectId, queryOptions );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorVirtualMachineGroupDTO version : versions ){
			JsonNode versionNode = null;
			try {
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
				// Binds into VmGroupVersionResource. The catch below covers any Exception,
				// including runtime ones.
				VmGroupVersionResource vmgroupResource = mapper.readValue( versionNode.traverse(), VmGroupVersionResource.class );
			    if( vmgroupResource.getProtectionInfo() != null
			    		&& vmgroupResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add(vmgroupResource);
			    }
			} catch ( Exception e) {
				// This XSBException carries no message and no cause. The reason for the failure is
				// lost at this point and is not logged here.
				throw new XSBException();
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	public static class VmGroupVersionResource extends HypervisorVmGroupResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}



	/**
	 * Builds tag category versions with copyType and location params, then applies the
	 * recovery-point filter.
	 */
	private JsonNode buildTagCategoryVersionsResource( String hypervisorId, String objectId, String objectType,
														BaseQueryOptions queryOptions, HypervisorLocationParams locationParams ){
		String copyType = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
		List<HypervisorTagCategoryDTO> versions = hypervisorProviderCatalog.getTagCategoryVersions( copyType, objectId, queryOptions, locationParams );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorTagCategoryDTO version : versions ){
			JsonNode versionNode = null;
			try {
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
			    // Binds into TagCategoryVersionResource; an IOException aborts the whole listing.
			    TagCategoryVersionResource tagCategoryResource = mapper.readValue( versionNode.traverse(), TagCategoryVersionResource.class );
			    if( tagCategoryResource.getProtectionInfo() != null
			    		&& tagCategoryResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add(tagCategoryResource);
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to HostVersionResource", e );
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	/**
	 * Tag category resource extended with the version fields used by binding and filtering.
	 */
	public static class TagCategoryVersionResource extends HypervisorTagCategoryResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}

	/**
	 * Builds tag versions with the same flow as tag categories.
	 */
	private JsonNode buildTagVersionsResource( String hypervisorId, String objectId, String objectType,
			BaseQueryOptions queryOptions, HypervisorLocationParams locationParams ){
		String copyType = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "copyType");
		List<HypervisorTagDTO> versions = hypervisorProviderCatalog.getTagVersions( copyType, objectId, queryOptions, locationParams );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorTagDTO version : versions ){
			JsonNode versionNode = null;
			try {
				versionNode = versionResourceAssembler.toResource( version, hypervisorId, queryOptions );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
				continue;
			}

			try {
				// Binds into TagVersionResource and keeps the entry only if protectionInfo carries
				// a recoveryPoint.
				TagVersionResource tagResource = mapper.readValue( versionNode.traverse(), TagVersionResource.class );
			    if( tagResource.getProtectionInfo() != null
			    		&& tagResource.getProtectionInfo().get("recoveryPoint") != null ){
			    	resources.add(tagResource);
			    }
			} catch (IOException e) {
				throw new XSBException( "Failed to convert versionNode to HostVersionResource", e );
			}
		}

		JsonNode resource = buildVersionsResource( resources, hypervisorId, objectId, objectType, queryOptions );
		return resource;
	}

	/**
	 * Tag resource extended with id, sessionId, protectionTime and protectionInfo for the tag
	 * versions list.
	 */
	public static class TagVersionResource extends HypervisorTagResource{
		private String id;
		private String sessionId;
		private String protectionTime;
		private Map<String, Object> protectionInfo;


		@Override
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(String protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Map<String, Object> getProtectionInfo() {
			return protectionInfo;
		}

		public void setProtectionInfo(Map<String, Object> protectionInfo) {
			this.protectionInfo = protectionInfo;
		}
	}


	/**
	 * Shared tail for every non-VM versions builder. It builds the links from the object id, type
	 * and from parameter, then wraps the resources. It serializes through
	 * mapperForVersionsResource, which is null if init has not run.
	 */
	private JsonNode buildVersionsResource( List<BaseResourceSupport> resources, String hypervisorId, String objectId, String objectType,
			BaseQueryOptions queryOptions ){
		VersionsResourceLinks links = new VersionsResourceLinks(hypervisorId, HypervisorHelper.getFromParam(queryOptions));
		links.buildLinks( hypervisorId, objectId, objectType, HypervisorHelper.getFromParam(queryOptions) );
		CollectionResource<BaseResourceSupport> resource = ResourceUtility.buildCollectionResource(
				resources, links, queryOptions, HypervisorCatalogController.class);
		// The mixin mapper is what gives the collection its versions-specific serialized name. The
		// plain field mapper would produce the default CollectionResource shape.
		return mapperForVersionsResource.valueToTree(resource);
	}

	/**
	 * Wraps association resources for one version. Links come from buildAssocLinks, using the
	 * version id and association type. Serialization then uses the mapper registered for that
	 * type, so "vm" uses the VM name mixin and "subentity" uses the content mixin.
	 */
	private JsonNode buildVersionAssocResource( List<BaseResourceSupport> resources, String hypervisorId, String versionId, String assocType,
																BaseQueryOptions queryOptions ){
		String fromParam = HypervisorHelper.getFromParam(queryOptions);
		VersionsResourceLinks links = new VersionsResourceLinks(hypervisorId, fromParam);
		links.buildAssocLinks( hypervisorId, versionId, assocType, fromParam );
		CollectionResource<BaseResourceSupport> resource = ResourceUtility.buildCollectionResource(
				resources, links, queryOptions, HypervisorCatalogController.class);

		// This local variable hides the field mapper. Only the association-specific mapper is used
		// for this output.
		ObjectMapper mapper = mappersForAssocResource.get(assocType);
		// Types missing from init's list throw here, after the links and collection have already
		// been built. The catalog and assembler work done by the caller is then discarded.
		if( mapper == null ){
			throw new XSBException( "associated resource not implemented yet for " + assocType );
		}

		return mapper.valueToTree( resource );
	}


	/**
	 * The object type is the part of versionId before the first dot; for example, "vm.1234" gives
	 * "vm". A versionId with no dot makes indexOf return -1, and substring(0, -1) then throws
	 * StringIndexOutOfBoundsException. The dispatch handles eight types. Network is dispatched but
	 * its builder always throws.
	 */
	public JsonNode toRelatedResource( String sessionId, String hypervisorId, String versionId, String relatedObjectType, BaseQueryOptions queryOptions ){
		String objectType = versionId.substring( 0, versionId.indexOf('.') );
		JsonNode relatedObjectsNode = null;

		if( objectType.equalsIgnoreCase("vm") ){
			relatedObjectsNode = buildVmVersionRelatedObjectsResource( sessionId, hypervisorId, versionId, relatedObjectType, queryOptions );
		}else if( objectType.equalsIgnoreCase("volume") ){
			relatedObjectsNode = buildVolumeVersionRelatedObjectsResource( hypervisorId, versionId, relatedObjectType, queryOptions );
		}else if( objectType.equalsIgnoreCase("vdisk") ){
			relatedObjectsNode = buildVdiskVersionRelatedObjectsResource( hypervisorId, versionId, relatedObjectType, queryOptions );
		}else if( objectType.equalsIgnoreCase("vnic") ){
			relatedObjectsNode = buildVnicVersionRelatedObjectsResource( hypervisorId, versionId, relatedObjectType, queryOptions );
		}else if( objectType.equalsIgnoreCase("network") ){
			relatedObjectsNode = buildNetworkVersionRelatedObjectsResource( hypervisorId, versionId, relatedObjectType, queryOptions );
		}else if( objectType.equalsIgnoreCase("folder") ){
			relatedObjectsNode = buildFolderVersionRelatedObjectsResource( hypervisorId, versionId, relatedObjectType, queryOptions );
		}else if( objectType.equalsIgnoreCase("vmgroup") ){
			relatedObjectsNode = buildVmGroupVersionRelatedObjectsResource( hypervisorId, versionId, relatedObjectType, queryOptions );
		}else if( objectType.equalsIgnoreCase("tag") ){
			relatedObjectsNode = buildTagVersionRelatedObjectsResource( hypervisorId, versionId, relatedObjectType, queryOptions );
		}else{
			// Host, snapshot, tagcategory and attachment versions are valid for toResource but end
			// here for related objects.
			throw new XSBException("ERROR: no implementation for objectType " + objectType );
		}

		// Order matters: the common-fields step must run first, because the link step reads the
		// top-level protectionInfo that it creates.
		relatedObjectsNode = addVersionsCommonFields(relatedObjectsNode);
		relatedObjectsNode = addVersionsRecoverypointLink(relatedObjectsNode);
		return relatedObjectsNode;
	}


	/**
	 * Handles seven association types for a VM version. Each one is a catalog lookup by hypervisor
	 * and version id, followed by a plain assembler call per item. Unlike the versions lists, no
	 * recovery-point filtering or per-item exception skipping happens here.
	 */
	private JsonNode buildVmVersionRelatedObjectsResource( String sessionId, String hypervisorId, String versionId, String assocObjectType, BaseQueryOptions queryOptions){
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		String fromParam = HypervisorHelper.getFromParam(queryOptions);
		JsonNode resource = null;

		if( "volume".equals(assocObjectType) ){
			List<HypervisorVolumeDTO> volumes = hypervisorProviderCatalog.getVmVersionVolumesById( hypervisorId, versionId );
			for( HypervisorVolumeDTO volume : volumes ){
				resources.add( volumeResourceAssembler.toResource( hypervisorId, volume, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "vdisk".equals(assocObjectType) ){
			List<HypervisorVirtualDiskDTO> vdisks = hypervisorProviderCatalog.getVmVersionVdisksById( hypervisorId, versionId );
			for( HypervisorVirtualDiskDTO vdisk : vdisks ){
				// Unlike the volume branch, the vdisk assembler also receives the versionId.
				resources.add( vDiskResourceAssembler.toResource( hypervisorId, versionId, vdisk, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "attachment".equals(assocObjectType) ){
			List<HypervisorAttachmentDTO> attachments = hypervisorProviderCatalog.getVmVersionAttachmentsById( hypervisorId, versionId );
			for( HypervisorAttachmentDTO attachment : attachments ){
				// Only the attachment branch passes sessionId on to its assembler.
				resources.add( attachmentResourceAssembler.toResource( sessionId, hypervisorId, versionId, attachment, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "vnic".equals(assocObjectType) ){
			List<HypervisorVirtualNicDTO> vnics = hypervisorProviderCatalog.getVmVersionVnicsById( hypervisorId, versionId );
			for( HypervisorVirtualNicDTO vnic : vnics ){
				// The NIC's own VM id is passed as the assembler's second argument, not the
				// version id.
				resources.add( vNicResourceAssembler.toResource( hypervisorId, vnic.getVmId(), vnic, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "network".equals(assocObjectType) ){
			List<HypervisorNetworkDTO> networks = hypervisorProviderCatalog.getVmVersionNetworksById( hypervisorId, versionId );
			for( HypervisorNetworkDTO network : networks ){
				// The second argument is null here, as it is in the vnic and tag network branches.
				resources.add( networkResourceAssembler.toResource( hypervisorId, null, network, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "snapshot".equals(assocObjectType) ){
			List<HypervisorVirtualMachineSnapshotDTO> snapshots = hypervisorProviderCatalog.getVmVersionSnapshotsById( hypervisorId, versionId );
			for( HypervisorVirtualMachineSnapshotDTO snapshot : snapshots ){
				resources.add( snapshotResourceAssembler.toResource( hypervisorId, versionId, snapshot, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "tag".equals(assocObjectType) ){
			List<HypervisorTagDTO> tags = hypervisorProviderCatalog.getVmVersionTagsById( hypervisorId, versionId );
			for( HypervisorTagDTO tag : tags ){
				resources.add( tagResourceAssembler.toResource( hypervisorId, tag, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else{
			// Any other association type, including "vm" or "folder", throws before any catalog
			// call.
			throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType );
		}

		return resource;
	}

	/**
	 * Fetches the VMs tied to a volume version and builds each with its config info.
	 */
	private JsonNode buildVolumeVersionRelatedObjectsResource( String hypervisorId, String versionId, String assocObjectType, BaseQueryOptions queryOptions ){
		String fromParam = HypervisorHelper.getFromParam(queryOptions);
		// Only VMs are related to a volume version, so any other assoc type throws before the
		// fetch.
		if( !"vm".equals(assocObjectType) ){
			throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType );
		}
		List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getVolumeVersionVmsById( hypervisorId, versionId );
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for( HypervisorVirtualMachineDTO vm : vms ){
			try {
				// The config info is looked up by the VM's primary key, with the false flag passed
				// as given. If it or the assembler throws MetadataPathMissingException, that VM is
				// logged and left out, and the rest are still returned.
				HypervisorVirtualMachineConfigInfoDTO vmConfigInfo = hypervisorProviderCatalog
						.getVirtualMachineConfigInfoByVmId( hypervisorId, vm.getPrimaryKey(), false );
				resources.add( vmResourceAssembler.toResource( hypervisorId, vm, vmConfigInfo, fromParam, true, queryOptions ) );
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
			}
		}

		JsonNode resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		return resource;
	}

	/**
	 * A vdisk version links to volumes or VMs. The VM branch repeats the config-info lookup and
	 * per-VM skip used for volumes.
	 */
	private JsonNode buildVdiskVersionRelatedObjectsResource( String hypervisorId, String versionId, String assocObjectType, BaseQueryOptions queryOptions ){
		String fromParam = HypervisorHelper.getFromParam(queryOptions);
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		JsonNode resource = null;

		if( "volume".equals(assocObjectType) ){
			List<HypervisorVolumeDTO> volumes = hypervisorProviderCatalog.getVdiskVersionVolumesById( hypervisorId, versionId );
			for( HypervisorVolumeDTO volume : volumes ){
				resources.add( volumeResourceAssembler.toResource( hypervisorId, volume, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "vm".equals(assocObjectType) ){
			List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getVdiskVersionVmsById( hypervisorId, versionId );
			for( HypervisorVirtualMachineDTO vm : vms ){
				try {
					// Same per-VM pattern as the volume builder: config info by primary key, and a
					// missing metadata path drops only this VM.
					HypervisorVirtualMachineConfigInfoDTO vmConfigInfo = hypervisorProviderCatalog
							.getVirtualMachineConfigInfoByVmId( hypervisorId, vm.getPrimaryKey(), false );
					resources.add( vmResourceAssembler.toResource( hypervisorId, vm, vmConfigInfo, fromParam, true, queryOptions ) );
				} catch (MetadataPathMissingException e) {
					logger.error(e.getMessage(), e);
				}
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else{
			throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType );
		}

		return resource;
	}

	/**
	 * Only "network" is supported for a vNIC version. The branch returns directly, and every other
	 * type throws.
	 */
	private JsonNode buildVnicVersionRelatedObjectsResource( String hypervisorId, String versionId, String assocObjectType, BaseQueryOptions queryOptions ){
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		String fromParam = HypervisorHelper.getFromParam(queryOptions);
		JsonNode resource = null;

		if( "network".equals(assocObjectType) ){
			List<HypervisorNetworkDTO> networks = hypervisorProviderCatalog.getVnicVersionNetworksById( hypervisorId, versionId );
			for( HypervisorNetworkDTO network : networks ){
				resources.add( networkResourceAssembler.toResource( hypervisorId, null, network, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
			return resource;
		}else{
			throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType );
		}
	}

	/**
	 * Throws for every association type, so a network version id reaching toRelatedResource always
	 * produces XSBException.
	 */
	private JsonNode buildNetworkVersionRelatedObjectsResource( String hypervisorId, String versionId, String assocObjectType, BaseQueryOptions queryOptions ){
			throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType );
	}

	/**
	 * Folder associations are built as version entries, not plain resources. Each VM or content
	 * item goes through versionResourceAssembler, is bound into a version class and is filtered on
	 * recoveryPoint. A folder's VMs therefore come back in version form.
	 */
	private JsonNode buildFolderVersionRelatedObjectsResource( String hypervisorId, String versionId, String assocObjectType, BaseQueryOptions queryOptions ){
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		JsonNode resource = null;

		if( "vm".equals(assocObjectType) ){
			List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getFolderVersionVmsById( hypervisorId, versionId );
			for( HypervisorVirtualMachineDTO vm : vms ){
				JsonNode versionNode = null;
				try {
					// Uses the same node-building overload as the VM versions list. A missing
					// metadata path skips only this VM.
					versionNode = versionResourceAssembler.toResource( vm, hypervisorId, queryOptions );
				} catch (MetadataPathMissingException e) {
					logger.error(e.getMessage(), e);
					continue;
				}

				try {
				    VmVersionResource vmResource = mapper.readValue( versionNode.traverse(), VmVersionResource.class );
				    if( vmResource.getProtectionInfo() != null
				    		&& vmResource.getProtectionInfo().get("recoveryPoint") != null ){
				    	// Only VMs whose protectionInfo has a recoveryPoint are included. There is
				    	// no failed-only bypass here.
				    	resources.add(vmResource);
				    }
				} catch ( Exception e) {
					throw new XSBException( "Failed to convert versionNode to VmVersionResource", e );
				}
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "content".equals(assocObjectType) ){
			List<HypervisorObjectDTO> contents = hypervisorProviderCatalog.getFolderVersionContentsById( hypervisorId, versionId );
			for( HypervisorObjectDTO content : contents ){
				JsonNode versionNode = null;
				try {
					// This overload takes an extra true flag for generic catalog objects. Its
					// result is bound into the shared content resource class.
					versionNode = versionResourceAssembler.toResource( content, hypervisorId, queryOptions, true );
				} catch (MetadataPathMissingException e) {
					logger.error(e.getMessage(), e);
					continue;
				}

				try {
				    FolderContentVersionResource contentResource = mapper.readValue( versionNode.traverse(), FolderContentVersionResource.class );
				    if( contentResource.getProtectionInfo() != null
				    		&& contentResource.getProtectionInfo().get("recoveryPoint") != null ){
				    	resources.add(contentResource);
				    }
				} catch ( Exception e) {
					// Any binding or filtering exception becomes an XSBException with no message
					// or cause, and nothing about it is logged here.
					throw new XSBException();
				}
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else{
			throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType );
		}

		return resource;
	}

	/**
	 * VM groups support "vm" and "subentity". Both reuse the folder pattern of version nodes
	 * filtered on recoveryPoint. The subentity output is serialized with the content mixin
	 * registered for "subentity".
	 */
	private JsonNode buildVmGroupVersionRelatedObjectsResource( String hypervisorId, String versionId, String assocObjectType, BaseQueryOptions queryOptions ){
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		JsonNode resource = null;

		if( "vm".equals(assocObjectType) ){
			List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getVirtualMachineGroupVersionVmsById( hypervisorId, versionId );
			for( HypervisorVirtualMachineDTO vm : vms ){
				JsonNode versionNode = null;
				try {
					versionNode = versionResourceAssembler.toResource( vm, hypervisorId, queryOptions );
				} catch (MetadataPathMissingException e) {
					logger.error(e.getMessage(), e);
					continue;
				}

				try {
				    VmVersionResource vmResource = mapper.readValue( versionNode.traverse(), VmVersionResource.class );
				    if( vmResource.getProtectionInfo() != null
				    		&& vmResource.getProtectionInfo().get("recoveryPoint") != null ){
				    	resources.add(vmResource);
				    }
				} catch ( Exception e) {
					// As with the folder branches, the original exception is not attached to this
					// XSBException.
					throw new XSBException();
				}
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "subentity".equals(assocObjectType) ){
			// Subentities arrive as generic catalog objects and are built with the same true-flag
			// overload used for folder contents.
			List<HypervisorObjectDTO> contents = hypervisorProviderCatalog.getVirtualMachineGroupVersionContentsById( hypervisorId, versionId );
			for( HypervisorObjectDTO content : contents ){
				JsonNode versionNode = null;
				try {
					versionNode = versionResourceAssembler.toResource( content, hypervisorId, queryOptions, true );
				} catch (MetadataPathMissingException e) {
					logger.error(e.getMessage(), e);
					continue;
				}

				try {
				    FolderContentVersionResource contentResource = mapper.readValue( versionNode.traverse(), FolderContentVersionResource.class );
				    if( contentResource.getProtectionInfo() != null
				    		&& contentResource.getProtectionInfo().get("recoveryPoint") != null ){
				    	resources.add(contentResource);
				    }
				} catch ( Exception e) {
					throw new XSBException();
				}
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else{
			throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType );
		}

		return resource;
	}

	/**
	 * Tag versions support six association types. The five list types call
	 * getTagVersionObjectsById with a type string matching the branch, and the list is bound to
	 * the DTO type that branch expects. Tag category is a single lookup wrapped into a collection
	 * of one.
	 */
	private JsonNode buildTagVersionRelatedObjectsResource( String hypervisorId, String versionId, String assocObjectType, BaseQueryOptions queryOptions ){
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		String fromParam = HypervisorHelper.getFromParam(queryOptions);
		JsonNode resource = null;

		if( "vm".equals(assocObjectType) ){
			// The type string must match the DTO type the list is declared with. Each VM is then
			// built with its config info, and a missing metadata path skips that VM.
			List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getTagVersionObjectsById( hypervisorId, versionId, "vm" );
			for( HypervisorVirtualMachineDTO vm : vms ){
				try {
					HypervisorVirtualMachineConfigInfoDTO vmConfigInfo = hypervisorProviderCatalog
							.getVirtualMachineConfigInfoByVmId( hypervisorId, vm.getPrimaryKey(), false );
					resources.add( vmResourceAssembler.toResource( hypervisorId, vm, vmConfigInfo, fromParam, true, queryOptions ) );
				} catch (MetadataPathMissingException e) {
					logger.error(e.getMessage(), e);
				}
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "volume".equals(assocObjectType) ){
			List<HypervisorVolumeDTO> volumes = hypervisorProviderCatalog.getTagVersionObjectsById( hypervisorId, versionId, "volume");
			for( HypervisorVolumeDTO volume : volumes ){
				resources.add( volumeResourceAssembler.toResource( hypervisorId, volume, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "folder".equals(assocObjectType) ){
			List<HypervisorFolderDTO> folders = hypervisorProviderCatalog.getTagVersionObjectsById( hypervisorId, versionId, "folder" );
			for( HypervisorFolderDTO folder : folders ){
				resources.add( folderResourceAssembler.toResource( hypervisorId, folder, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "network".equals(assocObjectType) ){
			List<HypervisorNetworkDTO> networks = hypervisorProviderCatalog.getTagVersionObjectsById( hypervisorId, versionId, "network" );
			for( HypervisorNetworkDTO network : networks ){
				resources.add( networkResourceAssembler.toResource( hypervisorId, null, network, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "host".equals(assocObjectType) ){
			List<HypervisorHostDTO> hosts = hypervisorProviderCatalog.getTagVersionObjectsById( hypervisorId, versionId, "host" );
			for( HypervisorHostDTO host : hosts ){
				resources.add( hostResourceAssembler.toResource( hypervisorId, host, fromParam, true ) );
			}

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else if( "tagcategory".equals(assocObjectType) ){
			// The catalog returns one category, not a list, so the collection always holds exactly
			// one entry, whatever the assembler makes of the DTO.
			HypervisorTagCategoryDTO category = hypervisorProviderCatalog.getTagVersionTagCategoryById( hypervisorId, versionId );
			resources.add( tagCategoryResourceAssembler.toResource( hypervisorId, category, fromParam, true ) );

			resource = buildVersionAssocResource( resources, hypervisorId, versionId, assocObjectType, queryOptions );
		}else{
			// Other types, such as "vdisk" or "tag", throw here after resources and fromParam have
			// been prepared but before any catalog call.
			throw new XSBException("ERROR: no implementation for assocObjectType " + assocObjectType );
		}

		return resource;
	}

}
