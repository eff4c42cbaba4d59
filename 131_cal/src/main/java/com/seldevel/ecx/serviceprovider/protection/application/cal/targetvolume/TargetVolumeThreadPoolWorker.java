/*
 * Runs as one pooled task that prepares a backup target volume for a single source instance. The
 * key for the volume comes from the instance, task context and job group name. Under a class-wide
 * lock, the worker reuses the handler already registered for that key and job session, or creates
 * and registers one. It then sets up the volume and records the handler and key on the same
 * TargetVolumeInfo it was given.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume;

import com.seldevel.ecx.serviceprovider.protection.application.cal.ApplicationCalUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupProtectionHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler.TargetOptions;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.TargetVolumeThreadPool.TargetVolumeInfo;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The pool fetches this bean by name, passing the TargetVolumeInfo as constructor argument;
 * prototype scope gives each submission its own worker and state.
 */
@Component("appProtectionTargetVolumeWorkerBean")
@Scope("prototype")
public class TargetVolumeThreadPoolWorker implements Callable<TargetVolumeInfo>{
	
	private TargetVolumeInfo targetVolumeInfo;
	private TaskContext taskContext;
	
	@Autowired
	private ApplicationCalUtils applicationCalUtils;

	public TargetVolumeThreadPoolWorker(TargetVolumeInfo targetVolumeInfo) {
		this.targetVolumeInfo = targetVolumeInfo;
	}

	@Override
	public TargetVolumeInfo call() throws Exception {
		// Must run first: taskContext is null until init copies it, and the next lines dereference
		// it.
		init();		
		
		SourceInstanceInfo sourceInstance = targetVolumeInfo.getSourceInstance();
		String jobGroupName 			  = targetVolumeInfo.getJobGroupName();
		int count 						  = targetVolumeInfo.getCount();
		Collection<String> allowedIps     = targetVolumeInfo.getAllowedIps();
		
		String targetVolumePk = Utils.getBliBackupTargetVolumePk(sourceInstance, taskContext, jobGroupName);

		BackupTargetVolumeHandler targetVolumeHandler = null;
		String sessionId = taskContext.getJobsessionContext().getSessionId().toString();
		// The lookup and the registration form one atomic step, so two workers with the same key
		// and session cannot each create and register a separate handler.
		synchronized (BliBackupProtectionHandler.class) {
			targetVolumeHandler = TargetVolumeSharingHandler.getBackupTargetVolumeHandler(targetVolumePk, sessionId);

			if (targetVolumeHandler == null) {
				targetVolumeHandler = applicationCalUtils.getTargetVolumeHandler(sourceInstance,
						"backup", taskContext);
				TargetVolumeSharingHandler.addBackupTargetVolumeHandler(targetVolumePk, 
						sessionId, targetVolumeHandler);
			}
		}
		
		
		TargetOptions targetOptions = new TargetOptions(0L, count, false, allowedIps, targetVolumePk, Collections.<String>emptySet());
		targetVolumeHandler.setupTargetVolume(targetOptions, taskContext);

		// Results go onto the caller's own object, so they stay readable even when the pool
		// ignores the returned future.
		targetVolumeInfo.setBackupTargetVolumeHandler(targetVolumeHandler);
		targetVolumeInfo.setTargetVolumePk(targetVolumePk);
		return targetVolumeInfo;
	}
	
	private void init() {
		taskContext = targetVolumeInfo.getTaskContext();		
		Utils.setJobsessionMarkers(targetVolumeInfo.getTaskContext());
	}
}
