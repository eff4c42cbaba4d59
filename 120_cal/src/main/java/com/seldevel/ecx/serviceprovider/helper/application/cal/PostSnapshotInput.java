package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

import java.util.List;

/**
 * The Class PostSnapshotInput.
 */
public class PostSnapshotInput extends CommandInput {

    /** The instances. */
    private List<InstanceInputInfo> instances;

    /**
     * Instantiates a new post snapshot input.
     */
    public PostSnapshotInput() {
        // Fixes the inherited command name to postsnapshot; getCommand returns this field
        // unchanged.
        command = "postsnapshot";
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
        // Null until setInstances is called; the same list reference is kept and returned.
        return instances;
    }
}
