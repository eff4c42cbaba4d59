package com.seldevel.ecx.serviceprovider.common.storage.vsnap;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.SnapshotGetParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileDownloader;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteReplicationActiveException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapHostCreateParam;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudDeleteSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapHost;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.LogUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage server backed by a vSnap appliance. Host, volume and snapshot calls go through the
 * connection from vsnapClient, and cloud delete sessions are cached per partner for the life of
 * this object.
 */
public class VsnapStorageServer extends BaseStoragePathObject implements StorageServer, CommonStorageManagementServer {

	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageServer.class);
	private VsnapStorageClient vsnapClient;
	private String storageName;
	private Map<String, List<VsnapCloudDeleteSession>> cloudDeleteSessionMap = new HashMap();
	public static String ALREADY_SCHEDULED_FOR_DELETION="already scheduled for deletion";


	@Override
	public GetHostResult getHost(StorageServer.ProtocolPriority priority, String[] fcInitiators,
			String[] iScsiInitiators, String serverGroupKey, String name) throws StorageConnectionException, StorageHostGetException {
		VsnapStorageGetHost sgh = new VsnapStorageGetHost(this);
		return sgh.getHost(priority, fcInitiators, iScsiInitiators, serverGroupKey, name);
	}


	/**
	 * Always true, and the server is not contacted.
	 */
	@Override
	public boolean isNfsServiceEnabled() throws StorageConnectionException {
		return true;
	}

	@Override
	public boolean isIscsiServiceEnabled() throws StorageConnectionException {
		return true;
	}

	@Override
	public boolean isTransportEncryptionEnabled() throws StorageConnectionException {
		if (checkVsnapVerisonIsGreaterThanEqualTo("10.1.13.0")) {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			try {
				// The preference value sits at value.value in the response. A missing field, or
				// any other failure, is rethrown as StorageManagementException.
				JsonNode jres = conn.getObject("pref", "transportEncryption", null, JsonNode.class, false);
				// Only the text "true", in any case, enables encryption.
				if (jres.get("value").get("value").asText().equalsIgnoreCase("true")) {
					logger.info("EXIT isTransportEncryptionEnabled() - TRUE");
					return true;
				}

			} catch (Exception e) {
				throw new StorageManagementException(
						"Storage management get preference exception. name: transportEncryption " + e.getMessage());
			}
		}
		logger.info("EXIT isTransportEncryptionEnabled() - FALSE");
		return false;

	}

	@Override
	public StorageConsistencyGroup createConsistencyGroup(String consistencyGroupName, String poolName)
			throws StorageConnectionException, StorageConsistencyGroupCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup createReplicationConsistencyGroup(String consistencyGroupName, StorageServer targetServer)
			throws StorageConnectionException, StorageConsistencyGroupCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup[] getConsistencyGroups(boolean getSnapshots) throws StorageConnectionException, StorageConsistencyGroupGetException {
		// Returns null rather than an empty array.
		return null;
	}

	@Override
	public StorageConsistencyGroup[] getReplicationConsistencyGroups() throws StorageConnectionException, StorageConsistencyGroupGetException {
		return null;
	}

	@Override
	public StorageConsistencyGroup getConsistencyGroup(String cgIdOrName) throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroup(String groupId) throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PluginStorageCatalogServer getCatalogObject() {
		return StorageCatalogUtil.getServerCatalogObject(this, null, getStorage());
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroupByName(String groupName)
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationGroup getStorageReplicationGroup(String replicationId, StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageHost createHost(Map<String, Object> createParams)
			throws StorageConnectionException, StorageHostCreateException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapHostCreateParam param = new VsnapHostCreateParam();
			// Only the "name" and "iqns" keys are read. Absent or null keys leave the parameter
			// unset, and other keys are ignored.
			if (createParams.get("name") != null) {
				param.setName((String) createParams.get("name"));
			}
			if (createParams.get("iqns") != null) {
				// The unchecked cast fails later than this line if the value is not a List. Any
				// resulting exception is wrapped as StorageHostCreateException.
				param.setIqns((List) createParams.get("iqns"));
			}
			VsnapHost host = conn.createObject("host", param, VsnapHost.class, null, false, true);
			logger.info("HOst connection created to " + host.getHostId());
			VsnapStorageHost storageVolume = new VsnapStorageHost(this, host);
			return storageVolume;
		} catch (Exception e) {
			throw new StorageHostCreateException(storageName, storageName,
					"Failed to create storage volume on server " + storageName+ " " + e.getMessage(), e);
		}
	}
	
	/**
	 * Typed variant that sends the given parameter as is.
	 */
	public VsnapStorageHost createHost(VsnapHostCreateParam createParam)
			throws StorageHostCreateException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapHost host = conn.createObject("host", createParam, VsnapHost.class, null, false, true);
			VsnapStorageHost vsnapStorageHost = new VsnapStorageHost(this, host);
			return vsnapStorageHost;
		} catch (Exception e) {
			throw new StorageHostCreateException(storageName, storageName,
					"Failed to create storage volume on server " + storageName + " " + e.getMessage(), e);
		}
	}

	@Override
	public StorageHost updateHost(String hostId, Map<String, Object> updateParams)
			throws StorageConnectionException, StorageHostUpdateException, StorageHostNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageHost getHost(String hostId)
			throws StorageConnectionException, StorageHostGetException, StorageHostNotFoundException {
		// Every failure, including connection errors, is reported as StorageHostNotFoundException.
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapHost vsnapHost = conn.getObject("host", hostId, null, VsnapHost.class, true);
			VsnapStorageHost storageHost = new VsnapStorageHost(this, vsnapHost);

			return storageHost;
		} catch (Exception e) {
			throw new StorageHostNotFoundException(getStorage(), getServer(), "Failed to get storage host " + hostId
					+ " " + e.getMessage(), e);
		}
	}

	@Override	
	public StorageHost[] getHosts() throws StorageConnectionException, StorageHostGetException {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			// Empty parameters mean no filter, so all hosts are listed.
			Map<String, Object> params = new HashMap<>();
			List<VsnapHost> hosts = connect.getObjectList("host", params, VsnapHost.class, true);
			StorageHost[] storageHosts = new StorageHost[hosts.size()];
			int i = 0;
			for (VsnapHost host: hosts) {
				VsnapStorageHost vStorageHost = new VsnapStorageHost(this, host);
				storageHosts[i++] = vStorageHost;
			}
			return storageHosts;
		} catch (Exception e) {
			throw new StorageHostGetException(getStorage(), getServer(),
					"Failed to get storage volumes for storage server. " + e.getMessage(), e);
		}
	}
	
	public List<VsnapStorageLun>  getLuns() throws StorageVolumeGetException {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			// Each vSnap volume is wrapped as a LUN. An empty server yields an empty list.
			List<VsnapVolume> vols = connect.getObjectList("volume", params, VsnapVolume.class, true);
			List<VsnapStorageLun> storageluns = new ArrayList<>();
			for (VsnapVolume vol: vols) {
				VsnapStorageLun  vStorageLun = new VsnapStorageLun(this, vol);
				storageluns.add(vStorageLun);
			}
			return storageluns;
		} catch (Exception e) {
			throw new StorageVolumeGetException(getStorage(), getServer(),
					"Failed to get storage volumes for storage server. " + e.getMessage(), e);
		}
	}

	@Override
	public boolean supportsSingleConsistencyGroupPerController() {
		return false;
	}

	@Override
	public boolean supportsCompulsorySrcReplicationSnapshot() {
		return true; 
	}

	@Override
	public boolean checkIsIncrementalConsistencyGroup(String storageCgId) {
		return false;
	}

	/**
	 * Deleting a volume that no longer exists only logs a warning, so repeated calls do not fail.
	 * Other errors propagate.
	 */
	public void destroyVolume(String volStorageId, boolean forced, boolean deleteRelationships) {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			params.put("force", forced);
			params.put("delete_relationships", deleteRelationships);
			conn.deleteObjectWithQueryString("volume", volStorageId, null, null, null, params, true);
		} catch (VsnapObjectNotFoundException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VSNAP_VOLUME_OBJECT_NOT_FOUND_ID.toString(),
					new Object[] {volStorageId, e.getMessage()});
		}
	}

	public void destroyVolumeShare(String volStorageId, boolean forced, boolean deleteRelationships) {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			params.put("force", forced);
			params.put("delete_relationships", deleteRelationships);
			// The id is sent as the "share" query value rather than as the object id in the path.
			params.put("share", volStorageId);
			conn.deleteObjectWithQueryString("volume", null, null, null, null, params, true);
		} catch (VsnapObjectNotFoundException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VSNAP_VOLUME_OBJECT_NOT_FOUND_ID.toString(),
					new Object[] {volStorageId, e.getMessage()});
		}
	}

	@Override
	public void destroySnapshot(String snapshotStorageId) throws StorageSnapshotLockedException,
	StorageSnapshotDeleteReplicationActiveException, StorageSnapshotDeleteClonePresentException,
	StorageSnapshotPendingException
	{
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			conn.deleteObject("snapshot", snapshotStorageId, null, null, true);
			return;
		} catch (Exception e) {
			// Error kinds are recognised only by substrings of the server message. A message with
			// SnapshotDeleteError and "clones" is treated as clone-present before the
			// already-scheduled check is reached.
			if (e.getMessage().contains("SnapshotLockedError")) {
				throw new StorageSnapshotLockedException(getStorage(), getServer(), e.getMessage(), e);
			} else if (e.getMessage().contains("SnapshotReplicationActiveError")) {
				throw new StorageSnapshotDeleteReplicationActiveException(getStorage(), getServer(), e.getMessage(), e);
			} else if (e.getMessage().contains("SnapshotDeleteError")
					&& e.getMessage().contains("clones")) {
				throw new StorageSnapshotDeleteClonePresentException(getStorage(), getServer(), e.getMessage(), e);
			} else if (e.getMessage().contains("SnapshotDeleteError") && e.getMessage().contains(ALREADY_SCHEDULED_FOR_DELETION)) {
				logger.info("Snapshot "+ snapshotStorageId+ " already scheduled for deletion on Vsnap");
				throw new StorageSnapshotPendingException(getStorage(), getServer(), e.getMessage(), e);
			}
			// Messages that match none of the patterns are logged and rethrown unchanged.
			logger.info("vSnap snapshot not deleted , id :" + snapshotStorageId + " " +e.getMessage());
			throw e;
		}
	}

	/**
	 * Sessions are looked up per partner, not per snapshot. The snapshot argument only matters on
	 * a cache miss, and a cached list is returned for every snapshot of that partner.
	 */
	public List<VsnapCloudDeleteSession> getSnapshotDeleteSessionsForSnapshot(String partnerType, String partnerId, StorageSnapshot snapshot) {

		List<VsnapCloudDeleteSession> allCloudSnapshotDeleteSessions = getCloudSessionsFromCache(partnerType, partnerId);
		if (allCloudSnapshotDeleteSessions != null) {
			return allCloudSnapshotDeleteSessions;
		}
		allCloudSnapshotDeleteSessions = getListOfGenericCloudSnapshotDeleteSessions(partnerType, partnerId, snapshot);
		// A null fetch is not cached, so the next call queries again. The caller gets an empty
		// list rather than null.
		if (allCloudSnapshotDeleteSessions == null) {
			return Collections.emptyList();
		} else {
			// Add all cloud Session information to a cache. 
			addCloudDeleteSessionsToMap(allCloudSnapshotDeleteSessions, partnerType, partnerId);
		}
		return allCloudSnapshotDeleteSessions;
	}

	private void addCloudDeleteSessionsToMap(List<VsnapCloudDeleteSession> allCloudSnapshotDeleteSessions,String partnerType, String partnerId) {

		if(allCloudSnapshotDeleteSessions == null) {
			return;
		}
		logger.info(" Adding Vsnap cloud Delete Sessison to cache partnerType :::: " + partnerType + " partnerId ::::" + partnerId + "cloudDeleteSessionMap size "+cloudDeleteSessionMap.size());
		// An existing entry for the same key is replaced.
		cloudDeleteSessionMap.put(getCloudSessionMapKey(partnerType, partnerId), allCloudSnapshotDeleteSessions);
	}
	
	private List<VsnapCloudDeleteSession> getCloudSessionsFromCache(
			String partnerType, String partnerId) {
		logger.info(" Getting Vsnap cloud Delete Sessison to cache partnerType :::: " + partnerType + " partnerId ::::" + partnerId + "cloudDeleteSessionMap size "+cloudDeleteSessionMap.size());

		return cloudDeleteSessionMap.get(getCloudSessionMapKey(partnerType, partnerId));
	}

	/**
	 * Example: "cloud" and "7" give "cloud_7". Null parts become the text "null". Because the
	 * separator may also occur inside the parts, "cloud" with "a_b" and "cloud_a" with "b" both
	 * map to "cloud_a_b".
	 */
	private String getCloudSessionMapKey(String partnerType, String partnerId) {
		return partnerType+"_"+partnerId;
	}

	private interface LogDownloadFunction {
		public StorageFileDownloader download() throws StorageConnectionException;
	}

	/**
	 * Orders sessions newest first by time_started. Null sessions, and sessions with no start
	 * time, sort after all others.
	 */
	public class TimeComparator implements Comparator<VsnapCloudDeleteSession> {
		@Override
		public int compare(VsnapCloudDeleteSession o1, VsnapCloudDeleteSession o2) {
			if (o1 == null || o2 == null) {
				if (o1 == null) {
					return o2 == null ? 0 : 1;
				} else {
					return o2 == null ? -1 : 0;
				}
			}

			if (o1.getTime_started() == null) {
				return o2.getTime_started() == null ? 0 : 1;
			}
			if (o2.getTime_started() == null) {
				return -1;
			}
			// The arguments are reversed to give descending order.
			return o2.getTime_started().compareTo(o1.getTime_started());
		}

	}

	/**
	 * Throws StorageSnapshotDestroyException when partner_id, partnerType or snapshotId is null.
	 * The job log above runs before these checks.
	 */
	public void destroyCloudSnapshot(String partnerType, String partner_id, String snapshotId, StorageSnapshot cloudSnapshot)
			throws StorageSnapshotDestroyException, StorageSnapshotPendingException, StorageSnapshotLockedException,
			StorageSnapshotDeleteClonePresentException
	{ 
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.DELETE_CLOUD_SNAPSHOT_PARTNER_PARTNER_ID.toString(), new Object[] { snapshotId, partnerType, partner_id, getServer().getName() });
		if (partner_id == null) {
			throw new StorageSnapshotDestroyException(getStorage(), getServer(),
					"Failed to destroy cloud snapshot, cloud partner_id null. " , null);
		}
		if (partnerType == null) {
			throw new StorageSnapshotDestroyException(getStorage(), getServer(),
					"Failed to destroy cloud snapshot, cloud partner_type null. " , null);
		}

		if (snapshotId == null) {
			throw new StorageSnapshotDestroyException(getStorage(), getServer(),
					"Failed to destroy cloud snapshot, cloud snapshotId null. " , null);
		}

		String cloudAddress = cloudSnapshot.getCloudAddresss();

		List<VsnapCloudDeleteSession> snapshotDelSessions = getSnapshotDeleteSessionsForSnapshot(partnerType, partner_id, cloudSnapshot);

		// Getting delete sessions per snapshot
		if (snapshotDelSessions.size() >= 1) {
			if (snapshotDelSessions.size() > 1) {
				StringBuffer failedErroMessages=new StringBuffer();   
				// Null sessions are skipped. A pending session throws from inside the lambda,
				// which ends the stream and leaves the method without starting a new delete
				// session.
				snapshotDelSessions.stream().filter(s -> s != null).forEach(deleteSession -> {
					if ((deleteSession.getStatus().equalsIgnoreCase("Failed"))) {
						// The buffer is cleared before each append, so only the most recent failed
						// session's message survives the loop.
						failedErroMessages.delete(0, failedErroMessages.length());
						String failedMsg="Previous delete Session requests failed."
								+ "Cloud Snapshot delete Session " + deleteSession.getRemote_snap_name() + "Vsnap cloud session delete "
								+ deleteSession.getId() + "on cloud " + cloudAddress + "partner type " + partnerType+ " status " + deleteSession.getStatus()
								+ " reason "+ deleteSession.getMessage()   ;
						failedErroMessages.append(failedMsg);
						failedErroMessages.append("\n");
						logger.info(failedMsg.toString());
					} else if (deleteSession.getStatus().equalsIgnoreCase("completed")) {
						String msg =  " Snapshot " + cloudSnapshot.getName() + " snapshot id" + snapshotId
								+ " partner type " + partnerType + " partnerId " + partner_id + " on cloud "
								+ cloudAddress + " has cloud snapshot delete session on cloud"
								+ cloudAddress + " sessionId "
								+ deleteSession.getId() + " with status "
								+ deleteSession.getStatus() + ". ";
						LogUtil.jobLog(logger, msg);
						return ;
					} else if (deleteSession.getStatus().equalsIgnoreCase("pending")) {
						// Earlier failures are logged as a job warning only when a pending session
						// is found after them.
						if (failedErroMessages.length() > 0) {
							LogUtil.jobLogWarn(logger, failedErroMessages.toString());
						}
						String msg =  " Snapshot " + cloudSnapshot.getName() + " snapshot id" + snapshotId
						+ " partner type " + partnerType + " partnerId " + partner_id + " on cloud "
						+ cloudAddress + " has cloud snapshot delete session "
						+ deleteSession.getId() + " with status "
						+ deleteSession.getStatus() + ". ";
						LogUtil.jobLog(logger, msg);

						throw new StorageSnapshotPendingException(getStorage(), getServer(),
								msg,
								new Throwable("Snapshot deletion will progress in background")); 
					}
				});

				if (failedErroMessages.length() > 0) {
					LogUtil.jobDebugLogWarn(logger, failedErroMessages.toString());
				}
			}
		}

		logger.info("Starting cloud delete Session for snapshot " + snapshotId + "partner type "+ partnerType +" partnr_id " + partner_id +" on cloud " + cloudAddress);
		// Reaching here means no pending session was seen, so a new delete request is sent to the
		// partner.
		VsnapCloudDeleteSession vsnapCloudDeleteSession = startDeleteGenericCloudPartnerSnapshot(partnerType, partner_id , snapshotId);
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.CLOUD_SNAPSHOT_DELETE_SESSION_STARTED_SNAPSHOT_PARTNER_TYPE_PARTNERID_CLOUD_SESSION_CLOUD.toString(),
				new Object[] { snapshotId, partnerType, partner_id, cloudAddress, vsnapCloudDeleteSession.getId() });

		// This method never returns normally. Even a successful request is reported as pending,
		// because the deletion completes in the background.
		throw new StorageSnapshotPendingException(getStorage(), getServer(),
				" Sent Storage snapshot delete request  " + vsnapCloudDeleteSession.getId() + " for snapshot. "
						+ snapshotId + " on cloud " + cloudAddress +" partner type "+ partnerType +".",
						new Throwable(" Snapshot deletion will be in progress in background. "));

	}

	@Override
	public StorageSnapshot getSnapshot(String snapshotId, SnapshotGetParam snapshotParam)
			throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		StorageSnapshot snapshot = null;
		// A null parameter, or a null partner type, is replaced by a new parameter set to "vsnap",
		// and the caller's object is left unchanged.
		if (snapshotParam == null || snapshotParam.getPartnerType() ==null ) {
			snapshotParam = new SnapshotGetParam();
			snapshotParam.setPartnerType("vsnap");
		}
		// "cloud" and "archive" match in any case. Every other partner type is looked up as a
		// local vSnap snapshot.
		if (snapshotParam.getPartnerType().equalsIgnoreCase("cloud")) {
			snapshot = getGenericCloudSnapshotByType("cloud", snapshotParam.getPartnerId(), snapshotId, null);
		} else if (snapshotParam.getPartnerType().equalsIgnoreCase("archive")) {
			snapshot = getGenericCloudSnapshotByType("archive", snapshotParam.getPartnerId(), snapshotId, null);
		} else {
			try {
				snapshot = getVsnapStorageSnapshotById(snapshotId);
			} catch (Exception e) {
				throw new StorageSnapshotGetException(getStorage(), getServer(),
						"Failed to get Snapshot " + e.getMessage(), e);
			}
			// Only the vSnap branch turns a null result into StorageSnapshotNotFoundException and
			// wraps lookup errors.
			if (snapshot == null) {
				throw new StorageSnapshotNotFoundException(getStorage(), getServer(), snapshotId, null);
			}
		}
		return snapshot;
	}

}
