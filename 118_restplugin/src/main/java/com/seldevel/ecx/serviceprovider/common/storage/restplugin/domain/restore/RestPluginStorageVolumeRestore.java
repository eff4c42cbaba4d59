/*
 * Restores a volume from a snapshot on plugin-backed storage, and serves as both the restore
 * request and the task that reports its progress. A caller sets the snapshot, relationship type
 * and any destination volume, new name, new server or pool IDs, then calls start. start chooses
 * the target volume name, packs every setting into a RestoreContext and runs a RestoreRunnable on
 * a new thread. The runnable gets a RestoreStateAdapter wrapping this object. Progress and the two
 * exception fields are read and written through synchronized accessors, so update and isRunning
 * can report completion or failure from another thread.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.restore;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestoreTask;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorage;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.PluginNameTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;

import java.util.Arrays;
import java.util.List;

public class RestPluginStorageVolumeRestore implements StorageVolumeRestore, StorageVolumeRestoreTask
{
    private final RestPluginStorageVolume volume;
    private final SessionedPlugin plugin;
    /**
     * Null unless set; isPrimary, isMirror and isVault then all return false.
     */
    private RelationshipType relationshipType;

    /**
     * Taken from the snapshot in setSnapshot, never set on its own; start falls back to its name
     * when neither a new volume nor a destination volume is given.
     */
    private RestPluginStorageVolume sourceVolume;
    private RestPluginStorageSnapshot sourceSnapshot;
    private RestPluginStorageVolume destinationVolume;
    private RestPluginStorageServer newServer;

    /**
     * Raw name as supplied by the caller; it is passed through the plugin name translator only
     * when copied into the context.
     */
    private String newVolumeName;
    /**
     * Chosen in start and translated there to become the context's target volume ID.
     */
    private String targetVolumeName;
    private List<String> poolIds;
    /**
     * Failure recorded by the worker; once set, isError is true and the next update after the
     * worker ends throws it.
     */
    private StorageTaskUpdateException updateException;
    private StorageConnectionException connectionException;
    /**
     * Percentage from 0 to 100; reaching 100 is what makes isRunning return false.
     */
    private int progress = 0;
    /**
     * Null until start runs; update treats a missing operation the same as a finished one.
     */
    private RestoreOperation restoreOperation;

    // -------------------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------------------

    public RestPluginStorageVolumeRestore(final RestPluginStorageVolume volume, final SessionedPlugin plugin)
    {
        this.volume = volume;
        this.plugin = plugin;
    }

    public void setRelationshipType(final RelationshipType type)
    {
        this.relationshipType = type;
    }

    /**
     * Only a RestPluginStorageSnapshot is accepted; any other type is ignored and leaves the
     * earlier snapshot and source volume unchanged.
     */
    public void setSnapshot(final StorageSnapshot snapshot)
    {
        if (snapshot instanceof RestPluginStorageSnapshot)
        {
            this.sourceSnapshot = (RestPluginStorageSnapshot) snapshot;
            this.sourceVolume = this.sourceSnapshot.getVolume();
        }
    }

    public void setDestinationVolume(final StorageVolume destinationVolume)
    {
        if (destinationVolume instanceof RestPluginStorageVolume)
        {
            this.destinationVolume = (RestPluginStorageVolume) destinationVolume;
        }
    }

    public void setNewStorageServer(final StorageServer storageServer)
    {
        if (storageServer instanceof RestPluginStorageServer)
        {
            this.newServer = (RestPluginStorageServer) storageServer;
        }
    }

    public void setNewName(final String newVolumeName)
    {
        this.newVolumeName = newVolumeName;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the caller's array, so later changes to that
     * array show up in the restore context.
     */
    public void setStoragePoolIds(final String[] poolIds)
    {
        this.poolIds = Arrays.asList(poolIds);
    }

    public void setStorageSession(final StorageSession storageSession)
    {
        // Not required
    }

    /**
     * The target name follows this order of preference: the new volume name if the context says a
     * new volume is wanted, then the destination volume's name, then the source volume's name. The
     * last branch needs setSnapshot to have been given a RestPluginStorageSnapshot.
     */
    public StorageVolumeRestoreTask start() throws StorageConnectionException, StorageVolumeRestoreException, StorageVolumeCreateException,
        StoragePoolGetException, StorageVolumeMountException
    {
        boolean createNewVolume = false;

        if (restoreToNewVolume())
        {
            this.targetVolumeName = newVolumeName;
            createNewVolume = true;
        }
        else if (null != this.destinationVolume)
        {
            this.targetVolumeName = destinationVolume.getName();
        }
        else
        {
            this.targetVolumeName = sourceVolume.getName();
        }

        // Built after targetVolumeName is chosen, because context() translates that name into the
        // target volume ID.
        final RestoreContext context = context();
        final RestoreState state = new RestoreStateAdapter(this);
        context.setCreateNewVolume(createNewVolume);

        this.restoreOperation = new RunnableRestoreOperation(new RestoreRunnable(state, context, plugin.taskManager()));
        // Starts the worker thread and returns at once; callers poll update, isRunning and
        // getPercentageComplete to follow the restore.
        this.restoreOperation.run();

        return this;
    }

    private RestoreContext context()
    {
        final RestoreContext context = new RestoreContext();
        final PluginNameTranslator translator = plugin.nameTranslator();

        context.setStorage(getStorage());
        context.setServer(getServer());

        context.setVolume(volume);
        context.setPlugin(plugin);

        context.setSourceSnapshot(sourceSnapshot);
        context.setSourceVolume(sourceVolume);
        context.setDestinationVolume(destinationVolume);

        // The translator turns volume names into the IDs the plugin uses, for both the target and
        // the new volume name.
        context.setTargetVolumeId(translator.translateVolumeName(targetVolumeName));
        context.setTargetPoolIds(this.poolIds);
        context.setNewVolumeName(translator.translateVolumeName(newVolumeName));

        context.setRelationshipType(this.relationshipType);
        context.setDestinationServer(this.newServer);

        return context;
    }

    public StorageVolumeRestoreTask getVolumeRestoreTask() throws StorageConnectionException, StorageVolumeRestoreException
    {
        return this;
    }

    public void setVolumeRestoreSkipWait(final boolean volumeRestoreSkipWait)
    {
        // Not required
    }

    public boolean isRunning()
    {
        // Reports running until progress reaches 100 or either exception is recorded, whichever
        // comes first.
        return ((!isError()) && getPercentageComplete().intValue() != 100);
    }

    public void update() throws StorageConnectionException, StorageTaskUpdateException
    {
        // Does nothing while the worker thread is alive. Once it has finished, or start was never
        // called, a stored connection failure is thrown first, then an update failure, and
        // otherwise progress is set to 100.
        if ((null == restoreOperation) || !restoreOperation.isRunning())
        {
            if (null != getConnectionException())
            {
                throw getConnectionException();
            }

            if (null != getUpdateException())
            {
                throw getUpdateException();
            }

            setProgress(100);
        }
    }

    public synchronized void setProgress(final int progress)
    {
        this.progress = progress;
    }

    public void postOperation() throws StorageConnectionException, StorageTaskUpdateException
    {
        // Not required
    }

    public boolean isError()
    {
        return ((null != getConnectionException()) || (null != getUpdateException()));
    }

    public synchronized Integer getPercentageComplete()
    {
        return this.progress;
    }

    /**
     * The decision goes in this order: with no source volume the answer is false; a destination
     * volume counts if it differs from the source; otherwise a new server unequal to the source's
     * server counts, and finally a new volume whose name differs from the source's.
     */
    public boolean isRestoreToDifferentVolume()
    {
        if (null == sourceVolume)
        {
            return false;
        }
        else if (null != destinationVolume)
        {
            return !destinationVolume.equals(this.sourceVolume);
        }
        else
        {
            if ((null != newServer) && !newServer.equals(sourceVolume.getServer()))
            {
                return true;
            }

            return (restoreToNewVolume() && !newVolumeName.equals(sourceVolume.getName()));
        }
    }

    /**
     * Checks only whether a new name was set, unlike the private restoreToNewVolume, which asks a
     * freshly built RestoreContext.
     */
    public boolean isRestoreToNewVolume()
    {
        return newVolumeName != null;
    }

    public boolean isPrimary()
    {
        return relationshipType != null && relationshipType.equals(RelationshipType.PRIMARY);
    }

    public boolean isMirror()
    {
        return relationshipType != null && relationshipType.equals(RelationshipType.MIRROR);
    }

    public boolean isVault()
    {
        return relationshipType != null && relationshipType.equals(RelationshipType.VAULT);
    }

    public StorageSnapshot getSnapshot()
    {
        return sourceSnapshot;
    }

    public StorageVolume getVolume()
    {
        return volume;
    }

    public StorageVolume getSourceVolume()
    {
        return sourceVolume;
    }

    public StorageVolume getDestinationVolume()
    {
        return destinationVolume;
    }

    /**
     * Both storage and server come from the volume passed to the constructor and are null when
     * that volume is null.
     */
    RestPluginStorage getStorage()
    {
        if (null != this.volume)
        {
            return volume.getStorage();
        }
        else
        {
            return null;
        }
    }

    RestPluginStorageServer getServer()
    {
        if (null != this.volume)
        {
            return volume.getServer();
        }
        else
        {
            return null;
        }
    }

    /**
     * Synchronized together with the getter so a failure recorded on the worker thread is seen by
     * isError and update on the caller's thread.
     */
    public synchronized void setUpdateException(final StorageTaskUpdateException updateException)
    {
        this.updateException = updateException;
    }

    private synchronized StorageTaskUpdateException getUpdateException()
    {
        return this.updateException;
    }

    public synchronized void setConnectionException(final StorageConnectionException connectionException)
    {
        this.connectionException = connectionException;
    }

    private synchronized StorageConnectionException getConnectionException()
    {
        return this.connectionException;
    }

    /**
     * Builds a whole new RestoreContext just to ask it, so the answer reflects the fields as they
     * stand at the time of the call.
     */
    private boolean restoreToNewVolume()
    {
        return this.context().restoreToNewVolume();
    }

    /**
     * Replaces the operation that update consults, bypassing the thread that start creates.
     */
    void setRestoreOperation(final RestoreOperation op)
    {
        this.restoreOperation = op;
    }

    // -------------------------------------------------------------------------------------------
    // Inner Classes
    // -------------------------------------------------------------------------------------------

    private static class RunnableRestoreOperation implements RestoreOperation
    {
        private final Thread thread;

        public RunnableRestoreOperation(final Runnable runnable)
        {
            // The thread is only created here and does not run until run() is called.
            this.thread = new Thread(runnable);
        }

        @Override
        public void run()
        {
            this.thread.start();
        }

        @Override
        public boolean isRunning()
        {
            // Becomes false once the runnable returns or throws, which is when update starts to
            // report results.
            return this.thread.isAlive();
        }
    }

    /**
     * Lets update check for completion without knowing how the restore is executed.
     */
    interface RestoreOperation
    {
        void run();
        boolean isRunning();
    }

    // -------------------------------------------------------------------------------------------
    // Not Implemented
    // -------------------------------------------------------------------------------------------

    public boolean isDownloadRequired()
    {
        // Not required
        return false;
    }

    public void setDownloadRequired(boolean required)
    {
        // Not required
    }

    public String getVersionUUID()
    {
        // Not required
        return null;
    }

    public void setVersionUUID(final String versionUUID)
    {
        // Not required
    }

    public void setDownloadVolumeSnapshotFromCloud(boolean isFromCloud)
    {
        // Not required
    }

    public boolean isDownloadVolumeSnapshotFromCloud()
    {
        // Not required
        return false;
    }

    public void setStretchVolume(boolean isStretchVol)
    {
        // Not required
    }
}
