package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogTruncationResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;

/**
 * The {@code ApplicationProtectionHelper} performs all the backup related functionality
 * for application plugins using Common Adapter Layer (CAL)
 *
 */
public interface ApplicationProtectionHelper {
	
    /**
     * Enable log Backup for given databases
     * @param appServer  target application server 
     * @param input      Log Backup input 
     * @param taskContext task context
     * @return Log Backup output 
      */
    public EnableLogBackupOutput enableLogBackup(AppServer appServer, EnableLogBackupInput input, TaskContext taskContext);
	
    /**
     * Backup logs for given databases
     * @param appServer   target application server
     * @param input       log backup input
     * @param taskContext task context
     * @return  Log backup output
     */
    public LogBackupOutput logBackup(AppServer appServer, LogBackupInput input, TaskContext taskContext);
    
    /**
     * Purges the logs
     * 
     * @param appServer target application server
     * @param input log purge input
     * @param taskContext task context
     * @return Log purge output
     */
    public LogPurgeOutput purgeLog(AppServer appServer, LogPurgeInput input, TaskContext taskContext);

    /**
     * Backup a data set selection
     * @param appServer        target application server
     * @param backupInput      backup input 
     * @param taskContext      task context
     * @return backup output
     */
    public BackupOutput backup(AppServer appServer, BackupInput backupInput, TaskContext taskContext);    

    /**
     * Snapshot a data set selection
     * @param appServer        target application server
     * @param snapshotInput      snapshot input 
     * @param taskContext      task context
     * @return snapshot output
     */
    public SnapshotOutput snapshot(AppServer appServer, SnapshotInput snapshotInput, TaskContext taskContext);    
    
    /**
     * Truncate SQL server transaction logs
     * @param appServer
     * @return
     */
    public List<LogTruncationResult> truncateLog(AppServer appServer, TaskContext taskContext);
    
    /**
     * Deletes snapshots
     * @param appServer
     * @param taskContext
     * @return
     */
    public DeleteSnapshotOutput deleteSnapshot(AppServer appServer, DeleteSnapshotInput snapshotInput, TaskContext taskContext);
    
    /**
     * Fetches snapshots
     * @param appServer
     * @param taskContext
     * @return
     */
    public GetSnapshotOutput getSnapshots(AppServer appServer, GetSnapshotInput snapshotInput, TaskContext taskContext);    

    /**
     * Expire backups
     * @param appServer
     * @param taskContext
     * @return
     */
    public ExpireBackupOutput expireBackups(AppServer appServer, ExpireBackupInput expireBackupInput, TaskContext taskContext);    
    
    /**
     *Perform post backup activities
     * @param appServer
     * @param postbackupInput
     * @param taskContext
     * @return PostBackupOutput
     */
    public PostBackupOutput postbackup(AppServer appServer, PostBackupInput postbackupInput, TaskContext taskContext);


    
}
