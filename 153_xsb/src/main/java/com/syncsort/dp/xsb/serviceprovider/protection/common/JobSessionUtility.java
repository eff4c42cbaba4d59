package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.syncsort.dp.xsb.job.executor.JobStore;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;

/**
 * The job sessions as the maintenance jobs look at them: a job's sessions with the properties they
 * kept, whether a session's catalog data expired and whether it left catalog data at all.
 */
public class JobSessionUtility {

	private final JobStore jobStore;

	public JobSessionUtility(JobStore jobStore) {
		this.jobStore = jobStore;
	}

	/** The sessions of the job (by id), oldest first. */
	public List<JobsessionDTO> getJobsessionsForJob(String jobId) {
		List<JobsessionDTO> result = new ArrayList<JobsessionDTO>();
		for (Map<String, Object> row : jobStore.sessionsOfJob(Long.parseLong(jobId))) {
			result.add(toDTO(row));
		}
		return result;
	}

	private JobsessionDTO toDTO(Map<String, Object> row) {
		JobsessionDTO dto = new JobsessionDTO();
		dto.setId(String.valueOf(row.get("id")));
		dto.setSessionId(((Number) row.get("id")).longValue());
		dto.setJobId(String.valueOf(row.get("job_id")));
		dto.setJobName((String) row.get("job_name"));
		dto.setType((String) row.get("type"));
		dto.setStatus((String) row.get("status"));
		dto.setParams(jobStore.fromJson((String) row.get("params")));
		dto.setContextProperties(jobStore.fromJson((String) row.get("properties")));
		dto.setHasCondensed(Boolean.TRUE.equals(row.get("catalog_cleaned")));
		return dto;
	}

	/** Whether the session kept catalog statistics or properties (it cataloged something). */
	public boolean hasCatalogForJobSession(Long jobSessionId) {
		Map<String, Object> session = jobSessionId == null ? null : jobStore.getSession(jobSessionId);
		if (session == null) {
			return false;
		}
		Map<String, Object> properties = jobStore.fromJson((String) session.get("properties"));
		return properties.get("JOB_CATALOG_STATS") != null || session.get("statistics") != null;
	}

	/** Whether the session's catalog data expired (or is gone with the session). */
	public boolean isJobSessionAlreadyExpired(Long jobSessionId) {
		Map<String, Object> session = jobSessionId == null ? null : jobStore.getSession(jobSessionId);
		return session == null || Boolean.TRUE.equals(session.get("catalog_expired"));
	}
}
