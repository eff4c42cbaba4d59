/*
 * Describes one hypervisor datastore or raw-mapped device, identified by a name and a key, and the
 * storage controller and volume pairs behind it. Callers set the resolution, protection and mount
 * flags and the sub-policy fields. The first constructor ties the entry to a hypervisor volume.
 * The second copies a list of pairs that has already been built. addControllerAndVolume creates
 * and appends a pair and returns it, so the caller can also register that same object for a disk
 * name through addToDiskStorageMap. toString reports the pairs whether or not the entry is
 * resolved.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * This class is used to create info about
 * Datastore/Datastore Clusters, Hierarchy being like this:
 * Datastore/Datastore Cluster --> Volume(on storage controller) --> Volume(on VC)
 *
 */
public class HypervisorStorageMapInfo
{
	private String name;
	/**
	 * Holds the mor constructor argument and is read back only through getDatastoreMOR.
	 */
	private String key;
	private boolean rdm; // true in case of RDM, false in case of VMFS
	
	private HypervisorVolume hypervisorVolume;
	private HypervisorScsiDisk hypervisorDisk;
	
	/**
	 * Set only by callers through setResolved and never derived from controllerAndVolumes;
	 * toString only changes its label based on this flag.
	 */
	private boolean resolved;
	private boolean protectableBySnapshot;
	private boolean protetableByCBT;
	private boolean prottected;
	private boolean isIAMounted;
	
	private String subPolicyName;
	private String subPolicyId;
	private String subPolicyType;
	private String subPolicySubType;

	/**
	 * Created at declaration so that addAll and add never meet a null list.
	 * getControllerAndVolumes hands out this live list, so changes made by callers show up here.
	 */
	private List<StorageControllerAndVolume> controllerAndVolumes = new ArrayList<StorageControllerAndVolume>();
	
	/**
	 * Leaves controllerAndVolumes empty, and leaves the disk, the rdm flag and every sub-policy
	 * field at their defaults.
	 */
	public HypervisorStorageMapInfo(String name, String mor, HypervisorVolume hypervisorVolume)
	{
		this.name = name;
		this.key = mor;
		this.hypervisorVolume = hypervisorVolume;
	}

	/**
	 * Copies the elements of the given list, so later changes to the caller's list do not reach
	 * this object. A null list makes addAll throw NullPointerException. hypervisorVolume stays
	 * null on this path.
	 */
	public HypervisorStorageMapInfo(String name, String mor, List<StorageControllerAndVolume> contolVolumeList, String subPolicyId,String subPolicyType,
			String subPolicyName,String subPolicySubType)
	{
		this.name = name;
		this.key = mor;
		this.controllerAndVolumes.addAll(contolVolumeList);
		this.subPolicyId = subPolicyId;
		this.subPolicyName = subPolicyName;
		this.subPolicySubType = subPolicySubType;
		this.subPolicyType = subPolicyType;
	}

	public String getName()
	{
		return name;
	}

	public String getDatastoreMOR()
	{
		return key;
	}

	public void setResolved(boolean b)
	{
		this.resolved = b;
	}
	
	public boolean isResolved()
	{
		return resolved;
	}
	
	public boolean isProtectableBySnapshot()
	{
		return protectableBySnapshot;
	}

	public void setProtectableBySnapshot(boolean protectable)
	{
		this.protectableBySnapshot = protectable;
	}
	
	public boolean isProtectableByCBT()
	{
		return protetableByCBT;
	}

	public void setProtectableByCBT(boolean protectable)
	{
		this.protetableByCBT = protectable;
	}
	
	public boolean isProtected()
	{
		return prottected;
	}

	public void setProtected(boolean b)
	{
		this.prottected = b;
	}
	

	public List<StorageControllerAndVolume> getControllerAndVolumes()
	{
		return controllerAndVolumes;
	}

