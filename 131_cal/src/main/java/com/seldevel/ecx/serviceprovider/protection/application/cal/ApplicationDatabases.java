/*
 * Jackson binding for a response listing application databases, each with identity, type, copy and
 * log backup eligibility, a group key and links to its instance and database group. Unknown JSON
 * fields are dropped at every level. The eligibility flags, the ineligibility reason and the group
 * key have setters, so they can be changed after parsing, while the other fields are read-only.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationDatabases {
	
	/**
	 * Stays null, not empty, when the JSON has no databases field.
	 */
	@JsonProperty
	private List<ApplicationDatabase> databases;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ApplicationDatabase {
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
		 * A missing JSON key leaves this false, and the same holds for the log backup flag.
		 */
		@JsonProperty
		private boolean isEligibleForCopy;
		@JsonProperty
		private String ineligibleForCopyReason;
		@JsonProperty
		private String databaseGroupPk;
		@JsonProperty
		private boolean isEligibleForLogBackup;
		
		public String getName() {
			return this.name;
		}
		
		public String getType() {
			return this.type;
		}
		
		public String getResourceType() {
			return this.resourceType;
		}
		
		public String getId() {
			return this.id;
		}
		
		/**
		 * Returns null when the links object or its instance link is absent; getDatabaseGroupHRef
		 * follows the same rule.
		 */
		public String getInstanceHRef() {
			if (links != null && links.instance != null) {
				return links.instance.href;
			} else {
				return null;
			}
		}
		
		public String getDatabaseGroupHRef() {
			if (links != null && links.databaseGroup != null) {
				return links.databaseGroup.href;
			} else {
				return null;
			}
		}

		public String getIneligibleForCopyReason() {
			return this.ineligibleForCopyReason;
		}
		
		public void setIneligibleForCopyReason(String ineligibleForCopyReason) {
			this.ineligibleForCopyReason = ineligibleForCopyReason;
		}
		
		public boolean getIsEligibleForCopy() {
			return this.isEligibleForCopy;
		}
		
		public void setIsEligibleForCopy(boolean isEligibleForCopy) {
			this.isEligibleForCopy = isEligibleForCopy;
		}

		public boolean isEligibleForLogBackup() {
			return this.isEligibleForLogBackup;
		}
		
		public void setIsEligibleForLogBackup(boolean isEligibleForLogBackup) {
			this.isEligibleForLogBackup = isEligibleForLogBackup;
		}
		
		public String getDatabaseGroupPk() {
			return this.databaseGroupPk;
		}
		
		public void setDatabaseGroupPk(String databaseGroupPk) {
			this.databaseGroupPk = databaseGroupPk;
		}
		
		// Links
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Links {
			@JsonProperty
			protected Link instance;
			@JsonProperty
			protected Link databaseGroup;
		}
		
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Link {
			@JsonProperty
			protected String rel;
			@JsonProperty
			protected String href;
		}
	}
	
	public List<ApplicationDatabase> getDatabases() {
		return this.databases;
	}
}
