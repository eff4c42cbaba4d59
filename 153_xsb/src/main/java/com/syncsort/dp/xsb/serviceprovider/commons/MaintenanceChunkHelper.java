/*
 * Lists policies through JobManager and turns each one into a Policies.Policy DTO. For one policy,
 * it gets the expired-catalog sessions from JobStore and deletes each session's objects from every
 * type of every provider context. A session is marked cleaned only when all of its deletions
 * succeed. Any failure makes the whole task FAILED, but the loop goes on to the remaining types
 * and sessions.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.JobManager;
import com.syncsort.dp.xsb.job.executor.JobStore;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies;

/**
 * Catalog maintenance of the inventory jobs: lists a provider's catalog policies and, per policy,
 * deletes from the providers' catalogs the objects recorded by that policy's job sessions whose catalog
 * expired (jobsession action "expirecatalog"). The outcome goes to the task property
 * "CLEANUP_TASK_STATUS".
 */
@Component
public class MaintenanceChunkHelper {

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkHelper.class);

	public static final String CLEANUP_TASK_STATUS = "CLEANUP_TASK_STATUS";

	@Autowired
	private JobManager jobManager;

	@Autowired
	private JobStore jobStore;

	/** The policies of the service (serviceId, else the policy type name); a mutable list. */
	public List<Policies.Policy> getPolicies(String serviceId, String policyTypeName, UserContext userContext) {
		List<Map<String, Object>> found = jobManager.listPolicies(serviceId);
		// Falls back to the policy type name only when serviceId matched nothing. A null type name
		// keeps the empty result.
		if (found.isEmpty() && policyTypeName != null) {
			found = jobManager.listPolicies(policyTypeName);
		}
		List<Policies.Policy> policies = new ArrayList<Policies.Policy>();
		for (Map<String, Object> policy : found) {
			policies.add(jobManager.toDTO(policy, Policies.Policy.class));
		}
		return policies;
	}

	public void cleanup(Policies.Policy policy, List<MaintenanceProviderContext> contexts, TaskContext taskContext) {
		XSBStatus status = XSBStatus.COMPLETED;
		Map<?, ?> p = jobManager.toDTO(policy, Map.class);
		Object id = p.get("id");
		if (id != null) {
			// The policy id is read back from the policy's map form and parsed as a long. A policy
			// with no id skips the cleanup but still records COMPLETED.
			for (Map<String, Object> session : jobStore.expiredCatalogSessions(Long.parseLong(id.toString()))) {
				Object sessionId = session.get("id");
				// Builds a JSON filter matching sessionId exactly. For example, session 17 gives
				// [{"property":"sessionId","value":17,"op":"="}]. The session id must be a Number,
				// or the cast throws.
				String filter = "[{\"property\":\"sessionId\",\"value\":" + ((Number) sessionId).longValue()
						+ ",\"op\":\"=\"}]";
				boolean cleaned = true;
				for (MaintenanceProviderContext context : contexts) {
					for (Object type : context.getTypes().values()) {
						try {
							// Each value of getTypes is cast to DTOProviderBase and passed as the
							// kind of object to delete, with a null copy type.
							context.delete((DTOProviderBase) type, filter, null);
						} catch (RuntimeException e) {
							logger.warn("Catalog cleanup of job session " + sessionId + " (" + type.getClass().getSimpleName()
									+ ") failed: " + e.getMessage());
							cleaned = false;
							status = XSBStatus.FAILED;
						}
					}
				}
				// A session with any failed deletion is left unmarked.
				if (cleaned) {
					jobStore.setSessionCatalogCleaned(((Number) sessionId).longValue());
					logger.info("Catalog entries of job session {} removed", sessionId);
				}
			}
		}
		// Set once, after all sessions are done, so it reads FAILED if any deletion in any session
		// failed.
		taskContext.setProperty(CLEANUP_TASK_STATUS, status);
	}
}
