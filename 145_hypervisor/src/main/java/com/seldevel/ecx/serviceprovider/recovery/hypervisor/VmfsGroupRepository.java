/*
 * Declares how a job stores its VMFS groups and finds the next one not yet mounted, either as an
 * object or by index.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.List;

public interface VmfsGroupRepository {

	int getVmfsGroupCount();

	List<VmfsGroup> getVmfsGroups();

	boolean hasUnmountedVmfsGroup();

	VmfsGroup getNextUnmountedVmfsGroup();

	int getNextUnmountedVmfsGroupIndex();

	void setVmfsGroups(List<VmfsGroup> vmfsGroups);

}
