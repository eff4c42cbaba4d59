/*
 * Adapts the shared server cataloging of CatalogServers to the CatalogApplicationSupport
 * interface.
 */
package com.seldevel.ecx.serviceprovider.helper.application.volume.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogServers;
import com.syncsort.dp.xsb.job.TaskContext;

public class CatalogVolumeServers extends CatalogServers implements CatalogApplicationSupport {

	@Override
	public void catalogApplications(TaskContext context) {
		// Forwards the task context unchanged to the inherited catalogApps routine.
		catalogApps(context);
	}
}
