package com.seldevel.ecx.serviceprovider.jobObserver.observer.utils;

import com.syncsort.dp.xsb.job.TaskContext;

public class jobUpdaterUtils {

	/**
	 * The pk is jobId + "_" + sessionId. For example, job "1005" with session 42 gives "1005_42".
	 */
	public static String getJobPKForObserverService(TaskContext taskContext) {
		String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
		String jobKey = taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;
		return jobKey;
	}

	public static String getJobPKForObserverService(String jobId,String jobSessionId) {
		String jobKey = jobId + "_" + jobSessionId;
		return jobKey;
	}
	
	public static String getJobIdFromJobPk(String jobPK) {
		if(jobPK!=null) {
			// Assumes jobId contains no "_". Otherwise only the part before the first "_" comes
			// back.
			String[] jobInfo = jobPK.split("_"); //jobId is the first element in the array, jobSessionId is second element.
			return jobInfo[0];
		}
		return null;
	}
	
	public static String getJobSessionIdFromJobPk(String jobPK) {
		if(jobPK!=null) {
			String[] jobInfo = jobPK.split("_"); //jobId is the first element in the array, jobSessionId is second element.
			// A pk with no "_" throws ArrayIndexOutOfBoundsException here.
			return jobInfo[1];
		}
		return null;
	}
}
