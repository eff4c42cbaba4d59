/*
 * Carries one storage class as a REST resource: the wrapped StorageClass, a fixed resource type,
 * the storage profile names and, for version views, its copies, plus the links inherited from
 * BaseResourceSupport. Assemblers fill it through the setters, and any list left unset stays null.
 */
package com.seldevel.ecx.api.application.resource.storageclass;

import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResource;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { StorageClass.class, DTOProviderBaseIgnoreMixin.class })
public class StorageClassResource extends BaseResourceSupport {
	// Unwrapping writes the storage class's own properties at the top level of this resource's
	// JSON instead of nesting them under a storageClass key.
	@JsonUnwrapped
	private StorageClass storageClass;

	// Every instance reports this constant through getResourceType, and no setter exists.
	private final String resourceType = "storageclass";

	public String getResourceType() { return resourceType; }

	private List<VersionCopyResource> copies;

	/**
	 * @return the storageClass
	 */
	public StorageClass getStorageClass() {
		return storageClass;
	}

	/**
	 * @param storageClass
	 *            the storageClass to set
	 */
	public void setStorageClass(StorageClass storageClass) {
		this.storageClass = storageClass;
	}


	public List<VersionCopyResource> getCopies() {
		return copies;
	}

	public void setCopies(List<VersionCopyResource> copies) {
		this.copies = copies;
	}

	private List<String> storageProfiles;

	/**
	 * @return the storage profile names included in this storage class.
	 */
	public List<String> getStorageProfiles() {
		return storageProfiles;
	}

	/**
	 * @param storageProfiles
	 *            the storage profile names to set.
	 */
	public void setStorageProfiles(List<String> storageProfiles) {
		this.storageProfiles = storageProfiles;
	}

}
