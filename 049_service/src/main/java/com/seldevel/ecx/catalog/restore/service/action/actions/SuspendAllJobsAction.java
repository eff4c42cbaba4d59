/*
 * Restore action that calls the REST client to suspend all jobs, but only when the options request
 * it. It treats any response status other than 200 OK as a failure. When the option is off, it
 * does nothing.
 */
package com.seldevel.ecx.catalog.restore.service.action.actions;

import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;
import com.seldevel.ecx.catalog.restore.restoration.rest.RestoreRestClient;
import com.seldevel.ecx.catalog.restore.service.action.RestoreAction;
import com.seldevel.ecx.catalog.restore.service.action.RestoreActionFailedException;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class SuspendAllJobsAction implements RestoreAction {
	private final static Logger logger = LoggerFactory.getLogger(SuspendAllJobsAction.class);

	private final RestoreRestClient client;

	public SuspendAllJobsAction(RestoreRestClient client) {
		this.client = Objects.requireNonNull(client);
	}

	@Override
	public String getName() {
		return "Suspend all jobs";
	}

	@Override
	public void execute(RestoreOptions options) {
		Objects.requireNonNull(options);

		try {
			if (options.suspendAllJobs()) {
				ResponseEntity<Object> response = client.suspendAllJobs();
				HttpStatus statusCode = response.getStatusCode();
				// Only an exact 200 counts as success; a 202 or a 204, for example, still throws.
				if (!statusCode.equals(HttpStatus.OK)) {
					String message = "Failed to suspend all jobs (status code: " + statusCode.toString() + ").";
					logger.warn(message);
					throw new RestoreActionFailedException(message);
				}
				logger.info("Suspended all jobs");
			}
		} catch (RestoreActionFailedException e) {
			throw e;
		} catch (Exception e) {
			throw new RestoreActionFailedException("Failed to suspend all jobs.", e);
		}
	}
}
