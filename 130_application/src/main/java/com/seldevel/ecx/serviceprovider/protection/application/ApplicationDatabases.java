/*
 * Holds the database list returned by an application API, mapped from JSON by Jackson with unknown
 * keys ignored. Each ApplicationDatabase carries identity fields, eligibility flags and disk ids,
 * plus a links block whose nested href values the getters unwrap. Log backup eligibility can
 * arrive either as a plain flag or through the nested databaseEligibilities map, and both routes
 * write the same field.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/*
 * Defines a object with a list of ApplicationDatabase objects.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationDatabases
{
    /**
     * Stays null when the JSON has no databases key, so getDatabases then returns null rather than
     * an empty list.
     */
    @JsonProperty
    private List<ApplicationDatabase> databases;

    @JsonIgnoreProperties(ignoreUnknown = true)
    static public class ApplicationDatabase
    {
        
        @JsonProperty
        private String name;
        
        @JsonProperty
        private String type;
        
        @JsonProperty
        private String resourceType;
        
        @JsonProperty
        private String id;
        
        @JsonProperty
        private Links links;
        
        /**
         * Defaults to false when the key is missing; it is read through getIsEligibleForCopy and
         * written through setIsEligibleForCopy.
         */
        @JsonProperty
        private boolean isEligibleForCopy;
        
        @JsonProperty
        private String ineligibleForCopyReason;
        
        //database group primary key
        @JsonProperty
        private String databaseGroupPk;
        
        /**
         * Written both by setIsEligibleForLogBackup and by setDatabaseEligibilities, so when a
         * response carries both keys, the one Jackson reads last decides the value.
         */
        @JsonProperty
        private boolean isEligibleForLogBackup;
        
        @JsonProperty
        private List<String> dataDiskIds;
        
        @JsonProperty
        private List<String> logDiskIds;
        
        @JsonProperty
        private boolean isSystemDatabase;

        public List<String> getLogDiskIds() {
            return logDiskIds;
        }

        public void setLogDiskIds(List<String> logDiskIds) {
            this.logDiskIds = logDiskIds;
        }

        public String getName()
        {
            return name;
        }
        
        public String getType()
        {
            return type;
        }
        
        public String getResourceType()
        {
            return resourceType;
        }
        
        public String getId()
        {
            return id;
        }
        
        /**
         * Each href getter checks for a missing links object and for a missing individual link,
         * and returns null instead of throwing, so callers must handle null.
         */
        public String getServerHRef()
        {
            if ((links != null) && (links.server != null))
            {
                return links.server.href;
            }
            return null;
        }
        
        public String getInstanceHRef()
        {
            if ((links != null) && (links.instance != null))
            {
                return links.instance.href;
            }
            return null;
        }
        
        public String getVmHRef()
        {
            if ((links != null) && (links.vm != null))
            {
                return links.vm.href;
            }
            return null;
        }
        
        public String getDatabaseGroupHRef()
        {
            if ((links != null) && (links.databaseGroup != null))
            {
                return links.databaseGroup.href;
            }
            
            return null;
        }
        
        public String getDataDisksHRef()
        {
            if ((links != null) && (links.dataDisks != null))
            {
                return links.dataDisks.href;
            }
            
            return null;
        }
        
        public String getLogDisksHRef()
        {
            if ((links != null) && (links.logDisks != null))
            {
                return links.logDisks.href;
            }
            
            return null;
        }
        
        /**
         * Maps the links object of a database; each field matches a JSON key exactly, for example
         * server or databaseGroup, and any other key is dropped by ignoreUnknown.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        static public class Links
        {
            @JsonProperty
            protected Link server;
            
            @JsonProperty
            protected Link instance;
            
            @JsonProperty
            protected Link vm;
            
            @JsonProperty
            protected Link databaseGroup;
            
            @JsonProperty
            protected Link dataDisks;
            
            @JsonProperty
            protected Link logDisks;
        }
        
        @JsonIgnoreProperties(ignoreUnknown = true)
        static public class Link
        {
            @JsonProperty
            protected String rel;
            
            @JsonProperty
            protected String href;
        }

        public String getIneligibleForCopyReason()
        {
            return ineligibleForCopyReason;
        }

        public void setIneligibleForCopyReason(String ineligibleForCopyReason)
        {
            this.ineligibleForCopyReason = ineligibleForCopyReason;
        }

        public boolean getIsEligibleForCopy()
        {
            return isEligibleForCopy;
        }

        public void setIsEligibleForCopy(boolean isEligible)
        {
            this.isEligibleForCopy = isEligible;
        }
        
        public boolean isEligibleForLogBackup()
        {
            return isEligibleForLogBackup;
        }
        
        public void setIsEligibleForLogBackup(boolean eligible)
        {
            this.isEligibleForLogBackup = eligible;
        }

        /** The application API gives log backup eligibility as databaseEligibilities.logbackup.eligible. */
        @JsonProperty("databaseEligibilities")
        private void setDatabaseEligibilities(Map<String, Map<String, Object>> eligibilities)
        {
            // A null map, or a map without a logbackup entry, yields null here, which the next
            // line turns into false.
            Map<String, Object> logbackup = eligibilities == null ? null : eligibilities.get("logbackup");
            // Boolean.TRUE.equals holds only for a JSON boolean true:
            // {"logbackup":{"eligible":true}} gives true, while {"eligible":"true"} arrives as a
            // String and gives false, as does a missing eligible key.
            this.isEligibleForLogBackup = logbackup != null && Boolean.TRUE.equals(logbackup.get("eligible"));
        }
        
        public String getDatabaseGroupPk()
        {
            return databaseGroupPk;
        }
        
        public void setDatabaseGroupPk(String pk)
        {
            this.databaseGroupPk = pk;
        }
        
        /**
         * Returns the list held by this object itself, so changes a caller makes to it show up
         * here.
         */
        public List<String> getDataDiskIds()
        {
            return dataDiskIds;
        }
        
        public void setDataDiskIds(List<String> dataDiskIds)
        {
            this.dataDiskIds = dataDiskIds;
        }
        
        /**
         * False unless the JSON sets the flag or setSystemDatabase is called.
         */
        public boolean getIsSystemDatabase()
        {
            return isSystemDatabase;
        }
        
        public void setSystemDatabase(boolean isSystemDatabase)
        {
            this.isSystemDatabase = isSystemDatabase;
        }
    }

    public List<ApplicationDatabase> getDatabases()
    {
        return databases;
    }
}
