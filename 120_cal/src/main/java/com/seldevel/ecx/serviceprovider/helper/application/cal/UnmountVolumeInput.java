package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

/**
 * The Class UnmountVolumeInput.
 */
public class UnmountVolumeInput extends CommandInput {

    /** The force. */
    private boolean force;
    
    /**
     * Typed Object, so any value, such as the map from a mount result, can be assigned.
     */
    private Object mountMetadata;

    /**
     * Instantiates a new unmount volume input.
     */
    public UnmountVolumeInput() {
        // Fixes the inherited command name to unmount.
        command="unmount";
    }

    /**
     * Checks if is force.
     *
     * @return true, if is force
     */
    public boolean isForce() {
        // Defaults to false when setForce is never called.
        return force;
    }

    /**
     * Sets the force.
     *
     * @param force the new force
     */
    public void setForce(boolean force) {
        this.force = force;
    }
    
    public Object getMountMetadata() {
        return mountMetadata;
    }

    public void setMountMetadata(Object mountMetadata) {
        this.mountMetadata = mountMetadata;
    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput#getCommand()
     */
    @Override
    public String getCommand() {
        return command;
    }
}
