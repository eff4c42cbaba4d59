/*
 * Adapts a persisted DTO to the Vadp interface. Field accessors read and write the wrapped DTO
 * directly, converting site and identity ids between strings and numbers. Remote operations build
 * a fresh authenticated request from the current DTO fields and delegate to the client. Version
 * checks combine the stored version with the installer's, and the state predicates compare the
 * stored state. Changes stay in memory until the repository writes asDto back, and copy gives an
 * independent DTO for trial edits.
 */
package com.seldevel.ecx.vadp.repository.dao;

import com.seldevel.ecx.vadp.common.domain.Capacity;
import com.seldevel.ecx.vadp.common.domain.Configuration;
import com.seldevel.ecx.vadp.common.domain.Ping;
import com.seldevel.ecx.vadp.common.domain.Tasks;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.Version;
import com.seldevel.ecx.vadp.common.domain.action.Actions;
import com.seldevel.ecx.vadp.common.domain.action.strategy.ActionsStrategy;
import com.seldevel.ecx.vadp.common.domain.key.PublicKey;
import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;
import com.seldevel.ecx.vadp.remote.client.AuthenticatedClientRequest;
import com.seldevel.ecx.vadp.remote.client.RemoteVadpClient;
import com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstaller;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.persistence.dto.VadpDTO;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

class DtoBasedVadp implements Vadp {

	/**
	 * Held as given: asDto returns this same instance, so an edit made through either view is seen
	 * by both.
	 */
	private final VadpDTO dto;
	/**
	 * Excluded from Jackson serialization of this wrapper; only the DTO carries persisted data.
	 */
	@JsonIgnore
	private final RemoteVadpInstaller installer;
	@JsonIgnore
	private final RemoteVadpClient client;
	@JsonIgnore
	private final ActionsStrategy actionsStrategy;

	public DtoBasedVadp(final VadpDTO dto, final RemoteVadpInstaller installer, final RemoteVadpClient client,
			final ActionsStrategy actionsStrategy) {
		this.installer = Objects.requireNonNull(installer);
		this.client = Objects.requireNonNull(client);
		this.dto = Objects.requireNonNull(dto);
		this.actionsStrategy = Objects.requireNonNull(actionsStrategy);
	}

	@Override
	public Optional<Configuration> updateConfiguration(final Configuration update) {
		Objects.requireNonNull(update);
		return client.updateConfiguration(request(), update);
	}

	/**
	 * Built on every call, so a change to the IP address or a port on the DTO applies to the next
	 * remote call. An absent token is passed as null.
	 */
	private AuthenticatedClientRequest request() {
		return new AuthenticatedClientRequest(getIpAddress(), isPortEnabled(), isSecurePortEnabled(), getPort(),
				getSecurePort(), getApiToken().orElse(null));
	}

	@Override
	public Optional<Configuration> findConfiguration() {
		return client.findConfiguration(request());
	}

	@Override
	public Optional<Tasks> findTasks() {
		return client.findTasks(request());
	}

	@Override
	public Optional<Integer> findTaskCount() {
		return client.findTaskCount(request());
	}

	@Override
	public Optional<Integer> findCoreCount() {
		return client.findCoreCount(request());
	}

	@Override
	public Optional<Capacity> findAvailableMemory() {
		return client.findAvailableMemory(request());
	}

	@Override
	public Optional<File> writeLogForJobSessionTo(final long jobSessionId, final Path path) {
		return client.downloadLogForJobSessionTo(request(), jobSessionId, path);
	}

	@Override
	public Optional<File> writeLogTo(final Path path) {
		return client.downloadLogTo(request(), path);
	}

	@Override
	public Optional<Ping> ping() {
		return client.ping(request());
	}

	@Override
	public Long getId() {
		return dto.getId();
	}

	@Override
	public void setId(final Long id) {
		dto.setId(id);
	}

	@Override
	public VadpDTO.State getState() {
		return dto.getState();
	}

	@Override
	public void setState(final VadpDTO.State state) {
		dto.setState(state);
	}

	@Override
	public String getDisplayName() {
		return dto.getDisplayName();
	}

	@Override
	public void setDisplayName(final String displayName) {
		dto.setDisplayName(displayName);
	}

	@Override
	public String getIpAddr() {
		return dto.getIpAddr();
	}

	@Override
	public void setIpAddr(final String ipAddr) {
		dto.setIpAddr(ipAddr);
	}

	@Override
	public Integer getPort() {
		return dto.getPort();
	}

