package com.seldevel.ecx.serviceprovider.helper.application.vss;

import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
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
import com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes.ResultData;
import com.seldevel.ecx.serviceprovider.helper.application.vss.utils.XmlJsonUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for VSS application helpers. Every operation here throws XSBException, so a subtype
 * must override each operation it supports. The protected helpers below turn a helper's JSON
 * result file or an OperationStatus into result objects.
 */
public class AppProtectionImpl {

    public static final Logger logger = LoggerFactory.getLogger(AppProtectionImpl.class);

    @Autowired
    private VssMetadataProviderImpl vssMetadataProviderImpl;

    /**
     * One instance per object, used only by the discover-result overload of parseResultFile.
     */
    private XmlJsonUtils xmlJsonUtils = new XmlJsonUtils();

    /**
     * @param vssMdataProvImpl
     *            the vssMdataProvImpl to set
     */
    public void setVssMdataProviderImpl(VssMetadataProviderImpl vssMdataProvImpl) {
        vssMetadataProviderImpl = vssMdataProvImpl;
    }

    /**
     * @return the vssMdataProviderImpl
     */
    public VssMetadataProviderImpl getVssMdataProviderImpl() {
        return vssMetadataProviderImpl;
    }

    /**
     * Method custom defined for external plugins to pass callback information
     *
     * @param callBack
     *            ApplicationCallBack representing the callback information
     */
    public void setCallBack(ApplicationCallBack callBack, RemoteExecutorFactory remoteExecutorFactory) {
        // Always throws, so callers cannot register a callback or executor factory on this type.
        throw new XSBException("callback not supported");
    }

    /**
     * logTruncator. This option truncates the log after having completed a
     * subsequent RM action, such as a snapshot.
     *
     * @param vCenterInfo
     *            Map containing the vCenter information
     * @param guestInfos
     *            List containing all the possible IP Addresses for the guest
     *            host
     * @param backupInApplication
     *            List containing list of components that are backed up by this
     *            class
     * @return List
     * @throws Exception
     */

    public List<LogTruncationResult> truncateLog(Map<String, String> vCenterInfo,
            List<Map<String, String>> guestInfos, List<BackupInfo> backupInApplication) throws Exception {
        // Unsupported operations throw rather than return an empty list or null, so a caller
        // cannot mistake them for a run that produced no results.
        throw new XSBException("truncateLog function is not supported by the current type");
    }

