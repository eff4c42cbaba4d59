/*
 * Restores a snapshot of an IBM SVC volume onto an existing destination volume or onto a newly
 * created one, using either a FlashCopy clone or a global mirror. Callers set the snapshot,
 * destination or new server and name, pools and options, then call start, which prepares the
 * destination and launches the copy. Repeated update calls poll the copy and store progress as a
 * percentage string. postOperation then remaps the host and host cluster mappings that unmapVolume
 * saved, and breaks the mirror after a mirror restore. The saved maps, progress and isError are
 * shared state that links these calls, so the order matters.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeMkMapParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;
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
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageVolumeRestore extends IbmSvcStorageObject implements StorageVolumeRestore, StorageVolumeRestoreTask
{
	/**
	 * Logger is named after the simple class name, so log lines show "IbmSvcStorageVolumeRestore"
	 * rather than the full package path.
	 */
	private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageVolumeRestore.class.getSimpleName());
	/**
	 * Volume given to the constructor; it supplies this object's key, id and name and is returned
	 * by getVolume, but the restore steps work on srcVolume and dstVolume.
	 */
	private IbmSvcStorageVolume volume;
	/**
	 * Built from the snapshot's server and volume in setSnapshot; start reads its id, size and IO
	 * group, so setSnapshot must run with an IBM SVC snapshot before start.
	 */
	private IbmSvcStorageVolume srcVolume;
	/**
	 * Set by setDestinationVolume, created by start or looked up by getVolumeRestoreTask, and
	 * replaced by the clone volume after a FlashCopy clone is created.
	 */
	private IbmSvcStorageVolume dstVolume;
	private StorageVolumeRestore.RelationshipType rt;
	private IbmSvcStorageSnapshot snapshot;
	private String newVolumeName;
	private IbmSvcStorageServer newStorageServer;
	private String[] poolIds;
	/**
	 * True once the new-volume path is chosen; isMirrorRestore and isRestoreToNewVolume read it.
	 */
	private boolean isNew = false;
	/**
	 * Host mappings removed from the destination by unmapVolume, with their primary keys converted
	 * to host primary keys, and recreated by mapVolumes.
	 */
	private List<IBMSVCHostVolumeMap> hostVolumeMaps = new ArrayList<IBMSVCHostVolumeMap>();
	/**
	 * Host cluster id to SCSI id for cluster mappings removed by unmapVolume; a repeated cluster
	 * id keeps the last SCSI id seen.
	 */
	private Map<String,String> hostClusterMap = new HashMap<String,String>();
	private IBMSVCFlashCopy fc;
	/**
	 * Percentage as a string, "0" to "100"; reaching COMPLETE is what ends isRunning.
	 */
	private String progress = "0";
	private final String COMPLETE = "100";
	private boolean isError = false;
	/**
	 * When true, the second and later polls of an unfinished FlashCopy report completion instead
	 * of waiting.
	 */
	private boolean volumeRestoreSkipWait = false;
	/**
	 * Counts updateFlashCopyClone calls; it is incremented before any check, so the first poll
	 * sees 1.
	 */
	private int volumeRestoreUpdateCount = 0;
	/**
	 * Name of the clone volume, kept only for the skip-wait log messages.
	 */
	private String tmpRestoreCloneVol = "";
	/**
	 * Passed through to the FlashCopy clone creation; it must be set before start to have any
	 * effect.
	 */
	private boolean stretchVolume = false;

	public IbmSvcStorageVolumeRestore(IbmSvcStorageVolume volume)
	{
		// Key is derived from the volume key, so a volume keyed "v1" gives a restore keyed
		// "v1:restore".
		super(volume.getKey()+":restore", volume.getId(), volume.getName());
		this.volume = volume;
	}

	@Override
	IbmSvcStorageObject getParent()
	{
		// Returns null until a destination is set or created, and after a FlashCopy clone it
		// returns the clone volume.
		return dstVolume;
	}

	@Override
	public void setRelationshipType(StorageVolumeRestore.RelationshipType rt)
	{
		this.rt = rt;
	}

	@Override
	public void setSnapshot(StorageSnapshot snapshot)
	{
		IbmSvcStorageUtils.debugLog(logger, "setSnapshot");
		// Snapshots of other types are ignored silently, leaving snapshot and srcVolume unchanged.
		if (snapshot instanceof IbmSvcStorageSnapshot)
		{
			this.snapshot = (IbmSvcStorageSnapshot) snapshot;
			this.srcVolume = new IbmSvcStorageVolume(this.snapshot.getServer(), this.snapshot.getVolume());
		}
	}

	@Override
	public void setDestinationVolume(StorageVolume dstVolume)
	{
		IbmSvcStorageUtils.debugLog(logger, "setDestinationVolume");
		// Volumes of other types are ignored, so dstVolume stays null and start takes the
		// new-volume path if a new server and name are set.
		if (dstVolume instanceof IbmSvcStorageVolume)
		{
			this.dstVolume = (IbmSvcStorageVolume) dstVolume;
		}
	}

	@Override
	public void setNewStorageServer(StorageServer newStorageServer)
	{
		IbmSvcStorageUtils.debugLog(logger, "setNewStorageServer");
		if (newStorageServer instanceof IbmSvcStorageServer)
		{
			this.newStorageServer = (IbmSvcStorageServer) newStorageServer;
		}
	}

	@Override
	public void setNewName(String newVolumeName)
	{
		IbmSvcStorageUtils.debugLog(logger, "setNewName: " + newVolumeName);
		this.newVolumeName = newVolumeName;
	}

	@Override
	public void setStoragePoolIds(String[] poolIds)
	{
		this.poolIds = poolIds;
	}

	@Override
	public void setStorageSession(StorageSession storageSession)
	{
		//NA
	}

	/**
	 * Only consulted in updateFlashCopyClone; global mirror restores ignore it.
	 */
	public void setVolumeRestoreSkipWait(boolean volumeRestoreSkipWait)
	{
		this.volumeRestoreSkipWait = volumeRestoreSkipWait;
	}



	@Override
	public StorageVolumeRestoreTask start()
			throws StorageConnectionException, StorageVolumeRestoreException, StorageVolumeCreateException, StoragePoolGetException, StorageVolumeMountException
	{
		IbmSvcStorageUtils.debugLog(logger, "start");
		final String srcVolName = (null != this.srcVolume) ? this.srcVolume.getName() : "";
		final String dstVolName = (null != this.dstVolume) ? this.dstVolume.getName() : "";
		final String snapshotName = (null != this.snapshot) ? this.snapshot.getName() : "";
		String logMsg = "";

		// The new-volume path needs all three conditions: no destination set, plus a new server
		// and a new name; otherwise the existing destination is restored in place.
		if (dstVolume == null && newStorageServer != null && newVolumeName != null)
		{
			isNew = true;
			IbmSvcStorageServer server = newStorageServer;
			logMsg = String.format("IBMSVC.VolumeRestore.Start: Restoring snapshot (%s) of volume (%s) to new volume (%s) on server (%s).",
					( (null != snapshotName) ? snapshotName : ""),
					( (null != srcVolName) ? srcVolName : ""),
					( (null != newVolumeName) ? newVolumeName : ""),
					( (null != server && null != server.getName()) ? server.getName() : ""));
			logger.info(logMsg);
			String nodeId = null;
			// A preferred node is looked up only when the new server is on the same storage as the
			// source; otherwise nodeId stays null.
			if (server.getStorageId().equals(srcVolume.getStorageId())) {
				IbmSvcStorage storage = server.getStorage();
				IBMSVCClient client = storage.getClient();
				IBMSVCProvider provider = storage.getProvider();

				nodeId = provider.getVolumeNodeId(client, srcVolume.getIbmVolume());
			}
			// The new volume takes the source's size and IO group name, and becomes the
			// destination for the copy below.
			dstVolume = server.createIbmSvcVolume(newVolumeName, srcVolume.getSize(), poolIds, srcVolume.getIbmVolume().getIoGroupName(), nodeId, true);
		}
		else
		{
			final IbmSvcStorageServer server = this.getServer();
			logMsg = String.format("IBMSVC.VolumeRestore.Start: Restoring snapshot (%s) of volume (%s) to volume (%s) on server (%s).",
					( (null != snapshotName) ? snapshotName : ""),
					( (null != srcVolName) ? srcVolName : ""),
					( (null != dstVolName) ? dstVolName : ""),
					( (null != server && null != server.getName()) ? server.getName() : ""));
			logger.info(logMsg);

			logger.info("IBMSVC.VolumeRestore.Start: Unmap volume.");			
			// Mappings are removed and saved before the copy so postOperation can recreate them on
			// the restored destination.
			this.unmapVolume();

			logger.info("IBMSVC.VolumeRestore.Start: Break Mirror.");
			this.breakMirror();
		}
		
		// Decided after the destination exists, because for a new volume the choice compares its
		// server key with the source's.
		if (isMirrorRestore())
		{
			logger.info("IBMSVC.VolumeRestore.Start: Create Global Mirror.");
			this.createGlobalMirror();
		}
		else
		{
			logger.info("IBMSVC.VolumeRestore.Start: Create Flash Copy Clone.");
			this.createFlashCopyClone();
		}
		return this;
	}

	@Override
	public StorageVolumeRestoreTask getVolumeRestoreTask() throws StorageConnectionException, StorageVolumeRestoreException
	{
		IbmSvcStorageUtils.debugLog(logger, "getVolumeRestoreTask");
		
		final String srcVolName = (null != this.srcVolume) ? this.srcVolume.getName() : "";
		final String dstVolName = (null != this.dstVolume) ? this.dstVolume.getName() : "";
		final String snapshotName = (null != this.snapshot) ? this.snapshot.getName() : "";
		String logMsg = "";

		// Rebuilds state for a restore that may already be running: the new volume is looked up by
		// name instead of created. Only dstVolume and isNew are set here; fc and the saved maps
		// keep whatever this object already holds.
		if (dstVolume == null && newStorageServer != null && newVolumeName != null)
		{
			isNew = true;
			IbmSvcStorageServer server = newStorageServer;
			logMsg = String.format("IBMSVC.VolumeRestore.Get: Get task for restoring snapshot (%s) of volume (%s) to new volume (%s) on server (%s).",
					( (null != snapshotName) ? snapshotName : ""),
					( (null != srcVolName) ? srcVolName : ""),
					( (null != newVolumeName) ? newVolumeName : ""),
					( (null != server && null != server.getName()) ? server.getName() : ""));
			logger.info(logMsg);
			try {
				// A lookup failure surfaces as a restore exception carrying the new server and its
				// storage.
				dstVolume = server.getVolumeByName(newVolumeName);
			} catch (XSBException e) {
				throw new StorageVolumeRestoreException(server.getStorage(), server, e.getMessage(), e);
			}
		}
		else
		{
			final IbmSvcStorageServer server = this.getServer();
			logMsg = String.format("IBMSVC.VolumeRestore.Get: Get task for restoring snapshot (%s) of volume (%s) to volume (%s) on server (%s).",
					( (null != snapshotName) ? snapshotName : ""),
					( (null != srcVolName) ? srcVolName : ""),
					( (null != dstVolName) ? dstVolName : ""),
					( (null != server && null != server.getName()) ? server.getName() : ""));
			logger.info(logMsg);
		}

		return this;
	}


	private void unmapVolume() throws StorageConnectionException, StorageVolumeRestoreException
	{
		IbmSvcStorageUtils.debugLog(logger, "unmapVolume");
		IbmSvcStorage storage = this.getStorage();
		IbmSvcStorageServer server = this.getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		Map<String,String> hostPks = new HashMap<String,String>();

		try {
			// Cluster mappings are only recorded in the loop and removed once per cluster
			// afterwards, while plain host mappings are deleted one by one.
			final IBMSVCHostVolumeMap[] hostVolumeMaps = provider.getVolumeHostMaps(client, dstVolume.getId());
			for (IBMSVCHostVolumeMap hostVolumeMap : hostVolumeMaps) {
				String hostClusterId = hostVolumeMap.getClusterId();
				if (hostClusterId != null && !hostClusterId.isEmpty()) {
					//Remember the host cluster mapping so it can be recreated after the restore.
					hostClusterMap.put(hostClusterId, hostVolumeMap.getScsiId());
				} else {
					//The host map returns the host IBM ID as the primary key.
					//Map it to the host primary key, so the volume can be remapped later.
					String pk = hostPks.get(hostVolumeMap.getPrimaryKey());
					// hostPks caches IBM id to primary key, so each host is fetched once even when
					// it has several mappings.
					if (pk == null) {
						final IBMSVCHost host = provider.getHostWithIbmId(client, hostVolumeMap.getPrimaryKey());
						pk = host.getPrimaryKey();
						hostPks.put(hostVolumeMap.getPrimaryKey(), pk);
					}
					hostVolumeMap.setPrimaryKey(pk);

					// A mapping for the same host and volume already handled is not deleted twice,
					// but it is still recorded below.
					if (!isVolumeHostMapDeleted(hostVolumeMap)) {
						final IBMSVCVolumeHostMapParam param = new IBMSVCVolumeHostMapParam();
						param.setVolume(hostVolumeMap.getVolumeId());
						provider.deleteVolumeHostMap(client, hostVolumeMap.getPrimaryKey(), param);
					}
					this.hostVolumeMaps.add(hostVolumeMap);
				}
			}
			// Each recorded cluster has its mapping to the destination volume removed; any
			// provider failure becomes a restore exception.
			if (!hostClusterMap.isEmpty()) {
				for (String hostClusterId : hostClusterMap.keySet()) {
					provider.rmVolumeHostClusterMap(client, hostClusterId, dstVolume.getId(), null);
				}
			}
		} catch (XSBException e) {
			throw new StorageVolumeRestoreException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Match is case-insensitive on both host primary key and volume id against the mappings
	 * already recorded.
	 */
	private boolean isVolumeHostMapDeleted(IBMSVCHostVolumeMap hostVolumeMap) {
		for (IBMSVCHostVolumeMap deletedHostVolumeMap : hostVolumeMaps) {
			if (hostVolumeMap.getPrimaryKey().equalsIgnoreCase(deletedHostVolumeMap.getPrimaryKey()) &&
					hostVolumeMap.getVolumeId().equalsIgnoreCase(deletedHostVolumeMap.getVolumeId())) return true;
		}
		return false;
	}

	/**
	 * Cluster mappings are recreated first, then host mappings, all forced; cluster mappings use
	 * the current dstVolume id, while host mappings reuse the volume id recorded when they were
	 * removed.
	 */
	private void mapVolumes() throws StorageConnectionException, StorageTaskUpdateException {
		IbmSvcStorage storage = this.getStorage();
		IbmSvcStorageServer server = this.getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();

		try {
			for (Map.Entry<String,String> entry : hostClusterMap.entrySet()) {
				String hostClusterId = entry.getKey();
				IBMSVCHostClusterVolumeMkMapParam param = new IBMSVCHostClusterVolumeMkMapParam();
				param.setScsi(entry.getValue());
				param.setHostCluster(hostClusterId);
				param.setForce(Boolean.TRUE);
				provider.mkVolumeHostClusterMap(client, hostClusterId, dstVolume.getId(), param);
			}
			for (IBMSVCHostVolumeMap hostVolumeMap : hostVolumeMaps) {
				final IBMSVCVolumeHostMapParam param = new IBMSVCVolumeHostMapParam();
				param.setScsi(hostVolumeMap.getScsiId());
				param.setVolume(hostVolumeMap.getVolumeId());
				param.setForce(Boolean.TRUE);
				provider.createVolumeHostMap(client, hostVolumeMap.getPrimaryKey(), param);
			}
		} catch (XSBException e) {
			// Wrapped as a task update exception because this runs from postOperation.
			throw new StorageTaskUpdateException(storage, server, e.getMessage(), e);
		}
	}

	private void createFlashCopyClone() throws StorageConnectionException, StorageVolumeRestoreException {
		final IbmSvcStorage storage = this.getStorage();
		final IbmSvcStorageServer server = this.getServer();
		final IBMSVCClient client = storage.getClient();
		final IBMSVCProvider provider = storage.getProvider();

		try {
			// Clones the snapshot source onto the destination; on success dstVolume becomes the
			// clone volume and fc keeps the mapping that update polls.
			final IbmSvcStorageVolume.FlashCopyAndVolume fcVol = IbmSvcStorageVolume.createFlashCopyClone(provider, client, srcVolume.getIbmVolume(), dstVolume.getIbmVolume(), null, true, null, stretchVolume);
			// A null result leaves fc null, so the first update reports "100" through the
			// no-FlashCopy branch.
			if (fcVol != null) {
				dstVolume = new IbmSvcStorageVolume(server, fcVol.getFlashCopyVolume());
				fc = fcVol.getFlashCopy();
				IBMSVCVolume cloneVol = fcVol.getFlashCopyVolume();
				if (null != cloneVol) {
					tmpRestoreCloneVol = (null != cloneVol.getName()) ? cloneVol.getName() : "";
				}				
			}
		} catch (XSBException e) {
			throw new StorageVolumeRestoreException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Used by start, so failures surface as a restore exception.
	 */
	private void breakMirror() throws StorageConnectionException, StorageVolumeRestoreException
	{
		try
		{
			this.dstVolume.breakMirror();
		}
		catch (XSBException e)
		{
			throw new StorageVolumeRestoreException(this.dstVolume.getStorage(), this.dstVolume.getServer(), e.getMessage(), e);
		}
	}

	/**
	 * Same call as breakMirror, but failing with the task update exception that postOperation
	 * declares.
	 */
	private void breakMirrorPost() throws StorageConnectionException, StorageTaskUpdateException
	{
		try
		{
			this.dstVolume.breakMirror();
		}
		catch (XSBException e)
		{
			throw new StorageTaskUpdateException(this.dstVolume.getStorage(), this.dstVolume.getServer(), e.getMessage(), e);
		}
	}

	private void createGlobalMirror() throws StorageConnectionException, StorageVolumeRestoreException
	{
		try
		{
			// Mirrors from the snapshot's source volume into the destination; update then tracks
			// it through the destination's relationship id.
			this.srcVolume.createMirror(dstVolume);
		}
		catch (XSBException e)
		{
			throw new StorageVolumeRestoreException(this.dstVolume.getStorage(), this.dstVolume.getServer(), e.getMessage(), e);
		}
	}

	@Override
	public void update() throws StorageConnectionException, StorageTaskUpdateException {

		final String srcVolName = (null != this.srcVolume) ? this.srcVolume.getName() : "";
		final String dstVolName = (null != this.dstVolume) ? this.dstVolume.getName() : "";
		final String snapshotName = (null != this.snapshot) ? this.snapshot.getName() : "";
		String logMsg = "";

		// Dispatch uses the same rule as start, so one restore is always polled the way it was
		// launched.
		if (isMirrorRestore())
		{
			logMsg = String.format("IBMSVC.VolumeRestore.Update: Update Global Mirror and get status for restoring snapshot (%s) of volume (%s) to volume (%s).",
					( (null != snapshotName) ? snapshotName : ""),
					( (null != srcVolName) ? srcVolName : ""),
					( (null != dstVolName) ? dstVolName : ""));
			logger.info(logMsg);
			updateGlobalMirror();
		}
		else
		{
			logMsg = String.format("IBMSVC.VolumeRestore.Update: Update Flash Copy Clone and get status for restoring snapshot (%s) of volume (%s) to volume (%s).",
					( (null != snapshotName) ? snapshotName : ""),
					( (null != srcVolName) ? srcVolName : ""),
					( (null != dstVolName) ? dstVolName : ""));
			logger.info(logMsg);
			updateFlashCopyClone();
		}
	}

	private void updateGlobalMirror() throws StorageConnectionException, StorageTaskUpdateException {
		final IbmSvcStorage storage = this.getStorage();
		final IbmSvcStorageServer server = this.getServer();
		final IBMSVCClient client = storage.getClient();
		final IBMSVCProvider provider = storage.getProvider();

		try {
			// A destination without a relationship id is treated as finished instead of polled.
			final String rcId = dstVolume.getIbmVolume().getRcId();
			if (rcId != null && ! rcId.isEmpty()) {
				final IBMSVCMirror mirror = provider.getMirrorWithIbmId(client, rcId);
				// A mirror that reports no progress value is also treated as finished.
				Integer progress = mirror.getProgress();
				if (progress != null) {
					this.progress = progress.toString();
				} else {
					this.progress = COMPLETE;
				}
			} else {
				this.progress = COMPLETE;
				logger.warn("IBMSVC.VolumeRestore.UpdateGlobalMirror: Not a mirror so set to complete. Ignore previous mirror retrieval error.");
			}
		} catch (XSBException e) {
			String error = Error.getErrorCode(e);
			// This one error code counts as completion; any other sets isError, which stops
			// isRunning, and is rethrown.
			if (error.equals("CMMVC5804E")) {
				this.progress = COMPLETE;
				logger.warn("IBMSVC.VolumeRestore.UpdateGlobalMirror: Error code CMMVC5804E so set to complete. Ignore previous mirror retrieval error.");
			} else {
				isError = true;
				throw new StorageTaskUpdateException(storage, server, e.getMessage(), e);
			}
		}
	}

	private void updateFlashCopyClone() throws StorageConnectionException, StorageTaskUpdateException {
		final IbmSvcStorage storage = this.getStorage();
		final IbmSvcStorageServer server = this.getServer();
		final IBMSVCClient client = storage.getClient();
		final IBMSVCProvider provider = storage.getProvider();

		try {
			volumeRestoreUpdateCount++;

			String logMsg = String.format("IBMSVC.VolumeRestore.UpdateFlashCopyClone: skipwait=(%s), count=(%d).",
																( volumeRestoreSkipWait ? "true" : "false"),
																volumeRestoreUpdateCount);
			logger.info(logMsg);

			if (fc != null) {
				// Progress comes back as a string and is compared with "100" as text.
				this.progress = provider.getFlashCopyProgressLogLevel(client, fc.getPrimaryKey(), IBMSVCProvider.LogLevel.INFO);

				if (COMPLETE.equals(this.progress))
				{
					//Complete check the dependency mappings. If it's more than 0, stop the flashcopy
					final IBMSVCFlashCopy updatedFc = provider.getFlashCopy(client, null, fc.getPrimaryKey(), IBMSVCProvider.LogLevel.INFO);
					if (null != updatedFc) {

						// Once the copy is done, a mapping with one or more dependent mappings is
						// stopped so it does not linger.
						if (null != updatedFc.getDependentMappings() && updatedFc.getDependentMappings() > 0)
						{
							logger.warn("Volume restore flash copy complete but need to stop/remove the flash copy due to dependencies.");

							IBMSVCFlashCopyStopParam param = new IBMSVCFlashCopyStopParam();
							provider.stopFlashCopy(client, fc.getPrimaryKey(), false, param);
						}
					}

				}
				else
				{
					// Skip-wait takes effect from the second poll: poll 1 stores the real value,
					// say "37"; poll 2 with the copy still running forces "100".
					if (volumeRestoreSkipWait && (volumeRestoreUpdateCount > 1))
					{
						//Flash copy still in progress, but the wait on the volume restore is skipped
						final IBMSVCFlashCopy updatedFc = provider.getFlashCopy(client, null, fc.getPrimaryKey(), IBMSVCProvider.LogLevel.INFO);
						if (null != updatedFc) {


							// Here the warning about manual cleanup needs more than one dependent
							// mapping, unlike the done branch, which stops on any.
							if (null != updatedFc.getDependentMappings() && updatedFc.getDependentMappings() > 1)
							{
								logMsg = String.format("Volume restore flash copy (%s / %s) in progress. Skipping wait on volume restore. Dependent mappings=(%d). You may need to manually stop/remove the restore flashcopy if it is does not do so automatically when the background restore completes.",
										(null != updatedFc.getPartnerFcName()) ? updatedFc.getPartnerFcName() : "",
												(null != tmpRestoreCloneVol) ? tmpRestoreCloneVol : "",
														updatedFc.getDependentMappings());
								logger.warn(logMsg);
							}
							else
							{
								logMsg = String.format("Volume restore flash copy (%s / %s) in progress. Skipping wait on volume restore. Dependent mappings=(%d).",
										(null != updatedFc.getPartnerFcName()) ? updatedFc.getPartnerFcName() : "",
												(null != tmpRestoreCloneVol) ? tmpRestoreCloneVol : "",
														(null != updatedFc.getDependentMappings()) ? updatedFc.getDependentMappings() : 0);
								logger.warn(logMsg);
							}
						}
						else
						{
							logger.warn("Volume restore flash copy in progress. Skipping wait on volume restore. No dependent mappings.");
						}

						// Reported done even though the background copy continues; the mapping is
						// not stopped in this branch.
						this.progress = COMPLETE;
					}
				}
			} else {
				// No FlashCopy was recorded by start, so there is nothing to poll.
				this.progress = COMPLETE;				
				logger.info("IBMSVC.VolumeRestore.UpdateFlashCopyClone: Volume restore flash copy no longer present so set to complete. Ignore previous flash copy retrieval error.");
			}
		} catch (XSBException e) {
			String error = Error.getErrorCode(e);
			// Either of these two error codes counts as completion; any other marks the task
			// failed and is rethrown.
			if (error.equals("CMMVC5804E") || error.equals("CMMVC5753E")) {
				this.progress = COMPLETE;
				logger.info("IBMSVC.VolumeRestore.UpdateFlashCopyClone: Error code CMMVC5804E or CMMVC5753E so set to complete. Ignore previous flash copy retrieval error.");
			} else {
				isError = true;
				throw new StorageTaskUpdateException(storage, server, e.getMessage(), e);
			}
		}
	}

	@Override
	public void postOperation() throws StorageConnectionException, StorageTaskUpdateException
	{
		IbmSvcStorageUtils.debugLog(logger, "postOperation");

		final String srcVolName = (null != this.srcVolume) ? this.srcVolume.getName() : "";
		final String dstVolName = (null != this.dstVolume) ? this.dstVolume.getName() : "";
		final String snapshotName = (null != this.snapshot) ? this.snapshot.getName() : "";
		String logMsg = "";

		// Remapping happens only when unmapVolume saved something, which only happens on the
		// existing-volume path.
		if (!hostVolumeMaps.isEmpty() || !hostClusterMap.isEmpty()) {
			logMsg = String.format("IBMSVC.VolumeRestore.Post: Map volumes for restoring snapshot (%s) of volume (%s) to volume (%s).",
					( (null != snapshotName) ? snapshotName : ""),
					( (null != srcVolName) ? srcVolName : ""),
					( (null != dstVolName) ? dstVolName : ""));
			logger.info(logMsg);
			mapVolumes();
		}
		// Evaluated again here, so isNew, rt and dstVolume must still match what start used.
		if (isMirrorRestore())
		{
			logMsg = String.format("IBMSVC.VolumeRestore.Post: Break mirror post for restoring snapshot (%s) of volume (%s) to volume (%s).",
					( (null != snapshotName) ? snapshotName : ""),
					( (null != srcVolName) ? srcVolName : ""),
					( (null != dstVolName) ? dstVolName : ""));
			logger.info(logMsg);
			breakMirrorPost();
		}
	}

	@Override
	public boolean isRunning()
	{
		// False once an error is recorded or progress equals "100"; before the first update it is
		// true, since progress starts at "0".
		return (!isError && !COMPLETE.equals(progress));
	}

	@Override
	public boolean isError()
	{
		return isError;
	}

	@Override
	public Integer getPercentageComplete()
	{
		// Parses the stored string, so "37" gives 37; progress must therefore hold an integer
		// string.
		return Integer.valueOf(progress);
	}

	@Override
	public boolean isRestoreToDifferentVolume()
	{
		return false;
	}

	@Override
	public boolean isRestoreToNewVolume()
	{
		return isNew;
	}

	@Override
	public boolean isPrimary()
	{
		// With no relationship type set, both isPrimary and isMirror return false.
		return (rt == StorageVolumeRestore.RelationshipType.PRIMARY);
	}

	@Override
	public boolean isMirror()
	{
		return (rt == StorageVolumeRestore.RelationshipType.MIRROR);
	}

	@Override
	public boolean isVault()
	{
		return false;
	}

	@Override
	public StorageSnapshot getSnapshot()
	{
		return snapshot;
	}

	@Override
	public StorageVolume getVolume()
	{
		return volume;
	}

	@Override
	public StorageVolume getSourceVolume()
	{
		return srcVolume;
	}

	@Override
	public StorageVolume getDestinationVolume()
	{
		return dstVolume;
	}

	/**
	 * Download, version and cloud options do not apply here: getters return fixed values and
	 * setters ignore their input.
	 */
	public boolean isDownloadRequired() {
		return false;
	}

	public void setDownloadRequired(boolean b) {
		//NA
	}

	public String getVersionUUID() {
		return null;
	}

	/**
	 * An existing volume uses a mirror only when the relationship type is MIRROR; a new volume
	 * uses one only when its server key differs from the source's, compared case-insensitively, so
	 * keys "a" and "A" still choose FlashCopy.
	 */
	private boolean isMirrorRestore()
	{
		boolean isMirrorRestore = false;
		if (!isNew && isMirror())
		{
			//It's a restore to same volume but on mirror node.
			isMirrorRestore = true;
		}
		else if (isNew)
		{
			//It's a restore to a new volume. If the new volume is on another storage server, use mirror restore.
			if (!dstVolume.getStorageServerKey().equalsIgnoreCase(srcVolume.getStorageServerKey()))
			{
				//It's a restore to a volume on a different node.
				isMirrorRestore = true;
			}
		}

		return isMirrorRestore;
	}

	public void setVersionUUID(String versionUUID) {
		//NA
	}

	public void setDownloadVolumeSnapshotFromCloud(boolean fromCloud) {
		//NA
	}

	public boolean isDownloadVolumeSnapshotFromCloud() {
		return false;
	}

	/**
	 * Read only when the FlashCopy clone is created during start.
	 */
	public void setStretchVolume(boolean stretchVolume) {
		this.stretchVolume = stretchVolume;
	}
}
