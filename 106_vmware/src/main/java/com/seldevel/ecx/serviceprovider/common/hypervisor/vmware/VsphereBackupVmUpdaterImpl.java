/*
 * Adapts the vSphere provider's backup-progress callback onto the generic hypervisor callback.
 * Cancellation, proxy, token, access and metadata calls pass straight through, while backup
 * results are converted between the two result models. toHypervisorResult turns vSphere
 * managed-object ids into hypervisor keys, looking up and caching the datacenters and destination
 * VM it needs. toVsphereResult goes the other way and returns null when a server id or key does
 * not match the objects this instance was built with. Each lookup through getVm or getDatacenter
 * opens a service instance on the given server and logs it out in a finally block.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDatacenterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupDisk;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sourceDatacenter, destinationVm and destDatacenter fields are not final because
 * toHypervisorResult fills them in as results arrive, so later conversions reuse earlier lookups.
 */
public class VsphereBackupVmUpdaterImpl implements VsphereBackupVmUpdater {
	/**
	 * Receives every forwarded call and each converted status; isCancelled and the token methods
	 * answer from it alone.
	 */
	private final HypervisorBackupVmUpdater callback;

	private final VMwareManagementServer sourceServer;
	/**
	 * In the in-place constructor this is the same server object as sourceServer, so destination
	 * lookups hit the source server.
	 */
	private VMwareManagementServer destServer;

	private final ObjectInfo sourceVm;
	/**
	 * Set on the first result that names a non-empty datacenter moid and never replaced
	 * afterwards.
	 */
	private ObjectInfo sourceDatacenter;
	/**
	 * Unlike the datacenter caches, this is replaced whenever a result reports a different
	 * destination VM moid.
	 */
	private ObjectInfo destinationVm;
	private ObjectInfo destFolder;
	private ObjectInfo destPool;
	private ObjectInfo destDatacenter;

	/**
	 * Pairs of source and destination datastores, used only by getDatastoreNameMap; the in-place
	 * constructor leaves it null.
	 */
	private List<ObjectInfoMap> datastores;

	private static final Logger logger = LoggerFactory.getLogger(VsphereBackupVmUpdaterImpl.class);

	/**
	 * Chooses how toVsphereResult builds the destination: full validation against server, folder
	 * and pool, or only the config file names.
	 */
	private final boolean backupWithDestVM;

	/**
	 * Backup into a separate destination VM. The VM and both datacenters start unset and are
	 * resolved from the moids in the first results passed to toHypervisorResult.
	 */
	public VsphereBackupVmUpdaterImpl(HypervisorBackupVmUpdater callback, VMwareManagementServer sourceServer, VMwareManagementServer destServer, ObjectInfo sourceVm, ObjectInfo destFolder, ObjectInfo destPool, List<ObjectInfoMap> datastores) {
		this.callback = callback;
		this.sourceServer = sourceServer;
		this.destServer = destServer;
		this.sourceVm = sourceVm;
		this.destFolder = destFolder;
		this.destPool = destPool;

		this.datastores = datastores;

		this.backupWithDestVM = true;
	}

	/**
	 * In-place backup: the destination server and VM are the source ones. Folder, pool and
	 * datastores stay null, so toHypervisorResult never sets folder or pool keys.
	 */
	public VsphereBackupVmUpdaterImpl(HypervisorBackupVmUpdater callback, VMwareManagementServer sourceServer, ObjectInfo sourceVm) {
		this.backupWithDestVM = false;
		this.callback = callback;
		this.sourceServer = sourceServer;
		this.sourceVm = sourceVm;
		this.destServer = sourceServer;
		this.destinationVm = sourceVm;
	}

	public boolean isCancelled() {
		return this.callback.isCancelled();
	}

	/**
	 * Converts first and then forwards the result. A null backupResult is forwarded as null, and a
	 * lookup failure during conversion propagates before the callback is reached.
	 */
	public void updateStatus(VsphereBackupVmResult backupResult) {
		logger.info("Updating backup worker status based on VsphereBackupVmResult from proxy ");
		this.callback.updateStatus(toHypervisorResult(backupResult));
	}

