/*
 * Adapts the generic application-integration contract to the osvolume type, where discovery is the
 * one operation that does work. Both discover overloads end in the injected NodeRemoteExecutor,
 * which runs a discovery agent on the guest and returns its parsed result; the three-argument form
 * forwards with null parameters. The VSS metadata, backup, log, restore and CAL discovery methods
 * return null, and rescanInitiators and cleanup return false. Resignature, snapshot, getInitiators
 * and mount throw XSBException, so none of these calls reaches a guest.
 */
package com.seldevel.ecx.serviceprovider.helper.application.volume;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResultCal;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogTruncationResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.MountInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.MountResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.RestoreResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssBackupDocMetadata;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Provides an implementation for the AppIntegrationProvider interface.
 */
public class AppIntegrationProviderImpl implements AppIntegrationProvider{
	
	private final static Logger logger = LoggerFactory.getLogger(AppIntegrationProviderImpl.class);
	/**
	 * Filled by Spring injection; if this class is built outside the container the field stays
	 * null and discover throws a NullPointerException. Because NodeRemoteExecutor has prototype
	 * scope, this provider gets its own executor instance, and that instance is reused by every
	 * discover call made on this provider.
	 */
	@Autowired
	public NodeRemoteExecutor remoteExecutor;	
	private EnumMessageSource messages = null;
	
	
	/**
	 * Both VSS metadata overloads, backup and writer alike, return null rather than an empty
	 * array, so a caller that iterates the result without a null check gets a
	 * NullPointerException.
	 */
	@Override
	public VssBackupDocMetadata[] getVssBackupMetadata(String zipBackupDoc, String vmUUID, String unzipFolder){
		return null;
	}
	
	@Override
	public VssBackupDocMetadata[] getVssBackupMetadata(String zipBackupDoc, String vmUUID, String unzipFolder, String binDir){
		return null;
	}
	
	@Override
	public VssWriterDocMetadata[] getVssWriterMetadata(String zipWriterDoc, String vmUUID, String unzipFolder){
		return null;
	}
	
	@Override
	public VssWriterDocMetadata[] getVssWriterMetadata(String zipWriterDoc, String vmUUID, String unzipFolder, String binDir){
		return null;
	}
	
	
	/**
	 * Matches the type name case-insensitively, so "OSVOLUME" and "OsVolume" are accepted; a null
	 * type is rejected before any comparison.
	 */
	@Override
	public boolean isApplicationTypeSupported(String application_type) {
		
		if (application_type == null)
			return false;
		
		if ("osvolume".equalsIgnoreCase(application_type))
			return true;
		else
			return false;		
	}
	
	@Override
	public List<LogTruncationResult> truncateLog(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, List<BackupInfo> backupInfo, ApplicationCallBack callBack) throws Exception{
		
		return null;		
	}
	
	@Override
	public DiscoverResult discover(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, ApplicationCallBack callBack) throws Exception{
		// Passes null for the extra parameters, which the four-argument overload ignores anyway.
		return discover(vCenterInfo, guestInfos, callBack,null);
	}
	
	@Override
	public DiscoverResult discover(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, ApplicationCallBack callBack, Map<String, Object> parameters) throws Exception{
		
	    // The parameters map is not forwarded: only the vCenter data, the guest list and the
	    // callback reach NodeRemoteExecutor, which throws XSBException unless guestInfos holds
	    // exactly one entry.
	    return remoteExecutor.discover(vCenterInfo, guestInfos, callBack);
	}
	
	@Override
	public DiscoverResultCal discoverCAL(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, ApplicationCallBack callBack,Map<String, Object> parameters) throws Exception{
		
		return null;		
	}
	
	
	/**
	 * Backup, pre-backup and post-backup all return null instead of a result list, so no backup
	 * work happens on the guest for this type.
	 */
	@Override
	public List<BackupResult> backup(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, 
			List<BackupInfo> backupInfo,Map<String, Object> parameters, ApplicationCallBack callBack) throws Exception{
		
		return null;		
	}
	
	@Override
	public List<BackupResult> preBackup(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, List<BackupInfo> backupInfo, ApplicationCallBack callBack) throws Exception{
		
		return null;
		
	}
	
	@Override
	public List<BackupResult> postBackup(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, 
			List<BackupInfo> backupInfo, ApplicationCallBack callBack) throws Exception{
		
		return null;
		
	}


	@Override
	public LogBackupStateSwitchResult enableLog(Map<String, String> vCenterInfo,
			List<Map<String, String>> guestInfos,
			LogBackupStateSwitchInfo logBackupStateInfo,
			Map<String, Object> parameters, ApplicationCallBack callBack) throws Exception {
		return null;
	}

	@Override
	public LogBackupStateSwitchResult disableLog(Map<String, String> vCenterInfo,
			List<Map<String, String>> guestInfos,
			LogBackupStateSwitchInfo logBackupStateInfo,
			Map<String, Object> parameters, ApplicationCallBack callBack) throws Exception {
		return null;
	}
	
	@Override
	public Object purgeLog(Map<String, String> vCenterInfo,	List<Map<String, String>> guestInfos,
	            List<BackupInfo> backups, Map<String, Object> parameters, ApplicationCallBack callBack) throws Exception {
		return null;
	}

	@Override
	public List<BackupResult> truncateLog(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, 
			List<BackupInfo> backupInfo,Map<String, Object> options, ApplicationCallBack callBack) throws Exception{
		return null;
	}
	
	/**
	 * Returns false without contacting any guest; cleanup gives the same answer.
	 */
	@Override
	public boolean rescanInitiators(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			ApplicationCallBack callBack) throws Exception {
		
		return false;
	}
	
	@Override
	public RestoreResult restore(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, Map<String, Object> options, ApplicationCallBack callBack) throws Exception{
		return null;
		
	}
	
	@Override
	public RestoreResult resignature(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, 
			Map<String, Object> options, ApplicationCallBack callBack) throws Exception{
		// Throws rather than returning null, so a caller sees an explicit failure instead of an
		// empty result; snapshot, getInitiators and mount behave the same way.
		throw new XSBException("resignature is not supported");
	}
	
	
	@Override
	public boolean cleanup(Map<String, String> vCenterInfo , List<Map<String, String>> guestInfos, 
			Map<String, Object> options, ApplicationCallBack callBack) throws Exception{
		
		return false;
		
	}
	
	@Override
	public SnapshotResult snapshot(SnapshotInfo info) throws Exception {
		throw new XSBException("snapshot is not implemented");
	}

	@Override
	public InitiatorResult getInitiators(InitiatorInfo info) throws Exception {
		throw new XSBException("getInitiators is not implemented");
	}


	@Override
	public MountResult mount(MountInfo info) throws Exception {
		throw new XSBException("mount is not implemented");
	}	
}
