package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileDownloader;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStats;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageObjectNotFound;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapAdsParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaPartnerParam;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapPath;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaPartner;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaRelationship;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSnapshot;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapStats;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSystemInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each call fetches a connection from vsnapClient and translates vSnap objects and errors into the
 * generic storage and storage-management types. Where the connection is fetched outside a try
 * block, failures there propagate unwrapped.
 */
public class VsnapStorageServer extends BaseStoragePathObject implements StorageServer, CommonStorageManagementServer {
	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageServer.class);


	private VsnapStorageClient vsnapClient;
	private String storageName;
	
	// Either VsnapSystemInfo or VsnapStorageSystemInfo
	private Object managementServerInfo;

	
	@Override
	public String addCloudOrArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
		VsnapReplicaPartnerParam vsnapReplicaPartnerParam = new VsnapReplicaPartnerParam();
		VsnapReplicaPartner partner = null;

		String eMsg = "Unable to add partner for server  " + storageName + ". ";
		// Partner type is required here, even though createReplicaPartner could default it.
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), eMsg + " StorageCloudPartnerInfo input param null.",
					null);
		} else if (info.getPartner_type() == null) {
			throw new StorageException(getStorage(), getServer(),
					eMsg + " StorageCloudPartnerInfo input param partnerType is null.", null);
		}

		
		// An endpoint takes precedence. When it is set, address, port and the secure flag are
		// ignored. One of the two must be present.
		if (info.getEndpoint() != null) {
			vsnapReplicaPartnerParam.setEndpoint(info.getEndpoint());
			logger.info("Cloud endpoint being passed");
		} else if (info.getAddress() != null) {
			vsnapReplicaPartnerParam.setRemote_addr(info.getAddress());
			// The API port is sent as text.
			vsnapReplicaPartnerParam.setRemote_api_port(Integer.toString(info.getPort()));
			vsnapReplicaPartnerParam.setSecure(info.isSecure());
		} else {
			throw new StorageException(getStorage(), getServer(),
					"Add cloud parameter missing, either endpoint or remote address and remote port is required", null);
		}
		vsnapReplicaPartnerParam.setApi_key(info.getKey());
		vsnapReplicaPartnerParam.setApi_secret(info.getSecret());
		vsnapReplicaPartnerParam.setBucket(info.getBucket());
		vsnapReplicaPartnerParam.setProvider(info.getProvider());
		vsnapReplicaPartnerParam.setDeep_storage(info.getDeepArchive());
		vsnapReplicaPartnerParam.setTags_list(info.getTags_list());
		// Certificate data is set only when present. Otherwise the param keeps its default.
		if (info.getCertData() != null) {
			vsnapReplicaPartnerParam.setCert_data(info.getCertData());
		}


		try {
			logger.info("Creating partner for bucket = " + info.getBucket());
			partner = createReplicaPartner(vsnapReplicaPartnerParam, info.getPartner_type());
			logger.info("Partner created " + partner.getId());
			return partner.getId();
		} catch (StorageReplicationGetException | StorageOffloadException e) {
			logger.info(eMsg + e);
			// Both partner-creation errors are rewrapped so callers see only StorageException,
			// with the original kept as the cause.
			throw new StorageException(getStorage(), getServer(), ((StorageException) e).getMessage(), e);
		}
	}

	@Override
	public String updateCloudOrArhivePartner(StorageCloudPartnerInfo info) throws StorageException {
		String eMsg = "Unable to add partner for the server " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), eMsg + " cloudPartnerInfo null pointer", null);
		}
		if (info.getPartner_id() == null) {
			throw new StorageException(getStorage(), getServer(), eMsg + " partnerId is null", null);
		}
		VsnapReplicaPartnerParam vsnapReplicaPartnerParam = new VsnapReplicaPartnerParam();
		VsnapReplicaPartner partner = null;

		if (info.getEndpoint() != null) {
			vsnapReplicaPartnerParam.setEndpoint(info.getEndpoint());
			logger.info("Cloud endpoint being passed");
		} else if (info.getAddress() != null) {
			vsnapReplicaPartnerParam.setRemote_addr(info.getAddress());
			vsnapReplicaPartnerParam.setRemote_api_port(Integer.toString(info.getPort()));
			vsnapReplicaPartnerParam.setSecure(info.isSecure());
		} else {
			throw new StorageException(getStorage(), getServer(),
					"Update cloud parameter missing, either endpoint or remote address and remote port is required",
					null);
		}
		vsnapReplicaPartnerParam.setDeep_storage(info.getDeepArchive());
		vsnapReplicaPartnerParam.setApi_key(info.getKey());
		vsnapReplicaPartnerParam.setApi_secret(info.getSecret());
		vsnapReplicaPartnerParam.setBucket(info.getBucket());
		vsnapReplicaPartnerParam.setTags_list(info.getTags_list());
		if (info.getCertData() != null) {
			vsnapReplicaPartnerParam.setCert_data(info.getCertData());
		}

		// Partner type may be null here, because this path does not check it as the add path does.
		// updateCloudPartner then defaults it to "cloud", whereas createReplicaPartner defaults to
		// "vsnap".
		partner = updateCloudPartner(info.getPartner_type(), info.getPartner_id(), vsnapReplicaPartnerParam);
		return partner.getId();
	}

	/**
	 * Modifies an existing partner by id. Every failure, including a null param, becomes
	 * StorageOffloadException.
	 */
	public VsnapReplicaPartner updateCloudPartner(String partnerType, String partnerId,
			VsnapReplicaPartnerParam vsnapReplicaPartnerParam) throws StorageOffloadException {
		VsnapReplicaPartner partner = null;
		VsnapStorageConnection conn = null;

		try {
			if (vsnapReplicaPartnerParam == null) {
				throw new Exception("Replica peer param provided is not specified");
			}

			logger.info("updating partner Id " + partnerId);
			conn = vsnapClient.getvSnapConnection();

			// Updates default to "cloud", not "vsnap". After this, partner_type is never null, so
			// the query always carries it.
			if (partnerType == null) {
				partnerType = "cloud";
			}
			final Map<String, Object> queryParams = new HashMap<String, Object>();
			if (partnerType != null) {
				queryParams.put("partner_type", partnerType);
			}
			partner = conn.modifyObject("partner", partnerId, vsnapReplicaPartnerParam,
					VsnapReplicaPartner.class, queryParams, true);
			logger.info(" partner is updated, partner id " + partner.getId());

		} catch (Exception e) {

			logger.info("reason creation of vsnap replication failed ::: " + e);

			throw new StorageOffloadException(getStorage(), getServer(),
					"Failed to create Vsnap cloud replication peer " + e.getMessage(), e);
		}
		return partner;
	}

	/**
	 * Creates a partner of the given type, defaulting to "vsnap". The logged fields exclude the
	 * API key and secret.
	 */
	public VsnapReplicaPartner createReplicaPartner(VsnapReplicaPartnerParam vsnapReplicaPeerParam, String partnerType)
			throws StorageReplicationGetException, StorageOffloadException {
		VsnapReplicaPartner partner = null;
		VsnapStorageConnection conn = null;

		try {
			if (vsnapReplicaPeerParam == null) {
				throw new Exception("Replica peer param provided not specified");
			}

			conn = vsnapClient.getvSnapConnection();

			if (partnerType == null) {
				partnerType = "vsnap";
			}
			final Map<String, Object> queryParams = new HashMap<String, Object>();
			queryParams.put("partner_type", partnerType);
			logger.info("Partner type ::" + partnerType);
			logger.info("bucket " + vsnapReplicaPeerParam.getBucket());
			logger.info("endpoint " + vsnapReplicaPeerParam.getEndpoint());
			logger.info("local_addr " + vsnapReplicaPeerParam.getLocal_addr());
			logger.info("local api port " + vsnapReplicaPeerParam.getLocal_api_port());
			logger.info("remote_addr " + vsnapReplicaPeerParam.getRemote_addr());
			logger.info("remote api port " + vsnapReplicaPeerParam.getRemote_api_port());
			logger.info("remote user " + vsnapReplicaPeerParam.getRemote_user());
			logger.info("provider " + vsnapReplicaPeerParam.getProvider());
			logger.info("local_host_key " + vsnapReplicaPeerParam.getLocal_host_key());
			logger.info("local_host_key_type " + vsnapReplicaPeerParam.getLocal_host_key_type());
			logger.info("remote_host_key " + vsnapReplicaPeerParam.getRemote_host_key());
			logger.info("remote_host_key_type " + vsnapReplicaPeerParam.getRemote_host_key_type());

			partner = conn.createObject("partner", vsnapReplicaPeerParam, VsnapReplicaPartner.class,
					queryParams, true, true);
			logger.info("Replication partner created id" + partner.getId());

		} catch (Exception e) {

			logger.info("reason creation of vsnap replication failed ::: " + e);
			// partnerType may still be null here when the failure happened before defaulting
			if ("cloud".equalsIgnoreCase(partnerType) || "archive".equalsIgnoreCase(partnerType)) {
				throw new StorageOffloadException(this, "Failed to create vSnap cloud Offload " + e.getMessage(), e);
			}

			// Cloud and archive failures are reported as offload errors. Any other type, including
			// the "vsnap" default, is reported as a replication error. addCloudOrArchivePartner
			// catches both.
			throw new StorageReplicationGetException(this, "Failed to create vSnap replication peer " + e.getMessage(), e);
		}
		return partner;
	}

	@Override
	public void deleteVolumeAndSnapshot(String volumeKey, String snapshotKey) {
		// Does nothing for vSnap.
	}

	@Override
	public Map<String, String> getAdsInfo() {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			return conn.getAdsInfo();
		} catch (Exception e) {
			// Failures are only logged and yield an empty map, so callers cannot tell a failure
			// from having no ADS information.
			logger.info("Failed to get ads info from storage {}.", storageName, e);
			logger.info("Stack trace:", e);
			return Collections.emptyMap();
		}
	}

	@Override
	public void joinAD(Map<String, String> joinOptions) {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapAdsParam params = new VsnapAdsParam();
			params.setAction("adsjoin");
			// Keys absent from joinOptions leave the matching field null.
			params.setDomain(joinOptions.get("domain"));
			params.setServer(joinOptions.get("server"));
			params.setUsername(joinOptions.get("username"));
			params.setPassword(joinOptions.get("password"));

			VsnapSystemInfo sysinfo = conn.createObject("system", params, VsnapSystemInfo.class, null, true, true);
			// Joining replaces the cached server info, so getHostname and getFqdn reflect the
			// post-join state. leaveAD does not update this field.
			managementServerInfo = new VsnapStorageSystemInfo(sysinfo);
		} catch (Exception e) {
			// Every failure, including fetching the connection, surfaces as
			// StorageManagementException with an empty host address.
			throw new StorageManagementException(storageName, "", e.getMessage(), e);
		}
	}

	@Override
	public void leaveAD(Map<String, String> leaveOptions) {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapAdsParam params = new VsnapAdsParam();
			params.setAction("adsleave");
			params.setUsername(leaveOptions.get("username"));
			params.setPassword(leaveOptions.get("password"));

			conn.createObject("system", params, VsnapSystemInfo.class, null, true, true);
		} catch (Exception e) {
			throw new StorageManagementException(storageName, "", e.getMessage(), e);
		}
	}

	public JsonNode getPreferences() throws StorageManagementException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			JsonNode jres = conn.getObject("pref", null, null, JsonNode.class, false);
			return jres;
		} catch (Exception e) {
			throw new StorageManagementException("Storage management get preferences exception. " + e.getMessage());
		}
	}

	public JsonNode getPreference(String nameKey) throws StorageManagementException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			JsonNode jres = conn.getObject("pref", nameKey, null, JsonNode.class, false);
			return jres;
		} catch (Exception e) {
			throw new StorageManagementException(
					"Storage management get preference exception. name: " + nameKey + " " + e.getMessage());
		}
	}

	public JsonNode updatePreference(String nameKey, Object value) throws StorageManagementException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			ObjectMapper mapper = new ObjectMapper();
			ObjectNode node = mapper.createObjectNode();
			node.put("name", nameKey);
			node.putPOJO("value", value);


			// Preferences are set by creating a {name, value} object. The value is embedded as a
			// POJO and serialized with the rest of the body.
			JsonNode jres = conn.createObject("pref", node, JsonNode.class, null, false, false);
			return jres;
		} catch (Exception e) {
			throw new StorageManagementException(
					"Storage management update preference exception. name: " + nameKey + " " + e.getMessage());
		}
	}

	public JsonNode deletePreference(String nameKey) throws StorageManagementException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			JsonNode jres = null;

			// After the delete, the preference is read back and that result is returned. A failure
			// of the read-back is also reported as a delete failure.
			conn.deleteObject("pref", nameKey, null, null, false);
			jres = conn.getObject("pref", nameKey, null, JsonNode.class, false);

			return jres;
		} catch (Exception e) {
			throw new StorageManagementException(
					"Storage management delete preference exception. name: " + nameKey + " " + e.getMessage());
		}
	}

	/**
	 * Starts a download of a data file from a volume snapshot.
	 */
	public StorageFileDownloader downloadDataFile(String volumeId, String snapshotId, String path)
			throws StorageConnectionException {
		// Any failure, including fetching the connection, is reported with volume, snapshot and
		// path for context.
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			return conn.getStorageDataFileDownloader(volumeId, snapshotId, path);
		} catch (Exception e) {
			throw new StorageConnectionException("Failed to download data file. " + "Volume: " + volumeId
					+ "; snapshot: " + snapshotId + "; path: " + path, e);
		}
	}

	@Override
	public StorageStats getStorageStats() {

		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		VsnapStats vsnapStats = conn.getObject("stats", null, null, VsnapStats.class, true);

		// A missing stats object is treated as an error, not as empty stats.
		if (vsnapStats == null) {
			throw new StorageException(getStorage(), getServer(), "Vsnap stats null.", null);
		}
		StorageStats stats = new VsnapStorageStats(this, vsnapStats);

		return stats;
	}

	@Override
	public JsonNode getNetworks() {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			JsonNode jres = conn.getObject("network", null, null, JsonNode.class, false);
			return jres;
		} catch (Exception e) {
			throw new StorageManagementException("Storage management get Networks exception. " + e.getMessage());
		}
	}

	@Override
	public JsonNode updateNetwork(String networkKey, Object value) throws StorageManagementException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			new ObjectMapper();
			JsonNode jres = conn.modifyObject("network", networkKey, value, JsonNode.class, null, false);
			return jres;
		} catch (VsnapObjectNotFoundException e){
			throw new StorageObjectNotFound("network", networkKey, getName(), e.getMessage());
		} catch (Exception e) {
			throw new StorageManagementException(storageName, getHostAddress(),
					"Storage management update Network exception. Id: " + networkKey + " " + e.getMessage(), e);
		}
	}

	@Override
	public JsonNode getStorageHealth() throws StorageConnectionException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			JsonNode jres = conn.getObject("network", null, null, JsonNode.class, false);
			return jres;
		} catch (Exception e) {
			throw new StorageConnectionException("Storage management get Networks exception. " + e.getMessage());
		}
	}

	@Override
	public List<StorageSnapshot> getStorageSnapshots() {
		VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
		List<VsnapSnapshot> snapshots = null;
		Map<String, Object> params = new HashMap<String, Object>();
		// Local snapshots come first, then cloud-partner snapshots, then archive-partner
		// snapshots. Any failing query aborts the whole call with no partial list.
		snapshots = connect.getObjectList("snapshot", params, VsnapSnapshot.class, true);

		List<StorageSnapshot> storageSnapshots = new ArrayList<StorageSnapshot>();
		for (VsnapSnapshot snapshot : snapshots) {
			VsnapStorageSnapshot vStoragePool = new VsnapStorageSnapshot(this, snapshot);
			storageSnapshots.add(vStoragePool);
		}

		params = new HashMap<String, Object>();
		params.put("partner_type", "cloud");
		// No partner id is given. The partner_type query selects which partner kind is listed, and
		// each entry is built by makeStorageSnapshot from its own partner type.
		List<VsnapSnapshot> snapList = connect.getObjectListOnObject("partner", null,
				"snapshot", params, VsnapSnapshot.class, true);
		for (VsnapSnapshot snapshot : snapList) {
			VsnapStorageSnapshot vStorageSnapshot = makeStorageSnapshot(snapshot.getPartner_type(), snapshot);
			storageSnapshots.add(vStorageSnapshot);
		}

		params = new HashMap<String, Object>();
		params.put("partner_type", "archive");
		List<VsnapSnapshot> snapListArchive = connect.getObjectListOnObject("partner", null,
				"snapshot", params, VsnapSnapshot.class, true);
		for (VsnapSnapshot snapshot : snapListArchive) {
			VsnapStorageSnapshot vStorageSnapshot = makeStorageSnapshot(snapshot.getPartner_type(), snapshot);
			storageSnapshots.add(vStorageSnapshot);
		}

		return storageSnapshots;
	}

	@Override
	public void destoryStorageFolder(String volumeId, String volumeName, List<String> paths)
			throws StorageFolderPathException {

		VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
	

		// These checks run after the connection is fetched. An empty path list is not rejected and
		// is sent as is.
		if (paths == null) {
			String eMsg = "Unable to delete Vsnap path folder , path parameter is missing";
			throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
		}
		if (volumeId == null) {
			String eMsg = "Unable to delete Vsnap path folder , volumeId is missing";
			throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
		}

		final Map<String, Object> queryParams = new HashMap<String, Object>();
		final Map<String, Object> params = new HashMap<String, Object>();
		// Deletion is sent as a create on the volume's path collection, with action "delete" and
		// the whole path list in one request.
		params.put("action", "delete");
		params.put("paths", paths);

		try {

			// The incoming volumeId is combined with this server's id to form the vSnap object id.
			// getVsnapPaths, by contrast, passes volumeId as given.
			String volId = VsnapCommonUtil.getObjectIdFromPk("volume", getId(), volumeId);
			connect.createTargetObjectOnBaseObject("volume", volId, "path", null,
					null, params, VsnapPath.class, queryParams, true);
		} catch (Exception e) {
			throw new StorageFolderPathException(
					"Unable to delete folder path " + paths + " on volume " + volumeId + e.getMessage());
		}

	}

	@Override
	public List<StorageFolder> getStorageVolumeFolders(StoragePathFolderParams pathFolderParams) {

		if (pathFolderParams == null) {
			String eMsg = "Unable to get Vsnap path folder , StoragePathFolderParams is null";
			throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
		}

		List<VsnapPath> paths = getVsnapPaths(pathFolderParams.getPath(), pathFolderParams.getVolumeId(),
				pathFolderParams.getVolumeName());
		// Null entries from the server are dropped before wrapping.
		List<StorageFolder> storageFolders = paths.stream().filter(p -> p != null)
				.map(p -> new VsnapStorageFolder(this, p)).collect(Collectors.toList());

		return storageFolders;
	}

	public List<VsnapPath> getVsnapPaths(String path, String volumeId, String volumeName)
			throws StorageFolderPathException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();

		// The path is required and sent as a query filter on the volume's path list.
		if (path == null) {
			String eMsg = "Unable to get Vsnap path folder , path parameter is missing";
			throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
		}
		if (volumeId == null) {
			String eMsg = "Unable to get Vsnap path folder , volumeId is missing";
			throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
		}
		params.put("path", path);

		List<VsnapPath> vsnapPaths = conn.getObjectListOnObject("volume", volumeId,
				"path", params, VsnapPath.class, true);
		return vsnapPaths;
	}

	@Override
	public int getMaxVolumeNameLength() {
		// Fixed upper limit on volume name length for vSnap.
		return 255;
	}

	@Override
	public boolean hasReplicationRelationshipOnVolume(String volumeId, String partnerType) {
		List<VsnapReplicaRelationship> replications;
		try {

			// Null is treated as "vsnap", matching the default in createReplicaPartner. The match
			// is case-insensitive.
			String partner_type = partnerType == null ? "vsnap" : partnerType;
			replications = getVsnapReplicationRelationships(volumeId, partner_type);

			if (replications != null && replications.size() > 0) {
				for (VsnapReplicaRelationship replication : replications) {
					// A relationship with a null partner type throws here. The catch below turns
					// that into true.
					if (replication.getPartner_type().equalsIgnoreCase(partner_type))
						return true;
				}
			}
		} catch (Exception e) {

			// On failure, assume a relationship exists
			logger.info("Exception occured while finding volume replications " + e);
			return true;
		}
		return false;
	}

	@Override
	public String getHostname() {
		// Holds either info type depending on how it was last set. Anything else, including null,
		// yields null.
		if (managementServerInfo instanceof VsnapSystemInfo) {
			return ((VsnapSystemInfo) managementServerInfo).getHostname();
		} else if (managementServerInfo instanceof VsnapStorageSystemInfo) {
			return ((VsnapStorageSystemInfo) managementServerInfo).getHostname();
		} else {
			return null;
		}
	}

	@Override
	public String getFqdn() {
		if (managementServerInfo instanceof VsnapSystemInfo) {
			return ((VsnapSystemInfo) managementServerInfo).getFqdn();
		} else if (managementServerInfo instanceof VsnapStorageSystemInfo) {
			return ((VsnapStorageSystemInfo) managementServerInfo).getFqdn();
		} else {
			return null;
		}
	}

	@Override
	public StorageReplicationGroup createReplicationConsistencyGroup(String consistencyGroupName,
			StorageServer targetServer, StorageReplication.ReplicationParams params)
			throws StorageConnectionException, StorageConsistencyGroupCreateException {
		return null;
	}

}
