/*
 * Declares the contract an application integration provider offers. It covers a type check,
 * discovery, backup with pre and post steps, and log truncation, enabling, disabling and purging.
 * It also covers restore, resignature, cleanup, initiator rescan and lookup, snapshot, mount, and
 * reads of VSS backup and writer metadata. Most operations take a vCenter string map, a list of
 * per-guest maps and an ApplicationCallBack, plus an options map where present; snapshot,
 * getInitiators and mount instead take one typed info object. Every method except
 * isApplicationTypeSupported and the VSS metadata reads declares throws Exception, so callers must
 * handle checked failures.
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

public interface AppIntegrationProvider {

	/**
	 * APPLICATIONTYPE.valueOf matches constant names exactly and case-sensitively. For example,
	 * "SQL" yields SQL, while "sql" or "EXCH" throws IllegalArgumentException.
	 */
	enum APPLICATIONTYPE {SQL, EXCHANGE, SHAREPOINT, ORACLE, ACTIVEDIRECTORY, COMMONVSS};	

	/**
	 * Takes the type as a String rather than an APPLICATIONTYPE, so each implementation decides
	 * which spellings it accepts.
	 */
	boolean isApplicationTypeSupported(String appType);
	/**
	 * This truncateLog form has no options map and reports LogTruncationResult items. The form
	 * with options below reports BackupResult items.
	 */
	List<LogTruncationResult> truncateLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> appBackupInfo, ApplicationCallBack applicationCallBack) throws Exception;
	DiscoverResultCal discoverCAL(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo, ApplicationCallBack callBack, Map<String, Object> options) throws Exception;
	/**
	 * The two discover forms are separate abstract methods, so an implementation must supply both.
	 */
	DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo, ApplicationCallBack callBack) throws Exception; 
	DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo, ApplicationCallBack callBack, Map<String, Object> options) throws Exception;
	List<BackupResult> backup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> appBackupInfo, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception;
	/**
	 * preBackup and postBackup take no options map, unlike backup.
	 */
	List<BackupResult> preBackup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> appBackupInfo, ApplicationCallBack applicationCallBack) throws Exception;
	List<BackupResult> postBackup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> appBackupInfo, ApplicationCallBack applicationCallBack) throws Exception;
	/**
	 * enableLog and disableLog take a single LogBackupStateSwitchInfo rather than a list of
	 * BackupInfo.
	 */
	LogBackupStateSwitchResult enableLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, LogBackupStateSwitchInfo logBackupInfo, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception;
	LogBackupStateSwitchResult disableLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, LogBackupStateSwitchInfo logBackupInfo, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception;
	/**
	 * Returns Object, so a caller must cast to whatever type the implementation produces.
	 */
	Object purgeLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> backupInfo, Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception;
	List<BackupResult> truncateLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> appBackupInfo,  Map<String, Object> options, ApplicationCallBack applicationCallBack) throws Exception;
	/**
	 * Returns only a boolean with no detail about which guests were rescanned.
	 */
	boolean rescanInitiators(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, ApplicationCallBack applicationCallBack) throws Exception;
	RestoreResult restore(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfo, Map<String, Object> options, ApplicationCallBack callBack) throws Exception;
	boolean cleanup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfo, Map<String, Object> options, ApplicationCallBack callBack) throws Exception;
	
	/**
	 * These three operations each take one typed info object and return one typed result, with no
	 * callback argument.
	 */
	SnapshotResult snapshot(SnapshotInfo snapshotInfo) throws Exception;
	InitiatorResult getInitiators(InitiatorInfo initInfo) throws Exception;
	MountResult mount(MountInfo mountInfo) throws Exception;
	
	/**
	 * The VSS metadata reads declare no checked exception, so an implementation can fail them only
	 * with unchecked exceptions such as UnsupportedOperationException.
	 */
	VssBackupDocMetadata[] getVssBackupMetadata(String base64EncodedZipfileName, String vmMoRef, String guestOSType, String localeId);
	VssWriterDocMetadata[] getVssWriterMetadata(String base64EncodedZipfileName, String vmMoRef, String guestOSType, String localId);
	VssBackupDocMetadata[] getVssBackupMetadata(String base64EncodedZipfileName, String vmMoRef, String guestOSType);
	VssWriterDocMetadata[] getVssWriterMetadata(String base64EncodedZipfileName, String vmMoRef, String guestOSType);
	
	/**
	 * Takes one guest map plus a list of instance maps, unlike restore, which takes a list of
	 * guest maps.
	 */
	RestoreResult resignature(Map<String, String> guestInfo, List<Map<String, String>> restoreInstanceInfos, Map<String, Object> restoreOptions, ApplicationCallBack callBack) throws Exception;
	
}