	public void updateAccess(List<String> ipAddresses) {
		this.callback.updateAccess(ipAddresses);
	}

	public Object getResourceToken() {
		return this.callback.getResourceToken();
	}

	public void releaseResourceToken(Object token) {
		this.callback.releaseResourceToken(token);
	}

	public void removeVMfromProxy(String jobSessionId, String vnName,
			String vmUniqueId) {
		this.callback.removeVMfromProxy(jobSessionId, vnName,
				vmUniqueId);
	}

	public void releaseProxy(String requesterId) {
		this.callback.releaseProxy(requesterId);
	}

	public void verifyVMMetadata(String vmName, String uniqueId) {
		this.callback.verifyVMMetadata(vmName, uniqueId);
	}

	public void setProxy(String name, String ipAddress) {
		this.callback.setProxy(name, ipAddress);
	}

	public ObjectInfo getSourceVm() {
		return this.sourceVm;
	}

	public ObjectInfo getDestFolder() {
		return this.destFolder;
	}

	public ObjectInfo getDestPool() {
		return this.destPool;
	}

	/**
	 * Maps each source datastore name to its destination name. If two pairs share a source name,
	 * the later pair wins; for example, (ds1→dsA) followed by (ds1→dsB) yields ds1→dsB.
	 */
	public Map<String, String> getDatastoreNameMap() {
		Map<String, String> map = new HashMap<>();
		for(ObjectInfoMap dsPair : datastores)
			map.put(dsPair.getSource().getName(), dsPair.getDest().getName());

		return map;
	}

	/**
	 * With isKey true, id is passed to the loader as a key. Otherwise id is a moid wrapped in a
	 * VirtualMachine ManagedObjectReference. Any exception becomes a HypervisorVMGetException via
	 * VMwareException.
	 */
	public VMwareVirtualMachine getVm(VMwareManagementServer server, String id, boolean isKey) {
		System.out.println("Server: " + server);
		ServiceInstance si = null;
		try {
			si = server.getServiceInstance();
			VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(server, si);

			if(isKey)
				return mol.getObject(id);

			ManagedObjectReference mor = new ManagedObjectReference();
			mor.setType("VirtualMachine");
			mor.setVal(id);

			return mol.getObject(mor);
		} catch(Exception e) {
			throw VMwareException.getHypervisorException(server, e, HypervisorVMGetException.class);
		} finally {
			// Runs on success and failure alike, including when getServiceInstance itself threw
			// and si is still null.
			server.logout(si);
		}
	}

	/**
	 * Same pattern as getVm, but for Datacenter objects; failures surface as
	 * HypervisorDatacenterGetException.
	 */
	public VMwareDatacenter getDatacenter(VMwareManagementServer server, String id, boolean isKey) {
		ServiceInstance si = null;
		try {
			si = server.getServiceInstance();
			VMwareDatacenterLoader mol = new VMwareDatacenterLoader(server, si);

			if(isKey)
				return mol.getObject(id);

			ManagedObjectReference mor = new ManagedObjectReference();
			mor.setType("Datacenter");
			mor.setVal(id);

			return mol.getObject(mor);
		} catch(Exception e) {
			throw VMwareException.getHypervisorException(server, e, HypervisorDatacenterGetException.class);
		} finally {
			server.logout(si);
		}
	}

