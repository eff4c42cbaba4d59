/*
 * Answers a query for catalog resources of one type that are associated with other resources given
 * as hrefs. query parses each associatedWith href into a HypervisorAssociatedArgs and asks
 * HypervisorProviderCatalog for the matching VMs, volumes, networks, virtual disks or copy sites.
 * It turns each DTO into an API resource through the matching assembler and wraps the list in a
 * collection JSON node with shared query links. isLatest is instance state that is written during
 * parsing and read while volumes and networks are assembled, which is why query is synchronized.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopySiteResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopySitesResourceNameMixIn;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResource;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworkResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.network.HypervisorNetworksResourceNameMixIn;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDiskResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDiskResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVDisksResourceNameMixIn;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResource;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumeResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.storage.HypervisorVolumesResourceNameMixIn;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResourceNameMixIn;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopySite;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorResourceQuery {

	private static final Logger logger = LoggerFactory.getLogger(HypervisorResourceQuery.class);
	@Autowired
	private HypervisorVmResourceAssembler vmResourceAssembler;
	@Autowired
	private HypervisorVDiskResourceAssembler vDiskResourceAssembler;
	@Autowired
	private HypervisorNetworkResourceAssembler networkResourceAssembler;
	@Autowired
	private HypervisorVolumeResourceAssembler volumeResourceAssembler;
	@Autowired
	private HypervisorProviderCatalog hypervisorProviderCatalog;
	@Autowired
	private HypervisorQueryResourceAssembler hypervisorQueryResourceAssembler;

	@Autowired
	private AuthService authService;

	/**
	 * Anchor for parsing hrefs: the hypervisor id follows it, then the segment that names the
	 * resource type.
	 */
	private final static String find_patern = "/api/hypervisor/";

	/**
	 * Set to true by parseAssocLink for "/version/latest" links, then passed to the volume and
	 * network assemblers. It is reset to false at the start of each call, and calls on this
	 * component run one at a time.
	 */
	private boolean isLatest = false;

	/**
	 * Returns null for a resource type that no case handles. With no associatedWith links, args
	 * stays null and is passed to the catalog as it is.
	 */
	public synchronized JsonNode query(HypervisorQueryParams params, BaseQueryOptions queryOptions) {
		JsonNode node = null;
		String[] assocLinks = params.getAssociatedWith();
		HypervisorAssociatedArgs.Type resType = HypervisorAssociatedArgs.Type.getEnum(params.getResourceType());
		HypervisorAssociatedArgs[] args = null;
		Map<HypervisorAssociatedArgs, String> associatedArgLinks = new HashMap<>();

		isLatest = false;
		if (assocLinks.length > 0) {
			args = new HypervisorAssociatedArgs[assocLinks.length];
			for (int i = 0; i < assocLinks.length; i++) {				
				args[i] = parseAssocLink(assocLinks[i]);
				// Keeps the original href for each parsed argument; only the SITE branch reads
				// this map, to build copy-site resources.
				associatedArgLinks.put(args[i], assocLinks[i]);
			}
		}

		HypervisorQueryLinks links = new HypervisorQueryLinks();
		links.buildLinks();
		switch (resType) {
		case VM:
			List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getVmsAssociated(args);

			List<HypervisorVmResource> resources = new ArrayList<HypervisorVmResource>();
			HypervisorVirtualMachineConfigInfoDTO vmConfigInfo;
			for (HypervisorVirtualMachineDTO vm : vms) {
				// A VM whose config lookup throws MetadataPathMissingException is logged and left
				// out, so one such VM does not fail the whole query.
				try {
					// Virtual machine query does not require the detail information regarding VM Config info.
					vmConfigInfo = hypervisorProviderCatalog.getVirtualMachineConfigInfoByVmId(vm.getHypervisorKey(), vm.getPrimaryKey(),
							false);
					HypervisorVmResource resource = vmResourceAssembler.toResource(vm.getHypervisorKey(), vm, vmConfigInfo,
							"?from=recovery", true, queryOptions);
					resources.add(resource);
				} catch (MetadataPathMissingException e) {
					logger.error(e.getMessage(), e);
				}
			}
			node = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
					HypervisorCatalogController.class, HypervisorVmsResourceNameMixIn.class);
			break;
		case VOLUME:
			List<HypervisorVolumeDTO> volumes = hypervisorProviderCatalog.getVolumesAssociated(args);
			List<HypervisorVolumeResource> resources2 = new ArrayList<HypervisorVolumeResource>();
			// The catalog may return the same volume more than once; only the first DTO for each
			// primary key becomes a resource, and results keep catalog order.
			List<String> foundVolIds = new ArrayList<>();
			for (HypervisorVolumeDTO volume : volumes) {
				if (foundVolIds.contains(volume.getPrimaryKey())) {
					continue;
				}

				foundVolIds.add(volume.getPrimaryKey());

				HypervisorVolumeResource resource = volumeResourceAssembler.toResource(volume.getHypervisorKey(), volume,
						"?from=recovery", true, isLatest);
				resources2.add(resource);
			}
			node = ResourceUtility.buildCollectionResource(resources2, links, queryOptions,
					HypervisorCatalogController.class, HypervisorVolumesResourceNameMixIn.class);
			break;
		case NETWORK:
			List<HypervisorNetworkDTO> nets = hypervisorProviderCatalog.getNetworksAssociated(args);
			List<HypervisorNetworkResource> resources3 = new ArrayList<HypervisorNetworkResource>();
			// Same first-wins dedupe as for volumes, keyed on primary key through the map.
			Map<String, HypervisorNetworkDTO> allNetWork = new HashMap<String, HypervisorNetworkDTO>();
			for (HypervisorNetworkDTO net : nets) {
				if (allNetWork.containsKey(net.getPrimaryKey())) {
					continue;
				} else {
					allNetWork.put(net.getPrimaryKey(), net);
					HypervisorNetworkResource resource = networkResourceAssembler.toResource(net.getHypervisorKey(), null, net,
							"?from=recovery", true, isLatest);
					resources3.add(resource);
				}
			}
			node = ResourceUtility.buildCollectionResource(resources3, links, queryOptions,
					HypervisorCatalogController.class, HypervisorNetworksResourceNameMixIn.class);
			break;
		case VDISK:
			// Virtual disks are not deduplicated, and each resource is built with the disk's VM
			// id.
			List<HypervisorVirtualDiskDTO> vdisks = hypervisorProviderCatalog.getVdisksAssociated(args);
			List<HypervisorVDiskResource> resources4 = new ArrayList<HypervisorVDiskResource>();
			for (HypervisorVirtualDiskDTO vdisk : vdisks) {
				HypervisorVDiskResource resource = vDiskResourceAssembler.toResource(vdisk.getHypervisorKey(), vdisk.getVmId(), vdisk,
						"?from=recovery", true);
				resources4.add(resource);
			}
			node = ResourceUtility.buildCollectionResource(resources4, links, queryOptions,
					HypervisorCatalogController.class, HypervisorVDisksResourceNameMixIn.class);
			break;
		case SITE:
			// Building copy-site resources needs a session, so a native admin session is opened
			// here; the finally block deletes it even when the catalog or the assembler throws.
			SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
			try {
				RestClient restClient = new RestClient();
				List<VersionCopySite> sites = hypervisorProviderCatalog.getCopySitesAssociated(args);
				List<VersionCopySiteResource> resources5 = new ArrayList<VersionCopySiteResource>();
				for (VersionCopySite site : sites) {
					VersionCopySiteResource resource = hypervisorQueryResourceAssembler.buildCopySiteResource(site, associatedArgLinks, restClient,
							sessionId.getID());
					resources5.add(resource);
				}
				node = ResourceUtility.buildCollectionResource(resources5, links, queryOptions, HypervisorCatalogController.class,
						VersionCopySitesResourceNameMixIn.class);	
			} finally {
				authService.deleteSession(sessionId);
			}			
			break;
		default:
			break;
		}
		return node;
	}

	/**
	 * Turns one associatedWith href into a type, an id and a session id. Four href shapes are told
	 * apart: version hrefs, latest-version hrefs (which also set isLatest), copy hrefs, and plain
	 * resource hrefs, whose session id is left null.
	 */
	private HypervisorAssociatedArgs parseAssocLink(String link) {
		HypervisorAssociatedArgs obj = new HypervisorAssociatedArgs();

		try {
			// Decoding comes first, so percent-encoded slashes, dots and question marks in the
			// href act as separators in the index searches below.
			link = URLDecoder.decode(link, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new XSBException("UnsupportedEncodingException" + e.getMessage());
		}
		int start = link.indexOf(find_patern);
		if (start == -1) {
			throw new XSBException("Wrong href link");
		}
		start += find_patern.length();
		// Skips the hypervisor id segment, so the type is the next segment: for
		// .../api/hypervisor/1001/vm/42 the type is vm. A '/' must follow the type segment;
		// otherwise end is -1 and substring throws.
		start = link.indexOf('/', start) + 1;
		int end = link.indexOf('/', start);
		String type = link.substring(start, end);

		if (type.equalsIgnoreCase("version")) {
			String versionId = null;
			// isVersionResource
			start = end + 1;
			// The version key runs up to the query, or to the end if there is no query, and only
			// its first path segment is kept.
			end = link.indexOf('?', start);
			if (end == -1) {
				versionId = link.substring(start);
			} else {
				versionId = link.substring(start, end);
			}

			String[] elements = versionId.split("/");
			if (elements != null) {
				versionId = elements[0];
			}

			// The key is split on literal dots. The first part is the type, the last part is the
			// session id, and the parts between are rejoined with dots as the id, so vm.abc.def.7
			// gives type vm, id abc.def and session 7. With fewer than three parts argId stays
			// empty, and trimming its trailing dot throws.
			String[] argsComponents = versionId.split("\\.");
			if (argsComponents != null) {
				obj.setType(HypervisorAssociatedArgs.Type.getEnum(argsComponents[0]));
				String argId = "";
				for (int i = 1; i < argsComponents.length - 1; i++) {
					argId += argsComponents[i] + ".";
				}
				argId = argId.substring(0, argId.length() - 1);
				obj.setId(argId);
				obj.setSessionId(argsComponents[argsComponents.length - 1]);
			}

		} else if (link.contains("/version/latest")) {
			obj.setType(HypervisorAssociatedArgs.Type.getEnum(type));

			// isLatestResource
			start = end + 1;
			end = link.indexOf('/', start);
			String id = link.substring(start, end);
			obj.setId(id);
			obj.setSessionId("0");
			isLatest = true;
		}

		else if (link.contains("/copy")) {
			obj.setType(HypervisorAssociatedArgs.Type.getEnum(type));

			// isCopyResource
			start = end + 1;
			end = link.indexOf("/", start);
			String id = link.substring(start, end);
			obj.setId(id);
			obj.setSessionId("0");

		} else {
			// Plain hrefs are read from the end: the id is the last segment without any query, and
			// the type is the segment before it, so .../api/hypervisor/1001/vm/42?from=recovery
			// gives type vm and id 42.
			start = link.lastIndexOf('/');
			end = link.lastIndexOf('?');
			String objectId = null;
			if (end == -1) {
				objectId = link.substring(start + 1);
			} else {
				objectId = link.substring(start + 1, end);
			}

			String linkWithoutId = link.substring(0, start);
			start = linkWithoutId.lastIndexOf('/');
			String objType = linkWithoutId.substring(start + 1, linkWithoutId.length());
			obj.setType(HypervisorAssociatedArgs.Type.getEnum(objType));

			obj.setId(objectId);
			obj.setSessionId(null);
		}
		return obj;

	}

}
