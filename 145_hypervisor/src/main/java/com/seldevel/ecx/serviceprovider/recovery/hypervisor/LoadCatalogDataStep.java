/*
 * Loads everything a hypervisor recovery job needs from the catalog into the shared
 * HypervisorJobContext, as a prototype-scoped Spring step. run(hjc, slf) keeps the context and,
 * unless the catalog is already loaded, opens a user session with a CatalogCache. It then
 * resolves, in a fixed order, the site, offload, policy mappings, storage server, sources, their
 * VMs, datastores, vdisks, networks, recovery points, targets and management servers, then builds
 * dependencies, attaches backup file paths and verifies copies. Early phases fill instance fields
 * (sources, allSources, catalogCopies, dependents, host-to-datastore sets, backup path infos) that
 * later phases read, so the phase order matters. The session is deleted in a finally block whether
 * loading succeeds or throws.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.CatalogCache;
import com.seldevel.ecx.serviceprovider.recovery.common.DependencyGraph;
import com.seldevel.ecx.serviceprovider.recovery.common.GetRestObjectException;
import com.seldevel.ecx.serviceprovider.recovery.common.Offload;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Site;
import com.seldevel.ecx.serviceprovider.recovery.common.SourceEnumertator;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.Attachment;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.ProtectionInfoCatalogVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Task for loading Catalog data.
 *
 */
@Component("RECOVERY_HYPERVISOR_loadCatalogDataStep")
@Scope("prototype")
public class LoadCatalogDataStep extends HypervisorJobStep {

    private static final Logger logger = LoggerFactory.getLogger(LoadCatalogDataStep.class);

    /**
     * Creates and deletes the catalog session in run; processFolders also uses it to log in as the
     * run-as user.
     */
    @Autowired
    private AuthService authService;

    /**
     * Used only by initializeObserverAndSetProperty to register each loaded source VM in the job's
     * resource summary observer.
     */
    @Autowired
    private JobObserverHandler jobObserverHandler;

    /** Represents user session for accessing Catalog operations. */
    private SessionIdentifier sessionId;

    /**
     * Injected from configuration and copied unchanged into the context near the end of a
     * successful run.
     */
    @Autowired
    @Value("${recovery.vmware.maxvmsfordelayedclusterrescan}")
    private Integer maxVMsForDelayedClusterRescan;

    /**
     * Set by run(hjc, slf) before any loader runs; every phase reads the policy from it and
     * registers loaded objects in it.
     */
    protected HypervisorJobContext hjc;

    /**
     * Created per run from the factory passed to run; it is null until then, so getStepName and
     * every status message need run to have started.
     */
    private StepLogger stepLogger;

    /** List of loaded Sources */
    private List<HypervisorJobContext.Source> sources = new ArrayList<HypervisorJobContext.Source>();

    /** List of all loaded Sources, including secondary sources */
    private List<HypervisorJobContext.Source> allSources = new ArrayList<HypervisorJobContext.Source>();

    /** List of management server URIs */
    private Set<String> managementServerUris = new HashSet<String>();

    /** The remote management server URI, if any */
    private String remoteManagementServerUri = null;

    /** Catalog copies, keyed by href. */
    private Map<String, Catalog.Copy> catalogCopies = new HashMap<String, Catalog.Copy>();

    /**
     * Filled by loadMappings, and per VM by loadCatalogVM; read when VM and datastore targets are
     * built, so loadMappings must run before loadSources.
     */
    private PolicyMappings policyMappings = new PolicyMappings();

    /** List of dependents other than Sources */
    protected Set<HypervisorJobContext.Dependent> dependents = new HashSet<HypervisorJobContext.Dependent>();
    
    /**
     * Built in run from the session; every catalog read in this step goes through it.
     */
    protected CatalogCache cache;

    /**
     * Stays null unless the policy destination names a storage server with an href; it is passed
     * into every snapshot target created from catalog copies.
     */
    private Catalog.StorageServer destStorageServer;

    /** Datastore URIs, keyed by target host key */
    private Map<String, Set<String>> targetHostKeyDatastoreUris = new HashMap<String, Set<String>>();

    /** Map of BackupPathInfo, keyed by dependent key, protection */
    private Map<String, Map<String, List<Catalog.ProtectionInfo.BackupPathsInfo>>> depProtectionBackupPathInfos =
            new HashMap<String, Map<String, List<Catalog.ProtectionInfo.BackupPathsInfo>>>();

