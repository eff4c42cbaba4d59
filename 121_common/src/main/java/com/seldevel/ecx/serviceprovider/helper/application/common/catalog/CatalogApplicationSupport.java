/*
 * One operation that catalogs applications for a given task context.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.syncsort.dp.xsb.job.TaskContext;

public interface CatalogApplicationSupport {
	
	public void catalogApplications(TaskContext taskCtx);

}
