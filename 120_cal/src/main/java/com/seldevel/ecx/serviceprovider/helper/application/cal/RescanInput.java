/*
 * Request for the "rescan" command, fixed by the constructor, carrying only mount metadata
 * supplied by the caller.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

public class RescanInput extends CommandInput {

    /**
     * Typed as Object, so whatever structure the caller supplies can be stored.
     */
    private Object mountMetadata;
    
    public RescanInput() {
        this.command = "rescan";
    }
    
    public Object getMountMetadata() {
        return mountMetadata;
    }
    
    public void setMountMetadata(Object mountMetadata) {
        this.mountMetadata = mountMetadata;
    }

    @Override
    public String getCommand() {
        return command;
    }
}
