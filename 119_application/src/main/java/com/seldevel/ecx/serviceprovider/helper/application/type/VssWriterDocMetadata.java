/*
 * Holds a tree of mutable metadata objects for a writer: a VssWriterDocMetadata carries one
 * VssWriterMeta, which holds identification entries, restore methods and backup locations, and
 * each backup location holds file groups, exclusions and databases with their own file and
 * dependency lists. Every list field starts as null and is created as an empty ArrayList the first
 * time its getter runs, so callers fill the tree by calling a getter and adding to the returned
 * list. Setters store the given list reference as is, and all scalar values, including flags and
 * version numbers, are kept as unparsed strings.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds to AppMetadata only a single writer metadata reference; nothing here creates it, so it
 * stays null until setWriterMetadata is called.
 */
public class VssWriterDocMetadata extends AppMetadata {

	/**
	 * Unlike the list fields below, this reference has no lazy creation, so getWriterMetadata
	 * returns null until a value is set.
	 */
	private VssWriterMeta writerMetadata;


	public VssWriterMeta getWriterMetadata() {
		return writerMetadata;
	}

	public void setWriterMetadata(VssWriterMeta writerMetadata) {
		this.writerMetadata = writerMetadata;
	}

	/**
	 * Root of the writer's data, with three lazily created lists and two plain strings; static, so
	 * it can be built without an outer instance.
	 */
	public static class VssWriterMeta {

		/**
		 * These lists are left null on purpose; each getter swaps null for a new empty ArrayList,
		 * so a getter never returns null.
		 */
		private List<VssIdentification> identification = null;
		private List<VssRetoreMethod> restoreMethod = null;
		private List<VssBackupLocations> backupLocations = null;
		private String version;
		private String backupSchema;
		/**
		 * Returns the live stored list rather than a copy, so getIdentification().add(x) changes
		 * this object; after one add, a second call returns the same list with size 1.
		 */
		public List<VssIdentification> getIdentification() {
			if(identification==null)
				identification = new ArrayList<VssIdentification>();
			return identification;
		}

		/**
		 * Stores the caller's list itself, so later changes the caller makes to that list show up
		 * here; passing null is allowed and the next getter call replaces it with a new empty
		 * list.
		 */
		public void setIdentification(List<VssIdentification> identification) {
			this.identification = identification;
		}

		/**
		 * Same lazy pattern as getIdentification: the first call on a null field creates and keeps
		 * an empty list, and later calls return that same instance.
		 */
		public List<VssRetoreMethod> getRestoreMethod() {
			if(restoreMethod==null)
				restoreMethod = new ArrayList<VssRetoreMethod>();
			return restoreMethod;
		}

		public void setRestoreMethod(List<VssRetoreMethod> restoreMethod) {
			this.restoreMethod = restoreMethod;
		}

		/**
		 * Callers add VssBackupLocations entries through this returned list; nothing limits how
		 * many are added or checks for duplicates.
		 */
		public List<VssBackupLocations> getBackupLocations() {
			if(backupLocations==null)
				backupLocations = new ArrayList<VssBackupLocations>();
			return backupLocations;
		}
		/**
		 * Keeps the given reference with no copy; a null argument resets the field so the next
		 * getBackupLocations call starts from an empty list.
		 */
		public void setBackupLocations(List<VssBackupLocations> backupLocs) {
			this.backupLocations = backupLocs;
		}
		/**
		 * Returned without any default, so this is null until setVersion runs; the value is a
		 * string and is never parsed or checked.
		 */
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}

		public String getBackupSchema() {
			return backupSchema;
		}

		public void setBackupSchema(String backupSchema) {
			this.backupSchema = backupSchema;
		}
		
		
		/**
		 * Flat holder of eight string fields and no lists, so every getter returns null until its
		 * setter has been called.
		 */
		public static class VssIdentification {

			private String writerId;
			private String instanceId;
			private String instanceName;
			private String friendlyName;
			private String usage;
			private String dataSource;
			private String majorVersion;
			/**
			 * Major and minor versions are held as separate strings, so comparing versions means
			 * parsing them outside this class.
			 */
			private String minorVersion;

			public String getWriterId() {
				return writerId;
			}

			public void setWriterId(String writerId) {
				this.writerId = writerId;
			}

			public String getInstanceId() {
				return instanceId;
			}

			public void setInstanceId(String instanceId) {
				this.instanceId = instanceId;
			}

			public String getInstanceName() {
				return instanceName;
			}

			public void setInstanceName(String instanceName) {
				this.instanceName = instanceName;
			}

			public String getFriendlyName() {
				return friendlyName;
			}

