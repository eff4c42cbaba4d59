/*
 * Runs SQL Server protection operations on a Windows guest by sending typed JSON inputs to a
 * remote sqlvdiwrapper.exe helper and mapping its replies back into result objects. Public entry
 * points such as backup, restore, truncateLog, purgeLog, snapshot and cleanup route to private do
 * and exec methods. Each of these builds login options from the guest credential maps and opens a
 * fresh AppRemoteControlWinRM session, through vCenter when a VCENTERHOST is given and directly
 * otherwise. It then sends an INPUT object with an OUTPUTTYPE class and closes the session in a
 * finally block. The callBack and remoteExecutorFactory fields, set together through setCallBack,
 * are shared by every call. Restores also unzip local backup documents, rename them, rewrite
 * instance names in them and upload them before the helper runs, and reply parsers turn string
 * statuses into booleans and job log lines.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss;

import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.CommConst;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer.AppCredsWithEncryptedPasswd;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult.DbBackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult.InstanceBackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.CleanupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiskInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogPurgeResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogTruncationResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.MountInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.MountInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.MountResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.RestoreResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlBackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput.CleanupMetadata;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput.RestoreInstance;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlSnapshotInput;
import com.seldevel.ecx.serviceprovider.helper.application.vss.appcontrol.AppRemoteControl;
import com.seldevel.ecx.serviceprovider.helper.application.vss.appcontrol.AppRemoteControlWinRM;
import com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes.InputParameters;
import com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes.InputParameters.InputArgs;
import com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes.ResultData;
import com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes.SqlBackupResultData;
import com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes.SqlBackupResultData.SqlBackupResults;
import com.seldevel.ecx.serviceprovider.helper.application.vss.utils.AppCommonUtils;
import com.seldevel.ecx.serviceprovider.helper.application.vss.vssmetadata.VssWriterDocumentParsing;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.encryption.AESEncryptor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Each operation creates and closes its own remote session, so an instance carries no per-call
 * state beyond the callback, the executor factory and the helper object.
 */
public class SqlProtectionImpl extends AppProtectionImpl {
	public static final Logger log = LoggerFactory.getLogger(SqlProtectionImpl.class);

	/**
	 * Injected remote control chosen by qualifier; setRemoteCtrl replaces it, while the operations
	 * shown here each build their own AppRemoteControlWinRM instead.
	 */
	@Autowired
	@Qualifier("appEcxDeployer")
	private AppRemoteControl appCtrl;
    
    public void setRemoteCtrl(AppRemoteControl appRCtrl) {
        appCtrl = appRCtrl;
    }

    /**
     * Job callback given to the helper executions; each remote call wraps it in a new
     * VssRemoteExecCallBack, and it is only assigned through setCallBack.
     */
    private ApplicationCallBack callBack;
    
    private RemoteExecutorFactory remoteExecutorFactory;
    
    /**
     * Stores both collaborators that every operation depends on, so call it before any operation:
     * each new AppRemoteControlWinRM receives remoteExecutorFactory and each execution wraps
     * callBack.
     */
    @Override
    public void setCallBack(ApplicationCallBack callBack, RemoteExecutorFactory remoteExecutorFactory) {
    	this.callBack = callBack;
    	this.remoteExecutorFactory = remoteExecutorFactory;
    }
    
	/**
	 * Supplies guest output path building, system credential extraction and null-or-empty string
	 * checks shared by all operations in this class.
	 */
	private AppCommHelperImpl appCommHelper = new AppCommHelperImpl();
	
	/**
	 * Operation kinds that select the switch branches in doSQLProtection and doSQLRestore and are
	 * passed to getDeployerType.
	 */
	public enum SQLPROTECTTYPES {LOGTRUNCATION, LOGBACKUP, DBBACKUP, LOGRECOVERY, DBRECOVERY, CLEANUP, RESCAN, DISABLELOG, ENABELLOG,
	                             PURGELOG, SNAPSHOT, INITIATOR, MOUNT, RESIGNATURE, UNSUPPORTED};

	/******************************************************************************
	 ** This function does log truncation by invoking SQL VDI helper tool
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 **            BackupInfo - describes parameters required for function
	 **            specified
	 ******************************************************************************/
	@Override
	public List<LogTruncationResult> truncateLog(Map<String,String> vcenterInfoMap, 
			List<Map<String, String>> guestInfos, List<BackupInfo> backupInfo) throws Exception{
        // Results are collected by side effect: execSqlLogTruncation appends one
        // LogTruncationResult per helper result entry into this list, while the list returned by
        // doLogProtection is not used.
        List<LogTruncationResult> result = new ArrayList<LogTruncationResult>();
		// No restore input or restore result applies to truncation, so both trailing arguments are
		// null.
		doLogProtection(vcenterInfoMap, guestInfos, SQLPROTECTTYPES.LOGTRUNCATION, backupInfo, result, null, null);
		return result;
	}

	
	/******************************************************************************
	 ** This function does log protection (backup) by invoking SQL VDI helper tool
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 ******************************************************************************/

