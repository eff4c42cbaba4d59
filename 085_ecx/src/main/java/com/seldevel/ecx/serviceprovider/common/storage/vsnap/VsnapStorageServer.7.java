package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerConnectException;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCompletedAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.SPPRestClient;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaPartnerParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaSessionParam;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaPartner;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapStorageResp;
import com.seldevel.ecx.ssh.SshUtils;
import com.syncsort.dp.xsb.commons.LogUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * vSnap storage server that manages replication partners and sessions over a vSnap connection,
 * using SPP for storage host keys and certificates.
 */
public class VsnapStorageServer extends BaseStoragePathObject implements StorageServer, CommonStorageManagementServer {
	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageServer.class);
	
	private VsnapStorageClient vsnapClient;
	private String storageName;

	/**
	 * A new SPP client is created on each call; the stored host key may be null or empty, which
	 * upgradePartner handles.
	 */
	private String getHostKeyByStorageId(String storageId) {
		SPPRestClient sppClient = new SPPRestClient();
		VsnapStorageResp storage = sppClient.getStorage(storageId);
		logger.info("Storage host key: " + storage.getKey());
		return storage.getKey();
	}

	private String getCertificatesStringByStorageId(String storageId) {
		SPPRestClient sppClient = new SPPRestClient();
		return sppClient.getVsnapStorageCertificateString(storageId);
	}

	/**
	 * Same as getCertificatesStringByStorageId, but for this server's own storage id.
	 */
	private String getCertificatesString() {
		SPPRestClient sppClient = new SPPRestClient();
		return sppClient.getVsnapStorageCertificateString(getStorageId());
	}

	public VsnapReplicaPartner updateVsnapPartner(String partnerType, String partnerId, VsnapReplicaPartnerParam vsnapReplicaPartnerParam) throws StorageOffloadException {
		try {
			// Thrown inside the try, so callers see it wrapped as StorageOffloadException.
			if (vsnapReplicaPartnerParam == null)
				throw new Exception("Replica peer param provided is not specified");
			logger.info("updating partner Id "+partnerId);
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			// A null partner type defaults to vsnap, so partner_type is always sent.
			if(partnerType == null)
				partnerType = "vsnap";
			Map<String, Object> queryParams = new HashMap<String, Object>();
			if(partnerType != null)
			queryParams.put("partner_type", partnerType);
			VsnapReplicaPartner partner = conn.modifyObject("partner", partnerId, vsnapReplicaPartnerParam, VsnapReplicaPartner.class, queryParams, true);
			return partner;
		} catch (Exception e) {
			logger.info("reason updating of vsnap replication failed ::: "+ e);
			throw new StorageOffloadException(getStorage(), getServer(), "Failed to upgrade Vsnap replication partner "+ e.getMessage(), e);
		}
	}
	
	/*
	 * Upgrade the replication partners: set the correct SSH host key and certificates for each replication partner.
	 * A missing host key is fetched from the partner's host address on the default SSH port (22).
	 */
	public void upgradePartner(Map<String, String> systemIdToStorageIdMap){
		try{
			logger.info("Upgrading replication partner(s) belonging to "+getName() + " Id: "+ getStorageId());
			StorageReplicaPartner[] partners = (StorageReplicaPartner[])getReplicaPartners("vsnap");
			if(partners.length == 0){
				logger.info("No partner for " + getName() + " Id: "+ getStorageId() + ", skip it.");
				return;
			}
			logger.info("Total "+ partners.length + " replication partner(s) to check.");
			for(StorageReplicaPartner partner : partners){
				// The cast holds because getReplicaPartners wraps every entry in
				// VsnapStorageReplicaPartner.
				VsnapStorageReplicaPartner vPartner = (VsnapStorageReplicaPartner)partner;
				logger.info("Handling partner " + vPartner.getPartnerId());
				if(!(systemIdToStorageIdMap.containsKey(vPartner.getPartnerId()))){
					logger.info("No partner " + vPartner.getPartnerId() + " found !");
					return;
				}
				String targetStorageId = systemIdToStorageIdMap.get(vPartner.getPartnerId());
				logger.info("The parnter " + vPartner.getPartnerId()+"'s storageId is " + targetStorageId);
				String certSPP = getCertificatesStringByStorageId(targetStorageId);
				String certVsnap = vPartner.getCertificates();
				String hostKey = getHostKeyByStorageId(targetStorageId);
				String hostKeyType = getHostKeyTypeByStorageId(targetStorageId);
				String hostAddress = getHostAddressByStorageId(targetStorageId);
				logger.info("Updating " + hostAddress + ", "+ hostKey + ", " + hostKeyType);
				
				// No update is sent only when a host key is already known and both certificates
				// match after trimming, so whitespace differences alone never trigger an update.
				if((hostKey != null && !hostKey.isEmpty()) && certSPP.trim().equals(certVsnap.trim())){
					logger.info("Nothing needed to do for" + vPartner.getPartnerId());
				}else{
					VsnapReplicaPartnerParam repParam = new VsnapReplicaPartnerParam();
					// A host key is fetched from the partner's host over port 22 only when none is
					// known; the fetched type replaces the stored type so key and type stay
					// paired.
					if(hostKey == null || hostKey.isEmpty()){
						int port = 22;
						SshUtils.ServerHostKey shk = SshUtils.getKey(hostAddress, port);
						if (shk == null)
						{
							throw new ApplicationServerConnectException(hostAddress, String.valueOf(port), "Failed to connect to server");
						}
						hostKey = shk.getKey();
						hostKeyType = shk.getType();
						repParam.setRemote_host_key(hostKey);//New host key
						repParam.setRemote_host_key_type(hostKeyType);//New host key type
						logger.info("Updating with new host keys " + hostAddress + ", "+ hostKey + ", " + hostKeyType);
					}
					
					// The parameter carries only the fields that changed; the certificate known to
					// SPP takes priority over the one the vSnap partner reports.
					if(!certSPP.trim().equals(certVsnap.trim())){
						repParam.setRemote_certificates(certSPP);//Certificate from SPP  
						logger.info("Updating with a new certificate " + certSPP);
					}
					// The partner's own storage type is sent as partner_type for the update.
					updateVsnapPartner(vPartner.getStorageType(),vPartner.getPartnerId(), repParam);
					logger.info("The parnter " + vPartner.getPartnerId() + " is upgraded successfully!");
				}
			}
		}catch(Exception e){
			 // Every failure ends here and is only logged, so callers never see an exception from
			 // the upgrade.
			 LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REPLICATION_UPGRADE_CERT_FAILED.toString(), new Object[] {getName()});
			logger.info("Exception occured as upgrade partner of " + getName() + " Id: "+ getStorageId() + " " + e.getMessage());

		}
	}
	
	public StorageReplicaPartner[] getReplicaPartners(String partnerType) throws StorageConnectionException, StorageException 
	{
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			// A null partner type defaults to vsnap; the returned array keeps the order of the
			// server's list.
			if(partnerType == null)
				partnerType = "vsnap";
			params.put("partner_type", partnerType);
			List<VsnapReplicaPartner> partners = connect.getObjectList("partner", params, VsnapReplicaPartner.class, false);

			StorageReplicaPartner[] storageReplicaPartners = new StorageReplicaPartner[partners.size()];
			int i = 0;
			for(VsnapReplicaPartner partner : partners){
				StorageReplicaPartner vStorageReplicaPartner = new VsnapStorageReplicaPartner(this, partner);
				storageReplicaPartners[i++] = vStorageReplicaPartner;
			}
			return storageReplicaPartners;
		}catch (Exception e) {
			throw new StorageException(this.getStorage(), this.getServer(), "Failed to get replication partner on server " + storageName + " " + e.getMessage(), e);
		}
	}


	public List<String> getReplicaPartnerIds(String partnerType) throws StorageConnectionException, StorageException 
	{
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			// A null partner type defaults to vsnap; only the partner ids are collected, in the
			// server's order.
			if(partnerType == null)
			   partnerType = "vsnap";
			params.put("partner_type", partnerType);
			ArrayList<String> vReplicaParterns = new ArrayList<String>();
			List<VsnapReplicaPartner> partners = connect.getObjectList("partner", params, VsnapReplicaPartner.class, false);
			for(VsnapReplicaPartner partner : partners){
				vReplicaParterns.add(partner.getId());
			}
			return vReplicaParterns;
		}catch (Exception e) {
			throw new StorageException(this.getStorage(), this.getServer(), "Failed to get replication partner on server " + storageName + " " +e.getMessage(), e);
		}
	}

	public List<VsnapReplicaSession> getReplicaSessions(String partnerType) throws StorageConnectionException, StorageException 
	{
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			// A null partner type defaults to vsnap.
			if(partnerType == null)
			   partnerType = "vsnap";
			params.put("partner_type", partnerType);
			List<VsnapReplicaSession> sessions = connect.getObjectList("session", params, VsnapReplicaSession.class, true);
			return sessions;
		}catch (Exception e) {
			throw new StorageException(this.getStorage(), this.getServer(), "Failed to get storage replication sessions on server " + storageName + e.getMessage() , e);
		}
	}
	
	public VsnapReplicaSession getReplicaSession(String replicaSessionId, String partnerType) 
	{
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			// The vSnap object id is built from this server's id and the given session id.
			String repSessionId = VsnapCommonUtil.getObjectIdFromPk("session", getId(), replicaSessionId);
			Map<String, Object> params = new HashMap<String, Object>();
			// partner_type is sent only for cloud or archive; null falls back to vsnap, and any
			// other non-null value (including "vsnap") sends no partner_type at all.
			if (partnerType != null)
			{
				if(partnerType.equalsIgnoreCase("cloud") || partnerType.equalsIgnoreCase("archive"))
					params.put("partner_type", partnerType);
			}else{
					params.put("partner_type", "vsnap");
			}
			VsnapReplicaSession vReplicaSession = conn.getObject("session", repSessionId, params, VsnapReplicaSession.class, false);
			return  vReplicaSession;
		}catch (Exception e) {
			// Every failure, including a missing session, ends as null;
			// waitAnCheckReplicaSessionAbrorted treats null as an abort failure.
			logger.info("Failed to get storage replica for volumeId "+ replicaSessionId +" on storage "+ storageName + e.getMessage());
			return null;
		}
	}


	public VsnapReplicaSession startReplicaSession(String replicaSessionId, VsnapReplicaSessionParam params, String partnerType) throws StorageException{
		try {
			logger.info("Start replica partner ,partner type is " + partnerType);
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			// The object id is derived before params is checked, so a null params still fails with
			// the StorageException below.
			String repSessionId = VsnapCommonUtil.getObjectIdFromPk("session", getId(), replicaSessionId);
			if (params == null) 
				throw new StorageException(this.getStorage(), this.getServer(), "Failed to get Storage replication sessions on the Server " + this.storageName, null);
			// Unlike getReplicaSession, partner_type is always sent here, defaulting to vsnap.
			if(partnerType == null)
				partnerType = "vsnap";
			Map<String, Object> queryParams = new HashMap<String, Object>();
			queryParams.put("partner_type", partnerType);
			VsnapReplicaSession vReplicaSession = conn.createTargetObjectOnBaseObject("relationship", repSessionId, "session", null, params, VsnapReplicaSession.class, queryParams, true);
			logger.info("Start replica session created :: replica sessionId is "+ vReplicaSession.getReplicaSession_id() + " partnerType "+ partnerType) ;
			return vReplicaSession;
		}catch (Exception e) {
			logger.info("Failed to get Storage start replica session for "+ replicaSessionId +" on storage "+ storageName + e);
			throw new StorageException(getStorage(), this.getServer(), "Failed to get storage replication session for server " + storageName + " replication session id " + replicaSessionId + e.getMessage(), e);
		}
	}

	public void deleteReplicationPartner(String replicaPartnerId, String partnerType)
	{
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();	
			Map<String, Object> params = new HashMap<String, Object>();
			if(partnerType == null)
			  	partnerType = "vsnap";
			params.put("partner_type", partnerType);
			
			String partner_Id = VsnapCommonUtil.getObjectIdFromPk("partner", getId(), replicaPartnerId);
			conn.deleteObject("partner", partner_Id, null, params, true);
		} catch (VsnapObjectNotFoundException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VSNAP_REPLICA_PARTNER_OBJECT_NOT_FOUND_ID.toString(), new Object[] {replicaPartnerId, e.getMessage()});
		}
	}

	public void deleteReplicationRelationship(String replicaRelationshipId, String partnerType, boolean preserveReplica)throws  StorageReplicationDeleteException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> queryParams = new HashMap<String, Object>();
			if(preserveReplica)
			   queryParams.put("preserve_replica", true);
			queryParams.put("partner_type", partnerType);
			// force is always sent; preserve_replica is added only when requested, and partnerType
			// is passed as given, even null.
			queryParams.put("force", true);
			String relationship_Id = VsnapCommonUtil.getObjectIdFromPk("relationship",getId(), replicaRelationshipId);
			conn.deleteObject("relationship", relationship_Id, null, queryParams, true);
		}catch (VsnapObjectNotFoundException e) {
			logger.info("Failed to deleted storage replication "+e);
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VSNAP_REPLICA_RELATIONSHIP_OBJECT_NOT_FOUND.toString(), new Object[] {replicaRelationshipId, e.getMessage()});
			throw new StorageReplicationDeleteException(this.getStorage(), this.getServer(),"Failed to delete Storage Replication "+ e.getMessage(), e);
		}
	}


	/*
	 * Deletes the replica session on the vSnap device.
	 */
	public void deleteReplicationSession(String replicaSessionId) throws  StorageReplicationDeleteException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String relationship_Id = VsnapCommonUtil.getObjectIdFromPk("session", getId(), replicaSessionId);
			// No query parameters are sent, so no partner_type applies to the session delete.
			conn.deleteObject("session", relationship_Id,  null, null, true);
		}catch (VsnapObjectNotFoundException e) {
			logger.info("Failed to delete Storage Replication Session "+e);
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VSNAP_REPLICA_SESSION_OBJECT_NOT_FOUND.toString(), new Object[] {replicaSessionId, e.getMessage()});
			throw new StorageReplicationDeleteException(this.getStorage(), this.getServer(),"failed to deleted Storage Replication Session "+ e.getMessage(), e);
		}
	}

	public VsnapReplicaSession cancelReplicaSession(String replicaSessionId, String partnerType) throws StorageReplicationGetException, StorageOffloadException, StorageReplicationCompletedAbortException  {
		try
		{
			// Thrown inside the try, so the catch below rewraps it: as StorageOffloadException for
			// a cloud partner, otherwise as a new StorageReplicationGetException.
			if (replicaSessionId == null) {
				throw new StorageReplicationGetException(getServer(), "Replication sessionId not specified", null);
			}
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("action","cancel");
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> queryParams = new HashMap<String, Object>();
			if(partnerType == null)
          		partnerType = "vsnap";
			queryParams.put("partner_type", partnerType);
			
			VsnapReplicaSession session = conn.createTargetObjectOnBaseObject("session", replicaSessionId, null, null, param, VsnapReplicaSession.class,  queryParams, true);
			// The cancel is only requested above; this waits for the session to report FAILED, and
			// a timeout or lookup failure is rewrapped by the catch below.
			waitAnCheckReplicaSessionAbrorted(replicaSessionId, partnerType);
			return session;
		}
		catch(Exception e){
			logger.info("reason creation of vsnap replication failed ::: "+ e);
			// This text match is the only way an already completed session is told apart from
			// other failures, so it has to match the server's wording exactly; it applies to both
			// cloud and vsnap partners.
			if(e.getMessage() != null && e.getMessage().contains("status COMPLETED does not support this operation: cancel")){
				if("cloud".equalsIgnoreCase(partnerType))
					throw new StorageReplicationCompletedAbortException(this.getStorage(), this, "Unable to cancel cloud offload data transfer, reason: offload already completed", e);
				else
					throw new StorageReplicationCompletedAbortException(this.getStorage(), this, "Unable to Cancel replication data transfer ,reason: replication already completed", e);
			}
			if("cloud".equalsIgnoreCase(partnerType))
				throw new StorageOffloadException(this, "Failed to cancel vSnap cloud Offload " + e.getMessage(), e);	
			else
				throw new StorageReplicationGetException(this, "Failed to create vSnap replication peer "+e.getMessage(), e);	
		}

	}
	/*
	 * Polls the replica session for up to two minutes until its status reports FAILED, which marks a completed abort.
	 */
	public boolean waitAnCheckReplicaSessionAbrorted(String replicaSessionId, String partnerType) throws StorageReplicationAbortException{
		Long currentTime = null;
		Long startTime = System.currentTimeMillis();
		do {
			VsnapReplicaSession replicaSessionStatus = null;
			try {
				replicaSessionStatus = getReplicaSession(replicaSessionId, partnerType);
			} catch (Exception e) {
				throw new StorageReplicationAbortException(this.getStorage(), this.getServer(), e.getLocalizedMessage(), e);
			}
			// getReplicaSession catches its own errors and returns null, so a failed lookup
			// normally surfaces here rather than in the catch above.
			if(replicaSessionStatus == null){
				String msg = " Vsnap replication status not recived";
				throw new StorageReplicationAbortException(this.getStorage(), this.getServer(),  msg , new Exception(msg));
			}
			currentTime = System.currentTimeMillis();
			// Only FAILED counts as aborted; any other status keeps polling until the two-minute
			// window, measured from the first poll, runs out.
			if(replicaSessionStatus.getStatus().equalsIgnoreCase("FAILED"))
				return true;
		} while (currentTime - startTime <= TimeUnit.MINUTES.toMillis(2L));
		String msg = " Unaable to abort Vsnap replication , reason "+ "operation time out ";
		throw new StorageReplicationAbortException(this.getStorage(), this.getServer(),  msg , new Exception(msg));
	}
	@Override
	public void createPartnership(String sourcePartnerId, CommonStorageManagementServer targetServer, String parterType, List<String> tags_list) throws StorageManagementException {
		try {
			VsnapReplicaPartnerParam partnerParam = new VsnapReplicaPartnerParam();
			// A loopback address would point the partner back at itself, so the first network
			// interface address is advertised instead.
			if(getHostAddress() != null && getHostAddress().equalsIgnoreCase("127.0.0.1")){
				StorageNetInterface[] netInterface = getNetInterfaces();
				String ipAddressLocal = netInterface[0].getIpAddress();
				logger.info("Local Server Ip address from Net interface :::" + ipAddressLocal);
				partnerParam.setLocal_addr(ipAddressLocal);
			}else{
				logger.info("Local Server Ip address:::" + getHostAddress());
				partnerParam.setLocal_addr(getHostAddress());
			}
			partnerParam.setLocal_api_port(Integer.toString(getStorage().getPortNumber()));
			
			// targetServer must be a VsnapStorageServer; any other type fails the cast and is
			// rethrown as StorageManagementException.
			StorageServer storageServer = (StorageServer)targetServer;
			VsnapStorageServer targetVsnapServer = (VsnapStorageServer)storageServer;
			partnerParam.setRemote_user(targetVsnapServer.getUserName());
			partnerParam.setRemote_pass(targetVsnapServer.getPassCode());
			
			SPPRestClient sppClient = new SPPRestClient();
			// Both sides' certificates come from SPP by storage id, not from the vSnap servers
			// themselves.
			partnerParam.setLocal_certificates(sppClient.getVsnapStorageCertificateString(getStorageId()));
			partnerParam.setRemote_certificates(sppClient.getVsnapStorageCertificateString(targetVsnapServer.getStorageId()));
				
			// The first SSH key of each storage is used; an empty key list throws and is wrapped
			// by the catch below.
			partnerParam.setLocal_host_key(((StorageSshKey)getStorage().getSshKeys().getKeys().get(0)).getKey());
			partnerParam.setLocal_host_key_type(((StorageSshKey)getStorage().getSshKeys().getKeys().get(0)).getKeyType());
			
			partnerParam.setRemote_host_key(((StorageSshKey)targetVsnapServer.getStorage().getSshKeys().getKeys().get(0)).getKey());
			partnerParam.setRemote_host_key_type(((StorageSshKey)targetVsnapServer.getStorage().getSshKeys().getKeys().get(0)).getKeyType());
			// Same loopback rule as for the local side, applied to the target server.
			if(targetVsnapServer.getHostAddress() != null && targetVsnapServer.getHostAddress().equalsIgnoreCase("127.0.0.1")){
				StorageNetInterface[] netInterface = targetVsnapServer.getNetInterfaces();
				String ipAddressRemote = netInterface[0].getIpAddress();
				logger.info("Remote Server Ip address from Net interface :::" + ipAddressRemote);
				partnerParam.setRemote_addr(ipAddressRemote);
			}else {
				logger.info("Remote Server Ip address:::" + targetVsnapServer.getHostAddress());
				partnerParam.setRemote_addr(targetVsnapServer.getHostAddress());
			}
			partnerParam.setRemote_api_port(targetVsnapServer.getPortNumber());

			partnerParam.setTags_list(tags_list);
			createReplicaPartner(partnerParam, parterType);
		} catch (Exception e) {
			logger.info("Failed to created partnership " + e);
			throw new StorageManagementException("Failed to create partnership "+e.getMessage()+e);
		}
	}

	@Override
	public List<CommonStorageManagementPartner> getManagementPartners(String partnerType) throws StorageManagementException {
		try {
			StorageReplicaPartner[] partners = getReplicaPartners(partnerType);
			List<CommonStorageManagementPartner> commonManagementPartners = new ArrayList<CommonStorageManagementPartner>();
			// A null result yields an empty list rather than an error.
			if (partners == null) {
				return commonManagementPartners;
			}
			for (StorageReplicaPartner partner: partners) {
				// Each partner returned by getReplicaPartners must also be a
				// CommonStorageManagementPartner, or the cast fails and the error is rethrown as
				// StorageManagementException.
				CommonStorageManagementPartner mgmtPartner = (CommonStorageManagementPartner)partner;
				commonManagementPartners.add(mgmtPartner);
			}
			return commonManagementPartners;
		} catch (Exception e) {
			logger.info("Failed to get common storage mamagement partners "+e.getMessage()+e);
			throw new StorageManagementException("Failed to get replication partners. "+e);
		}
	}
}