			public void setFriendlyName(String friendlyName) {
				this.friendlyName = friendlyName;
			}

			public String getUsage() {
				return usage;
			}

			public void setUsage(String usage) {
				this.usage = usage;
			}

			public String getDataSource() {
				return dataSource;
			}

			public void setDataSource(String dataSource) {
				this.dataSource = dataSource;
			}

			public String getMajorVersion() {
				return majorVersion;
			}

			public void setMajorVersion(String majorVersion) {
				this.majorVersion = majorVersion;
			}

			public String getMinorVersion() {
				return minorVersion;
			}

			public void setMinorVersion(String minorVersion) {
				this.minorVersion = minorVersion;
			}

		}

		/**
		 * Three string fields; none is turned into a number or boolean here, so any text is stored
		 * as given.
		 */
		public static class VssRetoreMethod {

			private String method;
			private String writerRestore;
			/**
			 * Even this yes-or-no value is a String, so null, empty and any spelling are all
			 * accepted unchanged.
			 */
			private String rebootRequired;

			public String getMethod() {
				return method;
			}

			public void setMethod(String method) {
				this.method = method;
			}

			public String getWriterRestore() {
				return writerRestore;
			}

			public void setWriterRestore(String writerRestore) {
				this.writerRestore = writerRestore;
			}

			public String getRebootRequired() {
				return rebootRequired;
			}

			public void setRebootRequired(String rebootRequired) {
				this.rebootRequired = rebootRequired;
			}

		}

		/**
		 * Groups four lazily created lists: file groups, two separate exclusion lists and
		 * databases, each filled through its getter.
		 */
		public static class VssBackupLocations {

			private List<VssFileGroup> fileGroup = null;
			/**
			 * Two exclusion lists with different element types, VssFileExclusions and
			 * VssExcludeFiles, whose fields are the same; entries added to one never appear in the
			 * other.
			 */
			private List<VssFileExclusions> excludeFilesFromSnapshot = null;
			private List<VssExcludeFiles> excludeFiles = null;
			private List<VssDatabase> database = null;

			/**
			 * Same lazy pattern as the other list getters: null becomes a kept empty ArrayList, so
			 * getDatabase().add(db) always has a list to add to.
			 */
			public List<VssDatabase> getDatabase() {
				if(database==null)
					database = new ArrayList<VssDatabase>();
				return database;
			}
			/**
			 * Stores the given list directly; setting null is allowed because getDatabase
			 * recreates an empty list on its next call.
			 */
			public void setDatabase(List<VssDatabase> db) {
				this.database = db;
			}
			public List<VssFileGroup> getFileGroup() {
				if(fileGroup==null)
					fileGroup = new ArrayList<VssFileGroup>();
				return fileGroup;
			}

			public void setFileGroup(List<VssFileGroup> fileGroup) {
				this.fileGroup = fileGroup;
			}

			public List<VssFileExclusions> getExcludeFilesFromSnapshot() {
				if(excludeFilesFromSnapshot==null)
					excludeFilesFromSnapshot = new ArrayList<VssFileExclusions>();
				return excludeFilesFromSnapshot;
			}

			public void setExcludeFilesFromSnapshot(List<VssFileExclusions> excludeFilesFmSnapshot) {
				this.excludeFilesFromSnapshot = excludeFilesFmSnapshot;
			}

			public List<VssExcludeFiles> getExcludeFiles() {
				if(excludeFiles==null)
					excludeFiles = new ArrayList<VssExcludeFiles>();
				return excludeFiles;
				
			}

			public void setExcludeFiles(List<VssExcludeFiles> excludeFiles) {
				this.excludeFiles = excludeFiles;
			}
			
			/**
			 * Same three string fields as VssDatabaseLogFiles, yet a separate type, so one cannot
			 * be put in the other's list.
			 */
			public static class VssDatabaseFiles {

				private String path;
				private String filespec;
				private String filespecBackupType;

				public String getPath() {
					return path;
				}

				public void setPath(String path) {
					this.path = path;
				}

				public String getFilespec() {
					return filespec;
				}

				public void setFilespec(String filespec) {
					this.filespec = filespec;
				}

				public String getFilespecBackupType() {
					return filespecBackupType;
				}

				public void setFilespecBackupType(String filespecBackupType) {
					this.filespecBackupType = filespecBackupType;
				}

			}

			/**
			 * Element type of VssDatabase.getDatabaseLogFiles; its fields match VssDatabaseFiles
			 * but the two lists stay apart.
			 */
			public static class VssDatabaseLogFiles {

				private String path;
				private String filespec;
				private String filespecBackupType;