	/**
	 * Copies the proxy's result field by field into the generic model. Each moid is mapped to a
	 * key only when it matches an object this instance knows or can look up; an unmatched moid
	 * leaves that key unset.
	 */
	public HypervisorBackupVmResult toHypervisorResult(VsphereBackupVmResult result) {
		if (result == null)
			return null;

		VsphereBackupVmResult.Source source = result.getSource();
		HypervisorBackupVmResult.Source hypervisorSource = new HypervisorBackupVmResult.Source();
		hypervisorSource.setServerUniqueId(source.getServerId());
		// Case-insensitive match: a cached moid "vm-42" accepts a reported "VM-42". A null
		// reported moid makes equalsIgnoreCase false, so no VM key is set.
		if (this.sourceVm.getMoid().equalsIgnoreCase(source.getVmMoId())) {
			hypervisorSource.setVmKey(this.sourceVm.getKey());
		}
		hypervisorSource.setConfigVersion(source.getConfigVersion());
		// Makes a remote lookup on sourceServer only for the first result carrying a datacenter
		// moid; later results reuse the cached entry.
		if (this.sourceDatacenter == null && source.getDatacenterMoId() != null
				&& !source.getDatacenterMoId().isEmpty()){
			VMwareDatacenter dataceneter = getDatacenter(this.sourceServer, source.getDatacenterMoId(), false);
			this.sourceDatacenter = new ObjectInfo(dataceneter.getKey(), source.getDatacenterMoId(), dataceneter.getName());
		}
		// The key is set only if the current result names the same datacenter as the cached one; a
		// different moid gets no datacenter key.
		if (this.sourceDatacenter != null
				&& this.sourceDatacenter.getMoid().equalsIgnoreCase(source.getDatacenterMoId())) {
			hypervisorSource.setDatacenterKey(this.sourceDatacenter.getKey());
		}
		hypervisorSource.setConfigFile(source.getVmx());
		hypervisorSource.setExtendedConfigFile(source.getVmxf());
		hypervisorSource.setBackManifestFile(source.getBackManifestFile());
		hypervisorSource.setDuration(result.getTransferDuration());
		hypervisorSource.setDataTransferred(result.getProcessedBytes());
		hypervisorSource.setStoragePath(source.getStoragePath());

		VsphereBackupVmResult.Destination dest = result.getDestination();

		// Stays null when the proxy reports no destination, and is passed on as null.
		HypervisorBackupVmResult.Destination hypervisorDest = null;
		if (dest != null) {
			hypervisorDest = new HypervisorBackupVmResult.Destination();
			hypervisorDest.setServerUniqueId(dest.getServerId());
			// A destination VM key is produced only when a moid is reported. The lookup on
			// destServer is skipped while the cached VM has the same moid, so repeated updates for
			// one VM cost a single lookup.
			if (dest.getVmMor() != null && !dest.getVmMor().isEmpty()) {
				if (this.destinationVm == null
						|| !this.destinationVm.getMoid().equalsIgnoreCase(dest.getVmMor())) {
					VMwareVirtualMachine vm = getVm(this.destServer, dest.getVmMor(), false);
					this.destinationVm = new ObjectInfo(vm.getKey(), dest.getVmMor(), vm.getName());
				}
				hypervisorDest.setVmKey(this.destinationVm.getKey());
				hypervisorDest.setVmId(dest.getVmId());
				hypervisorDest.setVmName(dest.getVmName());
				hypervisorDest.setStoragePath(dest.getStoragePath());
			}
			// Folder and pool keys come only from the objects given to the constructor, and only
			// when the reported moid matches them.
			if (hypervisorDest.getVmFolderKey() == null && this.destFolder != null
					&& this.destFolder.getMoid().equalsIgnoreCase(dest.getVmFolderMoId())) {
				hypervisorDest.setVmFolderKey(this.destFolder.getKey());
			}
			if (this.destPool != null && this.destPool.getMoid().equalsIgnoreCase(dest.getResourcePoolMoId())) {
				hypervisorDest.setResourcePoolKey(this.destPool.getKey());
			}
			// Same one-time caching as the source datacenter, but looked up on destServer.
			if (this.destDatacenter == null && dest.getDatacenterMoId() != null
					&& !dest.getDatacenterMoId().isEmpty()){
				VMwareDatacenter dataceneter = getDatacenter(this.destServer, dest.getDatacenterMoId(), false);
				this.destDatacenter = new ObjectInfo(dataceneter.getKey(), dest.getDatacenterMoId(), dataceneter.getName());
			}
			if (this.destDatacenter != null
					&& this.destDatacenter.getMoid().equalsIgnoreCase(dest.getDatacenterMoId())) {
				hypervisorDest.setDatacenterKey(this.destDatacenter.getKey());
			}
			hypervisorDest.setConfigFile(dest.getVmx());
			hypervisorDest.setExtendedConfigFile(dest.getVmxf());
			hypervisorDest.setConfigFileBackup(dest.getVmxBackup());
			hypervisorDest.setExtendedConfigFileBackup(dest.getVmxfBackup());
		}

		HypervisorBackupVmResult.State hypervisorState;
		// Only END, SNAPSHOT_CREATED and START map by name; every other proxy state becomes
		// UNKNOWN.
		switch (result.getState()) {
		case END:
			hypervisorState = HypervisorBackupVmResult.State.END;
			break;
		case SNAPSHOT_CREATED :
			hypervisorState = HypervisorBackupVmResult.State.SNAPSHOT_CREATED;
			break;
		case START :
			hypervisorState = HypervisorBackupVmResult.State.START;
			break;
		default :
			hypervisorState = HypervisorBackupVmResult.State.UNKNOWN;
			break;
		}

		// A null disk list from the proxy becomes an empty list, never null.
		List<VsphereBackupDisk> disks = result.getDisks();
		List<HypervisorBackupDisk> hypervisorDisks = new ArrayList<HypervisorBackupDisk>();
		if (disks != null) {
			for (VsphereBackupDisk disk : disks) {
				HypervisorBackupDisk hypervisorDisk = new HypervisorBackupDisk();
				hypervisorDisk.setStatus(disk.getStatus());
				hypervisorDisk.setLabel(disk.getLabel());
				hypervisorDisk.setChangeId(disk.getChangeId());
				hypervisorDisk.setSourceUuid(disk.getSourceUuid());
				hypervisorDisk.setDestinationUuid(disk.getDestinationUuid());
				hypervisorDisk.setSourcePath(disk.getSourcePath());
				hypervisorDisk.setSnapshotPath(disk.getSnapshotPath());
				hypervisorDisk.setDestinationPath(disk.getDestinationPath());
				hypervisorDisk.setStoragePath(disk.getStoragePath());
				hypervisorDisk.setTotalBytes(disk.getTotalBytes());
				hypervisorDisk.setChangedBytes(disk.getChangedBytes());
				hypervisorDisk.setProcessedBytes(disk.getProcessedBytes());
				// The source-side transport mode is the one copied.
				hypervisorDisk.setTransportMode(disk.getSrcTransportMode());
				hypervisorDisk.setStorageVolumeKey(disk.getStorageVolumeKey());
				hypervisorDisks.add(hypervisorDisk);
			}
		}

		// This local datastores shadows the field of the same name. Each datastore pair becomes a
		// volume entry, with the datastore uuid used as the volume key.
		List<VsphereBackupVmResult.DatastoreEntry> datastores = result.getDatastores();
		List<HypervisorBackupVmResult.VolumeEntry> hypervisorVolumes = new ArrayList<HypervisorBackupVmResult.VolumeEntry>();
		if (datastores != null) {
			for (VsphereBackupVmResult.DatastoreEntry datastore : datastores) {
				VsphereBackupVmResult.DatastoreAttr dsSource = datastore.getSource();
				HypervisorBackupVmResult.VolumeAttr volSource = new HypervisorBackupVmResult.VolumeAttr();
				volSource.setKey(dsSource.getUuid());
				volSource.setName(dsSource.getName());

				VsphereBackupVmResult.DatastoreAttr dsDest = datastore.getDestination();
				HypervisorBackupVmResult.VolumeAttr volDest = new HypervisorBackupVmResult.VolumeAttr();
				volDest.setKey(dsDest.getUuid());
				volDest.setName(dsDest.getName());

				HypervisorBackupVmResult.VolumeEntry hypervisorVolume = new HypervisorBackupVmResult.VolumeEntry();
				hypervisorVolume.setSource(volSource);
				hypervisorVolume.setDestination(volDest);

				hypervisorVolumes.add(hypervisorVolume);
			}
		}

		// The transfer duration is written both here and into the source section as its duration.
		HypervisorBackupVmResult hypervisorResult = new HypervisorBackupVmResult();
		hypervisorResult.setStatus(result.getStatus());
		hypervisorResult.setPercentage(result.getPercentage());
		hypervisorResult.setSource(hypervisorSource);
		hypervisorResult.setDestination(hypervisorDest);
		hypervisorResult.setStartTime(result.getStartTime());
		hypervisorResult.setEndTime(result.getEndTime());
		hypervisorResult.setState(hypervisorState);
		hypervisorResult.setFullBackup(result.isFullBackup());
		hypervisorResult.setTotalBytes(result.getTotalBytes());
		hypervisorResult.setChangedBytes(result.getChangedBytes());
		hypervisorResult.setProcessedBytes(result.getProcessedBytes());
		hypervisorResult.setDisks(hypervisorDisks);
		hypervisorResult.setVolumes(hypervisorVolumes);
		hypervisorResult.setSnapshotTime(result.getSnapshotTime());
		hypervisorResult.setProxy(result.getProxy());
		hypervisorResult.setTransferDuration(result.getTransferDuration());
		hypervisorResult.setProxyIpAddress(result.getProxyIpAddress());
		hypervisorResult.setBackupSpecVersion(result.getBackupSpecVersion());
		hypervisorResult.setStorage(result.getStorage());

		return hypervisorResult;
	}

