package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;

import java.util.List;

/**
 * The Class SnapshotOutput.
 */
public class SnapshotOutput extends CommandOutput {

    /** The instances. */
    private List<InstanceOutputInfo> instances;

    /** The backup document file. */
    private String backupDocumetFile;

    /**
     * Gets the backup documet file.
     *
     * @return the backup documet file
     */
    public String getBackupDocumetFile() {
        // The bean property name follows the field spelling, backupDocumetFile; changing either
        // accessor name changes that property name.
        return backupDocumetFile;
    }

    /**
     * Sets the backup documet file.
     *
     * @param backupDocumetFile
     *            the new backup documet file
     */
    public void setBackupDocumetFile(String backupDocumetFile) {
        this.backupDocumetFile = backupDocumetFile;
    }

    /**
     * Gets the instances.
     *
     * @return the instances
     */
    public List<InstanceOutputInfo> getInstances() {
        // No setter exists; this stays null unless the field is assigned directly.
        return instances;
    }
}
