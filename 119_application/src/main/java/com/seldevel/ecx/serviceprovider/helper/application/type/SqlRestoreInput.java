/*
 * A plain mutable data holder for a restore request. It has string and Boolean settings at the top
 * level, string-keyed maps that group RestoreInstance and DiskMapping lists, an untyped
 * backup-metadata map, and nested holder types for application options, cleanup data, backup
 * metadata and source/clone disk pairs. No method computes or validates anything: every getter
 * returns the stored reference and every setter replaces it, so callers can fill the object in any
 * order and read it back unchanged. Unset object fields read as null, while the primitive flags of
 * RestoreInstance read as false. Collections are stored by reference, so later changes a caller
 * makes to a passed list or map show through the getters.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;
import java.util.Map;

/**
 * Only the implicit no-argument constructor exists, so an instance starts with every field null
 * and is built up entirely through the setters.
 */
public class SqlRestoreInput {

    private String                   command;
    private String                   commandsubtype;
    /**
     * Like most settings here this is a free-form String, and no method checks it against a set of
     * allowed values.
     */
    private String                   type;
    /**
     * Held as a String rather than a Boolean, unlike isoverwritedb and istaillogbackup below, so
     * null, empty and any text are all accepted.
     */
    private String                   ispermanent;
    private String                   sqlservertype;
    /**
     * Boxed Boolean: null (never set) is a third state distinct from false, and unboxing a null
     * value into a primitive boolean throws NullPointerException.
     */
    private Boolean                  isoverwritedb;
    private String                   dbrestoretype;
    /**
     * Also a boxed Boolean, with the same null-versus-false distinction as isoverwritedb.
     */
    private Boolean                  istaillogbackup;
    private String                   nodeId;
    private String                   maskingscript;
    private String                   primaryDatabaseGroup;
    private String                   agentjobname;
    /**
     * Two accessor pairs work on this one field: getAgentjobschedules/setAgentjobschedules and
     * getAgaentjobschedules/setAgaentjobschedules. Whichever setter runs last decides the value
     * both getters return.
     */
    private List<String> agentjobschedules;
    private String                   agentjobid;
    private String                   restoresubtype;
    private String                   recoverymode;
    private ApplicationOption        applicationOption;
    /**
     * Each key maps to a list of RestoreInstance entries; the map and its lists are kept exactly
     * as passed in, including null or empty lists.
     */
    private Map<String, List<RestoreInstance>> instances;
    /**
     * Values are typed as Object, so nothing here converts them to the nested BackupMetadata type;
     * a reader has to check each value's runtime type before using it.
     */
    private Map<String,Object>       backupmetadatas;
    /**
     * Each key maps to a list of DiskMapping source/clone pairs, held by reference like the
     * instances map.
     */
    private Map<String, List<DiskMapping>>  diskmappings;
    private CleanupMetadata          cleanupMetadata;
    
    /**
     * Only the list reference is stored; this class neither encrypts nor decrypts anything, it
     * just carries the entries the caller built.
     */
    private List<AppServer.AppCredsWithEncryptedPasswd> appCredsWithEncryptedPasswd;
    
