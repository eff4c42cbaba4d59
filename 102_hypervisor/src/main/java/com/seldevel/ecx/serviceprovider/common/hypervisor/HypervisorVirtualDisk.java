package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * A virtual disk in the inventory path. HypervisorPathElement reports it as VDSK.
 */
public interface HypervisorVirtualDisk extends HypervisorPathObject
{
	/**
	 * These are the values getType returns.
	 */
	enum VirtualDiskType
	{
	    //VRDM: Virtual RDM (non-passthrough Raw Device Mapping)
		VRDM,
		//Physical RDM (Passthrough Raw Device Mapping)
		//Some applications need direct access to storage array management features, like SAN Management Agents or other aspects of a SAN configuration. A good example is a SAN snapshot management application running in a VM.
		//To support such applications, VMware ESXi supports raw device mapping (RDM). RDMs allow a disk volume to
		//be accessed directly by a VM in such a way that VMware ESXi and the virtual disk file storing the RDM
		//information are bypassed by I/Os, but the volume appears to be a file in a VMFS volume in all other
		//respects.
		PRDM,
		//Non RDM.
		NON_RDM
	}

	enum VirtualDiskMode
	{
	    // independent means "High performance I/O without hypervisor snapshot overhead"
		DEPENDENT,
		INDEPENDENT;
	}

	/**
	 * These are the controller kinds getControllerType returns.
	 */
	enum ControllerType
    {
	    IDE,
	    SATA,
	    SCSI,
	    NVME
    }

	// Whether this virtual disk is encrypted
	boolean isEncrypted();

	// Profile id of an encrypted disk
	// Ex: 01000000000000000a00000000000000
	String getProfileId();

	// Identifier of the key that is used to encrypt the disk
	String getKeyId();

	// Identifier of the provider of the key used to encrypt the disk
	String getKeyProviderId();

	HypervisorVirtualMachine getVM();
	String getFilename();
	String getBaseFilename();

    VirtualDiskType getType();
    VirtualDiskMode getMode();

    /**
     * Returns the capacity defined when Disk was created, the current size is represented by getFileSize
     */
    Long getSize();

    Long getFileSize();

    /**
     * The sizes here are boxed, so each may be null and needs a check before arithmetic.
     */
    Long getCommitedSize();

    /**
     * This is the SCSI device under the disk. HypervisorScsiDisk.getRdmDisk looks up the disk from
     * the device side.
     */
    HypervisorScsiDisk getDisk();
    boolean isStale();
    HypervisorVolume getVolume();

    public String getGuestId();

    public String getVendor();
    public int getUnitNumber();
    public int getControllerAddress();
    /**
     * Unlike getUnitNumber and getControllerAddress, this is boxed and may therefore be null.
     */
    public Integer getControllerKey ();

    public ControllerType getControllerType();

    String getUuid();
    @Deprecated
    HypervisorVirtualDiskBacking getBackingInfo();

    public String getFileDirPath(HypervisorVolume datastore);
    public String getFormat();
}
