/*
 * Wraps another RemoteVadpInstaller, asks it for its installer version once in the constructor,
 * and answers every later findInstallerVersion call from that stored value. The other operations
 * (install, update, getVersion, uninstall and testConnection) go straight to the wrapped installer
 * unchanged.
 */
package com.seldevel.ecx.vadp.remote.installer;

import com.seldevel.ecx.vadp.common.domain.InstallerResult;
import com.seldevel.ecx.vadp.common.domain.Version;
import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;
import com.syncsort.dp.xsb.commons.utility.CachedValue;
import com.syncsort.dp.xsb.commons.utility.PrecachedValue;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedLocalVersionRemoteVadpInstaller implements RemoteVadpInstaller {
	private static final Logger logger = LoggerFactory.getLogger(CachedLocalVersionRemoteVadpInstaller.class);

	private final RemoteVadpInstaller installer;
	private final CachedValue<Optional<Version>> localInstallerVersion;

	public CachedLocalVersionRemoteVadpInstaller(RemoteVadpInstaller installer) {
		this.installer = Objects.requireNonNull(installer);
		// The argument is evaluated before PrecachedValue.of is called, so the wrapped installer's
		// version lookup runs here, exactly once per wrapper.
		this.localInstallerVersion = PrecachedValue.of(extracteInstallerVersion(installer));
		// orElse(null) makes an absent version show up as null in the log line.
		logger.info("Cached local installer version [" + localInstallerVersion.get().orElse(null) + "]");
	}

	private Optional<Version> extracteInstallerVersion(RemoteVadpInstaller installer) {
		Optional<Version> version = installer.findInstallerVersion();
		// A null return from the wrapped installer becomes an empty Optional, so the cached value
		// is always an Optional.
		if (version == null)
			return Optional.empty();
		else
			return version;

	}

	@Override
	public final Optional<Version> findInstallerVersion() {
		return localInstallerVersion.get();
	}

	@Override
	public InstallerResult install(InstallerEndpoint endpoint, ApiToken token) {
		return installer.install(endpoint, token);
	}

	@Override
	public InstallerResult update(InstallerEndpoint endpoint, ApiToken token) {
		return installer.update(endpoint, token);
	}

	@Override
	public InstallerResult getVersion(InstallerEndpoint endpoint) {
		return installer.getVersion(endpoint);
	}

	@Override
	public InstallerResult uninstall(InstallerEndpoint endpoint) {
		return installer.uninstall(endpoint);
	}

	@Override
	public void testConnection(InstallerEndpoint endpoint) {
		installer.testConnection(endpoint);
	}

}