    /**
     * Protection key used instead of a recovery point URI for temporary snapshots;
     * getSnapshotByDestVolume then searches every snapshot in the context and accepts only those
     * whose target is temporary.
     */
    private static final String PROTECTION_TEMP = "temp";

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_LOADCATALOG;
    }
    /**
     * Works only after run has created the step logger; called earlier it throws
     * NullPointerException.
     */
    protected String getStepName() {
        return stepLogger.getStepName();
    }

    /**
     * Returns null in this class, so isSnapshot answers false and null is passed to source.remove
     * and getTemporaryVolumes; subclasses can return a real context.
     */
    public JobsessionContext getJobsessionContext() {
        return null;
    }

    /**
     * Stores the context and logger first, because the private run and all loaders use both
     * fields. The context is always flagged as a catalog job, but loading is skipped when it
     * already reports the catalog as loaded, so a repeated call on the same context only sets
     * flags.
     */
    @Override
    public void run(HypervisorJobContext hjc, StepLoggerFactory slf) {
        this.hjc = hjc;
        this.stepLogger = slf.createStepLogger(logger, getStepID());
        hjc.setCatalog(true);
        if (!hjc.isCatalogLoaded()) {
            run();
        }
    }

    private void run() {
        try {

            stepLogger.begin();

            stepLogger.getMessage(LogMessages.INFO_LOADCATALODATA_START).info().toLog();

            // The session uses the job's user id, and the cache is bound to it, so every catalog
            // fetch below runs in that session until the finally block deletes it.
            sessionId = Util.createSession(authService, hjc.getUserId());
            cache = new CatalogCache(sessionId);

            // Site and offload must come first: loadSources reads them from the context to filter
            // version hrefs and to choose copies. Mappings must precede sources because VM and
            // datastore targets read policyMappings.
            loadSite();
            loadOffload();
            loadMappings();
            loadStorageServer();

            loadSources();
            loadVMs();

            // Datastores, vdisks and networks are resolved only for primary sources; recovery
            // points come afterwards because they read volumes that these phases registered in the
            // context.
            loadDatastores();
            loadVDisks();
            loadNetworks();
            loadRecoveryPoints();
            // Targets are loaded before management servers because loadTargetEsx adds the primary
            // host's management server URI and may set the remote one.
            loadTarget();

            loadManagementServer();
            
            // The dependents set is copied into a list so the graph receives every collected VM,
            // datastore, vdisk, attachment, group, raw volume and snapshot.
            DependencyGraph.setDependencies(stepLogger, hjc, new ArrayList<>(dependents), new ArrayList<>());

            // File paths need the recovery points and snapshots already in the context, since
            // getSnapshotByDestVolume looks them up there.
            setSnapshotFilePaths();
            verify();

            hjc.setMaxVMsForDelayedClusterRescan(maxVMsForDelayedClusterRescan);
            // The loaded flag is set only when every phase returned normally; after an exception
            // it stays false, so a later run on the same context loads again.
            hjc.setCatalogLoaded(true);
            stepLogger.setJobStatistics(hjc.getStatistics());
            stepLogger.end(sources.size());
        } finally {
            Util.deleteSession(authService, sessionId);
            stepLogger.exit(sources.size());
        }
    }

    /**
     * The site is resolved only when the first subpolicy's source copy names a site with a
     * non-empty href; otherwise the context keeps no site and loadSources applies no site filter.
     */
    private void loadSite() {
        String href = null;
        PolicySpecTypes.SubPolicySource source = getSubPolicySource();
        if (source != null) {
            PolicySpecTypes.SubPolicySource.Copy copy = source.getCopy();
            if (copy != null && copy.getSite() != null) {
                href = copy.getSite().getHref();
            }
        }
        if (href != null && !href.isEmpty()) {
            stepLogger.getMessage(LogMessages.INFO_LOADING_SITE).toLog().toStatus();
            Catalog.Site catalogSite = cache.getCatalogObject(href, Catalog.Site.class);
            hjc.setSite(new Site(catalogSite));
        }
    }

    /**
     * Only an offload that reports itself valid is loaded; an invalid one is ignored, so
     * loadSources may then fall back to the isOffload flag.
     */
    private void loadOffload() {
        PolicySpecTypes.SubPolicySource.Copy.Offload policyOffload = null;
        PolicySpecTypes.SubPolicySource source = getSubPolicySource();
        if (source != null) {
            PolicySpecTypes.SubPolicySource.Copy copy = source.getCopy();
            if (copy != null && copy.getOffload() != null && (copy.getOffload().isValid())) {
                policyOffload = copy.getOffload();
            }
        }
        if (policyOffload != null) {
            stepLogger.getMessage(LogMessages.INFO_LOADING_OFFLOAD).toLog().toStatus();
            Catalog.Cloud catalogCloud = cache.getCatalogObject(policyOffload.getHref(), Catalog.Cloud.class);
            hjc.setOffload(new Offload(catalogCloud, policyOffload.geType()));
        }
    }


    /**
     * The storage server is fetched only when the destination names one with an href; otherwise
     * destStorageServer stays null.
     */
    private void loadStorageServer() {
        PolicySpec.Subpolicy.Destination.Target targetServer = getDestStorageServer();
        if (targetServer != null) {
            if (targetServer.getHref() != null) {
                stepLogger.getMessage(LogMessages.INFO_LOADING_STORAGE_SERVER).toLog().toStatus();
                destStorageServer = cache.getCatalogObject(targetServer.getHref(), Catalog.StorageServer.class);
            }
        }
    }

    /**
     * Always reads the first subpolicy; with a null policy or an empty subpolicy list this throws
     * rather than returning null.
     */
    protected PolicySpecTypes.SubPolicySource getSubPolicySource() {
        return hjc.getPolicy().getSubpolicy().get(0).getSource();
    }

    /**
     * Returns null when the first subpolicy has no destination, which loadStorageServer treats as
     * no storage server.
     */
    protected PolicySpec.Subpolicy.Destination.Target getDestStorageServer() {
        PolicySpec.Subpolicy.Destination dest = hjc.getPolicy().getSubpolicy().get(0).getDestination();
        if(dest == null){
            return null;
        }
        return dest.getStorageServer();
    }

    /**
     * Without a policy or destination no mappings are loaded, leaving policyMappings empty;
     * otherwise network, RRP datastore and subnet mappings are loaded in that order.
     */
    public void loadMappings() {
        // there are no mappings without a policy
        if( hjc.getPolicy() == null){
            return;
        }
        PolicySpec.Subpolicy.Destination dest = hjc.getPolicy().getSubpolicy().get(0).getDestination();
        if (dest == null) {
            return;
        }
        loadNetworkMappings(dest);
        loadRrpDatastoreMappings(dest);
        loadSubnetMappings(dest);
    }

    /**
     * Each map key is a catalog network href, fetched through the cache and paired with its
     * destination network; the status message is logged whenever the mapping block exists, even if
     * its map is null.
     */
    private void loadNetworkMappings(PolicySpec.Subpolicy.Destination dest) {
        Map<String, PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork> map = null;
        PolicySpec.Subpolicy.Destination.mapVirtualNetwork mapNetworks = dest.getmapVirtualNetwork();
        if (mapNetworks != null) {
            stepLogger.getMessage(LogMessages.INFO_LOADING_NETWORK_MAPPINGS).toLog().toStatus();
            map = mapNetworks.getVirtualNetworkmappings();
        }

        if (map != null) {
            PolicyMappings.Network network = policyMappings.getNetwork();
            for(Map.Entry<String, PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork> entry : map.entrySet()) {
                Catalog.HypervisorNetwork catalogNetwork = cache.getCatalogObject(entry.getKey(), Catalog.HypervisorNetwork.class);
                network.addNetwork(new Network(catalogNetwork), entry.getValue());
            }
        }
    }

    /**
     * systemDefined starts true, the destination-level flag overrides it and the subnet block's
     * flag overrides that. Example: destination false and no subnet block gives false; destination
     * false and block true gives true. The flag is stored even when no subnet map exists.
     */
    private void loadSubnetMappings(PolicySpec.Subpolicy.Destination dest) {
        boolean systemDefined = true;
        Map<String, PolicySpec.Subpolicy.Destination.DestinationSubnet> map = null;
        PolicySpec.Subpolicy.Destination.mapSubnet mapSubnets = dest.getmapSubnet();
        if (dest.isSystemDefined() != null) {
            systemDefined = dest.isSystemDefined();
        }

        if (mapSubnets != null) {
            stepLogger.getMessage(LogMessages.INFO_LOADING_SUBNET_MAPPINGS).toLog().toStatus();
            map = mapSubnets.getSubnetmappings();
            if(mapSubnets.isSystemDefined() != null) {
                systemDefined = mapSubnets.isSystemDefined();
            }
        }
        policyMappings.getSubnet().setSystemDefinedSubnet(systemDefined);
        if(map != null) {
            PolicyMappings.Subnet subnet = policyMappings.getSubnet();
            for(Map.Entry<String, PolicySpec.Subpolicy.Destination.DestinationSubnet> entry : map.entrySet()) {
                // Subnet keys are wrapped directly without a catalog fetch, unlike network and
                // datastore keys.
                subnet.addSubnet(new Subnet(entry.getKey()), entry.getValue());
            }
        }
    }

    /**
     * Each key is fetched as a hypervisor volume and stored with its datastore cluster, if any,
     * against the target href string; the message is logged only when a map exists.
     */
    private void loadRrpDatastoreMappings(PolicySpec.Subpolicy.Destination dest) {
        Map<String, String> map = null;
        PolicySpec.Subpolicy.Destination.mapRRPDatastore mapRRPDatastore = dest.getmapRRPdatastore();
        if (mapRRPDatastore != null) {
            map = mapRRPDatastore.getRRPdatastoreMappings();
        }
        if (map != null) {
            stepLogger.getMessage(LogMessages.INFO_LOADING_DATASTORE_MAPPINGS).toLog().toStatus();
            PolicyMappings.Datastore rrpDatastore = policyMappings.getRrpDatastore();
            for(Map.Entry<String, String> entry : map.entrySet()) {
                Catalog.HypervisorVolume catalogDatastore = cache.getCatalogObject(entry.getKey(), Catalog.HypervisorVolume.class);
                Catalog.DatastoreCluster catalogDatastoreCluster = getDatastoreCluster(catalogDatastore);
                rrpDatastore.addDatastore(catalogDatastore, catalogDatastoreCluster, entry.getValue());
            }
        }
    }

    /**
     * Per-VM variant called from loadCatalogVM: the same fetch as the policy-wide mapping, but
     * entries are recorded under the VM's source URI.
     */
    private void loadRrpDatastoreMappings(String vmUri, Map<String, String> map) {
        PolicyMappings.Datastore rrpDatastore = policyMappings.getRrpDatastore();
        for(Map.Entry<String, String> entry : map.entrySet()) {
            Catalog.HypervisorVolume catalogDatastore = cache.getCatalogObject(entry.getKey(), Catalog.HypervisorVolume.class);
            Catalog.DatastoreCluster catalogDatastoreCluster = getDatastoreCluster(catalogDatastore);
            rrpDatastore.addDatastore(vmUri, catalogDatastore, catalogDatastoreCluster, entry.getValue());
        }
    }


    /**
     * With continue-on-error the task becomes PARTIAL and the loop moves to the next source;
     * otherwise RecoveryJobException leaves loadSources and run, and the finally block in run
     * still cleans up.
     */
    private void handleSourceLoadFailure() {
        if (hjc.isContinueOnError()) {
            hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
        } else {
            throw new RecoveryJobException();
        }
    }

    /**
     * Only a 404 is reported here; for any other status it returns and the caller rethrows the
     * original exception. A 404 always ends in LoadSourceException after one message chosen by the
     * policy copy: offload object first, then the isOffload flag, then site, else a generic
     * message.
     */
    protected void logSourceNotFound(String name, GetRestObjectException e) {
        if (HttpStatus.NOT_FOUND != e.getStatusCode()) {
            return;
        }
        PolicySpecTypes.SubPolicySource subPolicySource = getSubPolicySource();
        PolicySpecTypes.SubPolicySource.Copy copy = null;
        if (subPolicySource != null) {
            copy = subPolicySource.getCopy();
        }
        if (copy != null) {
            if (copy.getOffload() != null) {
                // Offload name and id are taken from the context and stay null when loadOffload
                // did not set one, for example when the policy offload was invalid.
                Offload offload = hjc.getOffload();
                String offloadName = null;
                String offloadId = null;
                if(offload != null) {
                    offloadName = offload.getName();
                    offloadId = offload.getId();
                }
                stepLogger.getMessage(LogMessages.ERROR_SOURCE_NOT_FOUND_OFFLOAD, name,
                        copy.getOffload().geType(), offloadName, offloadId).error().toStatus().toLog();
                throw new LoadSourceException();
            } else if (copy.getIsOffload() != null) {
                stepLogger.getMessage(LogMessages.ERROR_SOURCE_NOT_FOUND_IS_OFFLOAD, name).error().toStatus().toLog();
                throw new LoadSourceException();
            } else if (copy.getSite() != null) {
                stepLogger.getMessage(LogMessages.ERROR_SOURCE_NOT_FOUND_SITE, name, hjc.getSiteName()).
                        error().toStatus().toLog();
                throw new LoadSourceException();
            }
        }
        stepLogger.getMessage(LogMessages.ERROR_SOURCE_NOT_FOUND, name).error().toStatus().toLog();
        throw new LoadSourceException();
    }

    /**
     * Prefers the metadata display name and falls back to the href, e.g. metadata name "web01"
     * gives "web01", while no metadata gives the source href.
     */
    public static String getPolicySourceName(PolicySpecTypes.Source policySource) {
        return (policySource.getMetadata() != null && policySource.getMetadata().getName() != null) ?
                    policySource.getMetadata().getName() : policySource.getHref();
    }

    /**
     * Loads (reads from Catalog) sources.
     */
    public void loadSources() {


        stepLogger.getMessage(LogMessages.INFO_ENUMERATING_SOURCES).toLog().toStatus();
        
        // siteId is null when loadSite found no site, which disables the site filter below.
        Site site = hjc.getSite();
        String siteId = (site != null) ? site.getId() : null;

        // The enumerator, built from the cache and site id, expands the policy sources into the
        // list of sources to load.
        SourceEnumertator se = newSourceEnumertator(siteId);
        List<SourceEnumertator.Source> enumSources = se.enumSources(getPolicySources());

        PolicySpecTypes.SubPolicySource subPolicySource = getSubPolicySource();

        Offload offload = hjc.getOffload();
        // The isOffload flag is read only when no offload object exists, so an offload object
        // always takes precedence over the flag.
        Boolean isOffload = null;
        if (offload == null) {
            isOffload = (subPolicySource != null && subPolicySource.getCopy() != null) ?
                                subPolicySource.getCopy().getIsOffload() : null;
        }
        
        // Only the first enumerated source's type decides, and only when enumeration returned at
        // least one source. When it is a folder, the whole list is replaced by the folders'
        // databases. If expansion throws, the error is logged at debug level and the unexpanded
        // list is used.
        if(!enumSources.isEmpty() && enumSources.get(0).getPolicySource().getResourceType().equalsIgnoreCase("folder")) {
        	try {
        		enumSources = processFolders(enumSources);
        	}catch(Exception e) {
        		logger.debug(e.getMessage());
        	}
        }
        
        stepLogger.getMessage(LogMessages.INFO_LOADING_SOURCES).toLog().toStatus();

        // The loop index becomes the source's order, so order follows the enumerated list even
        // when some entries fail or yield nothing.
        for (int i = 0; i < enumSources.size(); i++) {
            SourceEnumertator.Source enumSource = enumSources.get(i);
            PolicySpecTypes.Source policySource = enumSource.getPolicySource();
            PolicySpecTypes.Version policyVersion = policySource.getVersion();
            PolicySpecTypes.Copy copy= (null == policyVersion) ? null : policyVersion.getCopy();
            String href;
            // The version href is filtered by the first applicable rule: offload, isOffload, site,
            // copy priority, else left plain. Example: with site id "s1" and a copy priority, only
            // the site filter applies; the priority is still used later by loadCopy.
            if (null == policyVersion) {
                href = null;
            } else if (offload != null) {
                href = Util.addOffloadFilter(policyVersion.getHref(), offload);
            } else if (isOffload != null) {
                href = Util.addIsOffloadFilter(policyVersion.getHref(), isOffload);
            } else if (siteId != null && !siteId.isEmpty()) {
                href = Util.addSiteFilter(policyVersion.getHref(), siteId);
            } else if (copy != null && copy.getlatestcopyPriority() != null && !copy.getlatestcopyPriority().isEmpty()) {
                href = Util.addIbmCopyFilter(policyVersion.getHref(), copy.getlatestcopyPriority());
            } else {
                href = policyVersion.getHref();
            }
            // Job-level query parameters are appended after the filter, so they apply whichever
            // rule chose the href.
            href = Util.addQueryParameters(href, hjc.getSourceQueryParameters());

			if (href != null && policyVersion != null)
			{
				LogUtil.jobLogDebug(logger, LogMessages.INFO_SOURCE_URI, href, policyVersion.getHref());
			}
            // load source
            HypervisorJobContext.Source source;

            // All three failure paths give a null source and go through handleSourceLoadFailure;
            // LoadSourceException is not logged again because logSourceNotFound or the loader
            // already logged it, while other exceptions get a job error and, for unhandled ones, a
            // stack trace.
            try{
                source = loadSource(getPolicySourceName(policySource), href, policySource, enumSource.getvAppHref());
            }catch(LoadSourceException e){
                source = null;
                handleSourceLoadFailure();
            }catch(RecoveryJobException e){
                LogUtil.jobLogError(logger, com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages.ERROR_FAILED_TO_LOAD_SOURCE,
                        getPolicySourceName(policySource) );
                source = null;
                handleSourceLoadFailure();
            }catch(Exception e){
                LogUtil.jobLogError(logger, com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages.FORMAT_UNHANDLED_SOURCE_EXCEPTION_MGS,
                        getPolicySourceName(policySource) );
                logger.info("Unhandled exception loading source for recovery job", e);
                source = null;
                handleSourceLoadFailure();
            }
            // A null source also comes from loadSource for folders and unknown types; such entries
            // are skipped without marking the task partial.
            if(source != null){
                source.setOrder(i);
                // Records the source's management server, used later to discover target hosts.
                verifySource(source);

                // The primary source comes first, then its secondary sources; copies are loaded in
                // that order and the loop stops at the first failure.
                List<HypervisorJobContext.Source> secondarySources = new ArrayList<HypervisorJobContext.Source>();
                secondarySources.add(source);
                secondarySources.addAll(source.getSecondarySources(hjc));

                boolean isLoadCopyFailed = false;
                for (HypervisorJobContext.Source secondarySource : secondarySources) {
                    // Objectstorage sts sources have already copy details in the source structure.
                    // Need not make call. For snapshot too, copy details is already available in the source
                    if(!HypervisorJobContext.Source.ProtectionMethod.SPP_OFFLOAD.equals(secondarySource.getProtectionMethod())) {
                        if (!(isSnapshot() || isObjectStorage(secondarySource))) {
                            // The version's policy copy is passed so a specific copy href or copy
                            // priority restricts the copies chosen.
                            if (!(loadCopy(secondarySource, site, offload, isOffload, copy))) {
                                isLoadCopyFailed = true;
                                break;
                            }
                        }
                    }
                }
                // On a copy failure with continue-on-error the source is removed from the context
                // and none of its secondaries reach allSources; without it the whole job fails.
                if (isLoadCopyFailed) {
                    if (hjc.isContinueOnError()) {
                        source.remove(getJobsessionContext(), hjc);
                        hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
                    } else {
                        throw new RecoveryJobException();
                    }
                } else {
                    // sources holds primary sources only, while allSources also holds secondaries
                    // and is what recovery point loading and copy lookup iterate.
                    sources.add(source);
                    allSources.addAll(secondarySources);

                }
            }
        }

        // Also reached when every source failed under continue-on-error, so a job with nothing
        // recoverable always fails with NO_SOURCES.
        if (sources.isEmpty()) {
            LogUtil.jobLogError(logger, com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages.ERROR_NO_ITEMS_RECOVERABLE);
            throw new HypervisorJobException(RecoveryJobException.Reason.NO_SOURCES);
        }
    }
    //source is a folder; expand it into its databases
    private List<SourceEnumertator.Source> processFolders(List<SourceEnumertator.Source> enumSources) {
    	// A separate login as the run-as user of the job session context; its id is sent as
    	// request headers on both REST calls for every folder.
    	String sessionId = authService.loginAsUser(getJobsessionContext().getRunAsUserContext()).getID();
    	List<SourceEnumertator.Source> newEnumSources = new ArrayList<SourceEnumertator.Source>();
    	// For each folder: GET the folder, read instancePk and links.databases.href, GET that
    	// databases list, and turn each database into a new policy source. The folders themselves
    	// are dropped, so the result holds only databases.
    	for(int i=0; i<enumSources.size(); i++) {
    		String folderRef = enumSources.get(i).getPolicySource().getVersion().getHref();
    		//convert href to http on port 8082
        	folderRef = convertURI(folderRef);
        	
        	RestTemplate restTemplate = new RestTemplate();
        	
        	// Responses are read as raw maps; a missing key or unexpected type throws, and
        	// loadSources catches it, logs at debug level and keeps the unexpanded list.
        	Map<String,Object> folderObj = (Map<String, Object>) restTemplate.exchange(folderRef, HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId), Map.class).getBody();
        	String instancePk = (String) folderObj.get("instancePk");
        	Map<String,Object> links = (Map<String, Object>) folderObj.get("links");
        	Map<String,Object> databasesLinks = (Map<String, Object>) links.get("databases");
        	String databasesHref = (String)databasesLinks.get("href");
        	
        	databasesHref = convertURI(databasesHref);
        	
        	Map<String,Object> databasesObj = (Map<String, Object>) restTemplate.exchange(databasesHref, HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId), Map.class).getBody();
        	List<Map<String,Object>> databases = (List<Map<String, Object>>) databasesObj.get("databases");
        	
        	for(int j=0; j< databases.size(); j++) {
        		Map<String,Object> link = (Map<String, Object>) databases.get(j).get("links");
        		Map<String,Object> self = (Map<String, Object>) link.get("self");
        		String versionHref = (String)self.get("href");
        		String id = (String)databases.get(j).get("id");
        		String resourceType = (String)databases.get(j).get("resourceType");
        		String type = (String)databases.get(j).get("type");
        		String baseHref = getBaseURIFromVersion(versionHref,id,instancePk,type,resourceType);
        		// The database's self href becomes the version href, and no vApp href is attached.
        		PolicySpecTypes.Source source = new PolicySpecTypes.Source(baseHref, resourceType, versionHref, null);
        		newEnumSources.add(new SourceEnumertator.DefaultSource(source, null));
        	}
    		
    	}
    	return newEnumSources;
    }
    
    /**
     * Swaps https for http and sets port 8082, keeping host, path and query. On URISyntaxException
     * the trace is printed and null is returned, which the caller then passes on as the href.
     */
    private String convertURI(String href) {
    	try {
			URIBuilder uriBuilder = new URIBuilder(HttpUtil.replaceHttpsWithHttp(href));
			uriBuilder.setPort(8082);
			return uriBuilder.build().toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * The path is replaced, while any query parameters already on the self href are kept alongside
     * the added from=recovery; null on URISyntaxException.
     */
    private String getBaseURIFromVersion(String href, String id, String instancePk, String type, String resourceType) {
    	// builds .../api/application/<type>/instance/<instancePk>/<resourceType>/<id>?from=recovery on port 8082
    	try {
			URIBuilder uriBuilder = new URIBuilder(HttpUtil.replaceHttpsWithHttp(href));
			uriBuilder.setPort(8082);
			uriBuilder.setPath("api/application/"+type +"/instance/"+ instancePk +"/" + resourceType +"/" +id );
			uriBuilder.addParameter("from","recovery");
			return uriBuilder.build().toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
    	return null;
    }

    /**
     * Overridable factory so subclasses can supply their own enumerator; this one uses the shared
     * cache and site id.
     */
    protected SourceEnumertator newSourceEnumertator(String siteId){
        return new HypervisorSourceEnumertator(cache, siteId);
    }

    protected List<PolicySpecTypes.Source> getPolicySources(){
        return hjc.getPolicy().getSource();
    }

    /**
     * Dispatches on the resource type, case-insensitively; each loader fetches from the catalog,
     * and the context's add method supplies the returned source. Datastores start with no
     * protection method or destination, so loadCatalogDS skips its copy-destination path here.
     * Volume, lun and filesystem all load as raw volumes; unknown types return null.
     */
    protected HypervisorJobContext.Source loadSource(String policyName, String href, PolicySpecTypes.Source policySource, String vAppHref) {

        String type = policySource.getResourceType();
        String sourceHref = policySource.getHref();

        HypervisorJobContext.Source source = null;
        if ("vm".equalsIgnoreCase(type)) {
            source = hjc.addVM(loadCatalogVM(policyName, href, sourceHref, vAppHref));
        } else if ("datastore".equalsIgnoreCase(type)) {
            source = hjc.addDatastore(loadCatalogDS(policyName, new CatalogObjectInfo(href), sourceHref,
                    null, null, null));
        } else if ("vdisk".equalsIgnoreCase(type)) {
            source = hjc.addVmdk(loadCatalogVD(policyName, href, sourceHref));
        } else if ("vmgroup".equalsIgnoreCase(type)) {
            source = hjc.addVmGroup(loadCatalogVApp(policyName, href, sourceHref, vAppHref));
        } else if ("folder".equalsIgnoreCase(type)) {
            // folders yield no source
        } else if ("volume".equalsIgnoreCase(type) || "lun".equalsIgnoreCase(type) || "filesystem".equalsIgnoreCase(type)) {
            source = hjc.addRawVolume(loadCatalogVolume(policyName, href, sourceHref));
        } else if ("attachment".equalsIgnoreCase(type)) {
            source = hjc.addAttachment(loadCatalogAttachment(policyName, href, sourceHref));
        }
        return source;
    }

    /**
     * Loads copy data.
     * @param copy optional policy copy; a specific copy href or a copy priority
     * @return false if no matching copy was found
     */
    private boolean loadCopy(HypervisorJobContext.Source source, Site site, Offload offload, Boolean isOffload, PolicySpecTypes.Copy copy) {

        // Only the first matching branch runs: specific copy href, then copy priority with a
        // copies URI, then offload, isOffload, site, and finally a plain copies URI. When none
        // applies the result is true with no copy URIs set.
        boolean ret = true;

        List<Catalog.Copy> catalogCopyList = new ArrayList<Catalog.Copy>();

        String copiesUri = source.getCopiesUri();
        if (copy != null && copy.getHref() != null) {
            // A specific copy counts only when it was found and has non-empty mappings; otherwise
            // an error is logged and false returned.
            Catalog.Copy specificCopy = cache.getCatalogObject(copy.getHref(),false, Catalog.Copy.class);
            if(specificCopy != null && specificCopy.getMappings() != null && !specificCopy.getMappings().isEmpty()) {
                catalogCopyList.add(specificCopy);
            }
            if (catalogCopyList.isEmpty()) {
                stepLogger.getMessage(LogMessages.ERROR_LOADCATALODATA_NO_COPY_HREF,
                        source.getName(), copy.getHref()).error().toLog().toStatus();
                ret = false;
            }
        } else if (copy != null && copiesUri != null) {
            Catalog.Copies catalogCopies = cache.getCatalogObject(copiesUri, Catalog.Copies.class);
            // Priority maps to sub-policy types case-insensitively: primary to SNAPSHOT, VMCOPY
            // and BACKUP; vault to VAULT; mirror to MIRROR and REPLICATION; cloud to CLOUD and
            // SPPOFFLOAD. Example: priority mirror over [SNAPSHOT, REPLICATION, MIRROR] keeps
            // [REPLICATION, MIRROR].
            for (Catalog.Copy catalogCopy: catalogCopies.getCopies()) {
                if("primary".equalsIgnoreCase(copy.getlatestcopyPriority())&& "SNAPSHOT".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {catalogCopyList.add(catalogCopy);}
                if("primary".equalsIgnoreCase(copy.getlatestcopyPriority())&& "VMCOPY".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {catalogCopyList.add(catalogCopy);}
                if("primary".equalsIgnoreCase(copy.getlatestcopyPriority())&& "BACKUP".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {catalogCopyList.add(catalogCopy);}
                if("vault".equalsIgnoreCase(copy.getlatestcopyPriority())&& "VAULT".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {catalogCopyList.add(catalogCopy);}
                if("mirror".equalsIgnoreCase(copy.getlatestcopyPriority())&& "MIRROR".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {catalogCopyList.add(catalogCopy);}
                if("mirror".equalsIgnoreCase(copy.getlatestcopyPriority())&& "REPLICATION".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {catalogCopyList.add(catalogCopy);}
                if("cloud".equalsIgnoreCase(copy.getlatestcopyPriority())&& "CLOUD".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {catalogCopyList.add(catalogCopy);}
                if("cloud".equalsIgnoreCase(copy.getlatestcopyPriority())&& "SPPOFFLOAD".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {catalogCopyList.add(catalogCopy);}
            }
            if (catalogCopyList.isEmpty()) {
                stepLogger.getMessage(LogMessages.ERROR_LOADCATALODATA_NO_COPY_TYPE,
                        copy.getlatestcopyPriority(), source.getName(), catalogCopies.getLinks().getVersion()).
                        error().toLog().toStatus();
                ret = false;
            }
        } else if (offload != null) {
            // With an offload, the copies URI is narrowed by the offload filter and every copy
            // returned is accepted.
            String copiesUriOffload = Util.addOffloadFilter(copiesUri, offload);
            Catalog.Copies catalogCopies = cache.getCatalogObject(copiesUriOffload, Catalog.Copies.class);
            for (Catalog.Copy catalogCopy: catalogCopies.getCopies()) {
                catalogCopyList.add(catalogCopy);
            }
            if (catalogCopyList.isEmpty()) {
                stepLogger.getMessage(LogMessages.ERROR_LOADCATALODATA_NO_COPY_OFFLOAD_TYPE,
                        offload.getType(), source.getName(), catalogCopies.getLinks().getVersion(),
                        offload.getName(), offload.getId()).error().
                        toLog().toStatus();
                ret = false;
            }
        } else if (isOffload != null) {
            // Same as the offload branch but narrowed by the boolean isOffload filter.
            String copiesUriOffload = Util.addIsOffloadFilter(copiesUri, isOffload);
            Catalog.Copies catalogCopies = cache.getCatalogObject(copiesUriOffload, Catalog.Copies.class);
            for (Catalog.Copy catalogCopy: catalogCopies.getCopies()) {
                catalogCopyList.add(catalogCopy);
            }
            if (catalogCopyList.isEmpty()) {
                stepLogger.getMessage(LogMessages.ERROR_LOADCATALODATA_NO_COPY_OFFLOAD,
                        source.getName(), catalogCopies.getLinks().getVersion()).
                        error().toLog().toStatus();
                ret = false;
            }
        } else if (site != null && copiesUri != null) {
        	// With a site, copies are grouped by type and concatenated as vault, mirror, primary,
        	// cloud. Example: [SNAPSHOT a, VAULT b, CLOUD c, MIRROR d] becomes [b, d, a, c];
        	// unknown types are dropped.
        	String copiesUriSite = Util.addSiteFilter(copiesUri, site.getId());
            Catalog.Copies catalogCopies = cache.getCatalogObject(copiesUriSite, Catalog.Copies.class);
            List<Catalog.Copy> primaryCatalogCopyList = new ArrayList<Catalog.Copy>();
            List<Catalog.Copy> vaultCatalogCopyList = new ArrayList<Catalog.Copy>();
            List<Catalog.Copy> mirrorCatalogCopyList = new ArrayList<Catalog.Copy>();
            List<Catalog.Copy> cloudCatalogCopyList = new ArrayList<Catalog.Copy>();
            for (Catalog.Copy catalogCopy: catalogCopies.getCopies()) {
                if("SNAPSHOT".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {primaryCatalogCopyList.add(catalogCopy);}
                if("VMCOPY".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {primaryCatalogCopyList.add(catalogCopy);}
                if("BACKUP".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {primaryCatalogCopyList.add(catalogCopy);}
                if("VAULT".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {vaultCatalogCopyList.add(catalogCopy);}
                if("MIRROR".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {mirrorCatalogCopyList.add(catalogCopy);}
                if("REPLICATION".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {mirrorCatalogCopyList.add(catalogCopy);}
                if("CLOUD".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {cloudCatalogCopyList.add(catalogCopy);}
                if("SPPOFFLOAD".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {cloudCatalogCopyList.add(catalogCopy);}

            }
            catalogCopyList.addAll(vaultCatalogCopyList);
            catalogCopyList.addAll(mirrorCatalogCopyList);
            catalogCopyList.addAll(primaryCatalogCopyList);
            catalogCopyList.addAll(cloudCatalogCopyList);
            if (catalogCopyList.isEmpty()) {
                stepLogger.getMessage(LogMessages.ERROR_LOADCATALODATA_NO_COPY_SITE,
                        site.getName(), source.getName(), catalogCopies.getLinks().getVersion()).
                        error().toLog().toStatus();
                ret = false;
            }
        } else if (copiesUri != null) {
            // Keeps only the first copy matching the source's protection method: null or PRIMARY
            // take the first SNAPSHOT; COPY and BLI take whichever VMCOPY or BACKUP appears first.
            // Other methods match nothing, and the error always names the primary priority.
            Catalog.Copies catalogCopies = cache.getCatalogObject(copiesUri, Catalog.Copies.class);
            for (Catalog.Copy catalogCopy : catalogCopies.getCopies()) {
                HypervisorJobContext.Source.ProtectionMethod pm = source.getProtectionMethod();
                if((pm == null || HypervisorJobContext.Source.ProtectionMethod.PRIMARY == pm) && "SNAPSHOT".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
                    catalogCopyList.add(catalogCopy);
                    break;
                }
                if((HypervisorJobContext.Source.ProtectionMethod.COPY == pm || HypervisorJobContext.Source.ProtectionMethod.BLI == pm) && "VMCOPY".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
                    catalogCopyList.add(catalogCopy);
                    break;
                }
                if((HypervisorJobContext.Source.ProtectionMethod.COPY == pm || HypervisorJobContext.Source.ProtectionMethod.BLI == pm) && "BACKUP".equalsIgnoreCase(catalogCopy.getSubPolicyType())) {
                    catalogCopyList.add(catalogCopy);
                    break;
                }
            }
            if (catalogCopyList.isEmpty()) {
                stepLogger.getMessage(LogMessages.ERROR_LOADCATALODATA_NO_COPY_TYPE,
                        "primary", source.getName(), catalogCopies.getLinks().getVersion()).
                        error().toLog().toStatus();
                ret = false;
            }
        }

        // Chosen copies are cached by self href for getCatalogCopies and their hrefs set on the
        // source; when nothing was chosen the source's copy URIs are left untouched.
        if (!catalogCopyList.isEmpty()) {
            List<String> copyUris = new ArrayList<String>(catalogCopyList.size());
            for (Catalog.Copy catalogCopy: catalogCopyList) {
                String copyHref = catalogCopy.getLinks().getSelf();
                copyUris.add(copyHref);
                catalogCopies.put(copyHref, catalogCopy);
            }
            source.setCopyUris(copyUris);
        }

        return ret;
    }

    protected VM loadTargetVM(String href) {
        return loadTargetVM(href, null);
    }

    /**
     * The loaded VM becomes a dependent, and its host is recorded as holding the given datastores.
     */
    private VM loadTargetVM(String href, List<CatalogObjectInfo> datastoreUris) {
        Catalog.HypervisorVm targetVM = cache.getCatalogObject(href, Catalog.HypervisorVm.class);
        addTargetHostKeyDatastoreUris(targetVM, datastoreUris);
        VM vm = new VM(targetVM);
        dependents.add(vm);
        return vm;
    }

    /**
     * When the VM's self link carries a from= query, case-insensitively, the VM is fetched again
     * from a live URI built from its hypervisor key and id, and that object's host key is used.
     */
    protected void addTargetHostKeyDatastoreUris(Catalog.HypervisorVm targetVM, List<CatalogObjectInfo> datastoreUris) {
        if(targetVM.getLinks().getSelf().toLowerCase().contains("from=")){
            String liveHref = "http://localhost:8082/api/hypervisor/" + targetVM.getHypervisorKey() +
                                "/vm/" + targetVM.getId();
            targetVM = cache.getCatalogObject(liveHref, Catalog.HypervisorVm.class);
        }
        String hostKey = targetVM.getHypervisorHostKey();
        addTargetHostKeyDatastoreUris(hostKey, datastoreUris);
    }

    /**
     * An empty or null host key records nothing. Otherwise a set exists for the key even when no
     * datastores are given, and key URIs collapse as duplicates; setDatastoreHostByTarget later
     * reads these sets.
     */
    private void addTargetHostKeyDatastoreUris(String hostKey, List<CatalogObjectInfo> datastoreUris) {
        if(hostKey != null && !hostKey.isEmpty()) {
            Set<String> hostDatastoreUris = targetHostKeyDatastoreUris.get(hostKey);
            if(hostDatastoreUris == null) {
                hostDatastoreUris = new HashSet<>();
                targetHostKeyDatastoreUris.put(hostKey, hostDatastoreUris);
            }
            if(hostDatastoreUris != null && datastoreUris != null) {
                for(CatalogObjectInfo datastoreUri: datastoreUris) {
                    hostDatastoreUris.add(datastoreUri.getKeyUri());
                }
            }
        }
    }

    /**
     * Returns null for an absent URI or when no tags exist. Each tag fetches its category link and
     * uses only the first category; the category stays null if the list is empty.
     */
    private List<Tag> loadTags(String tagUri) {
        if (tagUri != null && !tagUri.isEmpty()) {
            Catalog.Tags catalogTags = cache.getCatalogObject(tagUri, Catalog.Tags.class);
            if (catalogTags.getTags() != null && !catalogTags.getTags().isEmpty()) {
                List<Tag> tags = new ArrayList<Tag>();
                for (Catalog.Tag catalogTag : catalogTags.getTags()) {
                    Catalog.TagCategories catalogCats = cache.getCatalogObject(catalogTag.getLinks().getTagCategory(), Catalog.TagCategories.class);
                    TagCategory cat = null;
                    if (catalogCats.getTagCategories() != null && !catalogCats.getTagCategories().isEmpty()) {
                        Catalog.TagCategory catalogCat = catalogCats.getTagCategories().get(0);
                        cat = new TagCategory(catalogCat.getName(), catalogCat.getPrimaryKey(), catalogCat.getDescription(),
                                catalogCat.getCardinality(), catalogCat.getAssociableTypes());
                    }
                    Tag tag = new Tag(catalogTag.getName(), catalogTag.getPrimaryKey(),
                            catalogTag.getDescription(), cat);
                    tags.add(tag);
                }
                return tags;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    private VM loadCatalogVM(String policyName, String href, String sourceHref, String vAppHref) {
        Catalog.HypervisorVm catalogVm;
        try {
            // A 404 is reported as source-not-found and ends in LoadSourceException; any other
            // GetRestObjectException is rethrown unchanged.
            catalogVm = cache.getCatalogObject(href, hjc.getSiteName(), Catalog.HypervisorVm.class);
        } catch (GetRestObjectException e) {
            logSourceNotFound(policyName, e);
            throw e;
        }
        Catalog.HypervisorVolumeVersions catalogDSs = cache.getCatalogObject(catalogVm.getLinks().getVolumes(),
                Catalog.HypervisorVolumeVersions.class);
        Catalog.HypervisorVDiskVersions catalogVDs = cache.getCatalogObject(catalogVm.getLinks().getVDisks(),
                Catalog.HypervisorVDiskVersions.class);
        Catalog.HypervisorVNicVersions catalogVNics = cache.getCatalogObject(catalogVm.getLinks().getVNics(),
                Catalog.HypervisorVNicVersions.class);
        Map<String, String> networkUriMap = new HashMap<>();
        // For each vNIC, only the first network behind its networks link is used; the map goes
        // from that link to the network's self href, and each network is registered in the context
        // once.
        for(Catalog.HypervisorVNic vnic: catalogVNics.getVNics()) {
            String networksUri = vnic.getLinks().getNetworks();
            Catalog.HypervisorNetworkVersions catalogNetworks = cache.getCatalogObject(networksUri,
                    Catalog.HypervisorNetworkVersions.class);
            if(catalogNetworks != null && catalogNetworks.getNetworks() != null &&
                    !catalogNetworks.getNetworks().isEmpty()) {
                Catalog.HypervisorNetwork catalogNetwork = catalogNetworks.getNetworks().get(0);
                String networkUri = catalogNetwork.getLinks().getSelf();
                networkUriMap.put(networksUri, networkUri);
                if(hjc.getNetwork(networkUri) == null) {
                    hjc.addNetwork(new Network(catalogNetwork));
                }
            }
        }
        Catalog.HypervisorVmSnapshot catalogVmSnap = null;
        List<Tag> tags = loadTags(catalogVm.getLinks().getTags());
        List<Catalog.Volume> catalogAttachmentVolumes = null;
        List<Catalog.Attachment> catalogAttachments = catalogVm.getAttachments();
        // Each attachment needs a storage id from the VM's protection info; without one the VM
        // fails as a source. The volume URL is built on the VM href's base from storage id, volume
        // id and the VM's session id.
        if(catalogAttachments != null) {
            catalogAttachmentVolumes = new ArrayList<>();
            for (Catalog.Attachment catalogAttachment : catalogAttachments) {
                String storageId = catalogVm.getProtectionInfo().getStorageIdForVolume(catalogAttachment.getStorageVolumeId());
                if (storageId == null) {
                    logger.debug("Could not find storage ID for attachment volume: " + catalogAttachment.getStorageVolumeId());
                    throw new LoadSourceException();
                }
                String attachmentVolumeUrl = Util.newUrl(href, "/api/storage/" + storageId + "/version/volume." +
                        catalogAttachment.getStorageVolumeId() + "." + catalogVm.getSessionId());
                Catalog.Volume catalogAttachmentVolume =
                        cache.getCatalogObject(attachmentVolumeUrl, Catalog.StorageVolumeVersion.class);
                catalogAttachmentVolumes.add(catalogAttachmentVolume);
            }
        }


        VM vm = new VM(sourceHref, catalogVm, vAppHref, catalogDSs, catalogVDs, catalogVmSnap, catalogAttachmentVolumes);
        vm.setTags(tags);
        // Attachments are always added to the context; under disk replace each one also targets
        // this VM, keeps its original host key and device name, and becomes a dependent.
        if(vm.getAttachments() != null) {
            for (Attachment attachment : vm.getAttachments()) {
                if(hjc.isDiskReplace()) {
                    attachment.setTargetVmUri(vm.getUri());
                    attachment.setOriginalHypervisorHostKey(vm.getOriginalHypervisorHostKey());
                    attachment.setTargetDeviceName(attachment.getDeviceName());
                    dependents.add(attachment);
                }
                hjc.addAttachment(attachment);
            }
        }

        // With no target or a datacenter target, the VM's original host is recorded as holding its
        // datastores, so those datastores prefer that host when management server hosts are
        // assigned.
        if(!hjc.isTargetSpecified() || hjc.isTargetIsDatacenter()) {
            addTargetHostKeyDatastoreUris(vm.getOriginalHypervisorHostKey(), vm.getDatastoreUris());
        }
        PolicySpec.Subpolicy.Destination.DestinationVM destVM = null;
        PolicySpec.Subpolicy.Destination dest = hjc.getPolicy().getSubpolicy().get(0).getDestination();
        if(dest != null) {
            PolicySpec.Subpolicy.Destination.mapVM mapVM = dest.getmapVM();
            if (mapVM != null && mapVM.getVms() != null) {
                // The destination VM mapping is looked up by the VM's source URI, not its catalog
                // href.
                destVM = mapVM.getVms().get(vm.getSourceUri());
            }
        }

        Catalog.HypervisorResourcePool catalogRP = null;

        String vmFolderPath = null;
        Map<String, PolicySpec.Subpolicy.Destination.DestinationNIC> destNics = null;
        // Per-VM settings come first, and destination-wide defaults fill only the gaps: folder
        // path, and a resource pool stored under the empty-string key.
        if (destVM != null) {
            if (destVM.getVmFolderPath() != null) {
                vmFolderPath = destVM.getVmFolderPath();
            }
            if (destVM.getResourcepool() != null) {
                catalogRP = cache.getCatalogObject(destVM.getResourcepool(), Catalog.HypervisorResourcePool.class);
            }
            if (destVM.getmapRRPDatastore() != null) {
                loadRrpDatastoreMappings(vm.getSourceUri(), destVM.getmapRRPDatastore());
            }
            if (destVM.getmapNic() != null) {
                destNics = destVM.getmapNic().getNICmappings();
            }
        }
        if(dest != null) {
            if (vmFolderPath == null && dest.getVmFolderPath() != null) {
                vmFolderPath = dest.getVmFolderPath();
            }
            if(catalogRP == null && dest.getmapResourcePool() != null && dest.getmapResourcePool().containsKey("")) {
                catalogRP = cache.getCatalogObject(dest.getmapResourcePool().get(""), Catalog.HypervisorResourcePool.class);
            }
        }
        // A leading slash is dropped, e.g. "/dc1/vms" becomes "dc1/vms".
        if (vmFolderPath != null && vmFolderPath.startsWith("/")) {
            vmFolderPath = vmFolderPath.substring(1);
        }
        vm.setTarget(new VM.Target(hjc, vm, destVM, catalogRP, vmFolderPath,
                catalogVNics, networkUriMap, destNics,
                policyMappings.getNetwork(), policyMappings.getSubnet()));
        dependents.add(vm);
        // Backup path infos of the VM and of each of its vdisks are recorded under the VM's
        // dependency key and recovery point URI, for setSnapshotFilePaths.
        addBackupPathInfoByRecoveryPoint(vm.getDependencyKey(), vm.getRecoveryPointUri(), catalogVm.getProtectionInfo());
        for(Catalog.HypervisorVDisk catalogVDisk: catalogVDs.getVDisks()){
            addBackupPathInfoByRecoveryPoint(vm.getDependencyKey(), vm.getRecoveryPointUri(), catalogVDisk.getProtectionInfo());
        }
        // Registers the VM's name in the job observer under its unique id; failures there are
        // swallowed inside the helper.
        initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_NAME, vm.getName());
        return vm;
    }

    /**
     * Loads datastore catalog object and builds the domain object.
     *
     * @param policyName name (display name) of the source in the policy
     * @param datastoreUri CatalogObjectInfo
     * @param sourceHref href of the source in the policy
     * @param pm protection method of the source
     * @param destUri href of the destination datastore in the catalog, if exists
     * @param destStorageVolumeId destination storage volume id
     */
    private Datastore loadCatalogDS(String policyName, CatalogObjectInfo datastoreUri,
            String sourceHref, HypervisorJobContext.Source.ProtectionMethod pm, String destUri, String destStorageVolumeId) {
        Catalog.HypervisorVolume catalogHypVol;
        try {
            // policyName is null when loadDatastores loads a dependency, so a 404 is then rethrown
            // without a source-not-found message.
            catalogHypVol = cache.getCatalogObject(datastoreUri.getUri(), hjc.getSiteName(), Catalog.HypervisorVolume.class);
        } catch (GetRestObjectException e) {
            if (policyName != null) {
                logSourceNotFound(policyName, e);
            }
            throw e;
        }

        Catalog.Host catalogHost = null;
        Catalog.HypervisorVolume catalogDestHypVol = null;

        // Only the COPY method resolves a destination datastore: the given destUri, else the
        // catalog's destination volume link; if both are missing the job fails.
        boolean isCopy = pm != null && pm == HypervisorJobContext.Source.ProtectionMethod.COPY;
        if (isCopy) {
            String destDsUri = destUri;
            if (destDsUri == null) {
                destDsUri = catalogHypVol.getLinks().getDestinationVolume();
            }
            if (destDsUri == null) {
                stepLogger.getMessage(LogMessages.ERROR_LOADCATALODATA_NO_DEST_DS, catalogHypVol.getName()).
                        error().toLog().toStatus();
                throw new HypervisorJobException();
            }
            catalogDestHypVol = cache.getCatalogObject(destDsUri, Catalog.HypervisorVolume.class);
        }

        // Storage volumes are taken from the destination datastore when one was resolved.
        Catalog.HypervisorVolume catalogUsedHypVol = (catalogDestHypVol != null) ? catalogDestHypVol : catalogHypVol;

        List<Catalog.Volume> catalogVolumes = new ArrayList<Catalog.Volume>();
        if (catalogUsedHypVol.getLinks().getStorageVolumes() != null) {
            catalogVolumes.addAll(
                    cache.getCatalogObject(
                            catalogUsedHypVol.getLinks().getStorageVolumes(), Catalog.StorageVolumes.class).getChildren());
        } else if (isCopy) {
            // no storage volumes link; build a catalog volume from the protection info
            Catalog.Volume volume = ProtectionInfoCatalogVolume.create(catalogHypVol.getProtectionInfo(), destStorageVolumeId);
            if (volume != null) {
                catalogVolumes.add(volume);
            }
        }
        // A datastore with no storage volumes fails as a source via LoadSourceException.
        if (catalogVolumes.isEmpty()) {
            logger.info("There is no storage volumes for hypervisor volume: " + catalogUsedHypVol.getName());
            throw new LoadSourceException();
        }

        Datastore ds = new Datastore(datastoreUri, sourceHref, catalogHypVol, catalogHost, catalogVolumes, catalogDestHypVol, destUri);
        // Tolerates a missing policy; the destination mapping is looked up by the datastore's
        // source URI.
        PolicySpec.Subpolicy.Destination.DestinationDatastore destDS = null;
        PolicySpec policy = hjc.getPolicy();
        PolicySpec.Subpolicy.Destination dest = null;
        if(policy != null ) {
            dest = policy.getSubpolicy().get(0).getDestination();
        }
        if(dest != null) {
            PolicySpec.Subpolicy.Destination.mapDatastore mapDS = dest.getmapDatastore();
            if (mapDS != null && mapDS.getDatastoremappings() != null) {
                destDS = mapDS.getDatastoremappings().get(ds.getSourceUri());
            }
        }
        // RRP targets come from policyMappings for this datastore or its cluster; each target href
        // is fetched and stored under the same key.
        Map<String, Catalog.HypervisorVolume> catalogRrpDS = null;
        Catalog.DatastoreCluster catalogDatastoreCluster = getDatastoreCluster(catalogHypVol);
        Map<String, String> vmRrpDsMap =
                policyMappings.getRrpDatastore().getTarget(ds, catalogDatastoreCluster);
        if (vmRrpDsMap != null && !vmRrpDsMap.isEmpty()) {
            catalogRrpDS = new HashMap<>();
            for(Map.Entry<String, String> vmRrpDs: vmRrpDsMap.entrySet()) {
                catalogRrpDS.put(vmRrpDs.getKey(),
                        cache.getCatalogObject(vmRrpDs.getValue(), Catalog.HypervisorVolume.class));
            }
        }
        ds.setTarget(new Datastore.Target(ds, destDS, catalogRrpDS));
        dependents.add(ds);
        return ds;
    }

    /**
     * Only datastores in a cluster are looked up, and only the first cluster is used; otherwise
     * null.
     */
    private Catalog.DatastoreCluster getDatastoreCluster(Catalog.HypervisorVolume datastore) {
        Catalog.DatastoreCluster datastoreCluster = null;
        if (datastore.isInDatastoreCluster()) {
            Catalog.DatastoreClusters datastoreClusters =
                    cache.getCatalogObject(datastore.getLinks().getClusterDatastore(), Catalog.DatastoreClusters.class);
            if (!datastoreClusters.getChildren().isEmpty()) {
                datastoreCluster = datastoreClusters.getChildren().get(0);
            }
        }
        return datastoreCluster;
    }

    /**
     * Loads a vdisk reached as a dependency of a source: no source href and no destination
     * mapping, with the owning source's URI attached.
     */
    private VDisk loadTargetVD(CatalogObjectInfo vdiskUri, String vmUri) {

        Catalog.HypervisorVDisk catalogVD= cache.getCatalogObject(vdiskUri.getUri(), Catalog.HypervisorVDisk.class);

        Catalog.HypervisorVmVersions catalogVMs = cache.getCatalogObject(catalogVD.getLinks().getVMs(), Catalog.HypervisorVmVersions.class);
        Catalog.HypervisorVolume catalogVolume = getCatalogVolumeForVd(catalogVD);
        Catalog.HypervisorVolume catalogMigrateVolume = getCatalogMigrateVolumeForVd(catalogVD);
        VDisk vd = new VDisk(vdiskUri, null, catalogVD, catalogVolume, catalogMigrateVolume, catalogVMs, vmUri);
        vd.setTarget(new VDisk.Target(vd, null));
        dependents.add(vd);
        return vd;
    }

    /**
     * If the vdisk's first VM has no destination volume link but CBT protection info names a
     * destination volume key, returns the VM volume whose destination volume id equals the key,
     * ignoring case, or null when none matches. Otherwise returns the first volume behind the
     * vdisk's own volume link, or null.
     */
    public Catalog.HypervisorVolume getCatalogVolumeForVd(Catalog.HypervisorVDisk catalogVd) {
        // vDisk -> vm catalog to get the destination info from the protection info
        Catalog.HypervisorVmVersions catalogVms = cache.getCatalogObject(catalogVd.getLinks().getVMs(), Catalog.HypervisorVmVersions.class);
        Catalog.HypervisorVm catalogVm = null;
        if(catalogVms.getVMs() != null && !catalogVms.getVMs().isEmpty())
            catalogVm = catalogVms.getVMs().get(0);

        String vmdestVolumeUri = (catalogVm != null) ? catalogVm.getLinks().getDestVolume() : null;
        Catalog.ProtectionInfo vmPi = null;
        if(catalogVm != null) {
            vmPi = catalogVm.getProtectionInfo();
        }
        Catalog.ProtectionInfo.DestinationInfo vmDi = null;
        if(vmPi != null && vmPi.isCBT()) {
            vmDi = vmPi.getDestinationInfo();
        }
        // match the dest volume of vdisk with the dest volume of vm
        Catalog.HypervisorVolume catalogVolume = null;
        if(vmdestVolumeUri == null && vmDi != null && vmDi.getDestinationVolumeKey() != null) {
            String destVolKey = vmDi.getDestinationVolumeKey();
            Catalog.HypervisorVolumeVersions catalogVolumes = cache.getCatalogObject(catalogVm.getLinks().getVolumes(),  Catalog.HypervisorVolumeVersions.class);
            for (Catalog.HypervisorVolume vol : catalogVolumes.getHypervisorVolumes()) {
                String destVolumeUri = vol.getLinks().getDestinationVolume();
                if(destVolumeUri == null) {
                    continue;
                }
                Catalog.HypervisorVolume destVol = cache.getCatalogObject(destVolumeUri, Catalog.HypervisorVolume.class);
                if (destVolKey.equalsIgnoreCase(destVol.getId())) {
                    catalogVolume = vol;
                    return catalogVolume;
                }
            }
        }else {
            Catalog.HypervisorVolumeVersions catalogVolumes = cache.getCatalogObject(catalogVd.getLinks().getVolume(), Catalog.HypervisorVolumeVersions.class);
            if (!catalogVolumes.getHypervisorVolumes().isEmpty()) {
                catalogVolume = catalogVolumes.getHypervisorVolumes().get(0);
            }
        }
        return catalogVolume;

    }

    /**
     * Non-null only in the destination-key case above, where it is the vdisk's own first volume;
     * the volume method then returns the VM's matching volume instead.
     */
    public Catalog.HypervisorVolume getCatalogMigrateVolumeForVd(Catalog.HypervisorVDisk catalogVd) {
        Catalog.HypervisorVmVersions catalogVms = cache.getCatalogObject(catalogVd.getLinks().getVMs(), Catalog.HypervisorVmVersions.class);
        Catalog.HypervisorVm catalogVm = null;
        if(catalogVms.getVMs() != null && !catalogVms.getVMs().isEmpty())
            catalogVm = catalogVms.getVMs().get(0);

        String vmdestVolumeUri = (catalogVm != null) ? catalogVm.getLinks().getDestVolume() : null;
        Catalog.ProtectionInfo vmPi = null;
        if(catalogVm != null) {
            vmPi = catalogVm.getProtectionInfo();
        }
        Catalog.ProtectionInfo.DestinationInfo vmDi = null;
        if(vmPi != null && vmPi.isCBT()) {
            vmDi = vmPi.getDestinationInfo();
        }
        // the vdisk's own volume is the migrate volume when the vm has a destination volume key
        Catalog.HypervisorVolume catalogMigrateVolume = null;
        if(vmdestVolumeUri == null && vmDi != null && vmDi.getDestinationVolumeKey() != null) {
            Catalog.HypervisorVolumeVersions catalogVolumes = cache.getCatalogObject(catalogVd.getLinks().getVolume(), Catalog.HypervisorVolumeVersions.class);
            if (!catalogVolumes.getHypervisorVolumes().isEmpty()) {
                catalogMigrateVolume = catalogVolumes.getHypervisorVolumes().get(0);
            }
        }
        return catalogMigrateVolume;

    }

    private VDisk loadCatalogVD(String policyName, String href, String sourceHref) {
        Catalog.HypervisorVDisk catalogVD;
        try {
            catalogVD = cache.getCatalogObject(href, hjc.getSiteName(), Catalog.HypervisorVDisk.class);
        } catch (GetRestObjectException e) {
            logSourceNotFound(policyName, e);
            throw e;
        }
        Catalog.HypervisorVmVersions catalogVMs = cache.getCatalogObject(catalogVD.getLinks().getVMs(), Catalog.HypervisorVmVersions.class);
        Catalog.HypervisorVolume catalogVolume = getCatalogVolumeForVd(catalogVD);
        Catalog.HypervisorVolume catalogMigrateVolume = getCatalogMigrateVolumeForVd(catalogVD);
        VDisk vd = new VDisk(sourceHref, catalogVD, catalogVolume, catalogMigrateVolume, catalogVMs);
        // The FCM check applies only to a non-empty href; with continue-on-error the task becomes
        // PARTIAL and null is returned, otherwise the job fails.
        if (href != null && !href.isEmpty()) {
            if (vd.isFcm()) {
                LogUtil.jobLogError(logger, LogMessages.ERROR_IA_VDISK_FCM, vd.getName());
                if (hjc.isContinueOnError()) {
                    hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
                    return null;
                } else {
                    throw new HypervisorJobException();
                }
            }
        }
        PolicySpec.Subpolicy.Destination.DestinationVDISK destVD = getDestVDisk(vd.getSourceUri());
        vd.setTarget(new VDisk.Target(vd, catalogVD, destVD));
        dependents.add(vd);
        addBackupPathInfoByRecoveryPoint(vd.getDependencyKey(), vd.getRecoveryPointUri(), catalogVD.getProtectionInfo());
        return vd;
    }

    /**
     * The attachment's VM link is read as a single VM; a target VM is fetched only when the
     * destination mapping for this source href names one with an href.
     */
    private Attachment loadCatalogAttachment(String policyName, String href, String sourceHref) {
        Catalog.HypervisorAttachment catalogAttachment;
        try {
            catalogAttachment = cache.getCatalogObject(href, hjc.getSiteName(), Catalog.HypervisorAttachment.class);
        } catch (GetRestObjectException e) {
            logSourceNotFound(policyName, e);
            throw e;
        }
        Catalog.HypervisorVm catalogVm = cache.getCatalogObject(catalogAttachment.getLinks().getVMs(), Catalog.HypervisorVm.class);
        Catalog.StorageVolumeVersion catalogVolume = cache.getCatalogObject(catalogAttachment.getLinks().getStorageVolume(),
                Catalog.StorageVolumeVersion.class);
        Catalog.HypervisorVm targetVm = null;
        PolicySpec.Subpolicy.Destination.DestinationAttachment destAttachment = getDestAttachment(sourceHref);
        if(destAttachment != null && destAttachment.getTargetVm() != null &&
                destAttachment.getTargetVm().getHref() != null) {
            targetVm = cache.getCatalogObject(destAttachment.getTargetVm().getHref(), Catalog.HypervisorVm.class);
        }
        Attachment attachment = new Attachment(catalogAttachment, catalogVolume, destAttachment, targetVm, catalogVm);
        dependents.add(attachment);
        return attachment;
    }

    private VmGroup loadCatalogVApp(String policyName, String href, String sourceHref, String vAppHref) {
        Catalog.HypervisorVmGroup catalogVApp;
        try {
            catalogVApp = cache.getCatalogObject(href, hjc.getSiteName(), Catalog.HypervisorVmGroup.class);
        } catch (GetRestObjectException e) {
            logSourceNotFound(policyName, e);
            throw e;
        }
        VmGroup vapp = new VmGroup(sourceHref, catalogVApp, vAppHref);

        vapp.setTarget(new VmGroup.Target(vapp));
        dependents.add(vapp);
        return vapp;
    }


    /**
     * Looked up by source URI; also serves raw volumes, whose targets live in the vdisk mappings.
     */
    private PolicySpec.Subpolicy.Destination.DestinationVDISK getDestVDisk(String sourceUri){
        PolicySpec.Subpolicy.Destination.DestinationVDISK destVD = null;
        PolicySpec policy = hjc.getPolicy();
        PolicySpec.Subpolicy.Destination dest = null;
        if(policy != null ) {
            dest = policy.getSubpolicy().get(0).getDestination();
        }
        if(dest != null) {
            PolicySpec.Subpolicy.Destination.mapVDISK mapVD = dest.getmapVDISK();
            if (mapVD != null && mapVD.getVDISKmappings() != null) {
                destVD = mapVD.getVDISKmappings().get(sourceUri);
            }
        }
        return destVD;
    }

    private PolicySpec.Subpolicy.Destination.DestinationAttachment getDestAttachment(String sourceUri){
        PolicySpec.Subpolicy.Destination.DestinationAttachment destAttachment = null;
        PolicySpec policy = hjc.getPolicy();
        PolicySpec.Subpolicy.Destination dest = null;
        if(policy != null ) {
            dest = policy.getSubpolicy().get(0).getDestination();
        }
        if(dest != null) {
            PolicySpec.Subpolicy.Destination.MapAttachment map = dest.getMapAttachment();
            if (map != null && map.getAttachmentMappings() != null) {
                destAttachment = map.getAttachmentMappings().get(sourceUri);
            }
        }
        return destAttachment;
    }

    /**
     * The href is first fetched as a generic storage object to learn the concrete version class,
     * then fetched again with that class. A raw volume is built only when a vdisk mapping with a
     * target VM exists; otherwise an error is logged and null returned.
     */
    private RawVolume loadCatalogVolume(String policyName, String href, String sourceHref) {
        Catalog.StorageObject storageType;
        try {
            storageType = cache.getCatalogObject(href, hjc.getSiteName(), Catalog.StorageObject.class);
        } catch (GetRestObjectException e) {
            logSourceNotFound(policyName, e);
            throw e;
        }
        Catalog.VolumeVersion catalogVolVer=  cache.getCatalogObject(href, storageType.getVolumeVersionClass());
        PolicySpec.Subpolicy.Destination.DestinationVDISK dest = getDestVDisk(sourceHref);
        if(dest != null && dest.getTargetVm() != null) {
            RawVolume rawVolume = new RawVolume(catalogVolVer, sourceHref, dest);
            dependents.add(rawVolume);
            return rawVolume;
        }else{
            LogUtil.jobLogError(logger, LogMessages.ERROR_NO_VOLUME_VM_TARGET, catalogVolVer.getName());
            return null;
        }
    }

    /**
     * Management servers are collected only with no target or a datacenter target, since
     * loadManagementServer then assigns their hosts as targets.
     */
    private void verifySource(HypervisorJobContext.Source source){
        if (!hjc.isTargetSpecified() || hjc.isTargetIsDatacenter()) {
            String msUri = source.getManagementServerUri();
            if(msUri != null) {
                managementServerUris.add(msUri);
            }
        }
    }

    /**
     * For each primary source, target VM URIs already in the context are kept; others are loaded
     * with the source's datastores. The list is replaced by the loaded VMs' own URIs, which may
     * differ from the input.
     */
    private void loadVMs() {
        if(isHypervisor()) {
            stepLogger.getMessage(LogMessages.INFO_LOADING_VMS).toLog().toStatus();
        }
        for (HypervisorJobContext.Source source : sources) {
            List<String> updatedVmUris = new ArrayList<String>();
            for (String vmUri: source.getTargetVmUris()) {
                if (hjc.getVM(vmUri) != null) {
                    updatedVmUris.add(vmUri);
                    continue;
                }
                VM vm = loadTargetVM(vmUri, source.getDatastoreUris());
                hjc.addVM(vm);
                updatedVmUris.add(vm.getUri());
            }
            source.setTargetVmUris(updatedVmUris);
        }
    }

    /**
     * A datastore counts as already loaded only for the same key URI, destination volume and
     * protection method, so one datastore can load again under a different protection.
     */
    private void loadDatastores() {
        if(isHypervisor()){
            stepLogger.getMessage(LogMessages.INFO_LOADING_DATASTORES).toLog().toStatus();
        }
        for (HypervisorJobContext.Source source : sources) {
            for (CatalogObjectInfo datastoreUri : source.getDatastoreUris()) {
                Datastore ds =
                        hjc.getDatastore(datastoreUri.getKeyUri(), source.getDestVolumeUri(), source.getProtectionMethod());
                if (ds != null) {
                    continue;
                }
                hjc.addDatastore(loadCatalogDS(null, datastoreUri, null,
                        source.getProtectionMethod(), source.getDestVolumeUri(), source.getDestStorageVolumeId()));
            }
        }
    }

    /**
     * The index runs across all sources and counts only newly loaded vdisks. Example: sources with
     * two and one new vdisks give indexes 0, 1, 2.
     */
    private void loadVDisks() {
        if(isHypervisor()){
            stepLogger.getMessage(LogMessages.INFO_LOADING_VDISKS).toLog().toStatus();
        }
        int index = 0;
        for (HypervisorJobContext.Source source : sources) {
            for (CatalogObjectInfo vdiskUri: source.getVDiskUris()) {
                if (hjc.getVmdk(vdiskUri.getKeyUri()) != null) {
                    continue;
                }
                VDisk vd = loadTargetVD(vdiskUri, source.getUri());
                vd.setIndex(index);
                hjc.addVmdk(vd);
                index++;
            }
        }
    }

    /**
     * After loading, the source's network URI is rewritten to the network's own URI; networks
     * already in the context are skipped without rewriting.
     */
    private void loadNetworks() {
        if(isHypervisor()){
            stepLogger.getMessage(LogMessages.INFO_LOADING_NETWORKS).toLog().toStatus();
        }
        for (HypervisorJobContext.Source source: sources) {
            for (String networkUri : source.getNetworkUris()) {
                if(hjc.getNetwork(networkUri) != null) {
                    continue;
                }
                Catalog.HypervisorNetwork catalogNetwork = cache.getCatalogObject(networkUri, Catalog.HypervisorNetwork.class);
                Network network = new Network(catalogNetwork);
                hjc.addNetwork(network);
                source.updateNetworkUri(networkUri, network.getUri());
            }
        }
    }

    /**
     * Loads recovery point by getting catalog snapshot/volumes/copies relationship and
     * generating recovery point data structures.
     */
    private void loadRecoveryPoints() {
        if(isHypervisor()) {
            stepLogger.getMessage(LogMessages.INFO_LOADING_RECOVERY_POINTS).toLog().toStatus();
        }
        List<RecoveryPoint> tempRps = new ArrayList<RecoveryPoint>();
        for (HypervisorJobContext.Source source: allSources) {
            // Each recovery point URI is built once; later sources sharing it are skipped.
            if(hjc.getRecoveryPoint(source.getRecoveryPointUri()) != null) {
                continue;
            }
            // Temporary recovery points are collected and merged after the loop into one recovery
            // point instead of being added one by one.
            if(source.isTemporaryReplicaRp()) {
                tempRps.add(getTemporaryExistingRecoveryPoint(source));
                continue;
            }
            if(source.isTemporaryRecoveryPoint()) {
                tempRps.add(getTemporaryRecoveryPoint(source));
                continue;
            }
            // Sources without a copies URI get no recovery point here.
            if (source.getCopiesUri() == null) {
                continue;
            }
            Catalog.RecoveryPoint catalogRP = cache.getCatalogObject(source.getRecoveryPointUri(),
                    Catalog.RecoveryPoint.class);
            List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();
            // One snapshot per volume of this recovery point; its possible targets are the copies
            // from all sources sharing the recovery point id whose mappings match the volume,
            // sorted by Util.
            for (Volume volume : hjc.getVolumesByRecoveryPoint(source.getRecoveryPointUri())) {
                RecoveryPoint.Snapshot snapshot = new RecoveryPoint.Snapshot(source.getRecoveryPointUri(),
                        source.getProtectionTime(), volume);
                List<Catalog.Copy>  catalogCopyList = getCatalogCopies(source.getRecoveryPointUri(), snapshot);
                catalogCopyList = Util.sortCatalogCopyList(catalogCopyList);
                for (Catalog.Copy copyCopy: catalogCopyList) {
                    RecoveryPoint.Snapshot.Target target = new RecoveryPoint.Snapshot.Target(snapshot, copyCopy,
                            destStorageServer, volume.getTargetStorageServerId());
                    snapshot.addPossibleTarget(target);
                }
                // allow snapshot even without copy
                if(isSnapshot() && catalogCopyList.isEmpty()) {
                    dependents.add(snapshot);
                    snapshots.add(snapshot);
                    continue;
                }
                // A volume with no matching copy is left out of the recovery point, and
                // verifyCopies later reports it.
                if(snapshot.getPossibleTargets().isEmpty()) {
                    continue;
                }
                dependents.add(snapshot);
                snapshots.add(snapshot);
            }
            RecoveryPoint rp = new RecoveryPoint(source.getRecoveryPointUri(), catalogRP, snapshots);
            hjc.addRecoveryPoint(rp);
            // Log the recovery point associated sources
            LogUtil.jobLogDebug(logger, LogMessages.INFO_RECOVERY_POINT_SOURCES, rp.getUuid());
            for(HypervisorJobContext.Source logSource: allSources) {
                if( ! logSource.getRecoveryPointUri().equals(rp.getUri())) {
                    continue;
                }
                LogUtil.jobLogDebug(logger, LogMessages.INFO_RECOVERY_POINT_SOURCES_DETAIL_MSG, logSource.getName(),
                        logSource.getUri());
            }

        }
        combineTemporaryRecoveryPoints(tempRps);

    }

    /**
     * Volume id, storage id and storage type must all be equal, while storage server ids are
     * compared only when both are non-null.
     */
    private boolean isExistingSnapshot(List<RecoveryPoint.Snapshot> snapshots, RecoveryPoint.Snapshot snapshot) {
        for(RecoveryPoint.Snapshot existingSnapshot: snapshots){
            if(! existingSnapshot.getVolumeId().equals(snapshot.getVolumeId())){
                continue;
            }
            if(! existingSnapshot.getStorageId().equals(snapshot.getStorageId())){
                continue;
            }
            if(! existingSnapshot.getStorageType().equals(snapshot.getStorageType())){
                continue;
            }
            String existingStorageServerId = existingSnapshot.getStorageServerId();
            String storageServerId = snapshot.getStorageServerId();
            if(existingStorageServerId != null && storageServerId != null &&
                    ! existingStorageServerId.equals(storageServerId)){
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Each temporary volume becomes a snapshot whose URI is the recovery point URI plus storage id
     * and volume id, e.g. rp/st1/vol9. Targets come from matching catalog copies with the spp_log
     * prefix and no snapshot key or version. The recovery point is marked not temporary.
     */
    private RecoveryPoint getTemporaryExistingRecoveryPoint(HypervisorJobContext.Source source) {
        List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();
        for (Volume volume : source.getTemporaryVolumes(hjc, getJobsessionContext())) {
            RecoveryPoint.Snapshot snapshot = new RecoveryPoint.Snapshot(source.getRecoveryPointUri() + "/"
                    + volume.getStorageId() + "/" + volume.getStorageVolumeId());
            snapshot.setVolumeName(volume.getName());
            snapshot.setVolumeId(volume.getStorageVolumeId());
            snapshot.setStorageType(volume.getStorageType());
            snapshot.setStorageVolumeType(volume.getStorageVolumeType());
            snapshot.setStorageId(volume.getStorageId());
            snapshot.setStorageServerId(volume.getStorageServerId());
            snapshot.setProtectionTime(source.getProtectionTime());
            List<Catalog.Copy> catalogCopyList = getCatalogCopies(source.getRecoveryPointUri(), snapshot);            
            for (Catalog.Copy copy: catalogCopyList) {
                RecoveryPoint.Snapshot.Target target = new RecoveryPoint.Snapshot.Target(snapshot, copy,
                        destStorageServer);
                target.setPrefix("spp_log");
                target.setStorageSnapshotKey(null);
                target.setVersionId(null);
                snapshot.addPossibleTarget(target);
            }
            // BLOCK maps to VMFS, NFS and FILE to NFS, CIFS to CIFS; other volume types leave the
            // snapshot type unset.
            switch(volume.getType()) {
                case BLOCK:
                    snapshot.setType(RecoveryPoint.Snapshot.Type.VMFS);
                    break;
                case NFS:
                case FILE:
                    snapshot.setType(RecoveryPoint.Snapshot.Type.NFS);
                    break;
                case CIFS:
                    snapshot.setType(RecoveryPoint.Snapshot.Type.CIFS);
                    break;
                default:
                    break;
            }
            snapshots.add(snapshot);
        }
        RecoveryPoint rp = new RecoveryPoint(source.getRecoveryPointUri());
        rp.setUuid(source.getRecoveryPointUri());
        rp.setSnapshots(snapshots);
        rp.setTemporary(false);
        return rp;
    }
    /**
     * Unlike the existing variant, no catalog copies are used: each snapshot gets one synthetic
     * temporary SNAPSHOT target copied from its own fields, and the recovery point is marked
     * temporary.
     */
    private RecoveryPoint getTemporaryRecoveryPoint(HypervisorJobContext.Source source) {
        List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();
        for (Volume volume : source.getTemporaryVolumes(hjc, getJobsessionContext())) {
            RecoveryPoint.Snapshot snapshot = new RecoveryPoint.Snapshot(source.getRecoveryPointUri() + "/"
                    + volume.getStorageId() + "/" + volume.getStorageVolumeId());
            snapshot.setVolumeName(volume.getName());
            snapshot.setVolumeId(volume.getStorageVolumeId());
            snapshot.setStorageType(volume.getStorageType());
            snapshot.setStorageVolumeType(volume.getStorageVolumeType());
            snapshot.setStorageId(volume.getStorageId());
            snapshot.setStorageServerId(volume.getStorageServerId());
            switch(volume.getType()) {
            case BLOCK:
                snapshot.setType(RecoveryPoint.Snapshot.Type.VMFS);
                break;
            case NFS:
            case FILE:
                snapshot.setType(RecoveryPoint.Snapshot.Type.NFS);
                break;
            case CIFS:
                snapshot.setType(RecoveryPoint.Snapshot.Type.CIFS);
                break;
            default:
                break;
            }
            RecoveryPoint.Snapshot.Target target = new  RecoveryPoint.Snapshot.Target();
                target.setName("");
                target.setVersionId(null);
                target.setVolumeName(snapshot.getVolumeName());
                target.setVolumeId(snapshot.getVolumeId());
                target.setStorageId(snapshot.getStorageId());                
                target.setStorageServerId(snapshot.getStorageServerId());
                target.setCopyType("SNAPSHOT", 0);
                target.setStorageType(snapshot.getStorageType());
                target.setStorageVolumeType(snapshot.getStorageVolumeType());
                target.setTemporary(true);
                snapshot.addPossibleTarget(target);
            snapshots.add(snapshot);
        }
        RecoveryPoint rp = new RecoveryPoint(source.getRecoveryPointUri());
        rp.setUuid(source.getRecoveryPointUri());
        rp.setSnapshots(snapshots);
        rp.setTemporary(true);
        return rp;
    }

    /**
     * The first temporary recovery point is the base; a later snapshot is appended only when no
     * base snapshot has the same volume and storage server, so only the base's URI and flags
     * survive. Example: bases [v1], next [v1, v2] gives [v1, v2]. An empty list adds nothing.
     */
    private void combineTemporaryRecoveryPoints(List<RecoveryPoint> tempRps) {
        RecoveryPoint rp = null;
        for(RecoveryPoint tempRp: tempRps) {
            if(rp == null) {
                rp = tempRp;
                continue;
            }
            for(RecoveryPoint.Snapshot tempSnapshot: tempRp.getSnapshots()) {
                boolean isFound = false;
                for(RecoveryPoint.Snapshot snapshot: rp.getSnapshots()) {
                    if(Util.isSameVolume(snapshot.getVolumeId(), tempSnapshot.getVolumeId()) &&
                            Util.isSameStorageServer(snapshot.getStorageId(), snapshot.getStorageServerId(),
                                        tempSnapshot.getStorageId(), tempSnapshot.getStorageServerId())) {
                        isFound = true;
                        break;
                    }
                }
                if(! isFound) {
                    rp.getSnapshots().add(tempSnapshot);
                }
            }
        }
        if(rp != null) {
            for(RecoveryPoint.Snapshot snapshot: rp.getSnapshots()) {
                dependents.add(snapshot);
            }
            hjc.addRecoveryPoint(rp);
        }
    }

    /**
     * Recovery points are matched by id, not full URI, so differently formed URIs with the same id
     * count together. Each copy is included once by id, on the first mapping whose source volume
     * and storage server match the snapshot.
     */
    List<Catalog.Copy> getCatalogCopies(String rp, RecoveryPoint.Snapshot snapshot) {
        List<Catalog.Copy> catalogCopyList = new ArrayList<Catalog.Copy>();
        Set<String> catalogCopyIds = new HashSet<String>();
        String rpId = RecoveryPoint.getRecoveryPointIdFromUri(rp);
        for(HypervisorJobContext.Source source: allSources) {
            String sourceRpId = RecoveryPoint.getRecoveryPointIdFromUri(source.getRecoveryPointUri());
            if( ! sourceRpId.equals(rpId)){
                continue;
            }
            List<String> copyUris = source.getCopyUris();
            if(copyUris == null || copyUris.isEmpty()){
                continue;
            }
            for (String copyUri: copyUris) {
                Catalog.Copy catalogCopy = catalogCopies.get(copyUri);
                if(catalogCopy == null) {
                    continue;
                }
                if(catalogCopyIds.contains(catalogCopy.getId())) {
                    continue;
                }
                for (Catalog.Copy.Mapping mapping: catalogCopy.getMappings()) {
                    Catalog.Copy.Mapping.MappingItem mappingSource = mapping.getSource();
                    if (Util.isSameVolume(mappingSource.getVolumePk(), snapshot.getVolumeId()) &&
                            Util.isSameStorageServer(mappingSource.getNodeId(), mappingSource.getStorageServerId(),
                                    snapshot.getStorageId(), snapshot.getStorageServerId())) {
                        catalogCopyList.add(catalogCopy);
                        catalogCopyIds.add(catalogCopy.getId());
                        break;
                    }
                }
            }
        }
        return catalogCopyList;
    }

    public void setMessageForLoadTarget() {
        stepLogger.getMessage(LogMessages.INFO_LOADING_TARGETS).toLog().toStatus();
    }

    /**
     * Runs only when the policy names a target. In LDIV mode a proxy host is loaded too; without a
     * proxy target, one is built from the first VM's management server key and original host key.
     */
    protected void loadTarget() {
        if (hjc.isTargetSpecified()) {
            setMessageForLoadTarget();
            PolicySpec.Subpolicy.Destination dest = hjc.getPolicy().getSubpolicy().get(0).getDestination();
            PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
            loadTargetEsx(target.getResourceType(), target.getHref(), target.getUser());
            if (hjc.isLDIV()) {
                PolicySpec.Subpolicy.Destination.Target proxytarget = dest.getProxyTarget();
                if(proxytarget ==  null) {
                    VM vm = hjc.getVMsInOrder().iterator().next(); // assuming VM list cannot be empty
                    String hostKey = vm.getOriginalHypervisorHostKey();
                    String msKey = vm.getHypervisorManagmentServerKey();
                    String proxyUri = "http://localhost:8082/api/hypervisor/" + msKey + "/host/" + hostKey + "?from=recovery";
                    proxytarget = new PolicySpec.Subpolicy.Destination.Target(proxyUri, "host");
                }
                loadTargetEsx(proxytarget.getResourceType(), proxytarget.getHref(), true);
            }
        }
    }

    protected void loadTargetEsx(String type, String href) {
        loadTargetEsx(type, href, false);
    }

    protected void loadTargetEsx(String type, String href, String user) {
        loadTargetEsx(type, href, user, false);
    }

    protected void loadTargetEsx(String type, String href, boolean isProxy) {
                loadTargetEsx(type, href, null, isProxy);
    }

    /**
     * Host gives one primary host with the user; cluster adds every host and makes the first
     * primary; datacenter only sets the datacenter, so no primary host is assigned. Other types
     * load nothing.
     */
    protected void loadTargetEsx(String type, String href, String user, boolean isProxy) {
        Hypervisor primaryHost = null;
        if (type.equalsIgnoreCase("host")) {
            Catalog.HypervisorHost catalogHost = cache.getCatalogObject(href, Catalog.HypervisorHost.class);
            Hypervisor host = new Hypervisor(catalogHost);
            host.setPrimary(true);
            host.setUser(user);
            hjc.addEsxHost(host);
            primaryHost = host;
        } else if (type.equalsIgnoreCase("cluster")) {
            Catalog.HypervisorCluster catalogCluster = cache.getCatalogObject(href, Catalog.HypervisorCluster.class);
            Catalog.HypervisorHosts hosts = cache.getCatalogObject(catalogCluster.getLinks().getHosts(), Catalog.HypervisorHosts.class);
            for(Catalog.HypervisorHost host: hosts.getHosts()) {
                Hypervisor hypervisor = new Hypervisor(host);
                if(primaryHost == null) {
                    hypervisor.setPrimary(true);
                    primaryHost = hypervisor;
                }
                hjc.addEsxHost(hypervisor);
            }
        } else if (type.equalsIgnoreCase("datacenter")) {
                Catalog.Datacenter catalogDatacenter = cache.getCatalogObject(href, Catalog.Datacenter.class);
                Datacenter datacenter = new Datacenter(catalogDatacenter);
                hjc.setDatacenter(datacenter);
        }
        // Every volume-backed object gets the primary host as target, with the proxy flag passed
        // on.
        if(primaryHost != null) {
            for (HypervisorJobContext.VolumeBacked vol : hjc.getVolumes()) {
                vol.setTargetHypervisorUri(primaryHost.getUri(), isProxy);
            }
        }

        // Since && binds tighter than ||, vApps and the management server URI are set for a proxy
        // load in LDIV mode, or for any load outside LDIV.
        if(primaryHost != null && (hjc.isLDIV() && isProxy || !hjc.isLDIV())) {
            for (VmGroup vApp : hjc.getVmGroups()) {
                vApp.getTarget().setHypervisorUri(primaryHost.getUri());
            }
            managementServerUris.add(primaryHost.getManagementServerUri());
        }

        // In LDIV mode the non-proxy host is the remote one, and its management server is marked
        // remote in loadManagementServer.
        if(primaryHost != null && hjc.isLDIV() && ! isProxy) {
            primaryHost.setRemote(true);
            remoteManagementServerUri = primaryHost.getManagementServerUri();
        }
    }

    /**
     * Each collected management server is loaded; with no target or a datacenter target, its hosts
     * not yet in the context are added and assigned in four passes.
     */
    private void loadManagementServer() {
        if(managementServerUris.isEmpty()) {
            return;
        }
        stepLogger.getMessage(LogMessages.INFO_LOADING_VCENTERS).toLog().toStatus();
        for(String managementServerUri : managementServerUris) {
            Catalog.ManagementServer catalogManagementServer =
                        cache.getCatalogObject(managementServerUri, Catalog.ManagementServer.class);
            ManagementServer managementServer = new ManagementServer(catalogManagementServer);
            hjc.addManagementServer(managementServer);

            if (hjc.isTargetSpecified() && !hjc.isTargetIsDatacenter()) {
                continue;
            }

            // add the management server's hosts and assign them as targets
            Catalog.HypervisorHosts hosts =
                    cache.getCatalogObject(catalogManagementServer.getLinks().getHosts(), Catalog.HypervisorHosts.class);
            List<Hypervisor> esxHosts = new ArrayList<Hypervisor>();
            for (Catalog.HypervisorHost host : hosts.getHosts()) {
                Hypervisor esxHost = new Hypervisor(host);
                if (hjc.getEsxHost(esxHost.getUri()) == null) {
                    hjc.addEsxHost(esxHost);
                    esxHosts.add(esxHost);
                }
            }
            // Recorded host-datastore sets come first, then the datastore's own host keys, then VM
            // and attachment targets. Each pass skips items already assigned, so the first host in
            // iteration order wins.
            for (Hypervisor esxHost : esxHosts) {
                setDatastoreHostByTarget(esxHost);
            }
            for (Hypervisor esxHost : esxHosts) {
                setDatastoreHost(esxHost);
            }
            for (Hypervisor esxHost : esxHosts) {
                setVmTargetHost(esxHost);
            }
            for (Hypervisor esxHost : esxHosts) {
                setAttachmentTargetHost(esxHost);
            }
        }

        // mark the remote management server used for the proxy
        if (remoteManagementServerUri != null) {
            // The remote management server is fetched here if it was not among those already
            // loaded.
            ManagementServer remoteManagementServer = hjc.getManagementServer(remoteManagementServerUri);
            if (remoteManagementServer == null) {
                Catalog.ManagementServer catalogRemoteManagementServer =
                            cache.getCatalogObject(remoteManagementServerUri, Catalog.ManagementServer.class);
                remoteManagementServer = new ManagementServer(catalogRemoteManagementServer);
                hjc.addManagementServer(remoteManagementServer);
            }
            remoteManagementServer.setRemote(true);
        }
    }

    /**
     * A datastore still without a host takes this one when the host's recorded datastore set
     * contains it; any host that receives work becomes primary.
     */
    private void setDatastoreHostByTarget(Hypervisor hypervisor) {
        for (Datastore ds : hjc.getDatastores()) {
            if (ds.getTarget().getHypervisorUri() != null) {
                continue;
            }
            Set<String> datastoreUris = targetHostKeyDatastoreUris.get(hypervisor.getHypervisorHostKey());
            if (datastoreUris != null && datastoreUris.contains(ds.getUri())) {
                ds.getTarget().setHypervisorUri(hypervisor.getUri());
                hypervisor.setPrimary(true);
            }
        }
    }

    private void setDatastoreHost(Hypervisor hypervisor) {
        for (Datastore ds : hjc.getDatastores()) {
            if (ds.getTarget().getHypervisorUri() != null) {
                continue;
            }
            if (ds.getHypervisorHostKeys().contains(hypervisor.getHypervisorHostKey())) {
                ds.getTarget().setHypervisorUri(hypervisor.getUri());
                hypervisor.setPrimary(true);
            }
        }
    }

    /**
     * A VM is skipped when its target already has a hypervisor key or a datastore; otherwise it
     * takes the host matching its original host key.
     */
    private void setVmTargetHost(Hypervisor hypervisor) {
        for (VM vm : hjc.getVMs()) {
            VM.Target target = vm.getTarget();
            if(target == null) {
                continue;
            }
            if(target.getHypervisorKey() != null || target.getDatastoreUri() != null) {
                continue;
            }
            if(hypervisor.getHypervisorHostKey().equals(vm.getOriginalHypervisorHostKey())) {
                target.setHypervisorKey(hypervisor.getUri());
                hypervisor.setPrimary(true);
            }
        }
    }

    /**
     * Only attachments with a target VM and no target host yet are assigned, matched by original
     * host key.
     */
    private void setAttachmentTargetHost(Hypervisor hypervisor) {
        for (Attachment attachment : hjc.getAttachments()) {
            if (attachment.getTargetVmUri() != null && attachment.getTargetHypervisorUri() == null &&
                    hypervisor.getHypervisorHostKey().equals(attachment.getOriginalHypervisorHostKey())) {
                attachment.setTargetHypervisorUri(hypervisor.getUri());
                hypervisor.setPrimary(true);
            }
        }
    }

    protected void verify() {
        verifyCopies();
        checkStreaming();
    }

    /**
     * For test-mode IV, streaming is switched off in the context instead of failing the job.
     */
    private void checkStreaming() {
        if (hjc.isStreaming() && hjc.isIV() && hjc.isTestModeOnly()) {
            logger.info("Streaming restore option is enabled for test mode IV, disabling streaming restore option.");
            hjc.setStreaming(false);
        }
    }

    /**
     * Every volume of a volume-backed object must have a snapshot in its recovery point; otherwise
     * that dependency is marked failed, and the step does not throw.
     */
    private void verifyCopies() {
        for (HypervisorJobContext.VolumeBacked vb: hjc.getVolumes()) {
            RecoveryPoint rp = hjc.getRecoveryPoint(vb.getRecoveryPointUri());
            List<Volume> volumes = vb.getVolumes();
            if (rp == null || volumes == null || volumes.isEmpty()) { // e.g., filesystem
               continue;
            }
            for (Volume volume : volumes) {
                if (null == rp.getSnapshotByVolume(volume)) {
                    stepLogger.getMessage(LogMessages.ERROR_LOADCATALODATA_NO_COPY_FOR_VOLUME, volume.getName(),
                            volume.getStorageVolumeId(), volume.getStorageServerId()).error().toLog().toStatus();
                    hjc.setDependencyFailed(stepLogger, vb, new HypervisorJobException());
                }
            }
        }
    }

    /**
     * Checks run in order, so app backup wins over CBT, and CBT over SPP offload; example: a CBT,
     * non-app protection gives COPY. Null info gives null.
     */
    public static HypervisorJobContext.Source.ProtectionMethod getProtectionMethod(Catalog.ProtectionInfo pi) {
        if(pi == null) {
            return null;
        } else if(pi.isAppBackup()) {
            return HypervisorJobContext.Source.ProtectionMethod.BLI;
        } else if(pi.isCBT()) {
            return HypervisorJobContext.Source.ProtectionMethod.COPY;
        } else if (pi.isSPPOffload()) {
            return HypervisorJobContext.Source.ProtectionMethod.SPP_OFFLOAD;
        } else {
            return HypervisorJobContext.Source.ProtectionMethod.PRIMARY;
        }
    }

    public void addBackupPathInfoByRecoveryPoint(String depKey, String rpUri, Catalog.ProtectionInfo pi) {
        addBackupPathInfo(depKey, rpUri, pi);
    }

    public void addBackupPathInfoForTempSnapshot(String depKey, Catalog.ProtectionInfo pi) {
        addBackupPathInfo(depKey, PROTECTION_TEMP, pi);
    }

    /**
     * A two-level map from dependency key to protection key to a list; infos are appended, so
     * repeated calls keep duplicates. Null key, info or path list adds nothing.
     */
    private void addBackupPathInfo(String depKey, String protectionKey, Catalog.ProtectionInfo pi) {
        if(depKey == null || pi == null || pi.getBackupPathsInfos() == null) {
            return;
        }
        Map<String, List<Catalog.ProtectionInfo.BackupPathsInfo>> protectionBackupPathInfos =
                depProtectionBackupPathInfos.get(depKey);
        if(protectionBackupPathInfos == null) {
            protectionBackupPathInfos = new HashMap<String, List<Catalog.ProtectionInfo.BackupPathsInfo>>();
            depProtectionBackupPathInfos.put(depKey, protectionBackupPathInfos);
        }
        List<Catalog.ProtectionInfo.BackupPathsInfo> backupPathInfos =
                protectionBackupPathInfos.get(protectionKey);
        if(backupPathInfos == null) {
            backupPathInfos = new ArrayList<Catalog.ProtectionInfo.BackupPathsInfo>();
            protectionBackupPathInfos.put(protectionKey, backupPathInfos);
        }
        backupPathInfos.addAll(pi.getBackupPathsInfos());
    }

    /**
     * For each recorded info, the snapshot with the same destination volume pk under its
     * protection key receives every backup path under the dependency key; infos with no matching
     * snapshot are skipped.
     */
    private void setSnapshotFilePaths() {

        // set the backup file paths for the snapshot matching the protection key and the dest storage volume pk
        for(Map.Entry<String, Map<String, List<Catalog.ProtectionInfo.BackupPathsInfo>>> entryDepProtectionBackupPathInfos:
                depProtectionBackupPathInfos.entrySet()) {
            for(Map.Entry<String, List<Catalog.ProtectionInfo.BackupPathsInfo>> entryProtectionBackupPathInfos:
                    entryDepProtectionBackupPathInfos.getValue().entrySet()) {
                for(Catalog.ProtectionInfo.BackupPathsInfo backupPathsInfo: entryProtectionBackupPathInfos.getValue()) {
                    RecoveryPoint.Snapshot snapshot = getSnapshotByDestVolume(
                            hjc, backupPathsInfo.getDestStorageVolumePk(), entryProtectionBackupPathInfos.getKey());
                    if(snapshot == null){
                        continue;
                    }
                    for(String backupPath: backupPathsInfo.getBackupPaths()) {
                        snapshot.addFilePath(entryDepProtectionBackupPathInfos.getKey(), backupPath);
                    }
                }
            }
        }
    }

    /**
     * The protection key is either PROTECTION_TEMP, which searches all context snapshots, or a
     * recovery point URI; an unknown recovery point gives null.
     */
    public static RecoveryPoint.Snapshot getSnapshotByDestVolume(
            HypervisorJobContext hjc, String destStorageVolumePk, String protection) {
        List<RecoveryPoint.Snapshot> snapshots;
        if(PROTECTION_TEMP.equals(protection)) {
            snapshots = hjc.getSnapshots();
        } else {
            RecoveryPoint rp = hjc.getRecoveryPoint(protection);
            if(rp == null) {
                return null;
            }
            snapshots = rp.getSnapshots();
        }
        return getSnapshotByDestVolume(snapshots, destStorageVolumePk, protection);
    }

    /**
     * Returns the first snapshot whose volume pk equals the given pk; for temporary protection it
     * must also have a temporary target. A null pk gives null.
     */
    public static RecoveryPoint.Snapshot getSnapshotByDestVolume(
            List<RecoveryPoint.Snapshot> snapshots,
            String destStorageVolumePk, String protection) {
        if(destStorageVolumePk == null) {
            return null;
        }
        for(RecoveryPoint.Snapshot snapshot: snapshots) {
            if(! destStorageVolumePk.equals(snapshot.getVolumePk())) {
                continue;
            }
            if(PROTECTION_TEMP.equals(protection) && (snapshot.getTarget() == null || ! snapshot.getTarget().isTemporary()) ) {
                continue;
            }
            return snapshot;
        }
        return null;
    }

    /**
     * Always true here; only decides whether the loading status messages are logged.
     */
    public boolean isHypervisor() {
        return true;
    }

    /**
     * True only when the first subpolicy's sourceType in the job session's policy snapshot equals
     * "snapshot" exactly, case-sensitive.
     */
    public boolean isSnapshot() {
        if(getJobsessionContext() != null) {
            Map<String, Object> map = getJobsessionContext().getPolicySnapshot().getSpec();
            if (map.get("subpolicy") != null) {
                ArrayList<Object> list = (ArrayList<Object>) map.get("subpolicy");
                if (list.get(0) != null) {
                    Map<String, Object> subpolicy = (Map<String, Object>) list.get(0);
                    if (subpolicy.get("sourceType") != null) {
                        return (subpolicy.get("sourceType").equals("snapshot")) ? true : false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Jackson converts the whole source to a map on every call, and the answer is whether its
     * objectStorageInfo property is non-null.
     */
    public boolean isObjectStorage(HypervisorJobContext.Source source) {
       ObjectMapper om = new ObjectMapper();
       Map<String, Object> src = om.convertValue(source, Map.class);
       if(src.get("objectStorageInfo") != null) {
           return true;
       }
       return false;
    }

    /**
     * Registers the job and the resource only if missing, sets resource pk and a PENDING status
     * only when unset, and always overwrites the type and the given property. Any exception is
     * logged at info and, if the observer was obtained, stored as the resource message instead of
     * propagating.
     */
    public void initializeObserverAndSetProperty(String jobSessionId, String jobId, String resourcePk, String  propertyName, String propertyValue) {
        ResourceSummaryObserver vmSummaryObserver = null;
        try {
            String jobKey = jobObserverHandler.getJobPKForObserverService(jobId, jobSessionId);
            if(!jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {
                jobObserverHandler.registerJobOnResourceSummaryObserver(jobKey);
            }
            vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);
            if(!vmSummaryObserver.isResourceSummaryInfoRegistered(resourcePk)) {
                vmSummaryObserver.registerResourceSummaryInfo(resourcePk);
            }

            if (vmSummaryObserver != null) {
                if(vmSummaryObserver.getResourceSummaryInfo(resourcePk).getResourcePk() == null) {
                    vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_RESOURCEPK, resourcePk);
                }
                if(vmSummaryObserver.getResourceSummaryInfo(resourcePk).getSummaryStatus()==null) {
                    vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.PENDING.toString());
                }
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk,JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_TYPE, JobObserverConstants.SUMMARY_TYPE_HYPERVISORVM);
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk, propertyName, propertyValue);
            }
        }catch (Exception e) {
            if (vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, e.getLocalizedMessage());
            }
            logger.info("fail to initialize resource summary observer and set property. error=", e);
        }
    }
}
