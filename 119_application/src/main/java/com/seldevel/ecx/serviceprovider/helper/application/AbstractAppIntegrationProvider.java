/*
 * Provides a base for application integration providers in which every AppIntegrationProvider
 * operation except isApplicationTypeSupported throws UnsupportedOperationException. A concrete
 * provider extends this class, implements isApplicationTypeSupported, and overrides only the
 * operations its application handles. Any operation it leaves alone fails at once with the
 * exception instead of returning an empty or null result. The class holds no fields, so instances
 * share no state and the methods need no particular call order.
 */
package com.seldevel.ecx.serviceprovider.helper.application;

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

import java.util.List;
import java.util.Map;

/**
 * Abstract because isApplicationTypeSupported has no body here, so a concrete subclass must supply
 * it.
 */
public abstract class AbstractAppIntegrationProvider implements AppIntegrationProvider
{	
	/**
	 * Does no setup, so a subclass constructor that calls super() gets nothing initialised from
	 * it.
	 */
	public AbstractAppIntegrationProvider() {}

	public VssBackupDocMetadata[] getVssBackupMetadata(String base64EncodedZipfileName, String vmMoRef, String guestOSType, String guestOSFamily)
	{
		throw new UnsupportedOperationException();
	}
	public VssBackupDocMetadata[] getVssBackupMetadata(String base64EncodedZipfileName, String vmMoRef, String guestOSType)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * As with the backup-metadata pair, overriding this four-argument form leaves the
	 * three-argument form below still throwing.
	 */
	public VssWriterDocMetadata[] getVssWriterMetadata(String base64EncodedZipfileName, String vmMoRef, String guestOSType, String guestOSFamily)
	{
		throw new UnsupportedOperationException();
	}

	public VssWriterDocMetadata[] getVssWriterMetadata(String base64EncodedZipfileName, String vmMoRef, String guestOSType)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * This overload takes an options map and returns BackupResult items. The overload further down
	 * has no options map and returns LogTruncationResult items. They are distinct methods, so
	 * overriding one leaves the other throwing.
	 */
	@Override
	public List<BackupResult> truncateLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> appBackupInfo, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception 
	{
		throw new UnsupportedOperationException();
	}
	/**
	 * Neither discover overload forwards to the other. A provider that overrides only the form
	 * with options still throws when it is called with three arguments.
	 */
	@Override
	public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo, ApplicationCallBack callBack) throws Exception
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo, ApplicationCallBack callBack, Map<String, Object> options) throws Exception 
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns DiscoverResultCal rather than DiscoverResult, so overriding discover does not cover
	 * this call.
	 */
	@Override
	public DiscoverResultCal discoverCAL(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo, ApplicationCallBack callBack, Map<String, Object> options) throws Exception 
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * backup, preBackup and postBackup are independent. A provider that overrides only backup
	 * still fails on the pre and post calls.
	 */
	@Override
	public List<BackupResult> backup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> appBackupInfo, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BackupResult> preBackup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> appBackupInfo, ApplicationCallBack applicationCallBack) throws Exception 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BackupResult> postBackup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> appBackupInfo, ApplicationCallBack applicationCallBack) throws Exception 
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Declared to return boolean, yet here it never returns. Callers get the exception, not false.
	 */
	@Override
	public boolean rescanInitiators(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, ApplicationCallBack applicationCallBack) throws Exception
	{
		throw new UnsupportedOperationException();		
	}

	@Override
	public RestoreResult restore(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception 
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Like rescanInitiators, this boolean method reports an unsupported cleanup by throwing, never
	 * by returning false.
	 */
	@Override
	public boolean cleanup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public LogBackupStateSwitchResult disableLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, LogBackupStateSwitchInfo logBackupInfo, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception 
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public LogBackupStateSwitchResult enableLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, LogBackupStateSwitchInfo logBackupInfo, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception 
	{
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Declared to return Object, so an override may return any type and callers must cast.
	 */
	@Override
	public Object purgeLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> backupInfo, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception 
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public List<LogTruncationResult> truncateLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> appBackupInfo, ApplicationCallBack applicationCallBack) throws Exception 
	{
		throw new UnsupportedOperationException();
	}
	

	/**
	 * snapshot, getInitiators and mount each take a single info object instead of the vCenter and
	 * guest maps that the other operations use.
	 */
	@Override
	public SnapshotResult snapshot(SnapshotInfo snapshotInfo) throws Exception
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public InitiatorResult getInitiators(InitiatorInfo initiatorInfo)throws Exception
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public MountResult mount(MountInfo mountInfo) throws Exception 
	{
		throw new UnsupportedOperationException();
	}
	

	/**
	 * Takes one guest map plus a list of instance maps, unlike restore, which takes a list of
	 * guest maps.
	 */
	@Override
	public RestoreResult resignature(Map<String, String> guestInfo, List<Map<String, String>> restoreInstanceInfos, Map<String, Object> restoreOptions, ApplicationCallBack callBack) throws Exception  
	{
		throw new UnsupportedOperationException();
	}
}
