/*
 * Turns the steps of a backup or protection job into localized text, writes it to the job log and,
 * once a TaskStatusUpdater has been supplied, into task status rows. Most public methods come in
 * Begin/End pairs: Begin resolves a step headline, usually job-logs it and reports it as in
 * progress, and End resolves the same headline and reports it as done, often with a count. Every
 * lookup reads the log locale from XSBEnv when it is called, and every status write goes through
 * updateStatus, which does nothing until setStatusUpdater has been called. The print methods walk
 * maps of servers to databases or volumes, log each protected or unprotected item and report
 * totals as status rows.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new instance for each injection or lookup, so each holder
 * keeps its own statusUpdater instead of sharing one with every other job.
 */
@Component
@Scope("prototype")
public class MessageUtils {
    /**
     * One static logger for all instances; both the LogUtil job-log calls and the direct error and
     * warn calls in the print methods write through it.
     */
    private static final Logger logger = LoggerFactory.getLogger(MessageUtils.class);

    /**
     * This field is not injected. It stays null until setStatusUpdater is called, and while it is
     * null every status report is skipped but job-log output still happens.
     */
    private TaskStatusUpdater statusUpdater;

    /**
     * Resolves LogMessages keys, with optional argument arrays, into text for a locale. Field
     * injection sets it only on Spring-built instances; on an instance made with new it stays
     * null, and the first lookup throws a NullPointerException.
     */
    @Autowired
    private EnumMessageSource messageSource;

