/*
 * Reads application servers, volumes and disks, and their backup versions, from a catalog service
 * and turns the returned JSON nodes into domain objects. Each lookup builds JsonFilterWithOp
 * filters and sends them through ApplicationCatalogRestClient to either the HLO or the recovery
 * side. It then maps each node with the shared ObjectMapper that initize prepares. Version queries
 * can be narrowed to a site: ApplicationServerVersionCopy supplies the storage providers and
 * decides whether a version's cloud or storage snapshots have copies there. Single-object lookups
 * report absence with the type-specific does-not-exist exceptions, and latest-version lookups
 * throw XSBResourceNotFound.
 */
package com.seldevel.ecx.api.applicationserver.domain;

import com.seldevel.ecx.api.applicationserver.exception.ApplicationDiskDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationVolumeDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.resource.disk.ApplicationServerDiskInfo;
import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.seldevel.ecx.api.applicationserver.type.ApplicationServerVolumeInfo;
import com.seldevel.ecx.api.application.query.CatalogObject;
import com.seldevel.ecx.api.application.versioncopy.StorageSnapshot;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServer;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerDoesNotExistException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.restclient.RestClientResourceNotFoundException;
import com.syncsort.dp.xsb.restclient.util.ResourceUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Apart from the mapper set once at startup, the only state is the two injected collaborators, so
 * each public method works from its arguments alone.
 */
public class ApplicationProvider {

	@Autowired
	ApplicationCatalogRestClient applicationCatalogRestClient;

	@Autowired
	private ApplicationServerVersionCopy applicationServerVersionCopy;
	
	/**
	 * Shared by buildServer, buildVolume and buildDisk; it is null until initize has run, so no
	 * build method may be called before bean initialisation.
	 */
	private ObjectMapper mapper;
	
