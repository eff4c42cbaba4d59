/*
 * Builds a catalog record from a hypervisor volume. Scalar properties are copied, and related
 * disks and hosts are reduced to their keys. Virtual machines keep key and name, a cluster becomes
 * an ObjectSummary, and the file system picks between file and block backing details. Each
 * related-object lookup sits in its own try block: one that throws is logged as a job warning and
 * leaves only its own field unset, while the rest of the record is still filled. The four-argument
 * from builds the record first and then hands it to HypervisorCatalogUtil.addPaths.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorVolumeDTO extends HypervisorObjectDTO {
	private static final Logger logger = LoggerFactory.getLogger(HypervisorVolumeDTO.class);

	private Collection<String> mountPoints;
	private String uniqueId;
	private String mountId;
	private String fileSystem;
	/**
	 * Keys of the hosts returned by the volume's getHosts, filled by from.
	 */
	private Collection<String> mountedHostKeys;
	private BlockBackingInfo blockBackingInfo;
	private FileBackingInfo fileBackingInfo;
	/**
	 * Keys of the volume's disks; stays null when the volume reports no disk collection.
	 */
	private Collection<String> scsiDisksIds;
	private Collection<VmInfo> vmInfo;
	private ObjectSummary cluster;
	private Long size;
	/**
	 * Set only when the volume has a cluster, together with cluster.
	 */
	private String clusterReourceId;
	private Long freeSpace;
	private String volumeType;

	/**
	 * Not filled by from; marked with ECJsonIgnore and read through getStorageLinks.
	 */
	@ECJsonIgnore
	private Map<String, Object> storageLinks;

	public Collection<String> getMountPoints() {
		return mountPoints;
	}

	public void setMountPoints(Collection<String> mountPoints) {
		this.mountPoints = mountPoints;
	}

	/**
	 * When no map was set, each call returns a new empty map and the field stays null, so entries
	 * put into that map are lost; use setStorageLinks to keep them.
	 */
	public Map<String, Object> getStorageLinks() {
		if (storageLinks == null) {
			return new HashMap<String, Object>();
		}

		return storageLinks;
	}

	public void setStorageLinks(Map<String, Object> storageLinks) {
		this.storageLinks = storageLinks;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getMountId() {
		return mountId;
	}

	public void setMountId(String mountId) {
		this.mountId = mountId;
	}

	public String getFileSystem() {
		return fileSystem;
	}

	public void setFileSystem(String fileSystem) {
		this.fileSystem = fileSystem;
	}

	public Collection<String> getMountedHostKeys() {
		return mountedHostKeys;
	}

	public void setMountedHostKeys(Collection<String> mountedHostKeys) {
		this.mountedHostKeys = mountedHostKeys;
	}

	public BlockBackingInfo getBlockBackingInfo() {
		return blockBackingInfo;
	}

	public void setBlockBackingInfo(BlockBackingInfo blockBackingInfo) {
		this.blockBackingInfo = blockBackingInfo;
	}

	public FileBackingInfo getFileBackingInfo() {
		return fileBackingInfo;
	}

	public void setFileBackingInfo(FileBackingInfo fileBackingInfo) {
		this.fileBackingInfo = fileBackingInfo;
	}

	public Collection<String> getScsiDisksIds() {
		return scsiDisksIds;
	}

	public void setScsiDisksIds(Collection<String> scsiDisksIds) {
		this.scsiDisksIds = scsiDisksIds;
	}

	public Collection<VmInfo> getVmInfo() {
		return vmInfo;
	}

	public void setVmInfo(Collection<VmInfo> vmInfo) {
		this.vmInfo = vmInfo;
	}

	public ObjectSummary getCluster() {
		return cluster;
	}

	public void setCluster(ObjectSummary cluster) {
		this.cluster = cluster;
	}

	public String getClusterReourceId() {
		return clusterReourceId;
	}

	public void setClusterReourceId(String clusterReourceId) {
		this.clusterReourceId = clusterReourceId;
	}

	/**
	 * Copies the volume into a new record without path information; the four-argument overload
	 * adds the paths.
	 */
	public static HypervisorVolumeDTO from(HypervisorVolume volume, HypervisorCommon hypervisor, HypervisorManagementServer server){
		HypervisorVolumeDTO catalogVol = new HypervisorVolumeDTO();

		HypervisorCatalogUtil.setCommonProperties(volume, catalogVol, hypervisor, server);

		catalogVol.setType(volume.getType());

		catalogVol.setMountPoints(volume.getMountPoints());
		catalogVol.setUniqueId(volume.getUniqueId());
		// The file system is read before any guarded block, so a null file system throws here and
		// no record is returned.
		catalogVol.setFileSystem(volume.getFileSystem().toString());
		catalogVol.setMountId(volume.getMountId());

		// Tags and tag categories are always empty here, whatever the volume carries.
		catalogVol.setTagCategories(Collections.emptyList());
		catalogVol.setTags(Collections.emptyList());
		catalogVol.setSize(volume.getSize());
		catalogVol.setFreeSpace(volume.getFreeSpace());
		catalogVol.setVolumeType(volume.getVolumeType());

		// The id list is set only after the whole loop, so a disk that throws leaves scsiDisksIds
		// unset rather than partly filled; a null disk collection also leaves it null.
		try {
			Collection<String> diskIds = new ArrayList<String>();
			Collection<HypervisorScsiDisk> disks = volume.getDisks();
			if(disks != null){
				for(HypervisorScsiDisk disk : disks){
					diskIds.add(disk.getKey());
				}

				catalogVol.setScsiDisksIds(diskIds);
			}
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getDisks() failed for volume: "+volume.getName(), e);
		}

		try {
			Collection<HypervisorVirtualMachine> vms = volume.getVirtualMachines();
			Collection<VmInfo> vmInfos = new ArrayList<VmInfo>();
			if(vms != null){
				for(HypervisorVirtualMachine vm : vms){
					VmInfo vmInfo = new VmInfo();
					vmInfo.setKey(vm.getKey());
					vmInfo.setName(vm.getName());
					vmInfos.add(vmInfo);
				}
			}
			// Unlike the disks, a null collection still yields an empty list, so vmInfo is null
			// only when the lookup throws.
			catalogVol.setVmInfo(vmInfos);
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getVirtualMachines() failed for volume: "+volume.getName(), e);
		}

		try {
			Collection<HypervisorHost> hosts = volume.getHosts();
			Collection<String> mountedHostKeys = new ArrayList<String>();
			if(hosts != null){
				for(HypervisorHost host : hosts){
					mountedHostKeys.add(host.getKey());
				}
			}
			// Same rule as vmInfo: empty when the volume has no hosts, null only when the lookup
			// fails.
			catalogVol.setMountedHostKeys(mountedHostKeys);
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getHosts() failed for volume: "+volume.getName(), e);
		}

		try {
			HypervisorCluster cluster = volume.getCluster();
			// With no cluster, neither cluster nor clusterReourceId is set.
			if(cluster != null){
				catalogVol.setCluster(new ObjectSummary(cluster));
				catalogVol.setClusterReourceId(volume.getClusterResourceId());
			}
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getCluster() failed for volume: "+volume.getName(), e);
		}

		// Exactly one backing is set: NFS volumes get the remote path, host and NFS type, and
		// every other file system gets block backing holding the volume version.
		if(HypervisorVolume.FileSystem.NFS == volume.getFileSystem()){
			FileBackingInfo fileBackingInfo = new FileBackingInfo();
			fileBackingInfo.setPath(volume.getRemotePath());
			fileBackingInfo.setHost(volume.getRemoteHost());
			fileBackingInfo.setType(volume.getNfsType());
			catalogVol.setFileBackingInfo(fileBackingInfo);
		}else{
			BlockBackingInfo blockBackingInfo = new BlockBackingInfo();
			blockBackingInfo.setVersion(volume.getVersion());
			catalogVol.setBlockBackingInfo(blockBackingInfo);
		}

		return catalogVol;
	}

	/**
	 * Builds the record with the three-argument from and returns whatever addPaths returns for it
	 * and the volume.
	 */
	public static HypervisorVolumeDTO from(HypervisorVolume vol, HypervisorCommon hypervisor,
			HypervisorManagementServer server, HypervisorPathBuilder pathBuilder) {
		return HypervisorCatalogUtil.addPaths(vol, from(vol, hypervisor, server), pathBuilder);
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(Long freeSpace) {
		this.freeSpace = freeSpace;
	}

	public String getVolumeType() {
		return volumeType;
	}

	public void setVolumeType(String volumeType) {
		this.volumeType = volumeType;
	}

	/**
	 * Key and name of one virtual machine returned by the volume's getVirtualMachines.
	 */
	public static class VmInfo {
		private String key;
		private String name;
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Block backing details; only the volume version is kept.
	 */
	public static class BlockBackingInfo {
		private String version;

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}

	/**
	 * NFS backing details: remote path, remote host and NFS type.
	 */
	public static class FileBackingInfo {
		private String path;
		private String host;
		private String type;

		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getHost() {
			return host;
		}
		public void setHost(String host) {
			this.host = host;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
}
