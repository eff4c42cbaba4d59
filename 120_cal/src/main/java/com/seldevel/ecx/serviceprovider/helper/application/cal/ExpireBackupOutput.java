/*
 * Adds a per-instance result list to CommandOutput; the class has only a getter, so it never fills
 * the list itself.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;

import java.util.List;

public class ExpireBackupOutput extends CommandOutput {
	
	private List<InstanceOutputInfo> instances;
	
	public List<InstanceOutputInfo> getInstances() {
		return instances;
	}

}
