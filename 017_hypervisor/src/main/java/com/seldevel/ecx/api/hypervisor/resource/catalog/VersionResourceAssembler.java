/*
 * Turns hypervisor catalog objects into JSON "version" resources, starting from either a dotted
 * version id or a DTO the caller has already loaded. Each public toResource picks a per-type
 * builder by type prefix or runtime class. The id-based builders first fetch the DTO from
 * hypervisorProviderCatalog, then hand it to the matching injected resource assembler and convert
 * the result to a Jackson tree with the shared mapper. Some builders also rewrite selected link
 * hrefs into version-scoped paths. Afterwards toResource edits the same ObjectNode in place: it
 * adds protectionTime and id, adds the recoverypoint, copies and sites links, and drops properties
 * for folders.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.folder.HypervisorFolderResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.host.HypervisorHostResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorVNicResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.snapshot.HypervisorSnapshotResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorAttachmentResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDiskResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoryResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmGroupResourceAssembler;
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
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.stereotype.Component;

/**
 * Spring-managed bean, so the assembler and catalog fields are filled by injection and one shared
 * ObjectMapper is used by every call.
 */
@Component
public class VersionResourceAssembler {

    private static final Logger logger = LoggerFactory.getLogger(VersionResourceAssembler.class);

    @Autowired
    private HypervisorVmResourceAssembler vmResourceAssembler;

    @Autowired
    private HypervisorHostResourceAssembler hostResourceAssembler;

    @Autowired
    private HypervisorVDiskResourceAssembler vDiskResourceAssembler;

    @Autowired
    private HypervisorAttachmentResourceAssembler attachmentResourceAssembler;

    @Autowired
    private HypervisorVNicResourceAssembler vNicResourceAssembler;

    @Autowired
    private HypervisorNetworkResourceAssembler networkResourceAssembler;

    @Autowired
    private HypervisorVolumeResourceAssembler volumeResourceAssembler;

    @Autowired
    private HypervisorSnapshotResourceAssembler snapshotResourceAssembler;

    @Autowired
    private HypervisorFolderResourceAssembler folderResourceAssembler;

    @Autowired
    private HypervisorVmGroupResourceAssembler vmGroupResourceAssembler;

    @Autowired
    private HypervisorContentResourceAssembler contentResourceAssembler;

    @Autowired
    private HypervisorTagCategoryResourceAssembler tagCategoryResourceAssembler;

    @Autowired
    private HypervisorTagResourceAssembler tagResourceAssembler;

    /**
     * Source of version DTOs; the id-based builders look each version up here by the full dotted
     * version id, or by vm id plus version id for attachments.
     */
    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;

    /**
     * Converts each assembler's BaseResourceSupport into a mutable tree; the later steps read
     * links as an object keyed by rel name, e.g. links.self.href.
     */
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Add fields that are common among all version resources.
     */
    private JsonNode addVersionCommonFields(JsonNode jsonNode, String id) {
        // path() is used instead of get() so a node without protectionInfo or protectionTime does
        // not throw; the cast to ObjectNode requires the assembled root to be a JSON object.
        String protectionTime = jsonNode.path("protectionInfo").path("protectionTime").asText();
        ((ObjectNode) jsonNode).put("protectionTime", protectionTime);
        ((ObjectNode) jsonNode).put("id", id);
        return jsonNode;
    }

