/*
 * Wraps one Hyper-V storage allocation entry for a virtual hard disk. The constructor reads the
 * unit number from the InstanceID and, when a VM is given, the controller type and number. It then
 * loads the VHD settings and state from the client, and any failure there becomes a
 * HypervisorDiskGetException. Size, committed size, uuid, guest id and format come from those
 * loaded settings. The containing volume and the base file name are looked up only when first
 * needed and cached under the object's lock. The parent in the path hierarchy is the VM when one
 * exists, otherwise the host.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ResourceAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_StorageAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualHardDiskSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_VirtualHardDiskState;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDiskBacking;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;

import java.util.Collection;

import org.apache.commons.codec.binary.Base64;

/**
 * This class maps one virtual disk on HyperV.
 */
public class HypervVirtualDisk extends HypervPathObject implements
		HypervisorVirtualDisk {

	public static final String VHD_DISK_VENDOR = "Msft";
	private static final char BACKSLASH = '\\';
	public static final int GUEST_ID_LENGTH = 12;

	private HypervManagementServer server;
	private HypervHost host;

	private HypervVirtualMachine vm;
	private MSVM_StorageAllocationSettingData disk;
	private MSVM_VirtualHardDiskSettingData diskinfo;
	private Msvm_VirtualHardDiskState state;
	private int unitId;
	private int controllerId;
	private ControllerType ctlType;
	private String baseFileName;
	private HypervisorVolume volume;


	public HypervVirtualDisk(HypervVirtualMachine hypervVirtualMachine,
			MSVM_StorageAllocationSettingData disk) {
		// For a VM with replication, the server's hash string is added to the InstanceID before
		// encoding. This gives the same InstanceID different keys on servers whose hash strings
		// differ.
		super(hypervVirtualMachine.hasReplication() ? Base64
				.encodeBase64URLSafeString((disk.InstanceID + '_'
						+ hypervVirtualMachine.getServer().getHashString())
						.getBytes()) : Base64.encodeBase64URLSafeString(disk
				.InstanceID.getBytes()),
				HypervVirtualDisk.getName(disk));
		// vm and server must be set before retrieveDiskInfo runs, because it reads both.
		vm = hypervVirtualMachine;
		server = vm.getServer();
		host = (HypervHost) vm.getHost();
		this.disk = disk;
		retrieveDiskInfo(disk);
	}

	/**
	 * With no VM, the controller is not resolved, so the controller type stays null and the
	 * controller number stays 0. The key never includes a server hash.
	 */
	public HypervVirtualDisk(HypervHost host,
			MSVM_StorageAllocationSettingData disk) {
		super(Base64.encodeBase64URLSafeString(disk.InstanceID.getBytes()),
				HypervVirtualDisk.getName(disk));
		this.server = host.getServer();
		this.host = host;
		this.disk = disk;
		retrieveDiskInfo(disk);
	}

	public static String getName(MSVM_StorageAllocationSettingData disk) {
		if(disk == null)
			return null;

		// use the file name of the host resource when available
		String name = null;
		// Example: the host resource C:\VMs\disk1.vhdx gives disk1.vhdx. ElementName is used when
		// there is no host resource or the last segment is empty.
		if (disk.HostResource != null && disk.HostResource.length > 0) {
			name = disk.HostResource[0];
			int index = name.lastIndexOf(BACKSLASH);
			if(index != -1)
				name = name.substring(index + 1);
		}
		if(name == null || name.isEmpty())
			name = disk.ElementName;
		return name;
	}

	private void retrieveDiskInfo(MSVM_StorageAllocationSettingData disk) {
		// The InstanceID needs at least two backslashes and a numeric segment between the last
		// two, or these calls throw outside the try. Example: A\B\C\3\D gives unit 3 and
		// controller key A\B\C.
		int index = disk.InstanceID.lastIndexOf(BACKSLASH);
		String tempStr = disk.InstanceID.substring(0, index);
		index= tempStr.lastIndexOf(BACKSLASH);
		String unitId = tempStr.substring(index+1);
		this.unitId = Integer.parseInt(unitId);

		String controllerKey = tempStr.substring(0, index);
		if (vm != null) {
		MSVM_ResourceAllocationSettingData ctrl = vm.getController(controllerKey);

		// ResourceType 5 maps to IDE and 6 to SCSI; any other value throws
		// HypervisorDiskGetException.
		switch (ctrl.ResourceType.intValue()) {
		case 5:
			ctlType = ControllerType.IDE;
			break;
		case 6:
			ctlType = ControllerType.SCSI;
			break;
		default:
			throw new HypervisorDiskGetException(server,
					"Unsupported storage controller type " + ctrl.ResourceType,
					null);
		}
		this.controllerId = vm.getControllerNumber(ctrl);
		}

		try {
			// Both lookups use the first host resource path. Any exception, including a missing
			// host resource, is wrapped in HypervisorDiskGetException.
			diskinfo = getClient().getVirtualHardDiskSettingData(disk.HostResource[0]);
			state = getClient().getVHDState(disk.HostResource[0]);
		} catch (Exception e) { throw new HypervisorDiskGetException(server, e.getMessage(),e); }
	}

	@Override
	public boolean isInPath() {
		return true;
	}

	@Override
	HypervObject getParent() {
		if (vm != null)
			return vm;
		else
			return host;
	}

	@Override
	public Object getNativeObject() {
		return disk;
	}

	public HypervisorVirtualMachine getVM() {
		return vm;
	}

	@Override
	public HypervScsiDisk getDisk() {
		return null;
	}

	public boolean isStale () {
		// True only when the client returned no VHD settings; a failed lookup already threw in the
		// constructor.
		return diskinfo == null;
	}

	MSVM_VirtualHardDiskSettingData getDiskinfo () {
		return diskinfo;
	}


	@Override
	public String getFilename() {
		if (disk.HostResource != null && disk.HostResource.length > 0)
			return disk.HostResource[0];
		else
			return null;
	}

	/**
	 * On HyperV, the ending twelve characters of uuid is used as guest id.
	 * <p>
	 * {@code 4d1c580f-bd32-8810-d96c-91d130df91d7} -> {@code 91d130df91d7}
	 */
	public String getGuestId() {
		String guestId = getUuid();
		if(guestId != null && guestId.length() > GUEST_ID_LENGTH)
			guestId = guestId.substring(guestId.length() - GUEST_ID_LENGTH);
		return guestId;
	}

	public VirtualDiskType getType() {
		return VirtualDiskType.NON_RDM;
	}

	/**
	 * Disk size from internal disk configuration.
	 *
	 * @return maximum size
	 */
	@Override
	public Long getSize() {
		// Reports the VHD's maximum internal size, or 0 when no settings were loaded.
		if(diskinfo != null)
			return diskinfo.MaxInternalSize.longValue();
		else
			return 0L;
	}

	public Long getFileSize() {
		return getCommitedSize();
	}

	@Override
	public Long getCommitedSize() {
		HyperVClient client = vm.getClient();
		// Adds up the file sizes along the differencing chain until ParentPath is null or empty.
		// Example: a 2 GB child over a 10 GB base gives 12 GB. A failure at any link throws.
		// Without settings or state, the result falls back to getSize.
		if((diskinfo!=null)&state!=null){
			long fileSize = state.FileSize.longValue();
			MSVM_VirtualHardDiskSettingData ds = diskinfo;
			// add up the file sizes along the parent disk chain
			while (ds.ParentPath != null && !ds.ParentPath.isEmpty()) {
				try {
					ds = client.getVirtualHardDiskSettingData(ds.ParentPath);
					Msvm_VirtualHardDiskState dss = client.getVHDState(ds.Path);
					fileSize += dss.FileSize.longValue();
				} catch (Exception e) {
					throw new HypervisorDiskGetException(getServer(),
							"Disk chain is broken. " + e.getMessage(), e);
				}
			}
			return fileSize;
		} else
			return getSize();
	}

	@Override
	public HypervisorVolume getVolume() {
		// Resolved once under the lock and cached. A missing file name becomes a
		// NullPointerException, which is then wrapped like any other lookup failure.
		synchronized (this) {
			if (volume == null) {
				try {
					Collection<HypervisorVolume> vols = host.getVolumes(true);
					String path = getFilename();
					if (path == null)
						throw new NullPointerException(
								"VHD files of current virtual disk is missing");
					volume = HypervUtil.getMatchVolume(server, path, vols);
				} catch (Exception e) {
					throw new HypervisorDiskGetException(server, e.getMessage(), e);
				}
			}
			return this.volume;
		}
	}

	public String getBaseFilename() {
		synchronized (this) {
			// Computed by the host from the loaded VHD settings and cached; a null result is
			// computed again on the next call.
			if (baseFileName == null)
				baseFileName = host.getVdiskBaseFileName(diskinfo);
			return baseFileName;
		}
	}

	@Override
	public int getUnitNumber() {
		return unitId;
	}

	@Override
	public int getControllerAddress() {
		return controllerId;
	}


	public Integer getControllerKey() {
		// Returns the controller number, the same value as getControllerAddress, not a separate
		// key.
		return controllerId;
	}

	public ControllerType getControllerType() {
		return ctlType;
	}


	public VirtualDiskMode getMode() {
		return VirtualDiskMode.DEPENDENT;
	}


	public String getUuid() {
		if(diskinfo != null)
			return diskinfo.VirtualDiskId;
		return null;
	}

	public HypervisorVirtualDiskBacking getBackingInfo() {
		return null;
	}

	public String getVendor() {
		return VHD_DISK_VENDOR;
	}

	public String getFileDirPath(HypervisorVolume volume) {
		return HypervUtil.getFileDir(getFilename(), volume);
	}

	public boolean isEncrypted() {
		return false;
	}

	public String getProfileId() {
		return null;
	}

	public String getKeyId() {
		return null;
	}

	public String getKeyProviderId() {
		return null;
	}


	public String getFormat() {
		// Requires loaded VHD settings. Format 2 is VHD, 3 is VHDX and 4 is VHDSet; any other
		// value returns null.
		switch (diskinfo.Format.intValue()) {
		case 2:
			return "VHD";
		case 3:
			return "VHDX";
		case 4:
			return "VHDSet";
		}
		return null;
	}

}
