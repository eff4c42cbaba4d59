/*
 * Cluster variant of the OS volume rescan step with its own step ID. A rescan is needed only when
 * the host is loaded, has at least one cluster host, and has a non-null volume list that holds at
 * least one DISK-type volume.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_OsVolumeClusterRescanStep")
@Scope(value = "prototype")
public class OsVolumeClusterRescanStep extends OsVolumeRescanStep {

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_OSVOLUMECLUSTERRESCAN;
	}

	/* (non-Javadoc)
	 * @see com.seldevel.ecx.serviceprovider.recovery.application.steps.OsVolumeRescanStep#isRescanNeeded(com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext, com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext, com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost, java.util.List)
	 */
	@Override
	public boolean isRescanNeeded(HypervisorJobContext hjc, HypervisorContext hc, AppHost host, List<OsVolume> osVolumes) {
		// A loaded host whose volumes include a disk still returns false when it has no cluster
		// hosts; a null list also returns false.
		if(host.isLoaded(hjc) && !host.getClusterHosts(hjc).isEmpty() && null != osVolumes) {
			for(OsVolume osVolume : osVolumes) {
				if (OsVolume.Type.DISK == osVolume.getType()) {
					return true;
				}
			}
		}
		return false;
	}
}