	@Override
	public List<BackupResult> backup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			List<BackupInfo> appBackupInfo) throws Exception {
		// Only the first entry's application type is checked; a null or empty list makes
		// getAppType throw before the switch, and the comparison with SQL is case-sensitive.
		String appType = getAppType(appBackupInfo);
		List<BackupResult> results = null;
		switch (appType) {
		case "SQL":
			// No truncation results are passed, so doBackup dispatches on the backup type alone.
			results = doBackup(vCenterInfo, guestInfos, appBackupInfo, null);
			break;
		default:
			throw new XSBException(String.format("The provided application type (%s) is not supported", appType));
		}
		return results;
	}

	/******************************************************************************
	 ** This function does log protection (recovery) by invoking SQL VDI helper tool
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 ******************************************************************************/

	@Override
	public RestoreResult restore(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			Map<String, Object> restoreInfo) throws Exception {
		// The restore input travels under SQL_RESTORE_INPUT in restoreInfo; doRestore copies that
		// entry into a new map before running the helper.
		RestoreResult results = doRestore(vCenterInfo, guestInfos, restoreInfo);
		return results;
	}

	/******************************************************************************
	 ** This function does log protection cleanup by invoking SQL VDI helper tool
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 ******************************************************************************/
	
	@Override
	public boolean cleanup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			Map<String, Object> options, ApplicationCallBack callback) throws Exception {
		// The callback argument is not forwarded; doCleanup receives the callBack field set
		// through setCallBack.
		boolean bsuccess = doCleanup(vCenterInfo, guestInfos, options, this.callBack);
        return bsuccess;
    }

	/******************************************************************************
	 ** This function does rescan of disk on proxy
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 ******************************************************************************/
	
	@Override
	public boolean rescan(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos) {
    	// Returns false instead of throwing when the remote rescan fails after login setup,
    	// because doRescan catches those failures.
    	boolean bsuccess = doRescan(vCenterInfo, guestInfos);
        return bsuccess;
	}
	
	/******************************************************************************
	 ** This function enables the log (truncate and backup) job on source VM
	 ******************************************************************************/
    @Override
    public LogBackupStateSwitchResult enableLog(Map<String,String> vCenterInfo, 
    									        List<Map<String, String>> guestInfos, 
    									        LogBackupStateSwitchInfo logBackupStateInfo,
    									        Map<String, Object> options,
    							   			    ApplicationCallBack callBack) throws Exception {
    	// The command is set before delegating because switchAgentJobState picks enable or disable
    	// by comparing it, without case, with enableLog and disableLog.
    	logBackupStateInfo.setCommand("enablelog");
    	return switchAgentJobState(vCenterInfo, guestInfos, logBackupStateInfo);
	}
    
	/******************************************************************************
	 ** This function disables the log (truncate and backup) job on source VM
	 ******************************************************************************/
    @Override
    public LogBackupStateSwitchResult disableLog(Map<String,String> vCenterInfo, 
    									         List<Map<String, String>> guestInfos, 
    									 		 LogBackupStateSwitchInfo logBackupStateInfo,
    									 		 Map<String, Object> options,
    							   			     ApplicationCallBack callBack) throws Exception {
    	logBackupStateInfo.setCommand("disablelog");
    	return switchAgentJobState(vCenterInfo, guestInfos, logBackupStateInfo);
	}

	/******************************************************************************
	 ** This function purges a log from source VM based on DB trasaction log backup  
	 ** policy
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 ******************************************************************************/
	@Override
    public LogPurgeResult purgeLog(Map<String,String> vCenterInfo, List<Map<String, String>> guestInfos, 
    							   List<BackupInfo> backupInfo,
    							   Map<String, Object> options,
   							   	   ApplicationCallBack callBack) throws Exception {
    	
    	Map<String, Object> ri = null;
    	
    	// When backup infos are given, options are replaced by a map holding a SqlRestoreInput
    	// with command PURGELOG and restore instances grouped by instance name; with null
    	// backupInfo the caller's options are passed on unchanged.
    	if (backupInfo != null) {
    		ri = mapBackupInput(backupInfo, "PURGELOG");
    		options = ri;
    	}
    	
    	LogPurgeResult results = doPurgeLog(vCenterInfo, guestInfos, backupInfo, options);
    	return results;
	}

	/******************************************************************************
	 ** This function does snapshot
	 ** parameter: SnapshotInfo -  contains VMWare and application structural
	 **            information
	 ******************************************************************************/
    
    @Override
    public SnapshotResult snapshot(SnapshotInfo snapshotInfo) throws Exception {
    	return doSnapshot(snapshotInfo);    	
    }
    
 	/******************************************************************************
     ** It gets all initiators
     ******************************************************************************/
	@Override
	public InitiatorResult getInitiators(InitiatorInfo initInfo) throws Exception {
	    // Unlike backup and restore, every failure after login setup is logged and swallowed here,
	    // so the caller gets null or an InitiatorResult whose success flag is false.
	    Map<String, String> outFileMap = new HashMap<String, String>();
	    
    	InitiatorResult result = null;

	    Map<String, String> vCenterInfo = initInfo.getvCenterInfo();
	    List<Map<String, String>> guestInfos = initInfo.getGuestInfos();
	    
	    appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, "c:\\Catalogic\\ECX\\sqltools", "sqlvdi_");
	    
	    Map<String, String> mopts = new HashMap<String, String>();
	    // get credential for login to VM
	    
        getDeployerParameters(guestInfos, new HashMap<String, String>(), mopts);

        if ((mopts == null) || (mopts.size() < 1)) {
            throw new XSBException("Failed to get login information");
        }

        // getDeployerType ignores the kind and always yields the WinRM deployer type.
        String deployerType = getDeployerType(SQLPROTECTTYPES.INITIATOR);
        
        // A new remote control is created for every call and bound to the shared executor factory,
        // so sessions are never reused between operations.
        AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
		appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
        try {
        	// A vCenter-routed deployer is used only when vCenterInfo is non-empty and names a
        	// VCENTERHOST; otherwise the deployer connects to the guest directly with the login
        	// options alone.
        	if (null != vCenterInfo && !vCenterInfo.isEmpty() && !appCommHelper.isNullOrEmpty(vCenterInfo.get("VCENTERHOST"))) {
        		appCtrlWinrm.initRemoteDeployer(vCenterInfo, DeployerFactory.OSType.WINDOWS,
        				deployerType, mopts);
        	} else {
        		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, mopts);
        	}
            
            log.debug("Remote deployer has been initialized");
                        
            String cmd = "sqlvdiwrapper.exe";
            log.debug("CMD: " + cmd);
	    	
            //Set SQL INPUT JSON
            Map<String, Object> opts = new HashMap<String, Object>();
            // OUTPUTTYPE names the class that executeAppClient maps the helper's reply into and
            // INPUT is the object sent to the helper; every helper call in this class uses this
            // pair of keys.
            opts.put("OUTPUTTYPE", InitiatorResult.class);
            InitiatorInput sqlInput = new InitiatorInput();
            opts.put("INPUT", sqlInput);
	    
            result = (InitiatorResult)appCtrlWinrm.executeAppClient(cmd, opts, new VssRemoteExecCallBack(callBack));
	    	
            // This throw lands in the catch below, so a non-null but unsuccessful result is still
            // returned; callers must check isIssuccess as well as null.
            if ((result == null) || (result.isIssuccess() == false)) {
            	throw new XSBException("Failed to get initiators");
            }

        } catch (Exception e) {
            String eMsg = "Get initiators failed. e=" + e;
            log.error(eMsg);
            log.info(eMsg, e);
        } finally {
            // Closing in finally releases the remote session whether the helper call succeeds,
            // fails or throws.
            appCtrlWinrm.closeDeployer();
        }
        return result;
	}	
	
	/******************************************************************************
     ** It mounts snapshot
    ******************************************************************************/	
	@Override
	public MountResult mount(MountInfo info) throws Exception {

	    // Mount sends the caller's MountInput unchanged and treats only a null reply as failure;
	    // any exception after login setup is logged and null is returned.
	    MountResult result = null;
	    Map<String, String> outFileMap = new HashMap<String, String>();
	    Map<String, String> vCenterInfo = info.getvCenterInfo();
	    List<Map<String, String>> guestInfos = info.getGuestInfos();
	    
        appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, "c:\\Catalogic\\ECX\\sqltools", "sqlvdi_");
	    
        
	    Map<String, String> mopts = new HashMap<String, String>();
	    // get credential for login to VM
	    
        getDeployerParameters(guestInfos, new HashMap<String, String>(), mopts);
	    
        if ((mopts == null) || (mopts.size() < 1)) {
            throw new XSBException("Failed to get login information");
        }

        String deployerType = getDeployerType(SQLPROTECTTYPES.MOUNT);
        
        AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
		appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
        try {
            if (null != vCenterInfo && !vCenterInfo.isEmpty() && !appCommHelper.isNullOrEmpty(vCenterInfo.get("VCENTERHOST"))) {
        		appCtrlWinrm.initRemoteDeployer(vCenterInfo, DeployerFactory.OSType.WINDOWS,
        				deployerType, mopts);
        	} else {
        		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, mopts);
        	}
            
            log.debug("Remote deployer has been initialized");
            
            String cmd = "sqlvdiwrapper.exe";
            log.debug("CMD: " + cmd);
	    	
            //Set MOUNT INPUT JSON
            Map<String, Object> opts = new HashMap<String, Object>();
            opts.put("OUTPUTTYPE", MountResult.class);
            MountInput input = info.getMountInput();
            opts.put("INPUT", input);
	    
            // The reply is returned as the helper produced it; no success flag is inspected here.
            result = (MountResult)appCtrlWinrm.executeAppClient(cmd, opts, new VssRemoteExecCallBack(callBack));
	    	
            if (result == null) {
            	throw new XSBException("Failed to do mount");
            }

        } catch (Exception e) {
            String eMsg = "Mount failed. e=" + e;
            log.error(eMsg);
            log.info(eMsg, e);
        } finally {
            appCtrlWinrm.closeDeployer();
        }
        return result;

	}
	
	/******************************************************************************
     ** It does MSSQL do resignature 
    ******************************************************************************/	
	@Override
	public RestoreResult resignature(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			Map<String, Object> restoreInfo) throws Exception {

		// Resignature sends the caller's SqlRestoreInput with command restore but, unlike
		// doRestore, does not unpack or upload backup documents first.
		RestoreResult result = null;
	    Map<String, String> outFileMap = new HashMap<String, String>();
	    
        appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, "c:\\Catalogic\\ECX\\sqltools", "sqlvdi_");
	    
	    Map<String, String> mopts = new HashMap<String, String>();
	    // get credential for login to VM
	    
        getDeployerParameters(guestInfos, new HashMap<String, String>(), mopts);

        if ((mopts == null) || (mopts.size() < 1)) {
            throw new XSBException("Failed to get login information");
        }

        String deployerType = getDeployerType(SQLPROTECTTYPES.RESIGNATURE);
        
        AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
		appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
        try {
            if (null != vCenterInfo && !vCenterInfo.isEmpty() && !appCommHelper.isNullOrEmpty(vCenterInfo.get("VCENTERHOST"))) {
        		appCtrlWinrm.initRemoteDeployer(vCenterInfo, DeployerFactory.OSType.WINDOWS,
        				deployerType, mopts);
        	} else {
        		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, mopts);
        	}
            
            log.debug("Remote deployer has been initialized");
            
            String cmd = "sqlvdiwrapper.exe";
            log.debug("CMD: " + cmd);
	    	
            //Set SQL RESTORE INPUT JSON
            Map<String, Object> opts = new HashMap<String, Object>();
            opts.put("OUTPUTTYPE", RestoreResult.class);
            
            // This read happens inside the try, so a null restoreInfo or a value of another type
            // is logged and turns into a null result instead of propagating.
            SqlRestoreInput ri = (SqlRestoreInput)restoreInfo.get("SQL_RESTORE_INPUT");
            
            Map<String, Object> input = new HashMap<String, Object>();
            
            input.put("SQL_RESTORE_INPUT", ri);
            input.put("command", "restore");
            opts.put("INPUT", input);
	    
            result = (RestoreResult)appCtrlWinrm.executeAppClient(cmd, opts, new VssRemoteExecCallBack(callBack));
	    	
            if (result == null) {
            	throw new XSBException("Failed to do mount");
            }

        } catch (Exception e) {
            String eMsg = "Resignature failed. e=" + e;
            log.error(eMsg);
            log.info(eMsg, e);
        } finally {
            appCtrlWinrm.closeDeployer();
        }
        return result;

	}	

	/******************************************************************************
	 ** This function creates policy information in SqlRestoreInput meta data
	 ** parameter: List<BackupInfo> 
	 ** return   : meta data in json
	 ******************************************************************************/
	Map<String, Object> mapBackupInput(List<BackupInfo> backupInfo, String cmd) {
		// Builds a restore-style input for purge: each BackupInfo becomes one RestoreInstance
		// carrying database, instance, their primary keys and the policy id.
		SqlRestoreInput ri = new SqlRestoreInput();
		ri.setCommand(cmd);
		
		Map<String, List<RestoreInstance> > instances = new HashMap<String, List<RestoreInstance>>();

		for (BackupInfo bi : backupInfo) {
			List<RestoreInstance> ris = new ArrayList<RestoreInstance>();
			RestoreInstance rinst = new RestoreInstance();
			
			rinst.setDatabase(bi.getDb());
			rinst.setPrimaryKeyOfDatabase(bi.getDbId());
			
			rinst.setInstance(bi.getInstance());
			rinst.setPrimaryKeyOfInstance(bi.getInstanceId());
						
			rinst.setPolicyId(bi.getPolicyId());
			
			// Re-fetching the existing list and putting it back keeps all databases of one
			// instance together; e.g. db1 on SQLA, db2 on SQLA and db3 on SQLB give {SQLA=[db1,
			// db2], SQLB=[db3]}. A null instance is a valid HashMap key and groups all such
			// entries.
			if (instances.containsKey(bi.getInstance())) {
				ris = instances.get(bi.getInstance());
				instances.remove(bi.getInstance());
			}
						
			ris.add(rinst);
			instances.put(bi.getInstance(), ris);
		}
		
		ri.setInstances(instances);
		
		Map<String, Object> output = new HashMap<String, Object>();
		output.put("SQL_RESTORE_INPUT", ri);
		
		return output;
	}
	
	/******************************************************************************
	 ** This function gets application type from BackupInfo obj
	 ** parameter: BackupInfo - contains application backup information that will be used
	 **            for backup operation
	 ** return   : Application type: SQL, ORA, ....
	 ******************************************************************************/
	private String getAppType(List<BackupInfo> appBackupInfo) {
		String appType = null;
		// Rejecting a null or empty list here also protects getBackupType, which reads the first
		// entry without checking.
		if ((appBackupInfo == null) || (appBackupInfo.size() < 1)) {
			throw new XSBException("The backup informaiton is invalid");
		}
		appType = appBackupInfo.get(0).getAppType();
		return appType;
	}
	
	/******************************************************************************
	 ** This function gets backup type 
	 ** parameter: BackupInfo - contains application backup information that will be used
	 **            for backup operation
	 ** return   : backup type of the first entry
	 ******************************************************************************/
	private String getBackupType(List<BackupInfo> appBackupInfo) {
		// Assumes a non-empty list; backup validates it through getAppType before doBackup calls
		// this.
		String bkType = null;
		bkType = appBackupInfo.get(0).getBackupType();
		return bkType;
	}
	
	/******************************************************************************
	 ** This function calls SQL Wrapper to complete disk rescan 
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 ******************************************************************************/
	private boolean doRescan(Map<String,String> vCenterInfo, List<Map<String, String>> guestInfos) {
	    // Rescan sends a SqlRestoreInput whose only field set is command rescan, wrapped in a map
	    // with the same command key.
	    Map<String, String> outFileMap = new HashMap<String, String>();
	    
        appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, "c:\\Catalogic\\ECX\\sqltools", "sqlvdi_");
        
        Map<String, String> mopts = new HashMap<String, String>();
	    // get credential for login to VM
	    
        getDeployerParameters(guestInfos, new HashMap<String, String>(), mopts);

        if ((mopts == null) || (mopts.size() < 1)) {
            throw new XSBException("Failed to get login information");
        }

        boolean isSuccess = false;
        String deployerType = getDeployerType(SQLPROTECTTYPES.RESCAN);
        
        AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
		appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
        try {
            if (null != vCenterInfo && !vCenterInfo.isEmpty() && !appCommHelper.isNullOrEmpty(vCenterInfo.get("VCENTERHOST"))) {
        		appCtrlWinrm.initRemoteDeployer(vCenterInfo, DeployerFactory.OSType.WINDOWS,
        				deployerType, mopts);
        	} else {
        		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, mopts);
        	}
            
            log.debug("Remote deployer has been initialized");
	    	
            String cmd = "sqlvdiwrapper.exe";
            log.debug("CMD: " + cmd);
            
            //Set SQL INPUT JSON
            Map<String, Object> opts = new HashMap<String, Object>();
            opts.put("OUTPUTTYPE", RestoreResult.class);

            SqlRestoreInput sqlInput = new SqlRestoreInput();
            sqlInput.setCommand("rescan");
            
            Map<String, Object> restoreInfo = new HashMap<String, Object>();
            restoreInfo.put("SQL_RESTORE_INPUT", sqlInput);
            restoreInfo.put("command", "rescan");
            opts.put("INPUT", restoreInfo);

            // The reply is mapped as RestoreResult but discarded, so success here only means that
            // no exception was thrown during the call.
            appCtrlWinrm.executeAppClient(cmd, opts, new VssRemoteExecCallBack(callBack));
            isSuccess = true;

        } catch (Exception e) {
            String eMsg = "Rescan: failed. e=" + e;
            log.error(eMsg);
            log.info(eMsg, e);
        } finally {
            appCtrlWinrm.closeDeployer();        	
        }
        return isSuccess;
	}
	
	
	/******************************************************************************
	 ** This function calls SQL Wrapper to switch the log backup job state 
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 **            LogBackupStateSwitchInfo - describes parameters required to run this call
	 ******************************************************************************/
	private LogBackupStateSwitchResult switchAgentJobState(Map<String,String> vCenterInfo, 
						   List<Map<String, String>> guestInfos, LogBackupStateSwitchInfo logBackupStateInfo) {
	    Map<String, String> outFileMap = new HashMap<String, String>();
	    
        appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, "c:\\Catalogic\\ECX\\sqltools", "sqlvdi_");
        
        Map<String, String> mopts = new HashMap<String, String>();
	    // get credential for login to VM
	    
        getDeployerParameters(guestInfos, new HashMap<String, String>(), mopts);

        if ((mopts == null) || (mopts.size() < 1)) {
            throw new XSBException("Failed to get login information");
        }

        String enableStr;
        SQLPROTECTTYPES sqlPType;
        String deployerType;
        
        // The command must be enableLog or disableLog in any letter case; anything else throws
        // before a session is opened. enableStr serves as the CommConst lookup key and as the text
        // of log and error messages.
        if (logBackupStateInfo.getCommand().equalsIgnoreCase("enableLog")) {
        	enableStr = "ENABLELOG";
        	sqlPType = SQLPROTECTTYPES.ENABELLOG;
        } else if (logBackupStateInfo.getCommand().equalsIgnoreCase("disableLog")) {
        	enableStr = "DISABLELOG";
        	sqlPType = SQLPROTECTTYPES.DISABLELOG;
        } else {
            throw new XSBException("Invalid command of switchAgentJobState");
        }
        deployerType = getDeployerType(sqlPType);
        
        LogBackupStateSwitchResult rd = null;        
        AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
		appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
        try {
            if (null != vCenterInfo && !vCenterInfo.isEmpty() && !appCommHelper.isNullOrEmpty(vCenterInfo.get("VCENTERHOST"))) {
        		appCtrlWinrm.initRemoteDeployer(vCenterInfo, DeployerFactory.OSType.WINDOWS,
        				deployerType, mopts);
        	} else {
        		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, mopts);
        	}
            
            log.debug("Remote deployer has been initialized");
	    	
            String cmd = "sqlvdiwrapper.exe";
            log.debug("CMD: " + cmd);
            
            //Set SQL INPUT JSON
            Map<String, Object> opts = new HashMap<String, Object>();
            opts.put("OUTPUTTYPE", LogBackupStateSwitchResult.class);
            // SQLBACKUPTYPE carries the value CommConst holds for ENABLELOG or DISABLELOG, while
            // the state switch info object itself is the helper input.
            opts.put("SQLBACKUPTYPE", CommConst.SQLPROTECTTYPES.get(enableStr));
            opts.put("INPUT", logBackupStateInfo);

            rd = (LogBackupStateSwitchResult)appCtrlWinrm.executeAppClient(cmd, opts, new VssRemoteExecCallBack(callBack));
            // Success comes back as a string; only the text false in any case counts as failure,
            // and a null flag throws inside the try and is only logged.
            if ((rd == null) || (rd.getIsSuccess().equalsIgnoreCase("false") == true) ) {
            	throw new XSBException("Failed to " + enableStr);
            }

        } catch (Exception e) {
            String eMsg = enableStr + " failed. e=" + e;
            log.error(eMsg);
            log.info(eMsg, e);
        } finally {
            appCtrlWinrm.closeDeployer();
        }	    

        // Returns null when the call fails before a reply arrives, otherwise the reply even when
        // it reported false, since the failure throw above is caught.
        return rd;
	}

	/******************************************************************************
	 ** This function calls SQL Wrapper to purge log 
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 **            List<BackupInfo> - describes parameters required to run this call
	 **            inputopts option     
	 ******************************************************************************/
	LogPurgeResult  doPurgeLog(Map<String,String> vCenterInfo, List<Map<String, String>> guestInfos,
							   List<BackupInfo> backupInfos, Map<String, Object> inputopts) {
	    Map<String, String> outFileMap = new HashMap<String, String>();
	    
        appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, "c:\\Catalogic\\ECX\\sqltools", "sqlvdi_");
        
        Map<String, String> mopts = new HashMap<String, String>();
	    // get credential for login to VM
	    
        getDeployerParameters(guestInfos, new HashMap<String, String>(), mopts);

        if ((mopts == null) || (mopts.size() < 1)) {
            throw new XSBException("Failed to get login information");
        }

        String deployerType = getDeployerType(SQLPROTECTTYPES.PURGELOG);
        
        LogPurgeResult rd = null;
        AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
		appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
        try {
            if (null != vCenterInfo && !vCenterInfo.isEmpty() && !appCommHelper.isNullOrEmpty(vCenterInfo.get("VCENTERHOST"))) {
        		appCtrlWinrm.initRemoteDeployer(vCenterInfo, DeployerFactory.OSType.WINDOWS,
        				deployerType, mopts);
        	} else {
        		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, mopts);
        	}
            
            log.debug("Remote deployer has been initialized");
	    	
            String cmd = "sqlvdiwrapper.exe";
            log.debug("CMD: " + cmd);
            
            //Set SQL INPUT JSON
            Map<String, Object> opts = new HashMap<String, Object>();
            opts.put("OUTPUTTYPE", LogPurgeResult.class);
           
            SqlBackupInput sqlInput = new SqlBackupInput();
            // The helper receives a SqlBackupInput with command purgelog and the backup infos as
            // given.
            sqlInput.setCommand("purgelog");
            sqlInput.setBackupInfos(backupInfos);
            opts.put("INPUT", sqlInput);
            
            rd = (LogPurgeResult)appCtrlWinrm.executeAppClient(cmd, opts, new VssRemoteExecCallBack(callBack));
            // Result parsing comes before the success check so that per-database failures and
            // successes reach the job log even when the method then throws; parsePurgeLogResult
            // also handles a null reply.
            parsePurgeLogResult(rd);
            if ((rd == null) || (rd.getIsSuccess() == false) ) {
            	throw new XSBException("Failed to purge log");
            }

        } catch (Exception e) {
            String eMsg = "Purge log failed. e=" + e;
            log.error(eMsg);
            log.info(eMsg, e);
        } finally {
            appCtrlWinrm.closeDeployer();
        }

        return rd;
	}	
	
	
	/******************************************************************************
	 ** This function calls SQL Wrapper to do snapshot 
	 ** parameter: SnapshotInfo -  contains VM and application login and snapshot info
	 ******************************************************************************/

	SnapshotResult doSnapshot(SnapshotInfo snapshotInfo) {
	    // Snapshot failures after login setup are logged and swallowed, so callers get null or a
	    // result whose success flag is false.
	    Map<String, String> outFileMap = new HashMap<String, String>();
	    
	    
	    Map<String, String> vCenterInfo = snapshotInfo.getvCenterInfo();
	    List<Map<String, String>> guestInfos = snapshotInfo.getGuestInfos();
	    
	    appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, "c:\\Catalogic\\ECX\\sqltools", "sqlvdi_");
	    
	    Map<String, String> mopts = new HashMap<String, String>();
	    // get credential for login to VM
	    
        getDeployerParameters(guestInfos, new HashMap<String, String>(), mopts);

        if ((mopts == null) || (mopts.size() < 1)) {
            throw new XSBException("Failed to get login information");
        }

        String deployerType = getDeployerType(SQLPROTECTTYPES.SNAPSHOT);
        
        SnapshotResult result = null;
        AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
		appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
        try {
        	if (null != vCenterInfo && !vCenterInfo.isEmpty() && !appCommHelper.isNullOrEmpty(vCenterInfo.get("VCENTERHOST"))) {
        		appCtrlWinrm.initRemoteDeployer(vCenterInfo, DeployerFactory.OSType.WINDOWS,
        				deployerType, mopts);
        	} else {
        		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, mopts);
        	}
            
            log.debug("Remote deployer has been initialized");
            
            String cmd = "sqlvdiwrapper.exe";
            log.debug("CMD: " + cmd);
	    	
            //Set SQL INPUT JSON
            Map<String, Object> opts = new HashMap<String, Object>();
            opts.put("OUTPUTTYPE", SnapshotResult.class);
            
            SqlSnapshotInput sqlInput = new SqlSnapshotInput();
            
            sqlInput.setCommand("snapshot");
            // The snapshot input copies policy id, options, applications, volumes and snapshot
            // provider from SnapshotInfo and sets the helper command to snapshot.
            sqlInput.setPolicyId(snapshotInfo.getPolicyId());
            sqlInput.setOptions(snapshotInfo.getOptions());
            sqlInput.setApplications(snapshotInfo.getApplications());
            sqlInput.setVolumes(snapshotInfo.getVolumes());
            sqlInput.setSnapshotProvider(snapshotInfo.getSnapshotProvider());
            
            opts.put("INPUT", sqlInput);
	    
            result = (SnapshotResult)appCtrlWinrm.executeAppClient(cmd, opts, new VssRemoteExecCallBack(callBack));
	    	
            if ((result == null) || (result.isIsSuccess() == false)) {
            	throw new XSBException("Failed to do snapshot");
            }
            
            //Retrieve backup doc file
            if (!appCommHelper.isNullOrEmpty(result.getBackupdocument())) {
            	result.setBackupdocument(appCtrlWinrm.retrieveFile(result.getBackupdocument()));
            }
			

        } catch (Exception e) {
            String eMsg = "Snapshot failed. e=" + e;
            log.error(eMsg);
            log.info(eMsg, e);
		} finally {
            // The hardware provider log is fetched on every exit path before closing; a failure
            // there is only warned about so it cannot hide the snapshot outcome.
            try {
            	appCtrlWinrm.retrieveFile("hwprovider.log");
            } catch (Exception e) {
            	log.warn("Failed to get hw provider log:" + e.getLocalizedMessage());
			}
        	appCtrlWinrm.closeDeployer();
        }
		return result;
	}
	

	/******************************************************************************
	 ** This function receives backup request and does the following data
	 ** conversion and based on application type. Call proper APIs
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 **            List<BackupInfo> -  contains data VMWare environment and
     **            application information for backup
     **            List<LogTruncationResult> - log truncation result. Could be null
     **            if doing separate transaction log truncation. Could have content
     **            if doing log truncation as part of backup
     ** return   : List<BackupResult> - backup result     
	 ******************************************************************************/
	private List<BackupResult> doBackup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			List<BackupInfo> appBackupInfo, List<LogTruncationResult> result) throws Exception {
		// The backup type code is read from the first entry only: 2 runs DBBACKUP and 3 runs
		// LOGBACKUP. Any other code is rejected with XSBException, and a null code throws
		// NullPointerException from the string switch.
		String backupType = getBackupType(appBackupInfo);
		log.debug("Backup Type is: " + backupType);

		List<BackupResult> bkResult = null;
		switch (backupType) {
		case "2":
			bkResult = doLogProtection(vCenterInfo, guestInfos, SQLPROTECTTYPES.DBBACKUP, appBackupInfo, null, null, null);
			break;
		case "3":
			bkResult = doLogProtection(vCenterInfo, guestInfos, SQLPROTECTTYPES.LOGBACKUP, appBackupInfo, null, null, null);
			break;
		default:
			throw new XSBException(String.format("The application backup type (%s) is not supported", backupType));
		}
		return bkResult;
	}
	
	/******************************************************************************
	 ** This function receives restore request and does the following data
	 ** conversion and based on application type. Call proper APIs
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 **            Map<String, Object> restoreInfo -  contains the SQL restore input
	 ** return   : RestoreResult - restore result
	 ******************************************************************************/
	private RestoreResult doRestore(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			Map<String, Object> restoreInfo) throws Exception {

		// Only the SQL_RESTORE_INPUT entry is copied into a new map, so the command and credential
		// entries added later do not touch the caller's restoreInfo. The SqlRestoreInput object
		// itself is shared and gets its document paths rewritten.
		List<Map<String, String>> guestOutputFiles = new ArrayList<Map<String, String>>();		
		
		Map<String, Object> updatedRestoreInfo = new HashMap<String, Object> (1);
		updatedRestoreInfo.put("SQL_RESTORE_INPUT", restoreInfo.get("SQL_RESTORE_INPUT"));
		
		RestoreResult result = doSQLRestore(vCenterInfo, guestInfos, guestOutputFiles, SQLPROTECTTYPES.LOGRECOVERY, updatedRestoreInfo);
		return result;
	}

	private void setPrimaryReplica(Map<String, Map<String, String> > ags, Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, SqlRestoreInput sqlInput) {
		
		// Expects the map built by discoverPrimaryReplica, keyed by guest host, with each value
		// mapping a database group to an instance.
		if (ags == null) {
			throw new XSBException("The primary replica information is null");
		}
		
		Map<String, List<SqlRestoreInput.RestoreInstance> > instances = sqlInput.getInstances();
		for (Map.Entry<String, List<SqlRestoreInput.RestoreInstance> > current : instances.entrySet()) {
			
			for (SqlRestoreInput.RestoreInstance restoreInst : current.getValue()) {
				// Restore instances without a database group are logged and skipped, leaving their
				// primary instance unset.
				if (restoreInst.getDatabasegroup() == null) {
					log.error("Database Group informaiton is null");
					continue;
				}
				
				for (Map.Entry<String, Map<String, String> > curAg : ags.entrySet()) {
					Map<String, String> curAgInst = curAg.getValue();
					// Every host map is tried, so a later match overwrites an earlier one, and
					// each host lacking the group logs an error even when another host matched.
					// The group is upper-cased for the lookup, so only keys stored in upper case
					// match.
					if ( (curAgInst != null) && (curAgInst.get(restoreInst.getDatabasegroup().toUpperCase()) != null)) {
						restoreInst.setPrimaryInstance(curAgInst.get(restoreInst.getDatabasegroup().toUpperCase()));
					} else {
						log.error("Failed to find primary instance for databse group {}", restoreInst.getDatabasegroup());
					}
				}
				
			}
			
		}
		
		return;
	}
	
	/******************************************************************************
	 ** This function receives log protection request and does the following data
	 ** conversion and based on application type. Call proper APIs
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 **            BackupInfo -  contains data VMWare environment and
	 **            application information
	 **            List<LogTruncationResult> - log truncation result. Could be null
	 **            if doing separate transaction log truncation. Could have content
	 **            if doing log truncation as part of backup
	 ** return   : List<BackupResult> - backup result
	 ******************************************************************************/
	protected List<BackupResult> doLogProtection(Map<String, String> vmInfoMap, List<Map<String, String>> guestInfos, 
			SQLPROTECTTYPES sqlPType, List<BackupInfo> appBackupInfo, List<LogTruncationResult> result, Map<String, Object> restoreInfo, RestoreResult rstResult) throws Exception {

		// Rejects a missing guest list before reading APP_TYPE from its first entry.
		List<BackupResult> protectResult = null;
		if ((guestInfos == null) || (guestInfos.size() < 1)) {
            throw new XSBException("Application information is invalid");
		}
						
		String appType = (guestInfos.get(0)).get("APP_TYPE");
		// A missing APP_TYPE defaults to SQL, so only an explicit non-SQL value reaches the
		// unsupported branch.
		appType = (appType == null) ? "SQL" : appType;

        if ((appType != null) && (appType.equals("SQL")) ) {
			List<Map<String, String>> guestOutputFiles = new ArrayList<Map<String, String>>();
			protectResult  = doSQLProtection(vmInfoMap, guestInfos, guestOutputFiles, sqlPType, appBackupInfo, result);
		} else {
			throw new XSBException("Unsupported application type");
		}
		return protectResult;
	}

	/******************************************************************************
	 ** This function receives cleanup request and does the following data
	 ** conversion and based on application type. Call proper APIs
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 **            Map<String, Object> -  contains the SQL cleanup input
	 ******************************************************************************/

	@SuppressWarnings("unchecked")
	public boolean doCleanup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			Map<String, Object> cleanupInfo, ApplicationCallBack callBack) throws Exception {
		CleanupMetadata sqlRst;
		boolean bsuccess = false;

		if (cleanupInfo == null) {
			return bsuccess;
		}
		// The cleanup metadata must be stored under SQL_CLEANUP_INPUT. A missing entry, or one
		// with no databases, mount points or cluster resources, returns false without contacting
		// the guest.
		sqlRst = (SqlRestoreInput.CleanupMetadata)cleanupInfo.get("SQL_CLEANUP_INPUT");
		if (sqlRst == null) {
			logger.error("Cleanup metadata is null");
			return bsuccess;
		}
		if ((sqlRst.getDatabases() == null) && (sqlRst.getMountpoints() == null) && (sqlRst.getClusterResources() == null)) {
			logger.error("Cleanup metadata does not have valid information");
			return bsuccess;
		} else {
			Map<String, String> opts = new HashMap<>();
			getDeployerParameters(guestInfos, new HashMap<String, String>(), opts);
			if (opts.size() < 1) {
				throw new XSBException("Failed to get login information");
			}
		
			String deployerType = getDeployerType(SQLPROTECTTYPES.CLEANUP);
		
			AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
			appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
			try {
				if (null != vCenterInfo && !vCenterInfo.isEmpty() && !appCommHelper.isNullOrEmpty(vCenterInfo.get("VCENTERHOST"))) {
	        		appCtrlWinrm.initRemoteDeployer(vCenterInfo, DeployerFactory.OSType.WINDOWS,
	        				deployerType, opts);
	        	} else {
	        		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, opts);
	        	}
				
				log.debug("Remote deployer has been initialized");
				
				// The caller's cleanupInfo map is mutated: a command entry of cleanup is added,
				// and the whole map, metadata included, becomes the helper input.
				cleanupInfo.put("command", "cleanup");
				Map<String, Object> inMap = new HashMap<>();
				inMap.put("OUTPUTTYPE", CleanupResult.class);
				inMap.put("INPUT", cleanupInfo);
				
				String cmd = "sqlvdiwrapper.exe";
	            log.debug("CMD: " + cmd);
	            // A null callback is passed through as null rather than wrapped.
	            VssRemoteExecCallBack localCallBack = (callBack == null) ? null : new VssRemoteExecCallBack(callBack);
	            CleanupResult rd = (CleanupResult)appCtrlWinrm.executeAppClient(cmd, inMap, localCallBack);
		    	
				
				String eMsg = "The command of SQL cleanup failed (%s)";
				// Unlike most operations here, cleanup lets exceptions propagate to the caller
				// after the finally block closes the session; only the reply's own success flag
				// sets the returned value.
				if (rd == null) {
		        	log.debug(eMsg);
		        	throw new XSBException(String.format(eMsg, "remoteExector.exec result unknown"));
                }
				bsuccess = rd.isIssuccess();
			} finally {
				appCtrlWinrm.closeDeployer();
			}
		}
		
		return bsuccess;
	}
	
	/**
	 * Discovery applies only to server type alwayson with restore type recovery, instantSeeding or
	 * INSTANT_CLONE, all compared without case; e.g. alwayson with recovery gives true, while any
	 * other server type with recovery gives false.
	 */
	private boolean isDiscoverPrimaryReplica(Map<String, Object> restoreInfo) {
		if (restoreInfo == null) {
			throw new XSBException("Restore informaiton is null");
		}
		SqlRestoreInput restoreInput = (SqlRestoreInput)restoreInfo.get("SQL_RESTORE_INPUT");
		if (restoreInput == null) {
			throw new XSBException("Restore input is null");
		}

		boolean isDiscover = false;
		if (!restoreInput.getSqlservertype().equalsIgnoreCase("alwayson")) {
			return isDiscover;
		}
		
		if ( (restoreInput.getType().equalsIgnoreCase("recovery")) ||
			 (restoreInput.getType().equalsIgnoreCase("instantSeeding")) ||
			 (restoreInput.getType().equalsIgnoreCase("INSTANT_CLONE")) ) {
			isDiscover = true;
		}
		
		return isDiscover;
	}
	
	private void setRestoreAppCreds(Map<String, Object> restoreInfo, List<Map<String, String>> guestInfos) throws JsonParseException, JsonMappingException, IOException {
	}
	
	/**
	 * Opens one session per host credential entry, asks that host for its database groups and
	 * collects them per host. The result feeds setPrimaryReplica.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, String> > discoverPrimaryReplica(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			Map<String, Object> restoreInfo) throws Exception {

		if (restoreInfo == null) {
			throw new XSBException("Restore informaiton is null");
		}
		
		Map<String, Map<String, String> > ags = null;
		
		SqlRestoreInput restoreInput = (SqlRestoreInput)restoreInfo.get("SQL_RESTORE_INPUT");
		if (restoreInput == null) {
			throw new XSBException("Restore input is null");
		}
		
		// HOST_CREDENTIALS holds one map per host with VCENTER_LOGIN_INFO and VM_LOGIN_INFO lists.
		// Hosts missing either list are skipped with a warning, and only the first vCenter entry
		// is used.
		List<Map<String, List<Map<String, String>> > > hostCreds = (List<Map<String, List<Map<String, String>> > >)restoreInfo.get("HOST_CREDENTIALS");
		if ( (hostCreds == null) || (hostCreds.size() < 1) ) {
			throw new XSBException("Missing host information, cannot discovery primary replicas");
		}
		
		for (Map<String, List<Map<String, String>> > curCred : hostCreds) {
			
			if (curCred == null) {
				continue;
			}
			
			if ( (curCred.get("VCENTER_LOGIN_INFO") == null) || (curCred.get("VCENTER_LOGIN_INFO").size() < 1)) {
				log.warn("The vcenter credential is not provided");
				continue;
			}
			
			if ( (curCred.get("VM_LOGIN_INFO") == null) || (curCred.get("VM_LOGIN_INFO").size() < 1)) {
				log.warn("The VM credential is not provided");
				continue;
			}
			
			// The guestInfos and vCenterInfo parameters are overwritten for each host, so the
			// values the caller passed are never used for these sessions.
			guestInfos = curCred.get("VM_LOGIN_INFO");
			Map<String, String> systemInfo = new HashMap<String, String>();
			Map<String, String> opts = new HashMap<String, String>();
			getDeployerParameters(guestInfos, systemInfo, opts);


			// Unlike the hosts skipped above, a host whose login options cannot be built aborts
			// the whole discovery.
			if ((opts == null) || (opts.size() < 1)) {
				throw new XSBException("Failed to get login information");
			}

			// Uses the DBBACKUP kind, which getDeployerType maps to the same WinRM deployer as
			// every other kind.
			String deployerType = getDeployerType(SQLPROTECTTYPES.DBBACKUP);
			AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
			appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
			
			try {
				vCenterInfo = curCred.get("VCENTER_LOGIN_INFO").get(0);
				if (null != vCenterInfo && !vCenterInfo.isEmpty() && !appCommHelper.isNullOrEmpty(vCenterInfo.get("VCENTERHOST"))) {
	        		appCtrlWinrm.initRemoteDeployer(vCenterInfo, DeployerFactory.OSType.WINDOWS,
	        				deployerType, opts);
	        	} else {
	        		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, opts);
	        	}

				log.debug("Remote deployer has been initialized");
                Map<String, String> outFileMap = new HashMap<String, String>();
				log.debug("To get remote directory");
				String rmtDir = appCtrlWinrm.getRemoteRootDir();
				appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, rmtDir, "sqlvdi_");
				
				setRestoreAppCreds(restoreInfo, guestInfos);
				
				// collectAgInfo returns null when the host reports no groups or fails, and that
				// null is still stored for the host.
				Map<String, String> curAgs = collectAgInfo(appCtrlWinrm, guestInfos);
				if (ags == null) {
					ags = new HashMap<String, Map<String, String> >();
				}
				
				// Keyed by GUESTHOST of the first VM login entry, so two credential entries naming
				// the same host leave only the later map; ags stays null when every host was
				// skipped.
				ags.put(guestInfos.get(0).get("GUESTHOST"), curAgs);

			} finally {
				appCtrlWinrm.closeDeployer();
			}
		}
		
		return ags;
	}
	
	/**
	 * Returns a fixed offset of 0, which getSqlExecuteResult writes out as the text 0.
	 */
	private Long getTimeOffsetvCenterGuest(Map<String, String> vCenterInfo, Map<String, String> opts) throws Exception {
		long offset = 0; 
		
		return offset;
	}
	
	/**
	 * Extracts the system credential from guestInfos into systemInfo and copies host, VM uuid,
	 * instance uuid, user and password into opts under the deployer's key names, even when a value
	 * is null. The return value is true when only a system login exists or when the system entry
	 * asks to be used for all instances, which tells callers to make a single call with the system
	 * credential.
	 */
	private boolean getDeployerParameters(List<Map<String, String>> guestInfos, Map<String, String> systemInfo, Map<String, String> opts) {
		boolean isSystemLoginOnly = appCommHelper.getSystemCredential(guestInfos, systemInfo);
        boolean isUseSystemForAll = appCommHelper.getUseSystemForAllOpt(systemInfo);
        isUseSystemForAll = isSystemLoginOnly ? true : isUseSystemForAll;
        String guestHost = systemInfo.get("GUESTHOST");
        String guestUser = systemInfo.get("GUESTUSER");
        opts.put("GUEST_HOST", guestHost);

        opts.put("uuid", systemInfo.get("GUESTUUID"));
        log.debug("VM UUID: {}", systemInfo.get("GUESTUUID"));
        
        opts.put("instanceUuid", systemInfo.get("GUESTINSTANCEUID"));
        opts.put("GUEST_USER", guestUser);
        opts.put("GUEST_PASSWORD", systemInfo.get("GUESTPASSWD"));

		return isUseSystemForAll;
	}
	
	/******************************************************************************
	 ** This function does SQL restore
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 ******************************************************************************/
    
   @SuppressWarnings({ "unchecked" })
	protected RestoreResult doSQLRestore(Map<String, String> vmInfoMap,
			  List<Map<String, String>> guestInfos, List<Map<String, String>> guestOutputFiles, SQLPROTECTTYPES sqlPType, Map<String, Object> restoreInfo) throws Exception {
	    RestoreResult rstResult;

        Map<String, String> systemInfo = new HashMap<String, String>();
        Map<String, String> opts = new HashMap<String, String>();
        boolean isUseSystemForAll = getDeployerParameters(guestInfos, systemInfo, opts);

        if ((opts == null) || (opts.size() < 1)) {
            throw new XSBException("Failed to get login information");
        }
                
        String deployerType = getDeployerType(sqlPType);
        
        AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
		appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
        // Initialization happens before the try, so the finally below only closes a session that
        // was opened successfully.
        if (null != vmInfoMap && !vmInfoMap.isEmpty() && !appCommHelper.isNullOrEmpty(vmInfoMap.get("VCENTERHOST"))) {
    		appCtrlWinrm.initRemoteDeployer(vmInfoMap, DeployerFactory.OSType.WINDOWS,
    				deployerType, opts);
    	} else {
    		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, opts);
    	}
        
        log.debug("Remote deployer has been initialized");

        rstResult = null;
        try {
            // With the system credential used for all, one restore runs with systemInfo and no SQL
            // login arguments, because isSqlAcct is the negation and therefore false.
            if (isUseSystemForAll == true) {
                switch (sqlPType) {
                case LOGRECOVERY:
                case DBRECOVERY:
                	rstResult = execSqlRestore(appCtrlWinrm, null, vmInfoMap, systemInfo, null, false, !isUseSystemForAll, null, restoreInfo);
                	break;
                default:
                	throw new XSBException("Unsupported SQL protection type");
                }
            } else {
                List<String> allSqlInstances = null;
                Map<String, String> instanceCaseMap = new HashMap<String, String>();
                // Otherwise the instance list is fetched first; a null list, which
                // getAllSQLinstances returns on failure or empty output, aborts the restore.
                allSqlInstances = getAllSQLinstances(appCtrlWinrm, opts.get("GUEST_HOST"), instanceCaseMap);
                if (allSqlInstances == null) {
                    throw new XSBException("Failed to get SQL instance information");
                }
                
                log.debug("Total instances: " + allSqlInstances.size());
                
                appCommHelper.isAllInstancesWithCredential(allSqlInstances, guestInfos, null);
			
                // Each non-system guest entry triggers a full restore call with the same
                // restoreInfo map; rstResult is overwritten each time, so only the last entry's
                // result is returned.
                for (Map<String, String> curAppInfo : guestInfos) {
                    String cType = curAppInfo.get("CREDENTIAL_TYPE");
                    // Ignore system credential
                    if ( (cType != null) && cType.equalsIgnoreCase("SYSTEM")) {
                    	continue;
                    }
                    
                    switch (sqlPType) {
                    case LOGRECOVERY:
                    case DBRECOVERY:
                    	rstResult = execSql(appCtrlWinrm, null, vmInfoMap, curAppInfo, null, false, !isUseSystemForAll, null, restoreInfo, null);
                    	break;
                    default:
                    	throw new XSBException("Unsupported SQL protection type");
                    }	               	
                }
        	}
		} finally {
			appCtrlWinrm.closeDeployer();
		}
		return rstResult;
	}

   
    /******************************************************************************
	 ** This function does SQL log protection
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 ******************************************************************************/
	protected List<BackupResult> doSQLProtection(Map<String, String> vmInfoMap,
			  List<Map<String, String>> guestInfos, List<Map<String, String>> guestOutputFiles, SQLPROTECTTYPES sqlPType, List<BackupInfo> appBackupInfos, List<LogTruncationResult> result) throws Exception {
        List<BackupResult> appResult = new ArrayList<BackupResult>();
        
        Map<String, String> systemInfo = new HashMap<String, String>();
        Map<String, String> opts = new HashMap<String, String>();
        // The same credential split as restore: one system-wide call when the return value is
        // true, otherwise one call per non-system guest entry.
        boolean isUseSystemForAll = getDeployerParameters(guestInfos, systemInfo, opts);

        if ((opts == null) || (opts.size() < 1)) {
            throw new XSBException("Failed to get login information");
        }
                
        String deployerType = getDeployerType(sqlPType);
        
        AppRemoteControl appCtrlWinrm = new AppRemoteControlWinRM();
		appCtrlWinrm.setRemoteExecutorFactory(remoteExecutorFactory);
        if (null != vmInfoMap && !vmInfoMap.isEmpty() && !appCommHelper.isNullOrEmpty(vmInfoMap.get("VCENTERHOST"))) {
    		appCtrlWinrm.initRemoteDeployer(vmInfoMap, DeployerFactory.OSType.WINDOWS,
    				deployerType, opts);
    	} else {
    		appCtrlWinrm.initRemoteDeployer(DeployerFactory.OSType.WINDOWS, deployerType, opts);
    	}
        
        log.debug("Remote deployer has been initialized");
        
        try {
            if (isUseSystemForAll == true) {
            	// An empty or missing instance becomes *, but the system-wide backup call below
            	// passes a null instance, and only truncation uses this value.
            	String instance = systemInfo.get("APP_INSTANCE");
        		if ( (instance == null) || (instance.length() < 1) || (instance.equals(""))) {
        			instance = "*";
        		}

        		// MUST check for the string exactly '*' and not just check for '*'
        		// as the db name may contian '*' , for example '*'Prod* is valid db name
        		// So, we need to use equals with '*' and not just check to see if db name
        		// contains '*' char.
        		//
        		String db = null;
        		// db stays null when a specific database is named; execSqlLogTruncation then runs
        		// once per BackupInfo instead of once for the whole instance.
        		if (systemInfo.get("APP_DB") == null || systemInfo.get("APP_DB").equals("*") ) {
        			db = "*";
        		}
        		
        		switch (sqlPType) {
                case LOGTRUNCATION:
                	execSqlLogTruncation(appCtrlWinrm, instance, db, systemInfo, !isUseSystemForAll, appBackupInfos, result, guestOutputFiles);
                	break;
                case LOGBACKUP:
                case DBBACKUP:
                	log.debug("Start SQL backup");
                	// appResult collects the BackupResult from the helper, while truncation
                	// appends to the caller's result list instead.
                	execSql(appCtrlWinrm, null, vmInfoMap, systemInfo, appBackupInfos, true, !isUseSystemForAll, appResult, null, null);
                	break;
                default:
                	throw new XSBException("Unsupported SQL protection type");
        		}
            } else {
            	List<String> allSqlInstances = null;
            	Map<String, String> instanceCaseMap = new HashMap<String, String>();
            	allSqlInstances = getAllSQLinstances(appCtrlWinrm, opts.get("GUEST_HOST"), instanceCaseMap);
            	if (allSqlInstances == null) {
            		throw new XSBException("Failed to get SQL instance information");
            	}
            	
            	log.debug("Total instances: " + allSqlInstances.size());
            	
            	appCommHelper.isAllInstancesWithCredential(allSqlInstances, guestInfos, result);
                for (Map<String, String> curAppInfo : guestInfos) {
                	String instance = curAppInfo.get("APP_INSTANCE");
                	// Instance names are converted to the case the helper reported, e.g. prod
                	// becomes Prod when getinstances returned Prod, so later comparisons and
                	// helper calls use that spelling; unknown names pass through unchanged.
                	if ((instance != null) && (instanceCaseMap.size() > 0)) {
                		String convertedInstance = instanceCaseMap.get(instance.toUpperCase());
                		if (convertedInstance != null) {
                			instance = convertedInstance;
                		}
                	}
                	
                    String cType = curAppInfo.get("CREDENTIAL_TYPE");
                    // Ignore system credential
                    if ( (cType != null) && cType.equalsIgnoreCase("SYSTEM")) {
                    	continue;
                    }
                    
                	// Use "MSSQLSERVER" for default instance
                	if ( (instance == null) || (instance.length() < 1) || (instance.equals(""))) {
                		instance = "MSSQLSERVER";
                	}
                	
            		log.debug("Instace: " + instance + " is using login user: " + opts.get("GUEST_USER"));
            		
            		String db = null;
            		if (curAppInfo.get("APP_DB") == null || curAppInfo.get("APP_DB").equals("*") ) {
            			db = "*";
            		}
                    
                    switch (sqlPType) {
                    case LOGTRUNCATION:
                    	execSqlLogTruncation(appCtrlWinrm, instance, db, curAppInfo, !isUseSystemForAll, appBackupInfos, result, guestOutputFiles);
                    	break;
                    case LOGBACKUP:
                    case DBBACKUP:
                    	// Only backup infos for this instance, matched without case, are sent; an
                    	// instance with none is skipped rather than sent an empty list.
                    	List<BackupInfo> instBkInfos = getInstanceBackupInfos(appBackupInfos, instance);
                    	if (!instBkInfos.isEmpty()) {
                    		execSql(appCtrlWinrm, instance, vmInfoMap, curAppInfo, instBkInfos, true, !isUseSystemForAll, appResult, null, null);
                    	}
                    	break;
                    default:
                    	throw new XSBException("Unsupported SQL protection type");
                    }
                }
            }
        } finally {
        	appCtrlWinrm.closeDeployer();
        }
        return appResult;
    }

	/**
	 * The switch has only a default branch, so every kind yields DPTYPE_VMWAREWINRM and the
	 * initial DPTYPE_VMWARE value is never returned.
	 */
	private String getDeployerType(SQLPROTECTTYPES sqlPtype) {
		String deployerType = DeployerFactory.DPTYPE_VMWARE;
		
		switch(sqlPtype) {
		default:
			deployerType = DeployerFactory.DPTYPE_VMWAREWINRM;
			break;
		}
		
		return deployerType;
	}

	/******************************************************************************
	 ** This function does SQL log recovery and db recovery restore
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 ** parameter: restoreInfo - contains the SQL restore input
	 ** return   : RestoreResult - restore result
	 ******************************************************************************/

    private RestoreResult execSqlRestore(AppRemoteControl appCtrlWinrm, String instance, Map<String,String> vCenterInfo,
			 Map<String, String> curAppInfo, List<BackupInfo> appBkInfos, boolean isBackup, boolean isSqlAcct, List<BackupResult> appResult, Map<String, Object> restoreInfo) throws Exception {
		RestoreResult rstResult;
		String param = "";
		// isSqlAcct: true - use SQL sql login credential if it is available
		//            false - use os credential                                 
		log.debug("To get remote directory");
		String rmtDir = appCtrlWinrm.getRemoteRootDir();

		SqlRestoreInput sqlRestInput = (SqlRestoreInput)restoreInfo.get("SQL_RESTORE_INPUT");
				
		// Unzips and uploads the backup documents and rewrites the restore instances' document
		// paths to the remote directory before the input is serialized.
		processBackupDocument(appCtrlWinrm, sqlRestInput, rmtDir);
		
		// The same object is put back under its key together with command restore and, when
		// GUESTDBCREDS is present, the parsed database credentials under
		// AppCredsWithEncryptedPasswd; these entries land in the map the caller passed.
		restoreInfo.remove("SQL_RESTORE_INPUT");
		restoreInfo.put("SQL_RESTORE_INPUT", sqlRestInput);
		restoreInfo.put("command", "restore");
		addDbCreds(curAppInfo.get("GUESTDBCREDS"), restoreInfo);
				
		log.debug("Created input object");
		
		Map<String, Object> inMap = new HashMap<String, Object>();
		inMap.put("OUTPUTTYPE", RestoreResult.class);
		inMap.put("INPUT", restoreInfo);
		
		// Appends quoted credential arguments only when isSqlAcct is true and both user and
		// password are non-empty; for this reason the full command is never logged.
		param = handleAppCredential(isSqlAcct, param, curAppInfo);
		String cmd = "sqlvdiwrapper.exe" + param;
		// credential arguments are not logged
		log.debug("CMD: sqlvdiwrapper.exe");


		VssRemoteExecCallBack localCallBack = (callBack == null) ? null : new VssRemoteExecCallBack(callBack);
        rstResult = (RestoreResult)appCtrlWinrm.executeAppClient(cmd, inMap, localCallBack);
        log.info("SQL restore cmd was issued");
        // Converts the reply's string statuses into success flags and logs failed databases before
        // the result goes back.
        parseRestoreStatus(rstResult);
		log.debug("CMD was completed");
		return rstResult;
	}
	
	/******************************************************************************
	 ** This function does SQL backup or restore
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 ** parameter: appBkInfos - contains application backup information
	 ******************************************************************************/
	
	private RestoreResult execSql(AppRemoteControl appCtrlWinrm, String instance, Map<String,String> vCenterInfo,
							 Map<String, String> curAppInfo, List<BackupInfo> appBkInfos, boolean isBackup, boolean isSqlAcct, List<BackupResult> appResult, Map<String, Object> restoreInfo, RestoreResult rstResult) throws Exception {
		String param = "";
		// isSqlAcct: true - use SQL sql login credential if it is available
		//            false - use os credential                                 
		log.debug("To get remote directory");
		String rmtDir = appCtrlWinrm.getRemoteRootDir();

		SqlBackupInput sqlInput = new SqlBackupInput();
		
		// Restore mode prepares documents exactly as execSqlRestore does. Backup mode sends a
		// SqlBackupInput with command enablelogbackup and the given infos, and sqlInput stays
		// unused in restore mode.
		if (isBackup == false) {
			SqlRestoreInput sqlRestInput = (SqlRestoreInput)restoreInfo.get("SQL_RESTORE_INPUT");
					
			processBackupDocument(appCtrlWinrm, sqlRestInput, rmtDir);

			restoreInfo.remove("SQL_RESTORE_INPUT");
			restoreInfo.put("SQL_RESTORE_INPUT", sqlRestInput);
			restoreInfo.put("command", "restore");
			addDbCreds(curAppInfo.get("GUESTDBCREDS"), restoreInfo);
		} else {
			sqlInput.setBackupInfos(appBkInfos);
			sqlInput.setCommand("enablelogbackup");
		}
		
		log.debug("Created input object");
		
		Map<String, Object> inMap = new HashMap<String, Object>();
		if (isBackup == true) {
			inMap.put("OUTPUTTYPE", BackupResult.class);
			inMap.put("INPUT", sqlInput);
		} else {
			inMap.put("OUTPUTTYPE", RestoreResult.class);
			inMap.put("INPUT", restoreInfo);
		}
		
		param = handleAppCredential(isSqlAcct, param, curAppInfo);
		String cmd = "sqlvdiwrapper.exe" + param;
		// credential arguments are not logged
		log.debug("CMD: sqlvdiwrapper.exe");


		VssRemoteExecCallBack localCallBack = (callBack == null) ? null : new VssRemoteExecCallBack(callBack);
        BackupResult rd = null;
		if (isBackup == true) {
			rd = (BackupResult)appCtrlWinrm.executeAppClient(cmd, inMap, localCallBack);
			String eMsg = "The command of backup SQL log failed (%s)";
			// A reply without a success status string counts as an unknown outcome and throws;
			// otherwise the text true in any case sets the boolean flag.
			if ( (rd == null) || (rd.getSuccessStatus() == null)) {
		    	log.debug(eMsg);
		    	throw new XSBException(String.format(eMsg, "remoteExector.exec result unknown"));            	
                }
			if ( (rd.getSuccessStatus() != null) && rd.getSuccessStatus().equalsIgnoreCase("true") ) {
				rd.setSuccess(true);
			}
			
			// The reply is added to appResult before parseBackupStatus, so it stays in the
			// caller's list even when parsing throws for missing instance results.
			appResult.add(rd);
        	parseBackupStatus(rd);
		} else {
			rstResult = (RestoreResult)appCtrlWinrm.executeAppClient(cmd, inMap, localCallBack);
	        log.info("SQL restore cmd was issued");
	        parseRestoreStatus(rstResult);
		}

		log.debug("CMD was completed");
		// In backup mode this returns the rstResult argument unchanged, which is null from every
		// caller here; only restore mode returns the helper's reply.
		return rstResult;
	}
	
	
	/**
	 * For each restore instance with a local zipped backup document, extracts it, selects the
	 * backup document and the matching writer documents, and renames them with the original
	 * instance's key. When the target instance differs it rewrites the instance name inside them,
	 * then uploads each file and points the restore instance at its remote copy. Null input or a
	 * null instance map throws at once.
	 */
	public void processBackupDocument(AppRemoteControl appCtrlWinrm, SqlRestoreInput sqlInput, String rmtDir) throws Exception {
		
		if (sqlInput == null) {
			throw new XSBException("The restore input is null");
		}

		if (sqlInput.getInstances() == null) {
			throw new XSBException("The restore instance information is null");
		}
		
		AppCommonUtils appCommonUtils = new AppCommonUtils();
		
		Map<String, String>  fileTransferMap = null;
		for (Map.Entry<String, List<RestoreInstance> > ris : sqlInput.getInstances().entrySet()) {
			String instance = ris.getKey();
			List<RestoreInstance> ri = ris.getValue();
			if ( (ri == null) || (ri.size() < 1) ) {
				continue;
			}
			
			for (RestoreInstance currentRi : ri) {
				// Entries without a data backup document path are skipped; each path names a zip
				// that is extracted into its own parent directory.
				String backupDocPath = currentRi.getDataBackupDocPath();
				if (backupDocPath == null) {
					continue;
				}
				
				File bkFile = new File(backupDocPath);
				String parentDir = bkFile.getAbsoluteFile().getParent();
				
				if (parentDir == null) {
					throw new XSBException("The Backup document path is invalid " + backupDocPath);
				}
				
				// unzipFile returns the extracted entry names, which are then read from the zip
				// path minus .zip, e.g. D:\docs\bk1.zip gives D:\docs\bk1 plus the entry name.
				String[] files = appCommonUtils.unzipFile(backupDocPath, parentDir);
				if (files == null) {
					throw new XSBException("Failed to extract backup document");
				}
				VssMetadataProviderImpl vssMetadataProviderImpl = new VssMetadataProviderImpl();
				for (int i = 0; i < files.length; i++) {
					if (files[i] == null) {
						continue;
					}

					String xmlFile = files[i];
					boolean isWriterDoc = false;
					String unzipDir = backupDocPath.replace(".zip", "");
					// Files whose name contains backup.xml, in any case, are used as the backup
					// document directly; every other file is parsed as a writer document and kept
					// only if its first identification carries the writer id checked below.
					if (!xmlFile.toLowerCase().contains("backup.xml")) {
						// check if it is VSS sql writer
						String xmlFullPath = unzipDir + File.separator + xmlFile;
						VssWriterDocumentParsing parsedWriterXml;
						// Names starting with utf16 are parsed as UTF-16, others with the parser's
						// default encoding.
						if (xmlFile.startsWith("utf16")) {
							parsedWriterXml = vssMetadataProviderImpl.getVssWriterDocMetadata(xmlFullPath, "UTF-16");
						} else {
							parsedWriterXml = vssMetadataProviderImpl.getVssWriterDocMetadata(xmlFullPath);
						}
						
						// A writer document without an identification or writer id makes the whole
						// restore preparation fail instead of being skipped.
						if ( (parsedWriterXml.getIdentification() == null) || (parsedWriterXml.getIdentification().get(0) == null) || (parsedWriterXml.getIdentification().get(0).getWriterId() == null)) {
							throw new XSBException("The backup document " + xmlFullPath + " is invalid");
						}
						
						if (!parsedWriterXml.getIdentification().get(0).getWriterId().equalsIgnoreCase("a65faa63-5ea8-4ebc-9dbd-a0c4db26912a")) {
							continue;
						}
						isWriterDoc = true;
					}
					
					log.debug("VSS document is " + xmlFile);
					// The original instance's primary key becomes a prefix, e.g. backup.xml with
					// key 42 becomes 42_backup.xml, so documents of different instances do not
					// clash on the guest. The new path is built with String.replace, which
					// rewrites every occurrence of the file name in the full path.
					String instancePk = currentRi.getPrimaryKeyOfOriginalInstance();
					String updatedFilename = instancePk  + "_" + xmlFile;
					String xmlFullPath = unzipDir + File.separator + xmlFile;
					String updatedFile = xmlFullPath.replace(xmlFile, updatedFilename);
					renameVssDoc(xmlFullPath, updatedFile);
					log.info("VSS document is renamed from {} to {}", xmlFile, updatedFile );
					
					//Update instance name if the restore goes to another instance
					if (currentRi.getOriginalInstance().equals(instance)) {
						log.info("Restore to original location {}", instance);
					} else {
						log.info("Restore from {} to new location {}", currentRi.getOriginalInstance(), instance);
						updateBackupDocument(updatedFile,  currentRi.getOriginalInstance(), instance);
					}
					
					if (fileTransferMap == null) {
						fileTransferMap = new HashMap<String, String>();
					}
					
					// Each renamed file is uploaded once per call even if several restore
					// instances refer to it; the map only records names already sent.
					if (fileTransferMap.containsKey(updatedFilename) == false) {
						appCtrlWinrm.transferAppClient(DeployerFactory.OSType.WINDOWS, unzipDir, updatedFilename, "", updatedFilename);
						fileTransferMap.put(updatedFilename, "true");
					}
					
					// The restore instance then points at the remote root directory and the
					// renamed file, in the writer document or backup document fields depending on
					// the file kind.
					if (isWriterDoc) {
						currentRi.setWriterDocPath(rmtDir);
						currentRi.setWriterDocFileName(updatedFilename);
					} else {
						currentRi.setBackupDocPath(rmtDir);
						currentRi.setBackupDocFileName(updatedFilename);
					}					
					
				}
			}
		}
	}
	
	/**
	 * Reads the whole file as UTF-16LE and swaps only exact attribute matches, e.g.
	 * logicalPath="SQL01" becomes logicalPath="SQL02", leaving other text untouched; any read or
	 * write failure is rethrown as XSBException with the cause attached.
	 */
	private void updateBackupDocument(String filePath, String sqlInstance, String newSqlInstance) {
		String xmlElment = " logicalPath=\"";
		Path path = Paths.get(filePath);
		String fileData;
		
		try {
			fileData = new String(Files.readAllBytes(path), StandardCharsets.UTF_16LE);
			fileData = fileData.replace(" logicalPath=\"" + sqlInstance + "\"", 
				                        " logicalPath=\"" + newSqlInstance + "\"");	
			Files.write(path, fileData.getBytes(StandardCharsets.UTF_16LE));
		} catch (Exception e) {
			throw new XSBException("Failed to update backup document " + filePath + " from instance " + sqlInstance + " to " + newSqlInstance + ". e=" + e, e);
		}
	}
	
	/**
	 * Renames the file in place on the local file system through File.renameTo, within the
	 * extracted document directory.
	 */
	private void renameVssDoc(String absbackupXml, String updatedFile) {
		File bkXml = new File(absbackupXml);
		bkXml.renameTo(new File(updatedFile));
		return;
	}

	/**
	 * Writes per-database job lines for a backup reply and sets its success flag; a null reply or
	 * missing instance results throw.
	 */
	private void parseBackupStatus(BackupResult br) {
		
		if ( (br == null) || (br.getInstanceBackupResults() == null)) {
			throw new XSBException("Backup result status is unknown");
		}
		
		List<InstanceBackupResult> ibrs = br.getInstanceBackupResults();
		for (InstanceBackupResult ibr : ibrs) {
			if ( (ibr == null) || (ibr.getDbBackupResults() == null) ) {
				continue;
			}
			List<DbBackupResult> dbbrs = ibr.getDbBackupResults();
			for (DbBackupResult dbbr : dbbrs) {
				// A database's last job line is written to the job log only when time, status and
				// message are all present and non-empty.
				if ( (dbbr != null) && (dbbr.getLastJobStatus() != null) && !dbbr.getLastJobStatus().isEmpty() && (dbbr.getLastJobTime() != null) && !dbbr.getLastJobTime().isEmpty() && (dbbr.getLastJobMessage() != null) && !dbbr.getLastJobMessage().isEmpty()) {
					String msg = String.format("Last log backup status: [%s] [%s] [%s]", 
							                   dbbr.getLastJobTime(),
							                   dbbr.getLastJobStatus(), dbbr.getLastJobMessage());
					LogUtil.jobLog(log, msg);
				}
			}
		}

		// successStatus is non-null here because execSql rejects replies without it. On success
		// the first instance's name, or _UNKNOWN_ for an empty list, is logged; otherwise each
		// database whose backup status is false and that has a message is logged as an error.
		if (br.getSuccessStatus().equalsIgnoreCase("true")) {
			String serverName = br.getInstanceBackupResults().isEmpty() ? "_UNKNOWN_" : br.getInstanceBackupResults().get(0).getName();
			LogUtil.jobLog(log, "Log backup configuration is completed for "  + serverName );
			br.setSuccess(true);
		} else {
			for (InstanceBackupResult curResult : br.getInstanceBackupResults()) {
				if (curResult == null) {
					continue;
				}
				
				if (curResult.getDbBackupResults() == null) {
					continue;
				}
				
				for (DbBackupResult dbResult : curResult.getDbBackupResults()) {
					if ( (dbResult == null) || (dbResult.getBackupStatus() == null) || (dbResult.getMessage() == null) ) {
						continue;
					}
					
					if (dbResult.getBackupStatus().equalsIgnoreCase("false") ) {
                        String msg = String.format("Backup of db [%s] failed. error [%s]", dbResult.getName(), dbResult.getMessage());
                        LogUtil.jobLogError(log, msg);
                    }
                }
			}
		}
	}
	
	/**
	 * Converts string statuses to booleans: overall success is true only for the text true in any
	 * case, databases without a status keep their current flag, and each false database is logged
	 * with its message. A null reply is ignored.
	 */
	private void parseRestoreStatus(RestoreResult rd) {
		if (rd == null) {
			return;
		}
	
		if (rd.getSuccessStatus() != null) {
			rd.setSuccess(rd.getSuccessStatus().equalsIgnoreCase("true"));
		}
		
		if (rd.getDatabases() == null) {
			return;
		}
		
		for (RestoreResult.Database db : rd.getDatabases()) {
			if ( (db == null) || (db.getSuccessStatus() == null) ) {
				continue;
			}
			
			db.setSuccess(db.getSuccessStatus().equalsIgnoreCase("true"));
			if (db.getSuccessStatus().equalsIgnoreCase("false") ) {
	           LogUtil.jobLogError(log, String.format("DB [%s] restore failed, error [%s]", db.getName(), db.getMessage() ) );
			}
		}
	}
	
	/******************************************************************************
	 ** This function does SQL log truncation
	 ** parameter: List<Map<String, String>> -  contains VM and application
	 **            login info
	 **            List<BackupInfo> -  contains list of information of backup
	 ** parameter: result - contains if truncation failed
	 **            guestOutputFiles - contains path of cmd output file path
	 ******************************************************************************/
	private void execSqlLogTruncation(AppRemoteControl appCtrlWinrm, String instance, String db, Map<String, String> curAppInfo, boolean isSqlAcct,
			List<BackupInfo> bkInfos,
			List<LogTruncationResult> result, List<Map<String, String>> guestOutputFiles) throws Exception {
		ResultData rd ;
		String param = "";
		
		// isSqlAcct: true - use SQL sql login credential if it is available
		//            false - use os credential                                 
		String rmtDir = appCtrlWinrm.getRemoteRootDir();

		Map<String, String> outFileMap = new HashMap<String, String>();
		appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, "c:\\Catalogic\\ECX\\sqltools", "sqlvdi_");
		Map<String, Object> opts = new HashMap<String, Object>();
		opts.put("OUTPUTTYPE", ResultData.class);
		opts.put("GUESTDBCREDS", curAppInfo.get("GUESTDBCREDS"));
		// With db set to *, one helper call truncates all databases of the given instance, and
		// only the first result entry is read.
		if ("*".equals(db)) {
			param = handleAppCredential(isSqlAcct, param, curAppInfo);
			String cmd = "sqlvdiwrapper.exe" + param;
			// credential arguments are not logged
			log.debug("CMD: sqlvdiwrapper.exe");

			opts.put("SqlInstance", instance);
			opts.put("SqlDb", "*");
			opts.put("SQLBACKUPTYPE", CommConst.SQLPROTECTTYPES.get("LOGTRUNCATION"));
			// The truncation request is an InputParameters with command truncatelog and a single
			// argument built from SqlInstance, SqlDb and SQLBACKUPTYPE.
			Map<String, Object> inMap = setCmdInputs(rmtDir, "truncatelog", opts);

            rd = (ResultData)appCtrlWinrm.executeAppClient(cmd, inMap, new VssRemoteExecCallBack(callBack));
			
			String eMsg = "The command of truncating SQL log failed (%s)";
			if ((rd == null) || (rd.getResults() == null) || rd.getResults().isEmpty() )  {
		    	throw new XSBException(String.format(eMsg, "remoteExector.exec result unknown"));            	
            }

			ResultData.AppResult status = rd.getResults().get(0);
			LogTruncationResult appResult = new LogTruncationResult();
			appResult.setMessage(status.getMessage());
			appResult.setSuccess(status.getSuccess());
			appResult.setInstance(status.getInstance());
			appResult.setDb(status.getDb());
			
			// The result is appended before success is checked, so on failure the caller's list
			// already holds the failing entry when the exception is thrown.
			result.add(appResult);
			log.info("Cmd result code:{}, {}", status.getSuccess(), status.getMessage());

			if (status.getSuccess() == false)  {
				throw new XSBException(String.format(eMsg, status.getMessage()));            	
            }

			// A null guestOutputFiles is replaced by a local list here, so in that case the caller
			// does not see the added path.
			if (guestOutputFiles == null) {
				guestOutputFiles = new ArrayList<Map<String, String>>();
			}
			
			guestOutputFiles.add(outFileMap);       	
		} else {
			// With a named database, one call is made per BackupInfo using that info's own
			// instance and database rather than the instance argument; the shared opts map is
			// overwritten on each pass.
			for (BackupInfo curBkInfo : bkInfos) {
				String curDb = curBkInfo.getDb();
                String curInstance = curBkInfo.getInstance();
				
				param = handleAppCredential(isSqlAcct, "", curAppInfo);
				String cmd = "sqlvdiwrapper.exe" + param;
				
				opts.put("SqlInstance", curInstance);
				opts.put("SqlDb", curDb);
				opts.put("SQLBACKUPTYPE", CommConst.SQLPROTECTTYPES.get("LOGTRUNCATION"));
				Map<String, Object> inMap = setCmdInputs(rmtDir, "truncatelog", opts);
				rd = (ResultData)appCtrlWinrm.executeAppClient(cmd, inMap, new VssRemoteExecCallBack(callBack));
				
				// guestOutputFiles must be non-null on this path, and the output path map is added
				// before the reply is checked.
				guestOutputFiles.add(outFileMap);
				
				String eMsg = "The command of truncating SQL log failed (%s)";
				if ((rd == null) || (rd.getResults() == null) || rd.getResults().isEmpty() )  {
			    	throw new XSBException(String.format(eMsg, "remoteExector.exec result unknown"));            	
	            }
				
				// Every result entry is converted and appended; the first unsuccessful one throws,
				// leaving later entries of that reply and later backup infos unprocessed.
				for (ResultData.AppResult status : rd.getResults()) {
					if (status == null) {
						continue;
					}
					LogTruncationResult appResult = new LogTruncationResult();
					appResult.setMessage(status.getMessage());
					appResult.setSuccess(status.getSuccess());
					appResult.setInstance(status.getInstance());
					appResult.setDb(status.getDb());
					
					result.add(appResult);
					log.info("Cmd result code:{}, {}", status.getSuccess(), status.getMessage());
	
					if (status.getSuccess() == false)  {
						throw new XSBException(String.format(eMsg, status.getMessage()));            	
		            }
				}
			}
		}
	}    
	
	/**
	 * Convenience overload for calls that carry only the credentials held in opts.
	 */
	private Map<String, Object> setCmdInputs(String remoteRootDir, String cmd, Map<String, Object> opts) throws ClassNotFoundException, JsonParseException, JsonMappingException, IOException {
		return setCmdInputs(remoteRootDir, cmd, opts, null);
	}

	@SuppressWarnings("unused")
	private Map<String, Object> setCmdInputs(String remoteRootDir, String cmd, Map<String, Object> opts, List<Map<String, String>> guestInfos) throws ClassNotFoundException, JsonParseException, JsonMappingException, IOException {
		// Builds an InputParameters with the given command and a single argument taken from
		// SqlInstance, SqlDb and SQLBACKUPTYPE in opts. GUESTDBCREDS from opts and then from each
		// guest info are parsed and passed to the same setter, once per non-null value in that
		// order.
		InputParameters inParms = new InputParameters();
		
		inParms.setCommand(cmd);
		
		List<InputArgs> argList = new ArrayList<InputArgs>();
		InputArgs args  = new InputArgs();
		args.setInstance(((String)opts.get("SqlInstance")));
		args.setDb(((String)opts.get("SqlDb")));
		args.setBackupType(((String)opts.get("SQLBACKUPTYPE")));
		argList.add(args);
		inParms.setArgList(argList);
    	addDbCreds((String)opts.get("GUESTDBCREDS"), inParms);
    	
    	if (guestInfos != null) {
    		for (Map<String, String> curAppInfo : guestInfos) {
    			addDbCreds(curAppInfo.get("GUESTDBCREDS"), inParms);
    		}
    	}
    	
		// The returned map also carries OUTPUTTYPE and backupDocPath, the latter null when opts
		// has none.
		Map<String, Object> inMap = new HashMap<String, Object>();
		inMap.put("INPUT", inParms);
		inMap.put("OUTPUTTYPE", opts.get("OUTPUTTYPE"));
		inMap.put("backupDocPath", opts.get("backupDocPath"));
		
		return inMap;
	}
	
	protected List<String> getAllSQLinstances(AppRemoteControl appCtrlWinrm, String vmName, Map<String, String> instanceCaseMap) {
		Map<String, String> outFileMap = new HashMap<String, String>();
        appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, "c:\\Catalogic\\ECX\\sqltools", "sqlvdi_");
	    
		String rmtDir = appCtrlWinrm.getRemoteRootDir();
		
		String cmd = "sqlvdiwrapper.exe";
		log.debug("CMD: " + cmd);
		ResultData rd = null;
 
		List<String> sqlInstances = null;
		
		Map<String, Object> opts = new HashMap<String, Object>();
		opts.put("OUTPUTTYPE", ResultData.class);
		try {
			opts.put("SqlInstance", "");
			opts.put("SqlDb", "");
			opts.put("SQLBACKUPTYPE", CommConst.SQLPROTECTTYPES.get("GETINSTANCES"));
			// The getinstances request sends empty instance and database names.
			Map<String, Object> inMap = setCmdInputs(rmtDir, "getinstances", opts);
			
			rd = (ResultData)appCtrlWinrm.executeAppClient(cmd, inMap, new VssRemoteExecCallBack(callBack));
			
			// An unsuccessful entry throws into the catch, so the instances gathered before it are
			// returned; a null reply or empty results return null.
			for (ResultData.AppResult curResults : rd.getResults()) {
				if (curResults.getSuccess() == false) {
					throw new XSBException("Failed to collect SQL instance information");
				}
			
				if (sqlInstances == null) {
					sqlInstances = new ArrayList<String>();
				}
				sqlInstances.add(curResults.getInstance());
				
				if (instanceCaseMap == null) {
					instanceCaseMap = new HashMap<String, String>();
				}
				
				// Records each instance under its upper-case name, e.g. SQLEXPRESS maps to
				// SqlExpress, so callers can recover the reported spelling; a null map argument is
				// replaced locally and the caller sees nothing.
				instanceCaseMap.put(curResults.getInstance().toUpperCase(), curResults.getInstance());
			}
		} catch (Exception e) {
            String eMsg = "GetAllSQLInstances failed. e=" + e;
            log.error(eMsg);
            log.info(eMsg, e);
		}
		return sqlInstances;
	}
	
	private void getSqlExecuteResult(Map<String, String> vCenterInfo, Map<String, String> opts, Object sqlResult, List<BackupResult> bkResultList) throws Exception {
		if (sqlResult == null) {
			throw new XSBException("The local output file path is invalid");
		}
		
		List<SqlBackupResults> sqlBkResults = ((SqlBackupResultData)sqlResult).getResults();
		
		if (sqlBkResults == null) {
			throw new XSBException("Failed to obtain Sql backup results");
		}
		
		// getTimeOffsetvCenterGuest always returns 0, so every SqlBackupInfo gets the offset text
		// 0.
		Long offset = getTimeOffsetvCenterGuest(vCenterInfo, opts);
		
		// Each helper result becomes one BackupResult whose details map holds a BackupInfo under
		// BACKUP_INFO and the timing and LSN data under SQL_BACKUP_INFO; success is parsed with
		// Boolean.parseBoolean, so only the text true in any case counts.
		for (SqlBackupResults curSqlBkResult : sqlBkResults) {
			BackupResult bkResult = new BackupResult();
			BackupInfo bkInfo = new BackupInfo();
			bkResult.setMessage(curSqlBkResult.getMessage());
			bkResult.setSuccess(Boolean.parseBoolean(curSqlBkResult.getSuccess()));
			bkInfo.setAppType("SQL");
			bkInfo.setBackupType("LOGBACKUP");
			bkInfo.setInstance(curSqlBkResult.getInstance());
			bkInfo.setDb(curSqlBkResult.getDb());
			bkInfo.setTargetPath(curSqlBkResult.getTargetPath());
			
			BackupInfo.SqlBackupInfo sqlBkInfo = new BackupInfo.SqlBackupInfo();
			sqlBkInfo.setGuestbackupStartTimeUTC(curSqlBkResult.getBackupStartTime());
			sqlBkInfo.setGuestbackupStartTimeUTCUnix(curSqlBkResult.getBackupEndUTCUnixTime());
			sqlBkInfo.setGuestbackupEndTimeUTC(curSqlBkResult.getBackupEndTime());
			sqlBkInfo.setGuestbackupEndTimeUTCUnix(curSqlBkResult.getBackupEndUTCUnixTime());
			if (offset != null) {
				sqlBkInfo.setTimeOffsetvCenterGuest("" + offset);
			}
			sqlBkInfo.setFirstLsn(curSqlBkResult.getFirstLsn());
			sqlBkInfo.setLastLsn(curSqlBkResult.getLastLsn());
			sqlBkInfo.setCheckpointLsn(curSqlBkResult.getCheckPointLsn());
			sqlBkInfo.setDbBackupLsn(curSqlBkResult.getDbBackupLsn());
			sqlBkInfo.setRemoteHost(curSqlBkResult.getRemoteHost());
				
			// One DiskInfo is built from the SCSI, cover disk and volume fields of each result.
			List<DiskInfo> targetDisks = new ArrayList<DiskInfo>();
			DiskInfo curDisk = new DiskInfo();
			curDisk.setScsibusid(curSqlBkResult.getScsipathid());
			curDisk.setScsiid(curSqlBkResult.getScsiid());
			curDisk.setScsilogicalunitno(curSqlBkResult.getScsilogicalunitno());
			curDisk.setScsiportno( curSqlBkResult.getScsiportno());
			curDisk.setScsitargetid(curSqlBkResult.getScsitargetid());
			curDisk.setCoverdiskguid(curSqlBkResult.getCoverdiskguid());
			curDisk.setCoverdiskname(curSqlBkResult.getCoverdiskname());
			curDisk.setCovervolumeguid(curSqlBkResult.getVolumeGuid());
			curDisk.setCovervolumeserialno( curSqlBkResult.getVolumeSerialNo());
			curDisk.setMountedvolumename(curSqlBkResult.getVolumeMnt());
			curDisk.setCoverdiskno( curSqlBkResult.getCoverdiskno());
			targetDisks.add(curDisk);
			
			bkInfo.setDisks(targetDisks);
			
			Map<String, Object> detailMap = new HashMap<String, Object>();
			detailMap.put("BACKUP_INFO", bkInfo);
			detailMap.put("SQL_BACKUP_INFO", sqlBkInfo);
			
			bkResult.setDetailsInfo(detailMap);
			
			bkResultList.add(bkResult);
		}
		
		return;
	}
	
	/******************************************************************************
	 * Creates the SQL backup input parameters
	 * 
	 * @param rmtDir
	 * @param instance
	 * @param inParamsMap
	 * @param inputFile
	 * @param curAppInfo
	 * @param appBkInfos
	 * @param agInfos
	 *
	 * @return InputParameters
	 ******************************************************************************/

	public InputParameters createSqlBackupInputParamConfig(String rmtDir, String instance, 
			Map<String, String> inParamsMap, String inputFile,
			Map<String, String> curAppInfo,
			List<BackupInfo> appBkInfos,
			Map<String, String> agInfos) {
		// A null backup info list is logged and yields null, which is the only case where no
		// parameters object is returned.
		if (appBkInfos == null) {
			log.error("Backup information is null");
			return null;
		}
		InputParameters inParams = new InputParameters();
		try {
			// Log and result files sit in the remote root with a backslash separator; the result
			// file name comes from guestOutputFileName in inParamsMap.
			inParams.setLogFilePath(rmtDir + "\\" + "command.log");
			inParams.setResultFile(rmtDir + "\\" + inParamsMap.get("guestOutputFileName"));
			if (inParamsMap.containsKey("backupDocPath")) {
				inParams.setBackupDocPath(inParamsMap.get("backupDocPath"));
			}

			List<InputArgs> inArgsList = new ArrayList<InputArgs>();
			
			Set<String> volumes = new HashSet<String>();
			String volumesStr = "";
			for (BackupInfo curAppBkInfo : appBkInfos) {
				log.debug("setting Sql backup information");
				InputArgs inArgs = new InputArgs();
				// A non-null instance argument overrides the instance stored in every backup info.
				if (instance != null) {
					inArgs.setInstance(instance);
					log.debug("Backup instance: " + instance);
				} else {
					inArgs.setInstance(curAppBkInfo.getInstance());
				}
				
				//For a database group backup, replica selection is the database group
				if (curAppBkInfo.getDatabaseGroup() != null) {
					resolveAgSelection(curAppBkInfo, agInfos, inArgs);
				}
				
				// Mounted volume names from all infos are gathered in a set, so a volume shared by
				// several databases appears once in the joined string.
				if (curAppBkInfo.getDisks() != null) {
					for (DiskInfo diskInfo : curAppBkInfo.getDisks()) {
						if ( (diskInfo.getMountedvolumename() != null) && !diskInfo.getMountedvolumename().isEmpty()) {
							volumes.add(diskInfo.getMountedvolumename());
						}
					}
				}
				
				inArgs.setDb(curAppBkInfo.getDb());
			
				inArgs.setTargetPath(curAppBkInfo.getTargetPath());
				inArgs.setOptionStr(curAppBkInfo.getOption());
				inArgs.setBackupType(curAppBkInfo.getBackupType());
				
				// Schedule fields are filled only when both a frequency and a daily frequency are
				// present.
				if ( (curAppBkInfo.getScheduleInfo() != null) &&
					 (curAppBkInfo.getScheduleInfo().getFrequency() != null) &&
					 (curAppBkInfo.getScheduleInfo().getDailyFrequency() != null)) {
					//Define SQL BACKUP SCHEDULE parameters
					inArgs.setFrequencyType(curAppBkInfo.getScheduleInfo().getFrequency().getType());
					inArgs.setFrequencyOccursEvery(curAppBkInfo.getScheduleInfo().getFrequency().getOccursEvery());
					
					//Translate weekofday boolean array into number
					int daysOfWeekBit = 0;
					// Index 0 of the days-of-week array adds no bit, indexes 1 to 6 set 2 to 64
					// and index 7 sets 1; e.g. [false, true, false, true] sets 2 and 8, giving 10.
					// A false entry still advances the index.
					int count = 0;
					for (Boolean day : curAppBkInfo.getScheduleInfo().getFrequency().getDaysOfWeek() ) {
						if (day == false) {
							count++;
							continue;
						}
						
						 switch (count) {
						 	case 1:
						 		daysOfWeekBit = daysOfWeekBit | 2;
						 		break;
						 	case 2:
						 		daysOfWeekBit = daysOfWeekBit | 4;
						 		break;
						 	case 3:
						 		daysOfWeekBit = daysOfWeekBit | 8;
						 		break;
						 	case 4:
						 		daysOfWeekBit = daysOfWeekBit | 16;
						 		break;
						 	case 5:
						 		daysOfWeekBit = daysOfWeekBit | 32;
						 		break;
						 	case 6:
						 		daysOfWeekBit = daysOfWeekBit | 64;
						 		break;
						 	case 7:
						 		daysOfWeekBit = daysOfWeekBit | 1;
						 		break;
						 	default:
						 		break;
						 }
						 
						 count++;
					}
					
					//Translate dayofmonth boolean array into string
					String daysOfMonth = "";
					// Each day of the month becomes 1 when true and 0 when false or null, e.g.
					// [true, false, null, true] gives 1001.
					for (Boolean day : curAppBkInfo.getScheduleInfo().getFrequency().getDaysOfMonth()) {
						if ( (day != null) && (day) ) {
							daysOfMonth = daysOfMonth + "1";
						} else {
							daysOfMonth = daysOfMonth + "0";
						}
					}

					inArgs.setFrequencyDaysOfWeek("" + daysOfWeekBit);
					inArgs.setFrequencyDaysOfMonth(daysOfMonth);
					
					inArgs.setDailyFrequencyType(curAppBkInfo.getScheduleInfo().getDailyFrequency().getDailyFrequecyType());
					inArgs.setDailyFrequencyOccursEvery(curAppBkInfo.getScheduleInfo().getDailyFrequency().getOccursEvery());
					inArgs.setDailyFrequencyStartAt(curAppBkInfo.getScheduleInfo().getDailyFrequency().getStartAt());
					inArgs.setDailyFrequencyEndAt(curAppBkInfo.getScheduleInfo().getDailyFrequency().getEndAt());
				}
				inArgsList.add(inArgs);
			}
			
			inParams.setArgList(inArgsList);
			//Translate set of volumes into ; seperated string
			for (String vol : volumes) {
				if (!volumesStr.isEmpty()) {
					volumesStr +=  ";";
				}
				volumesStr += vol;
			}
			
			inParams.setSrcVolumes(volumesStr);
			addDbCreds(curAppInfo.get("GUESTDBCREDS"), inParams);
		} catch (Exception e) {
			String eMsg = "Failed to create input parameter file " + inputFile + ". e=" + e;
			log.error(eMsg);
			log.info(eMsg, e);
		}

		return inParams;
	}
	
	/******************************************************************************
	 * Not implemented; always returns null
	 * 
	 * @param dbs
	 *
	 * @return List<String> - list of DBs
	 ******************************************************************************/

	protected List<String> getUserDbs(String dbs) {
		List<String> dbList = null;
		
		return dbList;
	}

	/**
	 * Matches instance names without case; instance must be non-null, which doSQLProtection
	 * ensures by defaulting it.
	 */
	private List<BackupInfo> getInstanceBackupInfos(List<BackupInfo> bkInfos, String instance) {
		List<BackupInfo> instBkInfos = new ArrayList<BackupInfo>();
		for (BackupInfo bkInfo : bkInfos) {
			if ((bkInfo != null) && instance.equalsIgnoreCase(bkInfo.getInstance())) {
				instBkInfos.add(bkInfo);
			}
		}
		return instBkInfos;
	}

	/**
	 * Appends four quoted arguments: user, AES-encrypted password, and the ENC_SALT and ENC_IV
	 * values read from the properties object the encryptor was configured with. For example an
	 * empty param becomes a leading space followed by the quoted user, encrypted password, salt
	 * and IV. When isSqlAcct is false or the user or password is missing or empty, param comes
	 * back unchanged.
	 */
	private String handleAppCredential(boolean isSqlAcct, String param,
			Map<String, String> curAppInfo) {
		String paramOut = param;
		if (isSqlAcct) {
			if ( (curAppInfo.get("GUESTPASSWD") != null) && !curAppInfo.get("GUESTPASSWD").isEmpty()) {
				if ( (curAppInfo.get("GUESTUSER") != null) && !curAppInfo.get("GUESTUSER").isEmpty()) {
					ResourceProperties resProps = new ResourceProperties();
					AESEncryptor.properties(resProps);
					String passwdEn = AESEncryptor.encrypt(curAppInfo.get("GUESTPASSWD"), resProps);
					String saltInHex = (String)resProps.getProperty("ENC_SALT");
					String ivHex = (String)resProps.getProperty("ENC_IV");
					
					paramOut = param + " \"" + curAppInfo.get("GUESTUSER") + "\" \"" + passwdEn + "\" \"" + saltInHex + "\" \"" + ivHex + "\"";
				}
			}
		}
		
		return paramOut;
	}
	
	/**
	 * Asks the helper for database groups, passing credentials from every guest entry, and maps
	 * each group name to the instance the helper reports for it. Entries missing either value are
	 * skipped, and failures are logged so that the map gathered so far, or null, is returned.
	 */
	private Map<String, String> collectAgInfo(AppRemoteControl appCtrlWinrm, List<Map<String, String>> guestInfos) {
		Map<String, String> agInfos = null;
		Map<String, String> outFileMap = new HashMap<String, String>();
        appCommHelper.getGuestOutputPath(DeployerFactory.OSType.WINDOWS, outFileMap, "c:\\Catalogic\\ECX\\sqltools", "sqlvdi_");
	    
		String rmtDir = appCtrlWinrm.getRemoteRootDir();
		
		String cmd = "sqlvdiwrapper.exe";
		log.debug("CMD: " + cmd);
		ResultData rd = null;
 
		Map<String, Object> opts = new HashMap<String, Object>();
		opts.put("OUTPUTTYPE", ResultData.class);
		try {
			opts.put("SqlInstance", "");
			opts.put("SqlDb", "");
			opts.put("SQLBACKUPTYPE", CommConst.SQLPROTECTTYPES.get("GETAGS"));
			Map<String, Object> inMap = setCmdInputs(rmtDir, "getdatabasegroups", opts, guestInfos);
			
			rd = (ResultData)appCtrlWinrm.executeAppClient(cmd, inMap, new VssRemoteExecCallBack(callBack));
			
			for (ResultData.AppResult curResults : rd.getResults()) {
				if (curResults.getSuccess() == false) {
					throw new XSBException("Failed to collect SQL Ag information");
				}
			
				if ( (curResults.getDatabaseGroup() == null) || (curResults.getInstance() == null) ) {
					continue;
				}
				
				if (agInfos == null) {
					agInfos = new HashMap<String, String>();
				}
				
				agInfos.put(curResults.getDatabaseGroup(), curResults.getInstance());
			}
		} catch (Exception e) {
            String eMsg = "GetAllSQLAgs failed. e=" + e;
            log.error(eMsg);
            log.info(eMsg, e);
		}
		return agInfos;
	}

	/**
	 * Sets the argument's cluster instance to the instance recorded for the backup info's database
	 * group. It becomes null when the group is absent from agInfos, and nothing is set when the
	 * group or the map is unknown.
	 */
	private void resolveAgSelection(BackupInfo curAppBkInfo,
			Map<String, String> agInfos, InputArgs inArgs) {
		if ( (curAppBkInfo == null) || (curAppBkInfo.getDatabaseGroup() == null)) {
			log.warn("The selection is unknown, skipping");
			return;
		}
		
		if (agInfos == null) {
			log.warn("Database group information is unknown, skipping");
			return;
		}
		
		
		String primaryReplica = agInfos.get(curAppBkInfo.getDatabaseGroup());
		inArgs.setClusterInstance(primaryReplica);
	}
	
	/**
	 * Stores the parsed credential list under AppCredsWithEncryptedPasswd only when a JSON string
	 * is present; a malformed string throws the Jackson exception.
	 */
	private void addDbCreds(String dbCreds, Map<String, Object> inMap) throws IOException, JsonParseException, JsonMappingException {
		if (dbCreds !=  null) {
			inMap.put("AppCredsWithEncryptedPasswd", getCreds(dbCreds));
		}
	}
	
	private void addDbCreds(String dbCreds, InputParameters inParms) throws IOException, JsonParseException, JsonMappingException {
		if (dbCreds !=  null) {
			inParms.setAppCredsWithEncryptedPasswd(getCreds(dbCreds));
		}
	}	
	
	/**
	 * Parses a JSON array into a list of AppCredsWithEncryptedPasswd with a new ObjectMapper on
	 * each call.
	 */
	private List<AppCredsWithEncryptedPasswd> getCreds(String dbCreds) throws IOException, JsonParseException, JsonMappingException {
		ObjectMapper om = new ObjectMapper();
		List<AppCredsWithEncryptedPasswd> credsWithPass = null;
		credsWithPass = om.readValue(dbCreds, om.getTypeFactory().constructCollectionType(List.class, 
				AppCredsWithEncryptedPasswd.class));
		
		return credsWithPass;
	}
	
	/**
	 * Logs nothing on overall success. Otherwise each failed detail entry is logged as a job
	 * error, with reason unknown when it has no message, and then the successful databases are
	 * logged in one line; a null reply or missing details log a single generic failure.
	 */
	private void parsePurgeLogResult(LogPurgeResult lr) {
		if ( (lr != null) && (lr.getIsSuccess() == true)) {
			return;
		}
		
		List<String> succssDbs = null;
		
		if ( (lr != null) && (lr.getResultDetails() != null) ) {
			succssDbs = new ArrayList<String>();
			for (LogPurgeResult.ResultDetail rd : lr.getResultDetails()) {
				if (rd == null) {
					continue;
				}
				
				if (rd.getIsSuccess()) {
					succssDbs.add(rd.getDb());
				} else if (rd.getIsSuccess() == false) {
					String msg = String.format("Failed to purge log for db [%s], instance [%s], reason [%s]", rd.getDb(), rd.getInstance(), 
					        rd.getMessage() == null ? "unknown" : rd.getMessage());
				    LogUtil.jobLogError(logger, msg);
				}
			}
			
			if ( (succssDbs != null) && (succssDbs.size() > 0) ) {
				String msg = "Purge log was successful for DBs: " + succssDbs.toString();
				LogUtil.jobLog(logger, msg);
			}
		} else {
			LogUtil.jobLogError(logger, "Purge log failed");
		}
		
		return;
	}
}
