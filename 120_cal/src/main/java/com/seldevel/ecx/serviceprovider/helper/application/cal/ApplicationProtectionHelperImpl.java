/*
 * Runs each protection operation on a remote application server by sending a command input through
 * a RemoteExecutor session and returning the typed reply. Most methods follow one sequence: take
 * the job session id from the TaskContext, get a user session id, build connection parameters,
 * pick the executor, create an ApplicationCallBack, add common properties, createSession and exec.
 * A finally block then calls removeSession and destroys the user session id. backup and snapshot
 * also attach Azure registration info and fetch a backup document when a path is given.
 * truncateLog instead runs only on Windows, logs and swallows failures, and creates no user
 * session id.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogTruncationResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlBackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemCredentials;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The ApplicationProtectionHelperImpl performs all the common tasks/framework
 * functionality for application plugins
 * 
 *
 */
@Component
@Scope("prototype")
public class ApplicationProtectionHelperImpl implements ApplicationProtectionHelper {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationProtectionHelperImpl.class);
    
    /**
     * Injected collaborators: messageSource resolves log messages and is handed to every callback,
     * applicationUtils supplies sessions, credentials, connection parameters and executors, and
     * jobObserverHandler is passed only to the backup callback.
     */
    @Autowired private EnumMessageSource messageSource;
    @Autowired private ApplicationUtils applicationUtils;
    @Autowired private JobObserverHandler jobObserverHandler;
    
    @Override
    public EnableLogBackupOutput enableLogBackup(AppServer appServer, EnableLogBackupInput input, TaskContext taskContext) {
        EnableLogBackupOutput backupOutput = null;
        // Two ids are used: the job session id comes from the task, while the user session id is
        // obtained separately and must be released with destroyUserSessionId once the call ends.
        String jobSesssionId = taskContext.getSessionId().toString();
        String userSessionId = applicationUtils.getUserSessionId(taskContext);
        RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource);
        // System credentials are set on the input before exec; enableLogBackup and logBackup are
        // the only methods here that attach them.
        SystemCredentials systemCredentials = applicationUtils.getSystemCredentials(appServer, taskContext);
        Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, jobSesssionId, userSessionId);
        input.setSystemCredential(systemCredentials);
        // The session is created before the try block, so the cleanup in finally only applies once
        // createSession has returned.
        remoteExecutor.createSession(connParams);
        try {
       	 // addCommonProperties receives the user session id, so it must run before the finally
       	 // block destroys that id.
       	 applicationUtils.addCommonProperties(appServer, input, userSessionId);
       	 backupOutput =  remoteExecutor.exec(input, EnableLogBackupOutput.class, appCallBack);
        } finally {
            // Cleanup runs whether exec returns or throws; there is no catch, so any exception
            // from exec reaches the caller after the session is removed.
            remoteExecutor.removeSession();
            applicationUtils.destroyUserSessionId(userSessionId);
        }
        return backupOutput;
    }
    
    /**
     * Same sequence as enableLogBackup, including attaching system credentials, but the reply is
     * read as LogBackupOutput.
     */
    @Override
    public LogBackupOutput logBackup(AppServer appServer, LogBackupInput input, TaskContext taskContext) {
        LogBackupOutput backupOutput = null;
        String jobSesssionId = taskContext.getSessionId().toString();
        String userSessionId = applicationUtils.getUserSessionId(taskContext);
        RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource);
        SystemCredentials systemCredentials = applicationUtils.getSystemCredentials(appServer, taskContext);
        Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, jobSesssionId, userSessionId);
        input.setSystemCredential(systemCredentials);
        remoteExecutor.createSession(connParams);
        try {
            applicationUtils.addCommonProperties(appServer, input, userSessionId);
       	 backupOutput =  remoteExecutor.exec(input, LogBackupOutput.class,  appCallBack);
        } finally {
            remoteExecutor.removeSession();
            applicationUtils.destroyUserSessionId(userSessionId);
        }
        return backupOutput;
    }
   

    /**
     * Same sequence as logBackup except that no system credentials are set on the input.
     */
    @Override
    public LogPurgeOutput purgeLog(AppServer appServer, LogPurgeInput input, TaskContext taskContext){
        String jobSesssionId = taskContext.getSessionId().toString();
        String userSessionId = applicationUtils.getUserSessionId(taskContext);
        RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, jobSesssionId, userSessionId);
        ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource);
        LogPurgeOutput logPurgeOutput = null;
        remoteExecutor.createSession(connParams);
        try {
            applicationUtils.addCommonProperties(appServer, input, userSessionId);
            logPurgeOutput = remoteExecutor.exec(input, LogPurgeOutput.class, appCallBack);
        } finally {
            remoteExecutor.removeSession();
            applicationUtils.destroyUserSessionId(userSessionId);
        }
        return logPurgeOutput;
    }

    @Override
    public BackupOutput backup(AppServer appServer, BackupInput backupInput, TaskContext taskContext) {

        RemoteExecutor remoteExecutor = null;
        BackupOutput backupOutput = null;
        String jobSesssionId = taskContext.getSessionId().toString();
        String userSessionId = applicationUtils.getUserSessionId(taskContext);
        Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, jobSesssionId, userSessionId);
        remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        // This maps each database primary key to its location across all instances. A null
        // location becomes "" because Collectors.toMap rejects null values. When two databases have
        // the same primary key, e.g. "db1" under two instances, the first location is kept.
        Map<String, String> locationMap = backupInput.getInstances().stream().flatMap(inst -> inst.getDatabases().stream())
                .collect(Collectors.toMap(db -> db.getPrimaryKey(), db -> db.getLocation() != null ? db.getLocation() : "",
                        (first, second) -> first));
        // With an empty instance list the location map is empty and progress is reported as
        // unsupported.
        boolean progressSupported = isProgressUpdateSupported(backupInput.getInstances());
        logger.info("Progress update supported:"+progressSupported);
        // Unlike the other operations, this callback also gets the job observer, the server, the
        // location map and the progress flag.
        ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource, jobObserverHandler, appServer,
                locationMap, progressSupported);
        backupInput.setAzureRegistrationInfo(Utils.getAzureRegistrationInfo(appServer));
        try {
        	// Here common properties are added and the session is created inside the try, so a
        	// failure in either still reaches the cleanup in finally.
        	applicationUtils.addCommonProperties(appServer, backupInput, userSessionId);
            remoteExecutor.createSession(connParams);
            
            backupOutput = remoteExecutor.exec(backupInput, BackupOutput.class,  appCallBack);
            // The backup document is fetched through the same executor while its session is still
            // open, before finally removes it; an empty or null path leaves the field null.
            backupOutput.setBackupDocumetFile(getBackupDocumentIfRequired(backupInput.getBackupDocumentPath(), remoteExecutor));

        } finally {
            remoteExecutor.removeSession();
            applicationUtils.destroyUserSessionId(userSessionId);
        }

        return backupOutput;
    }

       
	/**
	 * Decides from the application type of the first instance whether progress updates are supported
	 */
	private boolean isProgressUpdateSupported(List<InstanceInputInfo> instanceInputInfos) {
		
		// A null list counts as supported.
		if (instanceInputInfos == null) {
			return true;
		}
		// Only the first instance is examined, because both branches inside the loop return on the
		// first pass; an empty list falls through to false.
		for (InstanceInputInfo instanceInputInfo : instanceInputInfos) {
				  
			  String applicationType  = instanceInputInfo.getApplicationType();
			  // APPLICATION_TYPES_NO_PROGRESS_UPDATE is an empty array, so contains is false for
			  // every type; for example instances [office365, file] give true on the first
			  // element.
			  if (Arrays.asList(ApplicationHelperConstants.APPLICATION_TYPES_NO_PROGRESS_UPDATE).contains(applicationType)) {
				  return false;
			  }
			  return true;
		      
		}
		return false;
	}    
    /**
     * Same flow as backup, including Azure info and document retrieval, but with the plain
     * callback and no location map or progress flag.
     */
    @Override
    public SnapshotOutput snapshot(AppServer appServer, SnapshotInput snapshotInput, TaskContext taskContext) {

        RemoteExecutor remoteExecutor = null;
        SnapshotOutput snapshotOutput = null;
        String jobSesssionId = taskContext.getSessionId().toString();
        String userSessionId = applicationUtils.getUserSessionId(taskContext);
        Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, jobSesssionId, userSessionId);
        remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        snapshotInput.setAzureRegistrationInfo(Utils.getAzureRegistrationInfo(appServer));
        ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource);
        try {
            applicationUtils.addCommonProperties(appServer, snapshotInput, userSessionId);
            remoteExecutor.createSession(connParams);
            snapshotOutput = remoteExecutor.exec(snapshotInput, SnapshotOutput.class,  appCallBack);
            snapshotOutput.setBackupDocumetFile(getBackupDocumentIfRequired(snapshotInput.getBackupDocumentPath(), remoteExecutor));
        } finally {
            remoteExecutor.removeSession();
            applicationUtils.destroyUserSessionId(userSessionId);
        }
        return snapshotOutput;
    }
    
    /**
     * Returns the remote file's content as a string when a non-empty path is given, logging the
     * path and content; otherwise it logs that no download was requested and returns null.
     */
    private String getBackupDocumentIfRequired(String backupDocumentPath, RemoteExecutor remoteExecutor) {
        if (backupDocumentPath != null && !backupDocumentPath.isEmpty()) {
            String backupDocument = remoteExecutor.retrieveFile(backupDocumentPath);
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.RETRIEVED_BACKUP_DOCUMENT_FILE,
                    new Object[]{backupDocumentPath, backupDocument}));
            return backupDocument;
        } else {
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DOWNLOADING_BACKUP_DOCUMENT_REQUESTED_BACKUP));
        }
        return null;
    }
    
    @Override
	public List<LogTruncationResult> truncateLog(AppServer appServer, TaskContext taskContext) {
		
		// The check is case-insensitive, so "Windows" passes; a null OS type fails the comparison
		// and also throws. This exception is raised before the try, so it reaches the caller.
		if (!"windows".equalsIgnoreCase(appServer.getOsType())) {
			throw new XSBException("SQL log truncation only supported on Windows machines");
		}

		BackupInfo backupInfo = new BackupInfo();
		SqlBackupInput sqlBInput = new SqlBackupInput();
		
		backupInfo.setInstance("*");
		backupInfo.setDb("*");
		
		sqlBInput.setCommand("truncatelog");
	    sqlBInput.setBackupInfos(Arrays.asList(backupInfo));
		List<LogTruncationResult> tResult2 = null;
		RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
	    ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource);
	    

	    logger.debug("Remote deployer has been initialized");

	    try {
	    	 ObjectMapper mapper = new ObjectMapper();
	    	 // This overload builds parameters from the TaskContext alone, so no user session id
	    	 // is created and none is destroyed in finally.
	    	 Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, taskContext);
	    	 remoteExecutor.createSession(connParams);
	    	 @SuppressWarnings("rawtypes")
	    	 List tResult = remoteExecutor.exec(sqlBInput, List.class,  appCallBack);
	    	 tResult2= mapper.convertValue(tResult, 
	    			 					  mapper.getTypeFactory().constructCollectionType(List.class, LogTruncationResult.class));
	    }
	    catch (Exception e) {
	    	// Any failure inside the try, from session creation, exec or conversion, is written to
	    	// the job log and the logger and not rethrown, so the method then returns null.
	    	LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.TRUNCATE_SQL_LOG_FAILED.toString(),
	    			new Object[]{e.getMessage()});
	    	logger.error(e.getMessage(), e);
		} finally {
	        // removeSession runs whether the try block succeeded or failed.
	        remoteExecutor.removeSession();
	    }
		return tResult2;
	}

	/**
	 * Standard sequence with the plain callback; the session is created inside the try and the
	 * reply is read as DeleteSnapshotOutput.
	 */
	@Override
	public DeleteSnapshotOutput deleteSnapshot(AppServer appServer, DeleteSnapshotInput input, TaskContext taskContext) {
    
        RemoteExecutor remoteExecutor = null;
        DeleteSnapshotOutput snapshotOutput = null;
        String jobSesssionId = taskContext.getSessionId().toString();
        String userSessionId = applicationUtils.getUserSessionId(taskContext); 
        Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, jobSesssionId, userSessionId);
        remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource);
        try {
            applicationUtils.addCommonProperties(appServer, input, userSessionId);
            remoteExecutor.createSession(connParams);
            snapshotOutput = remoteExecutor.exec(input, DeleteSnapshotOutput.class,  appCallBack);
        } finally {
            remoteExecutor.removeSession();
            applicationUtils.destroyUserSessionId(userSessionId);
        }
        return snapshotOutput;
	}

	/**
	 * Standard sequence with the plain callback; the reply from exec is returned as
	 * GetSnapshotOutput.
	 */
	@Override
	public GetSnapshotOutput getSnapshots(AppServer appServer, GetSnapshotInput input, TaskContext taskContext) {
	    
	    RemoteExecutor remoteExecutor = null;
	    GetSnapshotOutput snapshotOutput = null;
	    String jobSesssionId = taskContext.getSessionId().toString();
        String userSessionId = applicationUtils.getUserSessionId(taskContext);
	    Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, jobSesssionId, userSessionId);
	    remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource);
	    try {
	       applicationUtils.addCommonProperties(appServer, input, userSessionId);
           remoteExecutor.createSession(connParams);
	       snapshotOutput = remoteExecutor.exec(input, GetSnapshotOutput.class,  appCallBack);
	    } finally {
            remoteExecutor.removeSession();
            applicationUtils.destroyUserSessionId(userSessionId);
        }
	    return snapshotOutput;
	}

	/**
	 * Standard sequence with the plain callback; the reply is read as ExpireBackupOutput.
	 */
	@Override
	public ExpireBackupOutput expireBackups(AppServer appServer, ExpireBackupInput input, TaskContext taskContext) {
	    
	    RemoteExecutor remoteExecutor = null;
	    ExpireBackupOutput snapshotOutput = null;
	    String jobSesssionId = taskContext.getSessionId().toString();
        String userSessionId = applicationUtils.getUserSessionId(taskContext);
	    Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, jobSesssionId, userSessionId);
	    remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource);
	    try {
	       applicationUtils.addCommonProperties(appServer, input, userSessionId);
           remoteExecutor.createSession(connParams);
	       snapshotOutput = remoteExecutor.exec(input, ExpireBackupOutput.class,  appCallBack);
	    } finally {
            remoteExecutor.removeSession();
            applicationUtils.destroyUserSessionId(userSessionId);
        }
	    return snapshotOutput;
	}

	/**
	 * Standard sequence with the plain callback; the reply is read as PostBackupOutput.
	 */
	@Override
	public PostBackupOutput postbackup(AppServer appServer, PostBackupInput input, TaskContext taskContext) {

	    RemoteExecutor remoteExecutor = null;
        PostBackupOutput postbackupOutput = null;
        String jobSesssionId = taskContext.getSessionId().toString();
        String userSessionId = applicationUtils.getUserSessionId(taskContext);
        Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, jobSesssionId, userSessionId);
        remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource);
        try {
            applicationUtils.addCommonProperties(appServer, input, userSessionId);
            remoteExecutor.createSession(connParams);
            postbackupOutput = remoteExecutor.exec(input, PostBackupOutput.class,  appCallBack);
        } finally {
            remoteExecutor.removeSession();
            applicationUtils.destroyUserSessionId(userSessionId);
        }
        return postbackupOutput;
	}

}
