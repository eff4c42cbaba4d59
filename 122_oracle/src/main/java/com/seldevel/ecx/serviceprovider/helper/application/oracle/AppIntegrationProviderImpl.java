/*
 * Adapts the generic application-integration contract to Oracle by forwarding each supported
 * operation to an injected OracleRemoteExecutor. Guest or node lists, backup infos, options and
 * the callback pass straight through, and the executor's results are returned unchanged. backup
 * picks between an RMAN catalog run and enabling log backup from the ORACLE_BACKUP_TYPE option,
 * and restore runs only the data-masking task. The executor is injected into a field by Spring, so
 * delegating calls need a container-managed instance. Whether an application type is supported is
 * decided by a case-insensitive match against OracleApplicationServer's supported type.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

/**
 * Oracle implementation of AppIntegrationProvider; the base class supplies shared behaviour, and
 * the methods here either delegate to the remote executor, return null or throw XSBException.
 */
public class AppIntegrationProviderImpl extends AbstractAppIntegrationProvider implements AppIntegrationProvider{

    private MessageSource messages;
    private final static Logger logger = LoggerFactory.getLogger(AppIntegrationProviderImpl.class);

    /**
     * Field injection leaves this null on an instance built with new, so every delegating method
     * would then fail with NullPointerException; obtain the provider from the Spring context.
     */
    @Autowired
    private OracleRemoteExecutor oracleRemoteExecutor ;

    /**
     * Setter-based injection point for the message source, kept separate from the field-injected
     * executor.
     */
    public void setMessages(MessageSource messages) {
        this.messages=messages;
    }

    /* (non-Javadoc)
     * @see AppIntegrationProvider#getVssBackupMetadata(String, String, String, String)
     */
    @Override
    public VssBackupDocMetadata[] getVssBackupMetadata(String zipBackupDoc,
            String vmUUID, String unzipFolder, String outputDir) {
        return null;
    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider#getVssBackupMetadata(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public VssBackupDocMetadata[] getVssBackupMetadata(String zipBackupDoc, String vmUUID, String unzipFolder) {
        return null;
    }

    /* (non-Javadoc)
     * @see AppIntegrationProvider#getVssWriterMetadata(String, String, String, String)
     */
    @Override
    public VssWriterDocMetadata[] getVssWriterMetadata(String zipWriterDoc,
            String vmUUID, String unzipFolder, String outputDir) {
        return null;
    }

    /* (non-Javadoc)
     * @see AppIntegrationProvider#getVssWriterMetadata(String, String, String)
     */
    @Override
    public VssWriterDocMetadata[] getVssWriterMetadata(String zipWriterDoc,
            String vmUUID, String unzipFolder) {
        return null;
    }

    /* (non-Javadoc)
     * @see AppIntegrationProvider#truncateLog(Map, List, List, Map, ApplicationCallBack)
     */
    @Override
    public List<BackupResult> truncateLog(
            Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            List<BackupInfo> backupInfo,Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
        // Only the guest list, backup infos, options and callback reach the executor; the vCenter
        // map is not part of the call.
        List<BackupResult> results= oracleRemoteExecutor.truncateLogs(guestInfos, backupInfo, options, callBack);

        return results;
    }

