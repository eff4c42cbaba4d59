package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;

import java.util.List;

/**
 * The Class PostBackupOutput.
 */
public class PostBackupOutput extends CommandOutput {

    /** The instances. */
    private List<InstanceOutputInfo> instances;

    /**
     * Gets the instances.
     *
     * @return the instances
     */
    public List<InstanceOutputInfo> getInstances() {
        // There is no setter, so instances stays null unless something assigns the field directly.
        return instances;
    }

}
