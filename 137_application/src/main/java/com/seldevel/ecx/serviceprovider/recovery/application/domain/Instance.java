/*
 * Describes one application instance for recovery: fixed id and app type, plus name, preferred
 * host ids, log-backup state, databases by job group and one Capability per step (log flush,
 * disable and enable log backup, restore validate, restore, cleanup). Each Capability pairs a
 * Location with a Sequence. DisableLogCapability adds three boolean flags, and RestoreCapability
 * adds mount, metadata and job-group options, filling defaults for some missing values. Every
 * field except id and appType stays null or false until set. getHostsInPreferredOrder(jc) turns
 * the stored host ids into AppHost objects through the session's AppHostContext.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Instance implements HasAppType {
    /**
     * Immutable pair of Location and Sequence; the constructor does not check for null, so either
     * may be null.
     */
    public static class Capability
    {
        public enum Location
        {
            PREFERRED,
            ALL
        }
        public enum Sequence
        {
            SERIAL,
            PARALLEL,
            PREFERRED_NODE_FIRST
        }

        private final Location location;
        private final Sequence sequence;

        public Capability(Location location, Sequence sequence)
        {
            this.location = location;
            this.sequence = sequence;
        }

        public Location getLocation()
        {
            return location;
        }

        public Sequence getSequence()
        {
            return sequence;
        }
    }

    /**
     * Adds three flags that are fixed at construction and cannot change afterwards.
     */
    public static class DisableLogCapability extends Capability {

        private final boolean disableBeforeRestoreOriginal;

        private final boolean disableBeforeRestoreAlternate;

        private final boolean disableBeforeTemporaryPITSnapshot;

        public DisableLogCapability(
                Location location,
                Sequence sequence,
                 boolean disableBeforeRestoreOriginal,
                 boolean disableBeforeRestoreAlternate,
                 boolean disableBeforeTemporaryPITSnapshot) {
            super(location, sequence);

            this.disableBeforeRestoreOriginal = disableBeforeRestoreOriginal;
            this.disableBeforeRestoreAlternate = disableBeforeRestoreAlternate;
            this.disableBeforeTemporaryPITSnapshot = disableBeforeTemporaryPITSnapshot;
        }

        public boolean isDisableBeforeRestoreOriginal() {
            return disableBeforeRestoreOriginal;
        }

        public boolean isDisableBeforeRestoreAlternate() {
            return disableBeforeRestoreAlternate;
        }

        public boolean isDisableBeforeTemporaryPITSnapshot() {
            return disableBeforeTemporaryPITSnapshot;
        }
    }

    public static class RestoreCapability extends Capability {
        /**
         * The boxed Boolean fields keep null when the caller passes null; only the three primitive
         * fields get defaults.
         */
        private final Boolean requiresMountedPathForData;
        private final Boolean requiresMountedPathForLogs;
        private final String mountedPathOptions;
        private final boolean supportsSingleMetadata;
        private final boolean supportsMultipleMetadata;
        private final Boolean oneCommandPerJobGroup;
        private final String jobGroupExecutionMode;
        private final boolean granularRestoreUISupported;

        public RestoreCapability(Location location, Sequence sequence, Boolean requiresMountedPathForData
                                , Boolean requiresMountedPathForLogs, String mountedPathOptions, Boolean supportsSingleMetadata
                                , Boolean supportsMultipleMetadata, Boolean oneCommandPerJobGroup, String jobGroupExecutionMode
                                , Boolean granularRestoreUISupported) {
            super(location, sequence);
            this.requiresMountedPathForData = requiresMountedPathForData;
            this.requiresMountedPathForLogs = requiresMountedPathForLogs;
            this.mountedPathOptions = mountedPathOptions;
            // Null inputs default as follows: single metadata true, multiple metadata false,
            // granular UI false. So passing null for all three gives true, false, false.
            this.supportsSingleMetadata = supportsSingleMetadata != null ? supportsSingleMetadata : true;
            this.supportsMultipleMetadata = supportsMultipleMetadata != null ? supportsMultipleMetadata : false;
            this.oneCommandPerJobGroup = oneCommandPerJobGroup;
            this.jobGroupExecutionMode = jobGroupExecutionMode;
            this.granularRestoreUISupported = granularRestoreUISupported != null ? granularRestoreUISupported : false;
        }

        /**
         * Returns oneCommandPerJobGroup unchanged, possibly null, so unboxing callers must check
         * first.
         */
        public Boolean getCommandPerJobGroup()
        {
            return this.oneCommandPerJobGroup;
        }

        public String getJobGroupExecutionMode() {
            return this.jobGroupExecutionMode;
        }

        /**
         * Never null; false when the constructor received null.
         */
        public boolean getGranualarRestoreUISupported() {
            return this.granularRestoreUISupported;
        }

        /**
         * This getter and the next return whatever was passed, including null, because no default
         * is applied to them.
         */
        public Boolean isRequiresMountedPathForData() {
            return requiresMountedPathForData;
        }

        public Boolean isRequiresMountedPathForLogs() {
            return requiresMountedPathForLogs;
        }

        public String getMountedPathOptions() {
            return mountedPathOptions;
        }

        public boolean isSupportsSingleMetadata() {
            return supportsSingleMetadata;
        }

        public boolean isSupportsMultipleMetadata() {
            return supportsMultipleMetadata;
        }

    }

    private final String id;
    private final String appType;
    private String name;
    /**
     * Every capability stays null until its setter is called, so callers must check before reading
     * Location or Sequence.
     */
    private Capability logflush;
    private DisableLogCapability disablelogbackup;
    private Capability enablelogbackup;
    private Capability restorevalidate;
    private RestoreCapability restore;
    private Capability restorecleanup;
    private String databaseGroupId;
    /**
     * Host ids in preference order; the overload taking a session resolves them to AppHost
     * objects.
     */
    private List<String> hostsInPreferredOrder;
    /**
     * Boxed, so both log flags are null until set rather than false.
     */
    private Boolean isLogEnabled;
    private Boolean isLogEnabledPreviously;
    /**
     * Stored as given and not copied, so the caller and this instance share the same map.
     */
    private Map<String, List<String>> databasesByJobGroup;
    /**
     * Primitive, so it reads false until set.
     */
    private boolean needsSystemCredential;

    public Instance(String id, String appType) {
        this.id = id;
        this.appType = appType;
    }

    public Capability getRestoreValidateCapability()
    {
        return restorevalidate;
    }

    /**
     * Despite the parameter name prerestore, this sets the restore-validate capability.
     */
    public void setRestoreValidateCapability(Capability prerestore)
    {
        this.restorevalidate = prerestore;
    }

    public RestoreCapability getRestoreCapability()
    {
        return restore;
    }

    public void setRestoreCapability(RestoreCapability restore)
    {
        this.restore = restore;
    }

    public Capability getRestoreCleanupCapability()
    {
        return restorecleanup;
    }

    public void setRestoreCleanupCapability(Capability restorecleanup)
    {
        this.restorecleanup = restorecleanup;
    }

    public void setDatabasesByJobGroup(Map<String, List<String>> databases)
    {
        this.databasesByJobGroup = databases;
    }

    public Map<String, List<String>> getDatabasesByJobGroup()
    {
        return databasesByJobGroup;
    }

    public boolean getNeedsSystemCredential()
    {
        return this.needsSystemCredential;
    }

    public void setNeedsSystemCredential(boolean needsCreds)
    {
        this.needsSystemCredential = needsCreds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public List<String> getHostsInPreferredOrder() {
        // Returns the stored list itself, possibly null, not a copy.
        return hostsInPreferredOrder;
    }

    public List<AppHost> getHostsInPreferredOrder(JobsessionContext jc) {
        // Maps each stored id through the session's AppHostContext and keeps the order and any
        // duplicates, so ids [a, b] give two hosts in that order.
        AppHostContext ac = AppHostContext.get(jc);
        List<AppHost> hosts = new ArrayList<AppHost>();
        // A null stored list throws NullPointerException here, so setHostsInPreferredOrder must be
        // called first.
        for (String hostInPreferredOrder : hostsInPreferredOrder) {
            AppHost host = ac.getHost(hostInPreferredOrder);
            hosts.add(host);
        }
        return hosts;
    }

    public void setHostsInPreferredOrder(List<String> hostsInPreferredOrder) {
        this.hostsInPreferredOrder = hostsInPreferredOrder;
    }

    public Capability getLogFlushCapability()
    {
        return logflush;
    }

    public void setLogFlushCapability(Capability logflush)
    {
        this.logflush = logflush;
    }

    public DisableLogCapability getDisableLogBackupCapability()
    {
        return disablelogbackup;
    }

    public void setDisableLogBackupCapability(DisableLogCapability disablelogbackup)
    {
        this.disablelogbackup = disablelogbackup;
    }

    public Capability getEnableLogBackupCapability()
    {
        return enablelogbackup;
    }

    public void setEnableLogBackupCapability(Capability enablelogbackup)
    {
        this.enablelogbackup = enablelogbackup;
    }

    public String getAppType() {
        return this.appType;
    }

    public String getDatabaseGroupId() {
        return databaseGroupId;
    }

    public void setDatabaseGroupId(String databaseGroupId) {
        this.databaseGroupId = databaseGroupId;
    }

    public Boolean isLogEnabled() {
        return this.isLogEnabled;
    }

    public void setLogEnabled(Boolean isLogEnabled) {
        this.isLogEnabled = isLogEnabled;
    }

    public Boolean isLogEnabledPreviously() {	
    	// Null until set and independent of isLogEnabled; setting one does not change the other.
    	return this.isLogEnabledPreviously; 
    }

    public void setLogEnabledPreviously(Boolean isLogEnabledPreviously) { 
    	this.isLogEnabledPreviously = isLogEnabledPreviously; 
    }

}
