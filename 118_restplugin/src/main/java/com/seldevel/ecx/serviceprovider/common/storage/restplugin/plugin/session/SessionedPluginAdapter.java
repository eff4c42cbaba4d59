/*
 * Wraps a single Plugin so callers get session-aware operation groups for storage, servers,
 * volumes, consistency groups, LUNs, hosts, networks, snapshots, pools, host groups and tasks. The
 * constructor builds one SessionedExecutor from the given session manager and sessionable. Every
 * operations adapter this object hands out receives that same executor together with the wrapped
 * plugin. Identity and type queries go straight to the plugin, while nameTranslator and
 * taskManager assemble helper objects from the plugin's name rules and from task(). Nothing is
 * cached, so each accessor call builds a fresh adapter, translator or task manager.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.NameTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.PluginNameTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.SessionedTaskManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedConsistencyGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedHostGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedHostOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedLunOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedNetworkOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedPoolOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedServerOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedSnapshotOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedStorageOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedTaskOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.SessionedVolumeOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedConsistencyGroupOperationsAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedHostGroupOperationsAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedHostOperationsAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedLunOperationsAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedNetworkOperationsAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedPoolOperationsAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedServerOperationsAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedSnapshotOperationsAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedStorageOperationsAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedTaskOperationsAdapter;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops.adapter.SessionedVolumeOperationsAdapter;

import java.util.Objects;

public class SessionedPluginAdapter implements SessionedPlugin {
	/**
	 * Retry interval given to every SessionedTaskManager built by taskManager(): 15000 ms, that is
	 * 15 seconds, going by the unit suffix in the constant's name.
	 */
	private static final long TASK_MANAGER_RETRY_IN_MS = 15000L;

	private final Plugin plugin;
	/**
	 * Created once per instance and passed to every operations adapter created from it, so they
	 * all share the same session manager and sessionable pairing.
	 */
	private final SessionedExecutor executor;

	/**
	 * A null plugin fails here with NullPointerException, while sessionManager and sessionable are
	 * handed to SessionedExecutor without a check in this constructor.
	 */
	public SessionedPluginAdapter(Plugin plugin, SessionManager sessionManager, Sessionable sessionable) {
		this.plugin = Objects.requireNonNull(plugin);
		this.executor = new SessionedExecutor(sessionManager, sessionable);
	}

	/**
	 * findInfo, getId, getType, getHref and acceptsType pass straight through to the wrapped
	 * plugin and add no session handling.
	 */
	@Override
	public PluginInformation findInfo() {
		return plugin.findInfo();
	}

	@Override
	public long getId() {
		return plugin.getId();
	}

	@Override
	public String getType() {
		return plugin.getType();
	}

	@Override
	public String getHref() {
		return plugin.getHref();
	}

	@Override
	public boolean acceptsType(String type) {
		return plugin.acceptsType(type);
	}

	@Override
	public PluginNameTranslator nameTranslator() {
		// The rules are read once per call, and a null rules object would throw
		// NullPointerException at the first accessor below.
		PluginInformation.NameRules rules = plugin.getNameRules();

		// One translator is built per kind of named object, each from its own rule set, so volume,
		// consistency group, snapshot and host names are translated independently.
		NameTranslator volumeTranslator = new NameTranslator(rules.volume());
		NameTranslator cgTranslator = new NameTranslator(rules.consistencyGroup());
		NameTranslator snapshotTranslator = new NameTranslator(rules.snapshot());
		NameTranslator hostTranslator = new NameTranslator(rules.host());

		// The constructor is positional, so the order must stay volume, consistency group,
		// snapshot, host.
		return new PluginNameTranslator(
				volumeTranslator, cgTranslator, snapshotTranslator, hostTranslator
		);
	}

	/**
	 * Each accessor from here down returns a new adapter on every call, all built from the same
	 * executor and plugin, so two calls give distinct objects that share session handling.
	 */
	@Override public SessionedStorageOperations storage() {
		return new SessionedStorageOperationsAdapter(executor, plugin);
	}

	@Override public SessionedServerOperations server() {
		return new SessionedServerOperationsAdapter(executor, plugin);
	}

	@Override
	public SessionedVolumeOperations volume() {
		return new SessionedVolumeOperationsAdapter(executor, plugin);
	}

	@Override
	public SessionedConsistencyGroupOperations consistencyGroup() {
		return new SessionedConsistencyGroupOperationsAdapter(executor, plugin);
	}

	@Override
	public SessionedLunOperations lun() {
		return new SessionedLunOperationsAdapter(executor, plugin);
	}

	@Override
	public SessionedHostOperations host() {
		return new SessionedHostOperationsAdapter(executor, plugin);
	}

	@Override
	public SessionedNetworkOperations network() {
		return new SessionedNetworkOperationsAdapter(executor, plugin);
	}

	@Override
	public SessionedSnapshotOperations snapshot() {
		return new SessionedSnapshotOperationsAdapter(executor, plugin);
	}

	@Override
	public SessionedPoolOperations pool() {
		return new SessionedPoolOperationsAdapter(executor, plugin);
	}

	@Override
	public SessionedHostGroupOperations hostGroup() {
		return new SessionedHostGroupOperationsAdapter(executor, plugin);
	}

	/**
	 * Also called by taskManager(), so the task manager's task operations share this object's
	 * executor.
	 */
	@Override
	public SessionedTaskOperations task() {
		return new SessionedTaskOperationsAdapter(executor, plugin);
	}

	@Override
	public SessionedTaskManager taskManager() {
		// Builds a new SessionedTaskManager on each call, around a fresh task() adapter and the 15
		// second retry interval.
		return new SessionedTaskManager(task(), TASK_MANAGER_RETRY_IN_MS);
	}
}
