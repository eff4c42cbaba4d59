/*
 * Response body wrapping the list of protected file-system records that the filesystems assembler
 * builds. It only holds the list passed to its constructor or setter and returns it as given.
 */
package com.seldevel.ecx.api.application.resource.protection;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class ApplicationProtectedFilesystemsResource extends BaseResourceSupport {
	private List<ApplicationProtectedFsResource> filesystems;

	public ApplicationProtectedFilesystemsResource(List<ApplicationProtectedFsResource> filesystems) {
		this.filesystems = filesystems;
	}
	
	public ApplicationProtectedFilesystemsResource() {
	}

	public List<ApplicationProtectedFsResource> getFilesystems() {
		return filesystems;
	}

	public void setFilesystems(List<ApplicationProtectedFsResource> filesystems) {
		this.filesystems = filesystems;
	}
}