				public String getPath() {
					return path;
				}

				public void setPath(String path) {
					this.path = path;
				}

				public String getFilespec() {
					return filespec;
				}

				public void setFilespec(String filespec) {
					this.filespec = filespec;
				}

				public String getFilespecBackupType() {
					return filespecBackupType;
				}

				public void setFilespecBackupType(String filespecBackupType) {
					this.filespecBackupType = filespecBackupType;
				}

			}

			/**
			 * Names its target by writer id, logical path and component name strings instead of an
			 * object reference, so nothing here checks that the target exists.
			 */
			public static class VssDependency {

				private String onWriterId;
				private String onLogicalPath;
				private String onComponentName;

				public String getOnWriterId() {
					return onWriterId;
				}

				public void setOnWriterId(String onWriterId) {
					this.onWriterId = onWriterId;
				}

				public String getOnLogicalPath() {
					return onLogicalPath;
				}

				public void setOnLogicalPath(String onLogicalPath) {
					this.onLogicalPath = onLogicalPath;
				}

				public String getOnComponentName() {
					return onComponentName;
				}

				public void setOnComponentName(String onComponentName) {
					this.onComponentName = onComponentName;
				}

			}
			
			/**
			 * Holds three lazily created lists plus eight string fields; its getters for the lists
			 * never return null, while the string getters return null until set.
			 */
			public static class VssDatabase {

				private List<VssDatabaseFiles> databaseFiles = null;
				private List<VssDatabaseLogFiles> databaseLogFiles = null;
				private List<VssDependency> dependency = null;
				private String logicalPath;
				private String componentName;
				private String caption;
				private String restoreMetadata;
				/**
				 * Flag-like fields here are strings as well, so no default is given and no value
				 * is checked.
				 */
				private String notifyOnBackupComplete;
				private String selectable;
				private String selectableForRestore;
				private String componentFlags;
				
				
				/**
				 * First call on a null field creates and keeps an empty list; adding a
				 * VssDependency to the returned list stores it in this database.
				 */
				public List<VssDependency> getDependency() {
					if(dependency==null)
						dependency = new ArrayList<VssDependency>();
					return dependency;
				}
				public void setDependency(List<VssDependency> depend) {
					this.dependency = depend;
				}
				/**
				 * Returns the live list, so entries added through it stay with this database; a
				 * null field gives a new empty list first.
				 */
				public List<VssDatabaseLogFiles> getDatabaseLogFiles() {
					if(databaseLogFiles==null)
						databaseLogFiles = new ArrayList<VssDatabaseLogFiles>();
					return databaseLogFiles;
				}
				public void setDatabaseLogFiles(List<VssDatabaseLogFiles> dbLogFiles) {
					this.databaseLogFiles = dbLogFiles;
				}

				public String getLogicalPath() {
					return logicalPath;
				}

				public void setLogicalPath(String logicalPath) {
					this.logicalPath = logicalPath;
				}

				public String getComponentName() {
					return componentName;
				}

				public void setComponentName(String componentName) {
					this.componentName = componentName;
				}

				public String getCaption() {
					return caption;
				}

				public void setCaption(String caption) {
					this.caption = caption;
				}

				public String getRestoreMetadata() {
					return restoreMetadata;
				}

				public void setRestoreMetadata(String restoreMetadata) {
					this.restoreMetadata = restoreMetadata;
				}

				public String getNotifyOnBackupComplete() {
					return notifyOnBackupComplete;
				}

				public void setNotifyOnBackupComplete(String notifyonBackupComplete) {
					this.notifyOnBackupComplete = notifyonBackupComplete;
				}

				public String getSelectable() {
					return selectable;
				}

				public void setSelectable(String selectable) {
					this.selectable = selectable;
				}

				public String getSelectableForRestore() {
					return selectableForRestore;
				}

				public void setSelectableForRestore(String selectableForRestore) {
					this.selectableForRestore = selectableForRestore;
				}

				public String getComponentFlags() {
					return componentFlags;
				}

				public void setComponentFlags(String componentFlags) {
					this.componentFlags = componentFlags;
				}
				/**
				 * Same lazy pattern as the other list getters; the list is created only on first
				 * access, so a database with no files added still returns an empty list here.
				 */
				public List<VssDatabaseFiles> getDatabaseFiles() {
					if(databaseFiles==null)
						databaseFiles = new ArrayList<VssDatabaseFiles>();
					return databaseFiles;
				}
				public void setDatabaseFiles(List<VssDatabaseFiles> dbFiles) {
					this.databaseFiles = dbFiles;
				}

			}
			/**
			 * Element type of getExcludeFilesFromSnapshot; the recursive value is a string and is
			 * not read by any code in this class.
			 */
			public static class VssFileExclusions {

