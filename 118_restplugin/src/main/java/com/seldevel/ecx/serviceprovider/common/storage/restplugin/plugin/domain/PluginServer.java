/*
 * Describes one storage server as read from JSON: its id and name, a Support object of replication
 * and consistency group capability flags, and a Configuration of service and role flags. Both
 * nested objects bind inbound only through setters, because their accessors and those on this
 * class lack the get prefix. With Jackson's default settings, serializing a PluginServer therefore
 * writes just id and name.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * single server information
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginServer
{
    private String id;
    private String name;
    /**
     * Null when the JSON has no supports object, and config likewise below; a caller reading a
     * flag must guard against that.
     */
    private Support supports;
    private Configuration config;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Not a bean getter, so Jackson neither writes supports nor uses this method; the value
     * arrives only through setSupports.
     */
    public Support supports()
    {
        return supports;
    }

    public void setSupports(Support supports)
    {
        this.supports = supports;
    }

    /**
     * Same as supports(): a prefix-less accessor, so config is bound from JSON by setConfig only.
     */
    public Configuration config()
    {
        return config;
    }

    public void setConfig(Configuration config)
    {
        this.config = config;
    }

    /**
     * Nine capability flags, all primitive, so any flag the JSON omits reads as false. Each is an
     * independent field with no cross-check, so a server may, for example, report
     * volumeReplication true while replication is false.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    static public class Support {

        private boolean replication;
        private boolean volumeReplication;
        private boolean consistencyGroupReplication;
        private boolean newSnapshotReplication;
        private boolean existingSnapshotReplication;
        private boolean replicationToItself;
        private boolean deleteFromSnapshotGroup;
        private boolean persistentConsistencyGroup;
        private boolean singleConsistencyGroupPerController;

        /**
         * Accessors throughout Support and Configuration mirror the field names without a prefix,
         * so a caller writes server.supports().replication(); calling that when supports is null
         * throws NullPointerException.
         */
        public boolean replication()
        {
            return replication;
        }

        public void setReplication(boolean replication)
        {
            this.replication = replication;
        }

        public boolean volumeReplication()
        {
            return volumeReplication;
        }

        public void setVolumeReplication(boolean volumeReplication)
        {
            this.volumeReplication = volumeReplication;
        }

        public boolean consistencyGroupReplication()
        {
            return consistencyGroupReplication;
        }

        public void setConsistencyGroupReplication(boolean consistencyGroupReplication)
        {
            this.consistencyGroupReplication = consistencyGroupReplication;
        }

        public boolean newSnapshotReplication()
        {
            return newSnapshotReplication;
        }

        public void setNewSnapshotReplication(boolean newSnapshotReplication)
        {
            this.newSnapshotReplication = newSnapshotReplication;
        }

        public boolean existingSnapshotReplication()
        {
            return existingSnapshotReplication;
        }

        public void setExistingSnapshotReplication(boolean existingSnapshotReplication)
        {
            this.existingSnapshotReplication = existingSnapshotReplication;
        }

        public boolean replicationToItself()
        {
            return replicationToItself;
        }

        public void setReplicationToItself(boolean replicationToItself)
        {
            this.replicationToItself = replicationToItself;
        }

        public boolean deleteFromSnapshotGroup()
        {
            return deleteFromSnapshotGroup;
        }

        public void setDeleteFromSnapshotGroup(boolean deleteFromSnapshotGroup)
        {
            this.deleteFromSnapshotGroup = deleteFromSnapshotGroup;
        }

        public boolean persistentConsistencyGroup()
        {
            return persistentConsistencyGroup;
        }

        public void setPersistentConsistencyGroup(boolean persistentConsistencyGroup)
        {
            this.persistentConsistencyGroup = persistentConsistencyGroup;
        }

        public boolean singleConsistencyGroupPerController()
        {
            return this.singleConsistencyGroupPerController;
        }

        public void setSingleConsistencyGroupPerController(boolean singleConsistencyGroupPerController)
        {
            this.singleConsistencyGroupPerController = singleConsistencyGroupPerController;
        }

    }

    /**
     * Four flags set from JSON through setters whose parameters are is-prefixed; the JSON keys
     * come from the setter names, dpDestination, nfsServiceEnabled, iscsiServiceEnabled and
     * incrementalConsistencyGroup, and each is false when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    static public class Configuration {

        private boolean dpDestination;
        private boolean nfsServiceEnabled;
        private boolean iscsiServiceEnabled;
        private boolean incrementalConsistencyGroup;

        public boolean dpDestination()
        {
            return dpDestination;
        }

        public void setDpDestination(boolean isDpDestination)
        {
            dpDestination = isDpDestination;
        }

        public boolean nfsServiceEnabled()
        {
            return nfsServiceEnabled;
        }

        public void setNfsServiceEnabled(boolean isNfsServiceEnabled)
        {
            nfsServiceEnabled = isNfsServiceEnabled;
        }

        public boolean iscsiServiceEnabled()
        {
            return iscsiServiceEnabled;
        }

        public void setIscsiServiceEnabled(boolean isIscsiServiceEnabled)
        {
            iscsiServiceEnabled = isIscsiServiceEnabled;
        }

        /**
         * Reads the field through this explicitly, which behaves the same as the bare name used by
         * the other accessors.
         */
        public boolean incrementalConsistencyGroup()
        {
            return this.incrementalConsistencyGroup;
        }

        public void setIncrementalConsistencyGroup(boolean isIncrementalConsistencyGroup)
        {
            this.incrementalConsistencyGroup = isIncrementalConsistencyGroup;
        }

    }

}
