/*
 * Resolves the objects a hypervisor recovery job refers to (management servers, ESX hosts, VM
 * groups, VMs, datastores and disks) against the live hypervisor. Each live object is cached in
 * the shared HypervisorContext (hc), and keys, names, initiators and cluster membership are
 * written back into the HypervisorJobContext (hjc). run() stores hjc, hc and the step logger in
 * fields before anything else, so every private method depends on run() having started. Hosts load
 * first, then groups, VMs, datastores and disks, because the later loaders read hosts and
 * management servers that earlier steps put in hc. Failures of single VMs, groups, datastores or
 * disks are mostly recorded with hjc.setDependencyFailed and loading goes on, while a management
 * server or host failure throws HypervisorJobException. After loading, volumes are reassigned
 * among primary and cluster hosts.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorInitiator;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine.VmPowerState;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.Source.ProtectionMethod;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.VolumeBacked;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Class to load VMware data into context.
 */
@Component("RECOVERY_HYPERVISOR_loadVMwareDataStep")
@Scope("prototype")
public class LoadVMwareDataStep extends HypervisorJobStep {
    /**
     * Also passed to LogUtil.jobLogWarn and jobLogError, so job-log warnings and errors from this
     * step go through this logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(LoadVMwareDataStep.class);

    /**
     * Builds hypervisor clients, either from a management server key or from a HypervisorCommon
     * connection description with an address set on it.
     */
    @Autowired
    private HypervisorRegistar hypervisorRegister;

    /**
     * Communication timeout in seconds taken from the
     * recovery.vmware.communication.timeout.seconds property; getManagementServer applies it to
     * each server it connects only when the value is non-null.
     */
    @Autowired
    @Value("${recovery.vmware.communication.timeout.seconds}")
    private Integer timeout;

    /**
     * Job context for the current run; assigned at the top of run() and read by every loader, so
     * it is null before run() is called.
     */
    private HypervisorJobContext hjc;
    /**
     * Per-job cache of live hypervisor objects taken from the JobsessionContext in run(); loaders
     * look objects up here first, and later lookups such as getHypervisorHost(hc) find what
     * earlier steps added.
     */
    private HypervisorContext hc;
    /**
     * Created in run() from the factory with this step's id; every loader writes its progress and
     * error messages through it.
     */
    private StepLogger stepLogger;

    /**
     * Used only by initializeObserverAndSetProperty to register the job and its resources on the
     * resource summary observer.
     */
    @Autowired
    private JobObserverHandler jobObserverHandler;

    /**
     * Checked at the start of run(); a locked VM aborts the whole step before any loading begins.
     */
    @Autowired
    private ResourceLocker resourceLocker;

