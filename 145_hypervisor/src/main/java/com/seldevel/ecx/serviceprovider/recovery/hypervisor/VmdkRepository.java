/*
 * Declares storage for a job's virtual disks, which are looked up by disk URI, added and removed.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.Collection;

public interface VmdkRepository {

	VDisk getVmdk(String vdiskUri);

	Collection<VDisk> getVmdks();

	VDisk addVmdk(VDisk vmdk);

	void removeVmdk(VDisk vmdk);

}
