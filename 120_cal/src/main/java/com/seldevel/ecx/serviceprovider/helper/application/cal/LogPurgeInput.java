/*
 * Request for the logpurge command: the command name is set once in the constructor and the
 * instance list is passed through by reference.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

import java.util.List;

public class LogPurgeInput extends CommandInput {
	private List<InstanceInputInfo> instances;
	
	public LogPurgeInput() {
		super();
		command = "logpurge";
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
