package com.seldevel.ecx.catalog.restore.restoration.job;

import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.domain.error.RestoreFailedException;
import com.seldevel.ecx.catalog.restore.restoration.Restorer;
import com.seldevel.ecx.catalog.restore.restoration.job.factory.DefaultJobFactory;
import com.seldevel.ecx.catalog.restore.restoration.job.factory.JobFactory;
import com.seldevel.ecx.catalog.restore.restoration.job.factory.PolicyFactory;
import com.seldevel.ecx.catalog.restore.restoration.name.DefaultNameGenerator;
import com.seldevel.ecx.catalog.restore.restoration.name.NameGenerator;
import com.seldevel.ecx.catalog.restore.restoration.rest.RestCallFailedException;
import com.seldevel.ecx.catalog.restore.restoration.rest.RestoreRestClient;
import com.syncsort.dp.xsb.job.domain.Job;
import com.syncsort.dp.xsb.service.policy.domain.Policy;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Service for carrying out the restore of a restore point by creating and starting a restore job.
 * 
 */
public class JobRestorer implements Restorer {
	private static final Logger logger = LoggerFactory.getLogger(JobRestorer.class);
	
	private final RestoreRestClient client;
	private final NameGenerator nameGenerator;
	private final PolicyFactory policyFactory;
	private final JobFactory jobFactory;
	
	public JobRestorer(RestoreRestClient client, NameGenerator nameGenerator, PolicyFactory policyFactory, JobFactory jobFactory){
		this.client = Objects.requireNonNull(client);
		this.nameGenerator = Objects.requireNonNull(nameGenerator);
		this.policyFactory = Objects.requireNonNull(policyFactory);
		this.jobFactory = Objects.requireNonNull(jobFactory);
	}
	
	public JobRestorer(RestoreRestClient restClient, PolicyFactory policyFactory){
		this(restClient, new DefaultNameGenerator(), policyFactory, new DefaultJobFactory());
	}
	
	@Override
	public void restore(RestorePointSource source, RestorePoint restorePoint, RestoreOptions options) {
		// Checked before any REST call, so bad input creates nothing.
		Objects.requireNonNull(source);
		Objects.requireNonNull(restorePoint);
		Objects.requireNonNull(options);
		
		IdentifiableResource policy = createPolicy(source, restorePoint, options);
		IdentifiableResource job = createJob(policy);
		
		startJob(policy, job);
	}
	
	/**
	 * Creates the restore policy.
	 * 
	 * @param source the restore point source
	 * @param restorePoint the restore point to restore
	 * @param options the restore options
	 * @return an {@link IdentifiableResource} describing the created policy
	 */
	private IdentifiableResource createPolicy(RestorePointSource source, RestorePoint restorePoint, RestoreOptions options) {
		try {
			// The policy name is derived from the current time in milliseconds.
			String name = nameGenerator.generate(System.currentTimeMillis());
			Policy policy = policyFactory.create(name, source, restorePoint, options);
			
			ResponseEntity<IdentifiableResource> response = client.createPolicy(policy);
			
			// check if the policy was created successfully
			final HttpStatus statusCode = response.getStatusCode();
			// Only 201 counts as success; any other status becomes a RestCallFailedException.
			if(!statusCode.equals(HttpStatus.CREATED)){
				logger.error("Failed to create restore policy \"" + name + "\" (response code: " + statusCode.toString() + ").");
				throw new RestCallFailedException(HttpStatus.CREATED, statusCode);
			}
			
			logger.info("Created restore policy \"" + name + "\".");
			return response.getBody();
		} catch (Exception e) {
			throw new RestoreFailedException("Failed to create policy.", e);
		}
	}

	/**
	 * Creates the restore job.
	 * 
	 * @param policy the policy that was created
	 * @return an {@link IdentifiableResource} describing the created job
	 */
	private IdentifiableResource createJob(IdentifiableResource policy) {
		try {
			// The job takes the created policy's name and is linked by its ID.
			String name = policy.getName();
			String policyId = policy.getId();
			Job job = jobFactory.create(name, policyId);
			
			ResponseEntity<IdentifiableResource> response = client.createJob(job);
			
			final HttpStatus statusCode = response.getStatusCode();
			if(!statusCode.equals(HttpStatus.CREATED)){
				throw new RestCallFailedException(HttpStatus.CREATED, statusCode);
			}
			
			return response.getBody();
		} catch (Exception e) {
			// The policy already exists, so it is deleted before the failure is reported.
			try {
				deletePolicy(policy.getId());
			} catch (RestoreFailedException rollbackFailure) {
				rollbackFailure.addSuppressed(e);
				throw rollbackFailure;
			}
			throw new RestoreFailedException("Failed to create job.", e);
		}	
	}

	/**
	 * Attempts to roll back a created policy after a later step failed.
	 * 
	 * @param id the ID of the policy to delete
	 */
	private void deletePolicy(String id) {
		try {
			client.deletePolicy(id);
		} catch (Exception e) {
			// A failed rollback propagates as its own RestoreFailedException, in place of the
			// step's exception.
			throw new RestoreFailedException("Failed to delete (rollback) policy after previous action failed.", e);
		}
	}
	
	/**
	 * Start the job after it has been created.
	 * 
	 * @param policy the policy the job was created for
	 * @param job the job to start
	 */
	private void startJob(IdentifiableResource policy, IdentifiableResource job) {
		
		try {
			ResponseEntity<IdentifiableResource> response = client.startJob(job.getId());
			
			final HttpStatus statusCode = response.getStatusCode();
			// Starting expects 200, unlike the two create calls, which expect 201.
			if(!statusCode.equals(HttpStatus.OK)){
				throw new RestCallFailedException(HttpStatus.OK, statusCode);
			}
		} catch (Exception e) {
			// Rollback deletes the policy, then the job, even when the policy delete fails. A
			// failed delete propagates with the start failure attached as suppressed.
			try {
				try {
					deletePolicy(policy.getId());
				} finally {
					deleteJob(job.getId());
				}
			} catch (RestoreFailedException rollbackFailure) {
				rollbackFailure.addSuppressed(e);
				throw rollbackFailure;
			}
			throw new RestoreFailedException("Failed to create job.", e);
		}
	}
	
	/**
	 * Attempts to roll back a created job after a later step failed.
	 * 
	 * @param id the ID of the job to delete
	 */
	private void deleteJob(String id) {
		try {
			client.deleteJob(id);
		} catch (Exception e) {
			throw new RestoreFailedException("Failed to delete (rollback) job after previous action failed.", e);
		}
		
	}
}
