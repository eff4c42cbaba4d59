/*
 * Carries one database folder as a REST resource, with the folder's version copies and storage
 * profile names alongside it. The assembler fills the resource and sets its links; this class only
 * stores the values it is given.
 */
package com.seldevel.ecx.api.application.resource.dbfolder;

import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResource;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { DatabaseFolderInfo.class, DTOProviderBaseIgnoreMixin.class })
public class DatabaseFolderResource extends BaseResourceSupport {

	// Because the folder is unwrapped, its own fields appear at the top level of the serialized
	// resource, not under a dbFolder key.
	@JsonUnwrapped
	private DatabaseFolderInfo dbFolder;
	// There is no setter, so every instance reports "folder" as its type.
	private final String resourceType = "folder";
	private List<VersionCopyResource> copies;
	// These are names, not ids, and only the non-version toResource path fills them, so they stay
	// null on catalog and version resources.
	private List<String> storageProfiles;

	public String getResourceType() {
		return resourceType;
	}

	/**
	 * @return the dbFolder
	 */
	public DatabaseFolderInfo getDbFolder() {
		return dbFolder;
	}

	/**
	 * @param dbFolder
	 *            the dbFolder to set
	 */
	public void setDbFolder(DatabaseFolderInfo dbFolder) {
		this.dbFolder = dbFolder;
	}

	/**
	 * @return the dbFolder copies
	 */
	public List<VersionCopyResource> getCopies() {
		return this.copies;
	}

	/**
	 * @param copies
	 *            the copies to set
	 */
	public void setCopies(List<VersionCopyResource> copies) {
		this.copies = copies;
	}

	public List<String> getStorageProfiles() {
		return storageProfiles;
	}

	public void setStorageProfiles(List<String> storageProfiles) {
		this.storageProfiles = storageProfiles;
	}

	
	
}
