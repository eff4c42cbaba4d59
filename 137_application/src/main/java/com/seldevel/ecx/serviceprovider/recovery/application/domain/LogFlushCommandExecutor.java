/*
 * Runs a log flush on one application host through the CAL remote executor and reports the outcome
 * as a step message. execute counts the run as successful only when the output exists, reports
 * success and lists no failed database. Otherwise it logs an error that names the failed databases
 * and, when one can be found, the first non-empty error text. getInput makes a separate input for
 * each host by deep-cloning a shared input and setting that host's credentials on the copy.
 * getInputCount and getSuccessIds count the requested databases and collect the keys of the
 * flushed ones, and the static helpers build the failure details.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalCommandExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.rits.cloning.Cloner;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LogFlushCommandExecutor implements
		CalCommandExecutor<CalObjects.LogFlushInput, CalObjects.LogFlushOutput> {
	private final HypervisorJobContext hjc;
	private final StepLogger stepLogger;
	private final CalRemoteExecutor cal;
	private final RemoteExecutorCallBack callBack;
	private final AuthService authService;
	private final SessionIdentifier sessionId;

	public LogFlushCommandExecutor(AuthService authService, HypervisorJobContext hjc,
			StepLogger stepLogger, SessionIdentifier sessionId, CalRemoteExecutor cal, RemoteExecutorCallBack callBack) {
		this.authService = authService;
		this.hjc = hjc;
		this.stepLogger = stepLogger;
		this.sessionId = sessionId;
		this.cal = cal;
		this.callBack = callBack;
	}

	@Override
	public CalObjects.LogFlushOutput execute(AppHost host, CalObjects.LogFlushInput input,
			List<CalObjects.UploadFile> uploadFiles) {
		// Stays null if logFlush throws, so the catch block's getFailedDatabaseNames falls back to
		// naming every database in the input.
		CalObjects.LogFlushOutput output = null;
		// Created before the call so that the success branch, the failure branch and the catch
		// block all update the same per-host substep.
		final StepMessage substep = stepLogger.getMessage(
				LogMessages.INFO_DB_LOG_FLUSH_SERVER,
				new Object[] { host.getName() });

		try {
			output = cal.logFlush(host, input, callBack);

			// isFailedDatabase is only reached for a non-null output, since it walks the output
			// without a null check; e.g. a successful output with databases A ok and B failed
			// still takes the else branch.
			if (output != null && output.isSuccess()
					&& !isFailedDatabase(output)) {
				substep.progressComplete().toStatus();
			} else {
				String msg = getErrorMessage(output);
				final StepMessage failedMessage;
				// Picks the message variant that carries the error text; a null or empty text uses
				// the variant with only the host and database names.
				if ((msg != null) && (!msg.isEmpty())) {
					failedMessage = stepLogger.getMessage(
							LogMessages.ERROR_DB_LOG_FLUSH_SERVER_MSG,
							new Object[] { host.getName(),
									getFailedDatabaseNames(input, output), msg });
				} else {
					failedMessage = stepLogger.getMessage(
							LogMessages.ERROR_DB_LOG_FLUSH_SERVER,
							new Object[] { host.getName(),
									getFailedDatabaseNames(input, output) });
				}

				failedMessage.error().toLog();
				substep.progressFailed().toStatus();
			}

		} catch (Exception e) {
			stepLogger
					.getMessage(
							LogMessages.ERROR_DB_LOG_FLUSH_SERVER,
							new Object[] { host.getName(),
									getFailedDatabaseNames(input, output) })
					.error().exception(e).toLog();
			substep.progressFailed().toStatus();
			// Only a thrown exception marks the whole task PARTIAL; a failure reported in the
			// output marks only this host's substep as failed.
			hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
		}

		// Returned even on failure, so callers can get an unsuccessful output or null.
		return output;
	}

	/**
	 * Creates a deep copy of the given CAL input and adds the application
	 * credentials of the given host to it.
	 * 
	 * @param oldInput
	 *            the input that contains the instances and their corresponding
	 *            databases whose logs should be flushed by the Cal.
	 * @param nodeId
	 *            the node id
	 * @param appInstance
	 *            the application instance
	 * @param host
	 *            the application host whose credentials are added.
	 * @return Generated CAL input with appCred details
	 */
	@Override
	public CalObjects.LogFlushInput getInput(CalObjects.LogFlushInput oldInput, int nodeId,
			Instance appInstance, AppHost host) {
		Cloner cloner = new Cloner();
		// The deep clone leaves oldInput untouched, so one shared input can be reused for several
		// hosts.
		CalObjects.LogFlushInput input = cloner.deepClone(oldInput);
		input.setAppCredentials(AppHost.AppCredential
				.toCal(authService, sessionId, host.getAppCredentials()));
		return input;
	}

	@Override
	public int getInputCount(CalObjects.LogFlushInput input) {
		// Counts databases, not instances; e.g. instances with 3 and 1 databases give 4.
		int dbs = 0;
		for (CalObjects.LogFlushInput.Instance instance : input.getInstances()) {
			dbs += instance.getDatabases().size();
		}
		return dbs;
	}

	@Override
	public Collection<String> getSuccessIds(CalObjects.LogFlushOutput output) {
		List<String> successDbIds = new ArrayList<String>();
		// A null or unsuccessful output yields an empty list even if single databases in it report
		// success.
		if (output != null && output.isSuccess()) {
			for (CalObjects.LogFlushOutput.Instance instance : output.getInstances()) {
				for (CalObjects.LogFlushOutput.Database database : instance.getDatabases()) {
					if (database.isSuccess()) {
						successDbIds.add(database.getPrimaryKey());
					}
				}
			}
		}
		return successDbIds;
	}

	public static boolean isFailedDatabase(CalObjects.LogFlushOutput output) {

		// Returns true at the first failed database; an output with no instances or databases
		// counts as not failed.
		for (CalObjects.LogFlushOutput.Instance instance : output.getInstances()) {
			for (CalObjects.LogFlushOutput.Database database : instance.getDatabases()) {
				if (!database.isSuccess())
					return true;
			}
		}
		return false;
	}

	/**
	 * Order of lookup: the output-level message first, then the first non-empty message of a
	 * failed database, else null.
	 */
	public static String getErrorMessage(CalObjects.LogFlushOutput output) {
		if (output == null) {
			return null;
		}

		// Some error messages may be populated in the output message level
		String msg = output.getMessage();
		if (msg != null && !msg.isEmpty()) {
			return msg;
		}

		for (CalObjects.LogFlushOutput.Instance instance : output.getInstances()) {
			for (CalObjects.LogFlushOutput.Database database : instance.getDatabases()) {
				if (!database.isSuccess()) {
					msg = database.getMessage();
					if (msg != null && !msg.isEmpty()) {
						return msg;
					}
				}
			}
		}
		return null;
	}

	public static String getFailedDatabaseNames(CalObjects.LogFlushInput input,
			CalObjects.LogFlushOutput output) {
		List<String> names = new ArrayList<String>();
		// Only a successful output can tell failed databases apart; a null or unsuccessful one
		// names every database from the input, e.g. input A, B with null output gives both names.
		if (output != null && output.isSuccess()) {
			for (CalObjects.LogFlushOutput.Instance instance : output.getInstances()) {
				for (CalObjects.LogFlushOutput.Database database : instance.getDatabases()) {
					if (!database.isSuccess())
						names.add(database.getName());
				}
			}
		} else {
			for (CalObjects.LogFlushInput.Instance instance : input.getInstances()) {
				for (CalObjects.LogFlushInput.Database database : instance.getDatabases()) {
					names.add(database.getName());
				}
			}
		}
		return Util.createCommaSeperatedList(names.toArray(new String[names
				.size()]));
	}
}
