package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTask;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedTaskOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

/**
 * Adapter to implement the {@link SessionedTaskOperations} interface using a configured
 * {@link SessionedExecutor} and a {@link Plugin}.
 *
 * @see SessionedTaskOperations
 */
public class SessionedTaskOperationsAdapter implements SessionedTaskOperations {

    private final SessionedExecutor executor;

    private final Plugin plugin;

    /**
     * Constructs a new instance with the specified {@link SessionedExecutor} and {@link Plugin}. The constructed
     * object will use the given {@link SessionedExecutor} to do session based operations on the given {@link Plugin}.
     *
     * @param executor The session based executor to use.
     * @param plugin The plugin that will have session based operations invoked on it.
     */
    public SessionedTaskOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public <T extends PluginTask<?>> Optional<T> findById(final String taskId, final Class<T> taskType) {
        // taskId and taskType are final so the anonymous action can capture them. The executor
        // calls the action later with the session it supplies.
        return executor.execute(plugin, new SessionedExecutor.FindBy<T>() {
            @Override
            public Optional<T> execute(Plugin plugin, Session session) {
                // taskType is passed through so the plugin can return the task typed as T. No cast
                // is done here.
                return plugin.task().findById(session, taskId, taskType);
            }
        });
    }
}
