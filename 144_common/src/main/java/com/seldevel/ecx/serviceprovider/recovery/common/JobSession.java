package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.commons.UserContext;

/**
 * Subset of JobSessionContext
 */
public interface JobSession {

	/**
	 * @return Policy ID corresponding to this job session task
	 */
	String getPolicyId();

	/**
	 * @return Job ID corresponding to this job session task
	 */
	String getJobId();

	/**
	 * @return Session ID corresponding to this job session task
	 */
	long getSessionId();

	/**
	 * Checks if job is cancelling
	 * 
	 * @return true if the session that is executing this action has been
	 *         cancelled
	 */
	boolean isCancelling();

	/**
	 * 
	 * @return true if the session that is executing this action is ending
	 */
	boolean isEnding();

	/**
	 * sets the session ending status
	 * 
	 * @param ending
	 *            ending status
	 */
	void setEnding(boolean ending);

	/**
	 * @return authorization context for running user
	 */
	UserContext getUserContext();

	/**
	 * @return display Name of this jobsession
	 */
	String getPolicyName();

	/**
	 * @return session start time
	 */
	long getSessionStartTime();

}
