package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VadpProxyVadpProxies {

    @Autowired
    private com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy.VadpProxyVadpProxiesRestSpp vadpProxyVadpProxiesRestSPP;

    @Autowired
    private com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy.VadpProxyVadpProxiesRestProxy vadpProxyVadpProxiesRestProxy;

    private static final int PROXY_UPDATE_INTERVAL_SECONDS = 60;
    private static final Logger logger = LoggerFactory.getLogger(VadpProxyVadpProxies.class);
    /**
     * A single thread is dedicated to the refresh loop, which runs until the bean is destroyed, so
     * updates never run concurrently with each other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Map<String, VadpProxyInfo> vadpProxies = null;
    private volatile boolean refresherEnabled = false;
    // When set, the next update also refreshes the virtual proxy machine info of enabled proxies
    private boolean refresherProxyVmNext = false;
    private int debugLogCount = 0;
    private final Object lockRefresherProxyVmNext = new Object();

    @PostConstruct
    public void init() {
        logger.info("PostConstruct: VADPPROXYREFRESHER start");
        // The loop starts at once but stays idle until refreshing is enabled.
        executor.submit(this::backgroundRefresher);
    }

    @PreDestroy
    private void shutdown() {
        executor.shutdownNow();
    }

    // Whether the refresher is refreshing
    public boolean isRefresherEnabled() {
        return refresherEnabled;
    }

    // Let refresher starts refreshing the proxies, including the virtual proxy machine info on the next update
    public void startVadpProxiesUpdate() {
        // Also requests a VM info refresh on the next incremental update.
        refresherEnabled = true;
        setRefresherProxyVmNext();
    }

    public void stopVadpProxiesUpdate() {
        refresherEnabled = false;
    }

    public void setRefresherProxyVmNext() {
        synchronized (lockRefresherProxyVmNext) {
            refresherProxyVmNext = true;
        }
    }

    /**
     * Reading and clearing happen under one lock, so a request set concurrently is never lost.
     * Either this call returns it, or it stays set for the next update.
     */
    public boolean getAndResetRefresherProxyVmNext() {
        boolean refreshProxyVm = false;

        synchronized (lockRefresherProxyVmNext) {
            refreshProxyVm = refresherProxyVmNext;

            if (refreshProxyVm) {
                refresherProxyVmNext = false;
            }
        }

        return refreshProxyVm;
    }

    private void backgroundRefresher() {
        while (true) {
            try {
                if (refresherEnabled) {
                    // The map is null only until the first discovery; after that, every cycle is
                    // an incremental update.
                    if (vadpProxies == null) {
                        // do a full discovery within, only once at startup
                        initVadpProxies();
                    } else {
                        // The flag is consumed only here, not by the initial discovery, so a
                        // request made before startup is served by the first update after it.
                        boolean refreshProxyVm = getAndResetRefresherProxyVmNext();
                        updateVadpProxies(refreshProxyVm);
                    }
                }

                // 60 s interval, that is 60 * 1000 = 60000 ms between cycles.
                Thread.sleep(getSleep() * 1000L);

                debugLogCount++;
                // With a 60 s interval, this logs a liveness line about every 10 minutes.
                if (debugLogCount == 10){
                    logger.info("proxyRefresher is alive");
                    debugLogCount = 0;
                }
            } catch (InterruptedException ex) {
                // An interrupt ends the loop.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception ex) {
                logger.info("exception in calling updateVadpProxies() ", ex);
            }
        }
    }

    public int getSleep() {
        return PROXY_UPDATE_INTERVAL_SECONDS;
    }

    // Init discovery of vadp proxies and get it into the all-proxy list
    private void initVadpProxies() {
        logger.info("initVadpProxies ...");

        // The REST side is set up before the first retrieval from SPP.
        vadpProxyVadpProxiesRestSPP.initVadpProxiesRest();

        // get proxies from SPP & proxy microservices
        List<VadpProxyInfo> vadpProxiesList = retrieveVadpProxies();

        // update ALL list of proxies
        Map<String, VadpProxyInfo> discoveredProxies = new ConcurrentHashMap<>();
        for (VadpProxyInfo vadpProxy : vadpProxiesList) {
            discoveredProxies.put(vadpProxy.getId(), vadpProxy);
            VadpProxyUtils.logProxy(vadpProxy, "initVadpProxies");
        }
        vadpProxies = discoveredProxies;
    }

    // Discover vadp proxies and return list of ALL vadp proxies
    private List<VadpProxyInfo> retrieveVadpProxies() {

        // get proxies registered in SPP
        List<VadpProxyInfo> vadpProxiesFromSpp = vadpProxyVadpProxiesRestSPP.getRegisteredProxiesFromSPP();

        // get proxies' more info from proxies' microservices
        List<VadpProxyInfo> vadpProxyInfos = vadpProxyVadpProxiesRestProxy.addMoreFromMicroservices(vadpProxiesFromSpp);

        // get virtual proxy machine info for each vadp proxy
        List<VadpProxyInfo> vadpProxiesWithDetectedInfo = new ArrayList<>();
        for (VadpProxyInfo vadpProxy : vadpProxyInfos) {
            // The VM info is added to the same objects, so the returned list holds the enriched
            // proxies.
            vadpProxyVadpProxiesRestSPP.addVirtualProxyMachineInfo(vadpProxy);
            vadpProxiesWithDetectedInfo.add(vadpProxy);
        }

        return vadpProxiesWithDetectedInfo;
    }

    //aux method for conditional periodic full update of list of VADP proxies
    private void updateVadpProxies(boolean refreshProxyVm) {

        // get proxies from SPP
        List<VadpProxyInfo> vadpProxiesFromSpp = vadpProxyVadpProxiesRestSPP.getRegisteredProxiesFromSPP();

        // get more info from proxy microservice
        vadpProxyVadpProxiesRestProxy.addMoreFromMicroservices(vadpProxiesFromSpp);

        // update ALL vadpProxies map, but also keep track of the ones that got changed and update only them properly
        // the ones that were not changed, see if they failed to retrieve live and have another chance

        refreshVadpProxies(vadpProxiesFromSpp, refreshProxyVm);
    }

    // Refresh vadpProxies -> compare new state and do some actions
    private synchronized void refreshVadpProxies(List<VadpProxyInfo> vadpProxiesFromSpp, boolean refreshProxyVm) {

        Set<String> vadpProxyIds = vadpProxies.keySet();

        // SPP entries without an id are left out, so they never keep a cached proxy from being
        // marked unregistered.
        Set<String> vadpProxyIdsFromSpp = vadpProxiesFromSpp.stream()
                .map(ProxyInfo::getId)
                .filter(id -> id != null)
                .collect(Collectors.toSet());

        // unregistered/removed proxies, mark as unregistered, no further action for these
        for (String proxyId : vadpProxyIds) {
            if (!vadpProxyIdsFromSpp.contains(proxyId)) {
                VadpProxyInfo proxy = vadpProxies.get(proxyId);
                // Unregistered proxies stay in the map and are marked only once. They drop out of
                // getEnabledVadpProxies because their state is no longer ENABLED.
                if (proxy != null && !"UNREGISTERED".equals(proxy.getState())) {
                    proxy.setState("UNREGISTERED");
                    logger.info(String.format("proxy %s (%s) is unregistered", proxy.getName(), proxy.getId()));
                }
            }
        }

        // first pass - handle newly registered proxies
        for (VadpProxyInfo proxyInfoSpp : vadpProxiesFromSpp) {
            String proxyIdSpp = proxyInfoSpp.getId();
            VadpProxyInfo proxy = vadpProxies.get(proxyIdSpp);

            // A new proxy is enriched individually before it is stored, so the later passes find
            // it in the map.
            if (proxy == null) {
                // newly registered proxy
                logger.info(String.format("add new proxy %s", proxyInfoSpp.getName()));

                // replace more info if any
                vadpProxyVadpProxiesRestProxy.addMoreFromMicroservice(proxyInfoSpp);

                //get virtual proxy machine info
                vadpProxyVadpProxiesRestSPP.addVirtualProxyMachineInfo(proxyInfoSpp);

                vadpProxies.put(proxyIdSpp, proxyInfoSpp);
                VadpProxyUtils.logProxy(proxyInfoSpp, "newly registered");
            }
        }

        // second pass - info from SPP registration request
        for (VadpProxyInfo proxySpp : vadpProxiesFromSpp) {
            String proxyIdSpp = proxySpp.getId();
            VadpProxyInfo proxy = vadpProxies.get(proxyIdSpp);

            if(proxy != null && proxy.getSelectedRestoreOnlyMode() != proxySpp.getSelectedRestoreOnlyMode()) {
                // update static fields from SPP more info
                proxy.setSelectedRestoreOnlyMode(proxySpp.getSelectedRestoreOnlyMode());
                // The cached object was already changed in place; replace keeps the same entry.
                vadpProxies.replace(proxy.getId(), proxy);
                VadpProxyUtils.logProxy(proxy, "proxy for info updated");
            }
        }

        // third pass - update existing proxies if something changed
        for (VadpProxyInfo proxySpp : vadpProxiesFromSpp) {
            String proxyIdSpp = proxySpp.getId();
            VadpProxyInfo proxy = vadpProxies.get(proxyIdSpp);
            String prevState = proxy.getState();
            String prevLiveProxyState = proxy.getLiveProxyState();

            // The branches are exclusive: an endpoint change wins over other field changes, then
            // the live retry, then the VM refresh, and only an unchanged proxy falls through to
            // the cores takeover.
            if (isRegistrationProxyChanged(proxy, proxySpp)) {

                VadpProxyUtils.logChangedRegistration(proxy, proxySpp);
                // An endpoint change starts from a copy of the SPP record, so earlier microservice
                // data is dropped. Only enabled proxies are enriched again; others keep the bare
                // SPP fields.
                VadpProxyInfo proxyUpdated = proxySpp.clone();

                if ("ENABLED".equalsIgnoreCase(proxySpp.getState())) {
                    // update with more info
                    // overide static fields from SPP
                    vadpProxyVadpProxiesRestProxy.addMoreFromMicroservice(proxyUpdated);

                    //get virtual proxy machine info
                    vadpProxyVadpProxiesRestSPP.addVirtualProxyMachineInfo(proxyUpdated);
                }

                vadpProxies.replace(proxy.getId(), proxyUpdated);
                VadpProxyUtils.logProxy(proxyUpdated, "proxy changed");

            } else if (isRegistrationOtherChanged(proxy, proxySpp)) {

                VadpProxyUtils.logChangedRegistration(proxy, proxySpp);
                // Unlike the endpoint path, this starts from a copy of the cached proxy, so
                // microservice data is kept and only the SPP registration fields are overlaid.
                VadpProxyInfo proxyUpdated = updateProxySppSpecificFields(proxy, proxySpp);

                if (!proxySpp.getState().equals(proxy.getState())
                        && "ENABLED".equalsIgnoreCase(proxySpp.getState())) {

                    logger.info(String.format("proxy %s (%s) state changed from %s to %s",
                            proxy.getId(), proxy.getName(), proxy.getState(), proxySpp.getState()));

                    // update with more info
                    int maxAllowedNumOfScsiNodes = proxy.getMaxAllowedNumOfScsiNodes();

                    // overide static fields from SPP
                    vadpProxyVadpProxiesRestProxy.addMoreFromMicroservice(proxyUpdated);
                    // The microservice never lowers the SCSI node limit below the cached value.
                    // For example, cached 4 and reported 2 keeps 4, while reported 6 takes 6.
                    if (maxAllowedNumOfScsiNodes > proxyUpdated.getMaxAllowedNumOfScsiNodes()) {
                        proxyUpdated.setMaxAllowedNumOfScsiNodes(maxAllowedNumOfScsiNodes);
                    }

                    //get virtual proxy machine info
                    vadpProxyVadpProxiesRestSPP.addVirtualProxyMachineInfo(proxyUpdated);
                }

                vadpProxies.replace(proxyIdSpp, proxyUpdated);
                VadpProxyUtils.logProxy(proxyUpdated, "proxy other changed");

            } else if ("ENABLED".equalsIgnoreCase(prevState) &&
                      "error".equals(prevLiveProxyState)) {

                // retrieval from live didn't go well, try retrieving again
                logger.info(String.format("proxy %s (%s) failed to retrieve from live last time, try again", proxy.getId(), proxy.getName()));

                // Retry backoff: once more than 5 failures are counted, only every tenth count
                // gets a real retry. Counts 0 to 5 retry every cycle, 6 to 9 are skipped, 10
                // retries, 11 to 19 are skipped, 20 retries. This block bumps the counter only on
                // skipped cycles.
                if (proxy.getLiveProxyFailedCount() > 5 && 0 != (proxy.getLiveProxyFailedCount() % 10)) {
                    proxy.setLiveProxyFailedCount(proxy.getLiveProxyFailedCount() + 1);
                    continue;
                }

                VadpProxyInfo proxyUpdated = proxy.clone();

                vadpProxyVadpProxiesRestProxy.addMoreFromMicroservice(proxyUpdated);
                int maxAllowedNumOfScsiNodes = proxy.getMaxAllowedNumOfScsiNodes();
                // Same rule as the state change path: keep the larger SCSI node limit of the
                // cached and the freshly retrieved value.
                if (maxAllowedNumOfScsiNodes > proxyUpdated.getMaxAllowedNumOfScsiNodes()) {
                    proxyUpdated.setMaxAllowedNumOfScsiNodes(maxAllowedNumOfScsiNodes);
                }
                //get virtual proxy machine info
                vadpProxyVadpProxiesRestSPP.addVirtualProxyMachineInfo(proxyUpdated);

                // save the updated data
                vadpProxies.replace(proxyIdSpp, proxyUpdated);
                VadpProxyUtils.logProxy(proxyUpdated, "retrieve from live retried");

            } else if (refreshProxyVm) {
                if ("ENABLED".equalsIgnoreCase(proxySpp.getState())) {
                    logger.info(String.format("refreshing virtual proxy machines info for proxy %s (%s)", proxy.getId(), proxy.getName()));

                    VadpProxyInfo proxyUpdated = updateProxySppSpecificFields(proxy, proxySpp);

                    //get virtual proxy machine info
                    vadpProxyVadpProxiesRestSPP.addVirtualProxyMachineInfo(proxyUpdated);

                    // save the updated data
                    vadpProxies.replace(proxyIdSpp, proxyUpdated);
                    VadpProxyUtils.logProxy(proxyUpdated, "vm from catalog refreshed");
                }
            } else {
                // take over the available cores from the proxy's dynamic info
                if (proxy.getDynamic() != null && proxy.getDynamic().getAvailableCores() != 0 &&
                        proxy.getDynamic().getAvailableCores() != proxy.getMaxAllowedCores()) {
                    logger.info(String.format("proxy %s (%s) available cores changed from %s to %s",
                            proxy.getId(), proxy.getName(), proxy.getMaxAllowedCores(), proxy.getDynamic().getAvailableCores()));

                    proxy.setMaxAllowedCores(proxy.getDynamic().getAvailableCores());
                }
            }
        }
    }

    private boolean isRegistrationProxyChanged(VadpProxyInfo proxy, VadpProxyInfo proxySpp) {

        // A cached proxy with no IP address never counts as an endpoint change on the address
        // alone.
        if (proxy.getIpAddr() != null && !proxy.getIpAddr().equalsIgnoreCase(proxySpp.getIpAddr())) {
            return true;
        } else if (proxy.getPort() != proxySpp.getPort()) {
            return true;
        } else if (proxy.getSecurePort() != proxySpp.getSecurePort()) {
            return true;
        } else if (proxy.isLocal() != proxySpp.isLocal()) {
            return true;
        }

        return false;
    }

    private boolean isRegistrationOtherChanged(VadpProxyInfo proxy, VadpProxyInfo proxyInfoSpp) {

        // Text fields compare case-insensitively. A field that is null on both sides is unchanged,
        // while null turning into a value counts as a change.
        if (proxy.getSiteId() != null && !proxy.getSiteId().equalsIgnoreCase(proxyInfoSpp.getSiteId())) {
            return true;
        } else if (proxy.getSiteId() == null && proxyInfoSpp.getSiteId() != null) {
            return true;
        } else if (proxy.getSiteName() != null && !proxy.getSiteName().equalsIgnoreCase(proxyInfoSpp.getSiteName())) {
            return true;
        } else if (proxy.getSiteName() == null && proxyInfoSpp.getSiteName() != null) {
            return true;
        } else if (proxy.getState() != null && !proxy.getState().equalsIgnoreCase(proxyInfoSpp.getState())) {
            return true;
        } else if (proxy.getState() == null && proxyInfoSpp.getState() != null) {
            return true;
        } else if (proxy.getVersion() != null && !proxy.getVersion().equalsIgnoreCase(proxyInfoSpp.getVersion())) {
            return true;
        } else if (proxy.getVersion() == null && proxyInfoSpp.getVersion() != null) {
            return true;
        } else if (proxy.getName() != null && !proxy.getName().equalsIgnoreCase(proxyInfoSpp.getName())) {
            return true;
        } else if (proxy.getName() == null && proxyInfoSpp.getName() != null) {
            return true;
        } else if (proxy.getApiToken() != null && !proxy.getApiToken().equalsIgnoreCase(proxyInfoSpp.getApiToken())) {
            return true;
        } else if (proxy.getApiToken() == null && proxyInfoSpp.getApiToken() != null) {
            return true;
        }

        return false;
    }

    private VadpProxyInfo updateProxySppSpecificFields(VadpProxyInfo proxy, VadpProxyInfo proxyInfoSpp) {

        // Works on a copy, so the cached entry changes only when the caller replaces it in the
        // map.
        VadpProxyInfo proxyUpdated = proxy.clone();

        // copy the SPP registration fields onto the copy of the proxy
        proxyUpdated.setIpAddr(proxyInfoSpp.getIpAddr());
        proxyUpdated.setPort(proxyInfoSpp.getPort());
        proxyUpdated.setSecurePort(proxyInfoSpp.getSecurePort());

        proxyUpdated.setSiteId(proxyInfoSpp.getSiteId());
        proxyUpdated.setSiteName(proxyInfoSpp.getSiteName());
        proxyUpdated.setDisplayName(proxyInfoSpp.getDisplayName());
        proxyUpdated.setState(proxyInfoSpp.getState());
        proxyUpdated.setVersion(proxyInfoSpp.getVersion());

        proxyUpdated.setLocal(proxyInfoSpp.isLocal());
        proxyUpdated.setName(proxyInfoSpp.getName());
        proxyUpdated.setApiToken(proxyInfoSpp.getApiToken());

        return proxyUpdated;
    }

    /**
     * Returns the enabled vadp proxies to the caller
     * @return {@link Set<VadpProxyInfo>} enabled vadp proxies
     */
    public Set<VadpProxyInfo> getEnabledVadpProxies() {
        logger.info("Getting enabled proxies ");
        // get ALL vadp proxies
        Set<VadpProxyInfo> enabledProxies = new HashSet<>();
        Collection<VadpProxyInfo> proxies = getVadpProxies().values();
        logger.info("All proxies used are " + proxies.size());
        // iterate each vadp proxy and check the state
        for (VadpProxyInfo proxy : proxies) {
            logger.info("Checking is proxy is enabled by state " + proxy.getDisplayName() + " ip " + proxy.getIpAddr());
            // A proxy needs ENABLED state and the basic fields; hotadd readiness only sets a flag
            // and never excludes it.
            if ("ENABLED".equalsIgnoreCase(proxy.getState()) && isProxySane(proxy)) {
                // The flag is written on the shared cached object, so every holder of it sees the
                // new value.
                proxy.setHotaddReady(isProxySaneForHotadd(proxy));
                enabledProxies.add(proxy);
                logger.info("Proxy is in enabled state " + proxy.getDisplayName() + " ip " + proxy.getIpAddr());
            }
        }
        VadpProxyUtils.logVadpProxiesStats(vadpProxies.size(), enabledProxies);
        return enabledProxies;
    }

    // check for basic fields
    private boolean isProxySane(VadpProxyInfo proxy) {
        // A proxy without an id, a name, a positive core count or an IPv4 address is left out of
        // the enabled set.
        if (proxy.getId() == null || proxy.getName() == null ||
                proxy.getMaxAllowedCores() <= 0 || proxy.getIpv4Addresses().length <= 0) {

            logger.info(String.format("proxy is not ready: id: %s, name: %s, maxAllowedCores: %d, ipv4Addresses.length: %d",
                    proxy.getId(), proxy.getName(), proxy.getMaxAllowedCores(), proxy.getIpv4Addresses().length));
            return false;
        }
        return true;
    }

    // check for hotadd related fields
    // If a proxy has no required fields, it is still used but not marked as hotadd ready
    private boolean isProxySaneForHotadd(VadpProxyInfo proxy) {
        String vmUuid = proxy.getVmUuid();
        String mgmtServerId = proxy.getHypervisorManagementServerId();
        String hostId = proxy.getHypervisorHostId();
        int hostDsMoreKeysLength = 0;
        if (proxy.getHypervisorHostDatastoreMorKeys() != null) {
            hostDsMoreKeysLength = proxy.getHypervisorHostDatastoreMorKeys().length;
        }

        int macAddressesLength = 0;
        if (proxy.getMacAddresses() != null) {
            macAddressesLength = proxy.getMacAddresses().length;
        }

        int maxScsiNodes = proxy.getMaxAllowedNumOfScsiNodes();
        String transportModes = proxy.getSelectedTransportModes();

        // Any single missing hotadd field makes the proxy not hotadd ready; the proxy itself stays
        // usable.
        if (vmUuid == null || mgmtServerId == null || hostId == null ||
                hostDsMoreKeysLength <= 0 ||macAddressesLength <= 0 ||
                maxScsiNodes <= 0 || transportModes == null) {

            return false;
        }

        return true;
    }

    // updated in background by the refresher
    private Map<String, VadpProxyInfo> getVadpProxies() {
        // The first reader switches the refresher on, so discovery starts on demand even if nobody
        // called startVadpProxiesUpdate.
        if (!refresherEnabled) {
            refresherEnabled = true;
        }

        // Blocks the caller until the refresher has built the map, polling every 10 s. The
        // refresher itself may sleep up to 60 s before it notices it was enabled.
        while (vadpProxies == null) {
            // initial waiting for first refresh
            try {
                logger.info("waiting for proxyRefresher to produce vadpProxies");
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
            }
        }
        return vadpProxies;
    }

    public VadpProxyInfo getProxyById(String proxyId) {
        return vadpProxies.get(proxyId);
    }

    public int updateVadpProxyTasksAssigned(String proxyId, int vmVmdkCount) {
        int tasksAssigned;
        // The lock makes the read-add-write of the task count atomic among callers of this method
        // and against the refresh, which holds the same lock while it replaces proxies.
        // For example, 3 assigned plus 2 stores and returns 5.
        synchronized (this) {
            VadpProxyInfo proxy = vadpProxies.get(proxyId);
            tasksAssigned = proxy.getTasksAssigned() + vmVmdkCount;
            proxy.setTasksAssigned(tasksAssigned);
        }

        return tasksAssigned;
    }

    public void updateVadpProxyDynamic(String proxyId, VadpProxyInfo.Dynamic dynamic) {
        synchronized (this) {
            VadpProxyInfo proxy = vadpProxies.get(proxyId);
            // Dynamic info for an unknown id is ignored.
            if (proxy != null) {
                proxy.setDynamic(dynamic);
            }
        }
    }
}