	@Override
	public Long getSiteId() {
		// The site id is stored as a decimal string, so "7" reads back as 7. A non-numeric stored
		// value makes Long.valueOf throw.
		return dto.getSiteId() != null ? Long.valueOf(dto.getSiteId()) : null;
	}

	@Override
	public void setSiteId(final Long siteId) {
		dto.setSiteId(siteId == null ? null : siteId.toString());
	}

	@Override
	public Integer getSecurePort() {
		return dto.getSecurePort();
	}

	@Override
	public String getHostName() {
		return dto.getHostName();
	}

	@Override
	public void setHostName(final String hostName) {
		dto.setHostName(hostName);
	}

	@Override
	public long getIdentityId() {
		// Returns -1 for null, blank or non-numeric text. "42" gives 42, but " 42" also gives -1,
		// because only the blank check trims.
		try {
			if (dto.getIdentityId() == null || dto.getIdentityId().trim().isEmpty()) {
				return -1;
			} else {
				return Long.valueOf(dto.getIdentityId());
			}
		} catch (final NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public void setIdentityId(final String identityId) {
		dto.setIdentityId(identityId);
	}

	@Override
	public String getInstanceId() {
		return dto.getInstanceId();
	}

	@Override
	public void setInstanceId(final String instanceId) {
		dto.setInstanceId(instanceId);
	}

	@Override
	public void setVersion(final Version version) {
		final String versionString = version == null ? null : version.toString();
		dto.setVersion(versionString);
	}

	@Override
	public void setVersion(final String version) {
		dto.setVersion(version);
	}

	@Override
	public Optional<Version> getVersion() {
		// An unparsable version string maps to null inside map, so the result is empty, just as
		// for a missing string.
		return Optional.ofNullable(dto.getVersion()).map(v -> Version.from(v).orElse(null));
	}

	@Override
	public boolean hasVersion() {
		return getVersion().isPresent();
	}

	@Override
	public void setPort(final int port) {
		dto.setPort(port);
	}

	@Override
	public void disablePort() {
		dto.setPort(null);
	}

	@Override
	public boolean isPortEnabled() {
		// A null port means disabled; disablePort and disableSecurePort store null for that
		// reason.
		return getPort() != null;
	}

	@Override
	public void setSecurePort(final int port) {
		dto.setSecurePort(port);
	}

	@Override
	public void disableSecurePort() {
		dto.setSecurePort(null);
	}

	@Override
	public boolean isSecurePortEnabled() {
		return getSecurePort() != null;
	}

	@Override
	public void setIpAddress(final String ip) {
		setIpAddr(ip);
	}

	@Override
	public Boolean isDemo() {
		return dto.isDemo();
	}

	@Override
	public void setIsDemo(final boolean isDemo) {
		dto.setDemo(isDemo);
	}

	/**
	 * Whitespace-only instance ids count as absent.
	 */
	@Override
	public boolean hasInstanceId() {
		return getInstanceId() != null && !getInstanceId().trim().isEmpty();
	}

	@Override
	public String getIpAddress() {
		return getIpAddr();
	}

	@Override
	public boolean isUpdateAvailable() {
		// Returns false when either the stored version or the installer version is unknown.
		// Otherwise it reports an update whenever matches returns false.
		final Optional<Version> installerVersion = installer.findInstallerVersion();
		final Optional<Version> version = getVersion();
		if (version.isPresent() && installerVersion.isPresent()) {
			final Version foundVersion = version.get();
			final Version foundInstanllerVersion = installerVersion.get();
			return !foundVersion.matches(foundInstanllerVersion);
		}
		return false;
	}

	@Override
	public boolean isSuspended() {
		return hasState(VadpDTO.State.SUSPENDED);
	}

	private boolean hasState(final VadpDTO.State state) {
		// The stored state must be non-null, since equals is called on it.
		return getState().equals(state);
	}

	@Override
	public boolean isInUnknownState() {
		return hasState(VadpDTO.State.UNKNOWN);
	}

	@Override
	public boolean isEnabled() {
		return hasState(VadpDTO.State.ENABLED);
	}

	@Override
	public boolean isUnreachable() {
		return hasState(VadpDTO.State.UNREACHABLE);
	}

	@Override
	public boolean isUpdating() {
		return hasState(VadpDTO.State.UPDATING);
	}

	@Override
	public boolean hasFailedToUpdate() {
		return hasState(VadpDTO.State.UPDATE_FAILED);
	}

	@Override
	public String toString() {
		// The token itself is masked since this text ends up in logs
		return "DtoBasedVadp [ID = " + getId() + ", display name = " + getDisplayName() + ", IP Address = "
				+ getIpAddress() + ", instance ID = " + getInstanceId() + ", API token = "
				+ (getApiToken().isPresent() ? "****" : null) + "]";
	}

	@Override
	public VadpDTO asDto() {
		return dto;
	}

	@Override
	public boolean isStateDifferentThan(final Vadp other) {
		if (other == null) {
			return true;
		}
		if (other == this) {
			return false;
		}

		// Returns true as soon as any listed field differs. The API token, key fields, demo flag
		// and force-update flag are not compared. Identity ids are compared after conversion, so
		// null and "abc" both count as -1 and are equal.
		return !Objects.equals(getSiteId(), other.getSiteId())
				|| !Objects.equals(getDisplayName(), other.getDisplayName())
				|| !Objects.equals(getHostName(), other.getHostName())
				|| !Objects.equals(getIpAddr(), other.getIpAddr())
				|| !Objects.equals(getPort(), other.getPort())
				|| !Objects.equals(getSecurePort(), other.getSecurePort())
				|| !Objects.equals(getIdentityId(), other.getIdentityId())
				|| !Objects.equals(getInstanceId(), other.getInstanceId())
				|| !Objects.equals(getVersion(), other.getVersion())
				|| !Objects.equals(getState(), other.getState())
				|| !Objects.equals(getId(), other.getId());
	}

	@Override
	public DtoBasedVadp copy() {
		try {
			// The new wrapper shares the installer, client and strategy with this one but holds
			// its own DTO.
			return new DtoBasedVadp(copyDto(), installer, client, actionsStrategy);
		} catch (final IOException e) {
			e.printStackTrace();
			// Rethrown unchecked, since copy declares no checked exception.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Makes a deep copy through a Jackson round trip: the DTO is written to JSON and read into a
	 * new instance, so only the fields Jackson maps survive.
	 */
	public VadpDTO copyDto() throws IOException {
		final ObjectMapper mapper = new ObjectMapper();
		final String dtoJson = mapper.writeValueAsString(asDto());
		return mapper.readValue(dtoJson, VadpDTO.class);
	}

	@Override
	public boolean isReachable() {
		return client.isReachable(request());
	}

	@Override
	public int getConfiguredPort() {
		// Prefers the secure port. With neither port set, unboxing the null plain port throws, so
		// callers need at least one port set.
		if (isSecurePortEnabled()) {
			return getSecurePort();
		} else {
			return getPort();
		}
	}

	@Override
	public void setApiToken(final ApiToken token) {
		// A null token clears the stored value.
		dto.setApiToken(token == null ? null : token.getValue());
	}

	@Override
	public Optional<ApiToken> getApiToken() {
		// Wraps the stored raw string in a new ApiToken on each call; a null stored value gives an
		// empty Optional.
		return Optional.ofNullable(dto.getApiToken()).map(ApiToken::new);
	}

	@Override
	public boolean shouldAutoUpdate() {
		// True when the versions differ or the stored force flag is set. markAsAutoUpdated clears
		// that flag in memory only.
		return isUpdateAvailable() || dto.isForceUpdateOnNextAutoUpdate();
	}

	@Override
	public String getKeyType() {
		return dto.getKeyType();
	}

	@Override
	public void setKeyType(final String keyType) {
		dto.setKeyType(keyType);
	}

	@Override
	public String getKeyFingerprint() {
		return dto.getKeyFingerprint();
	}

	@Override
	public void setKeyFingerprint(final String keyFingerprint) {
		dto.setKeyFingerprint(keyFingerprint);
	}

	@Override
	public String getKey() {
		return dto.getKey();
	}

	@Override
	public void setKey(final String key) {
		dto.setKey(key);
	}

	@Override
	public void setPublicKey(final PublicKey key) {
		// Overwrites all three key fields, including with any nulls the key supplies.
		setKeyType(key.getType());
		setKeyFingerprint(key.getFingerprint());
		setKey(key.getKey());
	}

	@Override
	public PublicKey getPublicKey() {
		return new PublicKey(getKeyType(), getKeyFingerprint(), getKey());
	}

	@Override
	public Integer getUseablePort() {
		// Uses the same preference as getConfiguredPort, but returns null instead of throwing when
		// neither port is set.
		if (isSecurePortEnabled()) {
			return getSecurePort();
		} else {
			return getPort();
		}
	}

	@Override
	public Actions getActions() {
		// The strategy computes the actions from this object on each call.
		return actionsStrategy.findActions(this);
	}

	@Override
	@Deprecated
	public void markAsAutoUpdated() {
		dto.setForceUpdateOnNextAutoUpdate(false);
	}

}
