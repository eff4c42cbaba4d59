/*
 * Restores a Pure volume from a snapshot as an asynchronous task. Setters record the snapshot,
 * destination volume or server, new name and relationship type; start() then settles the
 * destination server and target name and runs the restore on a background thread, while callers
 * poll update(), isRunning() and getPercentageComplete(). The worker follows one of three paths:
 * it downloads from cloud offload, creates a volume from the snapshot on the same array, or
 * replicates through a temporary volume and protection group to another array. Progress, the
 * destination volume and any captured exception are shared between the worker and the polling
 * thread through synchronized accessors. setSnapshot must come before start(), which reads the
 * snapshot's server.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshotWithRepStat;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeCreateParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestoreTask;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeRestoreException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One object serves as both the restore request and its task; start() and getVolumeRestoreTask()
 * both return this.
 */
public class PureStorageVolumeRestore extends PureStorageObject
        implements StorageVolumeRestore, StorageVolumeRestoreTask {
    private static final Logger logger = LoggerFactory.getLogger(PureStorageVolumeRestore.class);

    /**
     * The volume the restore was created for. srcVolume is taken from the snapshot, and dstVolume
     * comes either from the caller or from the worker once a volume has been created.
     */
    private PureStorageVolume volume;
    private PureStorageSnapshot snapshot;
    private PureStorageVolume srcVolume;
    private PureStorageVolume dstVolume;

    private String newVolumeName;
    private PureStorageServer newStorageServer;

    private StorageVolumeRestore.RelationshipType rt;

    /**
     * Ranges from 0 to 100; only 100 counts as finished for isRunning.
     */
    private int progress = 0;
    private Thread thread = null;
    private StorageConnectionException connectionException;
    private StorageTaskUpdateException updateException;
    private PureStorageServer srcServer;
    private PureStorageServer dstServer;
    private String targetVolumeName;

    public PureStorageVolumeRestore(PureStorageVolume volume) {
        // The key is the volume's key with ":restore" appended; the id and name are the volume's
        // own.
        super(volume.getKey() + ":restore", volume.getId(), volume.getName());
        this.volume = volume;
    }

    @Override
    public void update() throws StorageConnectionException, StorageTaskUpdateException {
        // Returns without changes while the worker is alive. Once it has ended, a stored
        // connection exception is thrown first, then an update exception, and otherwise progress
        // is set to 100; the replication path relies on this, because the worker never sets 100
        // there. Before start() the thread is null, and the method goes straight to the checks.
        if (thread != null && thread.isAlive()) {
            return;
        }

        // notify any exceptions arised during update
        StorageConnectionException connectionExp = getConnectionException();
        if (connectionExp != null) {
            throw connectionExp;
        }
        StorageTaskUpdateException updateExp = getUpdateException();
        if (updateExp != null) {
            throw updateExp;
        }

        // notify restore completion
        setProgress(100);
    }

	/**
	 * Chooses the offload download path in restoreVolume instead of creating a volume from the
	 * snapshot.
	 */
	private boolean fromCloud = false;
	public void setDownloadVolumeSnapshotFromCloud(boolean fromCloud) {
		this.fromCloud = fromCloud;
				
	}
	public boolean isDownloadVolumeSnapshotFromCloud() {
		return fromCloud;
	}

	private boolean downloadRequired = false;
    private String versionUUID;
    
	public boolean isDownloadRequired() {
		return downloadRequired;
	}
	
	public void setDownloadRequired(boolean downloadRequired) {
		this.downloadRequired = downloadRequired;
	}
	
	public String getVersionUUID() {
		return versionUUID;
	}

	public void setVersionUUID(String versionUUID) {
		this.versionUUID = versionUUID;
	}

    @Override
    public void postOperation() throws StorageConnectionException, StorageTaskUpdateException {
        // do nothing
    }

    @Override
    public boolean isRunning() {
        // Before start() progress is 0, so a task that was never started reports running until
        // update() or an error changes that.
        return !isError() && (getPercentageComplete().intValue() != 100);
    }

    @Override
    public boolean isError() {
        return getConnectionException() != null || getUpdateException() != null;
    }

    /**
     * The worker thread writes progress and the exceptions while pollers read them, so every
     * access is synchronized on this object.
     */
    @Override
    public synchronized Integer getPercentageComplete() {
        return progress;
    }

    private synchronized void setProgress(int progress) {
        this.progress = progress;
    }

    private synchronized StorageConnectionException getConnectionException() {
        return connectionException;
    }

    private synchronized void setConnectionException(StorageConnectionException connectionException) {
        this.connectionException = connectionException;
    }

    private synchronized StorageTaskUpdateException getUpdateException() {
        return updateException;
    }

    private synchronized void setUpdateException(StorageTaskUpdateException updateException) {
        this.updateException = updateException;
    }

    @Override
    public boolean isRestoreToDifferentVolume() {
        // The checks run in order: no snapshot gives false, an explicit destination volume is
        // compared with the source, and otherwise a different new server or a different new name
        // makes it true. For example, new name "vol1-copy" against source "vol1" gives true.
        if (srcVolume == null)
            return false;

        if (dstVolume != null)
            return !dstVolume.equals(srcVolume);

        if (newStorageServer != null && !newStorageServer.equals(srcVolume.getServer()))
            return true;
        if (newVolumeName != null && !newVolumeName.equals(srcVolume.getName()))
            return true;

        return false;
    }

    @Override
    public boolean isRestoreToNewVolume() {
        // Any new name counts, even one equal to the source volume's name.
        return (newVolumeName != null);
    }

    @Override
    public boolean isPrimary() {
        return rt == StorageVolumeRestore.RelationshipType.PRIMARY;
    }

    @Override
    public boolean isMirror() {
        return rt == StorageVolumeRestore.RelationshipType.MIRROR;
    }

    @Override
    public boolean isVault() {
        return false;
    }

    @Override
    public StorageSnapshot getSnapshot() {
        return snapshot;
    }

    @Override
    public StorageVolume getVolume() {
        return volume;
    }

    @Override
    public StorageVolume getSourceVolume() {
        return srcVolume;
    }

    private synchronized StorageVolume getDestinationVolumeSync() {
        return dstVolume;
    }

    @Override
    public StorageVolume getDestinationVolume() {
        // Until the worker has set a destination volume, a placeholder is returned: a PureVolume
        // holding only targetVolumeName on dstServer. Both can still be null before start(), and
        // dstServer stays null for a same-array restore without an explicit server.
        StorageVolume dstVolume = getDestinationVolumeSync();
        if (dstVolume == null) {
            PureVolume dummyVolume = new PureVolume();
            dummyVolume.setName(targetVolumeName);
            dstVolume = new PureStorageVolume(dstServer, dummyVolume);
        }
        return dstVolume;
    }

    @Override
    public void setRelationshipType(StorageVolumeRestore.RelationshipType rt) {
        this.rt = rt;
    }

    @Override
    public void setSnapshot(StorageSnapshot snapshot) {
        // A snapshot of another type is ignored and the previous snapshot is kept; the source
        // volume always follows the accepted snapshot.
        if (snapshot instanceof PureStorageSnapshot) {
            this.snapshot = (PureStorageSnapshot) snapshot;
            this.srcVolume = this.snapshot.getVolume();
        }
    }

    @Override
    public void setDestinationVolume(StorageVolume dv) {
        // Non-Pure volumes are ignored. This public setter is not synchronized, unlike the private
        // overload the worker uses.
        if (dv instanceof PureStorageVolume) {
            this.dstVolume = (PureStorageVolume) dv;
        }
    }

    /**
     * Calls whose argument is typed PureStorageVolume resolve to this more specific overload,
     * which is how the worker publishes its result under the lock.
     */
    private synchronized void setDestinationVolume(PureStorageVolume dv) {
        this.dstVolume = dv;
    }

    @Override
    public void setNewStorageServer(StorageServer storageServer) {
        if (storageServer instanceof PureStorageServer) {
            newStorageServer = (PureStorageServer) storageServer;
        }
    }

	/*
	 * Volumes inside a pod are named <pod>::<volName>. When the source volume lives in a pod and the
	 * new name ends with the full volume name, that name is rebuilt from the volume's base name:
	 * * on a different server the new name keeps only the base name, without the pod
	 * * on the same server the new name is prefixed with the source volume's pod (<pod>::<name>)
	 */
    public void setNewName(String newVolumeName) {
    	
    	String volName = this.volume.getName();
    	String pod = this.volume.getPod();
    	
    	// For example, volume "podA::vol1" in pod "podA" with base name "vol1" and new name
    	// "r_podA::vol1" gives prefix "r_", then "r_vol1", and on the same server "podA::r_vol1".
    	// setNewStorageServer must be called before this, because sameServer reads
    	// newStorageServer now.
    	if (pod != null && !pod.isEmpty() && newVolumeName.endsWith(volName)) {
    		String baseName = this.volume.getBaseName();
    		String prefix = newVolumeName.substring(0, newVolumeName.length() - volName.length());
    		this.newVolumeName = prefix + baseName;
    		//--Only add the pod when no other target server is set or it is the source server
    		boolean sameServer = this.newStorageServer == null || this.newStorageServer.equals(this.getServer());
    		if(sameServer) {
    			this.newVolumeName = pod+"::"+this.newVolumeName;
    		}
    	} else{
    		this.newVolumeName = newVolumeName;
    	}
    }

    @Override
    public void setStoragePoolIds(String[] poolIds) {
    }

    @Override
    public void setStorageSession(StorageSession storageSession) {
    }

    public void setVolumeRestoreSkipWait(boolean volumeRestoreSkipWait) {
    }

    @Override
    public StorageVolumeRestoreTask start() throws StorageConnectionException, StorageVolumeRestoreException,
            StorageVolumeCreateException, StoragePoolGetException, StorageVolumeMountException {

        // initialize volume restore
        srcServer = snapshot.getServer();
        // A new storage server takes priority, then the destination volume's server; null means
        // restoring on the snapshot's own array.
        PureStorageServer dstServer = null;
        if (newStorageServer != null) {
            dstServer = newStorageServer;
        } else if (dstVolume != null) {
            dstServer = dstVolume.getServer();
        }
        this.dstServer = dstServer;

        // set target volume name
        if (newVolumeName != null) {
            targetVolumeName = newVolumeName;
        } else if (dstVolume != null) {
            targetVolumeName = dstVolume.getName();
        } else {
            targetVolumeName = srcVolume.getName();
        }
        
        // run volume restore
        thread = new Thread(new VolumeRestoreRunnable());
        thread.start();
        
        return this;
    }

    private class VolumeRestoreRunnable implements Runnable {
        @Override
        public void run() {
            // Storage and server come from this object itself and are used only to build the
            // exceptions recorded for update().
            PureStorage storage = getStorage();
            PureStorageServer server = getServer();
            PureStorageProvider provider = storage.getProvider();
            
        	// Without a snapshot, an update exception is recorded and the worker ends, so the next
        	// update() throws it.
        	if (snapshot == null) {
            	StorageTaskUpdateException exp = new StorageTaskUpdateException(storage, server, "Snapshot not set", null);
        		setUpdateException(exp);
        		return;
        	} else {
        		restoreVolume(storage, server, provider);
        	}
            
        }
    }
    
    private void restoreVolume(PureStorage storage, PureStorageServer server, PureStorageProvider provider) {
        PureClient srcClient = null;
        PureClient dstClient = null;
        
        try {
            // Clients are opened before any work starts; a connection failure is stored for
            // update() to rethrow, and progress stays unchanged.
            srcClient = srcServer.getStorage().getClient();
            if (dstServer != null) {
                dstClient = dstServer.getStorage().getClient();
            }
        } catch (StorageConnectionException e) {
            setConnectionException(e);
            return;
        }
        
        // set current progress
        setProgress(0);
        
        try {
            PureVolumeCreateParam param = new PureVolumeCreateParam();
            param.setSource(snapshot.getName());
            // The same param is used for the local create and, with a new source, for the remote
            // create, so overwrite stays set on both.
            param.setOverwrite(true);
            
        	if (fromCloud) {
        		//we check if new volume name was provided otherwise we use the same name as snapshot->volume name
        		String restoredVolumeName = snapshot.getVolume().getName();
        		if(isRestoreToNewVolume()) {
        			restoredVolumeName = newVolumeName;
        		}

        		// restore volume from cloud and retrieve new snapshot generated
        		StorageSnapshot restoredSnapshot = snapshot.restoreVolumeFromOffload(restoredVolumeName);
        		// set new snapshot
        		setSnapshot(restoredSnapshot);
                // The cast expects a Pure snapshot; anything else throws ClassCastException, which
                // the generic catch turns into an update exception.
                PureStorageSnapshot pss = (PureStorageSnapshot)restoredSnapshot;
                PureStorageVolume pureStorageVol = pss.getVolume();
                // set new volume
                setDestinationVolume(new PureStorageVolume(srcServer, pureStorageVol.getPureVolume()));

                // notify that restore was completed
                setProgress(100);
            } else {
                // The restore counts as same-array when no destination server was resolved or both
                // servers have the same id.
                if (dstServer == null || dstServer.getId().equals(srcServer.getId())) {
                    // restore volume to same array
                    PureVolume pureVol;
                    pureVol = provider.createVolume(srcClient, targetVolumeName, param);
                    setDestinationVolume(new PureStorageVolume(srcServer, pureVol));

                    // notify that restore was completed
                    setProgress(100);
                } else {
                    restoreVolumeToTargetServer(provider, srcServer, dstServer, targetVolumeName,
                            srcClient, dstClient, param);
                }
            }
            
        } catch(StorageConnectionException e) {
            setConnectionException(e);
            return;
        } catch(Exception e) {
            StorageTaskUpdateException updateExp = new StorageTaskUpdateException(storage, server, e.getMessage(), e);
            // set the run time exception
            setUpdateException(updateExp);
        }
        
    }

    private void restoreVolumeToTargetServer(PureStorageProvider provider, PureStorageServer srcServer,
            PureStorageServer dstServer, String targetVolumeName, PureClient srcClient, PureClient dstClient,
            PureVolumeCreateParam param) throws InterruptedException, StorageConnectionException {

        // Both temporary names get a millisecond timestamp suffix so that successive restores
        // create distinct objects on the source array.
        String tmpVolName = "EcxVolRestoreTmpVol" + System.currentTimeMillis();
        PureVolume tmpVol = null;
        String tmpPgName = "EcxVolRestoreTmpPg" + System.currentTimeMillis();
        PureProtectionGroup tmpPg = null;
        String dstPgName = null;

        try {
            // create temporary volume from snapshot
            tmpVol = provider.createVolume(srcClient, tmpVolName, param);

            PureProtectionGroupCreateParam pgParam = new PureProtectionGroupCreateParam();
            pgParam.setName(tmpPgName);
            pgParam.setVollist(Arrays.asList(tmpVolName));
            // The protection group holds only the temporary volume and targets the destination
            // array by its array name, so its snapshot is replicated there.
            pgParam.setTargetlist(Arrays.asList(dstServer.getStorage().getArrayName()));
            tmpPg = provider.createProtectionGroup(srcClient, pgParam);

            String arrayName = srcServer.getStorage().getArrayName();
            // On the destination the group is addressed as "<sourceArray>:<group>", e.g.
            // "arr1:EcxVolRestoreTmpPg123", and must be allowed there before the replicated
            // snapshot arrives.
            dstPgName = arrayName + ':' + tmpPgName;
            PureProtectionGroupModifyParam pgModifyParam = new PureProtectionGroupModifyParam();
            pgModifyParam.setAllowed(true);
            provider.modifyProtectionGroup(dstClient, dstPgName, pgModifyParam);

            PureProtectionGroupSnapshot tmpPgSnap;
            // Only the first snapshot returned is followed.
            tmpPgSnap = provider.createPGroupSnaps(srcClient, Arrays.asList(tmpPgName), null, true).get(0);
            String tmpPgSnapName = tmpPgSnap.getName();

            PureProtectionGroupSnapshotWithRepStat stat;
            // Polls every 200 ms with no limit on attempts until stats exist and report a
            // completion value. Progress is the fraction times 100, capped at 99: a fraction of
            // 0.456 shows as 45.
            do {
                Thread.sleep(200);
                stat = provider.getPGroupSnapWithStat(srcClient, tmpPgSnapName);
                // A missing stats result is only logged, and the loop keeps polling.
                if(null == stat) {
            		String logMsg = "";	
            		if (null != srcClient) {
            			logMsg = String.format("Failed to get protection group snapshot with replication stats for PG (%s) for source Pure client (%s) with ID (%s).",
            					null != tmpPgSnapName ? tmpPgSnapName : "null", 
            					null != srcClient.getSystemInfo() && null != srcClient.getSystemInfo().getName() ? srcClient.getSystemInfo().getName() : "null",
            					null != srcClient.getPureId() ? srcClient.getPureId() : "null");
            		} else {
                		logMsg = String.format("Failed to get protection group snapshot with replication stats for PG (%s) due to invalid source Pure client info.",
                				null != tmpPgSnapName ? tmpPgSnapName : "null");
            		}
                	logger.warn(logMsg);
                }
                if (null != stat) {
                    setProgress(Math.min(99, (int) (stat.getProgress() * 100.0F)));
                }
                
            } while (null == stat || stat.getCompleted() == null);

            // The replicated volume snapshot on the destination is named
            // "<sourceArray>:<groupSnapshot>.<tmpVolName>".
            String dstVolSnapName = arrayName + ":" + tmpPgSnapName + '.' + tmpVolName;

            param.setSource(dstVolSnapName);

            PureVolume dstPureVol = provider.createVolume(dstClient, targetVolumeName, param);
            setDestinationVolume(new PureStorageVolume(dstServer, dstPureVol));

        } finally {
            // The protection group is deleted before the volume it contains, each only if it was
            // created; cleanup errors are swallowed so they never replace the outcome of the
            // restore.
            try {
                if (tmpPg != null) {
                    provider.deleteProtectionGroup(srcClient, tmpPgName);
                }
                if (tmpVol != null) {
                    provider.deleteVolume(srcClient, tmpVolName);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public StorageVolumeRestoreTask getVolumeRestoreTask() throws StorageConnectionException, StorageVolumeRestoreException {
        return this;
    }

    @Override
    PureStorageObject getParent() {
        // The parent is the destination volume once one is known, otherwise the volume the restore
        // was created for.
        return dstVolume != null ? dstVolume : volume;
    }

    public void setStretchVolume(boolean stretchVolume) {
    }
}
