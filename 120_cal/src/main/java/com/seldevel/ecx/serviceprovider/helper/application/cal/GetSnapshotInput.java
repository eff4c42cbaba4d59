/*
 * Request for the getsnapshot command: the command name is fixed at construction and the only
 * parameter is the instance list, stored by reference.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

import java.util.List;

public class GetSnapshotInput extends CommandInput {
    /**
     * Null until setInstances is called.
     */
    private List<InstanceInputInfo> instances;
    public GetSnapshotInput() {
        super();
        command = "getsnapshot";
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
