/*
 * Builds the protected-databases response by asking the application data provider for every record
 * whose applicationType is not "file". The query can be narrowed to one storage profile (SLA).
 * Each returned DatabaseInfo is copied field by field into an ApplicationProtectedDbResource, and
 * the results are wrapped, in provider order, in an ApplicationProtectedDbsResource. The
 * no-argument form applies no storage-profile filter.
 */
package com.seldevel.ecx.api.application.resource.protection;

import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationProtectedDbsResourceAssembler  {

	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	
	public ApplicationProtectedDbsResource toResource() {
		return toResource(null);
	}
	
	public ApplicationProtectedDbsResource toResource(Long slaId) {
		List<ApplicationProtectedDbResource> protectedDbs = new ArrayList<ApplicationProtectedDbResource>();
		List<FilterWithOp> opFilters = new ArrayList<FilterWithOp>();
		opFilters.add(new FilterWithOp("applicationType", "<>", "file"));
		// With slaId 5 the filters become applicationType <> file and
		// protectionInfo.storageProfileId = "5". With null, only the type filter applies.
		if(slaId != null) 
			opFilters.add(new FilterWithOp("protectionInfo.storageProfileId", "=", String.valueOf(slaId)));
		Filters filters = new Filters(opFilters.toArray(new FilterWithOp[0]));
		List<DatabaseInfo> dbs = applicationDataProvider.getDatabases("", filters, null, false);
		for(DatabaseInfo db : dbs) {
			ApplicationProtectedDbResource resource = new ApplicationProtectedDbResource();
			resource.setName(db.getName());
			resource.setPk(db.getPrimaryKey());
			resource.setMetadataPath(db.getMetadataPath());
			// Policy ids hold only the record's single storage profile id, in a fixed-size list.
			// Protection info must be present or this line throws.
			resource.setPolicyIds(Arrays.asList(db.getProtectionInfo().getStorageProfileId()));
			resource.setApplicationType(db.getApplicationType());
			resource.setProtectionInfo(db.getProtectionInfo());
			protectedDbs.add(resource);
		}
		return new ApplicationProtectedDbsResource(protectedDbs);
	}
}
