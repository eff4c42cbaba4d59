/*
 * Recovery job step that blocks until another job session, whose id the recovery context reports
 * as pending, has finished. run opens a session on the local REST service for the job's user and
 * polls the pending session's status every five seconds. For a PARTIAL session it also reads the
 * task list. The nested Session, Task and Tasks classes are the JSON shapes those responses map
 * into. The loop ends on completion or when the job is cancelling. A failed state raises
 * RecoveryJobException, and in every case the REST session is deleted and the step logger exited.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("waitForSessionStep")
@Scope("prototype")
public class WaitForSessionStep implements RecoveryJobStep<RecoveryJobContext> {
	private static final Logger logger = LoggerFactory.getLogger(WaitForSessionStep.class);
	private static final String	SESSION_URL	= "http://localhost:8082/api/endeavour/jobsession/";
	private	StepLogger	stepLogger;

	@Autowired
	private AuthService authService;

	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_WAITFORSESSION;
	}
	@Override
	public String getStepName(JobsessionContext jc, RecoveryJobContext rjc) {
		return LogUtil.getMessage(null, getStepID());
	}

	@Override
	public boolean isProgress() {
		return false;
	}

	@Override
	public void run(JobsessionContext jc, RecoveryJobContext rjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
		// A fresh step logger is made on each run; begin and end are logged only when a session is
		// pending, but exit always runs in the finally block.
		this.stepLogger = slf.createStepLogger(logger, getStepID());
		SessionIdentifier sessionId = null;
		
		try {
			Long pendingSession = rjc.getPendingSession();
			
			if (pendingSession != null) {
				this.stepLogger.begin();

				// Create a session to XSB
				sessionId = Util.createSession(authService, rjc.getUserId());

				// Wait for the session to complete, every 5 seconds
		        String sessionUrl = SESSION_URL + pendingSession;
				
				boolean isSessionCompleted = false;
				// The sleep comes before each poll, so the first status check happens about five
				// seconds in; a cancelling job leaves the loop without error and still logs end.
				while (!isSessionCompleted && !rjc.isCancelling()) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ie) {
					}
					
					Session session = Util.getRestObject(sessionId, sessionUrl, Session.class);
					isSessionCompleted = session.isCompleted();
					
					/*
					 * Running or completed: just keep looping or exit.
					 * Other states: if partial, look at the tasks that make up the session.
					 * The last (main) task must have completed, otherwise do not wait.
					 */
					if (!session.isRunning() && !isSessionCompleted) {
						// A PARTIAL session counts as complete only when the last entry in its
						// task list is COMPLETED. An empty task list, or any other non-running
						// state, counts as incomplete and fails the step.
						if (session.isPartial()) {
							Tasks tasks = Util.getRestObject(sessionId, session.getLinks().getTasks(), Tasks.class);
							if (!tasks.getTasks().isEmpty()) {
								Task lastTask = tasks.getTasks().get(tasks.getTasks().size() - 1);
								if (lastTask.isCompleted()) {
									isSessionCompleted = true;
								}
							}
						}
						if (!isSessionCompleted) {
							// After the last poll, it was not complete
							stepLogger.getMessage(LogMessages.ERROR_WAITFORSESSION_SESSION_DID_NOT_COMPLETE, session.getStatus()).error().toLog().toStatus();
							// Throwing here still runs the finally block, so the REST session is
							// deleted before the exception reaches the caller.
							throw new RecoveryJobException();
						}
					}
				}
				this.stepLogger.end();
			}
		} finally {
			// Cleanup the session
			Util.deleteSession(authService, sessionId);
			this.stepLogger.exit();
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class Session {
		@JsonProperty
		private String status;
		@JsonProperty
		private Links links;
		
		private static final String RUNNING = "RUNNING";
		private static final String COMPLETED = "COMPLETED";
		private static final String PARTIAL = "PARTIAL";
		
		public String getStatus() {
			return status;
		}
		
		/**
		 * Status values are compared ignoring case, e.g. "completed" matches COMPLETED; status
		 * must be present in the response or these checks fail.
		 */
		public boolean isRunning() {
			return status.equalsIgnoreCase(RUNNING);
		}
		public boolean isCompleted() {
			return status.equalsIgnoreCase(COMPLETED);
		}
		public boolean isPartial() {
			return status.equalsIgnoreCase(PARTIAL);
		}
		
		public Links getLinks() {
			return links;
		}
		
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Links {
			@JsonProperty
			private Catalog.Link tasks;

			public String getTasks() {
				return tasks.getHref();
			}
		}
	}
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class Task {
		@JsonProperty
		private String status;
		private static final String COMPLETED = "COMPLETED";

		public boolean isCompleted() {
			return status.equalsIgnoreCase(COMPLETED);
		}
	}
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class Tasks {
		@JsonProperty
		private List<Task> tasks;
		public List<Task> getTasks() {
			return tasks;
		}
	}

	@Override
	public List<String> addExtraSteps() {
		return null;
	}
}
