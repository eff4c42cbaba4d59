package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

import java.util.List;

/**
 * The Class PreSnapshotInput.
 */
public class PreSnapshotInput extends CommandInput {

    /** The instances. */
    private List<InstanceInputInfo> instances;

    /**
     * Instantiates a new pre snapshot input.
     */
    public PreSnapshotInput() {
        // Fixes the inherited command name to presnapshot; getCommand hands back this field as is.
        command = "presnapshot";
    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput#getCommand()
     */
    @Override
    public String getCommand() {
        return command;
    }

    /**
     * Sets the instances.
     *
     * @param instances the new instances
     */
    public void setInstances(List<InstanceInputInfo> instances) {
        this.instances = instances;
    }

    /**
     * Gets the instances.
     *
     * @return the instances
     */
    public List<InstanceInputInfo> getInstances() {
        // Null until setInstances is called; the caller's list is returned without a copy.
        return instances;
    }
}
