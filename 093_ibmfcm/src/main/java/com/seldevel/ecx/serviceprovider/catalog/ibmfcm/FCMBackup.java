/*
 * Catalogs the FCM backups of one node and purges catalog entries for backups FCM no longer
 * reports. catalogProviderObject first has FCMBackupInstanceUtil split backups into new and
 * vanished sets. It then opens storage and login sessions through initProviders and walks each new
 * backup, handing only those whose device class reports SVC hardware to CatalogBackupDetails.
 * Finally it purges the vanished backups by session id. Labelled counters go into the shared
 * CatalogStatusUpdater and are pushed once per backup and once at the end. setAuthService must be
 * called before catalogProviderObject, because initProviders logs in through it.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.ibmproviderfcm.Provider;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackupDetail;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmDeviceClass;
import com.seldevel.ecx.serviceprovider.catalog.ibmfcm.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.catalog.ibmfcm.utils.VSphereObjectBrowser;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FCMBackup {

	private static final Logger logger = LoggerFactory.getLogger(FCMBackup.class);
	private Provider provider;
	private FCMInfo fcmInfo;
	private FCMCatalogProviderContext ibmCatProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	private CatalogProviderId catProvId;
	private CatalogBackupDetails catDetails ;
	
	private TaskContext	catTask;
	private List<IBMStorageHandler> storageHandler;
	/**
	 * Null until initProviders logs in; destroyProviders deletes this session only when it is
	 * non-null.
	 */
	SessionIdentifier sessionIdentifier = null;
	VSphereObjectBrowser vSphereObjBrowser = null;
	/**
	 * Device classes keyed by name, reloaded on each run by initProviders. Both device-class
	 * checks give their negative answer for a name not in this map.
	 */
	Map<String, IbmFcmDeviceClass> deviceInfo = null;
	Map<String, CatalogingStats> statsMap = null;
	private AuthService authService;
	private CatalogDetailsHelper helper;
	private Association association;

	public AuthService getAuthService() {
		return authService;
	}
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}
	/**
	 * Builds the CatalogBackupDetails worker from the same collaborators. Its helper and object
	 * browser are attached later in initProviders, since they need the association and a logged-in
	 * session.
	 */
	public FCMBackup(Provider ibmProvider, FCMInfo fcmInfo,FCMCatalogProviderContext catProv,EnumMessageSource msg, CatalogStatusUpdater statusUpdater2,CatalogProviderId catProvId,List<IBMStorageHandler> storageHandler) {
		this.provider = ibmProvider;
		this.fcmInfo = fcmInfo;
		this.ibmCatProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater2;	
		this.catProvId = catProvId;
		this.storageHandler = storageHandler;
		catDetails = new CatalogBackupDetails(ibmProvider,fcmInfo,catProv,msg,statusUpdater2,catProvId,storageHandler);
	}

	/**
	 * Order matters here. The helper takes whatever association was set before this call, which
	 * may be null. Each handler's storage session is opened before login, the object browser is
	 * built from the new session, and the device-class map and an empty statsMap come last.
	 */
	private void initProviders(TaskContext task){
		helper = new CatalogDetailsHelper();
		helper.setAssociation(getAssociation());
		catDetails.setHelper(helper);

		for(IBMStorageHandler handler : storageHandler){
			handler.createIBMSession();
		}
		sessionIdentifier = authService.loginAsUser(task.getJobsessionContext().getRunAsUserContext());
		vSphereObjBrowser = new VSphereObjectBrowser(sessionIdentifier, catProvId.getNodeId());
		catDetails.setvSphereObjBrowser(vSphereObjBrowser);

		deviceInfo = getDeviceClasses();
		statsMap = new HashMap<String, CatalogingStats>();
	}

	/**
	 * Runs from the finally block even if initProviders failed part-way. It closes every handler's
	 * session and deletes the login session only if login succeeded.
	 */
	private void destroyProviders(){

		for(IBMStorageHandler handler : storageHandler){
			handler.destroyIBMSession();
		}
		if(sessionIdentifier != null) {
			authService.deleteSession(sessionIdentifier);
		}
	}
	
	/**
	 * A device class listed twice keeps its last entry. A null list gives an empty map, so every
	 * backup is then counted as unsupported.
	 */
	private Map<String, IbmFcmDeviceClass> getDeviceClasses(){
		Map<String, IbmFcmDeviceClass> map = new HashMap<String, IbmFcmDeviceClass>();
		List<IbmFcmDeviceClass> deviceList = provider.listDeviceClass(fcmInfo.getSession());
		if(deviceList!=null){
			for(IbmFcmDeviceClass device : deviceList){
				map.put(device.getName(),device);

			}
		}
		return map;
	}

	/**
	 * Returns the copy-services hardware type, or null for an unknown class. The caller catalogs
	 * only the type SVC, compared ignoring case.
	 */
	private String isSupportedDeviceClass(String deviceClass){
		if(deviceInfo.containsKey(deviceClass)){
			return deviceInfo.get(deviceClass).getCopyServicesHardwareType();
		}
		return null;
	}
	/**
	 * True only when the class is known and its copy-services remote flag equals YES ignoring
	 * case; a null flag counts as false.
	 */
	private boolean isGlobalMirrorBackup(String deviceClass){
		if(deviceInfo.containsKey(deviceClass)){
			return deviceInfo.get(deviceClass).getCopyServicesRemote()!=null && deviceInfo.get(deviceClass).getCopyServicesRemote().equalsIgnoreCase("YES");
		}
		return false;
	}
	/**
	 * Returns a list with one stats entry. apiTime covers only the listing and comparison done by
	 * FCMBackupInstanceUtil. catTime runs from the start of the method until after purging, so it
	 * includes apiTime.
	 */
	public List<CatalogingStats> catalogProviderObject(TaskContext task){
		long apistartTime = System.currentTimeMillis();
		long catTimeStart = System.currentTimeMillis();

		Long sessionId = task.getSessionId();
		// Worked example: session id 1234567 divided by 1000 and multiplied by 1000 gives 1234000,
		// plus 256 gives 1234256. This value is then raised by one for every backup the loop
		// visits.
		Long adjustedSessionId = (sessionId/1000*1000) + 256; //This is to get session Id to the start(Beginning to make sure that we do not cross the boundary);
		FCMBackupInstanceUtil util = new FCMBackupInstanceUtil(provider,ibmCatProvider);
		// Runs before the try block, so a failure here skips destroyProviders, but no sessions
		// have been opened yet.
		util.process(fcmInfo.getSession(), fcmInfo.getNode().getUniqueId());
		long apiTime = System.currentTimeMillis() -apistartTime;
		util.printStatus();

		logger.info("catalogProviderObject  -  Started:  backupcount "+util.getTotalBackupPresent() );
		
		try {
		initProviders(task);

		Map<String,IbmFcmBackup> toIndex = util.getBackupToIndex();
		int itemCount = toIndex.size();
		statusUpdater.setStatus("Total number of FCM backup(s)", ""+util.getTotalBackupPresent());
		// The already-cataloged count is the total minus the new ones; for example, 10 backups
		// with 3 new report 7.
		statusUpdater.setStatus("Backup(s) already  in catalog",  ""+(util.getTotalBackupPresent() - itemCount));
		statusUpdater.setStatus("Unsupported backup(s)", ""+0);
		statusUpdater.setStatus("Backup(s) being purged from catalog", ""+0);
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, new Object[]{0});
		statusUpdater.setStatus("Backup(s) being cataloged",status);
		long indexCount = 0;
		long lSkipCount = 0;

		for(String bkupToIndex : toIndex.keySet()){
			// Pushes the counters before each backup is handled, so the published cataloged count
			// trails the work by one backup until the final push.
			statusUpdater.sendStatusUpdate();

			// Checked before each backup. Breaking out still falls through to purging and to the
			// final status push.
			if (JobAndTaskContextUtils.isJobCancelRequested(task)) {		
				break; //Job cancellation has been requested. break;
			}
			long startTime = System.currentTimeMillis();

			try {
				IbmFcmBackupDetail bkupDetail = provider.inquireBackupDetail(fcmInfo.getSession(), bkupToIndex);
				String backuptype =isSupportedDeviceClass(bkupDetail.getDeviceClass());
				// A null type (class missing from the device map) and any type other than SVC are
				// both counted as unsupported.
				if(backuptype!=null && backuptype.equalsIgnoreCase("SVC")) {

					LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.START_BACKUP_TASK,new Object[]{fcmInfo.getNode().getName(),bkupToIndex,bkupDetail.getName()}));

					catDetails.catalogBackupDetails(toIndex.get(bkupToIndex),bkupDetail,task,adjustedSessionId,isGlobalMirrorBackup(bkupDetail.getDeviceClass()));

					LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.END_BACKUP_TASK,new Object[]{fcmInfo.getNode().getName(),System.currentTimeMillis()-startTime,bkupToIndex}));
					indexCount++;
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, new Object[]{indexCount});
					statusUpdater.setStatus("Backup(s) being cataloged",status);
				}else{
					lSkipCount++;
					statusUpdater.setStatus("Unsupported backup(s)", ""+lSkipCount);
					LogUtil.jobLogWarn(logger, messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.SKIP_BACKUP_TASK,new Object[]{fcmInfo.getNode().getName(),bkupToIndex,bkupDetail.getName(),bkupDetail.getDeviceClass()}));
				}
			} catch (Exception e) {
				// A failure on one backup is logged and marks the task PARTIAL without stopping
				// the loop. Such a backup is counted neither as cataloged nor as skipped.
				logger.error("Cataloging failed for  backup "+bkupToIndex,e);
				LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.FAIL_TO_CATALOG_BACKUP_INFO,new Object[]{bkupToIndex,e.toString()}));
				task.setProperty("FCM_TASK_STATUS", XSBStatus.PARTIAL);
			}
			// Raised for every visited backup, including skipped and failed ones, so each gets a
			// distinct id in HashMap iteration order, which is unsorted.
			adjustedSessionId++;
		}
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, new Object[]{0});
		statusUpdater.setStatus("Backup(s) being purged from catalog",status);
		// Purging runs after indexing and while the login session is still open, since
		// deleteFromSearch uses that session.
		purgeDeletedBackups(util.getBackupToDelete());
		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{util.getBackupToDelete().size()});
		statusUpdater.setStatus("Backup(s) being purged from catalog",status);
		long catTime = System.currentTimeMillis() -catTimeStart;

		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object[]{"Hosts",catProvId.getHostName(),itemCount,apiTime,catTime}));

		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(2);
		// The entry is named with the same label as the cataloged-count status.
		CatalogingStats objStat = new CatalogingStats(getProviderObjectName());
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(indexCount);
		objStats.add(objStat);

		status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[]{indexCount});
		statusUpdater.setStatus("Backup(s) being cataloged",status);
		statusUpdater.sendStatusUpdate();

		return objStats;
		} finally {
			destroyProviders();
		}
	}

	/**
	 * For each vanished backup, deletes base and version records whose sessionId equals the stored
	 * session id, then removes that id from search. A key with a null session id would fail at
	 * toString.
	 */
	private void purgeDeletedBackups(Map<String, Long> backupToDelete) {
		for(String key : backupToDelete.keySet()){
			List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", backupToDelete.get(key));
			String filter = ApiFilterUtils.getFilterString(filterSpecs);
			ibmCatProvider.deleteAll(filter,FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
			ibmCatProvider.deleteFromSearch(sessionIdentifier,backupToDelete.get(key).toString());
			LogUtil.jobLogWarn(logger, messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.REMOVE_BACKUP_TASK,new Object[]{fcmInfo.getNode().getName(),key}));
		}

	}

	/**
	 * Fixed label shared with the status counter and used as the stats entry name.
	 */
	public String getProviderObjectName() {
		return "Backup(s) being cataloged";
	}

	public TaskContext getCatTask() {
		return catTask;
	}

	public void setCatTask(TaskContext catTask) {
		this.catTask = catTask;
	}
	public Association getAssociation() {
		return association;
	}
	public void setAssociation(Association association) {
		this.association = association;
	}


}