    /**
     * This id is also used in run() to create the step logger, so the step's log messages are
     * tagged with it.
     */
    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_LOADVMWAREDATA;
    }

    /**
     * Copies every VM name and VM group name known to the live server into the job's
     * ManagementServer, but only in test mode, LDIV mode or when the source type is positive; in
     * every other case the name lists are left as they were.
     */
    private void getVmNames(ManagementServer vCenter, HypervisorManagementServer managementServer) {
        if (hjc.isTestMode() || hjc.isLDIV() || hjc.getSourceType() > 0) {
            vCenter.setVmNames(managementServer.getAllVmNames());
            vCenter.setVmGroupNames(managementServer.getAllVmGroupNames());
        }
    }

    /**
     * Finds the job's ManagementServer for a host found through cluster membership, reusing the
     * hjc entry with the same key when one exists. Otherwise it creates one, connects it through
     * getManagementServer (which caches the live server in hc and throws HypervisorJobException on
     * failure) and only then adds it to hjc. A failed connection therefore leaves hjc without the
     * new entry.
     */
    private ManagementServer getManagementServerForHypervisor(HypervisorHost host) {
        HypervisorManagementServer hypMs = host.getManagementServer();
        ManagementServer ms = hjc.getManagementServerByKey(hypMs.getKey());
        if (ms == null) {
            ms = new ManagementServer(hypMs.getKey());
            ms.setName(hypMs.getName());
            ms.setHypervisorManagementServerKey(hypMs.getKey());
            // Entries created here are always marked non-remote, and their management server key
            // is the same key as their own key.
            ms.setRemote(false);
            getManagementServer(ms);
            hjc.addManagementServer(ms);
        }
        return ms;
    }

    /**
     * Passing a null host sends the connection through the registry by management server key
     * instead of directly to an ESX host.
     */
    private HypervisorManagementServer getManagementServer(ManagementServer managementServer) {
        return getManagementServer(managementServer, null);
    }

    /**
     * Creates a HypervisorCommon object using the given ManagementServer and Hypervisor objects.
     */
    public static HypervisorCommon getHypervisorCommon(ManagementServer ms, Hypervisor host) {
        // The user, type and name come from the host, while SSL, port, id and unique id come from
        // the management server. The direct-host flag is always true. No host address is set here,
        // because getClient fills one in for each address it tries.
        HypervisorCommon connection = new HypervisorCommon();

        ObjWithHref user = new ObjWithHref();
        user.setHref(host.getUser());

        connection.setUser(user);
        connection.setType(host.getHypervisorType());
        connection.setSslConnection(ms.getIsSsl());
        connection.setPortNumber(ms.getPortNumber());
        connection.setId(ms.getHypervisorManagementServerKey());
        connection.setName(host.getName());
        connection.setUniqueId(ms.getUniqueId());
        connection.setDirectHost(true);

        return connection;
    }

    /**
     * Get a HypervisorClient for the first of the Iterator list of addresses that connects, up to the last.
     *
     * @param connection A HypervisorCommon describing the connection.
     * @param addressIterator An iterator of addresses to try successively.
     * @return A HypervisorClient
     * @throws RuntimeException Throw the last exception encountered.
     */
    public HypervisorClient getClient(HypervisorCommon connection, Iterator<String> addressIterator) {
        // The iterator must have at least one element, or next() throws NoSuchElementException;
        // getClient(ms, host) always supplies at least one. Each failure uses up one address and
        // recurses on the rest. For addresses [a, b]: a fails, b is tried, and if b fails too, b's
        // exception is thrown and a's is lost.
        String address = addressIterator.next();
        // The same connection object is changed on each attempt, so afterwards its host address is
        // the one that connected, or the last one tried.
        connection.setHostAddress(address);
        try {
            HypervisorClient client = hypervisorRegister.getClient(connection);

            return client;
        } catch (Exception e) {
            if (addressIterator.hasNext()) {
                return getClient(connection, addressIterator);
            }

            throw e;
        }
    }

    /**
     * Tries the host's IP addresses in iteration order when it has any, and otherwise the host
     * name alone, so the recursive getClient always receives a non-empty iterator.
     */
    public HypervisorClient getClient(ManagementServer ms, Hypervisor host) {
        HypervisorCommon connection = getHypervisorCommon(ms, host);

        Collection<String> addresses;
        if (host.getIpAddresses() != null && !host.getIpAddresses().isEmpty()) {
            addresses = host.getIpAddresses();
        } else {
            // A one-element list holding the host name serves as the only address when the host
            // has no IP addresses.
            addresses = new ArrayList<String> (1);
            addresses.add(host.getName());
        }

        Iterator<String> addressIterator = addresses.iterator();

        return getClient(connection, addressIterator);
    }

    /**
     * Connects to a management server and returns its live object. When an ESX host with a user is
     * given, it connects to that host directly through its addresses; otherwise it goes through
     * the registry by key. On success the timeout is applied, the server is cached in hc and the
     * name lists are loaded. Every failure is logged and rethrown as HypervisorJobException.
     * hypManagementServer is still null when the failure happened while getting the client, so the
     * message lookups then receive null.
     */
    private HypervisorManagementServer getManagementServer(ManagementServer managementServer, Hypervisor esxhost) {
        HypervisorManagementServer hypManagementServer = null;

        try {
            // try ESX host instead of vcenter
            if (esxhost != null && esxhost.getUser() != null) {
                hypManagementServer = getClient(managementServer, esxhost).getServer();
            } else {
                hypManagementServer = hypervisorRegister.getClient(managementServer.getHypervisorManagementServerKey(),
                        false).getServer();
            }

            // A null timeout leaves the server's own timeout setting unchanged.
            if (timeout != null) {
                hypManagementServer.setTimeout(timeout);
            }

            // Caching here is what lets later getHypervisorManagementServer(hc) lookups succeed;
            // getEsxHost(Hypervisor) connects only when that lookup returns null.
            hc.addManagementServer(hypManagementServer);

            getVmNames(managementServer, hypManagementServer);

            return hypManagementServer;

        } catch (HypervisorConnectionException e) {
            // also record the error in the resource summary info on the job observer page
            catchErrorMessageDuringCleanup(e);
            // Connection failures are the only case that also writes an error message to every
            // VM's resource summary before logging and throwing.
            stepLogger.getMessage(HypervisorMessage.get(
                    LogMessages.ERROR_LOADVMWAREDATA_VCENTER, hypManagementServer),
                    e.getServerName(), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
                    hypManagementServer), e.getServerName()).error().exception(e).toLog();
            throw new HypervisorJobException(e);
        } catch(HypervisorException e) {
            stepLogger.getMessage(HypervisorMessage.get(
                    LogMessages.ERROR_LOADVMWAREDATA_VCENTER, hypManagementServer),
                    e.getServerName(), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_GETVCENTER, hypManagementServer),
                    managementServer.getName()).error()
                    .exception(e)
                    .toLog();
            throw new HypervisorJobException(e);
        } catch (XSBRecordDoesNotExistException e) {
            // getManagementServerName guards the first message against a null name, with "Unknown"
            // as the fallback; the second message uses getName directly.
            stepLogger.getMessage(HypervisorMessage.get(
                    LogMessages.ERROR_LOADVMWAREDATA_VCENTER, hypManagementServer),
                    getManagementServerName(managementServer), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_VCENTER_NOT_FOUND,
                    hypManagementServer), managementServer.getName()).error()
                    .exception(e)
                    .toLog();
            throw new HypervisorJobException(e);
        } catch(Exception e) {
            stepLogger.getMessage(HypervisorMessage.get(
                    LogMessages.ERROR_LOADVMWAREDATA_VCENTER, hypManagementServer),
                    getManagementServerName(managementServer), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_GETVCENTER, hypManagementServer),
                    managementServer.getName()).error()
                    .exception(e)
                    .toLog();
            throw new HypervisorJobException(e);
        }
    }

    /**
     * Writes one error message to the resource summary of each VM in the job. The text is "Error =
     * <message> CAUSED BY <cause message>" when the exception has a cause with a message, and
     * "Error = <message>" otherwise. For example, "connect failed" caused by "timed out" becomes
     * "Error = connect failed CAUSED BY timed out", which initializeObserverAndSetProperty then
     * prefixes with the task name.
     */
    private void catchErrorMessageDuringCleanup(Exception e) {
        for (VM vm : hjc.getVMs()) {
            initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()),
                    hjc.getJobId(),
                    vm.getUniqueId(),
                    JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE,
                    "Error = " + (e.getCause() != null && e.getCause().getLocalizedMessage() != null
                            ? (e.getLocalizedMessage() + " CAUSED BY "
                            + e.getCause().getLocalizedMessage()) : e.getLocalizedMessage()));
        }
    }

    /**
     * Returns "Unknown" for a null server or a server whose name is null, so log messages always
     * get a non-null name.
     */
    public static String getManagementServerName(ManagementServer server) {
        if (server != null && server.getName() != null) {
            return server.getName();
        }

        return "Unknown";
    }

    /**
     * Logs the host being loaded, fetches it from the live management server by its stored key,
     * and delegates with status false because the loading message has already been written here.
     */
    private HypervisorHost getEsxHost(HypervisorManagementServer managementServer, Hypervisor esxhost) {
        String esxName = (esxhost.getName() != null ? esxhost.getName() : "");
        stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_LOADING_VMW_ESX,
                managementServer), esxName).toLog().toStatus();
        HypervisorHost host = managementServer.getHost(esxhost.getHypervisorHostKey());
        return getEsxHost(esxhost, host, false);
    }

    /**
     * Records a live host against the job's Hypervisor. status only controls whether the loading
     * message is written, which is true for cluster peers. The host is added to hc and its key and
     * name are copied before any power check, so offline and maintenance-mode hosts are still
     * registered. Datacenter, NAS and initiator details are collected only for a powered-on host
     * that is not in maintenance mode. Both return paths return the same host.
     */
    private HypervisorHost getEsxHost(Hypervisor esxhost, HypervisorHost host, boolean status) {
        String esxName = (esxhost.getName() != null ? esxhost.getName() : "");

        if (status) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_LOADING_VMW_ESX, host), esxName)
                    .toLog()
                    .toStatus();
        } // if
        hc.addHost(host);

        esxhost.setHost(host);
        esxhost.setHypervisorHostKey(host.getKey());
        esxhost.setName(host.getName());

        // we are processing the host
        if (host.isValidPoweredOn() && !host.isMaintenanceMode()) {
            // check datacenter
            HypervisorVirtualDatacenter datacenter = host.getDatacenter();

            if (datacenter != null) {
                esxhost.setHypervisorDatacenterKey(datacenter.getKey());
                hc.addDatacenter(datacenter);
            }

            // NAS servers and IP addresses are copied only when the job has NFS or CIFS
            // datastores.
            if (hjc.hasNfsDatastore() || hjc.hasCifsDatastore()) {
                esxhost.setRemoteServers(host.getRemoteNasServers());
                esxhost.setIpAddresses(host.getIpAddresses());
            }

            // HBA initiators
            if (hjc.hasVmfsDatastoreOrRdm()) {
                // Sorts initiators into FC and iSCSI and drops any that are neither. For example,
                // one FC, one iSCSI and one other initiator give arrays of length 1 and 1. In this
                // branch both arrays are always set, even if empty.
                Collection<HypervisorInitiator> initiators = host.getInitiators();
                List<String> fcInitiators = new ArrayList<String>();
                List<String> iscsiInitiators = new ArrayList<String>();

                for (HypervisorInitiator initiator : initiators) {
                    if (initiator.isFc()) {
                        fcInitiators.add(initiator.getInitiator());
                    } else if (initiator.isIscsi()) {
                        iscsiInitiators.add(initiator.getInitiator());
                    } // if-else
                } // for

                esxhost.setFcInitiators(fcInitiators.toArray(new String[fcInitiators.size()]));
                esxhost.setIscsiInitiators(iscsiInitiators.toArray(new String[iscsiInitiators.size()]));
            } // if

            return host;
        } // if
        return host;
    } // getEsxHost

    /**
     * Called for each primary host from run(). It makes sure the host's management server is
     * connected (possibly directly to the ESX host) and returns early when the host is already in
     * hc, for example when an earlier primary loaded it as a cluster peer. It then loads the host,
     * registers its cluster peers, and when this host is unusable it either fails the job or hands
     * the primary role to the first usable peer.
     */
    private void getEsxHost(Hypervisor esxhost) {
        ManagementServer managementServer = esxhost.getVCenter(hjc);
        HypervisorManagementServer hypManagementServer = managementServer.getHypervisorManagementServer(hc);

        if (hypManagementServer == null) {
            hypManagementServer = getManagementServer(managementServer, esxhost);
        } // if

        HypervisorHost host = esxhost.getHypervisorHost(hc);

        // Already resolved, so none of the cluster or failover work below is repeated for this
        // host.
        if (host != null) {
            return;
        } // if

        try {
            host = getEsxHost(hypManagementServer, esxhost);
            HypervisorCluster cluster = null;

            // we can still process this if there is a cluster available
            cluster = host.getCluster();
            if (cluster != null) {
                esxhost.setHypervisorClusterKey(cluster.getKey());
                // Each peer may belong to a different management server, which
                // getManagementServerForHypervisor connects on first use.
                for (HypervisorHost clusterHypervisorHost : cluster.getHosts()) {
                    if (clusterHypervisorHost.getKey().equals(host.getKey())) continue;  // to skip the initial host which is already resolved

                    // A connection failure here throws HypervisorJobException out of the whole
                    // host load.
                    ManagementServer clusterMs = getManagementServerForHypervisor(clusterHypervisorHost);
                    Hypervisor clusterHost = hjc.getHypervisorByKey(clusterHypervisorHost.getKey());

                    // add cluster hosts not yet in the job when cluster hosts are to be loaded
                    if (clusterHost == null && hjc.isLoadEsxClusterHosts()) {
                        clusterHost = new Hypervisor(clusterHypervisorHost, clusterMs);
                        hjc.addEsxHost(clusterHost);
                    }

                    if (clusterHost != null) {
                        clusterHost.setHypervisorClusterKey(cluster.getKey());

                        // A peer that is already in hc is not reloaded; it still gets the cluster
                        // key and the power checks below.
                        if (null == clusterHost.getHypervisorHost(hc)) {
                            getEsxHost(clusterHost,
                            clusterHypervisorHost,
                            true);
                        }

                        // Offline or maintenance-mode peers are only warned about. Only usable
                        // peers are passed to addClusterHost, so only they can take over below.
                        if (!clusterHypervisorHost.isValidPoweredOn()) {
                            LogUtil.jobLogWarn(logger, LogMessages.ERROR_ESX_OFFLINE, clusterHost.getName());
                        } else if (clusterHypervisorHost.isMaintenanceMode()) {
                            LogUtil.jobLogWarn(logger, LogMessages.ERROR_ESX_MAINTENANCEMODE, clusterHost.getName());
                        } else {
                            esxhost.addClusterHost(clusterHost);
                        } // if esxhost valid on
                    } // if
                } // for
            } // if

            // Failover for an unusable primary. With no cluster hosts, the matching error is
            // logged and a HypervisorJobException without a cause is thrown; the wording differs
            // between cluster and non-cluster hosts. Otherwise the host is demoted and a cluster
            // host takes over.
            if (!host.isValidPoweredOn() || host.isMaintenanceMode()) {
                if (esxhost.getClusterHostUris().isEmpty()) {
                    if (!host.isValidPoweredOn()) {
                        if (cluster != null) {
                            LogUtil.jobLogWarn(logger, LogMessages.ERROR_ESX_OFFLINE, esxhost.getName());
                            LogUtil.jobLogError(logger, LogMessages.ERROR_NO_VAILD_ESX, cluster.getName());
                        } else {
                            LogUtil.jobLogError(logger, LogMessages.ERROR_NONCLUSTER_ESX_OFFLINE, esxhost.getName());
                        } // if
                    } else if (host.isMaintenanceMode()) {
                        if (cluster != null) {
                            LogUtil.jobLogWarn(logger, LogMessages.ERROR_ESX_MAINTENANCEMODE, esxhost.getName());
                            LogUtil.jobLogError(logger, LogMessages.ERROR_NO_VAILD_ESX, cluster.getName());
                        } else {
                            LogUtil.jobLogError(logger, LogMessages.ERROR_NONCLUSTER_ESX_MAINTENANCEMODE, esxhost.getName());
                        } // if
                    } // if-else-if

                    throw new HypervisorJobException();
                } else {
                    if (!host.isValidPoweredOn()) {
                        LogUtil.jobLogWarn(logger, LogMessages.ERROR_ESX_OFFLINE, host.getName());
                    } else if (host.isMaintenanceMode()) {
                        LogUtil.jobLogWarn(logger, LogMessages.ERROR_ESX_MAINTENANCEMODE, host.getName());
                    } // if-else-if

                    // The old primary's remote flag moves to the new primary, and the old one is
                    // left non-primary and non-remote.
                    esxhost.setPrimary(false);
                    boolean isRemote = esxhost.isRemote();
                    esxhost.setRemote(false);

                    Hypervisor newPrimaryHost = null;

                    // The first URI the iteration yields becomes the new primary, with its remote
                    // flag inherited; every later URI is attached to it as a cluster host.
                    for (String clusterHostUri : esxhost.getClusterHostUris()) {
                        Hypervisor clusterHost = hjc.getEsxHost(clusterHostUri);

                        if (newPrimaryHost == null) {
                            newPrimaryHost = clusterHost;
                            newPrimaryHost.setPrimary(true);
                            newPrimaryHost.setRemote(isRemote);
                            // Two passes retarget the volumes, once for the true target flag and
                            // once for false. For example, a volume whose true-flag target was the
                            // old primary's URI now points at the new primary, while its
                            // false-flag target changes only if it also matched.
                            for (VolumeBacked vol : hjc.getVolumes()) {
                                if (esxhost.getUri().equals(vol.getTargetHypervisorUri(true))) {
                                    vol.setTargetHypervisorUri(newPrimaryHost.getUri(), true);
                                } // if target ESX matches
                            }
                            for (VolumeBacked vol : hjc.getVolumes()) {
                                if (esxhost.getUri().equals(vol.getTargetHypervisorUri(false))) {
                                    vol.setTargetHypervisorUri(newPrimaryHost.getUri(), false);
                                } // if target ESX matches
                            }
                        } else {
                            newPrimaryHost.addClusterHost(clusterHost);
                        } // if-else
                    } // for
                } // if-else
            } // if

            return;

        } catch (HypervisorConnectionException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_ESX,
                    hypManagementServer),
                    esxhost.getName(), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
                    hypManagementServer), e.getServerName()).error().exception(e).toLog();
            throw new HypervisorJobException(e);
        } catch(HypervisorException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_ESX,
                    hypManagementServer),
                    esxhost.getName(), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_GETHOST, hypManagementServer),
                    esxhost.getName()).error().exception(e).toLog();
            throw new HypervisorJobException(e, RecoveryJobException.Reason.RESOURCE_NOT_FOUND);
        }
    } // getEsxHost

    /**
     * Returns how many live groups it cached, from 0 to 2: the original group in the first phase
     * and the mounted copy in the second. A failure in one phase does not skip the other, and
     * failures are recorded against the vApp instead of thrown.
     */
    private int getVApp(VmGroup vapp) {
        int objects = 0;
        VmGroup.Mounted mounted = vapp.getMounted();
        // Counts as mounted only when a mounted record has a unique id. It is an overwrite mount
        // when that id matches the vApp's own id, ignoring case.
        boolean isMounted = (mounted != null && mounted.getUniqueId() != null);
        boolean isMountedOverwrite = (isMounted && mounted.getUniqueId().equalsIgnoreCase(vapp.getUniqueId()));

        String vappName = (vapp.getName() != null ? vapp.getName() : "");
        HypervisorManagementServer managementServer =
                vapp.getManagementServer(hjc).getHypervisorManagementServer(hc);
        stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_LOADING_VMW_VAPP, managementServer),
                vappName).toLog().toStatus();

        // set the target hypervisor from the child VM when it is missing
        if (vapp.getTarget() != null && vapp.getTarget().getHypervisorUri() == null) {
            // A missing target hypervisor is filled in from the URI of the hypervisor hosting the
            // child VM.
            vapp.getTarget().setHypervisorUri(vapp.getChildVmHypervisor(hjc).getUri());
        } // if

        try {
            // we only need to load details if its recovery mode and it's not an overwrite mount
            if (hjc.isIV() && hjc.isRecoveryMode() && !hjc.isEnding() && !(isMounted && isMountedOverwrite)) {
                HypervisorVirtualMachineGroup hypervisorVmGroup = managementServer.getVirtualMachineGroup(
                        vapp.getHypervisorVmGroupKey());

                // A powered-on group blocks the restore with CANNOT_OVERWRITE. Otherwise a
                // mounted, non-overwrite vApp is marked as a satisfied dependency. The group is
                // cached in hc in either case.
                if (hypervisorVmGroup.isPoweredOn()) {
                    stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VMEXISTS_NOOVERWRITE,
                            hypervisorVmGroup.getName()).error().toLog().toStatus();
                    hjc.setDependencyFailed(stepLogger, vapp, new RecoveryJobException(
                        RecoveryJobException.Reason.CANNOT_OVERWRITE));
                } else if (isMounted && !isMountedOverwrite) {
                    hjc.setDependencySuccess(vapp);
                } // if-else-if

                hc.addVmGroup(hypervisorVmGroup);

                // mark that we loaded something
                objects++;
            } // if
        } catch (HypervisorObjectNotFoundException e) {
        } catch (HypervisorConnectionException e) {
            // In the first phase a group that is not found is ignored silently and not counted,
            // while connection and other hypervisor errors mark the vApp failed without stopping
            // the run.
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_VAPP,
                    managementServer),
                    vappName, e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
                    managementServer), e.getServerName()).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(e));
        } catch(HypervisorException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_VAPP,
                    managementServer),
                    vappName, e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_GETVAPP, managementServer),
                    vappName).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(e));
        }

        try {
            // load the mounted vApp
            if (isMounted) {
                // The mounted copy is looked up by its own group key. Unlike the first phase, a
                // missing mounted group is an error that fails the vApp.
                HypervisorVirtualMachineGroup hypervisorVmGroup = managementServer.getVirtualMachineGroup(
                        mounted.getHypervisorVmGroupKey());

                hc.addVmGroup(hypervisorVmGroup);

                // mark that we loaded something
                objects++;
            } // if
        } catch (HypervisorObjectNotFoundException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_VAPP,
                    managementServer),
                    vappName, e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_OBJECTNOTFOUND,
                    vappName).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(e));
        } catch (HypervisorConnectionException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_VAPP,
                    managementServer),
                    vappName, e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
                    managementServer), e.getServerName()).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(e));
        } catch(HypervisorException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_VAPP,
                    managementServer),
                    vappName, e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_GETVAPP, managementServer),
                    vappName).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(e));
        }
        return objects;
    } // getVApp

    /**
     * Loads a VM for isIV jobs in five stages: a host compatibility check, the existing VM at the
     * target, the target resource pool, the mounted VM, and a hot-add cluster check. Problems are
     * recorded with setDependencyFailed and loading goes on, except for the template case, which
     * returns 0 straight away. The result counts live objects cached, from 0 to 3.
     */
    private int getVMForIV(VM vm) {
        int objects = 0;
        VM.Target target = vm.getTarget();
        VM.Mounted mounted = vm.getMounted();
        // Mounted is decided by the presence of a mounted VM key, and it is an overwrite mount
        // when the mounted unique id equals the VM's, ignoring case.
        boolean isMounted = (mounted != null && mounted.getHypervisorVmKey() != null);
        boolean isMountedOverwrite = (isMounted && mounted.getUniqueId().equalsIgnoreCase(vm.getUniqueId()));
        String vmName = (vm.getName() != null ? vm.getName() : "");
        stepLogger.getMessage(LogMessages.INFO_LOADING_VMW_VM, vmName).toLog().toStatus();

        // The version check runs only for unmounted VMs while the job is not ending. A null VM
        // version skips it. The target hypervisor's host must already be in hc, since it was
        // loaded as a primary or cluster host earlier in run().
        if (!isMounted && !hjc.isEnding()) {
            // check to see if guest is compatible or not
            HypervisorHost host = target.getHypervisor(hjc).getHypervisorHost(hc);
            String vmVersion = vm.getVersion();

            if (vmVersion != null) {
                if (!host.supportsVm(vmVersion)) {  // check that host supports the VM version
                    LogUtil.jobLogError(logger, LogMessages.ERROR_INCOMPATIBLE_VM, vm.getName(), vmVersion,
                            host.getName(), host.getVersion());
                    hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException());
                }
            }
        }

        // The existing VM is checked in every case except an overwrite mount.
        if (!isMounted || !isMountedOverwrite) {
            // LDIV jobs look up VMs on the remote management server instead of the target's.
            ManagementServer vcenter = hjc.isLDIV() ? hjc.getRemoteManagementServer() : target.getManagementServer(hjc);
            HypervisorManagementServer managementServer = vcenter.getHypervisorManagementServer(hc);

            try {
                // The stored key is replaced by the key of the returned VM object.
                HypervisorVirtualMachine hypervisorVm = managementServer.getVirtualMachine(vm.getHypervisorVmKey());
                vm.setHypervisorVmKey(hypervisorVm.getKey());

                // Disk replacement on a template ends this VM's load at once, skipping the
                // resource pool, mounted VM and hot-add checks.
                if (hjc.isDiskReplace() && hypervisorVm.isTemplate()) {
                    stepLogger.getMessage(LogMessages.DISK_RESTORE_NOT_SUPPORTED_TEMPLATE).error().toLog().toStatus();
                    hjc.setDependencyFailed(stepLogger, vm, new RecoveryJobException());
                    return 0;
                }

                // The existing VM is acceptable when overwrite is allowed and it is not powered
                // ON, or when the job is not an isIV, non-ending recovery. For example, in an isIV
                // recovery that is not ending, with overwrite not allowed, it fails with the _OPT
                // message; with overwrite allowed and the VM ON, it fails with the plain message.
                // Both use reason CANNOT_OVERWRITE.
                if ((hjc.isAllowVmOverwrite() && hypervisorVm.getPowerState() != VmPowerState.ON)
                        || !(hjc.isIV() && hjc.isRecoveryMode() && !hjc.isEnding())) {
                    if (isMounted && !isMountedOverwrite && (hjc.isRecoveryMode() ||
                            (hjc.isCloneMode() && !hjc.isEnding()))) {
                        // set to use pointer
                        hjc.setDependencySuccess(vm);
                    } // if
                } else {
                    stepLogger.getMessage(!hjc.isAllowVmOverwrite() ?
                            LogMessages.ERROR_LOADVMWAREDATA_VMEXISTS_NOOVERWRITE_OPT :
                                    LogMessages.ERROR_LOADVMWAREDATA_VMEXISTS_NOOVERWRITE,
                                hypervisorVm.getName()).error().toLog().toStatus();
                    hjc.setDependencyFailed(stepLogger, vm, new RecoveryJobException(
                            RecoveryJobException.Reason.CANNOT_OVERWRITE));
                } // if-else

                // The guest host name is copied only when both the config and the host name are
                // present.
                HypervisorVirtualMachineConfigInfo configInfo = hypervisorVm.getConfig();

                if (configInfo != null) {
                    if (configInfo.getGuestHostname() != null) {
                        vm.setGuestHostName(configInfo.getGuestHostname());
                    } // if
                } // if

                // The VM is cached and counted even when it was just marked failed, so later steps
                // can still read it from hc.
                hc.addVm(hypervisorVm);

                objects++;
            } catch (HypervisorObjectNotFoundException e) {
                // A missing VM at the target is not a failure. With overwrite allowed it only logs
                // a warning. Without overwrite, a mounted non-overwrite VM in recovery, or in
                // clone mode while not ending, is marked as satisfied. Nothing is counted.
                if (!hjc.isAllowVmOverwrite() && isMounted && !isMountedOverwrite && (hjc.isRecoveryMode() ||
                        (hjc.isCloneMode() && !hjc.isEnding()))) {
                    // set to use pointer
                    hjc.setDependencySuccess(vm);
                }
                
                if (hjc.isAllowVmOverwrite()) {
                    stepLogger.getMessage(LogMessages.NO_VM_FOUND_TO_OVERWRITE, vm.getName())
                            .warning()
                            .toLog();
                }
            } catch (HypervisorConnectionException e) {
                stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VM,
                        vm.getName(),
                        e.getClass().getSimpleName())
                        .error()
                        .toLog()
                        .toStatusSeeLogForDetails();
                stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
                        managementServer), e.getServerName()).error().exception(e).toLog();
                hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
            } catch(HypervisorException e) {
                stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VM,
                        vm.getName(),
                        e.getClass().getSimpleName())
                        .error()
                        .toLog()
                        .toStatusSeeLogForDetails();
                stepLogger.getMessage(LogMessages.ERROR_VMWARE_GETVM, vm.getName())
                        .error()
                        .exception(e)
                        .toLog();
                hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
            }
        } // if not mounted or overwrite mount

        String rpKey = target.getHypervisorResourcePoolKey();

        // The pool is fetched only when it is not already in hc, so a pool shared by several VMs
        // is loaded and counted once.
        if (rpKey != null && !rpKey.isEmpty()) {
            HypervisorResourcePool hypervisorRp = hc.getResourcePool(rpKey);

            if (hypervisorRp == null) {
                // Uses the same server choice as the VM lookup: the remote server for LDIV,
                // otherwise the target's.
                ManagementServer vcenter = hjc.isLDIV() ? hjc.getRemoteManagementServer() :
                        target.getManagementServer(hjc);
                HypervisorManagementServer managementServer = vcenter.getHypervisorManagementServer(hc);

                try {
                    hypervisorRp = managementServer.getResourcePool(rpKey);
                    hc.addResourcePool(hypervisorRp);

                    objects++;
                } catch (HypervisorObjectNotFoundException e) {
                    // we can't find this resource pool.  we will instead reset this to use default so we can
                    // continue.
                    target.setHypervisorResourcePoolKey(null);
                } catch (HypervisorConnectionException e) {
                    stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_POOL,
                            rpKey, e.getClass().getSimpleName())
                            .error()
                            .toLog()
                            .toStatusSeeLogForDetails();
                    stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
                            managementServer), e.getServerName()).error().exception(e).toLog();
                    hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
                } catch(HypervisorException e) {
                    stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_POOL,
                            rpKey, e.getClass().getSimpleName())
                            .error()
                            .toLog()
                            .toStatusSeeLogForDetails();
                    stepLogger.getMessage(LogMessages.ERROR_VMWARE_GETRESOURCEPOOL,
                            rpKey)
                            .error()
                            .exception(e)
                            .toLog();
                    hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
                }
            } // if the rp is not loaded yet
        } // if we have a resource pool key

        // load the mounted VM
        if (isMounted) {
            // The mounted VM is always looked up on the target's management server, even in LDIV
            // mode.
            HypervisorManagementServer managementServer = target.getManagementServer(hjc).getHypervisorManagementServer(hc);

            try {
                String key = vm.getMounted().getHypervisorVmKey();
                vm.getMounted().getName();
                HypervisorVirtualMachine hypervisorVm = managementServer.getVirtualMachine(key);
                hc.addVm(hypervisorVm);

                // A mounted VM that is ready to relocate and not yet relocated is marked as
                // satisfied while the job is not ending.
                if (vm.isReadyToRelocate() && !vm.isRelocated() && !hjc.isEnding()) {
                    // set to use pointer
                    hjc.setDependencySuccess(vm);
                }

                objects++;
            } catch (HypervisorObjectNotFoundException e) {
                // A missing mounted VM is only a warning and does not fail the VM.
                stepLogger.getMessage(LogMessages.ERROR_VMWARE_OBJECTNOTFOUND,
                        vm.getName())
                        .warning()
                        .exception(e)
                        .toLog();
            } catch (HypervisorConnectionException e) {
                stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VM,
                        vm.getName(),
                        e.getClass().getSimpleName())
                        .error()
                        .toLog()
                        .toStatusSeeLogForDetails();
                stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
                        managementServer), e.getServerName()).error().exception(e).toLog();
                hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
            } catch(HypervisorException e) {
                stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VM,
                        vm.getName(),
                        e.getClass().getSimpleName())
                        .error()
                        .toLog()
                        .toStatusSeeLogForDetails();
                stepLogger.getMessage(LogMessages.ERROR_VMWARE_GETVM, vm.getName())
                        .error()
                        .exception(e)
                        .toLog();
                hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
            }
        } // if mounted
        
        // streaming with HOTADDONLY requires a target host that is part of a cluster
        if (hjc.isStreaming() && hjc.isHotAddOnly()) {
            // The cluster key checked here is set by getEsxHost only for hosts that belong to a
            // cluster, so a standalone or unresolved target host fails the VM.
            Hypervisor hypervisor = vm.getTarget().getHypervisor(hjc);
            
            if (hypervisor == null || hypervisor.getHypervisorClusterKey() == null) {
                stepLogger.getMessage(LogMessages.HOTADDONLY_NO_NONCLUSTER, vm.getName()).error().toLog();
                hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException());
            }
        } // if

        return objects;
    } // getVMForIV

    /**
     * Loads a VM for isIA jobs from the VM's own management server, not a target's. It copies the
     * live key and guest host name, caches the VM and counts it. Streaming to a powered-on VM is
     * reported as an error. The result is 0 or 1.
     */
    private int getVMForIA(VM vm) {
        int objects = 0;

        String vmName = (vm.getName() != null ? vm.getName() : "");
        stepLogger.getMessage(LogMessages.INFO_LOADING_VMW_VM, vmName).toLog().toStatus();
        HypervisorManagementServer managementServer = vm.getManagementServer(hjc).getHypervisorManagementServer(hc);

        try {
            String key = vm.getHypervisorVmKey();

            HypervisorVirtualMachine hypervisorVm = managementServer.getVirtualMachine(key);
            vm.setHypervisorVmKey(hypervisorVm.getKey());

            HypervisorVirtualMachineConfigInfo configInfo = hypervisorVm.getConfig();

            if (configInfo != null) {
                if (configInfo.getGuestHostname() != null) {
                    vm.setGuestHostName(configInfo.getGuestHostname());
                } // if
            } // if

            hc.addVm(hypervisorVm);

            // A powered-on VM cannot be the target while streaming, so a failure is recorded even
            // though the VM was found.
            if (hjc.isStreaming() && hypervisorVm.getPowerState() == VmPowerState.ON) {
                stepLogger.getMessage(LogMessages.POWERED_ON_VM_STREAMING_IA_TARGET, hypervisorVm.getName()).error().toLog().toStatus();
                hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException());
            }

            objects++;
            hjc.setDependencySuccess(vm);
        } catch (HypervisorObjectNotFoundException e) {
            // if during cancel we want to not be an error, just ignore
            boolean isEnding = hjc.isEnding();

            // A missing VM while the job is ending is logged as two warnings and not marked
            // failed; otherwise both messages are errors and the VM fails.
            StepMessage msg1 = stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VM,
                    vm.getName(),
                    e.getClass().getSimpleName());
            StepMessage msg2 = stepLogger.getMessage(LogMessages.ERROR_VMWARE_OBJECTNOTFOUND,
                    vm.getName());

            if (isEnding) {
                msg1.warning();
                msg2.warning();
            } else {
                msg1.error();
                msg2.error();
            } // if

            msg1
            .toLog()
            .toStatusSeeLogForDetails();
            msg2.exception(e).toLog();

            if (!isEnding) {
                hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
            } // if
        } catch (HypervisorConnectionException e) {
            stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VM,
                    vm.getName(),
                    e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
                    managementServer), e.getServerName()).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
        } catch(HypervisorException e) {
            stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VM,
                    vm.getName(),
                    e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_GETVM, vm.getName())
                    .error()
                    .exception(e)
                    .toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
        }

        return objects;
    } // getVMForIA

    /**
     * Catalog-only VMs load nothing and count 0. Every other VM goes to the isIA or isIV loader,
     * and the loader's object count is returned.
     */
    private int getVM(VM vm) {
        // if catalog only, don't do anything here
        if (vm.isCatalogOnly()) {
            return 0;
        } // if
        if (hjc.isIA()) {
            return getVMForIA(vm);
        } else {
            return getVMForIV(vm);
        } // if
    } // getVM

    /**
     * Method to get internal volume object. If a volume is not present, return null.
     *
     * @param hypervisorHost
     * @param hypervisorVolumeKey
     * @return HypervisorVolume
     * @throws HypervisorException
     */
    private HypervisorVolume getHypervisorVolume(HypervisorHost hypervisorHost, String hypervisorVolumeKey) {
        // Only a not-found lookup is turned into a logged warning and a null result. Callers store
        // "" for such a volume, while other hypervisor exceptions reach the caller's catch blocks.
        try {
            return hypervisorHost.getVolume(hypervisorVolumeKey);
        } catch (HypervisorObjectNotFoundException e) {
            LogUtil.jobLogWarn(logger,
                    HypervisorMessage.get(LogMessages.ERROR_DATASTORE_NOT_FOUND, hypervisorHost),
                    hypervisorVolumeKey, hypervisorHost.getName());
            return null;
        }
    }

    /**
     * An ending job takes precedence and loads only mounted volumes. A job that is neither isIV
     * nor isIA loads nothing. The boolean tells run() whether to count the datastore.
     */
    private boolean getDatastore(Datastore ds) {
        if (hjc.isEnding()) {
            return getMountedDatastore(ds);
        } else if (hjc.isIV()) {
            return getDatastoreForIV(ds);
        } else if (hjc.isIA()) {
            return getDatastoreForIA(ds);
        } // if-else

        return false;
    } // getDatastore

    /**
     * Loads only the mounted copy, through the management server and not a host. Every missing
     * link (no mount record, no hypervisor, no connected server) returns false quietly, and load
     * errors are logged at info level, so cleanup never fails on a datastore.
     */
    private boolean getMountedDatastore(Datastore ds) {
        Datastore.Mounted mounted = ds.getMounted();

        if (mounted == null) {
            // not mounted so skip
            return false;
        }

        Hypervisor hypervisor = mounted.getHypervisor(hjc);

        if (hypervisor == null) {
            // can't find hypervisor so skip
            return false;
        }

        HypervisorManagementServer hypServer = hypervisor.getVCenter(hjc).getHypervisorManagementServer(hc);

        if (hypServer == null) {
            return false;
        }

        String key = mounted.getHypervisorVolumeKey();

        try {
            // add the mounted volume to the hypervisor context
            HypervisorVolume hypVolume = hypServer.getVolume(key);

            hc.addVolume(hypVolume);

            return true;
        } catch (HypervisorException e) {
            // unable to load just skip
            logger.info("Could not load hypervisor volume: " + mounted.getName() + " key: " + key);
        }

        return false;
    } // getMountedDatastore

    /**
     * Loads the target volumes for an isIV job and the mounted volume if there is one. Always
     * returns true, so run() counts the datastore even after a recorded failure.
     */
    private boolean getDatastoreForIV(Datastore ds) {
        Datastore.Target target = ds.getTarget();
        Datastore.Mounted mounted = ds.getMounted();
        // get the Hypervisor Host
        HypervisorHost host;

        // LDIV jobs resolve volumes on the remote ESX host; all others use the target's host from
        // hc.
        if (hjc.isLDIV()) {
            host = hjc.getRemoteEsxHost().getHypervisorHost(hc);
        } else {
            host = target.getHypervisor(hjc).getHypervisorHost(hc);
        }

        String dsName = (ds.getName() != null ? ds.getName() : "");
        stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_LOADING_VMW_DATASTORE, host), dsName)
        .toLog()
        .toStatus();

        try {
            if (target != null) {
                // Per-VM entries are rebuilt into a new map. Each value becomes the live volume
                // key, or "" when the volume is not found, and every VM key is kept. For example,
                // {vm1→k1, vm2→k2} with k2 missing becomes {vm1→live key of k1, vm2→""}.
                Map<String, String> vmRrpHypervisorVolumeKey = target.getVmRrpHypervisorVolumeKey();

                Map<String, String> newVmRrpHypervisorVolumeKey = new HashMap<String, String>();

                if (vmRrpHypervisorVolumeKey != null) {
                    for (Entry<String, String> entry:vmRrpHypervisorVolumeKey.entrySet()) {
                        HypervisorVolume hypervisorVolume = getHypervisorVolume(host, entry.getValue());

                        if (hypervisorVolume != null) {
                             newVmRrpHypervisorVolumeKey.put(entry.getKey(), hypervisorVolume.getKey());
                             hc.addVolume(hypervisorVolume);
                        } else {
                            newVmRrpHypervisorVolumeKey.put(entry.getKey(), "");
                        }
                    }

                    // The new map replaces the old one only after all entries are processed, so an
                    // exception partway through leaves the old map unchanged.
                    target.setVmRrpHypervisorVolumeKey(newVmRrpHypervisorVolumeKey);
                } else {
                    // no per-VM volume keys, so fall back to the datastore's own volume key
                    HypervisorVolume hypervisorVolume = getHypervisorVolume(host, ds.getHypervisorVolumeKey());

                    // When the volume is found, the datastore's key is replaced by the live key
                    // and the key is also recorded on the target. When it is not found, "" is
                    // recorded and the datastore key is left as it was.
                    if (hypervisorVolume != null) {
                        String key = hypervisorVolume.getKey();

                        ds.setHypervisorVolumeKey(key);
                        target.addVmRrpHypervisorVolumeKey(key);
                        hc.addVolume(hypervisorVolume);
                    } else {
                        target.addVmRrpHypervisorVolumeKey("");
                    }
                }

            }

            if (mounted != null) {
                // The mounted volume always comes from the target's host, even in LDIV mode.
                // Unlike getHypervisorVolume, a lookup failure here goes to the catch blocks and
                // fails the datastore.
                HypervisorHost localHost = target.getHypervisor(hjc).getHypervisorHost(hc);
                HypervisorVolume hypervisorVolume = localHost.getVolume(mounted.getHypervisorVolumeKey());
                hc.addVolume(hypervisorVolume);
            } // if mounted

        } catch (HypervisorConnectionException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_DATASTORE,
                    host), ds.getName(), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
                    host), e.getServerName()).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, ds, new HypervisorJobException(e));
        } catch (HypervisorObjectNotFoundException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_DATASTORE,
                    host), ds.getName(), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            hjc.setDependencyFailed(stepLogger, ds, new HypervisorJobException(e));
        } catch(HypervisorException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_DATASTORE,
                    host), ds.getName(), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_GETDATASTORE,
                    host), ds.getName())
                    .error()
                    .exception(e)
                    .toLog();
            hjc.setDependencyFailed(stepLogger, ds, new HypervisorJobException(e));
        } // try-catch

        return true;

    } // getDatastoreForIV

    /**
     * Checks that the target host supports the datastore's version, then loads the mounted volume.
     * An incompatible version is recorded as a failure but does not stop the mounted load. Always
     * returns true.
     */
    private boolean getDatastoreForIA(Datastore ds) {
        String dsName = (ds.getName() != null ? ds.getName() : "");
        stepLogger.getMessage(LogMessages.INFO_LOADING_VMW_DATASTORE, dsName).toLog().toStatus();
        Datastore.Target target = ds.getTarget();
        Datastore.Mounted mounted = ds.getMounted();
        // get the Hypervisor Host
        HypervisorHost host = target.getHypervisor(hjc).getHypervisorHost(hc);
        // check to see if volume is compatible or not
        String version = ds.getVersion();

        // A null version skips the compatibility check.
        if (version != null) {
            if (!host.supportsVolume(version)) {
                LogUtil.jobLogError(logger, HypervisorMessage.get(LogMessages.ERROR_INCOMPATIBLE_DATASTORE, host),
                        ds.getName(), ds.getVersion(), host.getName(), host.getVersion());
                hjc.setDependencyFailed(stepLogger, ds, new HypervisorJobException());
            } // if
        } // if

        try {
            if (mounted != null) {
                HypervisorVolume hypervisorVolume = host.getVolume(mounted.getHypervisorVolumeKey());

                hc.addVolume(hypervisorVolume);
            } // if mounted
        } catch (HypervisorConnectionException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_DATASTORE,
                    host),
                    ds.getName(), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, host),
                    e.getServerName()).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, ds, new HypervisorJobException(e));
        } catch (HypervisorObjectNotFoundException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_DATASTORE,
                    host),
                    ds.getName(), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            hjc.setDependencyFailed(stepLogger, ds, new HypervisorJobException(e));
        } catch(HypervisorException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_LOADVMWAREDATA_DATASTORE,
                    host),
                    ds.getName(), e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_GETDATASTORE, host),
                    ds.getName()).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, ds, new HypervisorJobException(e));
        } // try-catch

        return true;

    } // getDatastoreForIA

    /*
     * Loads the vmdk filename and base filename from the VM that contains the disk.
     */
    private boolean getVmdk(VDisk vmdk) {
        String vcenterId;
        String key = null;
        String diskKey = null;

        // Excluded disks, disks whose file names are already loaded, and SPP_OFFLOAD disks are
        // skipped and not counted.
        if (vmdk.isExcludedFromBackup()) {
            // disk is excluded from backup so we don't need to load anything
            return false;
        } // if
        if (vmdk.isFilenameLoaded()) {
            // already loaded so we can return
            return false;
        } // if
        // In some scenarios we don't need to load anything here, so we just return
        if (vmdk.getProtectionMethod().equals(ProtectionMethod.SPP_OFFLOAD)) {
            return false;
        } // if
        stepLogger.getMessage(LogMessages.INFO_LOADING_VMW_VMDK, vmdk.getUuid()).toLog().toStatus();

        vcenterId = vmdk.getSourceVCenterId();

        // The source management server is taken only from hc, so its connection must already have
        // been made while hosts were loaded.
        HypervisorManagementServer managementServer = hc.getManagementServer(vcenterId);

        try {
            HypervisorVirtualMachine hypervisorVm = hc.getVm(key);

            if (hypervisorVm == null) {
                hypervisorVm = managementServer.getVirtualMachine(key);

                hc.addVm(hypervisorVm);
            } // if

            HypervisorVirtualDisk hypervisorDisk = hypervisorVm.getDisk(diskKey);

            vmdk.setFilename(hypervisorDisk.getFilename());
            vmdk.setBaseFilename(hypervisorDisk.getBaseFilename());

            // True only when both file names were set. Failures are recorded against the disk and
            // return false, so run() does not count it.
            return true;

        } catch (HypervisorConnectionException e) {
            stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VMDK,
                    vmdk.getUuid(),
                    e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
                    managementServer), e.getServerName()).error().exception(e).toLog();
            hjc.setDependencyFailed(stepLogger, vmdk, new HypervisorJobException(e));
        } catch(HypervisorException e) {
            stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_VMDK,
                    vmdk.getUuid(),
                    e.getClass().getSimpleName())
                    .error()
                    .toLog()
                    .toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_GET_VMDK, vmdk.getUuid())
                    .error()
                    .exception(e)
                    .toLog();
            hjc.setDependencyFailed(stepLogger, vmdk, new HypervisorJobException(e));
        } // try-catch

        return false;
    } // getVmdk

    /**
     * Non-proxy volume targets are rebalanced before proxy targets; each pass changes only targets
     * for its own flag.
     */
    private void setPrimaryEsx() {
        setPrimaryEsx(false);
        setPrimaryEsx(true);
    }

    /**
     * For each ESX host that targets LUN volumes under this flag: a host without cluster hosts is
     * left alone. Without cluster mount support, the volumes are split among the usable cluster
     * members. With support, a host that is not required hands its volumes to its first cluster
     * peer.
     */
    private void setPrimaryEsx(boolean isProxy) {
        Map<String, List<VolumeBacked>> esxVolLists = hjc.getLunVolumeListsByEsxHost(
                null, true, isProxy);

        for (Entry<String, List<VolumeBacked>> esxVolList : esxVolLists.entrySet()) {
            Hypervisor esxHost = hjc.getEsxHost(esxVolList.getKey());
            HypervisorHost host = esxHost.getHypervisorHost(hc);
            Set<String> clusterHostUris = esxHost.getClusterHostUris();
            boolean supportsClusterMount = host.supportsClusterMount();
            boolean isRequired = esxHost.isRequired(hjc, hc);

            //Detect conflict between host and datastores attached to the disks of the required host
            if (!clusterHostUris.isEmpty()) {
                //if cluster is not supported then we have to split that cluster hosts among functional ones
                //it is possible that required host can't be used to access one of the datastores
                if (!supportsClusterMount) {
                    Map<String, Collection<VolumeBacked>> hostVolumes = new HashMap<>();
                    // The host itself is added to the set of cluster URIs so that it competes for
                    // volumes like its peers.
                    clusterHostUris.add(esxHost.getUri());

                    //prepare list of volumes of each cluster node
                    for (String clusterHostUri : clusterHostUris) {
                        Hypervisor clusterHost = hjc.getEsxHost(clusterHostUri);
                        Collection<VolumeBacked> volumes = clusterHost.getTargetVmVolumes(hjc, hc);

                        // Members with no target volumes are dropped, since they would host no
                        // disks.
                        if (volumes.isEmpty()) {
                            //we need another host only if this host can host disks
                            continue;
                        }

                        hostVolumes.put(clusterHostUri, volumes);
                    }

                    // When no member has volumes, the cluster list is emptied and nothing is
                    // retargeted.
                    if (hostVolumes.isEmpty()) {
                        esxHost.setClusterHostUris(new HashSet<String>());
                        continue;
                    }

                    // A conflict is fatal for isIAVdisk jobs. Otherwise a warning is logged and
                    // all volumes are merged onto a single host.
                    if (isConflict(hostVolumes)) {
                        if (hjc.isIAVdisk()) {
                            stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_CLUSTER_CONFLICT_IAVDISK).error().toLog();
                            throw new HypervisorJobException();
                        }

                        stepLogger.getMessage(LogMessages.ERROR_LOADVMWAREDATA_CLUSTER_CONFLICT_IV).warning().toLog();
                        hostVolumes = mergeHostVolumes(hostVolumes);
                    }

                    //lets update primary\cluster flags
                    for (Entry<String, Collection<VolumeBacked>> entry : hostVolumes.entrySet()) {
                        Hypervisor clusterHost = hjc.getEsxHost(entry.getKey());
                        boolean isRemote = esxHost.isRemote();

                        clusterHost.setPrimary(true);
                        clusterHost.setRemote(isRemote);
                        clusterHost.setClusterHostUris(new HashSet<String>()); //no cluster

                        //set the key of cluster node as a target for all disks on that node
                        for (VolumeBacked vb : entry.getValue()) {
                            vb.setTargetHypervisorUri(clusterHost.getUri(), isProxy);
                        }
                    }
                }
                //set another host instead of the required only if current host is not the required
                else if (!isRequired) {
                    //check the first node of the cluster
                    Iterator<String> iterator = clusterHostUris.iterator();

                    if (iterator.hasNext()) {
                        String clusterHostUri = iterator.next();
                        Hypervisor clusterHost = hjc.getEsxHost(clusterHostUri);

                        if (clusterHost.isRequired(hjc, hc)) {
                            esxHost.setPrimary(false);
                            boolean isRemote = esxHost.isRemote();
                            esxHost.setRemote(false);
                            clusterHost.setPrimary(true);
                            clusterHost.setRemote(isRemote);
                            clusterHost.addClusterHost(esxHost);

                            // Every other cluster URI is attached to the new primary as a cluster
                            // host.
                            for (String newClusterHostUri : clusterHostUris) {
                                if (!newClusterHostUri.equals(clusterHost.getUri())) {
                                    Hypervisor newClusterHost = hjc.getEsxHost(newClusterHostUri);
                                    clusterHost.addClusterHost(newClusterHost);
                                }
                            }
                        }

                        for (VolumeBacked vb : esxVolList.getValue()) {
                            vb.setTargetHypervisorUri(clusterHost.getUri(), isProxy);
                        }
                    }
                }
            }
        }
    }

    /**
     * During the ending phase, non-proxy ESX hosts whose live host lacks cluster mount support
     * have their cluster lists emptied. Hosts not found in hc are left alone.
     */
    private void setClusterHosts() {
        Map<String, List<VolumeBacked>> esxVolLists = hjc.getLunVolumeListsByEsxHost(
                null, true, false);

        for (Entry<String, List<VolumeBacked>> esxVolList : esxVolLists.entrySet()) {
            Hypervisor esxHost = hjc.getEsxHost(esxVolList.getKey());
            HypervisorHost host = esxHost.getHypervisorHost(hc);

            if (host != null && !host.supportsClusterMount()) {
                esxHost.setClusterHostUris(new HashSet<String>());
            }
        }
    }

    /**
     * Folds every host's volumes onto the first host key the map yields, removing duplicates by
     * volume key; a later volume with the same key replaces an earlier one. For example, {A: [v1,
     * v2], B: [v2, v3]} becomes {first key: [v1, v2, v3]}.
     */
    private Map<String, Collection<VolumeBacked>> mergeHostVolumes(Map<String, Collection<VolumeBacked>> hostVolumes) {
        String hostKey = null;
        Map<String, VolumeBacked> vbs = new HashMap<String, VolumeBacked>();

        for (Entry<String, Collection<VolumeBacked>> entry : hostVolumes.entrySet()) {
            if (hostKey == null) {
                hostKey = entry.getKey();
            }

            for (VolumeBacked vb : entry.getValue()) {
                vbs.put(vb.getKey(), vb);
            }
        }

        Map<String, Collection<VolumeBacked>>  map = new HashMap<String, Collection<VolumeBacked>>();
        map.put(hostKey, vbs.values());
        return map;
    }

    /**
     * Returns true as soon as any volume key appears a second time, whether under another host or
     * within the same list. For example, {A: [v1], B: [v1]} is a conflict, and {A: [v1], B: [v2]}
     * is not.
     */
    private boolean isConflict(Map<String, Collection<VolumeBacked>> hostVolumes) {
        Set<String> vbKeys = new HashSet<String>();

        for (Collection<VolumeBacked> vbList : hostVolumes.values()) {
            for (VolumeBacked vb : vbList) {
                if (vbKeys.contains(vb.getKey())) {
                    return true;
                }

                vbKeys.add(vb.getKey());
            }
        }

        return false;
    }

    /**
     * The purpose of this method is creating Job Summary Observer page and
     * update property and its value into the observer of this job.
     * @param jobSessionId
     * @param jobId
     * @param resourcePk
     * @param propertyName
     * @param propertyValue
     */
    public void initializeObserverAndSetProperty(String jobSessionId, String jobId, String resourcePk,
            String propertyName, Object propertyValue) {
        // To know during which stage job is failed.
        String typeOfTask = (!hjc.isEnding()) ? "restore"
                : hjc.isBestEffortCleanup() ? "force cleanup" : "cleanup";
        // Stays null until the observer is fetched, which lets the catch block tell whether there
        // is an observer to write the failure message to.
        ResourceSummaryObserver vmSummaryObserver = null;

        try {
            // The observer key combines job id and session id; the job is registered on the
            // observer only on first use.
            String jobKey = jobObserverHandler.getJobPKForObserverService(jobId, jobSessionId);

            if (!jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {
                jobObserverHandler.registerJobOnResourceSummaryObserver(jobKey);
            }

            vmSummaryObserver = this.jobObserverHandler.getResourcesSummaryByJobId(jobKey);

            if (!vmSummaryObserver.isResourceSummaryInfoRegistered(resourcePk)) {
                vmSummaryObserver.registerResourceSummaryInfo(resourcePk);
            }

            if (vmSummaryObserver != null) {
                // The resource primary key and PENDING status are filled in only when missing, so
                // an existing status is never overwritten here.
                if (vmSummaryObserver.getResourceSummaryInfo(resourcePk).getResourcePk() == null) {
                    vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
                            JobObserverConstants.SUMMARY_PROPERTY_RESOURCEPK, resourcePk);
                }

                if (vmSummaryObserver.getResourceSummaryInfo(resourcePk).getSummaryStatus() == null) {
                    vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
                            JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
                            ResourceSummaryInfo.ResourceStatusType.PENDING.toString());
                }

                // Message properties get a task prefix. For example, "Error = x" becomes "Task:
                // restore. Message: Error = x" while the job is not ending, with "force cleanup"
                // or "cleanup" in place of "restore" during best-effort or normal cleanup.
                if (propertyName.equalsIgnoreCase(JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE)) {
                    propertyValue = "Task: " + typeOfTask + ". Message: " + propertyValue;
                }

                vmSummaryObserver.updateResourceSummaryInfo(resourcePk, propertyName, propertyValue);
            }

        } catch (Exception e) {
            // If anything fails after the observer was fetched, the exception text is written as
            // the resource's message, and the failure is logged at info level without being
            // rethrown.
            if (vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk,
                        JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, e.getLocalizedMessage());
            }
            logger.info("fail to initialize resource summary observer and set property. error=", e);
        }
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
        // These three fields must be set before any loader runs, since every other private method
        // reads them.
        this.hjc = hjc;
        this.hc = HypervisorContext.get(jc);
        this.stepLogger = slf.createStepLogger(logger, getStepID());
        int objects = 0;

        try {
            // With no management servers nothing is loaded and begin() is never called, but the
            // finally block still calls exit with 0.
            if (hjc.getManagementServers().isEmpty()) {
                return;
            } // if

            for (VM vm : hjc.getVMs()) {
                String vmName = vm.getName();

                // A locked VM aborts the step before begin(). The RecoveryJobException passes the
                // best-effort catch below and always propagates.
                if (this.resourceLocker.vm(vm.getHypervisorVmKey()).isLocked()) {
                    LogUtil.jobLogError(logger, LogMessages.VM_LOCKED, vmName);
                    throw new RecoveryJobException();
                } // if
            } // for

            this.stepLogger.begin();

            // The start message takes the hypervisor type from the first ESX host, so an empty
            // host collection throws NoSuchElementException here.
            this.stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_LOADVMWAREDATA_START,
                    hjc.getEsxHosts().iterator().next().getHypervisorType())).info().toLog();

            // Only primary hosts are loaded directly; cluster peers are loaded inside getEsxHost.
            // A host failure stops the step unless the job is ending, in which case that host is
            // skipped and not counted. Cancellation is checked after each object in every loop.
            for (Hypervisor esxhost : hjc.getEsxHosts()) {
                if (!esxhost.isPrimary()) continue;  // only primary hosts are loaded here
                
                try {
                    getEsxHost(esxhost);
                    objects++;
                } catch (Exception e) {
                    if (!hjc.isEnding())
                        throw e;
                }
                if (hjc.isCancelling())
                    break;
            } // for

            // Groups are loaded before VMs and after hosts, because getVApp resolves child VM
            // hypervisors and management servers already in hc.
            for (VmGroup vapp : hjc.getVmGroups()) {
                objects += getVApp(vapp);

                if (hjc.isCancelling())
                    break;
            } // for

            // Each VM adds the count of live objects its loader cached.
            for (VM vm : hjc.getVMs()) {
                objects += getVM(vm);

                if (hjc.isCancelling())
                    break;
            } // for

            // Datastores load after VMs and hosts, since their target host lookups read hosts from
            // hc.
            for (Datastore ds : hjc.getDatastores()) {
                if (getDatastore(ds)) {
                    objects++;
                } // if
                if (hjc.isCancelling())
                    break;
            } // for

            // Disks come last; each one resolves its management server from hc, which the earlier
            // steps filled.
            for (VDisk vmdk : hjc.getVmdks()) {
                if (getVmdk(vmdk)) {
                    objects++;
                } // if
                if (hjc.isCancelling())
                    break;
            } // for
            // Outside the ending phase, non-proxy LUN volume lists (skipped for LDIV) and proxy
            // lists are collected. The proxy lists are added second, so a host key in both keeps
            // only its proxy list. Storage hosts are then resolved for every snapshot, and primary
            // hosts are rebalanced. In the ending phase only cluster lists are trimmed.
            if (!hjc.isEnding()) {
                Map<String, List<VolumeBacked>> hypervisorsVbList = new HashMap<String, List<VolumeBacked>>();
                if (!hjc.isLDIV()) {
                    hypervisorsVbList.putAll(hjc.getLunVolumeListsByEsxHost(
                            null, true, false));
                }
                hypervisorsVbList.putAll(hjc.getLunVolumeListsByEsxHost(
                        null, true, true));

                for (Entry<String, List<VolumeBacked>> esxVbList : hypervisorsVbList.entrySet()) {
                    Hypervisor esxhost = hjc.getEsxHost(esxVbList.getKey());
                    for (VolumeBacked vb : esxVbList.getValue()) {
                        for (Snapshot snapshot : vb.getSnapshots(hjc).values()) {
                            // Storage host resolution is delegated per snapshot to
                            // LoadStorageDataStep, using the same job contexts and step logger.
                            LoadStorageDataStep.getStorageHostForHost(jc, hjc, stepLogger, esxhost, snapshot);
                        }
                    }
                }
                setPrimaryEsx();
            } else {
                setClusterHosts();
            }
            // end() is reached only when loading completes; a swallowed best-effort failure skips
            // it.
            this.stepLogger.end(objects);
        } catch (RecoveryJobException e) {
            // pass along
            throw e;
        } catch (Exception e) {
            // We swallow exceptions here if BestEffort
            if (!hjc.isBestEffortCleanup()) {
                throw e;
            } // if
        } finally {
            // exit runs on every path, including the early return and every exception, with the
            // count of objects loaded so far.
            this.stepLogger.exit(objects);
        } // try-finally
    } // run

} // LoadVMwareDataStep
