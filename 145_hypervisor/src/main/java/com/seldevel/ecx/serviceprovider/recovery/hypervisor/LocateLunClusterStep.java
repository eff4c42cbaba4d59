/*
 * Registers a prototype-scoped variant of LocateLunStep that reports its own step ID. It answers
 * false to isPrimary and true to isCluster, leaving how those flags are used to LocateLunStep.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_LocateLunClusterStep")
@Scope("prototype")
public class LocateLunClusterStep extends LocateLunStep {

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_LOCATELUN_CLUSTER;
	}
	
	@Override
	public boolean isPrimary() {
		return false;
	}
	
	@Override
	public boolean isCluster() {
		return true;
	}
}
