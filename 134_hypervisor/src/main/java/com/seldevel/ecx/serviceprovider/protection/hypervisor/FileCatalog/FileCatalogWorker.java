/*
 * Runs file catalog discovery for one VM as a Callable, meant for the handler's thread pool. The
 * constructor rejects missing info or VM info, and Spring injects the executor after construction.
 * call first tags the thread's log output with job ids from the task context. It then runs
 * discovery through the executor and writes success or failure onto the VM info's completion flag.
 * Exceptions thrown during discovery are caught and recorded as failure, and the same info object
 * is returned either way. cancelFileCatalogForVm passes a cancel request on to the executor.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A worker that invokes the file catalog discovery process for a VM.
 *
 */
@Component("FileCatalogWorker")
@Scope("prototype")
public class FileCatalogWorker implements Callable<FileCatalogInfo> {
	
	/**
	 * Field injection happens after the constructor returns, so the executor cannot be used inside
	 * the constructor.
	 */
	@Autowired(required = true)
	FileCatalogExecutor fileCatalogExecutor;
	
	/**
	 * Set once by the constructor and returned from call, so the caller gets back the object it
	 * passed in, now updated.
	 */
	FileCatalogInfo fileCatalogInfo;
	
	private static final Logger logger = LoggerFactory.getLogger(FileCatalogWorker.class);

	
	/**
	 * Throws XSBException when the info or its VM info is null; FileCatalogWorkerFactory passes
	 * the info in as this constructor's argument.
	 */
	public FileCatalogWorker(FileCatalogInfo fileCatalogInfo) {
		if (fileCatalogInfo == null || fileCatalogInfo.getVmInfo() == null) {
				throw new XSBException(LogUtil.getMessage(null,LogMessages.FILE_CATALOG_EXECUTOR_PARAMETER_MISSSING));
		}
		this.fileCatalogInfo=fileCatalogInfo;
	}
	
	/**
	 * 
	 * @return FileCatalogExecutor object
	 */
	public FileCatalogExecutor  getFileCatalogExecutor() {
		return fileCatalogExecutor;
	}
	

	/**
	 * Runs the file catalog discovery from the thread pool and returns the
	 * catalog info with the discovery status set on its VM info.
	 * 
	 * @return fileCatalogInfo object
	 */
	@Override
	public FileCatalogInfo call() throws Exception {
		
		try{
			// Markers are set first so that the progress and failure lines logged afterwards carry
			// this job's ids.
			setJobsessionMarkers();
			
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,LogMessages.FILE_DISCOVERY_PROGRESS_VM.toString(), this.fileCatalogInfo.getVmInfo().getName());
			
			fileCatalogExecutor.vmFileCatalogDiscover(fileCatalogInfo);
			
			// Null results count as completed; when results exist, any status other than COMPLETED
			// marks the VM as not completed.
			if (fileCatalogExecutor.getFileDiscoverResults() != null) {
				if (fileCatalogExecutor.getFileDiscoverResults().getDiscoveryStatus() != XSBStatus.COMPLETED) {
					this.fileCatalogInfo.getVmInfo().setFileCatalogDiscoveryCompleted(false);
				}
				else {
					this.fileCatalogInfo.getVmInfo().setFileCatalogDiscoveryCompleted(true);
				}
			}
			else {
				this.fileCatalogInfo.getVmInfo().setFileCatalogDiscoveryCompleted(true);
			}
		}
		catch(Exception e){			
			// The stack trace goes to the class logger, and the localized message goes to the job
			// log alongside the VM name.
			logger.info("File cataloging failed", e);			
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,LogMessages.FILE_CATALOG_DISCOVERY_FAILED_VM.toString(), this.fileCatalogInfo.getVmInfo().getName(),e.getLocalizedMessage());
			this.fileCatalogInfo.getVmInfo().setFileCatalogDiscoveryCompleted(false);
		}		
        return fileCatalogInfo;
	
	}
	
	/**
	 * Cancels the file catalog processing for this VM
	 */
	public void cancelFileCatalogForVm() {
	
		// Guards against the executor not having been injected.
		if(fileCatalogExecutor != null){
			fileCatalogExecutor.cancelFileCatalog();			
		}
		
	}
	
	/**
	 * Set the jobsession markers based on the values from the task context
	 * 
	 *  
	 */
	private void setJobsessionMarkers() {
		String jobsessionId = null;
		String taskId = null;
		String policyId = null;
		String jobId = null;

		// Get the job information and set the markers
		TaskContext tc = fileCatalogInfo.getTaskContext();

		// With no task context, setJobMarkers is not called at all.
		if (tc != null) {
			if (tc.getSessionId() != null)
				jobsessionId = tc.getSessionId().toString();

			if (tc.getTaskId() != null)
				taskId = tc.getTaskId().toString();

			JobsessionContext sc = tc.getJobsessionContext();
			if (sc != null) {
				if (sc.getPolicySnapshot() != null
						&& sc.getPolicySnapshot().getId() != null)
					policyId = sc.getPolicySnapshot().getId().toString();

				if (sc.getJobId() != null)
					jobId = sc.getJobId();
			}
			// Any id that could not be found is passed as null.
			LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
		}
	}
}
