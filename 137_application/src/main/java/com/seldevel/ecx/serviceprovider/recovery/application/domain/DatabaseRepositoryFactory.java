/*
 * Gives every caller in one job session the same database repository, creating a
 * ContextDatabaseRepository and storing it in the session context on first request.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextDatabaseRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

public class DatabaseRepositoryFactory {

	public static DatabaseRepository get(JobsessionContext jc) {
		ContextDatabaseRepository context = RecoveryContextUtil.get(jc, false, ContextDatabaseRepository.class);
		// Storing the new repository makes later calls in the same session return it instead of
		// creating another.
		if (context == null) {
			context = new ContextDatabaseRepository();
			RecoveryContextUtil.set(jc, context);	
		}
		return context;
		
	}
	
	
}
