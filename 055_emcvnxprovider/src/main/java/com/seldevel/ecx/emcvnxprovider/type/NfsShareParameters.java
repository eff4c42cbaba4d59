/*
 * Describes NFS share settings: a description of at most 100 characters, a read-only flag, a
 * default access level, and four host lists for no access, read-only, read-write and root access.
 * The lists are stored and returned as the same references, so later changes to a caller's list
 * show up here.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import java.util.List;

import javax.validation.constraints.Size;

public class NfsShareParameters {
	@Size(max=100)
	private String description;
	
	private Boolean isReadOnly;
	private EMCVNXGlobalEnum.NFSShareDefaultAccessEnum defaultAccess;
	private List<ObjectReferenceWithId> noAccessHosts;
	private List<ObjectReferenceWithId> readOnlyHosts;
	private List<ObjectReferenceWithId> readWriteHosts;
	private List<ObjectReferenceWithId> rootAccessHosts;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Boolean getIsReadOnly() {
		return isReadOnly;
	}
	public void setIsReadOnly(Boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	/**
	 * Emits the zero-based position of the default access constant, or null; the setter takes the
	 * enum, so a value set as the second constant reads back as 1.
	 */
	public Integer getDefaultAccess() {
		return this.defaultAccess == null ? null : this.defaultAccess.ordinal();
	}
	public void setDefaultAccess(EMCVNXGlobalEnum.NFSShareDefaultAccessEnum defaultAccess) {
		this.defaultAccess = defaultAccess;
	}
	public List<ObjectReferenceWithId> getNoAccessHosts() {
		return noAccessHosts;
	}
	public void setNoAccessHosts(List<ObjectReferenceWithId> noAccessHosts) {
		this.noAccessHosts = noAccessHosts;
	}
	public List<ObjectReferenceWithId> getReadOnlyHosts() {
		return readOnlyHosts;
	}
	public void setReadOnlyHosts(List<ObjectReferenceWithId> readOnlyHosts) {
		this.readOnlyHosts = readOnlyHosts;
	}
	public List<ObjectReferenceWithId> getReadWriteHosts() {
		return readWriteHosts;
	}
	public void setReadWriteHosts(List<ObjectReferenceWithId> readWriteHosts) {
		this.readWriteHosts = readWriteHosts;
	}
	public List<ObjectReferenceWithId> getRootAccessHosts() {
		return rootAccessHosts;
	}
	public void setRootAccessHosts(List<ObjectReferenceWithId> rootAccessHosts) {
		this.rootAccessHosts = rootAccessHosts;
	}
}
