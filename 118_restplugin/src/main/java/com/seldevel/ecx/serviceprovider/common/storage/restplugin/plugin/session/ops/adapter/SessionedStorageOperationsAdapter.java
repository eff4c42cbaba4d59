package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginStorage;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedExecutor;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedStorageOperations;
import com.syncsort.dp.xsb.commons.utility.Optional;

/**
 * Adapter that implements the {@link SessionedStorageOperations} interface using a configured
 * {@link SessionedExecutor} and a {@link Plugin}.
 *
 * @see SessionedStorageOperations
 */
public class SessionedStorageOperationsAdapter implements SessionedStorageOperations {

    private final SessionedExecutor executor;

    private final Plugin plugin;

    /**
     * Constructs a new instance with the specified {@link SessionedExecutor} and {@link Plugin}. The constructed
     * object will use the given {@link SessionedExecutor} to do session based operations on the given {@link Plugin}.
     *
     * @param executor The session based executor to use.
     * @param plugin The plugin that will have session based operations invoked on it.
     */
    public SessionedStorageOperationsAdapter(SessionedExecutor executor, Plugin plugin) {
        this.executor = executor;
        this.plugin = plugin;
    }

    @Override
    public Optional<PluginStorage> find() {
        // The executor supplies the session; this adapter only provides the lookup to run with it.
        return executor.execute(plugin, new FindStorageAction());
    }

    /**
     * Stateless and shared by find() and findWithNewSession(), so both run the same lookup and
     * differ only in the executor path used to supply the session.
     */
    private static class FindStorageAction implements SessionedExecutor.FindBy<PluginStorage> {
        @Override
        public Optional<PluginStorage> execute(Plugin plugin, Session session) {
            return plugin.storage().find(session);
        }
    }

    @Override
    public Optional<PluginStorage> findWithNewSession() {
        // Uses the same action as find(), but goes through the executor's new-session path instead
        // of execute().
        return executor.findByWithNewSession(plugin, new FindStorageAction());
    }
}
