/*
 * Maps the BACKUP_LOCATIONS element of VSS writer metadata onto JAXB objects: file groups with
 * their file lists, two kinds of exclusion lists, and databases with their data files, log files
 * and dependencies. Each repeated child element becomes a list field and each XML attribute a
 * String set through an annotated setter, so flags stay as raw text for callers to interpret.
 * Every list getter except getVssExcludeFilesList creates and stores an empty list when nothing
 * was parsed. Callers may therefore iterate or add without a null check, and later calls return
 * that same stored list.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "BACKUP_LOCATIONS", namespace="x-schema:#VssWriterMetadataInfo")
public class VssBackupLocationsParsing {
	
	/**
	 * Holds one FileGroupParsing per FILE_GROUP child, in document order. All four list fields use
	 * the writer metadata namespace, so same-named elements in another namespace are not collected
	 * here.
	 */
	@XmlElement(name = "FILE_GROUP", namespace="x-schema:#VssWriterMetadataInfo")
	private List<FileGroupParsing> fileGroup = null;
	/**
	 * Filled from EXCLUDE_FILES_FROM_SNAPSHOT elements. It is kept apart from the EXCLUDE_FILES
	 * list below, even though both element types carry path, filespec and recursive.
	 */
	@XmlElement(name = "EXCLUDE_FILES_FROM_SNAPSHOT", namespace="x-schema:#VssWriterMetadataInfo", required = false)
	private List<ExcludeFilesParsing> excludeFileList = null;
	/**
	 * Filled from EXCLUDE_FILES elements.
	 */
	@XmlElement(name = "EXCLUDE_FILES", namespace="x-schema:#VssWriterMetadataInfo")
	private List<VssExcludeFilesParsing> vssExcludeFilesList = null;
	/**
	 * Filled from DATABASE elements; each entry holds its own file, log-file and dependency lists.
	 */
	@XmlElement(name = "DATABASE", namespace="x-schema:#VssWriterMetadataInfo")
	private List<VssDatabaseParsing> vssDatabasesList = null;
	
	/**
	 * Represents one DATABASE element. Its attributes arrive through the annotated setters, and
	 * its DATABASE_FILES, DATABASE_LOGFILES and DEPENDENCY children fill three lists. The getters
	 * for those lists lazily create empty ones, the same pattern as the outer class.
	 */
	public static class VssDatabaseParsing{
		private List<VssDatabaseFilesParsing> databaseFiles;
		private List<VssDatabaseLogFilesParsing> databaseLogFiles;
		private List<VssDependencyParsing> dependency;
		private String logicalPath;
		private String componentName;
		private String caption;
		private String restoreMetadata;
		private String notifyOnBackupComplete;
		private String selectable;
		private String selectableForRestore;
		private String componentFlags;
		
		/**
		 * Returns the stored list, first creating and keeping an empty one if no DEPENDENCY
		 * element was parsed or the setter was given null, so repeated calls return the same
		 * instance.
		 */
		public List<VssDependencyParsing> getDependency(){
			if (dependency == null) {
				dependency = new ArrayList<VssDependencyParsing>();
			}
			return dependency;
		}
		
		/**
		 * Replaces the list reference outright; passing null makes the next getDependency call
		 * start a fresh empty list.
		 */
		@XmlElement(name = "DEPENDENCY", namespace="x-schema:#VssWriterMetadataInfo")
		public void setDependency(List<VssDependencyParsing> depend){
			this.dependency = depend;
		}
		
		public List<VssDatabaseLogFilesParsing> getDatabaseLogFiles(){
			if (databaseLogFiles == null) {
				databaseLogFiles = new ArrayList<VssDatabaseLogFilesParsing>();
			}
			return databaseLogFiles;
		}
		
		@XmlElement(name = "DATABASE_LOGFILES", namespace="x-schema:#VssWriterMetadataInfo")
		public void setDatabaseLogFiles(List<VssDatabaseLogFilesParsing> dbLogFiles) {
			this.databaseLogFiles = dbLogFiles;
		}
		
		public String getLogicalPath() {
			return logicalPath;
		}
		
		@XmlAttribute(name = "logicalPath", required = true)
		public void setLogicalPath(String logicalPath) {
			this.logicalPath = logicalPath;
		}
		
		public String getComponentName() {
			return componentName;
		}
		
		@XmlAttribute(name = "componentName", required = true)
		public void setComponentName(String componentName) {
			this.componentName = componentName;
		}
		
		public String getCaption() {
			return caption;
		}
		
		@XmlAttribute(name = "caption", required = true)
		public void setCaption(String caption) {
			this.caption = caption;
		}
		
		public String getRestoreMetadata() {
			return restoreMetadata;
		}
		
		@XmlAttribute(name = "restoreMetadata", required = true)
		public void setRestoreMetadata(String restoreMetadata) {
			this.restoreMetadata = restoreMetadata;
		}
		
		/**
		 * These accessors are spelled notifyonBackupComplete with a lower-case o, unlike
		 * FileGroupParsing's getNotifyOnBackupComplete. The XML attribute is
		 * notifyOnBackupComplete in both.
		 */
		public String getNotifyonBackupComplete() {
			return notifyOnBackupComplete;
		}
		
		@XmlAttribute(name = "notifyOnBackupComplete", required = true)
		public void setNotifyonBackupComplete(String notifyonBackupComplete) {
			this.notifyOnBackupComplete = notifyonBackupComplete;
		}
		
		public String getSelectable() {
			return selectable;
		}
		
		@XmlAttribute(name = "selectable", required = true)
		public void setSelectable(String selectable) {
			this.selectable = selectable;
		}
		
		public String getSelectableForRestore() {
			return selectableForRestore;
		}
		
		@XmlAttribute(name = "selectableForRestore", required = true)
		public void setSelectableForRestore(String selectableForRestore) {
			this.selectableForRestore = selectableForRestore;
		}
		
		public String getComponentFlags() {
			return componentFlags;
		}
		
		/**
		 * Kept as the raw attribute text; nothing here parses the flags into a number.
		 */
		@XmlAttribute(name = "componentFlags", required = true)
		public void setComponentFlags(String componentFlags) {
			this.componentFlags = componentFlags;
		}
		
		public List<VssDatabaseFilesParsing> getDatabaseFiles(){
			if (databaseFiles == null) {
				databaseFiles = new ArrayList<VssDatabaseFilesParsing>();
			}
			return databaseFiles;
		}
		
		@XmlElement(name = "DATABASE_FILES", namespace="x-schema:#VssWriterMetadataInfo")
		public void setDatabaseFiles(List<VssDatabaseFilesParsing> dbFiles) {
			this.databaseFiles = dbFiles;
		}
		
	}
	
	/**
	 * Represents a DEPENDENCY element that names another component by writer id, logical path and
	 * component name. No object reference to that component is resolved here; the target is
	 * identified only by these three strings.
	 */
	public static class VssDependencyParsing{
		private String onWriterId;
		private String onLogicalPath;
		private String onComponentName;
		
		public String getOnWriterId() {
			return onWriterId;
		}
		
		@XmlAttribute(name = "onWriterId", required = true)
		public void setOnWriterId(String onWriterId) {
			this.onWriterId = onWriterId;
		}
		
		public String getOnLogicalPath() {
			return onLogicalPath;
		}
		
		@XmlAttribute(name = "onLogicalPath", required = true)
		public void setOnLogicalPath(String onLogicalPath) {
			this.onLogicalPath = onLogicalPath;
		}
		
		public String getOnComponentName() {
			return onComponentName;
		}
		
		@XmlAttribute(name = "onComponentName", required = true)
		public void setOnComponentName(String onComponentName) {
			this.onComponentName = onComponentName;
		}
	}
	
	/**
	 * Has the same three attributes as VssDatabaseLogFilesParsing but is bound only from
	 * DATABASE_FILES elements.
	 */
	public static class VssDatabaseFilesParsing{
		private String path;
		private String filespec;
		private String filespecBackupType;
		
		public String getPath() {
			return path;
		}
		
		@XmlAttribute(name = "path", required = true)
		public void setPath(String path) {
			this.path = path;
		}
		
		public String getFilespec() {
			return filespec;
		}
		
		@XmlAttribute(name = "filespec", required = true)
		public void setFilespec(String filespec) {
			this.filespec = filespec;
		}
		
		public String getFilespecBackupType() {
			return filespecBackupType;
		}
		
		@XmlAttribute(name = "filespecBackupType", required = true)
		public void setFilespecBackupType(String filespecBackupType) {
			this.filespecBackupType = filespecBackupType;
		}
		
	}
	
	/**
	 * Bound only from DATABASE_LOGFILES elements; its shape matches VssDatabaseFilesParsing.
	 */
	public static class VssDatabaseLogFilesParsing{
		private String path;
		private String filespec;
		private String filespecBackupType;
		
		public String getPath() {
			return path;
		}
		
		@XmlAttribute(name = "path", required = true)
		public void setPath(String path) {
			this.path = path;
		}
		
		public String getFilespec() {
			return filespec;
		}
		
		@XmlAttribute(name = "filespec", required = true)
		public void setFilespec(String filespec) {
			this.filespec = filespec;
		}
		
		public String getFilespecBackupType() {
			return filespecBackupType;
		}
		
		@XmlAttribute(name = "filespecBackupType", required = true)
		public void setFilespecBackupType(String filespecBackupType) {
			this.filespecBackupType = filespecBackupType;
		}
		
	}
	
	/**
	 * Represents one FILE_GROUP element. The component attributes come through the annotated
	 * setters, and each FILE_LIST child adds a FileListParsing to fileList.
	 */
	public static class FileGroupParsing{
		private List<FileListParsing> fileList = null;
	
		private String logicalPath;
		private String componentName;
		private String restoreMetadata;
		private String notifyOnBackupComplete;
		private String selectable;
		private String selectableForRestore;
		private String componentFlags;
		private String caption;
		private String icon;

		public String getIcon() {
			return icon;
		}
		
		/**
		 * icon is the only attribute of a file group not marked required, so getIcon returns null
		 * whenever the attribute is absent.
		 */
		@XmlAttribute(name = "icon")
		public void setIcon(String icon) {
			this.icon = icon;
		}
		
		public String getCaption() {
			return caption;
		}
		
		@XmlAttribute(name = "caption", required = true)
		public void setCaption(String caption) {
			this.caption = caption;
		}
		
		public String getLogicalPath() {
			return logicalPath;
		}
		
		@XmlAttribute(name = "logicalPath", required = true)
		public void setLogicalPath(String logicalPath) {
			this.logicalPath = logicalPath;
		}
		
		public String getComponentName() {
			return componentName;
		}
		
		@XmlAttribute(name = "componentName", required = true)
		public void setComponentName(String componentName) {
			this.componentName = componentName;
		}
		
		public String getRestoreMetadata() {
			return restoreMetadata;
		}
		
		@XmlAttribute(name = "restoreMetadata", required = true)
		public void setRestoreMetadata(String restoreMetadata) {
			this.restoreMetadata = restoreMetadata;
		}
		
		public String getNotifyOnBackupComplete() {
			return notifyOnBackupComplete;
		}
		
		@XmlAttribute(name = "notifyOnBackupComplete", required = true)
		public void setNotifyOnBackupComplete(String notifyOnBackupComplete) {
			this.notifyOnBackupComplete = notifyOnBackupComplete;
		}
		
		public String getSelectable() {
			return selectable;
		}
		
		@XmlAttribute(name = "selectable", required = true)
		public void setSelectable(String selectable) {
			this.selectable = selectable;
		}
		
		public String getSelectableForRestore() {
			return selectableForRestore;
		}
		
		@XmlAttribute(name = "selectableForRestore", required = true)
		public void setSelectableForRestore(String selectableForRestore) {
			this.selectableForRestore = selectableForRestore;
		}
		
		public String getComponentFlags() {
			return componentFlags;
		}
		
		@XmlAttribute(name = "componentFlags", required = true)
		public void setComponentFlags(String componentFlags) {
			this.componentFlags = componentFlags;
		}
		
		/**
		 * Follows the same lazy pattern as the outer getters: an absent FILE_LIST yields a stored
		 * empty list, never null.
		 */
		public List<FileListParsing> getFileList(){
			if(fileList == null) {
				fileList = new ArrayList<>();
			}
			return fileList;
		}
		
		@XmlElement(name = "FILE_LIST", namespace="x-schema:#VssWriterMetadataInfo")
		public void setFileList(List<FileListParsing> fileList) {
			this.fileList = fileList;
		}
	}
	
	/**
	 * Represents one EXCLUDE_FILES element; recursive is kept as the raw attribute text.
	 */
	public static class VssExcludeFilesParsing{
		private String path;
		private String filespec;
		private String recursive;
		
		public String getPath() {
			return path;
		}
		
		@XmlAttribute(name = "path", required = true)
		public void setPath(String path) {
			this.path = path;
		}
		
		public String getFilespec() {
			return filespec;
		}
		
		@XmlAttribute(name = "filespec", required = true)
		public void setFilespec(String filespec) {
			this.filespec = filespec;
		}
		
		public String getRecursive() {
			return recursive;
		}
		
		@XmlAttribute(name = "recursive", required = true)
		public void setRecursive(String recursive) {
			this.recursive = recursive;
		}
		
	}
	
	/**
	 * Creates and stores an empty list when no DATABASE element was parsed, so anything added
	 * through the returned list is kept in this object.
	 */
	public List<VssDatabaseParsing> getVssDatabasesList(){
		if (vssDatabasesList == null) {
			vssDatabasesList = new ArrayList<VssDatabaseParsing>();
		}
		return vssDatabasesList;
	}
	
	public void setVssDatabasesList(List<VssDatabaseParsing> vssDatabasesList) {
		this.vssDatabasesList = vssDatabasesList;
	}
	
	/**
	 * Unlike its sibling getters, this one does not create a list. It returns null when the
	 * document has no EXCLUDE_FILES element or the setter was given null, so callers must check
	 * before iterating.
	 */
	public List<VssExcludeFilesParsing> getVssExcludeFilesList(){
		return vssExcludeFilesList;
	}
	
	public void setVssExcludeFilesList(List<VssExcludeFilesParsing> vssExcludeFilesList) {
		this.vssExcludeFilesList = vssExcludeFilesList;
	}
	
	/**
	 * Created lazily like getFileGroup; this is the list that EXCLUDE_FILES_FROM_SNAPSHOT entries
	 * land in.
	 */
	public List<ExcludeFilesParsing> getExcludeFileList() {
		if(excludeFileList == null) {
			excludeFileList = new ArrayList<ExcludeFilesParsing>();
		}
		return excludeFileList;
	}

	public void setExcludeFileList(List<ExcludeFilesParsing> excludeFileList) {
		this.excludeFileList = excludeFileList;
	}

	public List<FileGroupParsing> getFileGroup() {
		if(fileGroup == null) {
			fileGroup = new ArrayList<>();
		}
		return fileGroup;
	}

	public void setFileGroup(List<FileGroupParsing> fileGroup) {
		this.fileGroup = fileGroup;
	}

	/**
	 * Represents one FILE_LIST entry inside a file group, holding path, filespec,
	 * filespecBackupType and recursive as raw text. Unlike the two database file types, it also
	 * carries recursive.
	 */
	public static class FileListParsing {

		protected String path;
		protected String filespec;
		protected String filespecBackupType;
		protected String recursive;

		public String getRecursive() {
			return recursive;
		}
		

		/**
		 * required = true only matters when a schema is generated or validation is switched on. On
		 * plain unmarshalling, a missing attribute simply leaves the field null.
		 */
		@XmlAttribute(name = "recursive", required = true)
		public void setRecursive(String recursive) {
			this.recursive = recursive;
		}

		/**
		 * Gets the value of the path property.
		 * 
		 * possible object is {@link String }
		 * 
		 */
		public String getPath() {
			return path;
		}

		/**
		 * Sets the value of the path property.
		 * 
		 * allowed object is {@link String }
		 * 
		 */
		@XmlAttribute(name = "path", required = true)
		public void setPath(String path) {
			this.path = path;
		}

		/**
		 * Gets the value of the filespec property.
		 * 
		 * possible object is {@link String }
		 * 
		 */
		public String getFilespec() {
			return filespec;
		}

		/**
		 * Sets the value of the filespec property.
		 * 
		 * allowed object is {@link String }
		 * 
		 */
		@XmlAttribute(name = "filespec", required = true)
		public void setFilespec(String filespec) {
			this.filespec = filespec;
		}

		/**
		 * Gets the value of the filespecBackupType property.
		 * 
		 * possible object is {@link String }
		 * 
		 */
		public String getFilespecBackupType() {
			return filespecBackupType;
		}

		/**
		 * Sets the value of the filespecBackupType property.
		 * 
		 * allowed object is {@link String }
		 * 
		 */
		@XmlAttribute(name = "filespecBackupType", required = true)
		public void setFilespecBackupType(String filespecBackupType) {
			this.filespecBackupType = filespecBackupType;
		}
	}

	// EXCLUDE_FILES_FROM_SNAPSHOT : path,recursive,filespec
	public static class ExcludeFilesParsing {
		/**
		 * Has the same attributes as VssExcludeFilesParsing, but these instances are collected
		 * only into excludeFileList, from EXCLUDE_FILES_FROM_SNAPSHOT elements.
		 */
		private String path;
		private String filespec;
		private String recursive;
		

		public String getPath() {
			return path;
		}

		@XmlAttribute(name = "path", required = true)
		public void setPath(String path) {
			this.path = path;
		}

		public String getFilespec() {
			return filespec;
		}

		@XmlAttribute(name = "filespec", required = true)
		public void setFilespec(String filespec) {
			this.filespec = filespec;
		}

		public String getRecursive() {
			return recursive;
		}

		
		@XmlAttribute(name = "recursive", required = true)
        public void setRecursive(String recursive) {
            this.recursive = recursive;
        }
	}

}
