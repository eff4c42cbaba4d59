package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;

import java.util.List;

/**
 * The Class PostBackupInput.
 */
public class PostBackupInput extends CommandInput {

    /** The instances. */
    private List<InstanceInputInfo> instances;
    
    /**
     * The Class ApplicationOptions.
     */
    public static class ApplicationOptions {
        
        /** The max parallel databases. */
        private int		maxParallelDatabases;
        
        /** The encryption credential. */
        private ApplicationCredentials.Credentials	encryptionCredential;
        
        /** The custom options. */
        private Object	customOptions;

        /**
         * Gets the max parallel databases.
         *
         * @return the max parallel databases
         */
        public int getMaxParallelDatabases() {
            // Defaults to 0 when never set; this class applies no range check, so negative values
            // pass through unchanged.
            return maxParallelDatabases;
        }

        /**
         * Sets the max parallel databases.
         *
         * @param maxParallelDatabases the new max parallel databases
         */
        public void setMaxParallelDatabases(int maxParallelDatabases) {
            // Stored as given; passing 0 is the same as never calling this.
            this.maxParallelDatabases = maxParallelDatabases;
        }

        /**
         * Gets the encryption credential.
         *
         * @return the encryption credential
         */
        public ApplicationCredentials.Credentials getEncryptionCredential() {
            // Null unless set; the credential object is held by reference, not copied.
            return encryptionCredential;
        }

        /**
         * Sets the encryption credential.
         *
         * @param encryptionCredential the new encryption credential
         */
        public void setEncryptionCredential(ApplicationCredentials.Credentials encryptionCredential) {
            this.encryptionCredential = encryptionCredential;
        }

        /**
         * Gets the custom options.
         *
         * @return the custom options
         */
        public Object getCustomOptions() {
            // Typed Object, so any value can be stored; receivers must know its shape to use it.
            return customOptions;
        }

        /**
         * Sets the custom options.
         *
         * @param customOptions the new custom options
         */
        public void setCustomOptions(Object customOptions) {
            this.customOptions = customOptions;
        }
        
    }
    
    /** The application options. */
    private ApplicationOptions applicationOptions;

    /**
     * Instantiates a new post backup input.
     */
    public PostBackupInput() {
        // Fixes the inherited command name; getCommand returns it, so changing this string changes
        // the command name this input reports.
        command = "postbackup";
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
        // Null until setInstances is called; the list is returned as held.
        return instances;
    }
    
    /**
     * Gets the application options.
     *
     * @return the application options
     */
    public ApplicationOptions getApplicationOptions() {
        // Null unless set. This is PostBackupInput.ApplicationOptions, a separate type from the
        // BackupInput.ApplicationOptions used by SnapshotInput.
        return applicationOptions;
    }

    /**
     * Sets the application options.
     *
     * @param applicationOptions the new application options
     */
    public void setApplicationOptions(ApplicationOptions applicationOptions) {
        this.applicationOptions = applicationOptions;
    }

}