    /**
     * Add link to the recoverypoint resource which this version is associated
     * with. While recovery point doesn't have any link to this version
     * resource, it does have an id that can be used to build the link.
     */
    private JsonNode addVersionRecoverypointLink(JsonNode jsonNode) {
        // Without protectionInfo no recovery point is known, so none of the recoverypoint, copies
        // or sites links are added.
        if (jsonNode.get("protectionInfo") == null) {
            return jsonNode;
        }
        String recoveryPoint = jsonNode.path("protectionInfo").path("recoveryPoint").asText();
        // Needs links.self.href to exist: get("href") on the self node has no fallback. Every
        // derived link below is built from this href.
        String selfLinkHref = jsonNode.path("links").path("self").get("href").asText();
        // Everything from "/version/" to the end, query included, is swapped for the recovery
        // point path, e.g. ".../version/vm.42.7?from=hlo" with recoveryPoint 9 becomes
        // ".../recoverypoint/9". If the self href has no "/version/" segment it is left unchanged.
        String recoverypointLinkHref = selfLinkHref.replaceFirst("/version/.*$", "/recoverypoint/" + recoveryPoint);
        Link recoverypointLink = Link.of(recoverypointLinkHref, "related");
        ((ObjectNode) jsonNode).with("links").put("recoverypoint", mapper.valueToTree(recoverypointLink));
        //add additional links for copies and sites
    	String copiesLinkHref=null;
		// The suffix must sit before the query string, e.g. ".../version/vm.42.7?from=hlo" becomes
		// ".../version/vm.42.7/copy?from=hlo"; String.replace substitutes every '?' in the href.
		if (selfLinkHref.contains("?")) {
			copiesLinkHref = selfLinkHref.replace("?", "/copy?");
		} else {
			// With no query string the suffix is simply appended, e.g. ".../version/vm.42.7/copy".
			copiesLinkHref = selfLinkHref + "/copy";
		}
    	Link copiesLink = Link.of(copiesLinkHref, "related");
        ((ObjectNode) jsonNode).with("links").put("copies", mapper.valueToTree(copiesLink));
		String sitesLinkHref=null;
		// Same query-aware insertion as the copies link, with "/site" as the suffix.
		if (selfLinkHref.contains("?")) {
			sitesLinkHref = selfLinkHref.replace("?", "/site?");
		} else {
			sitesLinkHref = selfLinkHref + "/site";
		}
		Link sitesLink = Link.of(sitesLinkHref, "related");
        ((ObjectNode) jsonNode).with("links").put("sites", mapper.valueToTree(sitesLink));
        return jsonNode;
    }

    /**
     * ObjectNode.remove does nothing when the key is absent, so folder nodes without properties
     * pass through unchanged.
     */
    private JsonNode removePropertiesField(JsonNode jsonNode) {
        JsonNode propertiesNode = jsonNode.path("properties");
        if (propertiesNode != null) {
            ((ObjectNode) jsonNode).remove("properties");
        }
        return jsonNode;
    }

    /**
     * Convenience form with no session id or vm id; only the attachment branch uses those, so an
     * attachment lookup through this overload gets a null vmId.
     */
    public JsonNode toResource(String hypervisorId, String versionId,
            BaseQueryOptions queryOptions) {
        return toResource(null/*sessionId*/, hypervisorId, null, versionId, queryOptions);
    }