    /**
     * Call this before any Begin/End method whose progress should reach the task. Passing null
     * turns status reporting off again.
     */
    public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
        this.statusUpdater = statusUpdater;
    }

    /**
     * Begins the database search: the headline is job-logged first and then sent with the
     * in-progress text. findDatabasesEndMessages resolves the same key, so both status writes
     * carry the same headline.
     */
    public void findDatabasesBeginMessages() {
        String findingDatabasesMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FINDING_SOURCE_DBS);
        LogUtil.jobLog(logger, findingDatabasesMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(findingDatabasesMessage, statusInProgress);
    }

    public void findDatabasesEndMessages(int total) {
        String findingDatabasesMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FINDING_SOURCE_DBS);
        // total is wrapped as the only message argument; for example, total 5 gives the argument
        // array {5} for the done-with-count text.
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(findingDatabasesMessage, statusDone);
    }

    /**
     * Same begin sequence as the database search (log, then in-progress status), using the
     * source-volumes key.
     */
    public void findVolumesBeginMessages() {
        String findingVolsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FINDING_SOURCE_VOLS);
        LogUtil.jobLog(logger, findingVolsMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(findingVolsMessage, statusInProgress);
    }

    /**
     * End of the volume search. Only the status row is updated; nothing goes to the job log here.
     */
    public void findVolumesEndMessages(int total) {
        String findingVolsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FINDING_SOURCE_VOLS);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(findingVolsMessage, statusDone);
    }

    /**
     * storageType is the only argument of the resolving-disks text. The caller must pass the same
     * value to resolveDatabasesEndMessages or the done status will carry a different headline from
     * the in-progress one.
     */
    public void resolveDatabasesBeginMessages(String storageType) {
        String resolveVmfsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_DATABASE_DISKS, new Object[] { storageType });
        LogUtil.jobLog(logger, resolveVmfsMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(resolveVmfsMessage, statusInProgress);
    }

    public void resolveDatabasesEndMessages(String storageType, int total) {
        // The headline is rebuilt from storageType, not kept from the Begin call, because this
        // object holds no state between the two calls except the updater.
        String resolveVmfsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_DATABASE_DISKS, new Object[] { storageType });
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(resolveVmfsMessage, statusDone);
    }

    /**
     * Database-disk search begins: job log, then in-progress status.
     */
    public void findDatabaseDisksBeginMessages() {
        String findingDbDisksMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FINDING_DATABASE_DISKS);
        LogUtil.jobLog(logger, findingDbDisksMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(findingDbDisksMessage, statusInProgress);
    }

    /**
     * Reports the database-disk search as done with its count, under the same headline as the
     * Begin call.
     */
    public void findDatabaseDisksEndMessages(int total) {
        String findingDbDisksMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FINDING_DATABASE_DISKS);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(findingDbDisksMessage, statusDone);
    }

    /**
     * The local name mentions disks, but the key resolved is the one for finding databases on the
     * server.
     */
    public void findDatabasesOnServerBeginMessages() {
        String findingDbDisksMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FINDING_DATABASES_ON_SERVER);
        LogUtil.jobLog(logger, findingDbDisksMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(findingDbDisksMessage, statusInProgress);
    }

    /**
     * Unlike most End methods this one takes no count and uses the plain done text instead of the
     * done-with-count text.
     */
    public void findDatabasesOnServerEndMessages() {
        String findingDbDisksMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FINDING_DATABASES_ON_SERVER);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(findingDbDisksMessage, statusDone);
    }

    /**
     * Pre-backup step begins: headline logged, then reported in progress.
     */
    public void preBackupBeginMessages() {
        String preBackupMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PRE_BACKUP);
        LogUtil.jobLog(logger, preBackupMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(preBackupMessage, statusInProgress);
    }

    /**
     * Pre-backup done, with total as the count argument.
     */
    public void preBackupEndMessages(int total) {
        String preBackupMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PRE_BACKUP);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(preBackupMessage, statusDone);
    }

    /**
     * Enable-log-backup step begins; its End half is enableLogBackupEndMessages further down.
     */
    public void enableLogBackupBeginMessages() {
        String enableLogMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ENABLE_LOG_BACKUP);
        LogUtil.jobLog(logger, enableLogMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(enableLogMessage, statusInProgress);
    }

    /**
     * Uses INFO_TRUNCATE_LOG. This key is separate from INFO_LOG_TRUNCATE used by
     * logTruncateBeginMessages, so the two pairs produce separate headlines.
     */
    public void truncateLogBeginMessages() {
        String truncateLogMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TRUNCATE_LOG);
        LogUtil.jobLog(logger, truncateLogMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(truncateLogMessage, statusInProgress);
    }

    /**
     * Log-destination-server search begins; the End half comes after the volume variant below.
     */
    public void findLogDestinationServerBeginMessages() {
        String findLogDestinationServerMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FIND_LOG_DESTINATION_SERVER);
        LogUtil.jobLog(logger, findLogDestinationServerMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(findLogDestinationServerMessage, statusInProgress);
    }

    /**
     * The local is named for the server, but the key is the log-destination-volume one, so this
     * headline differs from the server step's headline.
     */
    public void findLogDestinationVolumeBeginMessages() {
        String findLogDestinationServerMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FIND_LOG_DESTINATION_VOLUME);
        LogUtil.jobLog(logger, findLogDestinationServerMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(findLogDestinationServerMessage, statusInProgress);
    }

    /**
     * Enable-log-backup done, with total as the count.
     */
    public void enableLogBackupEndMessages(int total) {
        String enableLogMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ENABLE_LOG_BACKUP);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(enableLogMessage, statusDone);
    }

    /**
     * Truncate-log done, under the INFO_TRUNCATE_LOG headline its Begin used.
     */
    public void truncateLogEndMessages(int total) {
        String truncateLogMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TRUNCATE_LOG);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(truncateLogMessage, statusDone);
    }

    /**
     * The local named truncateLogMessage holds the log-destination-server headline; the count goes
     * into the done text.
     */
    public void findLogDestinationServerEndMessages(int total) {
        String truncateLogMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FIND_LOG_DESTINATION_SERVER);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(truncateLogMessage, statusDone);
    }

    /**
     * Log-destination-volume done; same headline key as findLogDestinationVolumeBeginMessages.
     */
    public void findLogDestinationVolumeEndMessages(int total) {
        String truncateLogMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FIND_LOG_DESTINATION_VOLUME);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(truncateLogMessage, statusDone);
    }

    /**
     * primary selects the headline: true uses the primary-volume copy key and false the
     * VADP-target key. This Begin sends only a status and writes nothing to the job log.
     */
    public void snapshotVolumesBeginMessages(boolean primary) {
        String volumeSnapshotsMessage = null;
        if (primary) {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PRIMARY_VOLUME_FLASHCOPY);
        } else {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VADP_TARGET_VOLUME_FLASHCOPY);
        }
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(volumeSnapshotsMessage, statusInProgress);
    }

    /**
     * The caller must pass the same primary flag as at Begin; otherwise the done status goes to
     * the other headline and the in-progress one is never closed under its own text.
     */
    public void snapshotVolumesEndMessages(int total, boolean primary) {
        String volumeSnapshotsMessage = null;
        if (primary) {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PRIMARY_VOLUME_FLASHCOPY);
        } else {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VADP_TARGET_VOLUME_FLASHCOPY);
        }
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(volumeSnapshotsMessage, statusDone);
    }

    /**
     * Safeguard step begins; status only, with no job-log line.
     */
    public void safeguardVolumesBeginMessage() {
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VOLUME_SAFEGUARD);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(message, statusInProgress);
    }

    /**
     * Safeguard step done, with total as the count.
     */
    public void safeguardVolumesEndMessage(int total) {
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VOLUME_SAFEGUARD);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(message, statusDone);
    }

    /**
     * The null initial value is replaced at once. This Begin reports status only and does not
     * job-log.
     */
    public void protectPhysicalDatabasesBeginMessage() {
        String protectDatabasesMessage = null;
        protectDatabasesMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PROTECT_PHYSICAL_DATABASES);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(protectDatabasesMessage, statusInProgress);
    }

    /**
     * The local named statusInProgress actually holds the done text, so the step is reported as
     * finished without a count.
     */
    public void protectPhysicalDatabasesEndMessage() {
        String protectDatabasesMessage = null;
        protectDatabasesMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PROTECT_PHYSICAL_DATABASES);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(protectDatabasesMessage, statusInProgress);
    }

    /**
     * appServerName is the only argument of the prepare text. The headline is job-logged after the
     * status text is resolved and before the status is sent.
     */
    public void prepareVolumeSnapshotsAsyncBeginMessage(String appServerName) {
        String prepareSnapshotsMessage = null;
        prepareSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PREPARE_VOLUME_SNAPSHOTS, new Object[] { appServerName });
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, prepareSnapshotsMessage);
        updateStatus(prepareSnapshotsMessage, statusInProgress);
    }

    /**
     * End of the safeguarded prepare step. It sits before its Begin method in the file but pairs
     * with prepareVolumeSafeguardedSnapshotsAsyncBeginMessage through the shared key and
     * appServerName.
     */
    public void prepareVolumeSafeguardedSnapshotsAsyncEndMessage(String appServerName, int total) {
        String prepareSnapshotsMessage = null;
        prepareSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PREPARE_VOLUME_SAFEGUARDED_SNAPSHOTS, new Object[] { appServerName });
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(prepareSnapshotsMessage, statusDone);
    }

    /**
     * Safeguarded counterpart of prepareVolumeSnapshotsAsyncBeginMessage; it differs only in the
     * key, so the two steps get separate headlines.
     */
    public void prepareVolumeSafeguardedSnapshotsAsyncBeginMessage(String appServerName) {
        String prepareSnapshotsMessage = null;
        prepareSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PREPARE_VOLUME_SAFEGUARDED_SNAPSHOTS, new Object[] { appServerName });
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, prepareSnapshotsMessage);
        updateStatus(prepareSnapshotsMessage, statusInProgress);
    }

    /**
     * Closes the non-safeguarded prepare step begun by prepareVolumeSnapshotsAsyncBeginMessage,
     * with total as the count.
     */
    public void prepareVolumeSnapshotsAsyncEndMessage(String appServerName, int total) {
        String prepareSnapshotsMessage = null;
        prepareSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PREPARE_VOLUME_SNAPSHOTS, new Object[] { appServerName });
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(prepareSnapshotsMessage, statusDone);
    }

    /**
     * Snapshot start for one application server: headline logged and reported in progress.
     */
    public void startVolumeSnapshotsAsyncBeginMessage(String appServerName) {
        String volumeSnapshotsMessage = null;
        volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_START_VOLUME_SNAPSHOTS, new Object[] { appServerName });
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, volumeSnapshotsMessage);
        updateStatus(volumeSnapshotsMessage, statusInProgress);
    }

    /**
     * Snapshot start done for the same server, with total as the count.
     */
    public void startVolumeSnapshotsAsyncEndMessage(String appServerName, int total) {
        String volumeSnapshotsMessage = null;
        volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_START_VOLUME_SNAPSHOTS, new Object[] { appServerName });
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(volumeSnapshotsMessage, statusDone);
    }

    /**
     * Global mirror start begins. The local is named for snapshots, but the key is the
     * global-mirror one; status only, no job log.
     */
    public void startGlobalMirrorsBeginMessage(String appServerName) {
        String volumeSnapshotsMessage = null;
        volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_START_GLOBAL_MIRRORS, new Object[] { appServerName });
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(volumeSnapshotsMessage, statusInProgress);
    }

    /**
     * Done without a count, using the plain done text.
     */
    public void startGlobalMirrorsEndMessage(String appServerName) {
        String prepareSnapshotsMessage = null;
        prepareSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_START_GLOBAL_MIRRORS, new Object[] { appServerName });
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(prepareSnapshotsMessage, statusDone);
    }

    /**
     * Replication start begins; status only, keyed by appServerName.
     */
    public void startReplicationsBeginMessage(String appServerName) {
        String volumeSnapshotsMessage = null;
        volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_START_REPLICATIONS, new Object[] { appServerName });
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(volumeSnapshotsMessage, statusInProgress);
    }

    /**
     * Replication start done, plain done text.
     */
    public void startReplicationsEndMessage(String appServerName) {
        String volumeSnapshotsMessage = null;
        volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_START_REPLICATIONS, new Object[] { appServerName });
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(volumeSnapshotsMessage, statusDone);
    }

    /**
     * isSafeguarded picks the key: true gives the safeguarded-snapshots text and false the plain
     * one, both filled with appServerName.
     */
    public void getVolumeSnapshotsAsyncBeginMessage(String appServerName, boolean isSafeguarded) {
        String volumeSnapshotsMessage = null;
        if (isSafeguarded) {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_GET_VOLUME_SAFEGUARDED_SNAPSHOTS, new Object[] { appServerName });
        } else {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_GET_VOLUME_SNAPSHOTS, new Object[] { appServerName });
        }
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, volumeSnapshotsMessage);
        updateStatus(volumeSnapshotsMessage, statusInProgress);
    }

    /**
     * The caller must pass the same isSafeguarded and appServerName as at Begin so the done status
     * lands on the same headline.
     */
    public void getVolumeSnapshotsAsyncEndMessage(String appServerName, int total, boolean isSafeguarded) {
        String prepareSnapshotsMessage = null;
        if (isSafeguarded) {
            prepareSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_GET_VOLUME_SAFEGUARDED_SNAPSHOTS, new Object[] { appServerName });

        } else {
            prepareSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_GET_VOLUME_SNAPSHOTS, new Object[] { appServerName });

        }
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(prepareSnapshotsMessage, statusDone);
    }

    /**
     * Cancel step begins: headline job-logged first, then in-progress status.
     */
    public void cancelVolumeSnapshotsAsyncBeginMessage(String appServerName) {
        String cancelSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CANCEL_VOLUME_SNAPSHOTS, new Object[] { appServerName });
        LogUtil.jobLog(logger, cancelSnapshotsMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(cancelSnapshotsMessage, statusInProgress);
    }

    /**
     * Cancel step done, with total as the count.
     */
    public void cancelVolumeSnapshotsAsyncEndMessage(String appServerName, int total) {
        String cancelSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CANCEL_VOLUME_SNAPSHOTS, new Object[] { appServerName });
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(cancelSnapshotsMessage, statusDone);
    }

    /**
     * Produces two outputs per volume: a detailed job-log line naming the volume, and a progress
     * status under the same headline snapshotVolumesBeginMessages uses for the same primary flag.
     */
    public void volumeSnapshotMessage(String controller, String volume, String cgName, int total, int volIndex, boolean primary) {
        String snapshotMessage = null;

        // Argument order is volume, controller, cgName, which differs from the parameter order, so
        // the message template's placeholders follow this array.
        snapshotMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IBM_VOLUME_FLASHCOPY, new Object[] { volume, controller, cgName });
        LogUtil.jobLog(logger, snapshotMessage);
        // snapshotMessage is reused: the per-volume detail is already logged, and it now receives
        // the shared step headline for the status row.
        if (primary) {
            snapshotMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PRIMARY_VOLUME_FLASHCOPY);
        } else {
            snapshotMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VADP_TARGET_VOLUME_FLASHCOPY);
        }
        // volIndex comes first, then total; for example volIndex 3 and total 10 give {3, 10}.
        // Whether the index counts from 0 or 1 is up to the caller.
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, new Object[] { volIndex, total });
        updateStatus(snapshotMessage, statusInProgress);
    }

    /**
     * Post-backup step begins: headline logged, then in progress.
     */
    public void postBackupBeginMessages() {
        String postBackupMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_POST_BACKUP);
        LogUtil.jobLog(logger, postBackupMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(postBackupMessage, statusInProgress);
    }

    /**
     * Post-backup done, with total as the count.
     */
    public void postBackupEndMessages(int total) {
        String postBackupMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_POST_BACKUP);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(postBackupMessage, statusDone);
    }

    /**
     * The local is named for pre-backup, but the key is INFO_LOG_TRUNCATE, which is separate from
     * the truncateLog pair's key.
     */
    public void logTruncateBeginMessages() {
        String preBackupMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOG_TRUNCATE);
        LogUtil.jobLog(logger, preBackupMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(preBackupMessage, statusInProgress);
    }

    /**
     * Log-truncate done under the INFO_LOG_TRUNCATE headline, with total as the count.
     */
    public void logTruncateEndMessages(int total) {
        String preBackupMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOG_TRUNCATE);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(preBackupMessage, statusDone);
    }

    /**
     * RMAN cataloging begins; the headline is job-logged and reported in progress.
     */
    public void rmanCatalogingBeginMessage() {
        String rmanCatalogingMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PERFORM_RMAN_CATALOGING);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, rmanCatalogingMessage);
        updateStatus(rmanCatalogingMessage, statusInProgress);
    }

    /**
     * Reported done without a count.
     */
    public void rmanCatalogingEndMessage() {
        String rmanCatalogingMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PERFORM_RMAN_CATALOGING);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(rmanCatalogingMessage, statusDone);
    }

    /**
     * The local is named for RMAN, but the key is the initiator-rescan one.
     */
    public void rescanInitiatorsBeginMessage() {
        String rmanCatalogingMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PERFORM_INITIATOR_RESCAN);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, rmanCatalogingMessage);
        updateStatus(rmanCatalogingMessage, statusInProgress);
    }

    /**
     * Initiator rescan done, plain done text.
     */
    public void rescanInitiatorsEndMessage() {
        String rmanCatalogingMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PERFORM_INITIATOR_RESCAN);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(rmanCatalogingMessage, statusDone);
    }

    /**
     * Data masking begins: headline logged, then in progress.
     */
    public void dataMaskingBeginMessage() {
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PERFORM_DATA_MASKING);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, message);
        updateStatus(message, statusInProgress);
    }

    /**
     * Data masking done, with total as the count.
     */
    public void dataMaskingEndMessage(int total) {
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PERFORM_DATA_MASKING);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(message, statusDone);
    }

    /**
     * Set status to waiting for Global Mirror to start
     */
    public void waitForMirrorStartBeginMessage() {
        // The same key is resolved in waitForMirrorStartEndMessage, so the start wait is opened
        // and closed under one headline.
        String waitForMirrorStart = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_START);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForMirrorStart);
        updateStatus(waitForMirrorStart, statusInProgress);
    }

    /**
     * Set status to waiting for Global Mirror to prepare
     */
    public void waitForMirrorPreparationBeginMessage() {
        // Preparation wait has its own key, separate from the start wait, so both can be shown at
        // once.
        String waitForMirrorStart = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_PREPARATION);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForMirrorStart);
        updateStatus(waitForMirrorStart, statusInProgress);
    }

    /**
     * Set status to waiting for replication to prepare
     */
    public void waitForReplicationPreparationBeginMessage() {
        // Replication preparation wait, job-logged and reported in progress.
        String waitForReplicationPreparation = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_REPLICATION_PREPARATION);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForReplicationPreparation);
        updateStatus(waitForReplicationPreparation, statusInProgress);
    }

    /**
     * Set status to waiting for replication to start
     */
    public void waitForReplicationStartBeginMessage() {
        // Replication start wait; closed by waitForReplicationStartEndMessage under the same key.
        String waitForReplicationStart = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_REPLICATION_START);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForReplicationStart);
        updateStatus(waitForReplicationStart, statusInProgress);
    }

    /**
     * Set status of waiting for Global Mirror to start to done
     */
    public void waitForMirrorStartEndMessage() {
        // Done without a count; no job-log line.
        String waitForMirrorStart = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_START);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForMirrorStart, statusDone);
    }

    /**
     * Set status of waiting for Global Mirror to prepare to done
     */
    public void waitForMirrorPreparationEndMessage() {
        // The local is named for the start wait, but the key is the preparation one, matching
        // waitForMirrorPreparationBeginMessage.
        String waitForMirrorStart = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_PREPARATION);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForMirrorStart, statusDone);
    }

    /**
     * Set status of waiting for replication to prepare to done
     */
    public void waitForReplicationPreparationEndMessage() {
        // Closes the replication preparation wait; the local name mentions the mirror, but the key
        // is the replication one.
        String waitForMirrorStart = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_REPLICATION_PREPARATION);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForMirrorStart, statusDone);
    }

    /**
     * Set status of waiting for replication to start to done
     */
    public void waitForReplicationStartEndMessage() {
        // Closes the replication start wait with the plain done text.
        String waitForReplicationStart = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_REPLICATION_START);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForReplicationStart, statusDone);
    }

    /**
     * Set status to waiting for mirror completion
     */
    public void waitForMirrorCompletionBeginMessage() {
        // Mirror completion wait begins: logged and reported in progress.
        String waitForMirrorCompletion = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_COMPLETION);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForMirrorCompletion);
        updateStatus(waitForMirrorCompletion, statusInProgress);
    }

    /**
     * Set status to waiting for replication completion
     */
    public void waitForReplicationCompletionBeginMessage() {
        // Replication completion wait begins: logged and reported in progress.
        String waitForReplicationCompletion = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_REPLICATION_COMPLETION);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForReplicationCompletion);
        updateStatus(waitForReplicationCompletion, statusInProgress);
    }

    /**
     * Set status to Global Mirror completed
     */
    public void waitForMirrorCompletionEndMessage() {
        // Mirror completion reported done.
        String waitForMirrorCompletion = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_COMPLETION);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForMirrorCompletion, statusDone);
    }

    /**
     * Set status to replication completed
     */
    public void waitForReplicationCompletionEndMessage() {
        // Replication completion reported done.
        String waitForReplicationCompletion = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_REPLICATION_COMPLETION);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForReplicationCompletion, statusDone);
    }

    /**
     * Set status to waiting for VM protection completion
     */
    public void waitForVmProtectionToFinishBeginMessage() {
        // VM protection wait; the local name mentions the mirror, but the key is the VM-protection
        // one.
        String waitForMirrorCompletion = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_VM_PROTECTION_COMPLETION);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForMirrorCompletion);
        updateStatus(waitForMirrorCompletion, statusInProgress);
    }

    /**
     * Set status to VM protection completed
     */
    public void waitForVmProtectionToFinishEndMessage() {
        // VM protection wait done, under the same key as its Begin.
        String waitForMirrorCompletion = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_VM_PROTECTION_COMPLETION);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForMirrorCompletion, statusDone);
    }

    /**
     * Prints protected databases details in log
     * 
     * @param databasesToBackup
     *            Map of application server and list of databases
     */
    public void printProtectedDatabasesDetails(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToBackup) {
        // An empty map sends no status and logs nothing, because the summary and the status are
        // produced only inside this loop.
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> sourceInfoEntry : databasesToBackup.entrySet()) {
            Set<DatabaseInfo> sourceDbs = sourceInfoEntry.getValue();
            // The count is recomputed from the whole map, not from sourceDbs, so each pass reports
            // the same map-wide figure. With two server entries the summary line and the total
            // status are emitted twice.
            int protectedDbsCount = DatabaseUtils.getProtectedDatabasesCount(databasesToBackup);
            String message = null;

            // A zero count skips the summary log line, but the status below is still sent, with
            // "0".
            if (protectedDbsCount > 0) {
                message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PROTECTED_DBS, new Object[] { protectedDbsCount });
                LogUtil.jobLog(logger, message);
            }

            message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TOTAL_PROTECTED_DBS);
            // The status value is the count as a decimal string, for example "5", under the
            // total-protected headline.
            updateStatus(message, Integer.toString(protectedDbsCount));
            String protectedDbMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PROTECTED_DB);

            // Only databases flagged protected are listed; unprotected ones are left to
            // printUnprotectedDatabasesDetails.
            for (DatabaseInfo sourceDb : sourceDbs) {
                if (sourceDb.isProtected()) {
                    StringBuilder databaseMessage = new StringBuilder(protectedDbMessage);
                    // Each line is the protected-DB prefix, then instance->name, then the detail
                    // inside " [" and " ]".
                    databaseMessage.append(sourceDb.getInstance() + "->" + sourceDb.getName());
                    databaseMessage.append(" [");
                    databaseMessage.append(getDatabaseSuccessDetailMessage(sourceDb));
                    databaseMessage.append(" ]");
                    LogUtil.jobLog(logger, databaseMessage.toString());

                    // System databases also get a plain logger warning, outside the job log, that
                    // restoring them needs disk or volume instant access followed by manual steps.
                    if (sourceDb.isSystemDatabase()) {
                        logger.warn("System Database " + sourceDb.getName() + " is not eligible for DB restore jobs. "
                                + "Use disk/volume based IA jobs followed by manual DB restore steps.");
                    }
                }
            }
        }
    }

    /**
     * Prints protected OS volumes details in log
     * 
     * @param volumesToBackup
     *            Map of volumes to backup
     */
    public void printProtectedOsVolumeDetails(Map<String, Set<Volumes.Volume>> volumesToBackup) {
        // Same structure as the database variant, but the map key is a String and the items are
        // volumes.
        for (Map.Entry<String, Set<Volumes.Volume>> sourceInfoEntry : volumesToBackup.entrySet()) {
            Set<Volumes.Volume> sourceVols = sourceInfoEntry.getValue();
            // Computed from the whole map on every pass, so with several entries the same summary
            // and status are repeated per entry.
            int protectedVolsCount = VolumeUtils.getTotalProtectedVolumesCount(volumesToBackup);
            String message = null;

            if (protectedVolsCount > 0) {
                message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PROTECTED_OSVOLS, new Object[] { protectedVolsCount });
                LogUtil.jobLog(logger, message);
            }

            message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TOTAL_PROTECTED_OSVOLS);
            updateStatus(message, Integer.toString(protectedVolsCount));
            String protectedDbMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PROTECTED_OSVOL);

            // Only protected volumes are listed, each as the prefix followed by the volume name,
            // with no detail suffix.
            for (Volumes.Volume sourceVol : sourceVols) {
                if (sourceVol.isProtected()) {
                    StringBuilder msg = new StringBuilder(protectedDbMessage);
                    msg.append(sourceVol.getName());
                    LogUtil.jobLog(logger, msg.toString());
                }
            }
        }
    }

    /**
     * Generates success message of the database
     * 
     * @param databaseInfo
     *            Database info object
     * @return Success message of the database
     */
    private String getDatabaseSuccessDetailMessage(DatabaseInfo databaseInfo) {
        // The snapshot check runs first, so a database flagged for both snapshot and VMware
        // protection is described by its resolved disk information.
        if (databaseInfo.isProtectableBySnapshot()) {
            return databaseInfo.getResolvedDisksInformation();
        } else if (databaseInfo.isProtectableByVMware()) {
            // Requires getSourceVmInfo() to be non-null for any database that reports VMware
            // protectability.
            return "Protected vm:" + databaseInfo.getSourceVmInfo().getName();
        } else {
            // Reached when neither flag is set; the text is fixed, not localized.
            return "Unknown database type";
        }
    }

    /**
     * Prints un-protected databases details in log/status
     * 
     * @param databasesToBackup
     *            Map of application server and list of databases
     */
    public void printUnprotectedDatabasesDetails(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToBackup) {
        // Unlike the protected variant, the count is computed once before the loop, so the error
        // summary is logged at most once.
        int unProtectedDbsCount = DatabaseUtils.getUnProtectedDatabasesCount(databasesToBackup);
        String message = null;

        if (unProtectedDbsCount > 0) {
            message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_UNPROTECTED_DBS, new Object[] { unProtectedDbsCount });
            // Written with logger.error directly, not through LogUtil's job log, as are the
            // per-database lines below.
            logger.error(message);
        }

        // The total status is still sent once per entry, even for an entry whose databases are all
        // protected.
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> sourceInfoEntry : databasesToBackup.entrySet()) {
            Set<DatabaseInfo> sourceDbs = sourceInfoEntry.getValue();
            message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TOTAL_UNPROTECTED_DBS);
            updateStatus(message, Integer.toString(unProtectedDbsCount));
            String unProtectedDbMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_UNPROTECTED_DB);

            for (DatabaseInfo sourceDb : sourceDbs) {
                // Lists each database not flagged protected, as instance->name followed by its
                // error message in brackets.
                if (!sourceDb.isProtected()) {
                    StringBuilder dbMessage = new StringBuilder(unProtectedDbMessage);
                    dbMessage.append(sourceDb.getInstance() + "->" + sourceDb.getName());
                    dbMessage.append(" [");
                    dbMessage.append(sourceDb.getErrorMessage());
                    dbMessage.append("]");
                    logger.error(dbMessage.toString());
                }
            }
        }
    }

    /**
     * Prints un-protected OS volumes details in log/status
     * 
     * @param volumeToBackup
     *            Map of Volume to be backup
     */
    public void printUnprotectedOsVolumeDetails(Map<String, Set<Volumes.Volume>> volumeToBackup) {

        // This volume variant recomputes the count inside the loop, so with several entries the
        // error summary and the status repeat once per entry.
        for (Map.Entry<String, Set<Volumes.Volume>> sourceInfoEntry : volumeToBackup.entrySet()) {
            Set<Volumes.Volume> sourceVols = sourceInfoEntry.getValue();
            int unProtectedVolsCount = VolumeUtils.getTotalUnProtectedVolumesCount(volumeToBackup);
            String message = null;

            // A zero count skips the error line, but the status below is still sent, with "0".
            if (unProtectedVolsCount > 0) {
                message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_UNPROTECTED_OSVOLS, new Object[] { unProtectedVolsCount });
                logger.error(message);
            }

            message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TOTAL_UNPROTECTED_OSVOLS);
            updateStatus(message, Integer.toString(unProtectedVolsCount));
            String unProtectedDbMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_UNPROTECTED_OSVOL);

            // Each unprotected volume is logged as an error with its name and its own error
            // message in brackets.
            for (Volumes.Volume sourceVol : sourceVols) {
                if (!sourceVol.isProtected()) {
                    StringBuilder dbMessage = new StringBuilder(unProtectedDbMessage);
                    dbMessage.append(sourceVol.getName());
                    dbMessage.append(" [");
                    dbMessage.append(sourceVol.getErrorMessage());
                    dbMessage.append("]");
                    logger.error(dbMessage.toString());
                }
            }
        }
    }

    /**
     * Cataloging of protected objects begins: logged, then reported in progress.
     */
    public void catalogObjectsBeginMessage() {
        String catalogObjectsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CATALOGING_PROTECTED_OBJECTS);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, catalogObjectsMessage);
        updateStatus(catalogObjectsMessage, statusInProgress);
    }

    /**
     * Cataloging done, with total as the count.
     */
    public void catalogObjectsEndMessage(int total) {
        String catalogObjectsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CATALOGING_PROTECTED_OBJECTS);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, new Object[] { total });
        updateStatus(catalogObjectsMessage, statusDone);
    }

    /**
     * Catalog condensing begins: logged and reported in progress.
     */
    public void condenseCatalogBeginMessage() {
        String condenseMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CONDENSING_CATALOG);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, condenseMessage);
        updateStatus(condenseMessage, statusInProgress);
    }

    /**
     * Condensing done, plain done text.
     */
    public void condenseCatalogEndMessage() {
        String condenseMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CONDENSING_CATALOG);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(condenseMessage, statusDone);
    }

    /**
     * Sets the status and sends a status update when a status updater is present
     * 
     * @param message
     *            Status message
     * @param status
     *            Status value
     */
    private void updateStatus(final String message, final String status) {
        // Null guard that lets every step method run before, or without, setStatusUpdater; the log
        // output of the caller has already happened by this point.
        if (statusUpdater != null) {
            // setStatus runs before sendStatusUpdate so that the update sent carries this message
            // and status pair.
            statusUpdater.setStatus(message, status);
            statusUpdater.sendStatusUpdate();
        }
    }

    /**
     * Logs security scanning message and sets its status to in progress
     */
    public void securityScanningBeginMessage() {
        // Security scanning begins: headline job-logged, then reported in progress.
        String securityScanningMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PERFORM_SECURITY_SCANNING);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, securityScanningMessage);
        updateStatus(securityScanningMessage, statusInProgress);
    }

    /**
     * Sets security scanning status to done
     */
    public void securityScanningEndMessage() {
        // Scanning reported done, without a count.
        String securityScanningMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PERFORM_SECURITY_SCANNING);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(securityScanningMessage, statusDone);
    }

    /**
     * Logs index job begin message
     * 
     * @param mountDirectory
     *            Mount directory
     * @param jobName
     *            The job being scanned
     */
    public void indexJobBeginMessage(String mountDirectory, String jobName) {
        // Log only, with no status row; the template receives mountDirectory first, then jobName.
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_START_INDEX_JOB, new Object[] { mountDirectory, jobName });
        LogUtil.jobLog(logger, message);
    }

    /**
     * Logs index job created message
     * 
     * @param jobId
     *            job id
     */
    public void indexJobCreatedMessage(String jobId) {
        // Log only; jobId is the only argument.
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_INDEX_JOB_CREATED, new Object[] { jobId });
        LogUtil.jobLog(logger, message);
    }

    /**
     * Logs index job started message
     * 
     * @param jobId
     *            job id
     */
    public void indexJobStartedMessage(String jobId) {
        // Log only; same shape as the created message, with the started key.
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_INDEX_JOB_STARTED, new Object[] { jobId });
        LogUtil.jobLog(logger, message);
    }

    /**
     * Logs multi-DB warning message
     */
    public void multiDbWarningMessage() {
        // Logged at warning level through LogUtil's job log, with no status row.
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.MULTI_DB_IN_SCAN_JOB);
        LogUtil.jobLogWarn(logger, message);
    }

    /**
     * Logs a message when a security scan job is cancelled
     */
    public void cancelScanMessage() {
        // Log only, at info level.
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CANCEL_SCAN_JOB);
        LogUtil.jobLog(logger, message);
    }

    /**
     * Logs a message when cancelling a security scan job timed out
     */
    public void cancelScanTimeoutMessage() {
        // Logged through the info-level jobLog call, not the error variant, even though the key is
        // an error key.
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_CANCEL_SCAN_JOB_TIMDOUT);
        LogUtil.jobLog(logger, message);
    }

    /**
     * @param state
     *            task state
     */
    public void securityScanDoneMesage(String state, boolean previousAlert, long threats) {
        // The info path needs all three: state exactly "Done" (case-sensitive), no previous alert,
        // and threats of zero or less. For example, state "Done", previousAlert false and threats
        // 2 take the error path.
        if ("Done".equals(state) && previousAlert == false && threats <= 0) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PERFORM_SECURITY_SCAN_DONE, new Object[] { state });
            LogUtil.jobLog(logger, message);
        } else {
            // The error text receives state, previousAlert and threats in that order, so it can
            // show which condition failed the check.
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PERFORM_SECURITY_SCAN_DONE_THREATS_DETECTED, new Object[] { state, previousAlert, threats });
            LogUtil.jobLogError(logger, message);
        }
    }

    /**
     * Log only, with no arguments and no status row.
     */
    public void proxyInstanceMountMessage() {
        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PROXY_MOUNT_START);
        LogUtil.jobLog(logger, message);
    }

}
