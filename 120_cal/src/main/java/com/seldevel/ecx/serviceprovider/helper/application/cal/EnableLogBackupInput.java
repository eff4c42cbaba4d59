/*
 * Request for the enablelogbackup command: the target instances plus two flags, one for a broken
 * log backup chain and one for existing log backups.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

import java.util.List;

public class EnableLogBackupInput extends CommandInput {
    
    private List<InstanceInputInfo> instances;
    
    /**
     * Both flags are false, the Java default for boolean fields, until their setters are called.
     */
    private boolean performBackupIfLogBackupChainBroken;

    private boolean overwriteExistingLogBackups;
    
    public EnableLogBackupInput() {
        super();
        // The command name is fixed at construction and has no setter, so this input always
        // reports enablelogbackup through getCommand.
        command = "enablelogbackup";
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

    public boolean isPerformBackupIfLogBackupChainBroken() {
        return performBackupIfLogBackupChainBroken;
    }

    public void setPerformBackupIfLogBackupChainBroken(boolean performBackupIfLogBackupChainBroken) {
        this.performBackupIfLogBackupChainBroken = performBackupIfLogBackupChainBroken;
    }

    public boolean isOverwriteExistingLogBackups() {
        return overwriteExistingLogBackups;
    }

    public void setOverwriteExistingLogBackups(boolean overwriteExistingLogBackups) {
        this.overwriteExistingLogBackups = overwriteExistingLogBackups;
    }

    
}
