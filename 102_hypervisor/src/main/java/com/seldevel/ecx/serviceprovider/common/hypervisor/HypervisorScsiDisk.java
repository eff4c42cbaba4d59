package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;

public interface HypervisorScsiDisk extends HypervisorObject
{
    // Transport types of a device
    String TRANSPORT_UNKNOWN = "Unknown";
    /**
     * These are the possible getTransportType values. They are plain strings, so compare them with
     * equals.
     */
    String TRANSPORT_BLOCK_ADAPTER = "Block Adapter";
    String TRANSPORT_ISCSI = "iSCSI";
    String TRANSPORT_FIBER_CHANNEL = "Fiber Channel";
    String TRANSPORT_PARALLEL_SCSI = "Parallel SCSI";

    String getVendor();
    String getUniqueId();
    String getSerial();
    boolean isOnline();
    void offline();
    void online();

    HypervisorHost getHost();

    Collection<HypervisorVolume> getVolumes();
    String getTransportType();
    /**
     * The return type is boxed, as are getTarget and getLun, so check for null before unboxing.
     */
    Long getSize();

    Integer getTarget();
    String getTargetName();
    Integer getLun();

    /**
     * If this disk has no volume, return the RDM disk which maps to this disc
     */
    HypervisorVirtualDisk getRdmDisk(Collection<HypervisorVirtualDisk> virtualDisks);
}
