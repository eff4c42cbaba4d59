/*
 * Request for the logflush command, holding the instances to act on; addInstances gathers several
 * instance lists into one request.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

import java.util.List;

public class FlushLogInput extends CommandInput {
    
	private List<InstanceInputInfo> instances;
	
	public FlushLogInput() {
		super();
		command = "logflush";
	}

	@Override
	public String getCommand() {
		return command;
	}
	
	public void setInstances(List<InstanceInputInfo> instances) {
		this.instances = instances;
	}
	
	public void addInstances(List<InstanceInputInfo> instances) {
	    // The first list is taken as is, not copied, so later merges append into the caller's
	    // list, which must then be mutable. A null argument is skipped.
	    if(this.instances == null) {
	        this.instances = instances;
	    } else if(instances != null) {
	        this.instances.addAll(instances);
	    }
	}
	
	public List<InstanceInputInfo> getInstances() {
		return instances;
	}
}