    public JsonNode toResource(String sessionId, String hypervisorId, String vmId,
            String versionId, BaseQueryOptions queryOptions) {
        JsonNode versionNode = null;

        // versionId has the form <objectType>.<objectId>.<sessionId>
        String objectType = versionId.substring(0, versionId.indexOf('.'));
        // The object id is everything between the first and the last dot, e.g. "vm.1001.55" gives
        // type "vm" and id "1001", and "vdisk.a.b.9" gives id "a.b". An id with fewer than two
        // dots makes substring throw StringIndexOutOfBoundsException.
        String objectId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));

        // Type prefixes are matched case-insensitively. Only the vm branch catches
        // MetadataPathMissingException; it logs the error and returns null, the one path where
        // this method returns null instead of a node.
        if (objectType.equalsIgnoreCase("vm")) {
            try {
                versionNode = buildVmVersionResource(hypervisorId, versionId, queryOptions);
            } catch (MetadataPathMissingException e) {
                logger.error(e.getMessage(), e);
                return null;
            }
        } else if (objectType.equalsIgnoreCase("host")) {
            versionNode = buildHostVersionResource(hypervisorId, versionId, queryOptions);
        } else if (objectType.equalsIgnoreCase("vdisk")) {
            versionNode = buildVdiskVersionResource(hypervisorId, versionId, queryOptions);
        } else if (objectType.equalsIgnoreCase("vnic")) {
            versionNode = buildVnicVersionResource(hypervisorId, versionId, queryOptions);
        } else if (objectType.equalsIgnoreCase("network")) {
            versionNode = buildNetworkVersionResource(hypervisorId, versionId, queryOptions);
        } else if (objectType.equalsIgnoreCase("volume")) {
            versionNode = buildVolumeVersionResource(hypervisorId, versionId, queryOptions);
        } else if (objectType.equalsIgnoreCase("snapshot")) {
            versionNode = buildSnapshotVersionResource(hypervisorId, versionId, queryOptions);
        } else if (objectType.equalsIgnoreCase("folder")) {
            versionNode = buildFolderVersionResource(hypervisorId, versionId, queryOptions);
        } else if (objectType.equalsIgnoreCase("vmgroup")) {
            versionNode = buildVmGroupVersionResource(hypervisorId, versionId, queryOptions);
        } else if (objectType.equalsIgnoreCase("tagcategory")) {
            versionNode = buildTagCategoryVersionResource(hypervisorId, versionId, queryOptions);
        } else if (objectType.equalsIgnoreCase("tag")) {
            versionNode = buildTagVersionResource(hypervisorId, versionId, queryOptions);
        } else if (objectType.equalsIgnoreCase("attachment")) {
            // Attachments are the only type that needs the caller's session id and vm id, both for
            // the catalog lookup and for the assembler.
            versionNode = buildAttachmentVersionResource(sessionId, hypervisorId, vmId, versionId, queryOptions);
        } else {
            // An unrecognised prefix fails the whole request rather than producing a partial
            // resource.
            throw new XSBException("ERROR: no implementation for objectType " + objectType);
        }

        // Overwrites whatever id the assembler produced with the bare object id taken from
        // versionId, not the full dotted version id.
        versionNode = addVersionCommonFields(versionNode, objectId);

        // Has to run after the builder, because the recoverypoint, copies and sites links are
        // derived from the self href the assembler wrote.
        versionNode = addVersionRecoverypointLink(versionNode);

        // Folder versions have their properties field stripped; every other type keeps it.
        if (objectType.equalsIgnoreCase("folder")) {
            versionNode = removePropertiesField(versionNode);
        }

        return versionNode;
    }

    /**
     * Standard form for a loaded DTO: not a folder-content entry, and no session or parent id.
     */
    public JsonNode toResource(HypervisorObjectDTO hypervisorObj,
            String hypervisorId, BaseQueryOptions queryOptions) throws MetadataPathMissingException {
        return toResource(hypervisorObj, hypervisorId, queryOptions, false);
    }

    public JsonNode toResource(HypervisorObjectDTO hypervisorObj,
            String hypervisorId, BaseQueryOptions queryOptions, boolean isContent) throws MetadataPathMissingException {
        return toResource(null/*sessionId*/, hypervisorObj, hypervisorId, null, queryOptions, isContent);
    }

    /**
     * sessionId reaches only the attachment assembler and parentId only the content assembler; the
     * other branches ignore both.
     */
    public JsonNode toResource(String sessionId, HypervisorObjectDTO hypervisorObj,
            String hypervisorId, String parentId, BaseQueryOptions queryOptions, boolean isContent) throws MetadataPathMissingException {
        JsonNode versionNode = null;

        // Content entries go through the content assembler whatever their DTO class, get the same
        // common fields and links, and always have properties removed.
        if (isContent) {
            versionNode = buildFolderVersionContentResource(hypervisorObj, hypervisorId, parentId, queryOptions);
            versionNode = addVersionCommonFields(versionNode, hypervisorObj.getPrimaryKey());
            versionNode = addVersionRecoverypointLink(versionNode);

            versionNode = removePropertiesField(versionNode);
            return versionNode;
        }

        // Dispatch is on runtime class and the first matching instanceof wins, so a DTO class that
        // extends another listed class would be handled by whichever branch comes first.
        if (hypervisorObj instanceof HypervisorVirtualMachineDTO) {
            versionNode = buildVmVersionResource((HypervisorVirtualMachineDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorHostDTO) {
            versionNode = buildHostVersionResource((HypervisorHostDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorVirtualDiskDTO) {
            versionNode = buildVdiskVersionResource((HypervisorVirtualDiskDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorVirtualNicDTO) {
            versionNode = buildVnicVersionResource((HypervisorVirtualNicDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorVirtualMachineSnapshotDTO) {
            versionNode = buildSnapshotVersionResource((HypervisorVirtualMachineSnapshotDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorNetworkDTO) {
            versionNode = buildNetworkVersionResource((HypervisorNetworkDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorVolumeDTO) {
            versionNode = buildVolumeVersionResource((HypervisorVolumeDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorFolderDTO) {
            versionNode = buildFolderVersionResource((HypervisorFolderDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorVirtualMachineGroupDTO) {
            versionNode = buildVmGroupVersionResource((HypervisorVirtualMachineGroupDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorTagCategoryDTO) {
            versionNode = buildTagCategoryVersionResource((HypervisorTagCategoryDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorTagDTO) {
            versionNode = buildTagVersionResource((HypervisorTagDTO) hypervisorObj, hypervisorId, queryOptions);
        } else if (hypervisorObj instanceof HypervisorAttachmentDTO) {
            versionNode = buildAttachmentVersionResource(sessionId, (HypervisorAttachmentDTO) hypervisorObj, hypervisorId, queryOptions);
        } else {
            // Unlike the id-based form, the error message uses the DTO's own type value.
            throw new XSBException("ERROR: no implementation for objectType " + hypervisorObj.getType());
        }

        // Here the id is the DTO's primary key instead of a segment parsed from a version id.
        versionNode = addVersionCommonFields(versionNode, hypervisorObj.getPrimaryKey());

        versionNode = addVersionRecoverypointLink(versionNode);

        // The same folder-only stripping of properties as in the id-based form, decided by class
        // instead of prefix.
        if (hypervisorObj instanceof HypervisorFolderDTO) {
            versionNode = removePropertiesField(versionNode);
        }

        return versionNode;
    }

    /**
     * Loads the VM config info from the catalog by hypervisor id and the version's primary key,
     * then gives it to the VM assembler together with the from parameter and the
     * keep-failed-record flag taken from queryOptions.
     */
    private JsonNode buildVmVersionResource(HypervisorVirtualMachineDTO version, String hypervisorId, BaseQueryOptions queryOptions) throws MetadataPathMissingException {
        HypervisorVirtualMachineConfigInfoDTO vmConfigInfo
                = hypervisorProviderCatalog.getVirtualMachineConfigInfoByVmId(hypervisorId, version.getPrimaryKey(), false);
        BaseResourceSupport resource = vmResourceAssembler.toResource(hypervisorId, version, vmConfigInfo,
                HypervisorHelper.getFromParam(queryOptions), true, HypervisorCatalogUtil.isKeepFailedRecordOnly(queryOptions), queryOptions);

        JsonNode versionNode = mapper.valueToTree(resource);
        // Only the folder link is rewritten for VM versions. getSessionId() must be non-null here,
        // because toString() is called on it.
        versionNode = prepVmNonStandardLinkHrefsForVersion(versionNode, version.getSessionId().toString(), "vm");
        return versionNode;
    }

    private JsonNode buildVmVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) throws MetadataPathMissingException {
        // Looks the version up by the full dotted id; the DTO-based overload then does all the
        // assembly.
        HypervisorVirtualMachineDTO version = hypervisorProviderCatalog.getVmVersionById(versionId);
        return buildVmVersionResource(version, hypervisorId, queryOptions);
    }

    /**
     * Host versions keep the assembler's links as they are, with no version-scoped rewriting.
     */
    private JsonNode buildHostVersionResource(HypervisorHostDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        BaseResourceSupport resource = hostResourceAssembler.toResource(hypervisorId, version, HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        return versionNode;
    }

    private JsonNode buildHostVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
        HypervisorHostDTO version = hypervisorProviderCatalog.getHostVersionById(versionId);
        return buildHostVersionResource(version, hypervisorId, queryOptions);
    }

    /**
     * The vdisk assembler takes the owning vm id from the DTO; afterwards the volume and vm links
     * are rewritten to point into this version's session.
     */
    private JsonNode buildVdiskVersionResource(HypervisorVirtualDiskDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        BaseResourceSupport resource = vDiskResourceAssembler.toResource(hypervisorId, version.getVmId(), version,
                HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        versionNode = prepVdiskNonStandardLinkHrefsForVersion(versionNode, version.getSessionId().toString(), "vdisk");
        return versionNode;
    }

    /**
     * The session id comes from the caller and not from the DTO, and no link rewriting is done for
     * attachments.
     */
    private JsonNode buildAttachmentVersionResource(String sessionId, HypervisorAttachmentDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        BaseResourceSupport resource = attachmentResourceAssembler.toResource(sessionId, hypervisorId, version.getVmId(), version,
                HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        return versionNode;
    }

    private JsonNode buildVdiskVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
        HypervisorVirtualDiskDTO version = hypervisorProviderCatalog.getVdiskVersionById(versionId);
        return buildVdiskVersionResource(version, hypervisorId, queryOptions);
    }

    private JsonNode buildAttachmentVersionResource(String sessionId, String hypervisorId, String vmId, String versionId, BaseQueryOptions queryOptions) {
        // Attachment lookup needs the vm id as well as the version id.
        HypervisorAttachmentDTO version = hypervisorProviderCatalog.getAttachmentVersionById(vmId, versionId);
        return buildAttachmentVersionResource(sessionId, version, hypervisorId, queryOptions);
    }

    private JsonNode buildVnicVersionResource(HypervisorVirtualNicDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        version.setId(version.getId());
        // The vnic assembler is given the owning vm id from the DTO; the network and vm links are
        // rewritten afterwards.
        BaseResourceSupport resource = vNicResourceAssembler.toResource(hypervisorId, version.getVmId(), version,
                HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        versionNode = prepVnicNonStandardLinkHrefsForVersion(versionNode, version.getSessionId().toString(), "vnic");
        return versionNode;
    }

    private JsonNode buildVnicVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
        HypervisorVirtualNicDTO version = hypervisorProviderCatalog.getVnicVersionById(versionId);
        return buildVnicVersionResource(version, hypervisorId, queryOptions);
    }

    private JsonNode buildNetworkVersionResource(HypervisorNetworkDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        // Network versions are assembled with null as the second argument and keep their links
        // unchanged.
        BaseResourceSupport resource = networkResourceAssembler.toResource(hypervisorId, null,
                version, HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        return versionNode;
    }

    private JsonNode buildNetworkVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
        HypervisorNetworkDTO version = hypervisorProviderCatalog.getNetworkVersionById(versionId);
        return buildNetworkVersionResource(version, hypervisorId, queryOptions);
    }

    private JsonNode buildVolumeVersionResource(HypervisorVolumeDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        // Volume versions are assembled without any link rewriting.
        BaseResourceSupport resource = volumeResourceAssembler.toResource(hypervisorId, version, HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        return versionNode;
    }

    private JsonNode buildVolumeVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
        HypervisorVolumeDTO version = hypervisorProviderCatalog.getVolumeVersionById(versionId);
        return buildVolumeVersionResource(version, hypervisorId, queryOptions);
    }

    private JsonNode buildSnapshotVersionResource(HypervisorVirtualMachineSnapshotDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        // Snapshot versions pass their vm id, and only the vm link is turned into a version-scoped
        // path.
        BaseResourceSupport resource = snapshotResourceAssembler.toResource(hypervisorId, version.getVmId(),
                version, HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        versionNode = prepSnapshotNonStandardLinkHrefsForVersion(versionNode, version.getSessionId().toString(), "snapshot");
        return versionNode;
    }

    private JsonNode buildSnapshotVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
        HypervisorVirtualMachineSnapshotDTO version = hypervisorProviderCatalog.getSnapshotVersionById(versionId);
        return buildSnapshotVersionResource(version, hypervisorId, queryOptions);
    }

    private JsonNode buildFolderVersionResource(HypervisorFolderDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        version.setId(version.getId());
        // Folder versions rewrite their parent folder link; toResource later strips their
        // properties.
        BaseResourceSupport resource = folderResourceAssembler.toResource(hypervisorId, version, HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        versionNode = prepFolderNonStandardLinkHrefsForVersion(versionNode, version.getSessionId().toString(), "folder");
        return versionNode;
    }

    private JsonNode buildFolderVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
        HypervisorFolderDTO version = hypervisorProviderCatalog.getFolderVersionById(versionId);
        return buildFolderVersionResource(version, hypervisorId, queryOptions);
    }

    private JsonNode buildVmGroupVersionResource(HypervisorVirtualMachineGroupDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        // VM group versions are assembled without any link rewriting.
        BaseResourceSupport resource = vmGroupResourceAssembler.toResource(hypervisorId, version, HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        return versionNode;
    }

    private JsonNode buildVmGroupVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
        HypervisorVirtualMachineGroupDTO version = hypervisorProviderCatalog.getVirtualMachineGroupVersionById(versionId);
        return buildVmGroupVersionResource(version, hypervisorId, queryOptions);
    }

    private JsonNode buildTagCategoryVersionResource(HypervisorTagCategoryDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        // Tag categories are assembled without any link rewriting.
        BaseResourceSupport resource = tagCategoryResourceAssembler.toResource(hypervisorId, version, HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        return versionNode;
    }

    private JsonNode buildTagCategoryVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
        HypervisorTagCategoryDTO version = hypervisorProviderCatalog.getTagCategoryVersionById(versionId);
        return buildTagCategoryVersionResource(version, hypervisorId, queryOptions);
    }

    private JsonNode buildTagVersionResource(HypervisorTagDTO version, String hypervisorId, BaseQueryOptions queryOptions) {
        // Tag versions pass null for the two arguments before the DTO and keep their links
        // unchanged.
        BaseResourceSupport resource = tagResourceAssembler.toResource(hypervisorId, null, null, version, HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        return versionNode;
    }

    private JsonNode buildTagVersionResource(String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
        HypervisorTagDTO version = hypervisorProviderCatalog.getTagVersionById(versionId);
        return buildTagVersionResource(version, hypervisorId, queryOptions);
    }

    /**
     * Folder-content entries are assembled with the caller's parentId, then get their folder link
     * rewritten under the "folder" resource type, whatever kind of object the entry is.
     */
    private JsonNode buildFolderVersionContentResource(HypervisorObjectDTO version, String hypervisorId, String parentId, BaseQueryOptions queryOptions) throws MetadataPathMissingException {
        BaseResourceSupport resource = contentResourceAssembler.toResource(hypervisorId, parentId, version, HypervisorHelper.getFromParam(queryOptions), true);
        JsonNode versionNode = mapper.valueToTree(resource);
        versionNode = prepFolderNonStandardLinkHrefsForVersion(versionNode, version.getSessionId().toString(), "folder");
        return versionNode;
    }

    /**
     * Only the volume and vm links are touched. A captured id is rewritten into type.id.session
     * under resourceType, e.g. with resourceType "vdisk" and session 9, ".../volume/77?from=hlo"
     * becomes ".../vdisk/volume.77.9?from=hlo".
     */
    private JsonNode prepVdiskNonStandardLinkHrefsForVersion(JsonNode jsonNode, String sessionId, String resourceType) {
        //Rewrite olde href's in jsonNode
        JsonNode linksNode = jsonNode.get("links");
        // The node needs a links object, because get("links") is dereferenced directly. Updates
        // are made on each child link node, not on linksNode, so the field-name iterator is not
        // disturbed.
        Iterator<String> fieldIterator = linksNode.fieldNames();
        while (fieldIterator.hasNext()) {
            String fieldName = fieldIterator.next();
            if (!(fieldName.equals("volume") || fieldName.equals("vm"))) {
                continue;
            }

            JsonNode linkNode = linksNode.get(fieldName);
            // Each rewritten link must carry an href field.
            String href = linkNode.get("href").asText();
            if (fieldName.equals("volume")) {
                // [^/?]+ stops the captured id at the next slash or query marker, so the query
                // string survives. replaceAll rewrites every occurrence in the href.
                href = href.replaceAll("/volume/([^/?]+)", "/" + resourceType + "/volume.$1." + sessionId);
            } else if (fieldName.equals("vm")) {
                href = href.replaceAll("/vm/([^/?]+)", "/" + resourceType + "/vm.$1." + sessionId);
            }
            ((ObjectNode) linkNode).put("href", href);

        }
        return jsonNode;
    }

    /**
     * Same rewrite as for vdisks, but aimed at the network and vm links of a vnic.
     */
    private JsonNode prepVnicNonStandardLinkHrefsForVersion(JsonNode jsonNode, String sessionId, String resourceType) {
        //Rewrite olde href's in jsonNode
        JsonNode linksNode = jsonNode.get("links");
        Iterator<String> fieldIterator = linksNode.fieldNames();
        while (fieldIterator.hasNext()) {
            String fieldName = fieldIterator.next();
            if (!(fieldName.equals("network") || fieldName.equals("vm"))) {
                continue;
            }

            JsonNode linkNode = linksNode.get(fieldName);
            String href = linkNode.get("href").asText();
            if (fieldName.equals("network")) {
                // e.g. ".../network/n1" with resourceType "vnic" and session 9 becomes
                // ".../vnic/network.n1.9".
                href = href.replaceAll("/network/([^/?]+)", "/" + resourceType + "/network.$1." + sessionId);
            } else if (fieldName.equals("vm")) {
                href = href.replaceAll("/vm/([^/?]+)", "/" + resourceType + "/vm.$1." + sessionId);
            }
            ((ObjectNode) linkNode).put("href", href);

        }
        return jsonNode;
    }

    /**
     * Snapshots rewrite only their vm link, using the same capture-and-rename pattern.
     */
    private JsonNode prepSnapshotNonStandardLinkHrefsForVersion(JsonNode jsonNode,
            String sessionId, String resourceType) {

        //Rewrite olde href's in jsonNode
        JsonNode linksNode = jsonNode.get("links");
        Iterator<String> fieldIterator = linksNode.fieldNames();
        while (fieldIterator.hasNext()) {
            String fieldName = fieldIterator.next();
            if (!(fieldName.equals("vm"))) {
                continue;
            }

            JsonNode linkNode = linksNode.get(fieldName);
            String href = linkNode.get("href").asText();
            if (fieldName.equals("vm")) {
                // e.g. ".../vm/42?from=hlo" with resourceType "snapshot" and session 3 becomes
                // ".../snapshot/vm.42.3?from=hlo".
                href = href.replaceAll("/vm/([^/?]+)", "/" + resourceType + "/vm.$1." + sessionId);
            }
            ((ObjectNode) linkNode).put("href", href);
        }
        return jsonNode;
    }

    /**
     * VM versions rewrite only the folder link; with resourceType "vm", ".../folder/f1" and
     * session 9 becomes ".../vm/folder.f1.9".
     */
    private JsonNode prepVmNonStandardLinkHrefsForVersion(JsonNode jsonNode, String sessionId, String resourceType) {
        //Rewrite olde href's in jsonNode
        JsonNode linksNode = jsonNode.get("links");
        Iterator<String> fieldIterator = linksNode.fieldNames();
        while (fieldIterator.hasNext()) {
            String fieldName = fieldIterator.next();
            if (!(fieldName.equals("folder"))) {
                continue;
            }

            JsonNode linkNode = linksNode.get(fieldName);
            String href = linkNode.get("href").asText();
            if (fieldName.equals("folder")) {
                href = href.replaceAll("/folder/([^/?]+)", "/" + resourceType + "/folder.$1." + sessionId);
            }
            ((ObjectNode) linkNode).put("href", href);
        }
        return jsonNode;
    }

    /**
     * Both datacenter and folder links pass the filter, but only folder hrefs are rewritten; the
     * datacenter href is written back unchanged.
     */
    private JsonNode prepFolderNonStandardLinkHrefsForVersion(JsonNode jsonNode, String sessionId, String resourceType) {
        //Rewrite olde href's in jsonNode
        JsonNode linksNode = jsonNode.get("links");
        Iterator<String> fieldIterator = linksNode.fieldNames();
        while (fieldIterator.hasNext()) {
            String fieldName = fieldIterator.next();
            if (!(fieldName.equals("datacenter") || fieldName.equals("folder"))) {
                continue;
            }

            JsonNode linkNode = linksNode.get(fieldName);
            String href = linkNode.get("href").asText();
            if (fieldName.equals("datacenter")) {
                // datacenter href is kept unchanged
            } else if (fieldName.equals("folder")) {
                // e.g. ".../folder/f2?from=hlo" with session 4 becomes
                // ".../folder/folder.f2.4?from=hlo", because resourceType is "folder" here.
                href = href.replaceAll("/folder/([^/?]+)", "/" + resourceType + "/folder.$1." + sessionId);
            }
            ((ObjectNode) linkNode).put("href", href);
        }
        return jsonNode;
    }
}