    /* (non-Javadoc)
     * @see AppIntegrationProvider#discover(Map, List, ApplicationCallBack)
     */
    @Override
    public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo,
                ApplicationCallBack callBack) throws Exception {
        // Delegates to the four-argument overload with null options, which is harmless because
        // that overload does not pass options on.
        return discover(vCenterInfo, nodeInfo, callBack, null);
    }
    
    public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo,
            ApplicationCallBack callBack, Map<String, Object> options) throws Exception {
        // Discovery runs against the node list alone, with the callback receiving progress from
        // the executor.
        DiscoverResult result=oracleRemoteExecutor.discover(nodeInfo,callBack);
        return result;
    }


    /* (non-Javadoc)
     * @see AppIntegrationProvider#backup(Map, List, List, Map, ApplicationCallBack)
     */
    @Override
    public List<BackupResult> backup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            List<BackupInfo> appBackupInfo,Map<String, Object> options,ApplicationCallBack callBack) throws Exception {
        // The cast means the option must hold a String when present; options itself must be
        // non-null or this line throws NullPointerException.
        String backupType = (String) options.get("ORACLE_BACKUP_TYPE");

        // A missing backup type fails fast with XSBException before any remote work starts.
        if (backupType == null)
        {
            throw new XSBException("No backup type is specified");
        }

        // Stays null when the type matches neither known value, so callers must handle a null
        // list.
        List<BackupResult> results = null;
        // Matching is exact and case-sensitive: "ORACLE_RMAN_CATALOG" runs the catalog step, while
        // "oracle_rman_catalog" matches nothing and the method returns null.
        if (backupType.equals("ORACLE_RMAN_CATALOG"))
        {
            results= oracleRemoteExecutor.rmanCatalog(guestInfos, appBackupInfo, options, callBack);
        }
        else if (backupType.equals("ORACLE_ENABLE_LOG_BACKUP"))
        {
            // The second recognised type enables log backup on the guests, using the same inputs
            // as the catalog branch.
            results= oracleRemoteExecutor.enableLogBackup(guestInfos, appBackupInfo,options, callBack);
        }

        return results;
    }

    /* (non-Javadoc)
     * @see AppIntegrationProvider#preBackup(Map, List, List, ApplicationCallBack)
     */
    @Override
    public List<BackupResult> preBackup(
            Map<String, String> vCenterInfo,List<Map<String, String>> guestInfos,
            List<BackupInfo> backupInfo, ApplicationCallBack callBack)
            throws Exception {
        // The pre-backup hook maps to the executor's pre-snapshot step, which runs before the
        // snapshot is taken.
        List<BackupResult> results=oracleRemoteExecutor.preSnapshot(guestInfos, backupInfo, callBack);

        return results;
    }


    /* (non-Javadoc)
     * @see AppIntegrationProvider#postBackup(Map, List, List, ApplicationCallBack)
     */
    @Override
    public List<BackupResult> postBackup(
            Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            List<BackupInfo> backupInfo, ApplicationCallBack callBack)
            throws Exception {
        // The post-backup hook maps to the executor's post-snapshot step, the counterpart of
        // preBackup.
        List<BackupResult> results=oracleRemoteExecutor.postSnapshot(guestInfos, backupInfo, callBack);

        return results;
    }

    /* (non-Javadoc)
     * @see AppIntegrationProvider#rescanInitiators(Map, List, ApplicationCallBack)
     */
    @Override
    public boolean rescanInitiators(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, ApplicationCallBack callBack)
            throws Exception {

        // The rescan is run with null in the executor's second parameter, so nothing beyond the
        // guest list and callback is supplied.
        return oracleRemoteExecutor.rescanInitiators(guestInfos, null, callBack);
    }

    /* (non-Javadoc)
     * @see AppIntegrationProvider#restore(Map, List, Map, ApplicationCallBack)
     */
    @Override
    public RestoreResult restore(Map<String, String> vCenterInfo,
            List<Map<String, String>> guestInfos,
            Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
        // post restore task
        if (options.get("TYPE").equals(OracleCommandInput.TYPE_MASKING)) {
            // Reached only when the options' TYPE equals OracleCommandInput.TYPE_MASKING
            // ("masking") by case-sensitive equals; the TYPE entry must be present, since a null
            // value would throw NullPointerException on the comparison.
            return oracleRemoteExecutor.dataMasking(guestInfos, options, callBack);
        }
        // Any other restore TYPE yields a null result.
        return null;
    }

    @Override
    public boolean cleanup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            Map<String, Object> options, ApplicationCallBack callBack) throws Exception {

        // Cleanup passes options through so the executor can read whatever cleanup data the caller
        // placed there.
        return oracleRemoteExecutor.cleanup(guestInfos, options, callBack);
    }

    @Override
    public LogBackupStateSwitchResult disableLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            LogBackupStateSwitchInfo logBackupStateInfo, Map<String, Object> options, ApplicationCallBack callBack)
            throws Exception {
        throw new XSBException ("disableLog is not implemented");
    }

    @Override
    public LogBackupStateSwitchResult enableLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            LogBackupStateSwitchInfo logBackupStateInfo, Map<String, Object> options, ApplicationCallBack callBack)
            throws Exception {
        throw new XSBException ("enableLog is not implemented");
    }

    @Override
    public Object purgeLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            List<BackupInfo> backupInfo, Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
        throw new XSBException ("purgeLog is not implemented");
    }

    @Override
    public List<LogTruncationResult> truncateLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            List<BackupInfo> backupInfo, ApplicationCallBack callBack) throws Exception {
        return null;
    }

    @Override
    public InitiatorResult getInitiators(InitiatorInfo initInfo) throws Exception {
        throw new XSBException ("getInitiators is not implemented");
    }

    @Override
    public SnapshotResult snapshot(SnapshotInfo snapshotInfo) throws Exception {
        throw new XSBException ("snapshot is not implemented");
    }

    @Override
    public MountResult mount(MountInfo info) throws Exception {
        throw new XSBException ("mount is not implemented");
    }

    @Override
    public boolean isApplicationTypeSupported(String applicationType) {
        // Case-insensitive, so "ORACLE" and "oracle" both match "Oracle"; a null type returns
        // false because equalsIgnoreCase rejects null.
        return OracleApplicationServer.SUPPORTED_TYPE.equalsIgnoreCase(applicationType);
    }

    @Override
    public RestoreResult resignature(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
            Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
        throw new XSBException ("resignature is not supported given the current type");
    }
}
