/*
 * Wraps one SCSI disk seen by an ESX host, together with the topology target and LUN that expose
 * it, and answers identity, size, transport and addressing questions from those vim25 objects. Two
 * lookups need other inventory: the volumes on this disk and the raw-mapped virtual disk backed by
 * it. Each opens a service instance from the management server, reads the loader result through
 * the server's cache, and logs out in a finally block. Target and LUN may be null, in which case
 * the addressing getters return null or "Unknown".
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDiskBacking;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeGetException;
import com.vmware.vim25.HostBlockAdapterTargetTransport;
import com.vmware.vim25.HostDiskDimensionsLba;
import com.vmware.vim25.HostFibreChannelTargetTransport;
import com.vmware.vim25.HostInternetScsiTargetTransport;
import com.vmware.vim25.HostParallelScsiTargetTransport;
import com.vmware.vim25.HostScsiDisk;
import com.vmware.vim25.HostScsiTopologyLun;
import com.vmware.vim25.HostScsiTopologyTarget;
import com.vmware.vim25.HostTargetTransport;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.ScsiLunDurableName;
import com.vmware.vim25.mo.ServiceInstance;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * VMware implementation of the {@link HypervisorScsiDisk}.
 */
public class VMwareScsiDisk extends VMwareObject implements HypervisorScsiDisk {
	private static final String SERIALNUM="SERIALNUM";
	private static final String UTF_8="UTF-8";

	private final  VMwareHost host;
	private final  HostScsiDisk  hostScsiDisk;
	/**
	 * Target and LUN come from the host's SCSI topology and may be null; every getter that reads
	 * them checks for null first.
	 */
	private final  HostScsiTopologyTarget target;
	private final  HostScsiTopologyLun lun;

	public VMwareScsiDisk(VMwareHost host, HostScsiDisk hostScsiDisk, HostScsiTopologyTarget target, HostScsiTopologyLun lun) {
		// The key is built from the management server and the disk UUID rather than from the host,
		// while the host is kept as the parent.
		super(host, VMwareUtil.encodeKey(host.getManagementServer(), hostScsiDisk.getUuid()));
		this.host = host;
		this.hostScsiDisk = hostScsiDisk;
		this.target = target;
		this.lun = lun;
	}

	@Override
	VMwareObject getParent() {
		return host;
	}

	public String getName() {
		return hostScsiDisk.getCanonicalName();
	}

	public Object getNativeObject() {
		return HostScsiDiskNoBinary.copy(hostScsiDisk);
	}

	public String getDeviceName() {
		return hostScsiDisk.getDeviceName();
	}

	public String getVendor() {
		String vendor=hostScsiDisk.getVendor();
		if(vendor==null) return null;
		return vendor.trim();
	}

	public String getUniqueId() {
		// Lower-cased so the identifier compares the same whatever case the host reports the
		// canonical name in.
		return hostScsiDisk.getCanonicalName().toLowerCase();
	}

	public String getSerial() {
		return getSerial(hostScsiDisk);
	}

	public boolean isOnline() {
		// Only the first entry of the operational state array is checked, compared
		// case-insensitively with "ok".
		return hostScsiDisk.getOperationalState()[0].equalsIgnoreCase("ok");
	}

	public void offline() {
	}

	public void online() {
	}

	@Override
	public HypervisorHost getHost() {
		return host;
	}

