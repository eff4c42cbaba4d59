/*
 * Runs one restore described by a RestoreContext and reports the outcome through a RestoreState
 * instead of throwing. run checks that a snapshot is present, and restoreVolume then picks one of
 * three plugin calls: in place, onto an existing alternate volume, or onto a new volume. Each call
 * builds a request with unpacked ids, blocks on the returned Future for up to TIMEOUT minutes,
 * validates the volume and stores it wrapped as the destination. Progress goes to 0 before the
 * call and to 100 only after the call returns normally.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.restore;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.condense.SnapshotCondenser;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeToAlternateVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeToNewVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.validator.PluginVolumeValidator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.RestPluginIdTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class RestoreRunnable implements Runnable {

    /**
     * This is in minutes, the limit each restore waits on the plugin's Future before get throws
     * TimeoutException.
     */
    private static final long TIMEOUT = 10L;

    private final RestoreState state;
    private final RestoreContext context;
    private final TaskManager taskManager;

    public RestoreRunnable(RestoreState state, RestoreContext context, TaskManager taskManager) {
        this.state = state;
        this.context = context;
        this.taskManager = taskManager;
    }

    @Override
    public void run() {

        // No request can be built without a snapshot, so this case records the error and never
        // reports any progress.
        if (context.getSourceSnapshot() == null) {
            StorageTaskUpdateException exp = new StorageTaskUpdateException(context.getStorage(), context.getServer(), "Snapshot not set", null);
            state.setUpdateException(exp);
            return;
        }

        restoreVolume();
    }

    private void restoreVolume() {

        try {
            state.setProgress(0);

            // The order of these checks decides ties: a context that is both original and
            // existing, such as a destination key equal to the source key, is restored in place.
            if (context.restoreToOriginalVolume()) {

                restoreToOriginalVolume();

            } else if (context.restoreToDifferentVolume()) {

                // This flag outranks an existing target: a destination with a different key plus
                // createNewVolume true leads to a new volume.
                if (context.createNewVolume()) {
                    restoreToNewVolume();
                } else if (context.restoreToExistingVolume()) {
                    restoreToAlternateVolume();
                } else {
                    // Reached only when newVolumeName is non-null, since that is the remaining way
                    // for restoreToDifferentVolume to be true.
                    restoreToNewVolume();
                }

            } else {
                // Reached, for example, when createNewVolume is true but no name, PRIMARY
                // relationship or destination is given; such a context is restored in place.
                restoreToOriginalVolume();
            }

            // This is skipped on any exception, so a failed restore's progress stays at 0.
            state.setProgress(100);

        } catch (PluginConnectionException e) {
            StorageConnectionException connectionEx = new StorageConnectionException(context.getStorage(), context.getServer(), e.getMessage(), e);
            state.setConnectionException(connectionEx);
        } catch (Exception e) {
            StorageTaskUpdateException updateExp = new StorageTaskUpdateException(context.getStorage(), context.getServer(), e.getMessage(), e);
            state.setUpdateException(updateExp);
        }
    }

    private void restoreToAlternateVolume() throws InterruptedException, ExecutionException, TimeoutException {

        PluginRestoreVolumeToAlternateVolumeRequest request = new PluginRestoreVolumeToAlternateVolumeRequest();
        
        // The destination volume's id is unpacked and takes priority; otherwise targetVolumeId is
        // sent as is, which is the PRIMARY-relationship case.
        if (context.getDestinationVolume() != null) {
            request.setTargetVolumeId(RestPluginIdTranslator.getUnpackedId(context.getDestinationVolume().getId()));
        } else {
            request.setTargetVolumeId(context.getTargetVolumeId());
        }
        request.setSourceSnapshotId(RestPluginIdTranslator.getUnpackedId(context.getSourceSnapshot().getId()));

        // The server id is passed unchanged, while the source volume id is unpacked the same way
        // as the snapshot id.
        Future<PluginVolume> futureVolume = context.getPlugin().volume().restoreToAlternateVolume(context.getServer().getId(),
                RestPluginIdTranslator.getUnpackedId(context.getSourceVolume().getId()), request, taskManager);
        // This blocks the calling thread for up to 10 minutes.
        PluginVolume restoredVolume = futureVolume.get(TIMEOUT, TimeUnit.MINUTES);

        // The volume is checked before it reaches state; anything this throws is caught in
        // restoreVolume and reported as an update exception.
        PluginVolumeValidator.validate("restoreToAlternateVolume()", restoredVolume);

        state.setDestinationVolume(wrap(context.getServer(), restoredVolume));
    }

    private void restoreToNewVolume() throws InterruptedException, ExecutionException, TimeoutException {

        PluginRestoreVolumeToNewVolumeRequest request = new PluginRestoreVolumeToNewVolumeRequest();
        // This may be null when createNewVolume chose this path without a name; it is passed on
        // unchanged.
        request.setTargetVolumeName(context.getNewVolumeName());
        request.setTargetPoolIds(context.getTargetPoolIds());
        request.setSourceSnapshotId(RestPluginIdTranslator.getUnpackedId(context.getSourceSnapshot().getId()));

        Future<PluginVolume> futureVolume = context.getPlugin().volume().restoreToNewVolume(context.getServer().getId(),
                RestPluginIdTranslator.getUnpackedId(context.getSourceVolume().getId()), request, taskManager);
        PluginVolume restoredVolume = futureVolume.get(TIMEOUT, TimeUnit.MINUTES);

        PluginVolumeValidator.validate("restoreToNewVolume()", restoredVolume);

        state.setDestinationVolume(wrap(context.getServer(), restoredVolume));
    }

    private void restoreToOriginalVolume() throws TimeoutException, InterruptedException, ExecutionException {
        PluginRestoreVolumeRequest request = new PluginRestoreVolumeRequest();
        // Only the snapshot id goes in the request; the target is the source volume named in the
        // call.
        request.setSnapshotId(RestPluginIdTranslator.getUnpackedId(context.getSourceSnapshot().getId()));

        Future<PluginVolume> futureVolume = context.getPlugin().volume().restore(context.getServer().getId(), RestPluginIdTranslator.getUnpackedId(context.getSourceVolume().getId()),
                request, taskManager);
        PluginVolume restoredVolume = futureVolume.get(TIMEOUT, TimeUnit.MINUTES);

        PluginVolumeValidator.validate("restoreToOriginalVolume()", restoredVolume);

        state.setDestinationVolume(wrap(context.getServer(), restoredVolume));
    }

    /**
     * Each wrap creates a fresh SnapshotCondenser from the plugin's name translator.
     */
    private RestPluginStorageVolume wrap(RestPluginStorageServer server, PluginVolume volume) {
        return new RestPluginStorageVolume(server, volume, context.getPlugin(), condenser());
    }

    private SnapshotCondenser condenser() {
        return new SnapshotCondenser(context.getPlugin().nameTranslator());
    }
}
