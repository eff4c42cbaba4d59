/*
 * Routes volume operations on one plugin through a session-managing executor: each operation
 * builds an anonymous callback, the executor calls it with the plugin and a Session, and the
 * callback forwards the work to plugin.volume(). Every operation that takes a volume id passes it
 * through RestPluginIdTranslator.getUnpackedId before it reaches the plugin, so the plugin always
 * sees the unpacked form. The callback type chosen (FindAll, FindBy, Delete or Action) matches the
 * result shape: a list, an Optional, nothing, or a plain value. Reading the maximum name length is
 * the one operation that runs without the executor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginMountResult;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginCloneVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMountVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeToAlternateVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginRestoreVolumeToNewVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.RestPluginIdTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskProgressTracker;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedVolumeOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;
import java.util.concurrent.Future;

public class SessionedVolumeOperationsAdapter implements SessionedVolumeOperations {

    /**
     * Fallback limit that getMaxNameLength returns when the plugin reports no volume maximum; it
     * is package-visible rather than private.
     */
    static final int DEFAULT_MAXIMUM_VOLUME_NAME_LENGTH = 2048;

    /**
     * Supplies the Session for every callback below and is shared by all operations of this
     * instance.
     */
    private final SessionedExecutor executor;

    /**
     * The single plugin that all operations target; the executor receives it and passes it back
     * into each callback, so the callbacks use their own plugin parameter, which shadows this
     * field.
     */
    private final Plugin plugin;

    /**
     * Constructs a new instance with the specified {@link SessionedExecutor} and {@link Plugin}. The constructed
     * object will use the given {@link SessionedExecutor} to do session based operations on the given {@link Plugin}.
     *
     * @param executor The session based executor to use.
     * @param plugin The plugin that will have session based operations invoked on it.
     */
    public SessionedVolumeOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public List<PluginVolume> findAll(final String serverId) {
        return executor.execute(plugin, new SessionedExecutor.FindAll<PluginVolume>() {
            @Override
            public List<PluginVolume> execute(Plugin plugin, Session session) {
                // No id translation happens here, because only the server id is passed on and the
                // plugin's list is returned as it is.
                return plugin.volume().findAll(session, serverId);
            }
        });
    }

    @Override
    public Optional<PluginVolume> findById(final String serverId, final String volumeId) {
        return executor.execute(plugin, new SessionedExecutor.FindBy<PluginVolume>() {
            @Override
            public Optional<PluginVolume> execute(Plugin plugin, Session session) {
                // Uses the FindBy callback so the result stays an Optional; the volume id is
                // unpacked first, as in every id-taking method in this class.
                return plugin.volume().findById(session, serverId, RestPluginIdTranslator.getUnpackedId(volumeId));
            }
        });
    }

    @Override
    public void delete(final String serverId, final String volumeId) {
        // The Delete callback has no result, so nothing is returned to the caller.
        executor.execute(plugin, new SessionedExecutor.Delete() {
            @Override
            public void execute(Plugin plugin, Session session) {
                plugin.volume().delete(session, serverId, RestPluginIdTranslator.getUnpackedId(volumeId));
            }
        });
    }

    @Override
    public PluginVolume clone(final String serverId, final String volumeId, final PluginCloneVolumeRequest request) {
        return executor.execute(plugin, new SessionedExecutor.Action<PluginVolume>() {
            @Override
            public PluginVolume execute(Plugin plugin, Session session) {
                // The clone request is forwarded unchanged; only the source volume id is
                // translated.
                return plugin.volume().clone(session, serverId, RestPluginIdTranslator.getUnpackedId(volumeId), request);
            }
        });
    }

    @Override
    public PluginMountResult mount(final String serverId, final String volumeId, final PluginMountVolumeRequest request) {
        return executor.execute(plugin, new SessionedExecutor.Action<PluginMountResult>() {
            @Override
            public PluginMountResult execute(Plugin plugin, Session session) {
                // The mount request is forwarded unchanged, and the plugin's PluginMountResult is
                // returned as produced.
                return plugin.volume().mount(session, serverId, RestPluginIdTranslator.getUnpackedId(volumeId), request);
            }
        });
    }

    @Override
    public int getMaxNameLength() {
        PluginInformation.NameRules rules = plugin.getNameRules();
        // Each level is checked for null, so a missing rules object, missing volume rules or
        // missing maximum all fall through to the default; the last check also keeps the boxed
        // maximum from failing when it is unboxed on return. For example, a volume maximum of 255
        // returns 255, while no volume entry returns 2048.
        if(rules != null && rules.volume() != null && rules.volume().getMaximumLength() != null) {
            return rules.volume().getMaximumLength();
        }
        // Reached whenever the plugin gives no usable volume limit.
        return DEFAULT_MAXIMUM_VOLUME_NAME_LENGTH;
    }

    @Override
    public TaskProgressTracker split(final String serverId, final String volumeId, final TaskManager taskManager) {
        return executor.execute(plugin, new SessionedExecutor.Action<TaskProgressTracker>() {
            @Override
            public TaskProgressTracker execute(Plugin plugin, Session session) {
                // The caller's TaskManager is passed through, and the plugin's tracker is returned
                // so the caller can follow the split.
                return plugin.volume().split(session, serverId, RestPluginIdTranslator.getUnpackedId(volumeId), taskManager);
            }
        });
    }

    @Override
    public Future<PluginVolume> restore(
            final String serverId,
            final String volumeId,
            final PluginRestoreVolumeRequest request,
            final TaskManager taskManager) {
        // Only the call that starts the restore runs inside this callback; the returned Future is
        // handed back to the caller without being waited on here.
        return executor.execute(plugin, new SessionedExecutor.Action<Future<PluginVolume>>() {
            @Override
            public Future<PluginVolume> execute(Plugin plugin, Session session) {
                return plugin.volume().restore(
                        session,
                        serverId,
                        RestPluginIdTranslator.getUnpackedId(volumeId),
                        request,
                        taskManager);
            }
        });
    }

    @Override
    public Future<PluginVolume> restoreToAlternateVolume(
            final String serverId,
            final String volumeId,
            final PluginRestoreVolumeToAlternateVolumeRequest request,
            final TaskManager taskManager) {
        // Same pattern as restore, with the alternate-volume request forwarded unchanged.
        return executor.execute(plugin, new SessionedExecutor.Action<Future<PluginVolume>>() {
            @Override
            public Future<PluginVolume> execute(Plugin plugin, Session session) {
                return plugin.volume().restoreToAlternateVolume(
                        session,
                        serverId,
                        RestPluginIdTranslator.getUnpackedId(volumeId),
                        request,
                        taskManager);
            }
        });
    }

    @Override
    public Future<PluginVolume> restoreToNewVolume(
            final String serverId,
            final String volumeId,
            final PluginRestoreVolumeToNewVolumeRequest request,
            final TaskManager taskManager) {
        // Same pattern as restore, with the new-volume request forwarded unchanged.
        return executor.execute(plugin, new SessionedExecutor.Action<Future<PluginVolume>>() {
            @Override
            public Future<PluginVolume> execute(Plugin plugin, Session session) {
                return plugin.volume().restoreToNewVolume(
                        session,
                        serverId,
                        RestPluginIdTranslator.getUnpackedId(volumeId),
                        request,
                        taskManager);
            }
        });
    }
}
