/*
 * Drives the log backup as a single chunk. next hands out one placeholder item and then null, so a
 * caller that pulls items until it gets null processes exactly one. process runs the whole backup
 * through LogBackupHandler using the context saved by beforeExecution, which therefore must be
 * called first. consume spawns no follow-up tasks.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appProtectLogBackupChunkExecutorCal")
@Scope("prototype")
public class LogBackupChunkExecutor implements ChunkExecutor { 	
    
	private boolean processed = false;
	private TaskContext taskContext;
	@Autowired
	private LogBackupHandler logBackupHandler;

	@Override
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
	}
	
	 @Override
	public Object next() {
		// After the first call flips the flag, every later call returns null. A second backup run
		// needs a new instance, which the prototype scope provides.
		if (processed == false) {
			processed = true;
		   return new Object();
		}
		return null;
	}
	
	@Override
	public Object process(Object item) {
		// perform on-demand backups
		logBackupHandler.performLogBackups(taskContext);

		// return item to pass it on to consume
	   return item;
	}
	
	@Override
	public List<JobTaskParameters> consume(Object item) {
		// no tasks to spawn
		return Collections.emptyList();
	}
	
	@Override
	public void afterExecution(XSBStatus status) {
		// nothing to do here, TaskExecutor.afterExecution takes care of setting final status
	}
}
