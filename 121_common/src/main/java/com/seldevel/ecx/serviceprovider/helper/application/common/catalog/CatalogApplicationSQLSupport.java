/*
 * Catalog support plus a void IP-to-VM mapping step that works on the task context.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.syncsort.dp.xsb.job.TaskContext;

public interface CatalogApplicationSQLSupport extends CatalogApplicationSupport {

	public void getIpsToVmsMap(TaskContext taskCtx) ;

}
