/*
 * Jackson-annotated argument bundle that carries a command and its data to the Oracle remote agent
 * as JSON. Each instance field carries @JsonProperty, so private fields are written under their
 * own lowercase names, such as "appcredentials", and unknown JSON properties are ignored. The
 * constructor fixes the command, credentials and instances, and the other fields are filled
 * through setters for each operation. Nested static classes model instances with their databases,
 * application credentials, and the RMAN remote catalog's database and user.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Command input class for JSON formatted args for Oracle remote agent
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OracleCommandInput {
    /**
     * AppIntegrationProviderImpl.restore compares the TYPE option with this value to choose data
     * masking; as a static field, Jackson does not write it as a property.
     */
    public static String TYPE_MASKING = "masking";

    @JsonProperty
    private String command;

    @JsonProperty
    private String type;

    @JsonProperty
    private List<AppCredential> appcredentials;

    @JsonProperty
    private boolean debug;

    @JsonProperty
    private boolean debugecho;

    @JsonProperty
    private List <Instance> instances;

    @JsonProperty
    private String snapshotId;
    
    @JsonProperty
    private Map backupmetadata;
    
    @JsonProperty
    private List diskmappings;
    
    @JsonProperty
    private boolean rmanremotecatalog;
    
    @JsonProperty
    private RmanRemoteCatalogConfig rmanremotecatalogconfig;
    
    @JsonProperty
    private List<Database> databases;
    
    /**
     * nodeId and maskingscript have setters but no getters; the field annotations are what put
     * them in the JSON.
     */
    @JsonProperty
    private String nodeId;
    
    @JsonProperty
    private String maskingscript;
    
    @JsonProperty
    private Map cleanupmetadata;
    
    @JsonProperty
    private Map jobMetadata;

    public Map getJobMetadata() {
		return jobMetadata;
	}

	public void setJobMetadata(Map jobMetadata) {
		this.jobMetadata = jobMetadata;
	}

	/**
	 * Fields other than these three start as null or false until the matching setter is called.
	 */
	public OracleCommandInput(String command, List<AppCredential> appcredentials, List <Instance> instances) {
        this.command=command;
        this.appcredentials=appcredentials;
        this.instances=instances;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type=type;
    }

    public String getCommand() {
        return command;
    }

    public List<AppCredential> getAppcredentials() {
        return appcredentials;
    }

    public List <Instance> getInstances() {
        return instances;
    }

    public String getSnapshotId() {
        return snapshotId;
    }
    public void setSnapshotId(String snapshotId) {
        this.snapshotId=snapshotId;
    }
    
    public Map getBackupmetadata() {
		return backupmetadata;
	}
	public void setBackupmetadata(Map backupmetadata) {
		this.backupmetadata = backupmetadata;
	}
	
	
	public List getDiskmappings() {
		return diskmappings;
	}

	public void setDiskmappings(List diskmappings) {
		this.diskmappings = diskmappings;
	}

	public boolean isRmanremotecatalog() {
		return rmanremotecatalog;
	}

	public void setRmanremotecatalog(boolean rmanremotecatalog) {
		this.rmanremotecatalog = rmanremotecatalog;
	}

	
	public RmanRemoteCatalogConfig getRmanRemoteCatalogConfig() {
		return rmanremotecatalogconfig;
	}

	public void setRmanRemoteCatalogConfig(RmanRemoteCatalogConfig remoteCatalogConfig) {
		this.rmanremotecatalogconfig=remoteCatalogConfig;
	}

	public List<Database> getDatabases() {
		return databases;
	}

	public void setDatabases(List<Database> databases) {
		this.databases = databases;
	}

	
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	
	/**
	 * Writes the lowercase maskingscript field, which is the name used in the JSON.
	 */
	public void setMaskingScript(String maskingScript) {
		this.maskingscript = maskingScript;
	}

	

	
	public Map getCleanupmetadata() {
		return cleanupmetadata;
	}

	public void setCleanupmetadata(Map cleanupmetadata) {
		this.cleanupmetadata = cleanupmetadata;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class Instance {
        @JsonProperty
        private String name;

        @JsonProperty
        private String primaryKey;

        @JsonProperty
        private List<Database> databases;

        public Instance(String name, String primaryKey, List<Database> databases) {
            this.name=name;
            this.primaryKey=primaryKey;
            this.databases=databases;
        }

        public String getName() {
            return name;
        }

        public String getPrimaryKey() {
            return primaryKey;
        }

        public List <Database> getDatabases() {
            return databases;
        }
    }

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
        
        @JsonProperty
        private String logDestination;

        /**
         * Name and primary key are fixed here; data version, log version and log destination are
         * optional and set afterwards.
         */
        public Database(String name, String primaryKey) {
            this.name=name;
            this.primaryKey=primaryKey;
        }

        public String getName() {
            return name;
        }

        public String getPrimaryKey() {
            return primaryKey;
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

		public String getLogDestination() {
			return logDestination;
		}

		public void setLogDestination(String logDestination) {
			this.logDestination = logDestination;
		}
        
    }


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
        
        public AppCredential(String type, String name, String userName, String password) {
            this.type=type;
            this.name=name;
            this.username=userName;
            this.password=password;
        }

    }
   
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
