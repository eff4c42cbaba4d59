/*
 * Result of a deletesnapshot command, extending CommandOutput with a per-instance result list that
 * starts null.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;

import java.util.List;

public class DeleteSnapshotOutput extends CommandOutput {
    
    private List<InstanceOutputInfo> instances;
    
    public DeleteSnapshotOutput() {
        
    }

    public List<InstanceOutputInfo> getInstances() {
        return instances;
    }
}