	public Collection<HypervisorVolume> getVolumes() {
		ServiceInstance si=null;
		try {
			// The service instance is held only for this lookup; the finally block logs it out
			// even when loading fails, and any error is rethrown as a volume-get hypervisor
			// exception.
			si=getManagementServer().getServiceInstance();
			VMwareVolumeLoader mol=new VMwareVolumeLoader(getManagementServer(),si);
			return getVolumes(getManagementServer().cache().get(mol));
		} catch (Exception e) {
			throw VMwareException.getHypervisorException(this, e, HypervisorVolumeGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	public Collection<HypervisorVolume> getVolumes(Collection<VMwareVolume> volumes) {
		Collection<HypervisorVolume> diskVolumes = new ArrayList<HypervisorVolume>();
		for (VMwareVolume volume: volumes){
			// A volume belongs to this disk when its disk names include this disk's canonical
			// name, so a volume spanning several disks is returned for each of them; an empty
			// input gives an empty list.
			if (volume.getDiskNames().contains(hostScsiDisk.getCanonicalName())){
				diskVolumes.add(volume);
			}
		}
		return diskVolumes;
	}

	/**
	 * Get the Serial id for {@link ScsiLun}
	 * @param scsiLun
	 * @return String of the disk serial or null if not found
	 */
	public static String getSerial(ScsiLun scsiLun){
		// Returns the first alternate name in the SERIALNUM namespace, decoded as UTF-8 and
		// trimmed, or null when there are no alternate names or none in that namespace.
		if(scsiLun.getAlternateName() == null) return null;
		for(ScsiLunDurableName altname: scsiLun.getAlternateName()){
			if(altname.getNamespace().equals(SERIALNUM)){
				try {
					// UTF-8 is a charset every Java platform must support, so the catch is not
					// expected to run; if it did, the loop would move on to the next entry.
					return new String(altname.getData(), UTF_8).trim();
				} catch (UnsupportedEncodingException ex) { }
			}
		}
		return null;
	}

	public String getUuid() {
		return hostScsiDisk.getUuid();
	}

	public String getTransportType() {
		HostTargetTransport transport = null;
		// With no target the transport stays null, and since instanceof is false for null, the
		// result is "Unknown".
		if(target != null)
			transport = target.getTransport();
		if( transport instanceof HostBlockAdapterTargetTransport){
			return "Block Adapter";
		} else if( transport instanceof HostFibreChannelTargetTransport){
			return "Fiber Channel";
		} else if( transport instanceof HostInternetScsiTargetTransport){
			return "iSCSI";
		} else if( transport instanceof HostParallelScsiTargetTransport){
			return "Parallel SCSI";
		} else{
			return "Unknown";
		}
	}

	public Long getSize() {
		Long size=null;
		HostDiskDimensionsLba dim=hostScsiDisk.getCapacity();
		// Size in bytes is block count times block size, e.g. 2097152 blocks of 512 bytes give
		// 1073741824 bytes; a missing capacity yields null rather than zero.
		if(dim!=null) size=dim.getBlock()*dim.getBlockSize();
		return size;
	}

	public Integer getTarget() {
		return target!=null?target.getTarget():null;
	}

	public String getTargetName() {
		if(target == null)
			return null;

		HostTargetTransport transport = target.getTransport();
		// Fibre Channel targets are named by their port WWN, converted from its long form by
		// VMwareUtil, and iSCSI targets by their iSCSI name; other transports have no name here.
		if( transport instanceof HostFibreChannelTargetTransport){
			long wwn = ((HostFibreChannelTargetTransport) transport).getPortWorldWideName();
			return VMwareUtil.wwnLongToString(wwn);
		} else if( transport instanceof HostInternetScsiTargetTransport){
			return ((HostInternetScsiTargetTransport) transport).getIScsiName();
		} else{
			return null;
		}
	}

	public Integer getLun() {
		return lun!=null?lun.getLun():null;
	}

	public HypervisorVirtualDisk getRdmDisk(Collection<HypervisorVirtualDisk> disks) {
		// A null or empty collection means no candidates were supplied, so the disks of every
		// virtual machine from the cached loader are gathered instead; an empty list passed on
		// purpose still triggers this full load.
		if(disks==null || disks.isEmpty()){
			ServiceInstance si=null;
			try {
				si=getManagementServer().getServiceInstance();
				VMwareVirtualMachineLoader mol=new VMwareVirtualMachineLoader(getManagementServer(),si);
				Collection<VMwareVirtualMachine> vms=getManagementServer().cache().get(mol);
				disks=new LinkedList<HypervisorVirtualDisk>();
				for(VMwareVirtualMachine vm : vms ) disks.addAll(vm.getDisks(si));
			} catch (Exception e) {
				throw VMwareException.getHypervisorException(this, e, HypervisorDiskGetException.class);
			} finally{
				getManagementServer().logout(si);
			}
		}

		String uuid=getUuid();
		for(HypervisorVirtualDisk disk : disks){
			HypervisorVirtualDiskBacking backing=disk.getBackingInfo();
			// A virtual disk matches when its backing UUID equals this disk's UUID, ignoring case;
			// the first match wins, disks without backing are skipped, and null is returned when
			// none match.
			if(backing!=null && uuid.equalsIgnoreCase(backing.getUuid())) return disk;
		}

		return null;
	}
}
