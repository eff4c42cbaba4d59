package com.seldevel.ecx.service.jobcatalogbridge;

import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.RetentionInfo;

/**
 * Contract for keeping job session catalog and retention data in step with the job spec.
 * updateJobSessionRetentionByJob takes the job session id as a String, while the other id-based
 * methods take a Long, so callers must convert between the two forms. checkPolicySpec signals
 * success by returning null rather than throwing, so callers have to test its result before
 * treating a policy as valid.
 */
public interface JobSessionUpdater {

    /**
     * Updates the job session retention if needed for the set of job sessions
     */
    public void updateJobSessionCatalogInfo();

    /**
     * Inserts catalog information for the job session
     * @param session
     */
    public void maintainJobSessionCatalogInfo(JobsessionDTO session);

    /**
     * Updates job session retention if needed for all job sessions corresponding to this storage profile
     * @param storageProfileName
     */
    public void updateJobSessionRetentionByStorageProfile(String storageProfileName);

    /**
     * Updates job session retention if needed for the job with the specified job session id
     * @param jobsessionId
     */
    public void updateJobSessionRetentionByJob(String jobsessionId);

    /**
     * Gets the sub-policy type name of the job corresponding to the given job session Id
     * @param jobsessionId
     */
    public String getJobSubPolicyType(Long jobsessionId);

    /**
     * Gets the sub-policy type name of the job corresponding to the given jobsession
     * @param jobsession
     */
    public String getJobSubPolicyType(JobsessionDTO jobsession);

    /**
     * Updates the retentions in the job session if they have been changed from the job spec
     * First, updates the daily, weekly, monthly, and then updates the archive retention days
     * in the job session as needed, so it matches the job_spec
     * @param jobsessionId
     */
    public JobsessionDTO updateJobSessionRetention(Long jobsessionId);

    /**
     * Gets the job session retention across daily, weekly, monthly and
     * archive for the job session Id
     * @param jobsessionId session id
     */
    public RetentionInfo getJobSessionRetention(Long jobsessionId);

    /**
     * Gets the job session retention across daily, weekly, monthly and
     * archive for the job session
     * @param js
     */
    public RetentionInfo getJobSessionRetention(JobsessionDTO js);

    /**
     * Checks the policy spec for the given policy, host name and model name
     * @param policyName name of the policy
     * @param hostname name of the Host
     * @param modelname host model name
     * @return error message if there is an error, otherwise null
     */
    public String checkPolicySpec(String policyName,String hostname,String modelname);

}