    public List<AppServer.AppCredsWithEncryptedPasswd> getAppCredsWithEncryptedPasswd() {
		return appCredsWithEncryptedPasswd;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later edits to that list change what the
	 * getter returns.
	 */
	public void setAppCredsWithEncryptedPasswd(
			List<AppServer.AppCredsWithEncryptedPasswd> appCredsWithEncryptedPasswd) {
		this.appCredsWithEncryptedPasswd = appCredsWithEncryptedPasswd;
	}

	public String getRecoverymode() {
		return recoverymode;
	}

	public void setRecoverymode(String recoverymode) {
		this.recoverymode = recoverymode;
	}

	public String getRestoresubtype() {
		return restoresubtype;
	}

	public void setRestoresubtype(String restoresubtype) {
		this.restoresubtype = restoresubtype;
	}
                
    /**
     * Reads the same field as getAgaentjobschedules further down.
     */
    public List<String> getAgentjobschedules() {
		return agentjobschedules;
	}

	/**
	 * Overwrites any value set through setAgaentjobschedules, since both setters target
	 * agentjobschedules.
	 */
	public void setAgentjobschedules(List<String> agentjobschedules) {
		this.agentjobschedules = agentjobschedules;
	}

	/**
	 * Returns the live map, so callers iterating it see each key's DiskMapping list as stored,
	 * including null or empty lists.
	 */
	public Map<String, List<DiskMapping>> getDiskmappings() {
        return diskmappings;
    }

    public void setDiskmappings(Map<String, List<DiskMapping>> diskmappings) {
        this.diskmappings = diskmappings;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommandsubtype() {
        return commandsubtype;
    }

    public void setCommandsubtype(String commandsubtype) {
        this.commandsubtype = commandsubtype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIspermanent() {
        return ispermanent;
    }

    public void setIspermanent(String ispermanent) {
        this.ispermanent = ispermanent;
    }

    public String getSqlservertype() {
        return sqlservertype;
    }

    public void setSqlservertype(String sqlservertype) {
        this.sqlservertype = sqlservertype;
    }

    public Boolean getIsoverwritedb() {
        return isoverwritedb;
    }

    /**
     * Accepts null, which returns the flag to its unset state.
     */
    public void setIsoverwritedb(Boolean isoverwritedb) {
        this.isoverwritedb = isoverwritedb;
    }

    public String getDbrestoretype() {
        return dbrestoretype;
    }

    public void setDbrestoretype(String dbrestoretype) {
        this.dbrestoretype = dbrestoretype;
    }

    public Boolean getIstaillogbackup() {
        return istaillogbackup;
    }

    /**
     * Accepts null as well, leaving this flag unset.
     */
    public void setIstaillogbackup(Boolean istaillogbackup) {
        this.istaillogbackup = istaillogbackup;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getMaskingscript() {
        return maskingscript;
    }

    public void setMaskingscript(String maskingscript) {
        this.maskingscript = maskingscript;
    }

    public String getPrimaryDatabaseGroup() {
		return primaryDatabaseGroup;
	}

	public void setPrimaryDatabaseGroup(String primaryDatabaseGroup) {
		this.primaryDatabaseGroup = primaryDatabaseGroup;
	}

	public String getAgentjobname() {
        return agentjobname;
    }
    public void setAgentjobname(String agentjobname) {
        this.agentjobname = agentjobname;
    }
    /**
     * A second getter over agentjobschedules; it always returns exactly what getAgentjobschedules
     * returns.
     */
    public List<String> getAgaentjobschedules() {
        return agentjobschedules;
    }
    /**
     * Writes agentjobschedules, the same field setAgentjobschedules writes. The parameter name
     * differs but the target does not, so the two setters replace each other's value.
     */
    public void setAgaentjobschedules(List<String> agaentjobschedules) {
        this.agentjobschedules = agaentjobschedules;
    }
    public String getAgentjobid() {
        return agentjobid;
    }
    public void setAgentjobid(String agentjobid) {
        this.agentjobid = agentjobid;
    }
    /**
     * Returns the live map, so adding or removing keys through the result changes this object's
     * state.
     */
    public Map<String, List<RestoreInstance>> getInstances() {
        return instances;
    }
    public void setInstances(Map<String, List<RestoreInstance>> instances) {
        this.instances = instances;
    }
    public Map<String, Object> getBackupmetadatas() {
        return backupmetadatas;
    }
    /**
     * Stores the map as given; its values can be any object, including nested maps or lists.
     */
    public void setBackupmetadatas(Map<String, Object> backupmetadatas) {
        this.backupmetadatas = backupmetadatas;
    }
    public CleanupMetadata getCleanupMetadata() {
        return cleanupMetadata;
    }
    /**
     * Replaces the whole cleanup holder; fields of a previously set CleanupMetadata are not merged
     * into the new one.
     */
    public void setCleanupMetadata(CleanupMetadata cleanupMetadata) {
        this.cleanupMetadata = cleanupMetadata;
    }
    public ApplicationOption getApplicationOption() {
        return applicationOption;
    }
    public void setApplicationOption(ApplicationOption applicationOption) {
        this.applicationOption = applicationOption;
    }

    /**
     * Holds two independent strings with no defaults or checks. Both stay null until set, and no
     * method here combines them or relates one to the other.
     */
    public static class ApplicationOption {
        private String mountPointRename;
        private String mountPointPrefix;

        public String getMountPointRename() {
            return mountPointRename;
        }

        public void setMountPointRename(String mountPointRename) {
            this.mountPointRename = mountPointRename;
        }

        public String getMountPointPrefix() {
            return mountPointPrefix;
        }

        public void setMountPointPrefix(String mountPointPrefix) {
            this.mountPointPrefix = mountPointPrefix;
        }
    }

    /**
     * All six fields start null and are set independently. Empty and null collections stay
     * distinct, because no setter substitutes an empty list or map for null.
     */
    public static class CleanupMetadata {
        private Map<String,List<String>> databases;
        private List<String> mountpoints;
        private List<DiskInfo> diskinfos;
        private String logFilePath;
        private String resultFile;
        /**
         * Each element is its own string-to-string map, so entries may carry different keys; no
         * fixed key set is enforced.
         */
        private List<Map<String, String>> clusterResources;
        
        public List<Map<String, String>> getClusterResources() {
			return clusterResources;
		}
		public void setClusterResources(List<Map<String, String>> clusterResources) {
			this.clusterResources = clusterResources;
		}
		public String getLogFilePath() {
            return logFilePath;
        }
        public void setLogFilePath(String logFilePath) {
            this.logFilePath = logFilePath;
        }
        public String getResultFile() {
            return resultFile;
        }
        public void setResultFile(String resultFile) {
            this.resultFile = resultFile;
        }
        public Map<String,List<String>> getDatabases() {
            return databases;
        }
        /**
         * Each key maps to its own list of names; because it is a List rather than a Set,
         * duplicate names and their order are kept.
         */
        public void setDatabases(Map<String,List<String>> databases) {
            this.databases = databases;
        }
        public List<String> getMountpoints() {
            return mountpoints;
        }
        /**
         * A List, so duplicate mount points and their order are preserved as given.
         */
        public void setMountpoints(List<String> mountpoints) {
            this.mountpoints = mountpoints;
        }
        public List<DiskInfo> getDiskinfos() {
            return diskinfos;
        }
        public void setDiskinfos(List<DiskInfo> diskinfos) {
            this.diskinfos = diskinfos;
        }
    }

    /**
     * One entry in a list of the outer instances map. Name/key pairs such as instance and
     * primaryKeyOfInstance, database and primaryKeyOfDatabase, and databasegroup and
     * primaryKeyOfDatabaseGroup are set independently, so nothing here keeps a name consistent
     * with its key.
     */
    public static class RestoreInstance {
        private String                            instance;
        private String                            primaryKeyOfInstance;
        private String                            database;
        private String                            primaryKeyOfDatabase;
        private String                            databasegroup;
        private String                            primaryKeyOfDatabaseGroup;
        /**
         * Primitive booleans default to false, so an entry built without calling these setters
         * reads as false for both flags, with no way to tell unset from false.
         */
        private boolean                           issourcegroup;
        private boolean                           issecondary;
        private String                            newName;
        /**
         * pointInTime and the two version fields are Strings; no parsing or format check happens
         * in this class.
         */
        private String                            pointInTime;
        private String                            dataVersion;
        private String                            logVersion;
        private String                            dataBackupDocPath;
        private String                            logBackupDocPath;
        /**
         * Each FileLocations element holds its own data, log and secondary path lists.
         */
        private List<FileLocations>               newfilelocations;
        private String                            primaryInstance;
        private String                            originalInstance;
        private String                            primaryKeyOfOriginalInstance;
        private String                            copyJobTime;
        private String                            logTargetDisk;
        private String                            writerDocPath;
        private String                            writerDocFileName;
        private String                            backupDocPath;
        private String                            backupDocFileName;
        private String                            policyId;
        public String getPolicyId() {
    		return policyId;
    	}
    	public void setPolicyId(String policyId) {
    		this.policyId = policyId;
    	}
		public String getBackupDocPath() {
			return backupDocPath;
		}
		public void setBackupDocPath(String backupDocPath) {
			this.backupDocPath = backupDocPath;
		}
		public String getBackupDocFileName() {
			return backupDocFileName;
		}
		public void setBackupDocFileName(String backupDocFileName) {
			this.backupDocFileName = backupDocFileName;
		}
		public String getWriterDocPath() {
            return writerDocPath;
        }
        public void setWriterDocPath(String writerDocPath) {
            this.writerDocPath = writerDocPath;
        }
        public String getWriterDocFileName() {
            return writerDocFileName;
        }
        public void setWriterDocFileName(String writerDocFileName) {
            this.writerDocFileName = writerDocFileName;
        }
        public String getLogTargetDisk() {
            return logTargetDisk;
        }
        public void setLogTargetDisk(String logTargetDisk) {
            this.logTargetDisk = logTargetDisk;
        }
        public String getCopyJobTime() {
            return copyJobTime;
        }
        public void setCopyJobTime(String copyJobTime) {
            this.copyJobTime = copyJobTime;
        }
        public String getOriginalInstance() {
            return originalInstance;
        }
        public void setOriginalInstance(String originalInstance) {
            this.originalInstance = originalInstance;
        }
        public String getPrimaryKeyOfOriginalInstance() {
            return primaryKeyOfOriginalInstance;
        }
        public void setPrimaryKeyOfOriginalInstance(String primaryKeyOfOriginalInstance) {
            this.primaryKeyOfOriginalInstance = primaryKeyOfOriginalInstance;
        }
        public String getPrimaryInstance() {
            return primaryInstance;
        }
        public void setPrimaryInstance(String primaryInstance) {
            this.primaryInstance = primaryInstance;
        }
        public String getInstance() {
            return instance;
        }
        public void setInstance(String instance) {
            this.instance = instance;
        }
        public String getPrimaryKeyOfInstance() {
            return primaryKeyOfInstance;
        }
        public void setPrimaryKeyOfInstance(String primaryKeyOfInstance) {
            this.primaryKeyOfInstance = primaryKeyOfInstance;
        }
        public String getDatabasegroup() {
            return databasegroup;
        }
        public void setDatabasegroup(String databasegroup) {
            this.databasegroup = databasegroup;
        }
        public String getPrimaryKeyOfDatabaseGroup() {
            return primaryKeyOfDatabaseGroup;
        }
        public void setPrimaryKeyOfDatabaseGroup(String primaryKeyOfDatabaseGroup) {
            this.primaryKeyOfDatabaseGroup = primaryKeyOfDatabaseGroup;
        }
        /**
         * Follows the is-prefix getter form, so bean naming derives the property name
         * issourcegroup from isIssourcegroup.
         */
        public boolean isIssourcegroup() {
            return issourcegroup;
        }
        /**
         * Takes a primitive, so it can only set true or false; it cannot clear the flag back to an
         * unset state.
         */
        public void setIssourcegroup(boolean issourcegroup) {
            this.issourcegroup = issourcegroup;
        }
        public boolean isIssecondary() {
            return issecondary;
        }
        public void setIssecondary(boolean issecondary) {
            this.issecondary = issecondary;
        }
        public String getDatabase() {
            return database;
        }
        public void setDatabase(String database) {
            this.database = database;
        }
        public String getPrimaryKeyOfDatabase() {
            return primaryKeyOfDatabase;
        }
        public void setPrimaryKeyOfDatabase(String primaryKeyOfDatabase) {
            this.primaryKeyOfDatabase = primaryKeyOfDatabase;
        }
        public String getNewName() {
            return newName;
        }
        public void setNewName(String newName) {
            this.newName = newName;
        }
        public String getPointInTime() {
            return pointInTime;
        }
        public void setPointInTime(String pointInTime) {
            this.pointInTime = pointInTime;
        }
        public String getDataVersion() {
            return dataVersion;
        }
        public void setDataVersion(String dataVersion) {
            this.dataVersion = dataVersion;
        }
        public String getLogVersion() {
            return logVersion;
        }
        public void setLogVersion(String logVersion) {
            this.logVersion = logVersion;
        }
        public String getDataBackupDocPath() {
            return dataBackupDocPath;
        }
        public void setDataBackupDocPath(String dataBackupDocPath) {
            this.dataBackupDocPath = dataBackupDocPath;
        }
        public String getLogBackupDocPath() {
            return logBackupDocPath;
        }
        public void setLogBackupDocPath(String logBackupDocPath) {
            this.logBackupDocPath = logBackupDocPath;
        }
        public List<FileLocations> getNewfilelocations() {
            return newfilelocations;
        }
        public void setNewfilelocations(List<FileLocations> newfilelocations) {
            this.newfilelocations = newfilelocations;
        }


        /**
         * Three independent path lists, any of which may be null; nothing ties the nth data path
         * to the nth log path or requires the lists to have equal lengths.
         */
        public static class FileLocations {
            private List<String> dataFilePaths;
            private List<String> logFilePaths;
            private List<String> secondaryFilePath;

            public List<String> getDataFilePaths() {
                return dataFilePaths;
            }
            public void setDataFilePaths(List<String> dataFilePaths) {
                this.dataFilePaths = dataFilePaths;
            }
            public List<String> getLogFilePaths() {
                return logFilePaths;
            }
            public void setLogFilePaths(List<String> logFilePaths) {
                this.logFilePaths = logFilePaths;
            }

            public List<String> getSecondaryFilePath() {
                return secondaryFilePath;
            }

            public void setSecondaryFilePath(List<String> secondaryFilePath) {
                this.secondaryFilePath = secondaryFilePath;
            }
        }
    }

    /**
     * Has the same path-list shape as FileLocations (data, log, secondary), plus a key string, a
     * log target directory, an agent job name and a list of volume entries, all set independently.
     */
    public static class BackupMetadata {
        private String              dbPk;
        private List<String>        dataFilePath;
        private List<String>        logFilePath;
        private List<String>        secondaryFilePath;
        private String              logBackupTargetDir;
        private String              agentjobname;
        /**
         * Each BackupVolumes entry identifies one volume by mounted name, serial number, GUID and
         * disk uuid, all held as strings.
         */
        private List<BackupVolumes> volumes;
        public String getAgentjobname() {
            return agentjobname;
        }
        public void setAgentjobname(String agentjobname) {
            this.agentjobname = agentjobname;
        }
        public String getLogBackupTargetDir() {
            return logBackupTargetDir;
        }
        public void setLogBackupTargetDir(String logBackupTargetDir) {
            this.logBackupTargetDir = logBackupTargetDir;
        }
        public String getDbPk() {
            return dbPk;
        }
        public void setDbPk(String dbPk) {
            this.dbPk = dbPk;
        }
        public List<String> getDataFilePath() {
            return dataFilePath;
        }
        public void setDataFilePath(List<String> dataFilePath) {
            this.dataFilePath = dataFilePath;
        }
        public List<String> getLogFilePath() {
            return logFilePath;
        }
        public void setLogFilePath(List<String> logFilePath) {
            this.logFilePath = logFilePath;
        }

        public List<String> getSecondaryFilePath() {
            return secondaryFilePath;
        }

        public void setSecondaryFilePath(List<String> secondaryFilePath) {
            this.secondaryFilePath = secondaryFilePath;
        }

        public List<BackupVolumes> getVolumes() {
            return volumes;
        }
        public void setVolumes(List<BackupVolumes> volumes) {
            this.volumes = volumes;
        }


        /**
         * Four independent string identifiers with no cross-checking between them; any of them may
         * be null.
         */
        public static class BackupVolumes {
            private String mountedvolumename;
            private String covervolumeserialno;
            private String covervolumeguid;
            private String diskuuid;
            public String getDiskuuid() {
                return diskuuid;
            }
            public void setDiskuuid(String diskuuid) {
                this.diskuuid = diskuuid;
            }
            public String getMountedvolumename() {
                return mountedvolumename;
            }
            public void setMountedvolumename(String mountedvolumename) {
                this.mountedvolumename = mountedvolumename;
            }
            public String getCovervolumeserialno() {
                return covervolumeserialno;
            }
            public void setCovervolumeserialno(String covervolumeserialno) {
                this.covervolumeserialno = covervolumeserialno;
            }
            public String getCovervolumeguid() {
                return covervolumeguid;
            }
            public void setCovervolumeguid(String covervolumeguid) {
                this.covervolumeguid = covervolumeguid;
            }
        }
    }

    /**
     * Pairs a source disk with its clone. The two fields have package-private access, so code in
     * this package can read or assign them directly without the setters.
     */
    public static class DiskMapping {
        RestoreDisk source;
        RestoreDisk clone;
        public RestoreDisk getSource() {
            return source;
        }
        public void setSource(RestoreDisk source) {
            this.source = source;
        }
        public RestoreDisk getClone() {
            return clone;
        }
        public void setClone(RestoreDisk clone) {
            this.clone = clone;
        }

        /**
         * A disk described by type, vendor and uuid (free-form Strings), and for a share its
         * servers and share name.
         */
        public static class RestoreDisk {
            private String type;
            private String vendor;
            private String uuid;
            /**
             * Stored by reference, so changes to the caller's list show through getServer.
             */
            private List<String> server;
            private String sharename;
            public String getType() {
                return type;
            }
            public void setType(String type) {
                this.type = type;
            }
            public String getVendor() {
                return vendor;
            }
            public void setVendor(String vendor) {
                this.vendor = vendor;
            }
            public String getUuid() {
                return uuid;
            }
            public void setUuid(String uuid) {
                this.uuid = uuid;
            }
            public List<String> getServer() {
                return server;
            }
            public void setServer(List<String> server) {
                this.server = server;
            }
            public String getSharename() {
                return sharename;
            }
            public void setSharename(String sharename) {
                this.sharename = sharename;
            }

        }

    }

}
