/*
 * Serves as the entry point for application-aware operations on guests. Each operation creates a
 * new worker, gives it the caller's ApplicationCallBack and the injected remoteExecutorFactory,
 * then delegates and returns the worker's result. Discovery goes through VssCommProtectionImpl
 * with UTF-8 encoding; backup, restore, cleanup, log handling, rescans, snapshots, initiators and
 * mounts go through a new SqlProtectionImpl. VSS backup and writer metadata requests are forwarded
 * to vssMetadataProviderImpl, and writer documents are always read as UTF-16LE. The callback is
 * handed to the worker before the delegated call starts.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.helper.application.AbstractAppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogPurgeResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogTruncationResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.MountInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.MountResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.RestoreResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssBackupDocMetadata;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

public class AppIntegrationProviderImpl extends AbstractAppIntegrationProvider implements AppIntegrationProvider {

    /**
     * Every getVssBackupMetadata and getVssWriterMetadata call is forwarded here.
     */
    @Autowired
    private VssMetadataProviderImpl vssMetadataProviderImpl;
    
    /**
     * Handed to every worker, through setCallBack or through the VssCommProtectionImpl
     * constructor.
     */
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    
    @Autowired
    private AppProtectionImpl sqlProtectImpl;    	
    
    public void setMessages(MessageSource messages) {
    }

    /**
     * Forwards outputDir unchanged; the three-argument overload below passes null for it.
     */
    public VssBackupDocMetadata[] getVssBackupMetadata(String zipBackupDoc, String vmUUID, String unzipFolder, String outputDir) {
        return vssMetadataProviderImpl.getVssBackupDocMetadataFMZip(zipBackupDoc, vmUUID, unzipFolder, outputDir);
    }

    public VssBackupDocMetadata[] getVssBackupMetadata(String zipBackupDoc, String vmUUID, String unzipFolder) {
        return vssMetadataProviderImpl.getVssBackupDocMetadataFMZip(zipBackupDoc, vmUUID, unzipFolder, null);
    }

    /**
     * The writer-document encoding is fixed to UTF-16LE here; callers cannot choose it.
     */
    public VssWriterDocMetadata[] getVssWriterMetadata(String zipWriterDoc, String vmUUID, String unzipFolder, String outputDir) {
    	return vssMetadataProviderImpl.getVssWriterDocMetadataFMZip(zipWriterDoc, vmUUID, unzipFolder, outputDir, "UTF-16LE");
    }

    public VssWriterDocMetadata[] getVssWriterMetadata(String zipWriterDoc, String vmUUID, String unzipFolder) {
        return vssMetadataProviderImpl.getVssWriterDocMetadataFMZip(zipWriterDoc, vmUUID, unzipFolder, null, "UTF-16LE");
    }
    
	/**
	 * Uses SqlProtectionImpl no matter what application types backupInApplication holds, and
	 * returns the worker's list as is.
	 */
	public List<LogTruncationResult> truncateLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
	        List<BackupInfo> backupInApplication, ApplicationCallBack callBack) throws Exception {
	    
		AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();
	    // set callback
	    sqlProtectImpl.setCallBack(callBack, remoteExecutorFactory);
        return sqlProtectImpl.truncateLog(vCenterInfo, guestInfos, backupInApplication);
	}	    
	
    @Override
    public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo,
            ApplicationCallBack callBack) throws Exception {
    	// Same as the four-argument form, with null options.
    	return discover(vCenterInfo, nodeInfo, callBack, null);
    }
    
	public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo,
	        ApplicationCallBack callBack, Map<String, Object> options) throws Exception {
        AppProtectionImpl appProtection = null;
        DiscoverResult discoverResult = null;

        // need to pass in encoding
        appProtection = new VssCommProtectionImpl(callBack, remoteExecutorFactory);
        // Guest output is read as UTF-8 here, unlike writer metadata, which uses UTF-16LE.
        discoverResult = appProtection.discoverApp(vCenterInfo, nodeInfo, "UTF-8", options);
        return discoverResult;		
	}

	/**
	 * Picks the worker from the first BackupInfo only, whose app type must contain "SQL" in any
	 * case, e.g. "MSSQL" or "sql". A null or empty list, or any other type, throws XSBException
	 * before any work starts. Later entries are passed to the worker unchecked.
	 */
	public List<BackupResult> backup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
	        List<BackupInfo> appBackupInfo, Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
	    String appType = null;
	    if (appBackupInfo != null && appBackupInfo.size() > 0) {
    	    BackupInfo bInfo = appBackupInfo.get(0);
    	    appType = bInfo.getAppType();
	    }

	    List<BackupResult> backupResult = null;
	    if ( appType != null && appType.toUpperCase().contains("SQL")) {
    		AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();
    		// set callback
    		sqlProtectImpl.setCallBack(callBack, remoteExecutorFactory);
    		backupResult = sqlProtectImpl.backup(vCenterInfo, guestInfos, appBackupInfo);
	    } else
			throw new XSBException("The application type is invalid");	    

	    return backupResult;
	}

    public List<BackupResult> preBackup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            List<BackupInfo> backupInfo, ApplicationCallBack callBack) throws Exception {
        throw new XSBException("Not implemented yet");
    }

    public List<BackupResult> postBackup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            List<BackupInfo> backupInfo, ApplicationCallBack callBack) throws Exception {
        throw new XSBException("Not implemented yet");
    }

    /**
     * Returns the worker's rescan outcome unchanged; the callback comes from the parameter.
     */
    public boolean rescanInitiators(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            ApplicationCallBack callBack) throws Exception {
    	AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();
    	sqlProtectImpl.setCallBack(callBack,remoteExecutorFactory);
    	boolean rd=sqlProtectImpl.rescan(vCenterInfo, guestInfos);
        return rd;
    }

    /**
     * Options reach the worker unchanged; resignature follows the same path.
     */
    public RestoreResult restore(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
    	AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();
		// set callback
		sqlProtectImpl.setCallBack(callBack,remoteExecutorFactory);
		RestoreResult restoreResult = sqlProtectImpl.restore(vCenterInfo, guestInfos, options);
	    return restoreResult;
    }

	public boolean cleanup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
    	AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();
		// set callback
    	sqlProtectImpl.setCallBack(callBack,remoteExecutorFactory);
    	// The callback goes to the worker twice: through setCallBack and again as an argument to
    	// cleanup.
    	boolean bSuccess = sqlProtectImpl.cleanup(vCenterInfo, guestInfos, options, callBack);
	    return bSuccess;
	}    
    
    /**
     * Mirrors enableLog. The worker gets the callback through setCallBack and again as an
     * argument, along with the state-switch info and options.
     */
    public LogBackupStateSwitchResult disableLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            LogBackupStateSwitchInfo logBackupStateInfo, Map<String, Object> options,
            ApplicationCallBack callBack) throws Exception {

	    AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();
		// set callback
		sqlProtectImpl.setCallBack(callBack,remoteExecutorFactory);

		return sqlProtectImpl.disableLog(vCenterInfo, guestInfos, logBackupStateInfo, options, callBack);
	}

    public LogBackupStateSwitchResult enableLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            LogBackupStateSwitchInfo logBackupStateInfo, Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
   							
        AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();

        // set callback
        sqlProtectImpl.setCallBack(callBack,remoteExecutorFactory);

        // Returns the worker's state-switch result without inspecting it.
        return sqlProtectImpl.enableLog(vCenterInfo, guestInfos, logBackupStateInfo, options, callBack);
    }
	
    /**
     * Declared to return Object, but the value comes from the worker as a LogPurgeResult, or null
     * if the worker returns null.
     */
    public Object purgeLog(Map<String, String> vCenterInfo,
            List<Map<String, String>> guestInfos, List<BackupInfo> backupInfo,
            Map<String, Object> options, ApplicationCallBack callBack)
    throws Exception {
    	AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();

		// set callback
		sqlProtectImpl.setCallBack(callBack,remoteExecutorFactory);	
		
		LogPurgeResult rr=sqlProtectImpl.purgeLog(vCenterInfo, guestInfos, backupInfo, options, callBack);
        return rr;
    }    	
	
	public List<BackupResult> truncateLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            List<BackupInfo> backupInfo, Map<String, Object> options, ApplicationCallBack callBack)
    		throws Exception {
		return null;
    }
    
    /**
     * The callback comes from snapshotInfo rather than from a parameter, so a null snapshotInfo
     * throws NullPointerException before any worker call.
     */
    public SnapshotResult snapshot(SnapshotInfo snapshotInfo) throws Exception {
    	AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();

		// set callback
    	sqlProtectImpl.setCallBack(snapshotInfo.getCallback(), remoteExecutorFactory);
        return sqlProtectImpl.snapshot(snapshotInfo);
    }

    /**
     * Like snapshot, this takes its callback from the info object, so initInfo must not be null.
     */
    public InitiatorResult getInitiators(InitiatorInfo initInfo) throws Exception {        
    	AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();

		// set callback
    	sqlProtectImpl.setCallBack(initInfo.getCallback(), remoteExecutorFactory);
        return sqlProtectImpl.getInitiators(initInfo);
    }

    /**
     * Takes its callback from info, following the same pattern as snapshot and getInitiators.
     */
    public MountResult mount(MountInfo info) throws Exception {
    	AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();

		// set callback
    	sqlProtectImpl.setCallBack(info.getCallback(), remoteExecutorFactory);
        return sqlProtectImpl.mount(info); 
    }

	/**
	 * Matches exactly, ignoring case: "sql" passes, "MSSQL" does not.
	 */
	public boolean isApplicationTypeSupported(String applicationType) {
        return "SQL".equalsIgnoreCase(applicationType);
	}

	/**
	 * Same flow as restore, but calls the worker's resignature and returns its RestoreResult.
	 */
	public RestoreResult resignature(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
	        Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
		AppProtectionImpl sqlProtectImpl = new SqlProtectionImpl();
		// set callback
		sqlProtectImpl.setCallBack(callBack,remoteExecutorFactory);
		RestoreResult restoreResult = sqlProtectImpl.resignature(vCenterInfo, guestInfos, options);
	    return restoreResult;		
	}
}
