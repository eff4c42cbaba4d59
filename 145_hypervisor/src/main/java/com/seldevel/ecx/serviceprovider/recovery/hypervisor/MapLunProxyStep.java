/*
 * Variant of the LUN-mapping step that always reports itself as a proxy, so the inherited run
 * passes true to the volume and datastore lookups and logs under its own step ID.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_MapLunProxyStep")
@Scope("prototype")
public class MapLunProxyStep extends MapLunStep {

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_MAPLUN_PROXY;
	}
	
	@Override
	public boolean isProxy() {
		return true;
	}
	
}
