package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

import java.util.List;

/**
 * The Class SnapshotInput.
 */
public class SnapshotInput extends CommandInput {

    /** The instances. */
    private List<InstanceInputInfo> instances;

    /** The backup document path. */
    private String backupDocumentPath;

    /** The application options. */
    private BackupInput.ApplicationOptions applicationOptions;

    /**
     * Instantiates a new snapshot input.
     */
    public SnapshotInput() {
        // Fixes the inherited command name to snapshot; getCommand returns it unchanged.
        command = "snapshot";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput#getCommand()
     */
    @Override
    public String getCommand() {
        return command;
    }

    /**
     * Gets the backup document path.
     *
     * @return the backup document path
     */
    public String getBackupDocumentPath() {
        // Null unless set; no check is made on the path format.
        return backupDocumentPath;
    }

    /**
     * Sets the backup document path.
     *
     * @param backupDocumentPath
     *            the new backup document path
     */
    public void setBackupDocumentPath(String backupDocumentPath) {
        this.backupDocumentPath = backupDocumentPath;
    }

    /**
     * Sets the instances.
     *
     * @param instances
     *            the new instances
     */
    public void setInstances(List<InstanceInputInfo> instances) {
        // Keeps the caller's list reference; later changes to that list show here.
        this.instances = instances;
    }

    /**
     * Gets the instances.
     *
     * @return the instances
     */
    public List<InstanceInputInfo> getInstances() {
        // Returned as held; null until setInstances is called.
        return instances;
    }

    /**
     * Gets the application options.
     *
     * @return the application options
     */
    public BackupInput.ApplicationOptions getApplicationOptions() {
        // Typed as BackupInput.ApplicationOptions, not the PostBackupInput nested class of the
        // same name; the two are not interchangeable.
        return applicationOptions;
    }

    /**
     * Sets the application options.
     *
     * @param applicationOptions
     *            the new application options
     */
    public void setApplicationOptions(BackupInput.ApplicationOptions applicationOptions) {
        this.applicationOptions = applicationOptions;
    }
}