	@PostConstruct
	public void initize() {
		mapper = new ObjectMapper();
		// Catalog nodes can carry fields the domain classes do not declare; without this setting
		// readValue would throw, and the build methods would return null for such nodes.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	/*===================================================================*/
	/*                        Server                                     */
	/*===================================================================*/

	public ApplicationServer[] getServersFromHLO(JsonFilterWithOp[] filters) {

		// A null filter array is sent as a null filter string rather than an empty one, so the
		// client receives no filter at all.
		List<JsonNode> nodes = applicationCatalogRestClient.getObjectsFromHLO(
				"server",
				filters != null ? JsonFilterWithOp.toString(filters) : null);

		List<ApplicationServer> servers = new ArrayList<ApplicationServer>();
		// buildServer returns null for a node it cannot map, so the returned array may hold null
		// entries.
		for (JsonNode node : nodes) {
			servers.add(buildServer(node));
		}
		return servers.toArray(new ApplicationServer[0]);
	}

	public ApplicationServer getServerFromHLO(String appServerId) {
		try {
			JsonFilterWithOp[] filters = new JsonFilterWithOp[1];
			// The lookup is a filtered query on the primary key; the result is a list, not a
			// single object.
			filters[0] = new JsonFilterWithOp("pk", "=", appServerId);
			List<JsonNode> nodes = applicationCatalogRestClient.getObjectsFromHLO(
					"server",
					JsonFilterWithOp.toString(filters));
			// Only the first match is used; an empty list falls through to the same exception that
			// the not-found branch throws.
			if (nodes.size() > 0) 
				return buildServer(nodes.get(0));
		} catch (RestClientResourceNotFoundException e) {
			throw new ApplicationServerDoesNotExistException("(id=" + appServerId + ")");
		}

		throw new ApplicationServerDoesNotExistException("(id=" + appServerId + ")");
	}

	public ApplicationServer[] getServersFromRecovery(JsonFilterWithOp[] filters) {
		List<JsonNode> nodes = applicationCatalogRestClient.getObjectsFromRecovery(
				"server",
				filters != null ? JsonFilterWithOp.toString(filters) : null);
		List<ApplicationServer> servers = new ArrayList<ApplicationServer>();
		for (JsonNode node : nodes) {
			servers.add(buildServer(node));
		}
		return servers.toArray(new ApplicationServer[0]);
	}

	public ApplicationServer getServerFromRecovery(String appServerId) {
		try {
			// The recovery side is addressed directly by id, so no filter is built; a missing
			// object surfaces as the client's not-found exception.
			JsonNode node = applicationCatalogRestClient.getObjectFromRecovery(
					"server", appServerId);
			return buildServer(node);
		} catch (RestClientResourceNotFoundException e) {
			throw new ApplicationServerDoesNotExistException("(id=" + appServerId + ")");
		}
	}

	/**
	 * Returns null both for a null node and when mapping fails with IOException, so callers
	 * receive null instead of an exception.
	 */
	private ApplicationServer buildServer(JsonNode node) {
		if (node == null) return null;
		try {
			ApplicationServer server = mapper.readValue(node.traverse(), ApplicationServer.class);
			// The id is taken from the node's pk field after mapping, so it wins over any id value
			// the mapper may have set.
			server.setId(node.path("pk").asText());
			return server;
		} catch (IOException e) {
		}
		return null;
	}

	/*===================================================================*/
	/*                        Volume                                     */
	/*===================================================================*/

	public ApplicationServerVolumeInfo[] getVolumesFromHLO(String appServerId, JsonFilterWithOp[] filters) {
		// Copies the caller's filters and, when a server id is given, appends a providerNodeId
		// equality filter. For example, filters [a] with server "s1" become [a, providerNodeId =
		// s1].
		List<JsonFilterWithOp> filtersRevised = new ArrayList<JsonFilterWithOp>();
		if (filters != null) {
			for (JsonFilterWithOp filter : filters)
				filtersRevised.add(filter);
		}
		if (appServerId != null) {
			JsonFilterWithOp serverFilter = new JsonFilterWithOp("providerNodeId", "=", appServerId);
			filtersRevised.add(serverFilter);
		}

		// Unlike the server listing, a filter string is always sent here, even when the revised
		// list is empty.
		List<JsonNode> nodes = applicationCatalogRestClient.getObjectsFromHLO(
				"volume",
			JsonFilterWithOp.toString(filtersRevised.toArray(new JsonFilterWithOp[0])));
		List<ApplicationServerVolumeInfo> volumes = new ArrayList<ApplicationServerVolumeInfo>();
		for (JsonNode node : nodes) {
			volumes.add(buildVolume(node));
		}
		return volumes.toArray(new ApplicationServerVolumeInfo[0]);
	}

	public ApplicationServerVolumeInfo getVolumeFromHLO(String appServerId, String volumeId) {
		try {
			List<JsonFilterWithOp> filters = new ArrayList<JsonFilterWithOp>();
			if (appServerId != null) 
				filters.add(new JsonFilterWithOp("providerNodeId", "=", appServerId));
			// The pk filter is always added; the server filter only narrows the match when a
			// server id is supplied.
			filters.add(new JsonFilterWithOp("pk", "=", volumeId));
			List<JsonNode> nodes = applicationCatalogRestClient.getObjectsFromHLO(
					"volume",
					JsonFilterWithOp.toString(filters.toArray(new JsonFilterWithOp[0])));
			if (nodes.size() > 0) 
				return buildVolume(nodes.get(0));
		} catch (RestClientResourceNotFoundException e) {
			throw new ApplicationVolumeDoesNotExistException("(id=" + volumeId + ")");
		}

		throw new ApplicationVolumeDoesNotExistException("(id=" + volumeId + ")");
	}

	public ApplicationServerVolumeInfo[] getVolumesFromRecovery(String appServerId, JsonFilterWithOp[] filters) {
		List<JsonFilterWithOp> filtersRevised = new ArrayList<JsonFilterWithOp>();
		if (filters != null) {
			for (JsonFilterWithOp filter : filters)
				filtersRevised.add(filter);
		}
		if (appServerId != null) {
			JsonFilterWithOp serverFilter = new JsonFilterWithOp("providerNodeId", "=", appServerId);
			filtersRevised.add(serverFilter);
		}

		List<JsonNode> nodes = applicationCatalogRestClient.getObjectsFromRecovery(
				"volume",
				JsonFilterWithOp.toString(filtersRevised.toArray(new JsonFilterWithOp[0])));
		List<ApplicationServerVolumeInfo> volumes = new ArrayList<ApplicationServerVolumeInfo>();
		for (JsonNode node : nodes) {
			volumes.add(buildVolume(node));
		}
		return volumes.toArray(new ApplicationServerVolumeInfo[0]);
	}

	public ApplicationServerVolumeInfo getVolumeFromRecovery(String appServerId, String volumeId) {
		try {
			JsonNode node = applicationCatalogRestClient.getObjectFromRecovery(
					"volume", volumeId);
			ApplicationServerVolumeInfo volume = buildVolume(node);
			// The volume is returned only when appServerId is non-null and equals the volume's
			// provider node id ignoring case. Every other outcome, including a null appServerId or
			// a failed mapping, ends in the does-not-exist exception below.
			if(appServerId != null && volume != null && appServerId.equalsIgnoreCase(volume.getProviderNodeId())) {
				return volume;
			}
		} catch (RestClientResourceNotFoundException e) {
			throw new ApplicationVolumeDoesNotExistException("(id=" + volumeId + ")");
		}

		throw new ApplicationVolumeDoesNotExistException("(id=" + volumeId + ")");
	}

	private ApplicationServerVolumeInfo buildVolume(JsonNode node) {
		if (node == null) return null;
		try {
			ApplicationServerVolumeInfo volume = mapper.readValue(node.traverse(), ApplicationServerVolumeInfo.class);
			// Sets volumeId from the node's pk. When the node is a version's properties object, as
			// in getVolumeVersions, pk is read from that object.
			volume.setVolumeId(node.path("pk").asText());
			return volume;
		} catch (IOException e) {
		}
		return null;
	}

	/*===================================================================*/
	/*                        Disk                                       */
	/*===================================================================*/

	public ApplicationServerDiskInfo[] getDisksFromHLO(String appServerId, JsonFilterWithOp[] filters) {
		// Same merge as the volume listing: caller filters first, then providerNodeId when a
		// server id is given.
		List<JsonFilterWithOp> filtersRevised = new ArrayList<JsonFilterWithOp>();
		if (filters != null) {
			for (JsonFilterWithOp filter : filters)
				filtersRevised.add(filter);
		}
		if (appServerId != null) {
			JsonFilterWithOp serverFilter = new JsonFilterWithOp("providerNodeId", "=", appServerId);
			filtersRevised.add(serverFilter);
		}

		List<JsonNode> nodes = applicationCatalogRestClient.getObjectsFromHLO(
				"disk",
				JsonFilterWithOp.toString(filtersRevised.toArray(new JsonFilterWithOp[0])));
		List<ApplicationServerDiskInfo> disks = new ArrayList<ApplicationServerDiskInfo>();
		for (JsonNode node : nodes) {
			disks.add(buildDisk(node));
		}
		return disks.toArray(new ApplicationServerDiskInfo[0]);
	}

	public ApplicationServerDiskInfo getDiskFromHLO(String appServerId, String diskId) {
		try {
			List<JsonFilterWithOp> filters = new ArrayList<JsonFilterWithOp>();
			if (appServerId != null)
				filters.add(new JsonFilterWithOp("providerNodeId", "=", appServerId));
			filters.add(new JsonFilterWithOp("pk", "=", diskId));

			List<JsonNode> nodes = applicationCatalogRestClient.getObjectsFromHLO(
					"disk",
					JsonFilterWithOp.toString(filters.toArray(new JsonFilterWithOp[0])));
			// As with volumes, an empty result and a not-found error both become
			// ApplicationDiskDoesNotExistException with the same message.
			if (nodes.size() > 0) 
				return buildDisk(nodes.get(0));
		} catch (RestClientResourceNotFoundException e) {
			throw new ApplicationDiskDoesNotExistException("(id=" + diskId + ")");
		}

		throw new ApplicationDiskDoesNotExistException("(id=" + diskId + ")");
	}

	public ApplicationServerDiskInfo[] getDisksFromRecovery(String appServerId, JsonFilterWithOp[] filters) {
		List<JsonFilterWithOp> filtersRevised = new ArrayList<JsonFilterWithOp>();
		if (filters != null) {
			for (JsonFilterWithOp filter : filters)
				filtersRevised.add(filter);
		}
		if (appServerId != null) {
			JsonFilterWithOp serverFilter = new JsonFilterWithOp("providerNodeId", "=", appServerId);
			filtersRevised.add(serverFilter);
		}

		List<JsonNode> nodes = applicationCatalogRestClient.getObjectsFromRecovery(
				"disk",
				JsonFilterWithOp.toString(filtersRevised.toArray(new JsonFilterWithOp[0])));
		List<ApplicationServerDiskInfo> disks = new ArrayList<ApplicationServerDiskInfo>();
		for (JsonNode node : nodes) {
			disks.add(buildDisk(node));
		}
		return disks.toArray(new ApplicationServerDiskInfo[0]);
	}

	public ApplicationServerDiskInfo getDiskFromRecovery(String appServerId, String diskId) {
		try {
			JsonNode node = applicationCatalogRestClient.getObjectFromRecovery(
					"disk", diskId);
			ApplicationServerDiskInfo disk = buildDisk(node);
			// Needs a non-null appServerId that matches the disk's provider node id ignoring case;
			// otherwise the exception below is thrown.
			if(appServerId != null && disk != null && appServerId.equalsIgnoreCase(disk.getProviderNodeId())) {
				return disk;
			}
		} catch (RestClientResourceNotFoundException e) {
			throw new ApplicationDiskDoesNotExistException("(id=" + diskId + ")");
		}

		throw new ApplicationDiskDoesNotExistException("(id=" + diskId + ")");
	}

	private ApplicationServerDiskInfo buildDisk(JsonNode node) {
		if (node == null) return null;
		try {
			// Unlike buildServer and buildVolume, no id is copied from pk, so the disk keeps
			// whatever identifier fields the mapper filled in.
			ApplicationServerDiskInfo disk = mapper.readValue(node.traverse(), ApplicationServerDiskInfo.class);
			return disk;
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Resolves each argument to a catalog object, falling back to a placeholder that has only its
	 * pk. args must be non-empty, because the first element fixes the type and masked flag, and
	 * arguments of any other type are skipped. Arguments with a session id are looked up by
	 * session first; the remaining ones are queried by id in one batch.
	 */
	public List<CatalogObject> getCatalogObjectsAssociated(ApplicationAssociatedArgs[] args) {
		List<CatalogObject> rCatObjs = new ArrayList<CatalogObject>();
		Map<String, List<JsonNode>> map = new HashMap<String, List<JsonNode>>();
		String type = args[0].getType().toString();
		boolean maskedonly = args[0].isMaskedonly();
		String latestSessionId = null;
		boolean gotIds = false;
		// First check if any of the objects have a sessionId, process them first.
		for (ApplicationAssociatedArgs arg : args) {
			if (arg.getSessionId() != null && arg.getType().toString().equals(type)) {
				List<JsonNode> aVersions = null;
				String sessionId = null;
				// A session id of "0" means the latest version. Its session is resolved once, from
				// the first such argument's id, and reused for every later "0" argument even if
				// the lookup found nothing.
				if (arg.getSessionId().equals("0")) {
					if (!gotIds) {
						String[] ids = applicationCatalogRestClient.getLatestVersionIds(type, new String[] { arg.getId() }, maskedonly);
						gotIds = true;
						if (ids == null || ids.length == 0)
							continue;
						latestSessionId = ids[0];
					}
					// Reached when the first lookup returned no ids; the argument is then skipped
					// entirely, with no placeholder added.
					if (latestSessionId == null)
						continue;
					sessionId = latestSessionId;
				} else {
					sessionId = arg.getSessionId();
				}
				// Each session's object list is fetched only once per call and cached by session
				// id.
				if (map.containsKey(sessionId))
					aVersions = map.get(sessionId);
				else {
					aVersions = applicationCatalogRestClient.getObjectsBySession(type, sessionId);
					map.put(sessionId, aVersions);
				}
				// Matched nodes are removed from the cached list, so a second argument with the
				// same id and session finds nothing and gets a placeholder. For example, two args
				// (id "7", session "12") yield one real object and one placeholder.
				Iterator<JsonNode> iter = aVersions.iterator();
				boolean added = false;
				while (iter.hasNext()) {
					JsonNode version = iter.next();
					String pk = version.path("properties").path("pk").asText();
					if (pk != null && pk.equals(arg.getId())) {
						rCatObjs.add(toCatObj(version));
						added = true;
						iter.remove();
					}
				}
				if (!added)
					rCatObjs.add(fakeCatalogObject(arg.getId()));
			}
		}
		// Arguments without a session id are collected into a set, so duplicate ids are queried
		// and reported once.
		Set<String> objectIds = new HashSet<String>();
		for (ApplicationAssociatedArgs arg : args) {
			if (arg.getSessionId() == null && arg.getType().toString().equals(type)) {
				objectIds.add(arg.getId());
			}
		}
		if (objectIds.size() > 0) {
			List<JsonNode> objectssAllVersions = applicationCatalogRestClient.queryObjectsByIds(type, objectIds, true);
			for (JsonNode version : objectssAllVersions) {
				// Only versions whose masked flag equals the requested one are kept, so
				// maskedonly=false also drops masked versions.
				if (checkMaskedonly(version, maskedonly))
					rCatObjs.add(toCatObj(version));
			}
			// The search covers all results gathered so far, including session-based ones, so an
			// id already found in the first phase gets no placeholder here.
			for (String pk : objectIds) {
				boolean found = false;
				for (CatalogObject obj : rCatObjs) {
					if (pk.equals(obj.getObjectPk())) {
						found = true;
						break;
					}
				}
				if (!found) {
					rCatObjs.add(fakeCatalogObject(pk));
				}
			}
		}
		return rCatObjs;
	}
	private boolean checkMaskedonly(JsonNode version, boolean maskedonly) {
		return isMaskedObject(version) == maskedonly;
	}
	
	/**
	 * A missing properties, protectionInfo or masked node counts as not masked.
	 */
	private boolean isMaskedObject(JsonNode object) {
		JsonNode propertiesNode = object.get("properties");
		if (propertiesNode == null) {
			return false;
		}
		JsonNode protectionInfoNode = propertiesNode.get("protectionInfo");
		if (protectionInfoNode == null) {
			return false;
		}
		JsonNode maskedNode = protectionInfoNode.get("masked");
		if (maskedNode == null) {
			return false;
		}
		return maskedNode.asBoolean();
	}
	
	protected CatalogObject fakeCatalogObject(String pk) {
		CatalogObject object = new CatalogObject();
		object.setObjectPk(pk);
		return object;
	}

	/**
	 * Builds a catalog object from a version node. textValue yields null when id is absent or not
	 * text.
	 */
	protected CatalogObject toCatObj(JsonNode version) {
		CatalogObject object = new CatalogObject();
		String id = version.path("id").textValue();
		object.setId(id);
		JsonNode propertiesNode = version.get("properties");
		Map<String, Object> properties = ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
		object.setProperties(properties);
		// The pk comes from the converted properties map, so the cast assumes pk is stored as a
		// JSON string.
		String pk = (String) properties.get("pk");
		object.setObjectPk(pk);
		return object;
	}


	/**
	 * Fetches every version of the object. When a site is given, it removes the versions without a
	 * copy at that site; a null siteId returns the list unfiltered.
	 */
	public List<JsonNode> getVersions(String objType, String objId, String siteId, Boolean maskedOnly) {
		List<JsonNode> versions = applicationCatalogRestClient.getVersions(objType, objId, maskedOnly, true);
		if (siteId != null) {
			Map<String, Map<String, String>> storages = applicationServerVersionCopy.getStorageProviderInfos();
			Iterator<JsonNode> iter = versions.iterator();
			while (iter.hasNext()) {
				JsonNode version = iter.next();
				if(!isVersionInSite(siteId, storages, version)) {
					iter.remove();
				}
			}
		}
		return versions;
	}

	/**
	 * A version with neither cloud snapshot ids nor storage snapshots is never in a site. When
	 * storages is null the version is kept.
	 */
	private boolean isVersionInSite(String siteId, Map<String, Map<String, String>> storages, JsonNode version) {
		if (siteId != null && storages != null) {
			JsonNode ptNode = version.path("properties").path("protectionInfo");
			List<String> cloudSnapshotIds = getStringList(ptNode.path("cloudSnapshotIds"));
			List<StorageSnapshot> storageSnapshotIds = getStorageSnapshotIds(ptNode.path("storageSnapshots"));
			if ((cloudSnapshotIds == null || cloudSnapshotIds.size() == 0) && 
					(storageSnapshotIds == null || storageSnapshotIds.size() == 0)) {
				return false;
			} 

			return applicationServerVersionCopy.isVersionCopiesInSite(siteId, storages, cloudSnapshotIds, storageSnapshotIds);
		} 

		return true;
	}

	/**
	 * For each version with a VM uuid, finds the VM version with the same session id and keeps the
	 * object version only if that VM version has copies at the site. With a null siteId nothing is
	 * filtered.
	 */
	public List<JsonNode> getVersionsInVm(String objType, String objId, String siteId, boolean maskedOnly) {
		List<JsonNode> versions = applicationCatalogRestClient.getVersions(objType, objId, maskedOnly, true);
		Map<String, Map<Long, JsonNode>> vmVers = new HashMap<String, Map<Long, JsonNode>>();

		if (siteId != null) {
			Map<String, Map<String, String>> storages = applicationServerVersionCopy.getStorageProviderInfos();
			Iterator<JsonNode> iter = versions.iterator();
			while (iter.hasNext()) {
				JsonNode version = iter.next();
				JsonNode propsNode = version.path("properties");
				String vmId = propsNode.path("vmInfo").path("uuid").textValue();
				// Versions without a VM uuid skip the removal below and so stay in the result.
				if (vmId == null) continue;
				// longValue gives 0 for a missing or non-numeric sessionId. Since getVmVersions
				// stores only positive ids, such a version finds no match and is removed.
				long sessId = propsNode.path("sessionId").longValue();
				Map<Long, JsonNode> vmVersions = null;
				if (vmVers.containsKey(vmId)) {
					vmVersions = vmVers.get(vmId);
				} else {
					// VM versions are fetched once per VM id and reused for every object version
					// from that VM.
					vmVersions = getVmVersions(vmId);
					vmVers.put(vmId, vmVersions);
				}
				JsonNode vmVersion = vmVersions.get(sessId);
				if (vmVersion != null) {
					List<VersionCopy> copies = getVersionCopies(vmVersion, siteId, storages);
					// Only a non-empty copy list keeps the version; a missing VM version or no
					// copies leads to iter.remove.
					if (copies != null && !copies.isEmpty()) continue;
				}
				iter.remove();
			}
		}	

		return versions;
	}

	/**
	 * Indexes all versions of a VM by session id. Sessions of 0 or less are left out, and a later
	 * version with the same id replaces an earlier one.
	 */
	private Map<Long, JsonNode> getVmVersions(String vmId) {
		Map<Long, JsonNode> versionMap = new HashMap<Long, JsonNode>();
		List<JsonNode> versions = applicationCatalogRestClient.getVersions("vm", vmId, null, true);		
		for (JsonNode version : versions) {
			long sessionId = version.path("properties").path("sessionId").longValue();
			if (sessionId > 0)
				versionMap.put(sessionId, version);
		}

		return versionMap;
	}

	/**
	 * Copy lookup uses the VM version's snapshots, not those of the object version.
	 */
	private List<VersionCopy> getVersionCopies(JsonNode version, String siteId, Map<String, Map<String, String>> storages) {
		JsonNode ptNode = version.path("properties").path("protectionInfo");
		List<String> cloudSnapshotIds = getStringList(ptNode.path("cloudSnapshotIds"));
		List<StorageSnapshot> storageSnapshotIds = getStorageSnapshotIds(ptNode.path("storageSnapshots"));
		List<VersionCopy> copies = applicationServerVersionCopy.getVersionCopies(cloudSnapshotIds, storageSnapshotIds, siteId, storages);
		return copies;
	}

	private List<StorageSnapshot> getStorageSnapshotIds(JsonNode node) {
		List<StorageSnapshot> strList = new ArrayList<StorageSnapshot>();
		if (node.isArray()) {
			for (JsonNode item : node) {
				String snapshotId = item.path("storageSnapshotId").textValue();
				String storageType = item.path("storageType").textValue();
				String snapshotReplicationId = item.path("snapshotReplicationId").textValue();
				// An entry is kept only with a storage type and at least one of snapshot id or
				// replication id. For example, {storageType: "x", snapshotReplicationId: "r"} is
				// kept with a null snapshot id.
				if (storageType != null && (snapshotId != null || snapshotReplicationId != null)) {
					StorageSnapshot snap = new StorageSnapshot(storageType, snapshotId, snapshotReplicationId);
					strList.add(snap);
				}
			}
		}
		return strList;
	}
	
	/**
	 * A non-array or missing node gives an empty list, which isVersionInSite treats as no cloud
	 * snapshots.
	 */
	private List<String> getStringList(JsonNode node) {
		List<String> strList = new ArrayList<String>();
		if (node.isArray()) {
			for (JsonNode item : node) {
				strList.add(item.asText());
			}
		}
		return strList;
	}

	public JsonNode getLatestVersion(String objType, String objId, Boolean maskedOnly) {
		return applicationCatalogRestClient.getLatestVersion(objType, objId, maskedOnly, true);
	}
	
	public JsonNode getVersion(String objType, String objId, String sessionId) {
		return applicationCatalogRestClient.getVersion(objType, objId, sessionId);
	}

	public List<ApplicationServerVolumeInfo> getVolumeVersions(String volumeId, String siteId, boolean inVm, boolean maskedOnly) {
		List<ApplicationServerVolumeInfo> volumeVersions = new ArrayList<ApplicationServerVolumeInfo>();
		List<JsonNode> versions = null;
		// The VM-based filter applies only when both a site and inVm are given; otherwise
		// getVersions handles the site filter, or none at all.
		if (siteId != null && inVm) {
			versions = getVersionsInVm("volume", volumeId, siteId, maskedOnly);
		} else
			versions = getVersions("volume", volumeId, siteId, maskedOnly);
		for (JsonNode version : versions) {
			// Each version's properties object is mapped, so volumeId comes from properties.pk.
			volumeVersions.add(buildVolume(version.path("properties")));
		}

		return volumeVersions;
	}

	public ApplicationServerVolumeInfo getLatestVolumeVersion(String volumeId, String siteId, boolean inVm, boolean maskedOnly) {
		List<ApplicationServerVolumeInfo> versions = getVolumeVersions(volumeId, siteId, inVm, maskedOnly);
		long lastSessionId = 0L;
		ApplicationServerVolumeInfo latest = null;
		for (ApplicationServerVolumeInfo version : versions) {
			long sessionId = version.getSessionId();
			// Keeps the strictly highest session id, so ties keep the earlier version and session
			// ids of 0 or less are never chosen. For example, sessions 5, 9, 9 select the first 9.
			if (sessionId > lastSessionId) {
				latest = version;
				lastSessionId = sessionId;
			}
		}
		// No version with a positive session id, including an empty list, is reported as not
		// found.
		if (latest == null)
			throw new XSBResourceNotFound();
		return latest;
	}

	public ApplicationServerVolumeInfo getVolumeVersion(String volumeId, String sessionId) {
		// The version node is used directly; path on properties gives a missing node rather than
		// null when the field is absent.
		JsonNode version = getVersion("volume", volumeId, sessionId);

		return buildVolume(version.path("properties"));
	}

	public List<ApplicationServerDiskInfo> getDiskVersions(String diskId, String siteId) {
		List<ApplicationServerDiskInfo> diskVersions = new ArrayList<ApplicationServerDiskInfo>();
		// Disks have no masked filter: null is passed for maskedOnly, and only the site filter of
		// getVersions applies.
		List<JsonNode> versions = getVersions("disk", diskId, siteId, null);
		for (JsonNode version : versions) {
			diskVersions.add(buildDisk(version.path("properties")));
		}

		return diskVersions;
	}

	/**
	 * Same selection as getLatestVolumeVersion: highest positive session id, earliest on ties,
	 * XSBResourceNotFound when none.
	 */
	public ApplicationServerDiskInfo getLatestDiskVersion(String diskId, String siteId) {
		List<ApplicationServerDiskInfo> versions = getDiskVersions(diskId, siteId);
		long lastSessionId = 0L;
		ApplicationServerDiskInfo latest = null;
		for (ApplicationServerDiskInfo version : versions) {
			long sessionId = version.getSessionId();
			if (sessionId > lastSessionId) {
				latest = version;
				lastSessionId = sessionId;
			}
		}
		if (latest == null)
			throw new XSBResourceNotFound();
		return latest;
	}

	public ApplicationServerDiskInfo getDiskVersion(String diskId, String sessionId) {
		JsonNode version = getVersion("disk", diskId, sessionId);

		return buildDisk(version.path("properties"));
	}

	/**
	 * Map keys are ignored: every non-null value becomes a regex filter on the mountPoints field.
	 * Each value must be a String for the cast.
	 */
	public ApplicationServerVolumeInfo[] searchVolumeByMountPoint(boolean caseSensitive, Map<String, Object> searchParams) {
		List<JsonFilterWithOp> filterList = new ArrayList<JsonFilterWithOp>();

		for (Map.Entry<String, Object> entry : searchParams.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}

			filterList.add(new JsonFilterWithOp("mountPoints",
					caseSensitive ? "REGEX" : "REGEXCASEINSENSITIVE",
					(String) entry.getValue()));
		}

		// A null server id means no providerNodeId filter is added, so the search spans all
		// servers on the recovery side.
		return getVolumesFromRecovery(null, filterList.toArray(new JsonFilterWithOp[0]));
	}

	public ApplicationServerDiskInfo[] searchDisks(boolean caseSensitive, Map<String, Object> searchParams) {
		List<JsonFilterWithOp> filterList = new ArrayList<JsonFilterWithOp>();

		for (Map.Entry<String, Object> entry : searchParams.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}

			// Here the map key names the field to match. For example, {"name": "sd.*"} becomes a
			// name filter with the regex sd.*.
			filterList.add(new JsonFilterWithOp(entry.getKey(),
					caseSensitive ? "REGEX" : "REGEXCASEINSENSITIVE",
					(String) entry.getValue()));
		}

		return getDisksFromRecovery(null, filterList.toArray(new JsonFilterWithOp[0]));
	}


}
