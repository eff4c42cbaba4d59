/*
 * Loads the storage-side objects a recovery job needs and registers them in the job's shared
 * StorageContext and on the recovery-point objects. run stores the repositories, message source
 * and context in fields, then calls six loaders in a fixed order: storages and servers, snapshot
 * copies, network interfaces, volume clones, volumes, and hosts. Later loaders read what earlier
 * ones registered; for example, the target picked for each snapshot by the snapshot-copy pass is
 * used afterwards to find its server, volume and hosts. Failures are posted as step error messages
 * and mostly turned into StorageJobException, while a few are only logged and tolerated.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer.ProtocolPriority;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.storage.RecoveryPoint.Snapshot.Mounted;
import com.seldevel.ecx.serviceprovider.recovery.storage.RecoveryPoint.Snapshot.Target;
import com.seldevel.ecx.serviceprovider.recovery.storage.Volume.TargetInitiator;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the container create a new instance on each lookup, so per-run fields such
 * as poolMap start empty for each instance.
 */
@Component( "loadStorageDataStep" )
@Scope( "prototype" )
public class LoadStorageDataStep extends StorageJobStep
{
    private static final Logger  logger = LoggerFactory.getLogger( LoadStorageDataStep.class );

    /**
     * Used once, in getStorage(), to open the session for the job's user context.
     */
    @Autowired
    private StorageSessionFactory storageSessionFactory;
    /**
     * srr, sc, recoveryStepStatusMsgMgr and messageSource are null until run sets them, so the
     * private loaders may only be called from inside run.
     */
    private StorageRecoveryRepositories srr;
    private StorageContext sc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
    private EnumMessageSource messageSource;
    /**
     * Cache of storage pools keyed by server key, filled lazily in getVolumes so a server's pools
     * are fetched at most once per instance even when several volumes need a pool lookup.
     */
    private Map<String, StoragePool[]> poolMap = new HashMap<String, StoragePool[]>();

