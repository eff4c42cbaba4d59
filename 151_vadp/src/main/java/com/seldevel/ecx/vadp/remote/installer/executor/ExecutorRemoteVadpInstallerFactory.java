package com.seldevel.ecx.vadp.remote.installer.executor;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.vadp.env.config.EnvironmentConfiguration;
import com.seldevel.ecx.vadp.remote.installer.CachedLocalVersionRemoteVadpInstaller;
import com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstaller;
import com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstallerFactory;
import com.seldevel.ecx.vadp.util.Shell;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 	Creates remote VADP installers using the Executor framework
 *
 */
public class ExecutorRemoteVadpInstallerFactory implements RemoteVadpInstallerFactory {
	private final RemoteVadpInstaller installer;
	
	/**
	 * Initializes a new factory for creating remote vadp installers
	 * @param remoteExecutorFactory used to create new remote executors
	 * @param shell used to execute local commands
	 * @param config used to query the application's configuration
	 */
	@Autowired
	public ExecutorRemoteVadpInstallerFactory(RemoteExecutorFactory remoteExecutorFactory, Shell shell, EnvironmentConfiguration config, HostnameResolver resolver) {
		Objects.requireNonNull(remoteExecutorFactory);
		Objects.requireNonNull(shell);
		Objects.requireNonNull(config);
		Objects.requireNonNull(resolver);
		
		this.installer = createCachedInstaller(remoteExecutorFactory, shell, config, resolver);
	}
	
	/**
	 * Creates a new installer for remote VADP hosts
	 * @param remoteExecutorFactory used to create instances of remote installers
	 * @param shell used to execute local commands
	 * @param config used to query the application's configuration
	 * @return the newly-created installer
	 */
	private RemoteVadpInstaller createCachedInstaller(RemoteExecutorFactory remoteExecutorFactory, Shell shell, EnvironmentConfiguration config, HostnameResolver resolver) {
		RemoteVadpInstaller installer = new ExecutorRemoteVadpInstaller(remoteExecutorFactory, shell, config, resolver);
		return new CachedLocalVersionRemoteVadpInstaller(installer);
	}
	
	/**
	 * Returns the {@link RemoteVadpInstaller} created by this factory
	 * @return the installer
	 * @see com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstallerFactory#createInstaller()
	 */
	@Override
	public RemoteVadpInstaller createInstaller() {
		return installer;
	}

}
