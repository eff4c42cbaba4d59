package com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy;

import com.seldevel.ecx.vadp.common.domain.Vadp;

import java.io.File;
import java.util.List;

/**
 * Interface defining the operation available on OSSM proxy.
 */
public interface OssmProxyService {

    /**
     * Register proxy for provided VADP, performs appropriate OSSM calls to create identity and register host.
     *
     * @param vadp  vadp to create proxy for
     * @return      registered OSSM proxy object
     */
    OssmProxy registerVadpProxy(Vadp vadp);

    /**
     * Get all registered proxies. Proxies are returned with updated status from OSSM.
     *
     * @return  list of registered proxies on OSSM
     */
    List<OssmProxy> getAll();

    /**
     * Get registered proxy with provided {@code id}, if proxy with provided {@code id} exist
     * it is returned with updated status from OSSM.
     *
     * @param id    proxy id to search
     * @return      proxy with provided {@code id}, {@code null} otherwise
     */
    OssmProxy getById(Long id);

    /**
     * Get registered proxy for provided {@code vadpId}, if proxy for VADP with provided {@code vadpId} exist
     * it is returned with updated status from OSSM.
     *
     * @param vadpId    VADP id to search for
     * @return          proxy registered for provided VADP, {@code null} otherwise
     */
    OssmProxy getByVadpId(String vadpId);

    /**
     * Unregister OSSM proxy with provided id.
     *
     * @param id    proxy ID to be unregistered
     */
    void unregister(String id);

    /**
     * Unregister proxy created for provided VADP, call OSSM to remove host and identity for VADP.
     *
     * @param vadp  VADP proxy to be unregistered
     */
    void unregisterVadp(Vadp vadp);

    /**
     * Update proxy for provided VADP.
     *
     * @param vadp  vadp with details to be updated
     * @return      updated proxy
     */
    OssmProxy updateVadpProxy(Vadp vadp);

    /**
     * Declares no return value and no checked exception, so a failure reaches callers only as an
     * unchecked exception.
     */
    void clearExistingProxyVolumeAssignments();

    /**
     * Register standalone proxy.
     *
     * @param request   request for proxy registration
     * @return          registered OSSM proxy object
     */
    OssmProxy registerStandalone(ProxyRegisterRequest request);

    /**
     * Get VADP for provided {@code agentId}. This method simply acts as a proxy to VADP service.
     *
     * @param agentId   agent id to search for
     * @return          corresponding VADP entity
     */
    Vadp getVadpProxy(Long agentId);

    /**
     * Check if volume with provided {@code volumeId} is assignable to proxy with provided {@code proxyId}.
     *
     * @param volumeId  volume id to search for
     * @param proxyId   proxy id to search for
     * @return          object containing {@link Boolean} representing if proxy is assignable and {@link String}
     *                  explaining the cause if not assignable, logical constants are provided by {@link ProxyAssignabilityStatus}
     */
    ProxyAssignabilityStatus checkProxyAssignability(String volumeId, String proxyId);

    /**
     * Upgrade outdated proxies. Checks proxy versions on agents and upgrades outdated OSSM proxies
     * to latest version. Upgrade is done by calling reinstall on the agents, since reinstall always
     * installs latest agent version.
     */
    void upgradeOssmProxies();

    /**
     * Download logs for proxy, used in case of {@code stand alone} or {@code VADP} proxy.
     * This method download logs and packs them into a single zip file.
     * @param proxy   Proxy whose logs are being fetched
     * @param zipFile Zip file to create
     * @return        resulting file
     */
    File downloadLogsForProxy(OssmProxy proxy, String zipFile);
    
    /**
     * Update proxy for provided {@code id}. This method would either update the proxy in case of
     * <br/>
     * 1. Standalone proxy -> Update the proxy in DB, reinstall proxy on host, and register new proxy in OSSM
     * <br/>
     * 2. VADP proxy -> Update the proxy in DB, create/update identity in OSSM, reinstall proxy on host, and register new proxy in OSSM
     *
     *
     * @param id        proxy id to update
     * @param request   request for proxy update
     * @return          registered OSSM proxy object
     */
    OssmProxy update(Long id, ProxyUpdateRequest request);
}
