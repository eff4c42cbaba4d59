/*
 * Declares storage for a job's VM groups: lookup by URI or by child-config key, insertion,
 * removal, and an ordered listing.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.Collection;
import java.util.List;

public interface VmGroupRepository {

	Collection<VmGroup> getVmGroups();

	List<VmGroup> getVmGroupsInOrder();

	VmGroup getVmGroup(String uri);

	VmGroup getVmGroupByVmGroupKey(String vmGroupChildConfigKey);

	VmGroup addVmGroup(VmGroup group);

	void removeVmGroup(VmGroup group);

}
