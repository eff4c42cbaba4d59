/*
 * Extends CommandOutput with a per-instance result list; no code in the class assigns the list, so
 * getInstances returns null unless it is set by other means.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;

import java.util.List;

public class EnableLogBackupOutput extends CommandOutput {

    private List<InstanceOutputInfo> instances;

    public List<InstanceOutputInfo> getInstances() {
        return instances;
    }
    
}
