/*
 * Gathers the storage objects behind one protection destination into catalog records and persists
 * them through the job's recovery catalog provider. catalogData is the public entry point and runs
 * three private steps in a fixed order. First, init reads the policy, session and provider context
 * from the task context. Next, setupResourcesToCatalog builds a recovery point and walks the
 * destination from storage to server, volume, snapshot and backup info. Finally, catalogResources
 * hands each collected group to the provider. The maps and policy fields are instance state shared
 * by these steps, which is why the steps depend on running in that order.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.protection.catalog.SourceCatalogObject;
import com.seldevel.ecx.serviceprovider.protection.catalog.protection.DestinationHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.CatalogBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CatalogProtectionData {
	private static final Logger logger = LoggerFactory.getLogger(CatalogProtectionData.class);
	
    private TaskContext taskContext;
	private RecoveryPoint recoveryPoint;
	private long sessionId;
	/**
	 * Provider context that every catalogProviderObject and catalogProviderObjects call persists
	 * through; it is set by init.
	 */
	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
	private long policyProtectionTime;
	private String policyName;
	private SWFPolicyInfo swfPolicyInfo;
    private String subPolicyName;
    private String subPolicyType;
    private DestinationHandler destHandler;
    
    /**
     * Keyed by each object's key, so an object already present is not converted again. The maps
     * are never cleared, so they keep their entries across repeated catalogData calls on the same
     * instance.
     */
    private Map<String, StorageCatalogStorage> storagesToCatalog = new HashMap<>();
	private Map<String, StorageCatalogServer> storageServersToCatalog = new HashMap<>();
	private Map<String, StorageCatalogVolume> storageVolumesToCatalog = new HashMap<>();
	private Map<String, StorageCatalogSnapshot> storageSnapshotsToCatalog = new HashMap<>();
	private Map<String, CatalogBackupInfo> catalogBackupInfo = new HashMap<>();
	
	private String cataloging_Storage_Resources = "cataloging_Storage_Resources";
	private String done_Cataloging_Storage_Resources = "done_Cataloging_Storage_Resources";
	
	/**
	 * Exceptions from the steps propagate to the caller; the only one caught inside is a storage
	 * connection failure while converting the storage.
	 */
	public void catalogData(List<SourceCatalogObject> sourceObjects,TaskContext taskContext,  DestinationHandler destHandler){
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, cataloging_Storage_Resources);
		this.taskContext = taskContext;
		this.destHandler = destHandler;
		// init must run first: createRecoveryPoint reads sessionId, and getProtectionInfo reads
		// policyName, policyProtectionTime and the sub-policy fields that init sets.
		init();
		setupResourcesToCatalog();
		catalogResources();
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, done_Cataloging_Storage_Resources);
	}
	
	
	private void init(){
        // One timestamp is taken per run and shared by every ProtectionInfo built in it.
        policyProtectionTime = System.currentTimeMillis();
        policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();

        // The cast expects the session property to hold an SWFPolicyInfo. The sub-policy name and
        // type are assigned only for a CBT backup; otherwise they keep their earlier value, which
        // is null on a fresh instance, and ProtectionInfo receives that.
        swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        if (swfPolicyInfo.isCbtBackup()) {
            subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
            subPolicyType = swfPolicyInfo.getVMCopySubPolicyType();
        }
        sessionId = taskContext.getJobsessionContext().getSessionId();
        recoveryCatalogProviderContext =
                (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
	}
	
	private void createRecoveryPoint() {
        recoveryPoint = new RecoveryPoint();
        EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
        recoveryPoint.setPolicyName(policyDTO.getName());
        recoveryPoint.setPolicyId(policyDTO.getId());
        recoveryPoint.setPolicyType(policyDTO.getType());
        // The sub-policy name is a fixed literal here, independent of the sub-policy fields read
        // in init.
        recoveryPoint.setSubPolicyName("VMCOPY");
        recoveryPoint.setName(policyDTO.getName());

        // The GUID is built from two concatenated strings. For example, a policy named nightly
        // with id 5, type catalog and session 42 gives the inputs nightly5 and catalog42.
        String recoveryPointPk =
            GuidGenerator.generateGUID(policyDTO.getName() + policyDTO.getId(),
                policyDTO.getType() + sessionId);
        recoveryPoint.setPrimaryKey(recoveryPointPk);
    }	
	
	  /**
	   * Returns a one-element array describing the snapshot. The volume id is filled only when a
	   * volume is given, and from setupResourcesToCatalog it always is, since that method returns
	   * before reaching this call when the volume is null.
	   */
	  private ProtectionInfo.StorageSnapshotInfo[] getStorageSnapshotInfos(
		        StorageSnapshot snapshot,
		        StorageVolume storageVolume) {
		    ProtectionInfo.StorageSnapshotInfo storageSnapshotInfo =
		        new ProtectionInfo.StorageSnapshotInfo();
		    storageSnapshotInfo.setStorageId(snapshot.getStorageId());
		    storageSnapshotInfo.setStorageSnapshotId(snapshot.getKey());
		    storageSnapshotInfo.setStorageType(snapshot.getStorageType());
		    storageSnapshotInfo.setSnapshotVersionId(snapshot.getVersionId());

		    if (storageVolume != null) {
		      storageSnapshotInfo.setStorageVolumeId(storageVolume.getKey());
		    }

		    return new ProtectionInfo.StorageSnapshotInfo[] {storageSnapshotInfo};
		  }
	  
	  private ProtectionInfo getProtectionInfo(StorageSnapshot snapshot, StorageVolume storageVolume){
		    ProtectionInfo protectionInfo = new ProtectionInfo();
		    protectionInfo.setPolicyName(policyName);
		    protectionInfo.setProtectionTime(policyProtectionTime);
		    setSubPolicyNameAndType(protectionInfo);
		    // recoveryPoint must already exist, which setupResourcesToCatalog ensures by calling
		    // createRecoveryPoint before any ProtectionInfo is built.
		    protectionInfo.setRecoveryPoint(recoveryPoint.getPrimaryKey());
		    protectionInfo.setStorageSnapshots(this.getStorageSnapshotInfos(snapshot,storageVolume));
		    return protectionInfo;
	  }
	  
	  private void setSubPolicyNameAndType(ProtectionInfo protectionInfo) {
		    protectionInfo.setSubPolicyName(subPolicyName);
		    protectionInfo.setSubPolicyType(subPolicyType);
		  }
	  
	  /**
	   * Persists the recovery point first, then storages, servers, volumes, snapshots and backup
	   * infos, with one provider call per non-empty group; empty maps are skipped by the
	   * Collection overload.
	   */
	  private void catalogResources(){
		  catalogProviderObject(recoveryPoint);
		  catalogProviderObjects(storagesToCatalog.values());
		  catalogProviderObjects(storageServersToCatalog.values());
		  catalogProviderObjects(storageVolumesToCatalog.values());
		  catalogProviderObjects(storageSnapshotsToCatalog.values());
		  catalogProviderObjects(catalogBackupInfo.values());
	  }
	  
	private void setupResourcesToCatalog() {
		// The recovery point is created before any null check, so it exists even without a
		// destination handler and is still persisted by catalogResources.
		createRecoveryPoint();
		// Each level below returns early when missing, so a null storage, server, volume or
		// snapshot also skips every deeper level, including the backup info.
		if(destHandler==null){
			return;
		}
		Storage storage = destHandler.getStorage();
		if(storage==null){
			return;
		}
		String key =  storage.getKey();
		if (storagesToCatalog.get(key) == null){
			  try {
				StorageCatalogStorage catalogStorage = ObjectMappingUtil.convert(storage.getCatalogObject(), StorageCatalogStorage.class);
				storagesToCatalog.put(key, catalogStorage);
			} catch (StorageConnectionException e) {
				logger.error("Failed to get the storage information", e);
			}
		}	
		
		StorageServer storageServer =  destHandler.getStorageServer();
		if(storageServer==null){
			return;
		}
		key = storageServer.getKey();
		if (storageServersToCatalog.get(key) == null) {
			StorageCatalogServer storageCatalogServer = ObjectMappingUtil.convert(storageServer.getCatalogObject(), StorageCatalogServer.class);
			storageServersToCatalog.put(key, storageCatalogServer);
		}
		
		StorageVolume storageVolume = destHandler.getVolume();
		if(storageVolume==null){
			return;
		}
		key = storageVolume.getKey();
		// The volume is looked up or created as a local because the snapshot below needs its
		// primary key and shares its ProtectionInfo.
		StorageCatalogVolume catalogVolume = storageVolumesToCatalog.get(key);
		if (catalogVolume == null) {
			catalogVolume = ObjectMappingUtil.convert(storageVolume.getCatalogObject(), StorageCatalogVolume.class);
			storageVolumesToCatalog.put(key, catalogVolume);
		}
		
		StorageSnapshot storageSnapshot = destHandler.getStorageSnapshot();
		if(storageSnapshot==null){
			return;
		}
		key = storageSnapshot.getKey();
		// Stays null if this snapshot key was already collected, and that null is then set on the
		// backup info below.
		ProtectionInfo protectionInfo = null;
		if (storageSnapshotsToCatalog.get(key) == null) {
			protectionInfo = this.getProtectionInfo(storageSnapshot,storageVolume);
			StorageCatalogSnapshot catalogSnapshot = ObjectMappingUtil.convert(storageSnapshot.getCatalogObject(), StorageCatalogSnapshot.class);
			catalogSnapshot.setRecoveryPoint(recoveryPoint.getPrimaryKey());
			catalogSnapshot.setParentPrimaryKey(catalogVolume.getPrimaryKey());
			catalogSnapshot.setProtectionInfo(protectionInfo);
			catalogVolume.setProtectionInfo(protectionInfo);
			storageSnapshotsToCatalog.put(key, catalogSnapshot);
		}
		
		CatalogBackupInfo bkupInfo = destHandler.getCatalogBackupInfo();
        bkupInfo.setProtectionInfo(protectionInfo);
		// Keyed by the backup info's own primary key, so a repeated key replaces the earlier
		// entry.
		catalogBackupInfo.put(bkupInfo.getPrimaryKey(),bkupInfo);
	}

	  private <T extends DTOProviderBase> void catalogProviderObject(String host,
		      String providerNodeId,
		      T object) {
		if(object == null)
			return;
	    // Reads the session id from the task context at call time and wraps the single object in
	    // an array for the provider.
	    long sessionId = taskContext.getJobsessionContext().getSessionId();
	    DTOProviderBase[] objArray = {object};
	    recoveryCatalogProviderContext.persistProviderObjects(host, providerNodeId, sessionId, objArray);
	}
	  
	  private <T extends DTOProviderBase> void catalogProviderObject(T object) {
		if(object == null)
			return;
	    // Host and provider node id are passed as null.
	    catalogProviderObject(null, null, object);
	};  
		  
	private <T extends DTOProviderBase> void catalogProviderObjects(
			String host,
		    String providerNodeId, 
		    Collection<T> objectList) {
		    if ((objectList == null) || (objectList.size() == 0)) {
		      return;
		    }

		    long sessionId = taskContext.getJobsessionContext().getSessionId();
		    // Copies the whole collection into one array so the group is persisted in a single
		    // provider call.
		    DTOProviderBase[] objArray = objectList.toArray(new DTOProviderBase[objectList.size()]);
		    recoveryCatalogProviderContext.persistProviderObjects(host,providerNodeId, sessionId, objArray);
		  };
		  
	private <T extends DTOProviderBase> void catalogProviderObjects(Collection<T> objectList) {
			  if ((objectList == null) || (objectList.size() == 0)) {
			      return;
			  }
			  catalogProviderObjects(null,null,objectList);
			};  
		  
	/**
	 * A List argument together with a host and node id selects this overload as the more specific
	 * one. Unlike the Collection overload, it uses the sessionId field captured in init rather
	 * than rereading the task context.
	 */
	private <T extends DTOProviderBase> void catalogProviderObjects(
			String host,
		    String providerNodeId, 
		    List<T> objectList) {
		    if ((objectList == null) || (objectList.size() == 0)) {
		      return;
		    }

		    DTOProviderBase[] objArray = objectList.toArray(new DTOProviderBase[objectList.size()]);
		    recoveryCatalogProviderContext.persistProviderObjects(host,providerNodeId, sessionId, objArray);
	};
 
}
