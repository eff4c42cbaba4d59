/*
 * Request for the expirebackup command: a command name fixed in the constructor, plus the list of
 * instances to act on, stored as given without copying.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

import java.util.List;

public class ExpireBackupInput extends CommandInput {
    
	private List<InstanceInputInfo> instances;
	
	public ExpireBackupInput() {
		super();
		command = "expirebackup";
	}

	@Override
	public String getCommand() {
		return command;
	}
	
	public void setInstances(List<InstanceInputInfo> instances) {
		this.instances = instances;
	}
	public List<InstanceInputInfo> getInstances() {
		return instances;
	}
}