	/**
	 * Reverse conversion. It returns null as soon as the source server id or source VM key differs
	 * from this instance's objects, and, in destination-VM mode, when the destination server,
	 * folder or pool differs.
	 */
	public VsphereBackupVmResult toVsphereResult(HypervisorBackupVmResult result) {
		if(result == null)
			return null;

		 HypervisorBackupVmResult.Source source = result.getSource();

		 VsphereBackupVmResult.Source vsphereSource = new VsphereBackupVmResult.Source();
		 // The server id comparison is exact, while VM, folder and pool keys below are compared
		 // ignoring case.
		 if (!source.getServerUniqueId().equals(this.sourceServer.getUniqueId()))
			 return null;

		 vsphereSource.setServerId(source.getServerUniqueId());
		 // The source side reports the connection host, whereas the destination side reports the
		 // server name.
		 vsphereSource.setServer(this.sourceServer.getConnectionHost());

		 if (source.getVmKey() == null || !source.getVmKey().equalsIgnoreCase(this.sourceVm.getKey()))
			 return null;

		 vsphereSource.setVmName(this.sourceVm.getName());
		 vsphereSource.setVmId(this.sourceVm.getUuid());
		 vsphereSource.setVmMoId(this.sourceVm.getMoid());
		 vsphereSource.setConfigVersion(source.getConfigVersion());
		 vsphereSource.setStoragePath(source.getStoragePath());

		 // Resolved by key on every call without caching. Any failure leaves the datacenter moid
		 // null instead of failing the conversion.
		 String sourceDataceneterMor = null;
		 try {
			 VMwareDatacenter sourceDataceneter = getDatacenter(this.sourceServer, source.getDatacenterKey(), true);
			 sourceDataceneterMor = sourceDataceneter.getMor().getVal();
		 } catch (Exception e) {
			 // datacenter lookup failure leaves the moid unset
		 }
		 vsphereSource.setDatacenterMoId(sourceDataceneterMor);
		 vsphereSource.setVmx(source.getConfigFile());
		 vsphereSource.setVmxf(source.getExtendedConfigFile());

		 HypervisorBackupVmResult.Destination dest = null;
		 VsphereBackupVmResult.Destination vsphereDest = null;
		 // In this mode, name, moid, folder and pool all come from the constructor's objects once
		 // the keys in the result have been checked against them.
		 if (this.backupWithDestVM) {
			 dest = result.getDestination();
			 vsphereDest = new VsphereBackupVmResult.Destination();
			 if (!dest.getServerUniqueId().equals(this.destServer.getUniqueId()))
				 return null;
			 vsphereDest.setServerId(dest.getServerUniqueId());
			 vsphereDest.setServer(this.destServer.getName());
			 vsphereDest.setVmId(dest.getVmId());
			 vsphereDest.setVmName(dest.getVmName());
			 vsphereDest.setStoragePath(dest.getStoragePath());
			 if (!dest.getVmFolderKey().equalsIgnoreCase(this.destFolder.getKey()))
				 return null;
			 vsphereDest.setVmFolderMoId(this.destFolder.getMoid());
			 vsphereDest.setVmFolderName(this.destFolder.getName());
			 if (!dest.getResourcePoolKey().equalsIgnoreCase(this.destPool.getKey()))
				 return null;
			 vsphereDest.setResourcePoolMoId(this.destPool.getMoid());
			 vsphereDest.setResourcePoolName(this.destPool.getName());

			 String destDataceneterMor = null;
			 try {
				 VMwareDatacenter destDataceneter = getDatacenter(this.destServer, dest.getDatacenterKey(), true);
				 destDataceneterMor = destDataceneter.getMor().getVal();
			 } catch (Exception e) {
				 // datacenter lookup failure leaves the moid unset
			 }
			 vsphereDest.setDatacenterMoId(destDataceneterMor);
			 vsphereDest.setVmx(dest.getConfigFile());
			 vsphereDest.setVmxf(dest.getExtendedConfigFile());
			 vsphereDest.setVmxBackup(dest.getConfigFileBackup());
			 vsphereDest.setVmxfBackup(dest.getExtendedConfigFileBackup());
		 }

		 // Logged before the state mapping, so every accepted conversion records its state and
		 // status.
		 logger.info("Got state from " + result.getState().name() + " status " + result.getStatus() + " for Vm " + this.sourceVm.getName());

		 VsphereBackupVmResult.State vsphereState;
		 switch(result.getState()) {
		 case END :
			 vsphereState = VsphereBackupVmResult.State.END;
			 break;
		 case SNAPSHOT_CREATED :
			 vsphereState = VsphereBackupVmResult.State.SNAPSHOT_CREATED;
			 break;
		 case START :
			 vsphereState = VsphereBackupVmResult.State.START;
			 break;
		 default :
			 vsphereState = VsphereBackupVmResult.State.UNKNOWN;
			 break;
		 }

		 // Disks are copied back without transport mode or storage volume key, which the forward
		 // mapping does set.
		 List<HypervisorBackupDisk> disks = result.getDisks();
		 List<VsphereBackupDisk> vsphereDisks = new ArrayList<VsphereBackupDisk>(disks.size());
		 for (HypervisorBackupDisk disk : disks) {
			 VsphereBackupDisk vsphereDisk = new VsphereBackupDisk();
			 vsphereDisk.setStatus(disk.getStatus());
			 vsphereDisk.setLabel(disk.getLabel());
			 vsphereDisk.setChangeId(disk.getChangeId());
			 vsphereDisk.setSourceUuid(disk.getSourceUuid());
			 vsphereDisk.setDestinationUuid(disk.getDestinationUuid());
			 vsphereDisk.setDestinationPath(disk.getDestinationPath());
			 vsphereDisk.setStoragePath(disk.getStoragePath());
			 vsphereDisk.setSourcePath(disk.getSourcePath());
			 vsphereDisk.setSnapshotPath(disk.getSnapshotPath());
			 vsphereDisk.setTotalBytes(disk.getTotalBytes());
			 vsphereDisk.setChangedBytes(disk.getChangedBytes());
			 vsphereDisk.setProcessedBytes(disk.getProcessedBytes());
			 vsphereDisks.add(vsphereDisk);
		 }

		 // Each volume key goes back into the datastore uuid, mirroring the forward mapping.
		 List<HypervisorBackupVmResult.VolumeEntry> volumes = result.getVolumes();
		 List<VsphereBackupVmResult.DatastoreEntry> vsphereDatastores = new ArrayList<VsphereBackupVmResult.DatastoreEntry>(volumes.size());
		 for (HypervisorBackupVmResult.VolumeEntry volume : volumes) {
			 HypervisorBackupVmResult.VolumeAttr sourceVol = volume.getSource();
			 VsphereBackupVmResult.DatastoreAttr sourceDs = new VsphereBackupVmResult.DatastoreAttr();
			 sourceDs.setName(sourceVol.getName());
			 sourceDs.setUuid(sourceVol.getKey());

			 HypervisorBackupVmResult.VolumeAttr destVol = volume.getDestination();
			 VsphereBackupVmResult.DatastoreAttr destDs = new VsphereBackupVmResult.DatastoreAttr();
			 destDs.setName(destVol.getName());
			 destDs.setUuid(destVol.getKey());

			 VsphereBackupVmResult.DatastoreEntry vsphereDatastore = new VsphereBackupVmResult.DatastoreEntry();
			 vsphereDatastore.setSource(sourceDs);
			 vsphereDatastore.setDestination(destDs);
			 vsphereDatastores.add(vsphereDatastore);
		 }

		 VsphereBackupVmResult vsphereResult = new VsphereBackupVmResult();
		 vsphereResult.setStatus(result.getStatus());
		 vsphereResult.setPercentage(result.getPercentage());
		 vsphereResult.setSource(vsphereSource);
		 // In in-place mode the destination carries only the config and extended config file names
		 // taken from the result.
		 if(this.backupWithDestVM) {
			 vsphereResult.setDestination(vsphereDest);
		 } else {
			 dest = result.getDestination();
			 vsphereDest = new VsphereBackupVmResult.Destination();
			 vsphereDest.setVmx(dest.getConfigFile());
			 vsphereDest.setVmxf(dest.getExtendedConfigFile());
			 vsphereResult.setDestination(vsphereDest);
		 }
		 vsphereResult.setStartTime(result.getStartTime());
		 vsphereResult.setEndTime(result.getEndTime());
		 vsphereResult.setState(vsphereState);
		 vsphereResult.setFullBackup(result.isFullBackup());
		 vsphereResult.setTotalBytes(result.getTotalBytes());
		 vsphereResult.setChangedBytes(result.getChangedBytes());
		 vsphereResult.setProcessedBytes(result.getProcessedBytes());
		 vsphereResult.setDisks(vsphereDisks);
		 vsphereResult.setDatastores(vsphereDatastores);
		 vsphereResult.setTransferDuration(result.getTransferDuration());
		 vsphereResult.setBackupSpecVersion(result.getBackupSpecVersion());
		 vsphereResult.setStorage(result.getStorage());

		 return vsphereResult;
	}

