/*
 * Enables or disables database log backup on one application host through the CAL remote executor;
 * isEnable picks the enable or disable messages. getInput deep-clones the shared input for each
 * host and attaches that host's credentials. execute sends the input and marks a step-log substep
 * complete or failed. getInputCount counts the databases sent, and getSuccessIds collects those
 * reported successful. The static helpers choose an error message and list failed database names,
 * falling back to every input database when the call as a whole failed. An exception during
 * execution also sets the current task to PARTIAL.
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

public class LogBackupCommandExecutor implements CalCommandExecutor<CalObjects.LogBackupInput, CalObjects.LogBackupOutput> {
    private final HypervisorJobContext hjc;
    private final StepLogger stepLogger;
    private final CalRemoteExecutor cal;
    private final RemoteExecutorCallBack callBack;
    private final boolean isEnable;

    private final AuthService authService;
    private final SessionIdentifier sessionId;

    public LogBackupCommandExecutor(AuthService authService, HypervisorJobContext hjc, StepLogger stepLogger, SessionIdentifier sessionId, CalRemoteExecutor cal, RemoteExecutorCallBack callBack, boolean isEnable) {
        this.authService = authService;
        this.hjc = hjc;
        this.stepLogger = stepLogger;
        this.sessionId = sessionId;
        this.cal = cal;
        this.callBack = callBack;
        this.isEnable = isEnable;
    }

    @Override
    public CalObjects.LogBackupOutput execute(AppHost host, CalObjects.LogBackupInput input, List<CalObjects.UploadFile> uploadFiles) {
        // Stays null if logBackup throws, so the catch block and the return then pass null on.
        CalObjects.LogBackupOutput output = null;
        // The substep is created before the call so that success and failure both update the same
        // entry.
        StepMessage substep = stepLogger.getMessage(isEnable ? LogMessages.INFO_DB_LOG_ENABLE_SERVER : LogMessages.INFO_DB_LOG_DISABLE_SERVER, host.getName()); 
        try {
            output = cal.logBackup(host, input, callBack);
            // Failure is no output, an unsuccessful call, or any failed database inside a
            // successful call; the null check must come first because isFailedDatabase reads
            // output without checking.
            if (output == null || !output.isSuccess() || LogBackupCommandExecutor.isFailedDatabase(output)) {
                String msg = LogBackupCommandExecutor.getErrorMessage(output);
                StepMessage m;
                // The message with error detail is used only when a non-empty message could be
                // found.
                if (msg != null && !msg.isEmpty())
                    m = stepLogger.getMessage(isEnable ? LogMessages.ERROR_DB_LOG_ENABLE_SERVER_MSG : LogMessages.ERROR_DB_LOG_DISABLE_SERVER_MSG, host.getName(), LogBackupCommandExecutor.getFailedDatabaseNames(input, output), msg);
                else
                    m = stepLogger.getMessage(isEnable ? LogMessages.ERROR_DB_LOG_ENABLE_SERVER : LogMessages.ERROR_DB_LOG_DISABLE_SERVER, host.getName(), LogBackupCommandExecutor.getFailedDatabaseNames(input, output));
                m.error().toLog();
                // A reported failure marks only the substep; the task status changes only when an
                // exception is thrown.
                substep.progressFailed().toStatus();
            } else { 
            	substep.progressComplete().toStatus(); 
            }
        }
        catch (Exception e) {
            // If the exception came after logBackup returned, output is non-null, so the failed
            // names are then taken from it.
            stepLogger.getMessage(isEnable ? LogMessages.ERROR_DB_LOG_ENABLE_SERVER : LogMessages.ERROR_DB_LOG_DISABLE_SERVER, host.getName(), getFailedDatabaseNames(input, output)).error().exception(e).toLog();
            substep.progressFailed().toStatus();
            hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
        }
        return output;
    }

    @Override
    public CalObjects.LogBackupInput getInput(CalObjects.LogBackupInput oldInput, int nodeId, Instance instance, AppHost host) {
        Cloner cloner = new Cloner();
        // A deep clone lets each host's credentials be set without changing the shared input used
        // for the other hosts.
        CalObjects.LogBackupInput input = cloner.deepClone(oldInput);
        input.setAppCredentials(AppHost.AppCredential.toCal(authService, sessionId, host.getAppCredentials()));
        return input;
    }

    @Override
    public int getInputCount(CalObjects.LogBackupInput input) {
        // Counts databases across all instances; two instances with 3 and 2 databases give 5.
        int dbs = 0;
        for (CalObjects.LogBackupInput.Instance instance : input.getInstances())
            dbs = dbs + instance.getDatabases().size();
        return dbs;
    }

    @Override
    public Collection<String> getSuccessIds(CalObjects.LogBackupOutput output) {
        List<String> successDbIds = new ArrayList<>();
        // Nothing is counted unless the whole call succeeded; after that, only databases marked
        // successful add their primary key.
        if (output != null && output.isSuccess()) {
            for (CalObjects.LogBackupOutput.Instance instance : output.getInstances())
                for (CalObjects.LogBackupOutput.Database database : instance.getDatabases())
                    if (database.isSuccess())
                        successDbIds.add(database.getPrimaryKey());
        }
        return successDbIds;
    }

    /**
     * Expects a non-null output; returns true at the first failed database, and false when all
     * succeed or there are none.
     */
    public static boolean isFailedDatabase(CalObjects.LogBackupOutput output) {
        for (CalObjects.LogBackupOutput.Instance instance : output.getInstances())
            for (CalObjects.LogBackupOutput.Database database : instance.getDatabases())
                if (!database.isSuccess())
                    return true;
        return false;
    }

    public static String getErrorMessage(CalObjects.LogBackupOutput output) {
        if (output == null)
            return null;
        // The top-level message wins; otherwise the first non-empty message of a failed database
        // is used; null when neither exists.
        String msg = output.getMessage();
        if (msg != null && !msg.isEmpty())
            return msg;
        for (CalObjects.LogBackupOutput.Instance instance : output.getInstances())
            for (CalObjects.LogBackupOutput.Database database : instance.getDatabases())
                if (!database.isSuccess()) {
                    msg = database.getMessage();
                    if (msg != null && !msg.isEmpty())
                        return msg;
                }
        return null;
    }

    public static String getFailedDatabaseNames(CalObjects.LogBackupInput input, CalObjects.LogBackupOutput output) {
        List<String> names = new ArrayList<>();
        // A successful output lists only its failed databases, so with A succeeding and B failing
        // only B is named. Otherwise every database in the input is named.
        if (output != null && output.isSuccess()) {
            for (CalObjects.LogBackupOutput.Instance instance : output.getInstances())
                for (CalObjects.LogBackupOutput.Database database : instance.getDatabases())
                    if (!database.isSuccess())
                        names.add(database.getName());
        } else {
            for (CalObjects.LogBackupInput.Instance instance : input.getInstances())
                for (CalObjects.LogBackupInput.Database database : instance.getDatabases())
                    names.add(database.getName());
        }
        // The collected names are joined by Util.createCommaSeperatedList; an empty list is passed
        // as an empty array.
        return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
    }
}
