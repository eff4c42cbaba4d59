/*
 * Contract for a Vadp. Queries and actions that may produce nothing return Optional. Beside these
 * are plain accessors for id, state, addresses, ports, version, identity, API token and public
 * key, and asDto converts an instance to the persistence VadpDTO type.
 */
package com.seldevel.ecx.vadp.common.domain;

import com.seldevel.ecx.vadp.common.domain.action.Actions;
import com.seldevel.ecx.vadp.common.domain.key.PublicKey;
import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;
import com.syncsort.dp.xsb.persistence.dto.VadpDTO;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;

public interface Vadp {

    Optional<Configuration> updateConfiguration(Configuration configuration);

    Optional<Configuration> findConfiguration();

    Optional<Tasks> findTasks();

    Optional<Integer> findTaskCount();

    Optional<Integer> findCoreCount();

    Optional<Capacity> findAvailableMemory();

    Optional<File> writeLogForJobSessionTo(long jobSessionId, Path logPath);

    Optional<File> writeLogTo(Path logPath);

    Optional<Ping> ping();

    Long getId();

    void setId(Long id);

    VadpDTO.State getState();

    void setState(VadpDTO.State state);

    String getDisplayName();

    void setDisplayName(String displayName);

    String getIpAddr();

    void setIpAddr(String ipAddr);

    Integer getPort();

    Long getSiteId();

    void setSiteId(Long siteId);

    Integer getSecurePort();

    String getHostName();

    void setHostName(String hostName);

    /**
     * The getter returns a primitive long while the setter takes a String, so an implementation
     * has to convert between the two; a primitive also cannot express a missing id.
     */
    long getIdentityId();

    void setIdentityId(String id);

    String getInstanceId();

    void setInstanceId(String instanceId);

    void setVersion(Version version);

    void setVersion(String version);

    Optional<Version> getVersion();

    boolean hasVersion();

    void setPort(int port);

    void disablePort();

    boolean isPortEnabled();

    void setSecurePort(int port);

    void disableSecurePort();

    boolean isSecurePortEnabled();

    void setIpAddress(String ipAddress);

    /**
     * The getter returns a boxed Boolean that may be null, unlike the primitive setter, so
     * unboxing it directly can throw NullPointerException.
     */
    Boolean isDemo();

    void setIsDemo(boolean isDemo);

    boolean hasInstanceId();

    String getIpAddress();

    boolean isUpdateAvailable();

    boolean isSuspended();

    boolean isInUnknownState();

    boolean isEnabled();

    boolean isUnreachable();

    boolean isUpdating();

    boolean hasFailedToUpdate();

    /**
     * Object already supplies toString, so redeclaring it here does not force implementations to
     * override it.
     */
    @Override
    String toString();

    VadpDTO asDto();

    boolean isStateDifferentThan(Vadp vadp);

    Vadp copy();

    boolean isReachable();

    int getConfiguredPort();

    void setApiToken(ApiToken apiToken);

    Optional<ApiToken> getApiToken();

    boolean shouldAutoUpdate();

    void markAsAutoUpdated();

    String getKeyType();

    void setKeyType(String keyType);

    String getKeyFingerprint();

    void setKeyFingerprint(String keyFingerprint);

    String getKey();

    void setKey(String key);

    void setPublicKey(PublicKey publicKey);

    PublicKey getPublicKey();

    Integer getUseablePort();

    Actions getActions();

}
