/*
 * Maps a VSS writer metadata XML document onto Java objects through JAXB. The WRITER_METADATA root
 * carries version and backupSchema attributes and holds repeated IDENTIFICATION, RESTORE_METHOD
 * and BACKUP_LOCATIONS child elements, each gathered into its own list. The two nested classes
 * receive their element's attributes through annotated setters and keep every value as a raw
 * string. Callers read the unmarshalled result through the getters, and the list getters create
 * empty lists on first access, so they never return null.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Field access lets JAXB fill the annotated list fields directly, while the root's version and
 * backupSchema attributes arrive through their annotated setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "WRITER_METADATA", namespace = "x-schema:#VssWriterMetadataInfo")
public class VssWriterDocumentParsing {
	
    /**
     * Holds the attributes of one IDENTIFICATION element; JAXB fills it by calling the annotated
     * setters, so any attribute missing from the XML leaves its field null.
     */
    public static class VssIdentificationParsing {
        
        /**
         * Backs the writerId attribute; the XML name comes from the annotation on the setter, so
         * this field's own name does not affect parsing.
         */
        protected String writerIdWD;
    
        protected String instanceId;
        
        protected String instanceName;
        
        protected String friendlyName;
        
        protected String usage;
        
        protected String dataSource;
        
        protected String majorVersion;
        
        protected String minorVersion;

      
		public String getWriterId() {
            return writerIdWD;
        }

        @XmlAttribute(name = "writerId")
        public void setWriterId(String writerId) {
          this.writerIdWD= writerId;
        }
        
        public String getInstanceIdWD() {
            return instanceId;
        }

        /**
         * The attribute name is given explicitly, so the WD suffix on these accessor names never
         * appears in the document.
         */
        @XmlAttribute(name = "instanceId")
        public void setInstanceIdWD(String instanceId) {
            this.instanceId = instanceId;
        }
        
        public String getInstanceName() {
            return instanceName;
        }

        @XmlAttribute(name = "instanceName")
        public void setInstanceName(String instanceName) {
            this.instanceName = instanceName;
        }
        
        public String getFriendlyName() {
            return friendlyName;
        }

        @XmlAttribute(name = "friendlyName")
        public void setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
        }

        public String getUsage() {
            return usage;
        }

        @XmlAttribute(name = "usage")
        public void setUsage(String usage) {
            this.usage = usage;
        }

        public String getDataSource() {
            return dataSource;
        }

        @XmlAttribute(name = "dataSource")
        public void setDataSource(String dataSource) {
            this.dataSource = dataSource;
        }

        public String getMajorVersion() {
            return majorVersion;
        }

        @XmlAttribute(name = "majorVersion")
        public void setMajorVersion(String majorVersion) {
            this.majorVersion = majorVersion;
        }

        public String getMinorVersion() {
            return minorVersion;
        }

        @XmlAttribute(name = "minorVersion")
        public void setMinorVersion(String minorVersion) {
            this.minorVersion = minorVersion;
        }
        
    }
    
    /**
     * Holds the attributes of one RESTORE_METHOD element; flag-like values such as rebootRequired
     * stay as the exact strings found in the XML and are not converted to booleans.
     */
    public static class VssRestoreMethodParsing {
        
        protected String method;

        protected String writerRestore;

        protected String rebootRequired;

        public String getMethod() {
            return method;
        }

        @XmlAttribute(name = "method")
        public void setMethod(String value) {
            this.method = value;
        }


        public String getWriterRestore() {
            return writerRestore;
        }

        @XmlAttribute(name = "writerRestore")
        public void setWriterRestore(String value) {
            this.writerRestore = value;
        }


        public String getRebootRequired() {
            return rebootRequired;
        }

        @XmlAttribute(name = "rebootRequired")
        public void setRebootRequired(String value) {
            this.rebootRequired = value;
        }
        
    }
    
    /**
     * Each IDENTIFICATION child in the root's namespace becomes one list entry, in document order;
     * an element with the same local name in another namespace does not match.
     */
    @XmlElement(name = "IDENTIFICATION", namespace = "x-schema:#VssWriterMetadataInfo")
	private List<VssIdentificationParsing> identification = null;
    
    @XmlElement(name = "RESTORE_METHOD", namespace = "x-schema:#VssWriterMetadataInfo")
    private List<VssRestoreMethodParsing> restoreMethod = null;
    

    
    private String version;
    
    private String backupSchemaW;
	

   

    public String getVersionWM() {

        return version;
    }


    /**
     * The required flag is not checked during plain unmarshalling, so a document without a version
     * attribute still parses and leaves this field null.
     */
    @XmlAttribute(name = "version", required = true)
    public void setVersionWM(String value) {
        this.version = value;
    }
    
    public String getBackupSchemaWM() {

        return backupSchemaW;
    }


    @XmlAttribute(name = "backupSchema", required = true)
    public void setBackupSchemaWM(String value) {
        this.backupSchemaW = value;
    }

    /**
     * Creates and stores an empty list on the first call, so a document with no IDENTIFICATION
     * children yields a list of size 0, and items added to the returned list stay attached to this
     * object.
     */
    public List<VssIdentificationParsing> getIdentification() {
    	  if (identification == null) {
    		  identification = new ArrayList<VssIdentificationParsing>();
          }
          return this.identification;
    }
    
    /**
     * Null is accepted here; the next getIdentification call then replaces it with a fresh empty
     * list.
     */
    public void setIdentification(List<VssIdentificationParsing> identification) {
    	this.identification = identification;
    }
    
    /**
     * Follows the same lazy pattern: never returns null, and repeated calls return the same stored
     * list.
     */
    public List<VssRestoreMethodParsing> getRestoreMethod() {
          if (restoreMethod == null) {
              restoreMethod = new ArrayList<VssRestoreMethodParsing>();
          }
          return this.restoreMethod;
    }
    
    public void setRestoreMethod(List<VssRestoreMethodParsing> restoreMethod) {
        this.restoreMethod = restoreMethod;
    }
    
    /**
     * Bound the same way as the other lists even though it is declared after the accessors: one
     * entry per BACKUP_LOCATIONS child in the root namespace.
     */
    @XmlElement(name = "BACKUP_LOCATIONS", namespace = "x-schema:#VssWriterMetadataInfo")
    private List<VssBackupLocationsParsing> backupLocations = null;
    
    public List<VssBackupLocationsParsing> getBackupLocations() {
    	if (backupLocations == null) {
  		  backupLocations = new ArrayList<VssBackupLocationsParsing>();
        }
        return this.backupLocations;
    }
  
  public void setBackupLocations(List<VssBackupLocationsParsing> backupLocations) {
  	this.backupLocations = backupLocations;
  }
    
   
}
