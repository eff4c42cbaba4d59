/*
 * Holds the request for an Oracle command: a command string with the credentials and instances to
 * act on, plus optional settings for snapshots, backup metadata, disk mappings, an RMAN remote
 * catalog, databases, a destination, a node and a masking script. Command, credentials and
 * instances are fixed at construction and have no setters, while the other fields are set
 * afterwards. Each @JsonProperty field is written by Jackson under its own field name, so JSON
 * keys match the lowercase names such as appcredentials and rmanremotecatalog. Every class here
 * skips unknown keys when JSON is read.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OracleCommandInputExt {
    /**
     * Shared text "masking" for use as the type field value.
     */
    public static String TYPE_MASKING = "masking";

    @JsonProperty
    private String command;

    @JsonProperty
    private String type;

    /**
     * Each entry carries a type, name, username and password, written as those four keys per
     * entry.
     */
    @JsonProperty
    private List<AppCredential> appcredentials;

    @JsonProperty
    private boolean debug;

    @JsonProperty
    private boolean debugecho;

    /**
     * Each instance nests its own list of Database entries, separate from the top-level databases
     * list.
     */
    @JsonProperty
    private List<Instance> instances;

    @JsonProperty
    private String snapshotId;


    /**
     * Raw untyped Map, written out with whatever keys and values the caller put in; the same holds
     * for diskmappings.
     */
    @JsonProperty
    private Map backupmetadata;

    @JsonProperty
    private Map diskmappings;

    /**
     * Flag paired with rmanremotecatalogconfig, which holds the catalog database and user.
     */
    @JsonProperty
    private boolean rmanremotecatalog;

    @JsonProperty
    private RmanRemoteCatalogConfig rmanremotecatalogconfig;

    @JsonProperty
    private List<Database> databases;

    @JsonProperty
    private Destination destination;

    @JsonProperty
    private String nodeId;

    @JsonProperty
    private String maskingscript;

    /**
     * Sets only the three fields that have no setters; every other field stays null or false until
     * its setter is called. The lists are kept by reference, so later changes the caller makes to
     * them show up here.
     */
    public OracleCommandInputExt(String command, List<AppCredential> appcredentials, List<Instance> instances) {
     
        this.command = command;
        this.appcredentials = appcredentials;
        this.instances = instances;
    }

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommand() {
        return command;
    }

    public List<AppCredential> getAppcredentials() {
        return appcredentials;
    }

    public List<Instance> getInstances() {
        return instances;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Map getBackupmetadata() {
        return backupmetadata;
    }

    public void setBackupmetadata(Map metadata) {
        this.backupmetadata = metadata;
    }

    public Map getDiskmappings() {
        return diskmappings;
    }

    public void setDiskmappings(Map mappings) {
        this.diskmappings = mappings;
    }

    public boolean isRmanremotecatalog() {
        return rmanremotecatalog;
    }

    public void setRmanremotecatalog(boolean remoteCatalog) {
        this.rmanremotecatalog = remoteCatalog;
    }

    public RmanRemoteCatalogConfig getRmanRemoteCatalogConfig() {
        return rmanremotecatalogconfig;
    }

    public void setRmanRemoteCatalogConfig(RmanRemoteCatalogConfig config) {
        this.rmanremotecatalogconfig = config;
    }

    public List<Database> getDatabases() {
        return databases;
    }

    public void setDatabases(List<Database> databases) {
        this.databases = databases;
    }

    /**
     * nodeId and maskingscript have setters but no getters, so their values leave the object only
     * through Jackson writing the annotated fields.
     */
    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setMaskingScript(String maskingscript) {
        this.maskingscript = maskingscript;
    }


    /**
     * The constructor goes through the setters, and both values can be replaced later.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Destination {
        @JsonProperty
        private String name;
        @JsonProperty
        private String primaryKey;

        public Destination(String name, String primaryKey) {
            setName(name);
            setPrimaryKey(primaryKey);
        }

        public String getName() {return name;}
        public void setName(String name) {this.name = name;}

        public String getPrimaryKey() {return primaryKey;}
        public void setPrimaryKey(String primaryKey) {this.primaryKey = primaryKey;}
    }

    /**
     * No setters, so name, key and databases are fixed at construction, though the list itself is
     * kept by reference.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Instance {
        @JsonProperty
        private String name;
        @JsonProperty
        private String primaryKey;
        @JsonProperty
        private List<Database> databases;

        public Instance(String name, String primaryKey, List<Database> databases) {
            this.name = name;
            this.primaryKey = primaryKey;
            this.databases = databases;
        }

        public String getName() { return name; }
        public String getPrimaryKey() { return primaryKey; }

        public List<Database> getDatabases() {return databases;}
    }

    /**
     * Built with a name and key; dataVersion and logVersion start null and are filled through
     * their setters.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Database {
        @JsonProperty
        private String name;
        @JsonProperty
        private String primaryKey;
        @JsonProperty
        private String pointInTime;

        @JsonProperty
        private String dataVersion;

        @JsonProperty
        private String logVersion;

        public Database(String name, String primaryKey) {
            this.name = name;
            this.primaryKey = primaryKey;
        }

        public String getName() { return name; }
        public String getPrimaryKey() { return primaryKey; }
        public String getDataVersion() { return dataVersion; }
        public void setDataVersion(String dataVersion) { this.dataVersion = dataVersion; }
        public String getLogVersion() { return logVersion; }
        public void setLogVersion(String logVersion) { this.logVersion = logVersion; }
    }

    /**
     * Values go in only through the constructor; with no getters, they leave the object only when
     * Jackson writes the annotated fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AppCredential {
        @JsonProperty
        private String type;
        @JsonProperty
        private String name;
        @JsonProperty
        private String username;
        @JsonProperty
        private String password;

        public AppCredential(String type, String name, String username, String password) {
            this.type = type;
            this.name = name;
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Nests a RemoteDatabase and a RemoteUser, so the JSON holds database and user objects, each
     * with its own keys.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RmanRemoteCatalogConfig {
        @JsonProperty
        private RemoteDatabase database;
        @JsonProperty
        private RemoteUser user;

        public RmanRemoteCatalogConfig(RemoteDatabase database, RemoteUser user) {
            this.database = database;
            this.user = user;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RemoteDatabase {
        @JsonProperty
        private String name;
        @JsonProperty
        private String primaryKey;

        public RemoteDatabase(String name, String primaryKey) {
            this.name = name;
            this.primaryKey = primaryKey;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RemoteUser {
        @JsonProperty
        private String username;
        @JsonProperty
        private String password;

        public RemoteUser(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }
}
