/*
 * Wraps a vSphere datastore behind the HypervisorVolume interface. Queries such as size, file
 * system, UUID, NAS details, disk extents and mount points are answered from the cached property
 * set returned by getProps, under the keys "info", "host", "summary" and "vm", without contacting
 * the server. Every server-side operation (rename, expand, remove, directory create/delete, VM
 * file updates, host/VM/datacenter/cluster lookups) opens a ServiceInstance from the management
 * server, resolves the datastore managed object through it, converts any exception with
 * VMwareException.getHypervisorException into an operation-specific hypervisor exception, and logs
 * out in a finally block. Overloads that take a ServiceInstance let callers reuse an open session,
 * while the no-argument public forms open and close their own.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorClusterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorHostGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMReconfException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeModifyException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeRemoveException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeRenameException;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DatastoreMountPathDatastorePair;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.FileNotFound;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.HostMountInfo;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.LocalDatastoreInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.VmfsDatastoreInfo;
import com.vmware.vim25.VvolDatastoreInfo;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.FileManager;
import com.vmware.vim25.mo.HostDatastoreBrowser;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMwareVolume extends VMwareManagedObject implements HypervisorVolume {
	/**
	 * Keys under which the datastore's cached attributes are stored in getProps; PROPERTY_URL
	 * addresses the url field nested inside the info object.
	 */
	public final static String PROPERTY_INFO = "info";
	public final static String PROPERTY_URL = PROPERTY_INFO + ".url";
	public final static String PROPERTY_HOST = "host";
	public final static String PROPERTY_SUMMARY = "summary";
	public final static String PROPERTY_VM = "vm";
	
	public final static String URL_PREFIX = "ds://";
	public final static String VSAN_URL_PREFIX1 = "ds:///vmfs/volumes/vsan:";
	public final static String VSAN_URL_PREFIX2 = "/vmfs/volumes/vsan:";

	private static final Logger logger = LoggerFactory.getLogger(VMwareVolume.class);
	
	/**
	 * The key and property set go to the base class, which serves getProps, getName, getMor and
	 * getManagedObject for all methods here.
	 */
	public VMwareVolume(VMwareManagementServer managementServer, String key, Properties props) {
		super(managementServer, key, props);
	}

	@Override
	public String getType() {
		return null;
	}
	
	@Override
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Reads the cached host mounts and returns at most one path: the first mount that has both
	 * mount info and a non-null path. With no such mount, or no cached "host" property, the
	 * collection is empty.
	 */
	@Override
	public Collection<String> getMountPoints() {
		Collection<String> mountPoints = new ArrayList<>();

		DatastoreHostMount[] dsHostMounts = getDatastoreHostMounts();
		for (DatastoreHostMount dsHostMount : dsHostMounts) {
			HostMountInfo mountInfo = dsHostMount.getMountInfo();
			if (   mountInfo != null
				&& mountInfo.getPath() != null) {
				mountPoints.add(mountInfo.getPath());
				// Stops after the first usable path, so a datastore mounted on several hosts still
				// yields a single mount point.
				break;
			}
		}

		return mountPoints;
	}
	
	@Override
	public void rename(String newName) {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();

			Datastore ds = (Datastore)getManagedObject(si);
			// The cached name is updated only after waitForTask returns, so the local "name"
			// property changes only once the server-side rename task has been waited on.
			TaskHelper taskHelper = new TaskHelper(ds.rename_Task(newName));
			taskHelper.waitForTask();
			
			getProps().setValue("name", newName);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e,
					HypervisorVolumeRenameException.class);
		} finally {
			getManagementServer().logout(si);
		}
}
	
	@Override
	public boolean supportsUpdateVirtualMachineFiles() {
		return true;
	}
	
	@Override
	public void updateVirtualMachineFiles(Map<HypervisorVolume, Set<String>> volumeOldPathMap) {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();

			Datastore datastore = (Datastore)getManagedObject(si);

			List<DatastoreMountPathDatastorePair> datastoreMountPathDatastorePairs = new ArrayList<>();

			for (Map.Entry<HypervisorVolume, Set<String>> entry : volumeOldPathMap.entrySet()) {
				// Entries whose key is not a VMware volume, or whose path set is null or empty,
				// contribute nothing; if all are skipped the task is still issued, with an empty
				// array.
				if (   ! (entry.getKey() instanceof VMwareVolume)
					|| entry.getValue() == null
					|| entry.getValue().isEmpty()) {
					continue;
				}

				VMwareVolume volume = (VMwareVolume)entry.getKey();
				for (String oldMountPath : entry.getValue()) {
					DatastoreMountPathDatastorePair datastoreMountPathDatastorePair = new DatastoreMountPathDatastorePair();
					datastoreMountPathDatastorePair.setDatastore(volume.getMor());
					datastoreMountPathDatastorePair.setOldMountPath(oldMountPath);
					datastoreMountPathDatastorePairs.add(datastoreMountPathDatastorePair);
				}
			}
			
			TaskHelper taskHelper = new TaskHelper(
					datastore.updateVirtualMachineFiles_Task(datastoreMountPathDatastorePairs.toArray(new DatastoreMountPathDatastorePair[datastoreMountPathDatastorePairs.size()])));
			taskHelper.waitForTask();
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVMReconfException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}
	
	@Override
	public Collection<HypervisorScsiDisk> getDisks() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();

			Collection<VMwareHost> hosts = getHosts(si);
			Collection<HypervisorScsiDisk> disks = new ArrayList<HypervisorScsiDisk>();

			if (hosts.isEmpty()) {
				return disks;
			}

			VMwareHost host = hosts.iterator().next();

			Set<String> names = getDiskNames();
			// Disks are matched by name against the extent disk names; a host disk that is not an
			// extent of this datastore is left out.
			for (VMwareScsiDisk disk : host.getScsiDisks(si)) {
				if (names.contains(disk.getName())) {
					disks.add(disk);
				}
			}
			
			return disks;
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorDiskGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}
	
	/**
	 * Collects the disk names of the VMFS extents from the cached info property. Non-VMFS info, a
	 * missing VMFS volume or a null extent array each give an empty set, and two extents on the
	 * same disk collapse to one name because of the set.
	 */
	public Set<String> getDiskNames() {
	    Set<String> names = new HashSet<>();
		DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
	    if (!(dsInfo instanceof VmfsDatastoreInfo)) {
	    	return names;
	    }
	    VmfsDatastoreInfo vmfsDsInfo = (VmfsDatastoreInfo) dsInfo;
	    HostVmfsVolume hostVmfsVolume = vmfsDsInfo.getVmfs();
	    if (hostVmfsVolume == null) {
	    	return names;
	    }
	    HostScsiDiskPartition[] extents = hostVmfsVolume.getExtent();
	    if (extents == null) {
	    	return names;
	    }
	    for (HostScsiDiskPartition extent : extents) {
	    	names.add(extent.getDiskName());
	    }
	    return names;
	}
	
	@Override
	public Collection<HypervisorHost> getHosts() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();

			// Copies into a new list typed as HypervisorHost so the VMwareHost collection fits the
			// interface return type.
			return new ArrayList<HypervisorHost>(getHosts(si));
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorHostGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Resolves the hosts on which this datastore is currently mounted, using the cached "host"
	 * mounts. Only mounts whose mounted flag is explicitly TRUE count; a null mount info or a null
	 * flag is skipped, not treated as mounted.
	 */
	public Collection<VMwareHost> getHosts(ServiceInstance si) throws InvalidProperty, RuntimeFault, RemoteException {
		VMwareHostLoader mol = new VMwareHostLoader(getManagementServer(), si);

		DatastoreHostMount[] dsHostMounts = getDatastoreHostMounts();

		Collection<VMwareHost> hosts = new ArrayList<VMwareHost>();
		for (DatastoreHostMount dsHostMount : dsHostMounts) {
			HostMountInfo mountInfo = dsHostMount.getMountInfo();
			if (mountInfo == null) {
				continue;
			}

			Boolean mounted = mountInfo.getMounted();
			if (mounted == null) {
				continue;
			}
			if (! mounted.booleanValue()) {
				continue;
			}
			
			// Hosts come from the management server cache keyed by the mount's host reference,
			// with VMwareHostLoader building the entry on a cache miss.
			hosts.add(getManagementServer().cache().get(dsHostMount.getKey(), mol));
		}

		return hosts;
	}
	
	/**
	 * Returns an empty array when the "host" property is absent or not a mount array, so callers
	 * can iterate without a null check.
	 */
	public DatastoreHostMount[] getDatastoreHostMounts() {
		Object obj = getProps().getObject(PROPERTY_HOST);
		if (obj instanceof DatastoreHostMount[]) {
			return (DatastoreHostMount[]) obj;
		}
		return new DatastoreHostMount[0];
	}

	@Override
	public long getSize() {
		// Capacity in the units of DatastoreSummary; 0 when no summary is cached.
		DatastoreSummary summary = (DatastoreSummary)getProps().getObject(PROPERTY_SUMMARY);
		return summary != null ? summary.getCapacity() : 0;
	}

	@Override
	public FileSystem getFileSystem() {
	    // VMFS info maps to VMFS and NAS info to NFS; every other info type, including local, vSAN
	    // or vVol info, falls through to UNKOWN.
	    DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
	    
	    FileSystem fileSystem;
	    if (dsInfo instanceof VmfsDatastoreInfo) {
	    	fileSystem = FileSystem.VMFS;
	    } else if (dsInfo instanceof NasDatastoreInfo) {
	    	fileSystem = FileSystem.NFS;
	    } else {
	    	fileSystem = FileSystem.UNKOWN;
	    }
		return fileSystem;
	}
	
	/**
	 * Derives the UUID from the cached info URL through VMwareUtil.urlToUuid; expects the info
	 * property to be present, because its URL is read without a null check.
	 */
	public String getUuid() {
	    DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
	    String url = dsInfo.getUrl();
	    String uuid = VMwareUtil.urlToUuid(url);
	    return uuid;
	}
	
	/**
	 * Static variant that reads the info from a live Datastore object rather than a cached
	 * property set; returns null when that datastore reports no info.
	 */
	public static String getUuid(Datastore datastore) {
		DatastoreInfo dsInfo = datastore.getInfo();
		if (dsInfo == null) {
			return null;
		}
	    String url = dsInfo.getUrl();
	    String uuid = VMwareUtil.urlToUuid(url);
	    return uuid;
	}

	@Override
	public VMwareVolume expand() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			
			Collection<VMwareHost> hosts = getHosts(si);
			if (hosts.isEmpty()) {
				// Thrown inside the try, so callers receive it wrapped as a
				// HypervisorVolumeModifyException, like any other failure in this method.
				throw new RuntimeException("No hosts available");
			}
			Datastore datastore = (Datastore)getManagedObject(si);
			datastore = hosts.iterator().next().expand(si, datastore);
			
			VMwareVolumeLoader mol = new VMwareVolumeLoader(getManagementServer(), si);
			return mol.getObject(datastore);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e,
					HypervisorVolumeModifyException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Reads accessibility from the cached summary; the summary must be present.
	 */
	public boolean isAccessible() {
		DatastoreSummary summary = (DatastoreSummary)getProps().getObject(PROPERTY_SUMMARY);
		return summary.isAccessible();
	}

	@Override
	public String getUniqueId() {
	    return getUuid();
	}
	
	@Override
	public String getMountId() {
	    return getUuid();
	}

	@Override
	public String getRemotePath() {
	    DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
		if (! (dsInfo instanceof NasDatastoreInfo)) {
	    	return null;
	    }
	    NasDatastoreInfo nasDsInfo = (NasDatastoreInfo) dsInfo;
	    return nasDsInfo.getNas().getRemotePath();
	}
	
	@Override
	public String getRemoteHost() {
	    DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
	    if (! (dsInfo instanceof NasDatastoreInfo)) {
	    	return null;
	    }
	    NasDatastoreInfo nasDsInfo = (NasDatastoreInfo) dsInfo;
	    return nasDsInfo.getNas().getRemoteHost();
	}
	
	@Override
	public String getNfsType() {
	    DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
	    if (! (dsInfo instanceof NasDatastoreInfo)) {
	    	return null;
	    }
	    NasDatastoreInfo nasDsInfo = (NasDatastoreInfo) dsInfo;
	    return nasDsInfo.getNas().getType();
	}

	@Override
	public String getVersion() {
		DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
		if (! (dsInfo instanceof VmfsDatastoreInfo)) {
			return null;
		}
		VmfsDatastoreInfo vmfsDsInfo = (VmfsDatastoreInfo) dsInfo;
		return vmfsDsInfo.getVmfs().getVersion();
	}

	@Override
	public int getPartitionNumber() {
		return 1;
	}
	
	@Override
	public Collection<HypervisorVirtualMachine> getVirtualMachines() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();

			VirtualMachine[] vms = null;
			if (getManagementServer().isCachedMode()) {
				ManagedObjectReference[] vmMors = getProps().getManagedObjectReferenceArray(PROPERTY_VM);
				if (vmMors != null) {
					vms = VMwareUtil.getManagedObjects(si, vmMors, VirtualMachine.class);
				}
			}
			
			if (vms == null) {
				Datastore datstore = (Datastore)getManagedObject(si);
				vms = datstore.getVms();
			}

			VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(getManagementServer(), si);
			return new ArrayList<HypervisorVirtualMachine>(getManagementServer().cache().get(vms, mol));
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e,
					HypervisorVMGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Datastore-path form of this volume's name as built by VMwareUtil.getDatastorePath; the
	 * directory methods below build the same value inline as their search root and path prefix.
	 */
	public String getDatastorePath(){
		return VMwareUtil.getDatastorePath(getName());
	}
	
	@Override
	public boolean supportsRelabel() {
		return false;
	}
	
	@Override
	public String relabel(String labelPrefix) {
		return null;
	}
	
	@Override
	public void removeMountpoints() {
	}
	
	@Override
	public Optional<HypervisorVirtualDatacenter> getDatacenter() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			// A datastore with no Datacenter ancestor gives an empty Optional instead of an
			// exception.
			return Optional.ofNullable(getDatacenter(si));
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorClusterGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Walks up from this datastore's managed entity, via VMwareUtil.getAncestor, to the nearest
	 * ancestor of type "Datacenter" and wraps it with VMwareDatacenterLoader; returns null when
	 * there is no such ancestor.
	 */
	public VMwareDatacenter getDatacenter(ServiceInstance si)
			throws RemoteException {
		ManagedEntity clusterComputeResource = (ManagedEntity) getManagedObject(si);
		Datacenter datacenter = (Datacenter) VMwareUtil.getAncestor(
				clusterComputeResource, "Datacenter");
		if (datacenter == null) {
			return null;
		}

		VMwareDatacenterLoader mol = new VMwareDatacenterLoader(
				getManagementServer(), si);
		return mol.getObject(datacenter);
	}

	/**
	 * Reports the cluster of the first mounted host, or null when no host currently has the
	 * datastore mounted.
	 */
	public HypervisorCluster getCluster() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();

			Collection<VMwareHost> hosts = getHosts(si);
			if (hosts.isEmpty()) {
				return null;
			}
			VMwareHost host = hosts.iterator().next();

			return host.getCluster(si);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e,
					HypervisorClusterGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	@Override
	public String getClusterResourceId() {
		return null;
	}
	
	/**
	 * Free space from the cached summary; unlike getSize, this expects the summary to be present.
	 */
	@Override
	public long getFreeSpace() {
		DatastoreSummary dsSummary = (DatastoreSummary) getProps()
				.getObject(VMwareVolume.PROPERTY_SUMMARY);
		return dsSummary.getFreeSpace();
	}
	
	@Override
	public String getVolumeType() {
		DatastoreSummary dsSummary = (DatastoreSummary) getProps()
	    	.getObject(VMwareVolume.PROPERTY_SUMMARY);
		return dsSummary.getType();
	}
	
	/**
	 * Local datastores count as VMFS here, in addition to VMFS info.
	 */
	public boolean isVmfs() {
		DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
		return dsInfo instanceof VmfsDatastoreInfo || dsInfo instanceof LocalDatastoreInfo;
	}
	
	public boolean isNfs() {
		DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
		return dsInfo instanceof NasDatastoreInfo;
	}
	
	public boolean isVSan() {
		DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
		String url = dsInfo.getUrl().toLowerCase();
		return url.startsWith(VSAN_URL_PREFIX1) || url.startsWith(VSAN_URL_PREFIX2);
	}
	
	public boolean isVVol() {
		DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
		return dsInfo instanceof VvolDatastoreInfo;
	}

	public String getFileSystemPath() {
		DatastoreInfo dsInfo = (DatastoreInfo) getProps().getObject(PROPERTY_INFO);
		String url = dsInfo.getUrl();
	    if (url == null) {
	    	return null;
	    }
	    if (! url.toLowerCase().startsWith(URL_PREFIX)) {
	    	return url;
	    }
	    return url.substring(URL_PREFIX.length(), url.length());
	}

	@Override
	public String createDirectory(String path) {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			return createDirectory(si, path);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVolumeGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}
	
	/**
	 * Lists the entries at the datastore root, lets VMwareUtil.getDirectoryName choose the
	 * directory name from the requested path and those entries, prefixes it with the datastore
	 * path and creates it in the datastore's datacenter. Returns the full datastore path of the
	 * directory it created.
	 */
	public String createDirectory(ServiceInstance si, String path) throws Exception {
		Datastore ds = (Datastore)getManagedObject(si);

		HostDatastoreBrowser browser = ds.getBrowser();
		HostDatastoreBrowserSearchSpec searchSpec = new HostDatastoreBrowserSearchSpec();
		String dsPath = VMwareUtil.getDatastorePath(getName());
		// The default search spec is used to list the datastore root, and waitForTask's result is
		// cast to the browser search results.
		Task task = browser.searchDatastore_Task(dsPath, searchSpec);
		TaskHelper taskHelper = new TaskHelper(task);
		HostDatastoreBrowserSearchResults results = (HostDatastoreBrowserSearchResults) taskHelper.waitForTask();

		FileInfo[] files = results.getFile();

		String dir = VMwareUtil.getFilePath(path);
		String newDir = VMwareUtil.getDirectoryName(files, dir, null);
		newDir = dsPath + newDir;

		FileManager fileManager = si.getFileManager();
		// Missing intermediate directories along the path are created as well.
		boolean createParentDirectories = true;
		Datacenter datacenter = (Datacenter) VMwareUtil.getAncestor(ds, "Datacenter");
		fileManager.makeDirectory(newDir, datacenter, createParentDirectories);

		return newDir;
	}

	@Override
	public void deleteDirectory(String path) {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			deleteDirectory(si, path);
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVolumeGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	/**
	 * Builds the full datastore path of the directory, then checks the root listing with
	 * VMwareUtil.isDirectoryExist before deleting. A directory reported missing returns silently,
	 * so deleting an absent directory is not an error.
	 */
	public void deleteDirectory(ServiceInstance si, String path) throws Exception {
		Datastore ds = (Datastore)getManagedObject(si);
		String dir = VMwareUtil.getDatastorePath(getName()) + VMwareUtil.getFilePath(path);

		HostDatastoreBrowser browser = ds.getBrowser();
		HostDatastoreBrowserSearchSpec searchSpec = new HostDatastoreBrowserSearchSpec();
		String dsPath = VMwareUtil.getDatastorePath(getName());
		Task task = browser.searchDatastore_Task(dsPath, searchSpec);
		TaskHelper taskHelper = new TaskHelper(task);
		HostDatastoreBrowserSearchResults results = (HostDatastoreBrowserSearchResults) taskHelper.waitForTask();

		FileInfo[] files = results.getFile();
		if (! VMwareUtil.isDirectoryExist(path, files)) {
			return;
		}

		FileManager fileManager = si.getFileManager();
		Datacenter datacenter = (Datacenter) VMwareUtil.getAncestor(ds, "Datacenter");
		try {
			task = fileManager.deleteDatastoreFile_Task(dir, datacenter);
			taskHelper = new TaskHelper(task);
			taskHelper.waitForTask();
		} catch (Exception e) {
			// A FileNotFound cause from the delete task is swallowed for the same reason; the
			// cause is checked, not the caught exception itself, and every other failure is
			// rethrown.
			if (e.getCause() instanceof FileNotFound) {
				// ignore
			} else {
				throw e;				
			}
		}
	}

	@Override
	public void remove() {
		ServiceInstance si = null;

		VMwareManagementServer server = getManagementServer();
		try {
			si = getManagementServer().getServiceInstance();

			Datastore datastore = (Datastore) getManagedObject(si);

			DatastoreHostMount[] dsHostMounts = datastore.getHost();
			logger.info("Datastore host mounts: " + String.valueOf(dsHostMounts.length));
			for (DatastoreHostMount dsHostMount : dsHostMounts) {
				HostMountInfo mountInfo = dsHostMount.getMountInfo();
				if (mountInfo == null) {
					logger.info("mountInfo is null");
					continue;
				}
				ManagedObjectReference hostMor = dsHostMount.getKey();
				// A mount without a host reference cannot be resolved to a HostSystem, so it is
				// logged and skipped.
				if (hostMor == null) {
					logger.info("hostMor is null");
					continue;
				}
				HostSystem hostSystem = (HostSystem) VMwareUtil.getManagedObject(si, hostMor);
				VMwareHost.removeDatastore(server, hostSystem, datastore);
			}
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVolumeRemoveException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}
}