	/**
	 * Immutable identity of a vSphere object. The key is compared against keys in the generic
	 * result, and the moid against managed-object ids reported by the proxy.
	 */
	public static class ObjectInfo {
		private final String key;
		private final String moid;
		private final String name;
		private final String uuid;

		/**
		 * Leaves uuid null; this is the form toHypervisorResult uses for the objects it caches.
		 */
		public ObjectInfo(String key, String moid, String name) {
			this(key, moid, name, null);
		}

		public ObjectInfo(String key, String moid, String name, String uuid) {
			this.key = key;
			this.moid = moid;
			this.name = name;
			this.uuid = uuid;
		}

		public String getKey() {
			return this.key;
		}

		public String getMoid() {
			return this.moid;
		}

		public String getName() {
			return this.name;
		}

		public String getUuid() {
			return this.uuid;
		}
	}

	/**
	 * Couples a source object with its destination counterpart; getDatastoreNameMap reads only
	 * their names.
	 */
	public static class ObjectInfoMap {
		private final ObjectInfo source;
		private final ObjectInfo dest;

		public ObjectInfoMap(ObjectInfo source, ObjectInfo dest) {
			this.source = source;
			this.dest = dest;
		}

		public ObjectInfo getSource() {
			return this.source;
		}

		public ObjectInfo getDest() {
			return this.dest;
		}
	}
}
