/*
 * Input for the "deletesnapshot" command. The constructor fixes the inherited command string and
 * getCommand returns it. The instances list is held by reference and starts null.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

import java.util.List;

public class DeleteSnapshotInput extends CommandInput {
            
    private List<InstanceInputInfo> instances;
    
    
    public DeleteSnapshotInput() {
        this.command = "deletesnapshot";
    }

    @Override
    public String getCommand() {
        return this.command;
    }
	

	
    public void setInstances(List<InstanceInputInfo> instances) {
        this.instances = instances;
    }

    public List<InstanceInputInfo> getInstances() {
        return instances;
    }
}
