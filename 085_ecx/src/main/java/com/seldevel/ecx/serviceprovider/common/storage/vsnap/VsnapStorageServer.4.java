package com.seldevel.ecx.serviceprovider.common.storage.vsnap;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapSnapshotCreateParams;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapCloudSessionException;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudDeleteSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapShare;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSnapshot;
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
 * Storage server backed by a vSnap connection obtained from vsnapClient on every call. Local
 * snapshot and share lookups return null when nothing is found. Cloud and archive partner calls
 * check their partner arguments inside a try block, so those checks surface as the method's own
 * wrapped exception.
 */
public class VsnapStorageServer extends BaseStoragePathObject implements
		StorageServer, CommonStorageManagementServer {
	private static final Logger logger = LoggerFactory
			.getLogger(VsnapStorageServer.class);
	
	private VsnapStorageClient vsnapClient;
	private String storageName;
	
	 /**
	  * Substring matched against the vSnap error message to tell an already-pending delete apart
	  * from other delete failures.
	  */
	 public static String ALREADY_SCHEDULED_FOR_DELETION = "already scheduled for deletion";
	

	/**
	 * The storage snapshot id is combined with this server's id to form the vSnap object id.
	 * Returns null only when vSnap reports the object missing; other errors propagate.
	 */
	public StorageSnapshot getVsnapStorageSnapshotById(String storageSnapshotId) {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		String snapshotId = VsnapCommonUtil.getObjectIdFromPk("snapshot", getId(),
				storageSnapshotId);
		VsnapSnapshot vSnapshot = null;
		try {
			vSnapshot = conn.getObject("snapshot", snapshotId, null,
					VsnapSnapshot.class, Boolean.TRUE);
		} catch (VsnapObjectNotFoundException e) {
			logger.info("Storage snapshot with id : " + storageSnapshotId
					+ " not found");
			return null;
		}
		StorageSnapshot snapshot = new VsnapStorageSnapshot(this, vSnapshot);
		return snapshot;
	}

	/**
	 * Returns null when no snapshot with this name is found. The log text says "id" but holds the
	 * name.
	 */
	public StorageSnapshot getVsnapStorageSnapshotByName(String snapshotName) {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", snapshotName);
		VsnapSnapshot vSnapshot = null;
		try {
			vSnapshot = conn.getObject("snapshot", null, params,
					VsnapSnapshot.class, Boolean.TRUE);
		} catch (VsnapObjectNotFoundException e) {
			logger.info("Storage snapshot with id : " + snapshotName
					+ " not found " + e.getMessage());
			return null;
		}
		StorageSnapshot snapshot = new VsnapStorageSnapshot(this, vSnapshot);
		return snapshot;
	}


	/**
	 * A null volumeId lists every snapshot on the server; otherwise only that volume's snapshots.
	 * A null list from the server yields null, not an empty array. Array order follows the
	 * server's list.
	 */
	public StorageSnapshot[] getVsnapStorageSnapshots(String volumeId) {
		VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
		List<VsnapSnapshot> snapshots = null;
		Map<String, Object> params = new HashMap<>();
		if (volumeId != null) {
			snapshots = connect.getObjectListOnObject("volume", volumeId,
					"snapshot", params, VsnapSnapshot.class, Boolean.TRUE);
		} else {
			snapshots = connect.getObjectList("snapshot", params,
					VsnapSnapshot.class, Boolean.TRUE);
		}
		if (snapshots == null)
			return null;
		StorageSnapshot[] storageSnapshots = new StorageSnapshot[snapshots
				.size()];
		int i = 0;
		for (VsnapSnapshot snapshot : snapshots) {
			VsnapStorageSnapshot vStoragePool = new VsnapStorageSnapshot(this,
					snapshot);
			storageSnapshots[i++] = vStoragePool;
		}
		return storageSnapshots;
	}

	/**
	 * With a null name, no name is set on the create parameters.
	 */
	public StorageSnapshot createVsnapStorageSnapshot(String volumeId,
			String snapshotName) {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();

		VsnapSnapshotCreateParams param = new VsnapSnapshotCreateParams();
		if (snapshotName != null)
			param.setName(snapshotName);

		Map<String, Object> queryParams = new HashMap<String, Object>();
		VsnapSnapshot snapshot = conn.createTargetObjectOnBaseObject("volume",
				volumeId, "snapshot", null, param, VsnapSnapshot.class,
				queryParams, Boolean.TRUE);
		VsnapStorageSnapshot storageSnapshot = new VsnapStorageSnapshot(this,
				snapshot);
		return storageSnapshot;
	}

	public StorageSnapshot[] getCloudSnapshots(String partner_id, String volumeId)
			throws StorageVolumeGetException {
		StorageSnapshot[] storageSnapshot=getGenericCloudSnapshots("cloud", partner_id, volumeId);
		return storageSnapshot;
	}

	public StorageSnapshot[] getArchiveSnapshots(String partner_id, String volumeId)
			throws StorageVolumeGetException {
		StorageSnapshot[] storageSnapshot=getGenericCloudSnapshots("archive", partner_id, volumeId);
		return storageSnapshot;
	}

	public StorageSnapshot[] getGenericCloudSnapshots(String partner_type,String partner_id, String volumeId)
			throws StorageVolumeGetException {
		try {
			if (partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
						"Unable to get snapshots, cloud partner id not specified",
						null);
			}
			if (partner_type == null) {
				throw new StorageException(getStorage(), getServer(),
						"Unable to get snapshots, cloud partner type not specified",
						null);
			}
			
			VsnapStorageConnection connect = this.vsnapClient
					.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			if (volumeId != null) {
				params.put("vol_id", volumeId);
			}
			if(partner_type != null ){
				params.put("partner_type", partner_type);
			}

	 		 List<VsnapSnapshot> snapList = connect.getObjectListOnObject("partner", partner_id,
	 				 "snapshot",params, VsnapSnapshot.class, Boolean.TRUE );
	 		 StorageSnapshot[] storageSnapshots = new StorageSnapshot[snapList.size()];
			int i = 0;
			for (VsnapSnapshot snapshot : snapList) {
				// Each element is wrapped using the partner type the server reports for that
				// snapshot, not the partner_type that was requested.
				VsnapStorageSnapshot vStorageSnapshot = makeStorageSnapshot(snapshot.getPartner_type(), snapshot);
				storageSnapshots[i++] = vStorageSnapshot;
			}
			return storageSnapshots;
		}

		catch (Exception e) {
			throw new StorageVolumeGetException(getStorage(), getServer(),
					"Failed to get snapshots for storage server. " + e.getMessage(),
					e);
		}
	}

	
	public StorageSnapshot getGenericCloudSnapshotByType(String partner_type, String partner_id, String snapshotId ,String snapshotName)
			throws StorageSnapshotGetException, StorageSnapshotNotFoundException {
		
		try {
			if ( partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
						" Unable to get snapshot ,Cloud partner id is null ",null);
			}
			if ( partner_type == null) {
				throw new StorageException(getStorage(), getServer(),
						" Unable to get cloud snapshot ,Cloud partner type is null ",null);
			}
			 VsnapStorageConnection connect = this.vsnapClient.getvSnapConnection();
			 
			 Map<String, Object> params = new HashMap<>();
			 
			 if(snapshotId != null){
				 // The snapshot id is converted with a null server id here, unlike the local
				 // lookup by id, which passes getId().
				 String vsnapSnapId = VsnapCommonUtil.getObjectIdFromPk("snapshot",null,snapshotId);
				 params.put("id", vsnapSnapId);
			 }
			 
			 if(snapshotName != null)
			 {
				 params.put("name", snapshotName);
			 }

			 
			 if(partner_type != null){
				 params.put("partner_type", partner_type);
			 }
	 		 VsnapSnapshot snap = connect.getObjectOnObject("partner",
	 				partner_id, "snapshot", null, params,
	 				VsnapSnapshot.class, Boolean.TRUE);
	  		logger.info(" Cloud snapshot returned for "+snapshotId + " name "+snapshotName +" partner Type "+partner_type);
	  		// Wrapped with the requested partner_type, not the type on the returned snapshot.
	  		StorageSnapshot snapshot = makeStorageSnapshot(partner_type,snap);
	 		return snapshot;
		} catch (VsnapObjectNotFoundException e) {
			throw new StorageSnapshotNotFoundException(getStorage(), getServer(),e.getMessage(),e);
		} catch (Exception e) {
	logger.info("Failed to get cloud snapshot reason ::: "+e);
	 throw new StorageSnapshotGetException(getStorage(), getServer()," Failed to get storage snapshot for server. "+ e.getMessage(), e);
		}
	}
	
	/**
	 * Partner type, partner id and volume id are all required. Force and deleteRelationships are
	 * always sent. Any failure, including these checks, is rethrown as VsnapCloudSessionException.
	 */
	public void deleteGenericCloudVolume(String partner_type, String partner_id, String volumeId,boolean forced,boolean deleteRelationships)
		throws VsnapCloudSessionException {
		 try {
			 if (partner_id == null) {
					throw new StorageException( getStorage(), getServer(),
							"Unable to remove snapshot, cloud partner id not specified",
							null);
				}
			 if (partner_type == null) {
					throw new StorageException(getStorage(), getServer(),
							"Unable to remove snapshot, cloud partner type not specified",
							null);
				}		
			  if(volumeId == null){
			    throw new StorageException(getStorage(), getServer(),"Unable to delete cloud volume , volume Id is null", null);
			  }
		      
			 Map<String, Object> params = new HashMap<String, Object>();
			 
			 if(partner_type != null ){
				 params.put("partner_type", partner_type);
			 }
		     params.put("force", forced);
			 params.put("deleteRelationships", deleteRelationships);
			 VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			 conn.deleteObjectWithQueryString("partner", partner_id, "volume",
					 volumeId,null, params, Boolean.TRUE);
			
			 return;
		} catch (Exception e) {
			throw new VsnapCloudSessionException( " Failed to start delete storage snapshot on vSnap cloud server. "+ e.getMessage(), e);
		}
	}
	
	public VsnapCloudDeleteSession startDeleteGenericCloudPartnerSnapshot(
			String partner_type, String partner_id , String snap_version)
			throws VsnapCloudSessionException, StorageSnapshotLockedException,
			StorageSnapshotDestroyException,StorageSnapshotDeleteClonePresentException, StorageSnapshotPendingException {
				try {
					
					if (partner_id == null) {
						throw new StorageException(getStorage(), getServer(),
								"Unable to get snapshot, cloud partner id is not specified",
								null);
					}
					if (partner_type == null) {
						throw new StorageException(getStorage(), getServer(),
								"Unable to get snapshot, cloud partner type is not specified",
								null);
					}
					
				  	 Map<String, Object> queryParams = new HashMap<>();
				  	 // The action=delete query parameter is sent only when a snapshot version is
				  	 // given.
				  	 if(snap_version != null)
				  		 queryParams.put("action", "delete");
				  	
				  	
				  	 if(partner_type != null)
				  	 {
				  		queryParams.put("partner_type", partner_type);
				  	 }
				  	
			              VsnapStorageConnection connect = vsnapClient.getvSnapConnection();

			              VsnapCloudDeleteSession cloudSnapDeleteSession = connect.deleteObjectOnBaseObject(
								"partner", partner_id, "snapshot",snap_version,null,
								VsnapCloudDeleteSession.class,
								queryParams, 
								Boolean.TRUE);
						logger.info(" Start deleting cloud session with id "+cloudSnapDeleteSession.getId());
							return cloudSnapDeleteSession;
				} catch (Exception e) {
					// Error messages are classified by substring, in this order: locked, then
					// delete error mentioning clones, then delete error already scheduled. A clone
					// error that also says already scheduled is therefore reported as
					// clone-present. Anything unmatched, including the partner checks above,
					// becomes StorageSnapshotDestroyException.
					if (e.getMessage().contains("SnapshotLockedError")) {
						throw new StorageSnapshotLockedException( 
								getStorage(), getServer(), e.getMessage(), e);
					} else if (e.getMessage().contains("SnapshotDeleteError")
							&& e.getMessage().contains("clones")) {
						throw new StorageSnapshotDeleteClonePresentException(
								getStorage(), getServer(), e.getMessage(), e);
					}
				else if (e.getMessage().contains("SnapshotDeleteError")
							&& e.getMessage().contains(ALREADY_SCHEDULED_FOR_DELETION)){
						logger.info("Cloud Snapshot "+snap_version + " partnerId "+partner_id +" partnerType "+partner_type + " already scheduled for deletion on Vsnap");
						throw new StorageSnapshotPendingException( 
								getStorage(), getServer(), e.getMessage(), e);
					}
					else {
						throw new StorageSnapshotDestroyException( 
								getStorage(), getServer(),"Failed to start delete storage snapshot on vSnap cloud server. "+ e.getMessage(), e);
					}
				}

		}

		// Orders sessions by start time, newest first; nulls sort last.
		public class TimeComparator implements Comparator<VsnapCloudDeleteSession> {

		@Override
		public int compare(VsnapCloudDeleteSession o1, VsnapCloudDeleteSession o2) {
			if(o1 == null || o2==null) {
				if(o1 == null)
					return (o2==null?0:1);
				if(o2 == null)
					return -1;
				else
					return 0;
			}
			if(o1.getTime_started()==null) {
				return (o2.getTime_started()==null?0:1);
			}

			if(o2.getTime_started()==null) {
				return -1;
			}
			return o2.getTime_started().compareTo(o1.getTime_started());
		}
	}
	
	
	/**
	 * Only the partner id is required here. A failure fetching the session is rethrown as
	 * VsnapCloudSessionException.
	 */
	public VsnapCloudDeleteSession getGenericCloudSessionBySessionId(String partner_type, String partner_id, String session_id)
			throws VsnapCloudSessionException
	{
		try {
			if (partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
						"Unable to get snapshot delete session, cloud partner id not specified",
						null);
			}
			Map<String, Object> params = new HashMap<>();
		
			
			if (partner_type != null){
				params.put("partner_type", partner_type);
			}
			
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();

			VsnapCloudDeleteSession vsnapCloudSessions = connect.getObjectOnObject(
					"partner", partner_id, "session", session_id, null, VsnapCloudDeleteSession.class, Boolean.TRUE);
			return vsnapCloudSessions;
	} catch (Exception e) {
		throw new VsnapCloudSessionException(
						"Failed to get storage vSnap cloud sessions. " + e.getMessage(),
						e);
	}
	}
	
	
	public List<VsnapCloudDeleteSession> getListOfGenericCloudSnapshotDeleteSessions(String partnerType, String partner_id, StorageSnapshot snapshot) throws VsnapCloudSessionException {
		List<VsnapCloudDeleteSession> snapshotDelSessions = new ArrayList<VsnapCloudDeleteSession>();
		logger.info("Getting cloud session from live vsnap :::");
		try {
			if (partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
						"unable to get snapshot delete Session ,Cloud partner id null",
						null);
			}
			if (partnerType == null) {
				throw new StorageException(getStorage(), getServer(),
						"unable to get snapshot delete Session ,Cloud partner type null",
						null);
			}
			
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			params.put("partner_type",partnerType);
			List<VsnapCloudDeleteSession> vsnapCloudSessions = connect.getObjectListOnObject("partner", partner_id, "session", params, VsnapCloudDeleteSession.class, Boolean.TRUE);
			// A null list from the server is treated the same as no sessions.
			if(vsnapCloudSessions == null){
				return Collections.emptyList();
			}
			
			// A session is kept only if its partner id matches (ignoring case), its snap_version
			// equals the snapshot's id and its action is "delete". Each kept session is written to
			// the job log before being added.
			for(VsnapCloudDeleteSession cloudSnapDeleteSession : vsnapCloudSessions){
			    if(cloudSnapDeleteSession.getPartner_id().equalsIgnoreCase(partner_id)){
			        if(cloudSnapDeleteSession.getSnap_version().equalsIgnoreCase(snapshot.getId()) && cloudSnapDeleteSession.getAction().equalsIgnoreCase("delete"))
			        {
			        	LogUtil.jobLog( logger, LogUtil.LogType.INFO,null,  LogMessages.SNAPHOT_DELETE_SESSION_SNAPSHOT_SESSION_PARTNER_TYPE_STATUS_MESSAGE_REQUEST_TIME.toString(),
			    				 new Object[] { snapshot.getName(),
			    				        		cloudSnapDeleteSession.getId(),
			    				        		cloudSnapDeleteSession.getPartner_type(),
			    				        		cloudSnapDeleteSession.getStatus(),
			    				        		cloudSnapDeleteSession.getMessage(),
			    				        		cloudSnapDeleteSession.getTime_queued()});
			            snapshotDelSessions.add(cloudSnapDeleteSession);
			        }
			    }
			}
			
			// Returns the shared immutable empty list rather than the working list, so callers
			// must not add to an empty result.
			if(snapshotDelSessions == null || snapshotDelSessions.size()<1){
				return Collections.emptyList();
			}
			
		// sorting the sessions by start time, descending order
			Collections.sort(snapshotDelSessions,  new TimeComparator());
			return snapshotDelSessions;
		}
		catch (Exception e) {
					throw new VsnapCloudSessionException(
									"Failed to get storage vSnap cloud sessions. " + e.getMessage(),
									e);
				}
	}
	
	/**
	 * Sends a cancel action on the session. Failures, including a missing partner id or type, are
	 * logged at info and not rethrown, so the caller gets no signal either way.
	 */
	public void destoryCloudPartnerSession(String partner_type, String partner_id, String session_id, String action)
	{

		try {
			if (partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
						"Unable to get snapshot delete session, cloud partner id not specified",
						null);
			}
			if (partner_type == null) {
				throw new StorageException(getStorage(), getServer(),
						"Unable to get snapshot delete session, cloud partner type not specified",
						null);
			}
			
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			params.put("action", "cancel");
			
			if (partner_type != null){
				params.put("partner_type", partner_type);
			}
			
			connect.createTargetObjectOnBaseObject("partner", partner_id, "session", session_id, params,
					VsnapCloudDeleteSession.class, null, Boolean.TRUE);
			
	} catch (Exception e) {
		logger.info("Failed to get storage vSnap cloud sessions. " +
						e.getMessage());
	}
}

	/**
	 * Lists every share on the server and matches the volume's vSnap id, ignoring case. The first
	 * match is fetched again by share id. Returns null when nothing matches or on any error.
	 */
	public VsnapShare getVsnapShare(String volumeId) {
		try
		{
		VsnapShare share = null;
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		String volId = VsnapCommonUtil.getObjectIdFromPk("volume",
				getId(), volumeId);
		Map<String, Object> params = new HashMap<String, Object>();
		List<VsnapShare> vShares = conn.getObjectList("share", params,
				VsnapShare.class, Boolean.TRUE);
		for (VsnapShare vShare : vShares) {
			if (vShare.getVolume_Id().equalsIgnoreCase(volId)) {
				share = conn.getObject("share", vShare.getShare_id(), null,
						VsnapShare.class, Boolean.TRUE);
				return share;
			}
		}
		return null;
		}
		catch(Exception e)
		{
			logger.info("Failed to get storage share for the volume with ID " + volumeId + " on storage " + storageName + " " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Only cloud-type shares on the partner are searched. The loop does not stop at a match, so
	 * with several matches the last one is returned. Errors are logged and give null.
	 */
	public VsnapShare getCloudShare(String volumeId, String partnerId) {
		try {
			VsnapShare share = null;
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String volId = VsnapCommonUtil.getObjectIdFromPk(
					"volume", getId(), volumeId);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", "cloud");
			List<VsnapShare> vShares = conn.getObjectListOnObject(
					"partner", partnerId, "share", params,
					VsnapShare.class, Boolean.TRUE);
			for (VsnapShare vShare : vShares) {
				if (vShare.getVolume_Id().equalsIgnoreCase(volId)) {

					share = getShareShareId(vShare.getShare_id(), partnerId, "cloud");
				}
			}
			return share;

		} catch (Exception e) {
			logger.info("Failed to get storage share for the volume with ID "
					+ volumeId + " on storage " + storageName + " "
					+ e.getMessage());
			return null;
		}
	}
	
	/**
	 * No try block here, so connection errors propagate; the share lookups that call this catch
	 * them.
	 */
	public VsnapShare getShareShareId(String shareId, String partnerId, String partnerType){
		VsnapShare share = null;
		VsnapStorageConnection 	conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("partner_type",partnerType);
		VsnapShare vShare = conn.getObjectOnObject("partner", partnerId, "share", shareId, params, VsnapShare.class, Boolean.TRUE);
		return vShare;
	}
	
	/**
	 * Same lookup as the cloud variant, restricted to archive-type shares.
	 */
	public VsnapShare getArchiveShare(String volumeId, String partnerId) {
		try {
			VsnapShare share = null;
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String volId = VsnapCommonUtil.getObjectIdFromPk(
					"volume", getId(), volumeId);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", "archive");
			List<VsnapShare> vShares = conn.getObjectListOnObject(
					"partner", partnerId, "share", params,
					VsnapShare.class, Boolean.TRUE);
			for (VsnapShare vShare : vShares) {
				if (vShare.getVolume_Id().equalsIgnoreCase(volId)) {

					share = getShareShareId(vShare.getShare_id(), partnerId, "archive");
				}
			}
			return share;

		} catch (Exception e) {
			logger.info("Failed to get storage share for the volume with ID "
					+ volumeId + " on storage " + storageName + " "
					+ e.getMessage());
			return null;
		}
	}
	
	/**
	 * Overload taking the partner type. Returns the listed share object itself, without fetching
	 * it again by share id. The last match wins.
	 */
	public VsnapShare getArchiveShare(String volumeId, String partnerType, String partnerId) {
		try {
			VsnapShare share = null;
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String volId = VsnapCommonUtil.getObjectIdFromPk(
					"volume", getId(), volumeId);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", partnerType);
			List<VsnapShare> vShares = conn.getObjectListOnObject(
					"partner", partnerId, "share", params,
					VsnapShare.class, Boolean.TRUE);
			for (VsnapShare vShare : vShares) {
				if (vShare.getVolume_Id().equalsIgnoreCase(volId)) {

					share = vShare;
				}
			}
			return share;

		} catch (Exception e) {
			logger.info("Failed to get storage share for the volume with ID "
					+ volumeId + " on storage " + storageName + " "
					+ e.getMessage());
			return null;
		}
	}

	public VsnapStorageVolumeMounter getVolumeMounter(
			VsnapStorageVolume storageVolume, String shareType) {
		VsnapStorageVolumeMounter storageVolumeMounter = new VsnapStorageVolumeMounter(
				this, storageVolume,shareType);
		return storageVolumeMounter;
	}
	
}
