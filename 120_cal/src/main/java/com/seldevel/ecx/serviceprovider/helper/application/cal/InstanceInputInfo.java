/*
 * Describes one application instance sent with a command: its type, name and primary key, which
 * are fixed at construction, its databases, and optional related folders and labels. The nested
 * RelatedFolder and RelatedLabel types each have their own name, primary key and untyped discovery
 * metadata. This lets every level of the description carry metadata of its own.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import java.util.List;

public class InstanceInputInfo {
	private String applicationType;
	private String name;
	private String primaryKey;
	private List<DatabaseInputInfo> databases;
	private List<RelatedFolder> relatedFolders;
	private List<RelatedLabel> relatedLabels;
	
	/**
	 * Held as Object, so any value is accepted and readers must know its real type to cast it;
	 * null until setDiscoveryMetadata is called.
	 */
	private Object discoveryMetadata;
	
	/**
	 * Application type, name and primary key have no setters, so they keep the values passed here.
	 * The databases list is stored by reference, not copied.
	 */
	public InstanceInputInfo(String applicationType, String name, String primaryKey, List<DatabaseInputInfo> databases) {
		this.applicationType = applicationType;
		this.name = name;
		this.primaryKey = primaryKey;
		this.databases = databases;		
	}

	public String getApplicationType() {
		return applicationType;
	}

	public String getName() {
		return name;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public List<DatabaseInputInfo> getDatabases() {
		return databases;
	}

	/* for internal use only */
	void setDatabases(List<DatabaseInputInfo> databases) {
		// Package-private, so only classes in this package can replace the list after
		// construction.
		this.databases = databases;
	}

	public List<RelatedFolder> getRelatedFolders() {
		return relatedFolders;
	}

	public void setRelatedFolders(List<RelatedFolder> relatedFolders) {
		this.relatedFolders = relatedFolders;
	}

	public List<RelatedLabel> getRelatedLabels() {
		return relatedLabels;
	}

	public void setRelatedLabels(List<RelatedLabel> relatedLabels) {
		this.relatedLabels = relatedLabels;
	}

	public Object getDiscoveryMetadata() {
		return discoveryMetadata;
	}

	public void setDiscoveryMetadata(Object discoveryMetadata) {
		this.discoveryMetadata = discoveryMetadata;
	}

	/**
	 * A folder tied to the instance, with a sub type and a labelPks array. The array is kept by
	 * reference, so changes made through the caller's array show here.
	 */
	public static class RelatedFolder {
		private String name;
		private String primaryKey;
		private String subType;
		private String[] labelPks;
		
		private Object discoveryMetadata;
		
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * @return the primaryKey
		 */
		public String getPrimaryKey() {
			return primaryKey;
		}
		/**
		 * @param primaryKey the primaryKey to set
		 */
		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}
		public String getSubType() {
			return subType;
		}
		public void setSubType(String subType) {
			this.subType = subType;
		}
		public String[] getLabelPks() {
			return labelPks;
		}
		public void setLabelPks(String[] labelPks) {
			this.labelPks = labelPks;
		}
		public Object getDiscoveryMetadata() {
			return discoveryMetadata;
		}
		public void setDiscoveryMetadata(Object discoveryMetadata) {
			this.discoveryMetadata = discoveryMetadata;
		}
	}
	
	/**
	 * A label tied to the instance, with the same name, primary key and metadata fields as
	 * RelatedFolder but no sub type or label array.
	 */
	public static class RelatedLabel {
		private String name;
		private String primaryKey;	
		
		private Object discoveryMetadata;
		
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * @return the primaryKey
		 */
		public String getPrimaryKey() {
			return primaryKey;
		}
		/**
		 * @param primaryKey the primaryKey to set
		 */
		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}
		public Object getDiscoveryMetadata() {
			return discoveryMetadata;
		}
		public void setDiscoveryMetadata(Object discoveryMetadata) {
			this.discoveryMetadata = discoveryMetadata;
		}
	}
}