    /**
     * The step ID labels this step's status messages and is passed to RecoveryStepStatusMsgMgr in
     * run.
     */
    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_LOADNETAPPDATA;
    }

    /**
     * Resolves the storage and server named by IDs on the object, registers both in the context,
     * checks that the server runs the service the recovery mode needs, and attaches both to the
     * object. Returns true on success. On a retrieval, connection or not-found failure it posts
     * two error messages, then throws StorageJobException if isRequired, or returns false so the
     * caller can drop the object.
     */
    private boolean getStorage( RecoveryPoint.StorageBacked storageBacked, boolean isRequired )
    {
        try
        {
            StorageSession storageSession = sc.getStorageSession();

            storageBacked.getStorageType();
            String storageId = storageBacked.getStorageId();
            Storage storage = storageSession.getStorage( storageId );
            // Storage and server are registered before the service check, so they stay in the
            // context even when the check below throws.
            sc.addStorage( storage );
            String serverId = storageBacked.getStorageServerId();
            StorageServer server = storageSession.getStorageServer( storageId, serverId );
            sc.addStorageServer( server );
            // The IAL check wins: when IAL is set the NFS service is not checked, even if IAV is
            // also set.
            if( srr.getStorageOptions().isIAL() )
            {
                if( !server.isIscsiServiceEnabled() )
                    throw new StorageNotFoundException( storage, server, "iSCSI service is not started for server " + server.getName(), null );
            }
            else if( srr.getStorageOptions().isIAV() && !server.isNfsServiceEnabled() )
                throw new StorageNotFoundException( storage, server, "NFS service is not started for server " + server.getName(), null );
            storageBacked.setStorage( storage );
            storageBacked.setStorageServer( server );
            return true;
        }
        catch( RetrievalFailedException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName() );
            if( isRequired )
                throw new StorageJobException( e );
        }
        catch( StorageConnectionException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName() );
            if( isRequired )
                throw new StorageJobException( e );
        }
        catch( StorageNotFoundException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_GETNETAPP, e.getStorageName() );
            e.printStackTrace();
            if( isRequired )
                throw new StorageJobException( e );
        }
        // Reached only after a caught failure when isRequired is false.
        return false;
    }

    /**
     * Opens the storage session and stores it in the context; it must run first because every
     * later loader reaches storage through that context. For each snapshot it resolves the
     * snapshot's own storage, its current target and its possible targets, keeping only the
     * possible targets that resolved. Then the target server of each volume's target volume is
     * resolved as required, so a failure there aborts the step.
     */
    private void getStorage()
    {
        recoveryStepStatusMsgMgr.LogStepProgressMessage( messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NA_SERVER ) );
        StorageSession storageSession = storageSessionFactory.getStorageSession( srr.getJobSession().getUserContext() );
        sc.setStorageSession( storageSession );
        // A failure on a snapshot's own storage is only reported, never fatal here.
        boolean isRequired = false;

        for( RecoveryPoint.Snapshot snapshot : srr.getSnapshots() )
        {
            getStorage( snapshot, isRequired );

            // Example: with three possible targets where the second server has NFS disabled under
            // IAV, the list becomes the first and third only.
            List< Target > possibleTargets = new ArrayList< Snapshot.Target >();
            Target target = snapshot.getTarget();
            // The current target is resolved, but its result does not affect the filtered list.
            if( target != null )
                getStorage( target, false );
            for( Target possibleTarget : snapshot.getPossibleTargets() )
                if( getStorage( possibleTarget, false ) )
                    possibleTargets.add( possibleTarget );
            // Replacing the list means getSnapshotCopy later tries only targets whose storage and
            // server resolved here.
            snapshot.setPossibleTargets( possibleTargets );
            // A snapshot with no usable target cannot be recovered, so the whole step is aborted.
            if( possibleTargets.isEmpty() )
            {
                LogUtil.jobLogError( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.ERROR_NO_AVAILABLE_SNAPSHOT,
                        snapshot.getName(), snapshot.getVolumeName() ) );
                throw new StorageJobException();
            }
        }

        // Volumes with no target volume, or a target volume with no server, are skipped.
        for( Volume volume : srr.getVolumes() )
        {
            TargetVolume tv = volume.getTargetVolume();
            Server target = null;
            if( tv != null )
                target = tv.getServer();
            if( target != null )
                getStorage( target, true );
        }
    }

    /**
     * Walks snapshots grouped by storage server key, fetches each server's network interfaces
     * once, and registers every interface under each protocol it supports, so a single interface
     * can land in the NFS, iSCSI and FC lists at once. The registration is repeated for every
     * snapshot in the group.
     */
    private void getNetInterfaces()
    {
        recoveryStepStatusMsgMgr.LogStepProgressMessage( messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NA_NETWORK ) );
        Map<String, Collection<Snapshot>> serversSnapshots = srr.getStorageServerSnapshots();
        for( Map.Entry<String, Collection<Snapshot>> serverSnapshots : serversSnapshots.entrySet() )
        {
            // The server comes from the context filled by getStorage(); it is null if that server
            // was never registered, which the overload below treats as fatal.
            StorageServer server = sc.getStorageServer( serverSnapshots.getKey() );
            StorageNetInterface[] nis = getNetInterfaces( server );
            for( Snapshot snapshot : serverSnapshots.getValue() )
            {
                Target target = snapshot.getTarget();
                for( StorageNetInterface ni: nis )
                {
                    if( ni.isNfs() )
                        sc.addStorageNfsNetInterface( server.getKey(), ni );
                    if( ni.isIscsi() )
                        sc.addStorageIscsiNetInterface( server.getKey(), ni );
                    if( ni.isFc() )
                        sc.addStorageFcNetInterface( server.getKey(), ni );
                }
                target.getName();
            }
        }
    }
    
    /**
     * Returns the server's network interfaces. A null server, a connection failure or an
     * interface-retrieval failure is posted as an error and always rethrown as
     * StorageJobException.
     */
    private StorageNetInterface[] getNetInterfaces( StorageServer server )
    {
        // "Unknown" stands in as the server name in error messages when the server is null.
        String serverName = server != null ? server.getName() : "Unknown";
        try
        {
            if( server == null )
            {
                String expMsg = "Could not retrieve network interfaces. Verify that the job has the correct NetApp cluster/server name.";
                recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_LOADNETAPPDATA, serverName, expMsg );
                throw new StorageJobException( new RuntimeException( expMsg ) );
            }
            return server.getNetInterfaces();
        }
        catch( StorageConnectionException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, serverName, e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName() );
            throw new StorageJobException( e );
        }
        catch( StorageNetInterfaceGetException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, serverName, e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_GETNETINTERFACES, e.getStorageName() );
            throw new StorageJobException( e );
        }
    }
    
    /**
     * Does nothing when the job is ending or no snapshot is unmounted. Otherwise it picks a
     * working target for each unmounted snapshot, collects the URIs of those loaded, then logs a
     * header for each recovery point that has at least one loaded snapshot and one detail line for
     * each of its loaded snapshots.
     */
    private void getSnapshotCopies()
    {
        Collection<Snapshot> snapshots = srr.getUnmountedSnapshots();
        if( !srr.getJobSession().isEnding() && !snapshots.isEmpty() )
        {
            recoveryStepStatusMsgMgr.LogStepProgressMessage( messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NA_SNAPSHOT_COPY ) );
            Set<String> loadedSnapshots = new HashSet<String>();
            for( Snapshot snapshot : srr.getUnmountedSnapshots() )
                if( getSnapshotCopy( snapshot ) )
                    loadedSnapshots.add( snapshot.getUri() );
            for( RecoveryPoint rp : srr.getRecoveryPoints() )
            {
                // A recovery point is logged as soon as any one of its snapshots was loaded.
                boolean isLoaded = false;
                for( Snapshot snapshot : rp.getSnapshots() )
                    if( loadedSnapshots.contains( snapshot.getUri() ) )
                    {
                        isLoaded = true;
                        break;
                    }
                if( isLoaded )
                {
                    LogUtil.jobLog( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_RECOVERY_POINT_SNAPSHOTS, rp.getId() ) );
                    for( Snapshot snapshot : rp.getSnapshots() )
                        if( loadedSnapshots.contains( snapshot.getUri() ) )
                        {
                            Target target = snapshot.getTarget();
                            String targetServerId = target.getStorageServerId();
                            Storage storage = target.getStorage( sc );
                            // Example line: "--Name (s1) Volume (v1) Storage ID (a) Name (b)
                            // Storage server ID (c) Type (t)"; the server-ID part is left out when
                            // the target has no server ID.
                            String msg = "--Name (" + target.getName() + ") Volume (" + target.getVolumeName() + ") Storage ID (" + target.getStorageId() +
                                    ") Name (" + storage.getName() + ") " + ( ( targetServerId != null ) ? "Storage server ID (" + targetServerId + ") " : "") + 
                                    "Type (" + target.getCopyType() +")";
                            LogUtil.jobLog( logger, msg );
                        }
                }
            }
        }
    }
    
    /**
     * Tries the possible targets in list order and makes the first one that loads the snapshot's
     * target. If none loads, it logs that no snapshot is available and throws, so it never returns
     * false.
     */
    private boolean getSnapshotCopy( Snapshot snapshot )
    {
        for( Target target : snapshot.getPossibleTargets() )
            if( getSnapshotCopy( target ) )
            {
                snapshot.setTarget( target );
                return true;
            }
        LogUtil.jobLogError( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.ERROR_NO_AVAILABLE_SNAPSHOT,
                snapshot.getName(), snapshot.getVolumeName() ) );
        throw new StorageJobException();
    }
    
    /**
     * Returns false without any message when the target has no snapshot ID. Otherwise it fetches
     * the volume by ID and type, finds the snapshot on it by ID and checks its status, then
     * registers the volume and snapshot in the context and attaches them to the target, renaming
     * the target after the snapshot. Each of the five caught failures is posted and yields false,
     * so the caller moves on to the next target.
     */
    private boolean getSnapshotCopy( Target target )
    {
        // Starting these at "" lets the catch blocks use them in messages even when the failure
        // comes before they are set; volumeName stays "" if the volume lookup itself failed.
        String volumeName = "";
        String snapshotId = "";
        String type = "";
        try
        {
            snapshotId = target.getSnapshotId();
            type = target.getCopyType();
            if( snapshotId != null && !snapshotId.isEmpty() )
            {
                StorageServer server = target.getStorageServer( sc );
                StorageVolumeParams param = new StorageVolumeParams();
                param.setVolumeType( target.getStorageVolumeType() );
                StorageVolume volume = server.getVolume( target.getVolumeId(), param );
                volumeName = volume.getName();
                StorageSnapshot snapshot = volume.getSnapshot( snapshotId );
                // If checkStatus throws, nothing below runs, so neither the context nor the target
                // is changed by a snapshot that fails the check.
                snapshot.checkStatus();
                sc.addStorageVolume( volume );
                sc.addStorageSnapshot( snapshot );
                target.setStorageVolume( volume );
                target.setName( snapshot.getName() );
                target.setStorageSnapshot( snapshot );
                return true;
            }
        }
        catch( StorageConnectionException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName() );
        }
        catch( StorageVolumeGetException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME, e.getStorageName() );
        }
        catch ( StorageVolumeNotFoundException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME, volumeName );
        }
        catch ( StorageSnapshotGetException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_GETSNAPSHOTID,
                    snapshotId, volumeName, type );
        }
        catch( StorageSnapshotNotFoundException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_FINDSNAPSHOTID, snapshotId,
                volumeName, type  );
        }
        return false;
    }

    /**
     * For each mounted snapshot, makes sure its clone volume is in the context, fetching it by
     * clone ID from the server of the snapshot's target when it is missing. A missing clone only
     * produces a warning. A connection failure is always fatal; a volume-retrieval failure is
     * fatal unless the job is ending. Because the try spans the whole loop, any caught failure
     * stops the remaining snapshots.
     */
    private void getVolumeClones()
    {
        String volumeName = "";
        try
        {
            recoveryStepStatusMsgMgr.LogStepProgressMessage( messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NA_SNAPSHOT_CLONE ) );
            for( Snapshot snapshot : srr.getMountedSnapshots() )
            {
                Target srcSnapVol = snapshot.getTarget();
                Mounted mounted = snapshot.getMounted();
                StorageVolume clone = mounted.getVolumeClone( sc );
                // A clone already in the context needs no lookup.
                if( clone == null )
                {
                    StorageServer server = srcSnapVol.getStorageServer( sc );
                    volumeName = mounted.getVolumeClone();
                    try
                    {
                        StorageVolumeParams param = new StorageVolumeParams();
                        param.setVolumeType( mounted.getStorageVolumeType() );
                        clone = server.getVolume( mounted.getVolumeCloneId(), param );
                        sc.addStorageVolume( clone );
                    }
                    catch( StorageVolumeNotFoundException e )
                    {
                        LogUtil.jobLogWarn( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_NA_VOLUME_NOT_FOUND, volumeName ) );
                    }
                }
            }
        }
        catch( StorageConnectionException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName() );
            throw new StorageJobException( e );
        }
        catch( StorageVolumeGetException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME, e.getStorageName() );
            // When the job is ending, the error is only posted and the method returns, leaving
            // later mounted snapshots unloaded.
            if( !srr.getJobSession().isEnding() )
                throw new StorageJobException( e );                    
        }
    }
    
    /**
     * For each snapshot, makes sure two volumes are loaded into the context: the snapshot's own
     * volume and the volume of its chosen target. If the snapshot's own volume is not found and
     * the RV option is set, the restore is redirected: the target volume, unless already
     * specified, is pointed at the source server under the source name, with the pool matching the
     * volume's pool name. Without RV the not-found error goes to the outer handler.
     */
    private void getVolumes()
    {
        String volumeName = "";
        try
        {
            recoveryStepStatusMsgMgr.LogStepProgressMessage( messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NA_VOLUME ) );
            for( Snapshot snapshot : srr.getSnapshots() )
            {
                StorageVolume destVolume = snapshot.getStorageVolume( sc );
                if( destVolume == null )
                {
                    StorageServer server = snapshot.getStorageServer( sc );
                    try
                    {
                        StorageVolumeParams param = new StorageVolumeParams();
                        param.setVolumeType( snapshot.getStorageVolumeType() );
                        destVolume = server.getVolume( snapshot.getVolumeId(), param );
                        snapshot.setStorageVolume( destVolume );
                        sc.addStorageVolume( destVolume );
                    }
                    catch( StorageVolumeNotFoundException e )
                    {
                        // Only the RV option tolerates a missing original volume; the snapshot's
                        // own volume then stays unset.
                        if( srr.getStorageOptions().isRV() )
                        {
                            Volume volume = snapshot.getVolume( srr );
                            TargetVolume targetVolume = volume.getTargetVolume();
                            // A destination the user already specified is left unchanged.
                            if( !targetVolume.isDestVolSpecified() )
                            {
                                Server targetServer = new Server( server );
                                List<String> poolIds = new ArrayList<String>();
                                String poolName = volume.getPoolName();
                                // The pool is looked up only when a pool name is set; otherwise
                                // poolIds stays empty.
                                if( poolName != null && !poolName.isEmpty() )
                                {
                                    try
                                    {
                                        StoragePool[] pools = poolMap.get( server.getKey() );
                                        if( pools == null )
                                        {
                                            pools = server.getStoragePools();
                                            poolMap.put( server.getKey(), pools );
                                        }
                                        // Matching ignores case and stops at the first hit, so at
                                        // most one ID is added; a pool name "aggr1" matches a pool
                                        // named "AGGR1".
                                        for( StoragePool pool : pools )
                                            if( pool.getName().equalsIgnoreCase( volume.getPoolName() ) )
                                            {
                                                poolIds.add( pool.getId() );
                                                break;
                                            }
                                    }
                                    catch( StoragePoolGetException e2 )
                                    {
                                    }
                                }
                                LogUtil.jobLogWarn( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_ORIGINAL_VOLUME_NOT_FOUND, volume.getName() ) );
                                targetVolume.setDestVolSpecified( true );
                                targetVolume.setUseSourceName( true );
                                targetVolume.setServer( targetServer );
                                targetVolume.setDestAggregates( poolIds );
                            }
                        }
                        else
                            throw e;
                    }
                }
                // The target's volume is usually attached by getSnapshotCopy already; it is
                // fetched here only when the context does not have it.
                Target srcSnapVol = snapshot.getTarget();
                StorageVolume volume = srcSnapVol.getStorageVolume( sc );
                if( volume == null )
                {
                    StorageServer server = srcSnapVol.getStorageServer( sc );
                    StorageVolumeParams param = new StorageVolumeParams();
                    param.setVolumeType( srcSnapVol.getStorageVolumeType() );
                    volume = server.getVolume( srcSnapVol.getVolumeId(), param );
                    srcSnapVol.setStorageVolume( volume );
                    sc.addStorageVolume( volume );
                }
            }
        }
        catch( StorageConnectionException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName() );
            throw new StorageJobException( e );
        }
        catch( StorageVolumeGetException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME, e.getStorageName() );
            if( !srr.getJobSession().isEnding() )
                throw new StorageJobException( e );
        }
        catch( StorageVolumeNotFoundException e )
        {
            recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME, volumeName );
            if( !srr.getJobSession().isEnding() )
                throw new StorageJobException( e );
        }
    }
    
    /**
     * Runs only for IAL when the job is not ending. For each volume that has a snapshot it maps
     * every target initiator to a storage host on the server of the snapshot's target, registers
     * the host in the context, logs whether the host name matches the expected one, and adds the
     * host to the volume. Connection and host-retrieval failures are fatal.
     */
    private void getHosts()
    {
        if( !srr.getJobSession().isEnding() && srr.getStorageOptions().isIAL() )
        {
            // Declared outside the try so the host-failure handler can name the initiator that
            // failed.
            String init = null;
            recoveryStepStatusMsgMgr.LogStepProgressMessage( messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_HOSTS ) );
            try
            {
                // Hosts cached per server key and initiator name, so two volumes on one server
                // sharing initiator A cost one getHost call and get the same host object.
                Map<String, Map<String, StorageHost>> serverInitHost = new HashMap< String, Map< String, StorageHost > >();
                for( Volume volume : srr.getVolumes() )
                {
                    // Cleared first so the volume's host list holds only the hosts found in this
                    // pass.
                    volume.clearStorageHost();
                    Snapshot snapshot = volume.getSnapshot( srr, messageSource  );
                    if( snapshot == null )
                        continue;
                    Target target = snapshot.getTarget();
                    StorageServer server = target.getStorageServer( sc );
                    Map< String, StorageHost > initHost = serverInitHost.get( server.getKey() );
                    if( initHost == null )
                    {
                        initHost = new HashMap< String, StorageHost >();
                        serverInitHost.put( server.getKey(), initHost );
                    }
                    for( TargetInitiator targetInit : volume.getTargetInitiators() )
                    {
                        init = targetInit.getName();
                        StorageHost host = initHost.get( init );
                        if( host == null )
                        {
                            StorageServer.GetHostResult ghr = null;
                            if( targetInit.isIscsi() )
                            {
                                // The single initiator goes in the argument slot matching its
                                // protocol, with the other lists passed as null.
                                String[] iScsiInitiators = { init };
                                ghr = server.getHost( ProtocolPriority.ISCSI, null, iScsiInitiators, null, null );
                            }
                            else if( targetInit.isFc() )
                            {
                                String[] fcInitiators = { init };
                                ghr = server.getHost( ProtocolPriority.FC, fcInitiators, null, null, null );
                            }
                            host = ghr.getHost();
                            initHost.put( init, host );
                            sc.addStorageHost( host );
                            // The case-insensitive comparison decides which of the two mapping
                            // messages is logged; the host is used either way.
                            if( !host.getName().equalsIgnoreCase( targetInit.getHost() ) )
                                LogUtil.jobLog( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_MAPPING_LUN_RESULT_DIFF, host.getName(), init, targetInit.getHost() ) );
                            else
                                LogUtil.jobLog( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_MAPPING_LUN_RESULT, host.getName(), init  ) );                                
                        }
                        volume.addStorageHost( host );
                    }
                }
            }
            catch( StorageConnectionException e )
            {
                recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
                recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName() );
                throw new StorageJobException( e );
            }
            catch( StorageHostGetException e )
            {
                recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e.getClass().getSimpleName() );
                recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e, LogMessages.ERROR_GET_HOST, init );
                throw new StorageJobException( e );
            }
        }
    }


    /**
     * Binds the inputs to fields and builds the status manager before calling the loaders, since
     * all of them depend on these fields. The loaders run in a fixed order because each relies on
     * what earlier ones loaded. The end message with a count of one is sent only on success, while
     * the finally block sends its closing status message even when a loader throws.
     */
    @Override
    public void run( JobsessionContext jobContext, StorageRecoveryRepositories srr, EnumMessageSource messageSource, RecoveryStatusUpdater statusUpdater )
    {
        this.srr = srr;
        this.messageSource = messageSource;
        // The context comes from the job context, so anything this step registers there can be
        // read by other code holding the same job context.
        this.sc = StorageContext.get( jobContext );
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr( getStepID(), statusUpdater, messageSource );
        try
        {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            getStorage();
            getSnapshotCopies();
            getNetInterfaces();
            getVolumeClones();
            getVolumes();
            getHosts();
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount( 1 );
        }
        finally
        {
            recoveryStepStatusMsgMgr.finallyStepStatusMessage();
        }            
    }

}
