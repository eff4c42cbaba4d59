/*
 * Serializable view of one database label. @JsonUnwrapped flattens the label's own fields into the
 * resource JSON. Next to them sit a fixed resource type, storage profile names and version copies,
 * which DatabaseLabelResourceAssembler fills depending on the view it builds.
 */
package com.seldevel.ecx.api.application.resource.label;

import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResource;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes={DatabaseLabelInfo.class, DTOProviderBaseIgnoreMixin.class})
public class DatabaseLabelResource extends BaseResourceSupport{
	@JsonUnwrapped
	private DatabaseLabelInfo dbLabel;
	// Final constant, so every serialized instance reports label as its type.
	private final String resourceType = "label";
	// Stays null unless a version view sets it from the copies found. storageProfiles likewise is
	// set only by the assembler's toResource path taking a DatabaseLabelInfo.
	private List<VersionCopyResource> copies;
	private List<String> storageProfiles;
	
	public String getResourceType() {
		return resourceType;
	}
	public DatabaseLabelInfo getDbLabel() {
		return dbLabel;
	}
	public void setDbLabel(DatabaseLabelInfo dbLabel) {
		this.dbLabel = dbLabel;
	}
	public List<VersionCopyResource> getCopies() {
		return copies;
	}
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