    /**
     * logBackuper. Calls into the application to generate a log backup.
     *
     * @param vCenterInfo
     *            Map containing the vCenter information
     * @param guestInfos
     *            List containing the guest host details
     * @param appBackupInfo
     *            List containing list of components that are backed up by this
     *            class
     * @return List
     * @throws Exception
     */
    public List<BackupResult> backup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            List<BackupInfo> appBackupInfo) throws Exception {
        throw new XSBException("logBackup is not supported given the current type");
    }

    /**
     * restore. Method for pushing metadata back into the application, to make
     * it aware to the files or data that have been restored into an alternate
     * location. This method then provides a control which instructs the
     * application to restore the data from that alternate location.
     *
     * @param vCenterInfo
     *            Map containing the vCenter information
     * @param guestInfos
     *            List containing the guest host details
     * @param restoreInfo
     *            Map representing the information we are restoring
     * @return RestoreResult
     */

    public RestoreResult restore(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            Map<String, Object> restoreInfo) throws Exception {
        throw new XSBException("restore is not supported given the current type");
    }

    /*
     * rescanner. Method for requesting a re-scan of databases, or other objects
     * which may have a configuration that may need re-interrogating. This
     * function is PRE or POST snapshot.
     *
     * @param vCenterInfo Map containing the vCenter information
     *
     * @param guestInfos List containing all the possible IP Addresses for the
     * guest host
     *
     * @return boolean
     */
    public boolean rescan(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos) {
        throw new XSBException("rescan is not supported given the current type");
    }

    /*
     * enableLog Method for requesting off VSS the backup of transaction logs or
     * similar, such as change blocks, to be processed by this helper so that
     * they can be handled through subsequent plugin ECCs
     *
     * @return LogBackupStateSwitchResult
     *
     * @throws Exception
     */
    public LogBackupStateSwitchResult enableLog(Map<String, String> vCenterInfo,
            List<Map<String, String>> guestInfos, LogBackupStateSwitchInfo logBackupStateInfo,
            Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
        throw new XSBException("enableLog is not supported given the current type");
    }

    /*
     * disableLog Method for requesting off VSS configuring the backup of
     * transaction logs or similar, such as change blocks, to be processed by
     * this helper so that they can be handled through subsequent plugin helpers
     * 
     * @return LogBackupStateSwitchResult
     * 
     * @throws Exception
     */
    public LogBackupStateSwitchResult disableLog(Map<String, String> vCenterInfo,
            List<Map<String, String>> guestInfos, LogBackupStateSwitchInfo logBackupStateInfo,
            Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
        throw new XSBException("disableLog is not supported given the current type");
    }

    /*
     * purgeLog Method for requesting off VSS the purging of transaction logs
     * backed up
     * 
     * @return LogPurgeResult
     * 
     * @throws Exception
     */
    public LogPurgeResult purgeLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            List<BackupInfo> backupInfo, Map<String, Object> options, ApplicationCallBack callBack)
            throws Exception {
        throw new XSBException("purgeLog is not supported given the current type");
    }

    /*
     * snapshot Method for requesting off VSS the taking of an applications
     * snapshot rather than relying upon the normal snapshots provided by the
     * VSS Requestor
     * 
     * @return SnapshotResult
     * 
     * @throws Exception
     */
    public SnapshotResult snapshot(SnapshotInfo snapshotInfo) throws Exception {
        throw new XSBException("snapshot is not supported given the current type");
    }

    /*
     * getInitiators gets a list of the target connections from the application,
     * such as Oracle DB connections, or RMAN channels
     * 
     * @return InitiatorResult
     * 
     * @throws Exception
     */
    public InitiatorResult getInitiators(InitiatorInfo initInfo) throws Exception {
        throw new XSBException("getInitiators is not supported given the current type");
    }

    /*
     * mount provides a control to mount a previous snapshotted environment back
     * into an application so that it can be resignatured and manged by the
     * application
     * 
     * @return MountResult
     * 
     * @throws Exception
     */
    public MountResult mount(MountInfo info) throws Exception {
        throw new XSBException("Mount is not supported given the current type");
    }

    /*
     * resignature if possible allows the resignature of the application data,
     * if it's an iSCSI, or FC based change this over to using that protocol, so
     * that the data can be quickly stripped off down to the lun level and
     * presented back without copying if the array supports lun resignature
     * capability.
     * 
     * @return RestoreResult
     * 
     * @throws Exception
     */
    public RestoreResult resignature(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            Map<String, Object> options) throws Exception {
        throw new XSBException("resignature is not supported given the current type");
    }

    /**
     * Throws unless a subtype overrides it, so this base never hands back a null DiscoverResult.
     */
    public DiscoverResult discoverApp(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo,
            String encoding, Map<String, Object> options) throws Exception {
        throw new XSBException("application discovery is not supported given the current type");
    }

    /*
     * Deserialize the result onto specific structre
     */
    protected void parseResultFile(String localOutputFile, List<LogTruncationResult> logTruncationResults) {
        // A new mapper is built on each call and set up for the shape of the result file.
        ObjectMapper mapper = new ObjectMapper();
        // Lets a file holding a single result object, not wrapped in an array, still be read as a
        // one-element list.
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        // Fields the helper writes that ResultData does not declare are ignored instead of failing
        // the whole parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // Any read or mapping error goes to the catch below, so a missing or malformed file
            // adds nothing to the list and does not throw.
            ResultData results = mapper.readValue(new File(localOutputFile), ResultData.class);
            // Entries are appended to the caller's list in file order, and entries already in that
            // list are kept.
            for (ResultData.AppResult curResults : results.getResults()) {
                ResultData.AppResult logResult = curResults;
                LogTruncationResult curResult = new LogTruncationResult();
                curResult.setDb(logResult.getDb());
                curResult.setInstance(logResult.getInstance());
                curResult.setMessage(logResult.getMessage());
                curResult.setSuccess(logResult.getSuccess());
                curResult.setType(logResult.getType());
                logTruncationResults.add(curResult);
            }
        } catch (Exception e) {
            // The error is logged twice: briefly at warn, and with its stack trace at info.
            String eMsg = "Parse result error. e=" + e;
            logger.warn(eMsg);
            logger.info(eMsg, e);
        }
    }

    /*
     * Deserialize the result onto specific structre
     */
    protected DiscoverResult parseResultFile(String localOutputFile, String type) {
        // Null is returned for a null path, a missing file, an empty result list or any parse
        // failure, so callers must check for null.
        DiscoverResult appResult = null;
        if (localOutputFile == null) {
            logger.warn("The local output file path is invalid");
            return appResult;
        }
        File fOutput = new File(localOutputFile);
        if (!fOutput.exists()) {
            logger.warn("Local output file:  " + localOutputFile + " does not exist");
            return appResult;
        }
        try {
            // This overload reads through XmlJsonUtils, not the ObjectMapper configured in the
            // other overload.
            ResultData results = this.xmlJsonUtils.unmarshalJson(ResultData.class, localOutputFile);
            // An empty result list is turned into an exception, so it takes the same null-return
            // path as a parse error.
            if (results.getResults().size() < 1)
                throw new XSBException("No results were returned");

            // Only the first entry is used, and any further entries are ignored.
            ResultData.AppResult curResult = results.getResults().get(0);
            appResult = new DiscoverResult();
            appResult.setMessage(curResult.getMessage());
            appResult.setIssuccess(curResult.getSuccess());

        } catch (Exception e) {
            String eMsg = "Parse discover result error. e=" + e;
            logger.warn(eMsg);
            logger.info(eMsg, e);
        }
        return appResult;
    }

    /**
     * Builds one LogTruncationResult for an instance and database pair, takes its success and
     * message from the status, and adds it to the list.
     */
    protected void setOperationStatus(OperationStatus status, String instance, String curDb, String appType,
            List<LogTruncationResult> result) {
        LogTruncationResult currentstatus;
        currentstatus = new LogTruncationResult();
        currentstatus.setInstance(instance);
        currentstatus.setType(appType);
        currentstatus.setDb(curDb);

        setResultStatus(status, currentstatus);
        if (result == null) {
            result = new ArrayList<LogTruncationResult>();
        }
        result.add(currentstatus);
    }

    protected void setResultStatus(OperationStatus status, LogTruncationResult currentstatus) {
        // A result text containing "ERR:" in any letter case marks failure even when the result
        // code is 0, and that text becomes the message. For example, "err: access denied" fails.
        if (status.getResultData() != null && status.getResultData().toUpperCase().contains("ERR:")) {
            currentstatus.setMessage(status.getResultData());
            currentstatus.setSuccess(false);
        } else {
            // Without such text, success means a result code of exactly 0. The message is
            // "completed" even when the code is non-zero.
            boolean bsuccess = ((status.getResultCode() == 0) ? true : false);

            currentstatus.setSuccess(bsuccess);
            currentstatus.setMessage("completed");
        }
    }

    /**
     * Package-private, and throws unless a subtype overrides it.
     */
    boolean cleanup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
        throw new XSBException("The cleanup function is not implemented by the super class");
    }

}
