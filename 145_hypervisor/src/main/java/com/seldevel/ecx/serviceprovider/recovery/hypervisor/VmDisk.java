package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;

import java.util.List;

/**
 * A virtual disk in a recovery job, with its mount state tracked per target VM key.
 */
public interface VmDisk extends HypervisorJobContext.Dependent{

	public String getName();

	public String getFilename();

	public String getBaseFilename();


	public HypervisorJobContext.Source.ProtectionMethod getProtectionMethod();


	public String getScsiDiskKey(HypervisorJobContext hjc);

	public long getCapacityInKB();   // capacity in kilo-bytes

	public Datastore getDatastore(HypervisorJobContext hjc);

	public HypervisorJobContext.VolumeBacked getVolumeBacked(HypervisorJobContext hjc);	// null if not vmdk target

	public HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType getTargetVMwareControllerType();

	public int getTargetControllerAddress();

	public int getTargetLun();

	public String getTargetMode();

			// if not null, either shared on all controller lun OR shared on one controller lun

	/** shared is to be use by multiple node
	 * @return null to be determined later */
	public Boolean isTargetShared();

	/** set shared */
	public void setTargetShared(Boolean shared);

	public List<String> getTargetVmUris();

	public List<String> getTargetProxyVmUris();

	/**
	 * Mounted on any VM. The overload below checks one VM key.
	 */
	public boolean isMounted();

	/** determine whether vmdk is mounted on given vm */
	public boolean isMounted(String vmKey);

	/** determine number of time disk rdm mounted to a vm */
	public int getMountedCount();

	/** return -1 if not mounted on the given vm */
	public int getMountedControllerAddress(String vmKey);

	/** return -1 if not mounted on the given vm */
	public int getMountedUnitNumber(String vmKey);

	public boolean isMountedDestroy();

	/** vdisk is mounted to vm */
	public void addMounted(String vmKey, HypervisorVirtualDisk hypervisorVd);

	/** remove vdisk from vm */
	public void removeMounted(String vmKey);


	/**
	 * When false, the vMotion step leaves the disk where it is.
	 */
	public boolean isToBeRelocated();

	public boolean isStorageSplit(HypervisorJobContext hjc);

	public boolean isExcludedFromBackup();

	public String getEncryptProfileId();
	public String getEncryptKeyId();
	public String getEncryptKeyProviderId();

	public boolean isDifferentVCenter(HypervisorJobContext hjc);

	/** get VMDISK format */
	public String getFormat();

	/** get scsi adaptor controller key */
	public int getControllerKey();

	/** get scsi disk unit number */
	public int getUnitNumber();

	/** get path to virtual disk db file */
	public String getFileDirPath();

	public String getUuid();

	public Integer getIndex();


	/**
	 * Together with getMigrateDatastore, this supplies the disk's destination when disk replace is
	 * enabled.
	 */
	public void setMigrateDatastoreUri(String migrateDatastoreUri);

	public String getDatastoreUri();

	public Datastore getMigrateDatastore(HypervisorJobContext hc);
}