				private String path;
				private String filespec;
				private String recursive;

				public String getPath() {
					return path;
				}

				public void setPath(String path) {
					this.path = path;
				}

				public String getFilespec() {
					return filespec;
				}

				public void setFilespec(String filespec) {
					this.filespec = filespec;
				}

				public String getRecursive() {
					return recursive;
				}

				public void setRecursive(String recursive) {
					this.recursive = recursive;
				}

			}

			/**
			 * Element type of VssFileGroup.getFileList; adds a recursive string to the path,
			 * filespec and backup type fields found in the database file types.
			 */
			public static class VssFileList {

				private String path;
				private String filespec;
				private String filespecBackupType;
				private String recursive;

				public String getPath() {
					return path;
				}

				public void setPath(String path) {
					this.path = path;
				}

				public String getFilespec() {
					return filespec;
				}

				public void setFilespec(String filespec) {
					this.filespec = filespec;
				}

				public String getFilespecBackupType() {
					return filespecBackupType;
				}

				public void setFilespecBackupType(String filespecBackupType) {
					this.filespecBackupType = filespecBackupType;
				}

				public String getRecursive() {
					return recursive;
				}

				public void setRecursive(String recursive) {
					this.recursive = recursive;
				}

			}

			/**
			 * Element type of getExcludeFiles; its fields match VssFileExclusions, but it is a
			 * distinct type and list.
			 */
			public static class VssExcludeFiles {
				
				private String path;
				private String filespec;
				private String recursive;
				
				public String getFilespec() {
					return filespec;
				}
				
				public void setFilespec(String filespec) {
					this.filespec = filespec;
				}
				
				public String getPath() {
					return path;
				}
				
				public void setPath(String path) {
					this.path = path;
				}
				
				public String getRecursive() {
					return recursive;
				}
				
				public void setRecursive(String recursive) {
					this.recursive = recursive;
				}
			}

			/**
			 * Describes a component with one lazily created file list and nine string fields; only
			 * the file list is created on demand, the strings stay null until set.
			 */
			public static class VssFileGroup {

				private String logicalPath;
				private List<VssFileList> fileList = null;
				private String componentName;
				private String caption;
				private String restoreMetadata;
				private String notifyOnBackupComplete;
				private String selectable;
				private String selectableForRestore;
				private String componentFlags;
				/**
				 * The icon is kept as a plain string like the other fields, with no decoding or
				 * checking here.
				 */
				private String icon;
				
	
				public String getIcon() {
					return icon;
				}

				public void setIcon(String icon) {
					this.icon = icon;
				}

				public String getCaption() {
					return caption;
				}

				public void setCaption(String caption) {
					this.caption = caption;
				}

				public String getLogicalPath() {
					return logicalPath;
				}

				public void setLogicalPath(String logicalPath) {
					this.logicalPath = logicalPath;
				}

				public String getComponentName() {
					return componentName;
				}

				public void setComponentName(String componentName) {
					this.componentName = componentName;
				}

				public String getRestoreMetadata() {
					return restoreMetadata;
				}

				public void setRestoreMetadata(String restoreMetadata) {
					this.restoreMetadata = restoreMetadata;
				}

				public String getNotifyOnBackupComplete() {
					return notifyOnBackupComplete;
				}

				public void setNotifyOnBackupComplete(String notifyOnBackupComplete) {
					this.notifyOnBackupComplete = notifyOnBackupComplete;
				}

				public String getSelectable() {
					return selectable;
				}

				public void setSelectable(String selectable) {
					this.selectable = selectable;
				}

				public String getSelectableForRestore() {
					return selectableForRestore;
				}

				public void setSelectableForRestore(String selectableForRestore) {
					this.selectableForRestore = selectableForRestore;
				}

				public String getComponentFlags() {
					return componentFlags;
				}

				public void setComponentFlags(String componentFlags) {
					this.componentFlags = componentFlags;
				}

				/**
				 * Creates and keeps an empty list when the field is null, so adding a VssFileList
				 * through the returned list stores it in this group.
				 */
				public List<VssFileList> getFileList() {
					if(fileList==null)
						fileList = new ArrayList<VssFileList>();
					return fileList;
				}

				/**
				 * Stores the given list without copying; a null argument is accepted and
				 * getFileList recreates an empty list on its next call.
				 */
				public void setFileList(List<VssFileList> fList) {
					this.fileList = fList;
				}

			}

		}

	}
}
