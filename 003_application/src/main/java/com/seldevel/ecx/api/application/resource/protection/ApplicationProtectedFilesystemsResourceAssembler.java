/*
 * Builds the protected-filesystems response. It asks the provider for records whose
 * applicationType equals "file", optionally also matching one storage profile id. Each record is
 * mapped into an ApplicationProtectedFsResource, and all of them are wrapped in an
 * ApplicationProtectedFilesystemsResource. It mirrors the database assembler, which takes every
 * record outside this type.
 */
package com.seldevel.ecx.api.application.resource.protection;

import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationProtectedFilesystemsResourceAssembler {

	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	
	public ApplicationProtectedFilesystemsResource toResource(Long slaId) {
		List<ApplicationProtectedFsResource> protectedFilesystems = new ArrayList<ApplicationProtectedFsResource>();
		List<FilterWithOp> opFilters = new ArrayList<FilterWithOp>();
		opFilters.add(new FilterWithOp("applicationType", "=", "file"));
		if(slaId != null) 
			opFilters.add(new FilterWithOp("protectionInfo.storageProfileId", "=", String.valueOf(slaId)));
		Filters filters = new Filters(opFilters.toArray(new FilterWithOp[0]));
		List<DatabaseInfo> filesystems = applicationDataProvider.getDatabases("", filters, null, false);
		for (DatabaseInfo fs : filesystems) {
			ApplicationProtectedFsResource resource = new ApplicationProtectedFsResource();
			List<Long> policyIds = new ArrayList<Long>();
			// Each record yields a one-element, mutable policy id list from its storage profile,
			// so protection info must be non-null.
			policyIds.add(fs.getProtectionInfo().getStorageProfileId());
			resource.setName(fs.getName());
			resource.setPk(fs.getPrimaryKey());
			resource.setMetadataPath(fs.getMetadataPath());
			resource.setPolicyIds(policyIds);
			// Unlike the database mapping, the application type reported here is the record's
			// file-system type, not its applicationType value.
			resource.setApplicationType(fs.getFsType());
			resource.setProtectionInfo(fs.getProtectionInfo());
			protectedFilesystems.add(resource);
		}
		return new ApplicationProtectedFilesystemsResource(protectedFilesystems);
	}


	/**
	 * Passes no SLA id, so only the file-type filter applies and every protected file system is
	 * listed.
	 */
	public ApplicationProtectedFilesystemsResource toResource() {
		return toResource((Long)null);
	}

}