	/**
	 * Duplicates are not checked, so adding the same server and volume twice gives two separate
	 * entries. The returned instance is the one stored in the list, so putting it into
	 * diskStorageMap shares that object.
	 */
	public StorageControllerAndVolume addControllerAndVolume(StorageServer sServer, VolumeInfo volumeInfo)
	{
		StorageControllerAndVolume scAndVol = new StorageControllerAndVolume(sServer, volumeInfo);
		controllerAndVolumes.add(scAndVol);
		return scAndVol;
	}
	
	/**
	 * Pairs a controller with the volume it serves. Both fields can be replaced through setters
	 * after construction.
	 */
	public static class StorageControllerAndVolume
	{
		private VolumeInfo volumeInfo; // underlying volume
		private StorageServer storageServer; // the storage controller
		
		public StorageControllerAndVolume(StorageServer sServer, VolumeInfo volInfo)
		{
			this.storageServer = sServer;
			this.volumeInfo = volInfo;
		}

		public VolumeInfo getVolumeInfo()
		{
			return volumeInfo;
		}
		public void setVolumeInfo(VolumeInfo volumeInfo)
		{
			this.volumeInfo = volumeInfo;
		}
		public StorageServer getStorageServer()
		{
			return storageServer;
		}
		public void setStorageServer(StorageServer storageServer)
		{
			this.storageServer = storageServer;
		}
		
		/**
		 * Returns null instead of throwing when no storage server has been set.
		 */
		public String getServerName()
		{
			return storageServer != null ? storageServer.getName() : null;
		}
	}

	/**
	 * Labels are appended with no separators: for name "ds1" and key "k1" the text starts
	 * "Name:ds1mor:k1storage info:". The hypervisor volume prints as "null" when the second
	 * constructor was used.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("Name:");
		sb.append(name);

		sb.append("mor:");
		sb.append(key);
		sb.append("storage info:");
		sb.append(hypervisorVolume);
		if (resolved)
		{
			sb.append(" Resolved to:");
			sb.append(controllerAndVolumes);
		}
		else
		{
			sb.append("Not resolved to a storage controller:");
			sb.append(controllerAndVolumes);
		}
			
		
		return sb.toString();
	}

	public boolean isIAMounted() {
		return isIAMounted;
	}

	public void setIAMounted(boolean isIAMounted) {
		this.isIAMounted = isIAMounted;
	}

	public boolean isRdm() {
		return rdm;
	}

	public void setRdm(boolean rdm) {
		this.rdm = rdm;
	}

	public HypervisorVolume getHypervisorVolume() {
		return hypervisorVolume;
	}

	public void setHypervisorVolume(HypervisorVolume hypervisorVolume) {
		this.hypervisorVolume = hypervisorVolume;
	}

	public HypervisorScsiDisk getHypervisorDisk() {
		return hypervisorDisk;
	}

	public void setHypervisorDisk(HypervisorScsiDisk hypervisorDisk) {
		this.hypervisorDisk = hypervisorDisk;
	}
	/**
	 * Keyed by disk name. A second add under the same name replaces the earlier pair, and HashMap
	 * also accepts a null name.
	 */
	private Map<String, StorageControllerAndVolume> diskStorageMap = new HashMap<String, StorageControllerAndVolume>();

	public void addToDiskStorageMap(String diskName, StorageControllerAndVolume contAndVol) {
		diskStorageMap.put(diskName, contAndVol);
	}
	
	/**
	 * Returns null for a disk name that was never added.
	 */
	public StorageControllerAndVolume getStorageForDisk(String diskName) {
		return diskStorageMap.get(diskName);
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public String getSubPolicyType() {
		return subPolicyType;
	}

	public void setSubPolicyType(String subPolicyType) {
		this.subPolicyType = subPolicyType;
	}

	public String getSubPolicySubType() {
		return subPolicySubType;
	}

	public void setSubPolicySubType(String subPolicySubType) {
		this.subPolicySubType = subPolicySubType;
	}

	public String getSubPolicyId() {
		return subPolicyId;
	}

	public void setSubPolicyId(String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}
	
	
}
