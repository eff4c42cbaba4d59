/*
 * Picks a backup proxy for a VM and returns it as JSON or as a VadpProxyInfo. The public
 * getProxyForVM hands the request to the injected ProxyAllocator and then checks the returned
 * candidate's version. getCandidateProxy routes a selection URL to one of three paths: a specific
 * proxy, a site, or the default site. Proxy lists come from REST GETs against the local API.
 * Candidates are filtered by site, reachability, VM-group support and hotadd eligibility, then
 * ranked by fewest tasks, most free cores and most memory. Two pieces of state are shared between
 * calls: proxyAllocation, guarded by the class lock, and the hotadd reservation lists, guarded by
 * proxyLock.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.impl.proxy;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyUpdater;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyCandidateException;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyCandidateNotFoundException;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyGetRunningVadpProxiesException;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyJobCancelledException;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyNoEnabledForSiteException;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyNoProxyAvailableException;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyNoProxyAvailableHotaddException;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyNotFoundException;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyUnavailableException;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.VadpProxyRestClient;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.VadpProxyUtils;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VdiskInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VmInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBLogMarker;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.PostConstruct;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

public class VadpProxyMicroService  {
    /**
     * parseInstanceInteral keeps only registry instances whose app field equals this name,
     * ignoring case.
     */
    private static String vmdkbackupServiceAppName = "vmdkbackup.vadpproxy";
    private static final Logger logger = LoggerFactory.getLogger(VadpProxyMicroService.class);
    /**
     * One static mapper shared by every instance. getAllRunningMicroServices and
     * getProxyInfoFromCandidate switch off FAIL_ON_UNKNOWN_PROPERTIES on it, so that setting stays
     * in force for every later read through this mapper.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    private static final String LOCALSERVER = "localhost";
    private static final String LOCALSCHEMA = "http";
    private static final int    LOCALPORT  = 8082;


    /**
     * getSystem appends this as a path segment, so a proxy URL u is queried at u/system.
     */
    private static final String VADP_PROXY_API_URI_SYSTEM   = "system";

    @Autowired
    private VadpProxyRestClient vadpProxyRestClient;

    @Autowired
    private         ProxyAllocator proxyAllocator;

    /**
     * Decides through isHotaddonly whether a VM may be backed up only by hotadd. That choice
     * switches both selection methods between the hotadd-only and the general ranking paths.
     */
    @Autowired
    private VadpProxyUtils vadpProxyUtils = null;

    // initialize to full localhost url.
    private String vadpSchema = LOCALSCHEMA;
    private String vadpServer = LOCALSERVER;
    private String vadpPort   = LOCALPORT+"";
    private String vadpEndpoint     = "/api/vadp";

    private String siteSchema       = LOCALSCHEMA;
    private String siteServer       = LOCALSERVER;
    private String sitePort         = LOCALPORT+"";
    private String siteEndpoint     = "/api/site";

    /**
     * Trimmed and parsed as an int by both selection loops. Zero, or a value that fails to parse,
     * makes the loop wait with no limit. Any other value caps the number of loop passes, and each
     * pass sleeps 10 to 19 seconds.
     */
    @Value("${vadp.proxy.proxywaittime}")
    private String waitTimeInMinutes;

    /**
     * When true, a proxy's task count is the number of disks recorded in proxyAllocation, not the
     * worker info the proxy reports. The chosen VM is also added to proxyAllocation under the
     * candidate's host name.
     */
    @Value("${vadp.proxy.internaltracking}")
    private boolean internalProxyTracking;

    /**
     * getBestCandidate puts the local-to-storage candidate ahead of hotadd only when this value is
     * strictly lower than proxyPriorityHotadd. With 1 and 2 the local candidate wins; with 2 and
     * 1, or with equal values, hotadd candidates are tried first.
     */
    @Value("${vadp.proxy.priority.localtovsnap}")
    private int proxyPriorityLocalToVsnap;

    @Value("${vadp.proxy.priority.hotadd}")
    protected int proxyPriorityHotadd;

    /**
     * Expiry for pending reservation entries, converted to milliseconds as mins * 60 * 1000. For
     * example, 30 gives 1,800,000 ms, and an entry whose lastUpdated is older than that is purged.
     */
    @Value("${vadp.proxy.hotaddonly.reserve.mins}")
    protected int proxyHotaddonlyReserveMins;

    /**
     * Instance lock that holds the capacity check, the reservation bookkeeping and the allocation
     * step of one selection together. This keeps two concurrent selections from taking the same
     * last free core.
     */
    private Object proxyLock = new Object();

    /**
     * Concurrency handed to generateWorkerInfoVadp, and printed in the warning, when a proxy
     * answers without worker info in getProxyCandidate.
     */
    private int defaultConcurrent;

    /**
     * Runs after injection and logs the resolved settings and the injected REST client, so a
     * misconfigured property shows up in the log.
     */
    @PostConstruct
    public void init()
    {
        logger.info("PostConstruct MS internalProxyTracking: " + internalProxyTracking);
        logger.info("PostConstruct MS proxyPriorityLocalToVsnap: " + proxyPriorityLocalToVsnap);
        logger.info("PostConstruct MS proxyPriorityHotadd: " + proxyPriorityHotadd);
        logger.info("PostConstruct MS vadpProxyRestClient: " + vadpProxyRestClient);
    }

    /**
     * Entry in the hotadd and non-hotadd waiting lists. Identity is uuid plus jobSessionId, so
     * name and timestamps are ignored by equals. created fixes the VM's place in the waiting order
     * across refreshes; lastUpdated drives expiry.
     */
    public class PendingVm {
        String uuid;
        String name;
        String jobSessionId;
        long created;       // in millis seconds
        long lastUpdated;

        PendingVm(String uuid, String name, String jobSessionId) {
            this.uuid = uuid;
            this.name = name;
            this.jobSessionId = jobSessionId;
            this.created = System.currentTimeMillis();
            this.lastUpdated = System.currentTimeMillis();
        }
        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
        public String getJobSessionId() {
            return jobSessionId;
        }

        public void setJobSessionId(String jobSessionId) {
            this.jobSessionId = jobSessionId;
        }

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public long getLastUpdated() {
            return lastUpdated;
        }

        public void setLastUpdated(long lastUpdated) {
            this.lastUpdated = lastUpdated;
        }

        /**
         * True only when this entry's uuid and jobSessionId are both non-null and equal the other
         * entry's. An entry with a null uuid or job id is not equal even to itself, so contains
         * and indexOf cannot find it and each registration adds a new copy.
         */
        @Override public boolean equals(Object o) {
            if (!(o == null || !(o instanceof PendingVm))) {
                PendingVm vm = (PendingVm)o;
                if (this.uuid != null &&
                        this.jobSessionId != null &&
                        this.uuid.equals(vm.getUuid()) &&
                        this.jobSessionId.equals(vm.getJobSessionId()))
                    return true;
                else
                    return false;
            }
            return false;
        }

        /**
         * Adds the two field hashes and then adds 31, so equal entries get equal hashes. Swapping
         * uuid and job id also yields the same hash, which only costs bucket spread.
         */
        @Override public int hashCode() {
            int prime = 31;
            int result = 1;
            result = prime * result + ((uuid == null) ? 0 : uuid.hashCode()) +
                    ((jobSessionId == null) ? 0 : jobSessionId.hashCode());
            return result;
        }
    }
    /**
     * Maps a proxy's homePageUrl to true when its version is at least the local proxy's version.
     * Only true is ever stored here, so a missing key is what getProxyCandidate treats as an
     * outdated proxy. A synchronized map because it is written outside proxyLock.
     */
    Map<String, Boolean> isUpdateToDate = Collections.synchronizedMap(new HashMap<>());

    /**
     * Key is host name of VADP Proxy. Value is set of VMs that are being backed up via VADP proxy
     */
    Map<String,Set<VmInfo>> proxyAllocation = new HashMap<>();

    /**
     * Keyed by candidate id. Lists hotadd-only VMs that found no free eligible proxy, so later
     * non-hotadd VMs are kept off those proxies until the entries are removed or expire. Plain
     * HashMap, touched only inside proxyLock.
     */
    private Map<String, List<PendingVm>> pendingHotaddVmsPerProxy = new HashMap<>();

    /**
     * Non-hotadd VMs that are waiting because reserved proxies were excluded. Their created time
     * is compared with hotadd entries to decide who came first.
     */
    private List<PendingVm> pendingNonHotaddVms = new ArrayList<>();

    /**
     * One entry of the "enabled" array of the vadp endpoint; siteName is what
     * getEnabledVadpProxies matches on, and ipAddr is its map key.
     */
    public class RegisteredProxy {
        String ipAddr;
        String siteId;
        String siteName;
        String displayName;
        String state;
        String version;
        boolean isLocal;

        RegisteredProxy(String ipAddr, String siteId, String siteName, String displayName, String state, String version, boolean isLocal) {
            this.ipAddr = ipAddr;
            this.siteId = siteId;
            this.siteName = siteName;
            this.displayName = displayName;
            this.state = state;
            this.version = version;
            this.isLocal = isLocal;
        }
        public String getIpAddr() {
            return ipAddr;
        }
        public String getSiteId() {
            return siteId;
        }
        public String getSiteName() {
            return siteName;
        }
        public String getDisplayName() {
            return displayName;
        }
        public String getState() {
            return state;
        }
        public String getVersion() {
            return version;
        }
        public boolean isLocal() {
            return isLocal;
        }
    }

    /**
     * Dotted version parsed into four ints that default to 10.1.1.0. For example, "10.1.4" gives
     * 10,1,4,0 and null gives 10.1.1.0. On a bad part, parsing stops and the parts before it keep
     * their values: "11.2.x" gives 11,2,1,0.
     */
    public static class ProxyVersion {
        int major = 10;
        int minor = 1;
        int maintenance = 1;
        int build = 0;

        public ProxyVersion(String versionStr) {
            if (versionStr == null || versionStr.isEmpty()) {
                // assume current version
                return;
            }
            try
            {
                String[] version = versionStr.split("\\.");
                if (version.length > 0)
                    major = Integer.parseInt(version[0]);
                if (version.length > 1)
                    minor = Integer.parseInt(version[1]);
                if (version.length > 2)
                    maintenance = Integer.parseInt(version[2]);
                if (version.length > 3)
                    build = Integer.parseInt(version[3]);
            }
            catch (Exception e)
            {
                logger.info(String.format("Invalid proxy version: %s. Exception: %s", versionStr, e.getMessage()));
            }
        }


        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getMaintenance() {
            return maintenance;
        }

        public int getBuild() {
            return build;
        }
    }


    private static boolean isUrlPath(String stringUrl, String path) {
        if (stringUrl == null || stringUrl.isEmpty())
            return false;

        try {
            URL url = new URL(stringUrl);
            if(url.getPath().contains(path))
            {
                return true;
            }
        } catch (MalformedURLException e) {
            logger.info(e.getMessage());
            return false;
        }

        return false;
    }

    private static String convertLocalhostHttpUri(String url, String schema, String server, int port)
    {
        try {
            URI originalUri = new URI(url);
            URI newUri = new URI(schema, originalUri.getUserInfo(), server, port, originalUri.getPath(),
                    originalUri.getQuery(), originalUri.getFragment());
            return newUri.toString();
        } catch (URISyntaxException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.EXCEPTION_CONVERTING_LOCALHOST, url, e.getMessage());
            return url;
        }
    }

    /**
     * GET through the SPP rest client for the given href. Any exception is logged and turned into
     * a null result, which every caller here treats as failure.
     */
    protected String issueGetRestTemplate(String url, String sessionId)
    {
        VadpProxyRestClient.CallSPP restClientCall =
                vadpProxyRestClient.createRestClientCallWithHrefSPP(url);

        try {
            ResponseEntity<String> result = restClientCall.execute(HttpMethod.GET, String.class);

            return result.getBody();
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ISSUEGETRESTTEMPLATE, e.getMessage());
        }

        return null;
    }

    /**
     * Rewrites the URL to the local endpoint only when asked, then delegates to the two-argument
     * form.
     */
    public String getProxyName(String proxyUrl, String sessionId, boolean updateLocalhostUrl) {
        String updatedProxyUrl;
        if (!updateLocalhostUrl)
            updatedProxyUrl = proxyUrl;
        else
            updatedProxyUrl = convertLocalhostHttpUri(proxyUrl, LOCALSCHEMA, LOCALSERVER, LOCALPORT);

        return getProxyName(updatedProxyUrl, sessionId);
    }

    /**
     * A missing response becomes VadpProxyCandidateNotFoundException carrying the URL. A response
     * without displayName yields an empty string rather than an error.
     */
    public String getProxyName(String vadpUrl, String sessionId) {

        String response = issueGetRestTemplate(vadpUrl, sessionId);

        if (response == null) {
            String message =  String.format ("VM has a specific proxy selected in the options page however the proxy with url (%s) cannot be found",
                    vadpUrl);
            throw new VadpProxyCandidateNotFoundException(vadpUrl, message);
        }

        JSONObject proxy = JSONObject.fromObject(response);

        if (!proxy.containsKey("displayName"))
            return "";

        return proxy.getString("displayName");
    }

    public String getSiteName(String siteUrl, String sessionId, boolean updateLocalhostUrl) {
        String updatedSiteUrl;

        if (!updateLocalhostUrl)
            updatedSiteUrl = siteUrl;
        else
            updatedSiteUrl = convertLocalhostHttpUri(siteUrl, LOCALSCHEMA, LOCALSERVER, LOCALPORT);

        return getSiteName(updatedSiteUrl, sessionId);
    }

    /**
     * Unlike getProxyName, both a failed GET and a missing name field throw
     * VadpProxyCandidateException, so the caller never receives an empty site name from here.
     */
    public String getSiteName(String siteUrl, String sessionId) {

        String response = issueGetRestTemplate(siteUrl, sessionId);

        if (response == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_GET_URL, siteUrl);
            throw new VadpProxyCandidateException();
        }

        JSONObject site = JSONObject.fromObject(response);

        if (!site.containsKey("name")) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_GET_SITE_RESPONSE, siteUrl);
            throw new VadpProxyCandidateException();
        }

        return site.getString("name");
    }

    public static boolean isSiteUrl(String url) {
        return isUrlPath(url, "api/site");
    }

    /**
     * Gets the site's candidates (this throws if there are none) and drops those without VM-group
     * support when the VM belongs to a group. It then asks each remaining proxy for its worker
     * info. Proxies whose call throws are left out, so the result can be empty even though the
     * site has enabled proxies.
     */
    protected Collection<Candidate> candidatesBySiteSelection(String siteName, String sessionId, VmInfo vmInfo) {
        String vmName = "";
        try {
            vmName = vmInfo.getVmName();
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMIN_VM_NAME, e.getMessage());
            // Placeholder keeps the log lines below working when the VM name cannot be read.
            vmName = "<Unknown";
        }
        Collection<Candidate> microServices = getCandidateMicroServices(siteName, sessionId);

        String vmGroupId = vmInfo.getVmGroupId();
        if (vmGroupId != null) {
            microServices = filterOutNonVmGroupCandidates(microServices);
        }
        List<Candidate> reachableCandidates = new ArrayList<>();
        for(Candidate c: microServices) {
            try
            {
                /* fetch the worker info from the proxy. */
                c.setWorkerInfoFromUrl(vadpProxyRestClient.getRestClientFactory());
                reachableCandidates.add(c);
            }
            catch (Exception e)
            {
                /* proxy is unreachable, filter it out */
                logger.info(String.format("Proxy %s is removed from candidates list for VM %s, site %s. Failed to get response from %s", c.getDisplayName(), vmName, siteName, c.getUrl()));
            }
        }

        return reachableCandidates;
    }

    /**
     * Returns null, not an empty list, when there are no enabled proxies and the local proxy is
     * disabled; otherwise it keeps each candidate that the single-candidate overload accepts.
     */
    private List<Candidate> process(Collection<Candidate> microservices, Map<String, RegisteredProxy> enabledList, boolean localVadpEnabled) {
        List<Candidate> retVal = new ArrayList<>();

        if ((enabledList == null || enabledList.isEmpty()) && !localVadpEnabled)
            return null;

        for(Candidate ms: microservices) {
            Candidate t = process(ms, enabledList, localVadpEnabled);
            if (t != null)
                retVal.add(t);
        }

        return retVal;
    }

    private Candidate process(Candidate microService, Map<String, RegisteredProxy> enabledList, boolean localVadpEnabled) {
        // The local proxy is accepted without an IP lookup when enabled. Every other candidate
        // must appear in enabledList by IP, and it then takes that entry's site id.
        if (microService.isLocal && localVadpEnabled)
        {
            return microService;
        }

        RegisteredProxy enabled = enabledList.get(microService.getIpAddr());
        if (enabled == null)
            return null;

        microService.setSiteId(enabled.siteId);
        return microService;
    }

    /**
     * Fetches all running proxies, with up to three tries and 60 s sleeps between them. The third
     * failure becomes VadpProxyGetRunningVadpProxiesException. The result keeps proxies whose site
     * name equals siteName exactly, including case; an empty result throws
     * VadpProxyNoEnabledForSiteException.
     */
    private Collection<Candidate> getCandidateMicroServices(String siteName, String sessionId) {
        Collection<Candidate> microServices = new ArrayList<>();
        Collection<Candidate> allMicroServices = null;

        // Sleeping happens only between tries, so a total failure costs at most two one-minute
        // pauses.
        int maxTries = 3, sleepTime=1*60*1000;

        for (int i=0; i < maxTries; i++) {
            try {
                allMicroServices = getAllRunningMicroServices(sessionId);
                break;
            } catch (Exception e) {
                if ((i + 1) == maxTries) {
                    logger.error(e.getMessage(), e);
                    throw new VadpProxyGetRunningVadpProxiesException();
                }

                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ex) {
                }

                logger.info("Retry to get vadp proxies for site: " + siteName + ", retrying " + (i + 1)+ "/" + (maxTries-1));
            }
        }

        for (Candidate microService: allMicroServices) {
            // Case-sensitive site match, unlike the equalsIgnoreCase used in
            // getEnabledVadpProxies.
            if (microService.getSiteName() != null && microService.getSiteName().equals(siteName))
                microServices.add(microService);
        }

        logger.info(String.format("Found %s enabled VADP proxies for site %s", microServices.size(), siteName));

        if (microServices.isEmpty()) {
            // throw an exception so that the job ends with an exception
            throw new VadpProxyNoEnabledForSiteException(siteName);
        }

        return microServices;
    }

    /**
     * Fills retVal with the site's non-local proxies, keyed by IP. The return value reports
     * whether the local proxy is enabled, not whether anything was found. The two early exits
     * return false even when the local proxy is registered.
     */
    protected boolean getEnabledVadpProxies(Map<String, RegisteredProxy> retVal, String siteName, String sessionId) {
        List<RegisteredProxy> enabled = getRegisteredVadpProxies(sessionId);
        boolean localVadpEnabled = false;

        if (enabled.isEmpty()) {
            logger.info("No enabled VADP proxies found.");
            return false;
        }

        if (siteName == null || siteName.isEmpty()) {
            logger.info("Invalid site name.  No VADP proxies found");
            return false;
        }

        for (RegisteredProxy p: enabled) {
            // The local proxy is never added to retVal; it only sets the flag, whatever its site.
            if (p.isLocal) {
                localVadpEnabled = true;
                continue;
            }

            if (siteName.equalsIgnoreCase(p.siteName)) {
                retVal.put(p.ipAddr, p);
            }
        }
        logger.info(String.format("Found %s enabled VADP proxies for site %s", retVal.size(), siteName));

        return localVadpEnabled;
    }

    /* get all VADP ms proxies', including local vadp proxy. */

    protected List<RegisteredProxy> getRegisteredVadpProxies(String sessionId) {
        List<RegisteredProxy> retVal = new ArrayList<>();

        Call restClientCall =
                vadpProxyRestClient.createRestClientCall(vadpSchema, vadpServer, vadpPort, vadpEndpoint);

        ResponseEntity<String> result = restClientCall.execute(HttpMethod.GET, String.class);
        String response = result.getBody();

        // Only the "enabled" array is read. getString throws when ipAddr, siteId, siteName,
        // displayName or state is absent, while version and isLocal fall back to "" and false.
        JSONArray vadps = JSONObject.fromObject(response).getJSONArray("enabled");

        for (int i = 0; i < vadps.size(); i++) {
            JSONObject vadp = vadps.getJSONObject(i);
            retVal.add(new RegisteredProxy(
                    vadp.getString("ipAddr"),
                    vadp.getString("siteId"),
                    vadp.getString("siteName"),
                    vadp.getString("displayName"),
                    vadp.getString("state"),
                    vadp.optString("version", ""),
                    vadp.optBoolean("isLocal", false)
                    ));
        }

        return retVal;
    }


    /* get all enabled VADP ms proxies, including local vadp
     * This will issue an REST get and keep only the proxies in ENABLED state.
     */
    protected Collection<Candidate> getAllRunningMicroServices(String sessionId) throws JsonProcessingException, IOException {
        // Timed so the log shows how long the GET against the local vadp endpoint took.
        long startTime = System.currentTimeMillis();

        VadpProxyRestClient.CallSPP restClientCall =
                vadpProxyRestClient.createRestClientCallSPP(vadpSchema, vadpServer, vadpPort, vadpEndpoint);

        ResponseEntity<String> result = restClientCall.execute(HttpMethod.GET, String.class);

        String response = result.getBody();

        long endTime = System.currentTimeMillis();

        logger.info(String.format("GET %s took %s msecs", restClientCall.getUrl(), endTime - startTime));

        /* split the "all" vadps from "enabled", we only need the enabled ones,
         * we can either unmarshall them here.
         */

        /* all */
        JSONObject jsonResponse = JSONObject.fromObject(response);

        /* enabled */
        if (!jsonResponse.containsKey("enabled"))
            return new ArrayList<>();

        // The "enabled" array is taken back out as a JSON string so Jackson can bind it straight
        // to Candidate objects.
        String vadpsStr = jsonResponse.getString("enabled");

        /* unmarshall */
        mapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
        List<Candidate> allMicroServices = new ArrayList<>();
        List<Candidate> allEnabledMicroServices = null;
        try{
            // Any binding failure is rethrown as XSBException with the parser message.
            allEnabledMicroServices = mapper.readValue(vadpsStr, new TypeReference<List<Candidate>>() {});
        }catch (Exception e){
            throw new XSBException(e.getMessage());
        }
        if(allEnabledMicroServices == null){
            return allMicroServices;
        }
        // A proxy whose version is equal to or greater than the local proxy's version is considered up to date
        Candidate.VersionInfo latestVersion = Candidate.VersionInfo.NULL_VERSION;
        // The local candidate sets latestVersion even when its state is not ENABLED, because that
        // check comes before the state filter. Only ENABLED candidates are returned, and a
        // positive port or secure port marks that port enabled.
        for(Candidate candidate: allEnabledMicroServices){
            if(candidate.isLocal){
                latestVersion = candidate.getVersionInfo();
            }
            if (!"ENABLED".equalsIgnoreCase(candidate.getState())) {
                continue;
            }
            if(candidate.getPort() > 0){
                candidate.setPortEnabled(true);
            }
            if(candidate.getSecurePort() > 0){
                candidate.setSecurePortEnabled(true);
            }
            allMicroServices.add(candidate);
        }
        // Runs over every deserialized candidate, including non-enabled ones. Each proxy whose
        // version compares at or above the local proxy's is recorded as up to date under its
        // homePageUrl.
        for(Candidate candidate: allEnabledMicroServices){
            if(candidate.getVersionInfo().compare(latestVersion) >= 0) {
                isUpdateToDate.put(candidate.getHomePageUrl(), true);
            }
        }


        logger.info("Running microServices ...");
        for (Candidate microService: allMicroServices) {
            // Logging is wrapped so that a failing getter cannot stop the list from being
            // returned.
            try{
                logger.info(String.format("microService {%s}, hostname {%s}, ip {%s}, url {%s}, version {%s}, site {%s}",
                        microService.getDisplayName(), microService.getHostName(), microService.getIpAddr(), microService.getUrl(), microService.getVersion(), microService.getSiteName()));

            }catch(Exception e){

            }
        }
        return allMicroServices;
    }

    public static boolean isVadpUrl(String url) {
        return isUrlPath(url, "api/vadp");
    }

    public VadpProxyInfo getProxyForVM(VmInfo vmInfo, String selectionUrl, String sessionId,
                                       VadpProxyUpdater updater, String jobSessionId)
    {
        // Passes no proxy inventory, so the allocator receives an empty list and hotadd and
        // local-to-storage checks find no matches.
        JSONObject candidate =  getProxyForVM(vmInfo, selectionUrl, null, sessionId, updater, jobSessionId);

        VadpProxyInfo vadpProxyInfo = getProxyInfoFromCandidate(candidate);
        // Tags the result with the VM it was chosen for, so callers can link the proxy back to the
        // VM.
        vadpProxyInfo.setVmUniqueId(vmInfo.getVmUniqueId());

        return vadpProxyInfo;
    }

    /**
     * Requires a selection URL, asks the allocator for a candidate, and rejects proxies older than
     * 10.1.4. It logs where the VM runs and checks the host name against DNS. When internal
     * tracking is on, any failure after selection first undoes the VM's allocation on that proxy
     * and then rethrows.
     */
    public JSONObject getProxyForVM(VmInfo vmInfo, String selectionUrl, List<Map<String, Object>> vadpProxies, String sessionId,
                                    VadpProxyUpdater updater, String jobSessionId) {

        if (selectionUrl == null || selectionUrl.isEmpty())
            throw new XSBException("Proxy selectionUrl cannot be null or empty");

        long startSelection = System.currentTimeMillis();

        if(vadpProxies == null)
            vadpProxies = new ArrayList<>();


        JSONObject candidate = proxyAllocator.getCandidateProxy(selectionUrl, vadpProxies, sessionId, updater, vmInfo, jobSessionId);

        logger.info(String.format("candidate %s for VM %s", candidate.toString(), vmInfo.getVmName()));

        long endTime = System.currentTimeMillis();
        long duration = (endTime - startSelection);

        logger.info("proxy selection time for VM "+ vmInfo.getVmName() +" is "+ duration + " msecs");

        try {
            ProxyVersion vadpVersion = getVadpVersion(candidate);

            // Rejects any version below 10.1.4. For example, 9.5 and 10.1.3 fail, while 10.1.4,
            // 10.2.0 and 11.0 pass. A candidate with no version field is read as 10.1.1 and so
            // fails here.
            if (vadpVersion.getMajor() < 10 ||
                    (vadpVersion.getMajor() == 10 && vadpVersion.getMinor() < 1) ||
                    (vadpVersion.getMajor() == 10 && vadpVersion.getMinor() == 1 && vadpVersion.getMaintenance() < 4))
            {
                String ipAddr = getIpAddr(candidate);
                String hostName = getHostName(candidate);
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.VS_VADP_PROXY_SERVER_OUTDATED.toString(), ipAddr, hostName);
                throw new XSBException("The version of remote proxy " + ipAddr + " is outdated.");
            }

            // The local proxy is logged as a warning; a remote proxy is logged as detail and its
            // host name is checked.
            if (getIsLocal(candidate)) {
                LogMessages message = vmInfo.isRestore() ? LogMessages.VS_VADP_RESTORE_PROXY_SERVER_LAUNCH_LOCAL : LogMessages.VS_VADP_PROXY_SERVER_LAUNCH_LOCAL;
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, message, vmInfo.getVmName());
            } else {
                String ipAddr = getIpAddr(candidate);
                String hostName = getHostName(candidate);

                LogMessages message = vmInfo.isRestore() ? LogMessages.VS_VADP_RESTORE_PROXY_SERVER_LAUNCH : LogMessages.VS_VADP_PROXY_SERVER_LAUNCH;
                LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, message, ipAddr, hostName, vmInfo.getVmName());

                // this is best effort to find out if hostname/ip pair indeed have an issue on the dns level
                checkHostName(hostName, ipAddr);
            }

            return candidate;
        }
        catch (Exception e)
        {
            if (internalProxyTracking)
            {
                // Uses the host name because addVMtoProxy records allocations under the
                // candidate's host name.
                removeVMfromProxy(getHostName( candidate), vmInfo);
            }
            throw e;
        }
    }

    /**
     * Resolves hostName and compares it with the candidate's ip when the validator accepts ip. A
     * mismatch is raised as UnknownHostException so both outcomes share one handler. An empty
     * resolvedIp means resolution failed; otherwise the warning names both addresses. Only
     * warnings result; selection continues.
     */
    private void checkHostName(String hostName, String ip) {
        InetAddress address;
        String resolvedIp = "";

        try {
            address = InetAddress.getByName(hostName);

            resolvedIp = address.getHostAddress();

            // hostname resolved to some address, now figure whether consistent wit proxy candidate ip
            IPAddressValidator ipValidator = new IPAddressValidator();
            if (ipValidator.validate(ip) && !resolvedIp.equals(ip)) {
                throw new UnknownHostException();
            }
        }
        catch (UnknownHostException e)
        {
            if (resolvedIp.isEmpty()) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.HOSTNAME_COULD_RESOLVED_DNS, hostName);
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.HOSTNAME_RESOLVED_RESOLVED_PLEASE_CHECK_DNS_ENTRIES_HOST, hostName, ip, resolvedIp);
            }
        }
    }
    /**
     * For the local proxy, returns this machine's usable IPv4 addresses, falling back to the
     * candidate's ipAddr when none are found. For a remote proxy it returns a fixed-size
     * one-element list.
     */
    private List<String> getIps(JSONObject candidate) {
        if (getIsLocal(candidate)) {
            List<String> ips = getAllNonLoopIps();
            if (ips.isEmpty()) {
                ips.add(getIpAddr(candidate));
            }
            return ips;
        } else {
            return Arrays.asList(getIpAddr(candidate));
        }
    }
    private boolean getIsLocal(JSONObject candidate) {
        // An absent local key counts as remote.
        if (candidate.containsKey("local") && candidate.getBoolean("local")) {
            return true;
        }
        return false;
    }

    public String getHostName(JSONObject candidate) {
        // Falls back to ipAddr, which throws VadpProxyNotFoundException when that is missing too.
        if (candidate.containsKey("hostName"))
            return candidate.getString("hostName");
        return getIpAddr(candidate);
    }

    public String getIpAddr(JSONObject candidate) {
        if (candidate.containsKey("ipAddr"))
            return candidate.getString("ipAddr");

        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.VADP_PROXY_CANDIDATE_MISSING_IPADDR_PROPERTY);
        throw new VadpProxyNotFoundException();
    }

    /**
     * A missing version is logged and replaced by 10.1.1, which the check in getProxyForVM treats
     * as outdated.
     */
    public ProxyVersion getVadpVersion(JSONObject candidate) {
        if (candidate.containsKey("version"))
            return new ProxyVersion( candidate.getString("version"));

        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VADP_PROXY_CANDIDATE_MISSING_VERSION_PROPERTY);

        // assume no version means it's older than 10.1.4
        return new ProxyVersion("10.1.1");
    }

    private String getUrl(JSONObject candidate) {
        if (candidate.containsKey("url"))
            return candidate.getString("url");

        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.VADP_PROXY_CANDIDATE_MISSING_URL_PROPERTY);

        throw new VadpProxyNotFoundException();
    }

    /**
     * Returns a new list without the local proxy; the input is left unchanged.
     */
    private Collection<Candidate> getNonLocalProxy(Collection<Candidate> candidates) {
        Collection<Candidate> proxyCandidates = new ArrayList<>();

        for (Candidate c: candidates) {
            if (c.isLocal)
                continue;
            proxyCandidates.add(c);
        }
        return proxyCandidates;
    }

    protected RegisteredProxy getRegisteredVadpProxy(String vadpUrl, String sessionId) {
        // Unlike getRegisteredVadpProxies, this reads a single proxy document at the given URL and
        // throws VadpProxyCandidateException when the GET fails.
        String response = issueGetRestTemplate(vadpUrl, sessionId);

        if (response == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_GET_URL, vadpUrl);
            throw new VadpProxyCandidateException();
        }

        JSONObject vadp = JSONObject.fromObject(response);

        return new RegisteredProxy(
                vadp.getString("ipAddr"),
                vadp.getString("siteId"),
                vadp.getString("siteName"),
                vadp.getString("displayName"),
                vadp.getString("state"),
                vadp.optString("version", ""),
                vadp.optBoolean("isLocal", false)
        );
    }

    /**
     * Tries up to three times to find the running proxy behind a specific proxy URL. If the
     * registered state is ENABLED, it returns the local candidate for a local registration, or the
     * candidate with the same IP, ignoring case. UNREACHABLE and an enabled proxy that is not
     * running both lead to a 60 s retry. Any other state throws at once. Returns null after the
     * third pass; any other error becomes VadpProxyCandidateNotFoundException.
     */
    private Candidate getCandidateMicroService(String vadpUrl, String sessionId, VmInfo vmInfo)
    {
        RegisteredProxy registeredProxy = null;
        Collection<Candidate> allMicroServices = null;
        int maxTries = 3, sleepTime=1*60*1000;

        try {
            for (int i=0; i < maxTries; i++) {
                allMicroServices = getAllRunningMicroServices(sessionId);
                registeredProxy = getRegisteredVadpProxy(vadpUrl, sessionId);

                if (registeredProxy == null) {
                    String message =  String.format("VM (%s) has a specific proxy selected in the options page however the VADP proxy (%s) is not enabled.",
                            vmInfo.getVmName(), vadpUrl);
                    throw new VadpProxyCandidateNotFoundException(vadpUrl, message);
                }

                if (registeredProxy.getState().equalsIgnoreCase("ENABLED")) {
                    for (Candidate microService : allMicroServices) {
                        // A local registration matches the first local candidate without comparing
                        // IPs, since the local proxy's address can differ between the two lists.
                        if (registeredProxy.isLocal && microService.isLocal) {
                            return microService;
                        }

                        if (microService.getIpAddr().equalsIgnoreCase(registeredProxy.getIpAddr())) {
                            return microService;
                        }
                    }
                } else if (!registeredProxy.getState().equalsIgnoreCase("UNREACHABLE")) {
                        String message =  String.format("VM (%s) has a specific proxy selected in the options page however the VADP proxy %s (%s) is not enabled.",
                                vmInfo.getVmName(), registeredProxy.getDisplayName(), registeredProxy.ipAddr);
                        throw new VadpProxyCandidateNotFoundException(vadpUrl, message);
                }

                // Leaves on the last pass without sleeping, so at most two pauses occur.
                if ((i + 1) == maxTries) {
                    break;
                }

                logger.info("Retry to get vadp proxy. vadp:" + vadpUrl + " for vm: "+vmInfo.getVmName()+", retrying " + (i+1) + "/" + (maxTries-1));

                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }

        } catch (VadpProxyCandidateNotFoundException e){
            logger.info(e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            String message =  String.format("VM (%s) has a specific proxy selected in the options page however the proxy with url (%s) cannot be found. Error %s",
                    vmInfo.getVmName(), vadpUrl, e.getMessage());
            throw new VadpProxyCandidateNotFoundException(vadpUrl, message);
        }

        return null;
    }

    /**
     * Resolves a proxy selection URL to a Candidate and fills in its worker info, so callers can
     * read tasks and cores.
     */
    protected Candidate getProxyCandidate(String selectionUrl, String sessionId, VmInfo vmInfo)
    {
        /* given a proxy URL, by proxy selection, find the proxy VDAPProxyMicroService object. */

        // the selection URL of the local proxy may be a localhost http url
        String convertedSelectionUrl = convertLocalhostHttpUri(selectionUrl, LOCALSCHEMA, LOCALSERVER, LOCALPORT);
        // Can take up to about two minutes when the proxy keeps reporting UNREACHABLE.
        Candidate microService = getCandidateMicroService(convertedSelectionUrl, sessionId, vmInfo);

        String vmName = "";
        try {
            vmName = vmInfo.getVmName();
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMIN_VM_NAME, e.getMessage());
            vmName = "<Unknown";
        }


        // Null here means all three passes ended without a match.
        if (microService == null) {
            String message =  String.format("VM: %s - Failed to find proxy with url (%s)", vmInfo.getVmName(), selectionUrl);
            throw new VadpProxyCandidateNotFoundException(selectionUrl, message);
        }

        /* force the microservice to return the vadp metadata */
        try {
            // IOException counts as a proxy that cannot report worker info; it gets default worker
            // info instead of being rejected. Any other exception rejects the proxy.
            microService.setWorkerInfoFromUrl(vadpProxyRestClient.getRestClientFactory());
        }
        catch (IOException e) {
            // The proxy did not return worker info; fall back to the default concurrency.

            if (isUpdateToDate.size() == 0) {
                // Fills isUpdateToDate once if it is still empty, so the version lookup below has
                // data to check.
                try {
                    getAllRunningMicroServices(sessionId);
                }
                catch (Exception ex) {
                    logger.info("Failed to get all running microservice: " + ex.toString());
                }
            }
            // A missing entry means the proxy was not seen as up to date, so the warning suggests
            // an update before the default concurrency is applied.
            Boolean isLatest = isUpdateToDate.get(microService.getHomePageUrl());
            if (isLatest == null) {
                /* no version info recorded for this proxy */
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FINDING_PROXY_VM_DATE_PLEASE_UPDATE_VADP_LATEST_SETTING_DEFAULT_CORES, vmName, microService.getHostName(), defaultConcurrent);
            }
            microService.generateWorkerInfoVadp(defaultConcurrent);

        } catch (Exception e) {
            throw new VadpProxyCandidateNotFoundException(selectionUrl, e.getMessage());
        }

        return microService;
    }


    /**
     * Puts each queued VM's job session id into the MDC before logging, so each line is tagged
     * with that VM's job. The MDC keeps the last id set. Any failure, including a null array, is
     * only logged.
     */
    private void printQueuedVM(ProxyAllocator.ProxyInput[] queuedVMs) {
        try {
            for (ProxyAllocator.ProxyInput queuedVM : queuedVMs) {
                if (queuedVM.getJobSessionId()!=null)
                    MDC.put(XSBLogMarker.JOBSESSIONID.name(), queuedVM.getJobSessionId());

                LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.VADP_REMAINS_IN_QUEUE.toString(), queuedVM.getVmInfo().getVmName());
            }
        } catch (Exception ex) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_PRINT_QUEUED_VMS, ex.getMessage());
        }
    }


    /**
     * Handles a selection that names one specific proxy. The proxy must support VM groups when the
     * VM has a group, and must be hotadd-eligible for hotadd-only VMs. The method then waits until
     * the proxy has a free core, re-fetching it between passes, and returns the proxy serialized
     * to JSON.
     */
    protected JSONObject getCandidateByProxySelection(String selectionUrl, List<Map<String, Object>> vadpProxies, String sessionId,
                                                      VadpProxyUpdater updater, VmInfo vmInfo, ProxyAllocator.ProxyInput[] queuedVMIterator) {
        JSONObject response = null;
        String jobSessionId = null;
        try {
            // Sets the job session id in the MDC so the log lines of this selection carry the job
            // id.
            jobSessionId = String.valueOf(vmInfo.getJobSessionId());
            if (jobSessionId!=null)
                MDC.put(XSBLogMarker.JOBSESSIONID.name(), jobSessionId);
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMINE_JOB_SESSION_ID_VM, vmInfo.getVmName());
        }

        Candidate microService = getProxyCandidate(selectionUrl, sessionId, vmInfo);

        /* check that vmgroupsupport will be used if needed. */
        if (vmInfo.getVmGroupId() != null)
        {
            /* we hae a vm group, need to select an appropriate vadpproxy, */
            if (!hasVmGroupSupport(microService)) {
                /* cannot use selected proxy, it doesn't support groups */
                throw new VadpProxyCandidateNotFoundException(selectionUrl, "No suitable proxy found");
            }
        }
        String vmName = "";
        try {
            vmName = vmInfo.getVmName();
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMIN_VM_NAME, e.getMessage());
            vmName = "<Unknown";
        }
        Collection<Candidate> hotaddCandidates = null;
        // Uses the pre-check form of the hotadd test, which ignores busy state and free SCSI
        // nodes, so a busy but eligible proxy is still accepted and the loop waits for it.
        if (vadpProxyUtils.isHotaddonly(vmInfo)) {
            // the selected proxy must be hotadd eligible for the VM
            hotaddCandidates = this.hotaddEligibleProxies(new ArrayList<Candidate>(Arrays.asList(microService)), vadpProxies, vmInfo);
            if (hotaddCandidates.size() == 0) {
                logger.info(String.format("VADP proxy %s is not hotadd eligible for VM %s, in vcenter %s, using dsMorKeys: %s",
                        microService.getDisplayName(), vmName, vmInfo.getHypervisorManagementServerId(), getVmVMDKDatastoreMorKeys(vmInfo)));
                throw new VadpProxyCandidateNotFoundException("",
                        LogUtil.getMessage(null, LogMessages.VADP_PROXY_CANDIDATE_NOT_FOUND_HOTADD_CLUSTER,
                                selectionUrl, vmName, vmName, ""));
            }
            microService.setTransportModesToUse("hotadd");
        }
        int waitCount   = 0;
        boolean waitIndefinitely = false;
        int waitTimeInMins = 0;
        try{
            waitTimeInMins = Integer.parseInt(waitTimeInMinutes.trim());
        }catch(Exception e){
            logger.info("did not specify wait time");
        }
        // Zero means no limit: the loop then ends only on success, cancellation or an exception.
        if(waitTimeInMins == 0){
            waitIndefinitely = true;
        }

        while(waitCount < waitTimeInMins || waitIndefinitely) {
            // Checked outside the try block, so the cancellation exception reaches the caller
            // directly instead of being turned into a not-found error.
            if (updater.isCancelled()) {
                LogUtil.jobLog(logger, LogUtil.getMessage(null, LogMessages.CANCELLING_PROXY_SELECTION, vmName));
                throw new VadpProxyJobCancelledException();
            }

            try {
                // The comparison against cores and the allocation happen under one lock, so two
                // VMs cannot both take the last free core.
                synchronized (proxyLock) {

                    int taskCount = 0;
                    if(internalProxyTracking)
                    {
                        taskCount = getProxyVMDKCount(microService.getHostName());
                    }
                    else
                    {
                        taskCount = microService.getWorkerInfo().getTasks();
                    }

                    // Free capacity means fewer tasks than cores. For example, with 4 cores and 3
                    // tasks the VM is admitted; with 4 tasks it waits.
                    if(taskCount < microService.getWorkerInfo().getCores()) {
                        if (internalProxyTracking)
                        {
                            addVMtoProxy(microService.getHostName(), vmInfo);
                        }
                        break;
                    }

                    // Logs the busy warning and the queue on passes 0, 10, 20 and so on, not on
                    // every pass.
                    if (waitCount % 10 == 0) {
                        Collection<Candidate> candidates = new ArrayList<>();
                        candidates.add(microService);
                        int totalTaskCount = getTotalTaskCount(candidates);
                        int coreCount = getTotalCores(candidates);

                        logger.info("Requested proxy " + selectionUrl + " is busy processing");
                        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VS_NO_PROXY_BYPROXY_AVAILABLE.toString(), vmName, microService.getHostName(), totalTaskCount, coreCount);
                        printQueuedVM(queuedVMIterator);
                    }
                }
                // Sleeps 10 to 19 seconds after releasing proxyLock.
                Thread.sleep(getRandom(10, 20) * 1000);
                // Re-reads the proxy after the sleep so the next pass sees current tasks and
                // cores. This repeats the REST calls of getProxyCandidate on every pass.
                microService = getProxyCandidate(selectionUrl, sessionId, vmInfo);
                waitCount++;

            } catch(Exception e) {
                // Every failure inside a pass, including an interrupted sleep, ends the selection
                // as VadpProxyCandidateNotFoundException.
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_ERROR, e.getMessage());
                throw new VadpProxyCandidateNotFoundException(selectionUrl, e.getMessage());
            }
        }

        try {
            // Reached by the break once capacity is found, or after the pass limit is used up. In
            // both cases the current candidate is logged and serialized.
            printCandidate(microService, vmName, 0, 0, 0);

            // Serialized with Jackson, then reparsed with json-lib, because callers work with a
            // JSONObject.
            String tempJson = mapper.writeValueAsString(microService);
            response = JSONObject.fromObject(tempJson);

        } catch (JsonProcessingException e) {
            throw new VadpProxyCandidateNotFoundException(selectionUrl, e.getMessage());
        }
        return response;
    }
    /**
     * Routes on the URL path. A path containing api/vadp selects one proxy, and api/site selects a
     * site. Any other non-empty string throws VadpProxyCandidateException. A null or empty URL
     * falls back to the default site.
     */
    public JSONObject getCandidateProxy(String selectionUrl, List<Map<String, Object>> vadpProxies, String sessionId,
                                        VadpProxyUpdater updater, VmInfo vmInfo, ProxyAllocator.ProxyInput[] queuedVMIterator) {
        if (VadpProxyMicroService.isVadpUrl(selectionUrl))
            return getCandidateByProxySelection( selectionUrl, vadpProxies, sessionId, updater, vmInfo, queuedVMIterator);

        if (VadpProxyMicroService.isSiteUrl(selectionUrl))
            return getCandidateProxyBySite(selectionUrl, vadpProxies, sessionId, updater, vmInfo, queuedVMIterator);

        if (selectionUrl != null && !selectionUrl.isEmpty()) {
            throw new VadpProxyCandidateException("Invalid SelectionUrl: " + selectionUrl);
        }

        // default site
        return getProxyByDefaultSiteSelection(vadpProxies, sessionId, updater, vmInfo, queuedVMIterator);
    }

    protected JSONObject getDefaultSiteJSON(String sessionId) {

        String siteUrl = convertLocalhostHttpUri("/api/site", LOCALSCHEMA, LOCALSERVER, LOCALPORT);

        String response = issueGetRestTemplate(siteUrl, sessionId);

        if (response == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_GET_URL, siteUrl);
            throw new VadpProxyCandidateException();
        }

        JSONObject jsonResponse = JSONObject.fromObject(response);

        JSONArray sites = jsonResponse.getJSONArray("sites");

        for (int i = 0; i < sites.size(); i++) {
            JSONObject site = sites.getJSONObject(i);
            if (site.getString("defaultSite").equalsIgnoreCase("true"))
                return site;
        }
        return null;
    }

    /**
     * Returns links.self.href of the default site. A missing site or link path is caught and
     * turned into VadpProxyCandidateException.
     */
    public String getDefaultSiteUrl(String sessionId)
    {
        JSONObject site = getDefaultSiteJSON(sessionId);
        try {
            return site.getJSONObject("links").getJSONObject("self").getString("href");
        } catch(Exception e){
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_FIND_DEFAULT_SITE_URL);
            throw new VadpProxyCandidateException();
        }
    }

    /**
     * Resolves the default site's URL and then follows the same path as an explicit site
     * selection.
     */
    protected JSONObject getProxyByDefaultSiteSelection(List<Map<String, Object>> vadpProxies, String sessionId,
                                                        VadpProxyUpdater updater, VmInfo vmInfo, ProxyAllocator.ProxyInput[] queuedVMIterator) {

        String siteUrl = getDefaultSiteUrl(sessionId);

        return getCandidateProxyBySite(siteUrl, vadpProxies, sessionId, updater, vmInfo, queuedVMIterator);
    }
    /**
     * Logs the chosen proxy's tasks, cores and memory; with internal tracking, the task figure is
     * the recorded disk count. Site totals are appended only when siteCoreCount is positive, so
     * the single-proxy path, which passes zeros, omits them. SiteTasks adds this proxy's tasks to
     * the passed total.
     */
    private void printCandidate(Candidate candidate, String vmName, int siteProxyCount, int siteTaskCount, int siteCoreCount)
    {
        String t = Integer.toString(candidate.getWorkerInfo().getTasks());
        String c = Integer.toString(candidate.getWorkerInfo().getCores());
        String m = Long.toString(candidate.getWorkerInfo().getAvailableMemory());

        if (internalProxyTracking)
        {
            int tasks = getProxyVMDKCount(candidate.getHostName());
            t = String.valueOf(tasks);
        }

        String info = String.format("Proxy %s info: Tasks=%s, Cores=%s, Memory=%s, Backup of VM %s", candidate.getHostName(), t, c, m, vmName);

        if (siteCoreCount > 0)
            info += String.format(", Site:%s, SiteProxies=%s, SiteTasks=%s, SiteCores=%s",
                    candidate.getSiteName(), siteProxyCount, (siteTaskCount + Integer.valueOf(t)), siteCoreCount);

        logger.info(info);
    }

    private boolean hasVmGroupSupport(Candidate candidate) {
        // vm group support is available from proxy version 10.1.3 build 169 on
        String candidateVersion = candidate.getVersion();
        ProxyVersion proxyVersion = new ProxyVersion(candidateVersion);
        if (proxyVersion.getMajor() > 10 ||
          (proxyVersion.getMajor() == 10 && (proxyVersion.getMinor() > 1 ||
          (proxyVersion.getMinor() == 1 &&
          ((proxyVersion.getMaintenance() == 3 && proxyVersion.getBuild() >= 169) ||
            proxyVersion.getMaintenance() >= 4)))))
            return true;
        logger.info(String.format("Proxy candidate %s (%s) is outdated. version: %s", candidate.getHostName(), candidate.getIpAddr(), candidateVersion));
        return false;
    }

    /**
     * Returns a new list of the group-capable candidates and logs each one it drops.
     */
    private Collection<Candidate> filterOutNonVmGroupCandidates(Collection<Candidate> candidates) {
        List<Candidate> filteredCandidates = new ArrayList<>();
        for (Candidate candidate:  candidates) {
            if (hasVmGroupSupport(candidate)) {
                filteredCandidates.add(candidate);
            } else {
                logger.info(String.format("Proxy candidate %s (%s) is not used - version (%s) has no vmgrouping support.", candidate.getHostName(), candidate.getIpAddr(), candidate.getVersion()));
            }
        }
        return filteredCandidates;
    }

    /**
     * Pre-check mode of getHotAddCandidates: busy proxies and the SCSI-node REST call are not
     * considered, so only the static configuration decides.
     */
    private Collection<Candidate> hotaddEligibleProxies(Collection<Candidate> candidates, List<Map<String, Object>> vadpProxies, VmInfo vmInfo) {
        return getHotAddCandidates(candidates, vadpProxies, vmInfo, true);
    }

    /**
     * Records the VM as waiting on every proxy in the list, skipping candidates without an id. An
     * existing entry only gets a new lastUpdated, so its created time, and with it the VM's
     * priority over later non-hotadd VMs, is kept. Called inside proxyLock.
     */
    private void registerHotaddVmToProxies(Collection<Candidate> hotaddCandidates, VmInfo vmInfo) {
        long nowInMillis = System.currentTimeMillis();
        PendingVm pendingVm = new PendingVm(vmInfo.getUuid(), vmInfo.getVmName(), vmInfo.getJobSessionId());
        for (Candidate c : hotaddCandidates) {
            String candidateId = c.getId();
            if (candidateId == null)
                continue;

            if (pendingHotaddVmsPerProxy.get(candidateId) == null) {
                pendingHotaddVmsPerProxy.put(candidateId, new ArrayList<>());
            }

            String msg = String.format("pendingHotaddVmsPerProxy: proxyId: %s, vmUuid: %s, vmName: %s, jobSessionId: %s", candidateId, vmInfo.getUuid(), vmInfo.getVmName(), vmInfo.getJobSessionId());
            // Found through PendingVm.equals, that is by uuid and job session id.
            int idx = pendingHotaddVmsPerProxy.get(candidateId).indexOf(pendingVm);
            if (idx >= 0) {
                pendingHotaddVmsPerProxy.get(candidateId).get(idx).setLastUpdated(nowInMillis);
                logger.info("register: updated " + msg);
            } else {
                pendingHotaddVmsPerProxy.get(candidateId).add(pendingVm);
                logger.info("register: added to " + msg);
            }
        }
    }
    /**
     * Removes this VM's entry from every proxy's list once it got a hotadd proxy. While walking
     * each list, it also purges entries whose lastUpdated is older than the reserve window.
     */
    private void unregisterHotaddVmFromProxies(VmInfo vmInfo) {
        long nowInMillis = System.currentTimeMillis();
        PendingVm pendingVm = new PendingVm(vmInfo.getUuid(), vmInfo.getVmName(), vmInfo.getJobSessionId());
        for (Map.Entry<String, List<PendingVm>> entry: pendingHotaddVmsPerProxy.entrySet()) {
            List<PendingVm> pendingVms = entry.getValue();
            // The expiry purge below runs for every list, whether or not this VM was found in it.
            if (pendingVms.contains(pendingVm)) {
                int idx = entry.getValue().indexOf(pendingVm);
                PendingVm vm = entry.getValue().remove(idx);
                logger.info(String.format("unregister: removed from pendingHotaddVmsPerProxy: proxyId: %s, vmUuid: %s, vmName: %s, jobSessionId: %s", entry.getKey(), vm.getUuid(), vm.getName(), vm.getJobSessionId()));
            }
            // Get rid of expired ones
            Iterator<PendingVm> iter = pendingVms.iterator();
            while(iter.hasNext()) {
                PendingVm vm = iter.next();
                // Example: with a 30-minute window, an entry refreshed 31 minutes ago is removed
                // here.
                if ((nowInMillis - vm.getLastUpdated()) > (proxyHotaddonlyReserveMins * 60 * 1000)) {
                    logger.info(String.format("unregister: remove expired entry from pendingHotaddVmsPerProxy: proxyId: %s, vmUuid: %s, vmName: %s, jobSessionId: %s, created at: %s", entry.getKey(),
                            vm.getUuid(), vm.getName(), vm.getJobSessionId(), vm.getCreated()));
                    iter.remove();
                }
            }
        }
    }

    /**
     * Removes from the given collection, in place, every proxy held for a hotadd-only VM that has
     * been waiting longer than this VM. When the caller passed its only candidate collection, that
     * collection shrinks as well. Expired entries are purged on the way, and the same collection
     * is returned.
     */
    private Collection<Candidate> excludeHotaddReservedProxies(Collection<Candidate> candidatesToUse, VmInfo vmInfo) {
        long nowInMillis = System.currentTimeMillis();

        List<String> reservedProxies = new ArrayList<>();
        PendingVm nonHotaddVm = new PendingVm(vmInfo.getUuid(), vmInfo.getVmName(), vmInfo.getJobSessionId());
        int idx = pendingNonHotaddVms.indexOf(nonHotaddVm);
        if (idx >= 0) {
            // A VM already waiting keeps its first-seen time. Otherwise the time is now, which
            // makes every live hotadd entry earlier.
            nonHotaddVm.setCreated(pendingNonHotaddVms.get(idx).getCreated());
        }

        // Iterates every proxy list under proxyLock, since the map and lists are plain
        // collections.
        for (Map.Entry<String, List<PendingVm>> entry: pendingHotaddVmsPerProxy.entrySet()) {
            List<PendingVm> pendingVms = entry.getValue();
            if (pendingVms.size() == 0)
                continue;

            // Get rid of expired ones
            Iterator<PendingVm> iter = pendingVms.iterator();
            while(iter.hasNext()) {
                PendingVm vm = iter.next();
                if ((nowInMillis - vm.getLastUpdated()) > (proxyHotaddonlyReserveMins * 60 * 1000)) {
                    logger.info(String.format("exclude: remove expired entry from pendingHotaddVmsPerProxy: proxyId: %s, VM: %s, created at: %s", entry.getKey(),
                            vm.getUuid(), vm.getCreated()));
                    iter.remove();
                }
            }
            // still got some pending?
            if (pendingVms.size() > 0) {
                // are any of them created before the non-hotadd one?
                for (Iterator<PendingVm> iterActive = pendingVms.iterator(); iterActive.hasNext();) {
                    PendingVm vm = iterActive.next();
                    // still active and earlier than the non-hotadd one, so the proxy stays reserved
                    if ((vm.getCreated() - nonHotaddVm.getCreated()) < 0) {
                        reservedProxies.add(entry.getKey());
                        break;
                    }
                }
            }
        }

        // Removes proxies by id, so candidates whose id is missing from the reserved list stay
        // available.
        if (reservedProxies.size() > 0) {
            for (Iterator<Candidate> iter = candidatesToUse.iterator(); iter.hasNext();) {
                String proxyId = iter.next().getId();
                if (reservedProxies.contains(proxyId)) {
                    iter.remove();
                    logger.info(String.format("exclude: remove proxy from candidate list: proxyId: %s, for VM: %s, created at: %s", proxyId,
                            nonHotaddVm.getUuid(), nonHotaddVm.getCreated()));
                }
            }
        }
        return candidatesToUse;
    }

    /**
     * Purges expired waiting entries first, then adds this VM or refreshes its lastUpdated. The
     * created time is kept, so the VM's age against hotadd reservations keeps growing while it
     * waits.
     */
    private void registerNonHotaddVm(VmInfo vmInfo) {
        long nowInMillis = System.currentTimeMillis();
        PendingVm pendingVm = new PendingVm(vmInfo.getUuid(), vmInfo.getVmName(), vmInfo.getJobSessionId());

        // Get rid of expired ones
        Iterator<PendingVm> iter = pendingNonHotaddVms.iterator();
        while(iter.hasNext()) {
            PendingVm vm = iter.next();
            if ((nowInMillis - vm.getLastUpdated()) > (proxyHotaddonlyReserveMins * 60 * 1000)) {
                logger.info(String.format("register: remove expired entry from pendingNonHotaddVms: VM: %s", vm.getUuid()));
                iter.remove();
            }
        }
        // contains relies on PendingVm.equals, so entries with a null uuid or job id are added
        // again on each call.
        if (!pendingNonHotaddVms.contains(pendingVm)) {
            pendingNonHotaddVms.add(pendingVm);
        } else {
            int idx = pendingNonHotaddVms.indexOf(pendingVm);
            pendingNonHotaddVms.get(idx).setLastUpdated(nowInMillis);  // don't change the created time
        }
    }
    /**
     * Drops this VM from the waiting list once a proxy was found for it, then purges any entries
     * past the reserve window.
     */
    private void unregisterNonHotaddVm(VmInfo vmInfo) {
        long nowInMillis = System.currentTimeMillis();
        PendingVm pendingVm = new PendingVm(vmInfo.getUuid(), vmInfo.getVmName(), vmInfo.getJobSessionId());

        if (pendingNonHotaddVms.contains(pendingVm)) {
            pendingNonHotaddVms.remove(pendingVm);
        }

        // Get rid of expired ones
        Iterator<PendingVm> iter = pendingNonHotaddVms.iterator();
        while(iter.hasNext()) {
            PendingVm vm = iter.next();
            if ((nowInMillis - vm.getLastUpdated()) > (proxyHotaddonlyReserveMins * 60 * 1000)) {
                logger.info(String.format("register: remove expired entry from pendingNonHotaddVms: VM: %s", vm.getUuid()));
                iter.remove();
            }
        }
    }
    /**
     * Handles a site selection. It resolves the site name and collects reachable candidates, then
     * loops until a proxy is chosen, the pass limit is reached or the job is cancelled. Each pass
     * chooses under proxyLock, sleeps 10 to 19 seconds when nothing is free, and re-collects the
     * candidates. A null result ends in VadpProxyNotFoundException.
     */
    private JSONObject getCandidateProxyBySite(String selectionUrl, List<Map<String, Object>> vadpProxies, String sessionId,
                                               VadpProxyUpdater updater, VmInfo vmInfo, ProxyAllocator.ProxyInput[] queuedVMIterator) {

        // Local mapper with default settings, used here only to serialize the chosen candidate.
        ObjectMapper mapper = new ObjectMapper();

        /* given a site URL, by proxy selection, find the proxy information backed by VDAPProxyMicroService object. */
        JSONObject response = null;
        String jobSessionId = null;
        try {
            jobSessionId = String.valueOf(vmInfo.getJobSessionId());
            if (jobSessionId!=null)
                MDC.put(XSBLogMarker.JOBSESSIONID.name(), jobSessionId);
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMINE_JOB_SESSION_ID_VM, vmInfo.getVmName());
        }

        String vmName = "";
        try {
            vmName = vmInfo.getVmName();
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMIN_VM_NAME, e.getMessage());
            vmName = "<Unknown>";
        }

        Collection<Candidate> candidates;

        int waitCount   = 0;
        boolean waitIndefinitely = false;
        int waitTimeInMins = 0;
        try{
            waitTimeInMins = Integer.parseInt(waitTimeInMinutes.trim());
        }catch(Exception e){
            logger.info("did not specify wait time");
        }
        if(waitTimeInMins == 0){
            waitIndefinitely = true;
        }

        // The site URL is rewritten to the local endpoint before its name is fetched; getSiteName
        // throws rather than returning an empty name.
        String siteName = getSiteName(convertLocalhostHttpUri(selectionUrl, LOCALSCHEMA, LOCALSERVER, LOCALPORT), sessionId);

        if (siteName != null && !siteName.isEmpty())
            candidates = candidatesBySiteSelection(siteName, sessionId, vmInfo);
        else
        {
            logger.info(String.format("Invalid site name: {%s}. No VADP proxies found for VM {%s}", siteName, vmName));
            throw new VadpProxyNotFoundException();
        }
        // No reachable candidate is a hard failure here, before any waiting starts.
        if (candidates.size() == 0) {
            logger.info(String.format("No VADP proxies found for site {%s}, VM {%s}", siteName, vmName));
            throw new VadpProxyNotFoundException();
        }
        Collection<Candidate> hotaddCandidates = null;
        // The pre-check set is kept so a later failed pass can reserve all of these proxies for
        // this VM.
        if (vadpProxyUtils.isHotaddonly(vmInfo)){
            // at least one proxy of the site must be hotadd eligible for the VM
            hotaddCandidates = this.hotaddEligibleProxies(candidates, vadpProxies, vmInfo);
            if (hotaddCandidates.size() == 0) {
                logger.info(String.format("No hotadd VADP proxy found for site %s, VM (%s), using dsMorKeys: %s in vcenter %s",
                        siteName, vmName, getVmVMDKDatastoreMorKeys(vmInfo),vmInfo.getHypervisorManagementServerId()));
                throw new VadpProxyNotFoundException(LogUtil.getMessage(null, LogMessages.VADP_PROXY_CANDIDATE_NOT_FOUND_SITE_HOTADD_CLUSTER,
                        siteName, vmName, vmName, ""));
            }
        }

        // Site totals feed only the log messages; the choice itself is made per proxy.
        int totalTaskCount = getTotalTaskCount(candidates);
        int coreCount = getTotalCores(candidates);
        int proxyCount = candidates.size();

        while(waitCount < waitTimeInMins || waitIndefinitely) {
            try {
                response = null;

                if (updater.isCancelled()) {
                    LogUtil.jobLog(logger, LogUtil.getMessage(null, LogMessages.CANCELLING_PROXY_SELECTION_VM, vmName));
                    throw new VadpProxyJobCancelledException();
                }

                Collection<Candidate> candidatesToUse;
                // A single candidate is used even if it is the local proxy; with several, the
                // local proxy is left out.
                if (candidates.size() == 1)
                    candidatesToUse = candidates;
                else
                    candidatesToUse  = getNonLocalProxy(candidates);

                synchronized (proxyLock) {
                    Candidate candidate = null;
                    // Non-hotadd VMs first lose proxies reserved for earlier hotadd VMs. If none
                    // remain, the VM is registered as waiting and the pass ends with the
                    // hotadd-wait exception.
                    if (!vadpProxyUtils.isHotaddonly(vmInfo)) {
                        int numOfCandidates = candidatesToUse.size();
                        candidatesToUse = this.excludeHotaddReservedProxies(candidatesToUse, vmInfo);
                        int numOfCandidatesHotaddReservedExcluded = candidatesToUse.size();
                        if (candidatesToUse.size() == 0) {
                            this.registerNonHotaddVm(vmInfo);
                            logger.info("all proxies are reserved by prior hotadd VMs, need to wait for backing up VM " + vmName);
                            throw new VadpProxyNoProxyAvailableHotaddException("");
                        }

                        try {
                            // A successful pick removes the VM from the waiting list, since it no
                            // longer competes with hotadd reservations.
                            candidate = getBestCandidate(candidatesToUse, vadpProxies, vmInfo);
                            this.unregisterNonHotaddVm(vmInfo);     // proxy is available for the VM
                        } catch (VadpProxyNoProxyAvailableException e) {
                            // some proxies were excluded as reserved for hotadd VMs; wait for them
                            if (numOfCandidatesHotaddReservedExcluded < numOfCandidates) {
                                this.registerNonHotaddVm(vmInfo);
                                logger.info("proxies that are not reserved by prior hotadd VMs are busy, need to wait for backing up VM " + vmName);
                                throw new VadpProxyNoProxyAvailableHotaddException("");
                            } else {
                                throw e;
                            }
                        }
                    } else {
                        try {
                            // Hotadd-only VMs rank only the fully checked hotadd candidates and
                            // are forced onto the hotadd transport mode.
                            candidate = getBestHotaddCandidate(candidatesToUse, vadpProxies, vmInfo);
                            candidate.setTransportModesToUse("hotadd");
                            this.unregisterHotaddVmFromProxies(vmInfo);
                        } catch (VadpProxyNoProxyAvailableHotaddException hae) {
                            if (vadpProxyUtils.isHotaddonly(vmInfo)) {
                                // On failure the VM is registered on every pre-check-eligible
                                // proxy of the site, so non-hotadd VMs that arrive later are kept
                                // off those proxies.
                                this.registerHotaddVmToProxies(hotaddCandidates, vmInfo);
                            }
                            throw hae;
                        }
                    }

                    // Recorded before proxyLock is released, so the next selection already counts
                    // this VM's disks.
                    if (internalProxyTracking)
                    {
                        addVMtoProxy(candidate.getHostName(), vmInfo);
                    }

                    response = JSONObject.fromObject(mapper.writeValueAsString(candidate));
                    printCandidate(candidate, vmName, proxyCount, totalTaskCount, coreCount);
                    break;
                }

            } catch (JsonProcessingException jsonProcessingEx) {
                // A serialization failure is only logged. response stays null and the loop moves
                // on to refresh and another pass.
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_PROCESS_JSON_ERROR, jsonProcessingEx.getMessage());

            } catch ( VadpProxyNoProxyAvailableException e) {
                // Only a busy-proxy exception leads to the logged wait and sleep. An interrupted
                // sleep leaves the loop without refreshing, which ends in the not-found error
                // below.
                try {
                    if (waitCount % 10 == 0 ) {
                        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VS_NO_PROXY_SITE_AVAILABLE.toString(), vmName, siteName, totalTaskCount, coreCount);
                        printQueuedVM(queuedVMIterator);
                    }
                    Thread.sleep(getRandom(10, 20) * 1000);
                }catch (InterruptedException iex) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_SLEEP, e.getMessage());
                    break;
                }
            }

            // Re-collected after every pass that does not choose a proxy. This re-queries worker
            // info and can throw when the site has no enabled proxy left.
            candidates = candidatesBySiteSelection(siteName, sessionId, vmInfo);
            totalTaskCount = getTotalTaskCount(candidates);
            coreCount = getTotalCores(candidates);
            proxyCount = candidates.size();

            waitCount++;
        }

        // Reached after a break or after the pass limit. A missing or empty JSON result means no
        // proxy was chosen.
        if (response != null && !response.isEmpty())
                return response;

        throw new VadpProxyNotFoundException();
    }

    /* computes the tasks only. */
    private int getTotalTaskCount(Collection<Candidate> candidates)
    {
        // With one candidate, that candidate's tasks are counted even if it is local. Otherwise
        // only non-local proxies are summed; for example, local plus remotes with 3 and 1 tasks
        // gives 4.
        Collection<Candidate> nonLocalProxys = getNonLocalProxy(candidates);

        int totalTaskCount = 0;
        if (candidates.size() == 1)
        {
            /* single candidate. */
            for (Candidate c: candidates) {
                if (internalProxyTracking) {
                    totalTaskCount += getProxyVMDKCount(c.getHostName());
                } else {
                    totalTaskCount += c.getWorkerInfo().getTasks();
                }
            }
        } else
        {

            for (Candidate c: nonLocalProxys) {
                if (internalProxyTracking) {

                    totalTaskCount += getProxyVMDKCount(c.getHostName());
                } else {
                    totalTaskCount += c.getWorkerInfo().getTasks();
                }
            }

        }

        return totalTaskCount;
    }

    /* computes the cores only. */

    private int getTotalCores(Collection<Candidate> candidates)
    {
        // Same counting rule as getTotalTaskCount, applied to cores, so task and core totals cover
        // the same proxies.
        Collection<Candidate> nonLocalProxys = getNonLocalProxy(candidates);

        int totalCores = 0;
        if (candidates.size() == 1)
        {
            /* single candidate */
            for (Candidate c: candidates) {
                totalCores += c.getWorkerInfo().getCores();
            }
        } else
        {
            for (Candidate c: nonLocalProxys) {
                totalCores += c.getWorkerInfo().getCores();
            }
        }

        return totalCores;
    }



    /**
     * Returns the description field of a JSON error body, or the raw body when it is not JSON or
     * lacks that field.
     */
    private String getErrorDescription(HttpClientErrorException error)
    {
        try {
            JSONObject jsonError = JSONObject.fromObject(error.getResponseBodyAsString());
            return jsonError.getString("description");
        } catch (Exception e) {

            return error.getResponseBodyAsString();
        }
    }

    /**
     * Collects IPv4 addresses of interfaces that are up and not loopback, skipping 169.254
     * link-local addresses. A SocketException returns whatever was collected so far, possibly an
     * empty list.
     */
    private List<String> getAllNonLoopIps() {
        List<String> ips = new ArrayList<String>();
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface nic = nis.nextElement();
                if (nic.isLoopback() || !nic.isUp()) {
                    continue;
                }

                Enumeration<InetAddress> ias = nic.getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    if (ia instanceof Inet4Address) {
                        String ip = ia.getHostAddress();
                        if (ip.startsWith("169.254")) {
                            continue;
                        }
                        ips.add(ip);
                    }
                }
            }
        } catch (SocketException e) { }
        return ips;
    }

    /**
     * Finds the lowest reported task count among proxies that still have a free core. For example,
     * A (4 cores, 2 tasks) and B (2 cores, 3 tasks) give 2. Throws
     * VadpProxyNoProxyAvailableException when every proxy is full.
     */
    private int getLeastTasksRunningFromProxy(Collection<Candidate> candidates) throws VadpProxyNoProxyAvailableException {
        int leastTasksRunning = Integer.MAX_VALUE;
        boolean allProxiesBusy = true;
        for (Candidate c: candidates) {
            // Negative headroom, meaning more tasks than cores, is clamped to zero so it counts as
            // busy.
            int available = c.getWorkerInfo().getCores() - c.getWorkerInfo().getTasks();
            if (available < 0)
                available = 0;

            logger.info("proxy " + c.getHomePageUrl() + " cores " + c.getWorkerInfo().getCores() + "current tasks " +
                c.getWorkerInfo().getTasks() + " available " + available);

            // A busy proxy is skipped only if it would have lowered the minimum, so it never sets
            // leastTasksRunning.
            if (c.getWorkerInfo().getTasks() < leastTasksRunning)
            {
                if (available <= 0)
                {
                    logger.info("leastTasksRunning: skipping busy proxy " + c.getHomePageUrl());
                    continue;
                }
                leastTasksRunning = c.getWorkerInfo().getTasks();
                allProxiesBusy = false;
            }
        }
        if (allProxiesBusy) {
            throw new VadpProxyNoProxyAvailableException();
        }
        logger.info("least busy proxy has " + leastTasksRunning);
        return leastTasksRunning;
    }
    /**
     * Same minimum search as getLeastTasksRunningFromProxy, but each proxy's task count is its
     * recorded disk count in proxyAllocation.
     */
    private int getLeastTasksRunningCalculatedBySPP(Collection<Candidate> candidates) throws VadpProxyNoProxyAvailableException {
        int leastTasksRunning = Integer.MAX_VALUE;
        boolean allProxiesBusy = true;
        for (Candidate c: candidates)
        {
            int proxyTaskCount = getProxyVMDKCount(c.getHostName());
            int available = c.getWorkerInfo().getCores() - proxyTaskCount;
            if (available < 0)
                available = 0;
            if (proxyTaskCount < leastTasksRunning)
            {
                if (available <= 0)
                {
                    logger.info("leastTasksRunningBySPP: skipping busy proxy " + c.getHomePageUrl());
                    continue;
                }
                leastTasksRunning = proxyTaskCount;
                allProxiesBusy = false;
            }
        }

        if (allProxiesBusy) {
            throw new VadpProxyNoProxyAvailableException();
        }
        logger.info(String.format("least busy proxy has %s tasks running", leastTasksRunning));

        return leastTasksRunning;
    }
    /**
     * Keeps every candidate whose task count equals the minimum, using the same source of counts
     * as the minimum search. This can include a busy proxy with the same count: with A (4 cores, 2
     * tasks) and B (2 cores, 2 tasks), both are kept, and getMostCoresCandidates later drops B.
     */
    private Collection<Candidate> getLeastTaskCandidates(Collection<Candidate> candidates) throws VadpProxyNoProxyAvailableException {
        int leastTasksRunning = 0;

        if (internalProxyTracking)
        {
            leastTasksRunning = getLeastTasksRunningCalculatedBySPP(candidates);
        }
        else
        {
            leastTasksRunning = getLeastTasksRunningFromProxy(candidates);
        }


        Collection<Candidate> leastTasksCandidates = new ArrayList<>();
        for (Candidate c: candidates) {
            int tasks = 0;
            if (internalProxyTracking)
            {
                tasks = getProxyVMDKCount(c.getHostName());
            }
            else
            {
                tasks = c.getWorkerInfo().getTasks();
            }
            if (tasks == leastTasksRunning) {
                logger.info("leastTaskCandidate add proxy " + c.getHomePageUrl());
                leastTasksCandidates.add(c);
            }
        }

        if (leastTasksCandidates.size() == 0) {
            throw new VadpProxyNoProxyAvailableException();
        }
        return leastTasksCandidates;
    }

    /**
     * Returns the highest cores-minus-tasks among proxies reporting a nonzero core count, or -1
     * when every proxy reports zero cores.
     */
    private int getMostCores(Collection<Candidate> candidates) {
        int mostAvailableCores = -1;
        for (Candidate c: candidates) {

            // skip proxies reporting no cores
            if (c.getWorkerInfo().getCores() == 0)
                continue;

            int tasks = 0;
            if (internalProxyTracking)
            {
                tasks = getProxyVMDKCount(c.getHostName());
            }
            else
            {
                tasks = c.getWorkerInfo().getTasks();
            }

            int availableCores = c.getWorkerInfo().getCores() - tasks;
            if (availableCores > mostAvailableCores)
                mostAvailableCores = availableCores;
        }
        return mostAvailableCores;
    }

    private Collection<Candidate> getMostCoresCandidates(Collection<Candidate> candidates) throws VadpProxyNoProxyAvailableException {
        Collection<Candidate> mostCoreCandidates = new ArrayList<>();
        int mostAvailableCores = getMostCores(candidates);

        // When no proxy reports cores, the input passes through unfiltered.
        if (mostAvailableCores == -1)
            return candidates;

        for (Candidate c: candidates) {

            int tasks = 0;
            if (internalProxyTracking)
            {
                tasks = getProxyVMDKCount(c.getHostName());
            }
            else
            {
                tasks = c.getWorkerInfo().getTasks();
            }

            int availableCores = c.getWorkerInfo().getCores() - tasks;
            // Proxies with no spare core are dropped even when they tie with the best value. Ties
            // on the best free-core count are all kept.
            if (availableCores == 0)
                continue;

            /* there can be multiple */
            if (availableCores == mostAvailableCores) {
                logger.info("mostCoreCandidate add proxy " + c.getHomePageUrl());
                mostCoreCandidates.add(c);
            }
        }

        if (mostCoreCandidates.size() == 0) {
            throw new VadpProxyNoProxyAvailableException();
        }
        return mostCoreCandidates;
    }

    /**
     * Largest reported available memory, starting from 0.
     */
    private long getMostMemory(Collection<Candidate> candidates){
        long mostMemory = 0;
        for (Candidate c: candidates) {
            if (c.getWorkerInfo().getAvailableMemory() > mostMemory)
                mostMemory = c.getWorkerInfo().getAvailableMemory();
        }
        return mostMemory;
    }

    private Collection<Candidate> getMostMemoryCandidates(Collection<Candidate> candidates) throws VadpProxyNoProxyAvailableException {
        long mostMemory = getMostMemory(candidates);

        Collection<Candidate> mostMemoryCandidates = new ArrayList<>();
        for (Candidate c: candidates) {
            // Uses greater-or-equal, so every proxy tying on the top memory value stays. With an
            // empty input the method throws.
            if (c.getWorkerInfo().getAvailableMemory() >= mostMemory) {
                mostMemoryCandidates.add(c);
            }

            c.getWorkerInfo().getTasks();
        }

        if (mostMemoryCandidates.size() == 0) {
            throw new VadpProxyNoProxyAvailableException();
        }

        return mostMemoryCandidates;
    }

    /**
     * Keeps proxies whose recorded disk count is below their core count. For example, 4 cores with
     * 4 recorded disks counts as full. Throws when no proxy is left.
     */
    private Collection<Candidate> getNotFullyAllocatedProxies(Collection<Candidate> candidates) throws VadpProxyNoProxyAvailableException {
        Collection<Candidate> availableProxies = new ArrayList<>();

        for (Candidate c: candidates) {
            int allocationCount = getProxyVMDKCount(c.getHostName());

            if (allocationCount >= c.getWorkerInfo().getCores())
            {
                logger.info("proxy " + c.getHostName() + " is fully allocated " + allocationCount);
                continue;
            }

            logger.info("internal count for proxy " + c.getHostName() + " is " + allocationCount);

            availableProxies.add(c);
        }

        if (availableProxies.size() == 0) {
            throw new VadpProxyNoProxyAvailableException();
        }

        return availableProxies;

    }

    /**
     * GETs the proxy's system document using the proxy's own API token and returns it as a map.
     * Any failure becomes VadpProxyUnavailableException. A body that parses to null yields an
     * empty map.
     */
    public Map<String, Object> getSystem(String url, String displayName, String apiToken)
    {
            Map<String, Object> system = null;

            String href = String.format("%s/%s", url, VADP_PROXY_API_URI_SYSTEM);

            try {
                ResponseEntity<String> result = vadpProxyRestClient.callRestWithHref(href, HttpMethod.GET, apiToken, null);
                String systemStr = result.getBody();
                system = mapper.readValue(systemStr, new TypeReference<Map<String, Object>>() {
                });

            } catch (Exception e) {
                logger.info("Unable to retrieve info from proxy: " + displayName + ", href: " + href, e);
                throw new VadpProxyUnavailableException(LogUtil.getMessage(null, LogMessages.VADP_PROXY_UNAVAILABLE, displayName, e.getMessage()));
            }

            if (system == null) {
                system = new HashMap<>();
            }

            return system;
    }

    /**
     * Tells if a proxy candidate has free cores now. This is against the local cache. Not against proxy cache, no rest calls.
     */
    public boolean isCandidateBusy(Candidate candidate) {
        boolean isBusy = false;
        int tasks = 0;
        if (internalProxyTracking) {
            tasks = getProxyVMDKCount(candidate.getHostName());
        } else {
            tasks = candidate.getWorkerInfo().getTasks();
        }
        // For example, 4 cores with 4 tasks, or with 5, counts as busy; 4 cores with 3 tasks does
        // not.
        int available = candidate.getWorkerInfo().getCores() - tasks;
        if (available <= 0) {
            isBusy = true;
        }

        return isBusy;
    }

    public  VadpProxyInfo getProxyInfoFromCandidate(JSONObject candidate)
    {
        VadpProxyMicroService.mapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );

        VadpProxyInfo vadpProxyInfo = null;
        try {
            // Maps the candidate JSON onto VadpProxyInfo with the shared lenient mapper; on
            // failure it logs and returns null.
            vadpProxyInfo = mapper.readValue(candidate.toString(), new TypeReference<VadpProxyInfo>() {});
        } catch (Exception e) {
            logger.info(String.format("unable to map JSONObject to VadpProxyInfo: %s, error: %s", candidate.toString(), e.getMessage()));
        }

        return vadpProxyInfo;
    }
    /**
     * Returns proxy information for the given candidate.
     */
    public Map<String, Object> getProxyInfoForCandidate(Candidate candidate, List<Map<String, Object>> vadpProxies) {
        if (candidate == null) {
            return null;
        }

        Map<String, Object> proxyInfo = null;

        // Linear search by id; the first inventory entry whose id equals the candidate's id wins,
        // and null means no entry.
        for (Map<String, Object> vadpProxy : vadpProxies) {
            Object proxyInfoId = vadpProxy.get("id");
            if (candidate.getId().equals(proxyInfoId)) {
                proxyInfo = vadpProxy;
                break;
            }
        }

        return proxyInfo;
    }
    /**
     * Looks for a free proxy on the same host as the VM's backup storage. Every NFS entry must
     * name one host, taken as the text before "<>". For example, "hostA<>x" and "hostA<>y" give
     * hostA; a second host or no entries returns null. It then picks the first non-local, non-busy
     * candidate with that IP that has complete fields and an inventory entry.
     */
    private Candidate getVsnapLocalCandidate(Collection<Candidate> candidates, List<Map<String, Object>> vadpProxies, VmInfo vmInfo) {
        String vsnapHostIp = null;
        // all NFS destinations of the VM must be on the same host
        Map<String, String> nfsInfo = vmInfo.getNfsInfo();
        for (Map.Entry<String, String> entry : nfsInfo.entrySet()) {
            String value = entry.getValue();
            String nfsHost = value.split("<>")[0];
            if (vsnapHostIp == null) {
                vsnapHostIp = nfsHost;
            } else if (!vsnapHostIp.equals(nfsHost)) {
                logger.info(String.format("proxy selection: VM (%s) has more than one nfsHost involved, not eligible for local to vsnap", vmInfo.getVmName()));
                return null;
            }
        }

        if (vsnapHostIp == null) {
            logger.info(String.format("proxy selection: VM (%s): has no nfsHost found, not eligible for local to vsnap", vmInfo.getVmName()));
            return null;
        }
        Candidate vsnapLocalCandidate = null;
        for (Candidate candidate : candidates) {
            if (candidate.isLocal) {
                continue;
            }
            String proxDisplayName = candidate.getDisplayName();
            // Candidates missing site id, IP or id are skipped, because later lookups compare on
            // those fields.
            if (candidate.getSiteId() == null || candidate.getIpAddr() == null || candidate.getId() == null) {
                logger.info(String.format("proxy selection: Candidate (%s): unexpected null value in field(s): siteId: %s, ipAddr: %s, id: %s",
                        proxDisplayName, candidate.getSiteId(), candidate.getIpAddr(), candidate.getId()));
                continue;
            }
            if (vsnapHostIp.equals(candidate.getIpAddr())) {
                Map<String, Object> proxyInfo = this.getProxyInfoForCandidate(candidate, vadpProxies);
                if (proxyInfo == null) {
                    logger.info(String.format("proxy selection: Candidate (%s): no proxyInfo available", proxDisplayName));
                    continue;
                }
                if (!isCandidateBusy(candidate)) {
                    vsnapLocalCandidate = candidate;
                    break;
                } else {
                    logger.info("vsnapLocal: skipping busy proxy " + proxDisplayName);
                }
            }
        }

        return vsnapLocalCandidate;
    }
    /**
     * Collects non-local candidates that a matching inventory entry (same siteId and ipAddr) marks
     * as hotadd-eligible. Non-hotadd-only VMs need hotadd among the selected transport modes.
     * Hotadd-only VMs need the proxy's vmUuid. Both need the same vCenter id and host datastores
     * that cover every VM disk. Unless preCheck is set, a busy proxy is skipped and free SCSI
     * nodes are required. A candidate is added at most once.
     */
    private Collection<Candidate> getHotAddCandidates(Collection<Candidate> candidates, List<Map<String, Object>> vadpProxies,
                                                      VmInfo vmInfo, boolean preCheck) {
        Collection<Candidate> hotAddCandidates = new ArrayList<>();
        for (Candidate candidate : candidates) {
            if (candidate.isLocal) {
                continue;
            }
            for (Map<String, Object> proxyInfo : vadpProxies) {
                String proxyDisplayName = (String)proxyInfo.get("displayName");

                Object siteId = proxyInfo.get("siteId");
                Object ipAddr = proxyInfo.get("ipAddr");
                // A VM with no disk map makes every entry skip here, so the result is empty.
                if (siteId == null || ipAddr == null || vmInfo.getDisks() == null) {
                    logger.info(String.format("Unexpected null value in field(s): siteId: %s, ipAddr: %s, vmInfo.GetDisks(): %s",
                            siteId, ipAddr, vmInfo.getDisks()));
                    continue;
                }
                if (candidate.getSiteId() != null && candidate.getSiteId().equals((String)siteId) &&
                        candidate.getIpAddr() != null && candidate.getIpAddr().equals((String)ipAddr)) {
                    logger.info(String.format("proxyInfo %s exists for candidate %s, checking whether hotadd eligible for VM %s", proxyDisplayName,
                            candidate.getIpAddr(), vmInfo.getVmName()));

                    // For hotadd-only VMs, the configured transport modes are not checked, because
                    // hotadd is the only mode they may use.
                    if (!vadpProxyUtils.isHotaddonly(vmInfo)) {
                        if (proxyInfo.get("selectedTransportModes") == null) {
                            logger.info(String.format("Unexpected null value in field selectedTransportModes for proxy %s",
                                    proxyDisplayName));
                            continue;
                        }
                        String selectedTransportModes = (String)proxyInfo.get("selectedTransportModes");
                        if (!selectedTransportModes.toLowerCase().contains("hotadd")) {
                            logger.info("proxy is not configured for hotadd: " + proxyDisplayName);
                            continue;
                        }
                    }

                    // Busy state is ignored in pre-check mode, so the eligibility test before
                    // waiting does not fail just because the proxy is full right now.
                    if (!preCheck && isCandidateBusy(candidate)) {
                        logger.info("hotadd: skipping busy proxy " + proxyDisplayName);
                        continue;
                    }

                    // hotadd-only VMs need catalog info of the proxy VM
                    if (vadpProxyUtils.isHotaddonly(vmInfo)) {
                        Object vmUuid = proxyInfo.get("vmUuid");
                        if (vmUuid == null) {
                            logger.info("Proxy is not eligible for hotadd: no catalog info for proxy " + proxyDisplayName);
                            continue;
                        }
                    }

                    // The proxy must be registered under the same vCenter id as the VM; a missing
                    // id counts as not eligible.
                    Object hypervisorManagementServerId = proxyInfo.get("hypervisorManagementServerId");
                    if (hypervisorManagementServerId == null) {
                        logger.info(String.format("proxy seletion: proxy (%s) hypervisorManagementServerId is null. considered as not hotadd eligible for VM %s", proxyDisplayName, vmInfo.getVmName()));
                        continue;
                    }
                    if (!((String)hypervisorManagementServerId).equals(vmInfo.getHypervisorManagementServerId())) {
                        logger.info(String.format("proxy selection: proxy (%s) is not on same vcenter. not hotadd eligible for VM %s", proxyDisplayName, vmInfo.getVmName()));
                        continue;
                    }

                    // Without host datastore information the proxy cannot be proven eligible and
                    // is skipped.
                    Object hypervisorHostDatastoreMorKeys = proxyInfo.get("hypervisorHostDatastoreMorKeys");
                    if (hypervisorHostDatastoreMorKeys != null) {
                        // all datastores of the VM's disks must be mounted on the proxy's host
                        Set<String> vmdkDsMorKeys = getVmVMDKDatastoreMorKeys(vmInfo);
                        Set<String> unmountedVmdkDsMorKeys = new HashSet<>();
                        List<String> hostDsMorKeys = null;
                        // The datastore keys can be stored as a List or a Set, so both are
                        // normalized to a list for the lookup and the log.
                        if (hypervisorHostDatastoreMorKeys instanceof List) {
                            List<String> hostDsMorKeysList = (List<String>)hypervisorHostDatastoreMorKeys;
                            hostDsMorKeys = hostDsMorKeysList;
                        } else {
                            // HashSet
                            Set<String> hostDsMorKeysSet = (Set<String>)hypervisorHostDatastoreMorKeys;
                            hostDsMorKeys = new ArrayList<>(hostDsMorKeysSet);  // to print out
                        }
                        // Collects every VM datastore not mounted on the proxy's host; a single
                        // missing datastore disqualifies the entry.
                        for (String vmdkDsMorKey : vmdkDsMorKeys) {
                            if (!hostDsMorKeys.contains(vmdkDsMorKey))
                                unmountedVmdkDsMorKeys.add(vmdkDsMorKey);
                        }
                        if (unmountedVmdkDsMorKeys.size() > 0) {
                            logger.info(String.format("proxy selection: proxy (%s) is not hotadd eligible for VM (%s): vm DSs not on host: %s, proxy host (%s) has DSs: %s",
                                    proxyInfo.get("displayName"), vmInfo.getVmName(), unmountedVmdkDsMorKeys.toString(), proxyInfo.get("hypervisorHostName"), hostDsMorKeys.toString()));
                            for(String k : unmountedVmdkDsMorKeys) {
                                logger.info(String.format("unmountedVmdkDS: %s (%s)", k, getVmVMDKDatastoreName(k, vmInfo)));
                            }
                            continue;
                        }

                        // datastores fit; unless only pre-checking, the proxy also needs enough free scsi nodes
                        if (preCheck || hasFreeScsiDeviceNodes(vmInfo, candidate)) {
                            hotAddCandidates.add(candidate);
                            break;
                        }
                    } else {
                        if (vadpProxyUtils.isHotaddonly(vmInfo)) {
                            logger.info("No host datastore info found for proxy " + proxyDisplayName);
                        }
                        continue;
                    }
                }
            }
        }
        return hotAddCandidates;
    }

    /**
     * Asks the proxy, over REST, how many SCSI nodes are free and compares that with the disks the
     * VM would use at once. For example, 6 disks with concurrent 4 need 4 nodes, so 3 free nodes
     * fail. A missing field counts as no room. A failed call throws VadpProxyUnavailableException.
     */
    private boolean hasFreeScsiDeviceNodes(VmInfo vmInfo, Candidate candidate) {
        String proxyDisplayName = candidate.getDisplayName();
        String apiToken = candidate.getApiToken();
        Map<String, Object> system = getSystem(candidate.getUrl(), proxyDisplayName, apiToken);

        if (system.get("availableNumOfScsiNodes") == null) {
            logger.info(String.format("Failed to retrieve availableNumOfScsiNodes from %s", candidate.getUrl()));
            return false;   // be not optimistic
        }
        // Cast to Integer, so the value is expected to arrive as a JSON integer.
        Integer availableNumOfScsiNodes = (Integer)system.get("availableNumOfScsiNodes");
        int VmVMDKCount = getVmVMDKCount(vmInfo);
        if (VmVMDKCount > availableNumOfScsiNodes) {
            logger.info("proxy has no enough free scsi target id, skipped: " + proxyDisplayName);
            return false;
        }

        return true;
    }

    /**
     * Find best vadp proxy candidate to use. Preference is given to (a) local to vSnap when its priority is higher
     * than hotadd, (b) hotadd capable proxy, (c) local to vSnap and (d) proxy with least tasks, most cores & largest memory.
     */
    private Candidate getBestCandidate(Collection<Candidate> candidates, List<Map<String, Object>> vadpProxies, VmInfo vmInfo) throws VadpProxyNoProxyAvailableException {
        int proxyPriorityLocalToVsnap = this.proxyPriorityLocalToVsnap;
        int proxyPriorityHotadd = this.proxyPriorityHotadd;
        // Computed once and reused below for both the high-priority and the fallback return.
        Candidate vsnapLocalCandidate = getVsnapLocalCandidate(candidates, vadpProxies, vmInfo);
        // Example: priorities 1 and 2 return the local-to-storage proxy here; priorities 2 and 1
        // fall through to the hotadd list first.
        if (vsnapLocalCandidate != null && (proxyPriorityLocalToVsnap < proxyPriorityHotadd)) {
            logger.info(String.format("proxy %s(%s) selected for VM (%s): reason: local to vsnap", vsnapLocalCandidate.getDisplayName(), vsnapLocalCandidate.getIpAddr(), vmInfo.getVmName()));
            return vsnapLocalCandidate;
        }

        // Full check, not pre-check: busy proxies and those without free SCSI nodes are already
        // removed.
        Collection<Candidate> hotAddCandidates = getHotAddCandidates(candidates, vadpProxies, vmInfo, false);
        Collection<Candidate> filteredCandidates;
        // Any hotadd-capable proxy narrows the pool to hotadd proxies only. Without one, a
        // local-to-storage proxy wins, and otherwise the whole pool is ranked.
        if (hotAddCandidates.size() > 0) {
            filteredCandidates = hotAddCandidates;
            logger.info("Total hotadd capable proxies: " +  hotAddCandidates.size());
        } else {
            // if have vsnapLocal, use it. otherwise use all candidates
            if (vsnapLocalCandidate != null) {
                logger.info(String.format("proxy %s(%s) selected for VM (%s): reason: local to storage and no hotadd eligible", vsnapLocalCandidate.getDisplayName(), vsnapLocalCandidate.getIpAddr(), vmInfo.getVmName()));
                return vsnapLocalCandidate;
            } else {
                filteredCandidates = candidates;
            }
        }

        /*
         * least number of tasks.
         */
        Collection<Candidate> leastTaskCandidates = getLeastTaskCandidates(filteredCandidates);

        /*
         * most physical cores
         */
        Collection<Candidate> mostCoreCandidates = getMostCoresCandidates(leastTaskCandidates);

        /*
         * Most free available memory
         */
        Collection<Candidate> mostMemoryCandidates = getMostMemoryCandidates(mostCoreCandidates);

        /*
         * take the first remaining candidate
         */
        return mostMemoryCandidates.iterator().next();
    }

    private Candidate getBestHotaddCandidate(Collection<Candidate> candidates, List<Map<String, Object>> vadpProxies, VmInfo vmInfo) {
        // Runs with full checks, so an empty result here can mean proxies are busy or short on
        // SCSI nodes, not only ineligible.
        Collection<Candidate> hotAddCandidates = getHotAddCandidates(candidates, vadpProxies, vmInfo, false);

        if (hotAddCandidates.size() == 0)
            throw new VadpProxyNoProxyAvailableHotaddException("");

        // A single eligible proxy is returned without the local-to-storage and load ranking.
        if (hotAddCandidates.size() == 1)
            return hotAddCandidates.iterator().next();

        // check for vsnapLocal
        Candidate vsnapLocalCandidate = getVsnapLocalCandidate(hotAddCandidates, vadpProxies, vmInfo);
        // Among several hotadd proxies, one on the VM's storage host comes first; otherwise the
        // least-task, most-cores, most-memory chain decides.
        if (vsnapLocalCandidate != null) {
            logger.info(String.format("hotadd proxy %s(%s) selected for VM (%s): reason: local to vsnap", vsnapLocalCandidate.getDisplayName(), vsnapLocalCandidate.getIpAddr(), vmInfo.getVmName()));
            return vsnapLocalCandidate;
        }

        /*
         * check candidates for least number of tasks.
         */
        Collection<Candidate> leastTaskCandidates = getLeastTaskCandidates(hotAddCandidates);

        /*
         * check candidates for those with most physical cores
         */
        Collection<Candidate> mostCoreCandidates = getMostCoresCandidates(leastTaskCandidates);
        /*
         * check candidates for those with most memory.
         */
        Collection<Candidate> mostMemoryCandidates = getMostMemoryCandidates(mostCoreCandidates);

        /*
         * take the first remaining candidate
         */
        return mostMemoryCandidates.iterator().next();
    }

    /**
     * Parses a registry document of the form applications.application. application can be an array
     * or a single object, and each entry's instances are parsed and filtered. Empty input or
     * missing nodes give an empty collection.
     */
    private static Collection<Candidate> parseMicroService(String jsonString, boolean isOnlyUp) throws JsonProcessingException, IOException {
        Collection<Candidate> microServcies = new ArrayList<>();
        ArrayList<Candidate> services = null;

        if (jsonString == null || jsonString.isEmpty())
            return microServcies;

        // Uses the shared static mapper only for tree reading, so its binding settings do not
        // matter here.
        JsonNode resultJson = mapper.readTree(jsonString);
        JsonNode applicationsNode = resultJson.get("applications");
        if(applicationsNode == null){
            return microServcies;
        }
        JsonNode applicationNode = applicationsNode.get("application");
        if(applicationNode == null)
        {
            return microServcies;
        }
        if (applicationNode.isArray())
        {
            Iterator<JsonNode> appNodes = applicationNode.elements();
            while (appNodes.hasNext())
            {
                JsonNode application = appNodes.next();
                if(application == null){
                    continue;
                }
                services = parseMicroServiceInteral(application, isOnlyUp);
                if(services != null && !services.isEmpty()) {
                    microServcies.addAll(services);
                }
            }
        }
        else
        {
            services = parseMicroServiceInteral(applicationNode, isOnlyUp);
            if (services != null && !services.isEmpty()) {
                microServcies.addAll(services);
            }
        }

        return microServcies;
    }
    /**
     * Returns null when the application lacks a text name or an instance node. Otherwise it
     * returns the accepted instances, from an array or a single object.
     */
    private static ArrayList<Candidate> parseMicroServiceInteral(JsonNode application, boolean isOnlyUp){
        ArrayList<Candidate> microServcies = new ArrayList<>();

        JsonNode nameNode = application.get("name");
        if(nameNode == null){
            return null;
        }
        String appName = nameNode.textValue();
        if(appName == null ){
            return null;
        }
        JsonNode instanceNode = application.get("instance");
        if(instanceNode == null)
        {
            return null;
        }
        if (instanceNode.isArray()) {
            Iterator<JsonNode> instanceNodeNodes = instanceNode.elements();
            while (instanceNodeNodes.hasNext()) {
                JsonNode instance = instanceNodeNodes.next();
                if(instance == null){
                    continue;
                }
                Candidate service = parseInstanceInteral(instance, isOnlyUp);
                if(service != null){
                    microServcies.add(service);
                }
            }

        } else {
            Candidate service = parseInstanceInteral(instanceNode, isOnlyUp);
            if(service != null){
                microServcies.add(service);
            }
        }

        return microServcies;
    }
    /**
     * Builds a Candidate from one registry instance. It returns null when the app name does not
     * match, status is missing or not UP while isOnlyUp is set, or any of hostName, homePageUrl,
     * ipAddr, port or securePort is missing. An exception is logged and the Candidate built so far
     * is still returned.
     */
    private static Candidate parseInstanceInteral(JsonNode instanceNode, boolean isOnlyUp){
        Candidate service = new Candidate();
        try {
            JsonNode appNode = instanceNode.get("app");
            if (appNode == null) {
                return null;
            }
            String app = appNode.textValue();
            if (app == null || !app.equalsIgnoreCase(vmdkbackupServiceAppName)) {
                return null;
            }

            JsonNode statusNode = instanceNode.get("status");
            if (statusNode == null) {
                return null;
            }
            String status = statusNode.textValue();
            if (status == null || (isOnlyUp && !status.equalsIgnoreCase("UP"))) {
                return null;
            }

            JsonNode hostNameNode = instanceNode.get("hostName");
            if (hostNameNode == null) {
                return null;
            }
            String hostName = hostNameNode.textValue();

            JsonNode homePageUrlNode = instanceNode.get("homePageUrl");
            if (homePageUrlNode == null) {
                return null;
            }
            String homePageUrl = homePageUrlNode.textValue();

            JsonNode ipAddrNode = instanceNode.get("ipAddr");
            if (ipAddrNode == null) {
                return null;
            }
            String ipAddress = ipAddrNode.textValue();

            JsonNode portNode = instanceNode.get("port");
            if (portNode == null) {
                return null;
            }
            // Ports arrive as objects such as {"$": "8443", "@enabled": "true"}; the text values
            // are parsed into an int and a boolean.
            int port = Integer.parseInt(portNode.get("$").textValue());
            boolean portEnabled = Boolean.parseBoolean(portNode.get("@enabled").textValue());

            JsonNode securePortNode = instanceNode.get("securePort");
            if (securePortNode == null) {
                return null;
            }
            int securePort = Integer.parseInt(securePortNode.get("$").textValue());
            boolean securePortEnabled = Boolean.parseBoolean(securePortNode.get("@enabled").textValue());

            JsonNode metaDataNodes = instanceNode.get("metadata");
            Map<String, String> metaData = new HashMap<>();
            if (metaDataNodes == null){
                metaData = null;
            }
            else {
                JsonNode NetWorkType = metaDataNodes.get(Candidate.VADPAffinityNetworkType);
                if (NetWorkType != null)
                    metaData.put(Candidate.VADPAffinityNetworkType, NetWorkType.asText());
                JsonNode SiteId = metaDataNodes.get(Candidate.VADPProximitySiteId);
                if (SiteId != null)
                    metaData.put(Candidate.VADPProximitySiteId, SiteId.asText());
                JsonNode version = metaDataNodes.get(Candidate.VADPInfoVersion);
                if (version != null)
                    service.setVersion(version.asText());
                // isLocal comes from instance metadata; without metadata the candidate keeps its
                // default.
                JsonNode isLocal = metaDataNodes.get(Candidate.VADPInfoIsLocal);
                if (isLocal != null)
                    service.setLocal(isLocal.booleanValue());
            }
            service.setIpAddr(ipAddress);
            service.setHostName(hostName);
            service.setPort(port);
            service.setPortEnabled(portEnabled);
            service.setSecurePort(securePort);
            service.setSecurePortEnabled(securePortEnabled);
            service.setHomePageUrl(homePageUrl);
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.PARSE_INSTANCE_INTERNAL, e.getMessage());
        }
        return service;
    }
    public Map<String,Set<VmInfo>> getProxyAllocation() {
        return proxyAllocation;
    }

    public void setProxyAllocation(Map<String, Set<VmInfo>> proxyAllocation) {
        this.proxyAllocation = proxyAllocation;
    }

    /**
     * Returns an int in [low, high); for example, getRandom(10, 20) yields 10 to 19, so the
     * selection loops sleep 10 to 19 seconds.
     */
    private int getRandom(int low, int high){
        Random r = new Random();
        return r.nextInt(high-low) + low;
    }

    /**
     * Does nothing when internal tracking is off. Otherwise it scans every proxy's set for the VM
     * with this job session id and id, using the stored vmMoId when present and vmUniqueId
     * otherwise. It removes the first match from each set and logs the remaining raw disk count.
     */
    public void removeVMfromProxy(String jobSessionId, String vmName, String vmUniqueId)
    {
        if(!internalProxyTracking)
            return;

        // Class-level lock, matching addVMtoProxy and the counters, so allocation reads and writes
        // from any instance are serialized.
        synchronized(VadpProxyMicroService.class)
        {
            logger.info("Remove vm  " + vmName + " from all proxies");
            for (Map.Entry<String,Set<VmInfo>> vmGroup : proxyAllocation.entrySet()) {

                logger.info("Remove vm  " + vmName + " from proxy " + vmGroup.getKey());

                Set<VmInfo> vm = vmGroup.getValue();
                if(vm != null)
                {
                    VmInfo vmInfo = null;
                    for (VmInfo vmInformation : vm) {

                        String vmInfoVmUniqueId = vmInformation.getVmUniqueId();
                        if(vmInformation.getVmMoId() != null)
                        {
                            vmInfoVmUniqueId = vmInformation.getVmMoId();
                        }
                        // getJobSessionId must be non-null on stored entries, since equals is
                        // called on it.
                        if(vmInformation.getJobSessionId().equals(jobSessionId) && vmInfoVmUniqueId.equals(vmUniqueId)) {
                            vmInfo = vmInformation;
                            break;
                        }
                    }

                    if(vmInfo != null)
                    {
                        vm.remove(vmInfo);
                    }
                }
                int vmdkCount = 0;
                if (vm != null)
                {
                    for (VmInfo vmInformation : vm) {
                        if(vmInformation.getDisks() != null)
                        {
                            vmdkCount+=vmInformation.getDisks().size();
                        }
                    }
                    logger.info("updated proxy "+ vmGroup.getKey() + " vmdkCount " + vmdkCount);
                }
            }
        }
    }

    /**
     * Records the VM under the proxy's host name; a VM without a disk map is not recorded.
     * Duplicate handling depends on VmInfo's equals and hashCode, since the entries live in a
     * HashSet.
     */
    public void addVMtoProxy(String proxy, VmInfo vmInfo)
    {
        synchronized(VadpProxyMicroService.class)
        {
            if(vmInfo.getDisks() == null)
                return;
            logger.info("Adding vm to proxy "+ vmInfo.getVmName() + " hc " + hashCode());
            Set<VmInfo> vm = proxyAllocation.get(proxy);
            if(vm != null)
            {
                logger.info("Adding vm "+ vmInfo.getVmName() +" to existing proxy proxy queue" + proxy);
                vm.add(vmInfo);
            }
            else
            {
                Set<VmInfo> vmList = new HashSet<>();
                vmList.add(vmInfo);
                logger.info("Adding vm "+ vmInfo.getVmName() + " to new proxy proxy queue" + proxy);
                proxyAllocation.put(proxy, vmList);
            }
            // Re-reads the set so the count also covers the freshly created one; this logged count
            // uses raw disk numbers, unlike getProxyVMDKCount.
            vm = proxyAllocation.get(proxy);
            int vmdkCount = 0;
            if (vm != null)
            {
                for (VmInfo vmInformation : vm) {
                    if(vmInformation.getDisks() != null)
                    {
                        vmdkCount+=vmInformation.getDisks().size();
                    }
                }
            }
            logger.info("Added vm "+ vmInfo.getVmName() + " to proxy "+ proxy + " vmdk count " + vmdkCount);
        }
    }

    /**
     * Removes by VmInfo equality from the named proxy's set and runs regardless of the
     * internalProxyTracking flag; an unknown proxy is a no-op.
     */
    public void removeVMfromProxy(String proxy, VmInfo vmInfo)
    {
        synchronized(VadpProxyMicroService.class)
        {
            Set<VmInfo> vm = proxyAllocation.get(proxy);
            logger.info("Remove vm from proxy "+ vmInfo.getVmName() + " hc " + hashCode());
            if(vm != null)
            {
                vm.remove(vmInfo);
            }
            int vmdkCount = 0;
            if (vm != null)
            {
                for (VmInfo vmInformation : vm) {
                    if(vmInformation.getDisks() != null)
                    {
                        vmdkCount+=vmInformation.getDisks().size();
                    }
                }
            }
        }
    }

    /**
     * Number of VMs, not disks, recorded for the proxy; 0 when the proxy has no entry.
     */
    public int getProxyVMCount(String proxy)
    {
        synchronized(VadpProxyMicroService.class)
        {
            Set<VmInfo> vm = proxyAllocation.get(proxy);
            if(vm != null)
            {
                return vm.size();
            }
        }
        return 0;
    }

    /**
     * Sums each recorded VM's concurrency-capped disk count; this is the task figure used whenever
     * internal tracking is on. For example, VMs with 6 disks (concurrent 4) and 2 disks
     * (concurrent 0) give 4 + 2 = 6.
     */
    public int getProxyVMDKCount(String proxy)
    {
        synchronized(VadpProxyMicroService.class)
        {
            Set<VmInfo> vm = proxyAllocation.get(proxy);
            int vmdkCount = 0;
            String vmNames = "";
            if (vm != null)
            {
                for (VmInfo vmInfo : vm)
                {
                    vmdkCount += getVmVMDKCount(vmInfo);
                    vmNames += vmInfo.getVmName() + " ";
                }
            }
            logger.info("getProxyVMDKCount: vms: " + vmNames + ", total vmdkCount: " + vmdkCount);
            return vmdkCount;
        }
    }

    /**
     * Disks the VM uses at once: the disk count, capped by concurrent when concurrent is positive.
     * For example, 6 disks with concurrent 4 gives 4, 3 disks with concurrent 4 gives 3, and no
     * disk map gives 0.
     */
    private int getVmVMDKCount(VmInfo vmInfo)
    {
        int vmdkCount = 0;
        if (vmInfo.getDisks() != null) {
            int diskSize = vmInfo.getDisks().size();
            int concurrent = vmInfo.getConcurrent();
            if ( concurrent > 0 && diskSize > concurrent )
                vmdkCount += concurrent;
            else
                vmdkCount += diskSize;
        }
        return vmdkCount;
    }

    /**
     * Distinct datastore keys of the VM's disks, skipping disks without one; the hotadd check
     * requires each key to be mounted on the proxy's host.
     */
    private Set<String> getVmVMDKDatastoreMorKeys(VmInfo vmInfo) {
        Set<String> vmdkDsMorKeys = new HashSet<>();
        Map<String, VdiskInfo> vmVmdkDisks = vmInfo.getDisks();
        if (vmVmdkDisks != null && !vmVmdkDisks.isEmpty()) {
            for (VdiskInfo disk : vmVmdkDisks.values()) {
                if (disk.getDatastoreMORval() != null) {
                    vmdkDsMorKeys.add(disk.getDatastoreMORval());
                }
            }
        }
        return vmdkDsMorKeys;
    }
    /**
     * Name of the first disk on the given datastore key, used only for logging; returns an empty
     * string when no disk matches.
     */
    private String getVmVMDKDatastoreName(String dsMorKey, VmInfo vmInfo) {
        Map<String, VdiskInfo> vmVmdkDisks = vmInfo.getDisks();
        if (vmVmdkDisks != null && !vmVmdkDisks.isEmpty()) {
            for (VdiskInfo disk : vmVmdkDisks.values()) {
                if (disk.getDatastoreMORval() != null && disk.getDatastoreMORval().equals(dsMorKey))
                    return disk.getDatastoreName();
            }
        }
        return "";
    }
}
