/*
 * Declares storage for a job's VMs, with lookup by URI or child-config key, ordered listing,
 * insertion and removal.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.Collection;
import java.util.List;

public interface VmRepository {

	Collection<VM> getVMs();

	List<VM> getVMsInOrder();

	VM getVM(String uri);

	VM getVmByVmGroupKey(String vmChildConfigKey);

	VM addVM(VM vm);

	void removeVM(VM vm);

}
