/*
 * Catalogs Oracle applications for a task by handing the task context to the inherited
 * catalogApps; the Oracle factory fetches this class as a bean by name.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogServers;
import com.syncsort.dp.xsb.job.TaskContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogOracleServers extends CatalogServers implements CatalogApplicationSupport {
	
	private static final Logger logger = LoggerFactory.getLogger(CatalogOracleServers.class);
	
	public void catalogApplications(TaskContext context) {

		catalogApps(context);
		
	}
	
}
