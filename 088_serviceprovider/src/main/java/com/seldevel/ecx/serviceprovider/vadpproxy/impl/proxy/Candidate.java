/*
 * Candidate describes one proxy's address, ports, site and version, builds its base URL, and loads
 * work-load figures (tasks, available memory, cores) from the proxy into an inner WorkInfo. A
 * fetch runs from setWorkerInfoFromUrl through getUrl, the WorkInfo constructor, getVadpInfo,
 * callRestWithHref and parseResults, which writes the parsed numbers into that WorkInfo's fields.
 * The RestClientFactory held by Candidate is passed into each WorkInfo it creates, so it must be
 * set before any fetch. generateWorkerInfoVadp fetches the same figures through two narrower
 * endpoints. VersionInfo turns the dotted version string into four numbers that can be compared.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.impl.proxy;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.restclient.exception.InvalidUrlRestException;
import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyUnavailableException;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

public class Candidate {

    /**
     * Filled in by Spring when Candidate is a managed bean and replaced by setWorkerInfoFromUrl;
     * each WorkInfo created here gets this same reference.
     */
    @Autowired
    private RestClientFactory restClientFactory;

    private static final Logger logger = LoggerFactory.getLogger(Candidate.class);

    public static String VADPAffinityNetworkType = "VADPAffinity.networkType";
    public static String VADPProximitySiteId = "VADPProximity.siteId";
    public static String VADPInfoVersion = "VADPInfo.version";
    public static String VADPInfoIsLocal = "VADPInfo.isLocal";

    public static String VADP_SYSTEM_WORKINFO = "/system/workinfo";
    public static String VADP_SYSTEM_MEMORY = "/system/availablememory";
    public static String VADP_TASK_VMDK = "/task/vmdkcount";

    /**
     * parseResults treats a response body as JSON when it contains either brace, and as plain text
     * otherwise.
     */
    private static String PARAM_LEFT = "{";
    private static String PARAM_RIGHT = "}";

    /**
     * Keywords that parseResults looks for in plain-text lines to decide which counter a line
     * sets.
     */
    private static String VADP_TASKS = "Tasks";
    private static String VADP_MEMORY = "Memory";
    private static String VADP_CORES = "Cores";

    private static String VADP_HTTPS = "https://";
    private static String VADP_HTTP = "http://";

    /**
     * Given in seconds; callRestWithHref multiplies them by 1000 to get milliseconds (60000 and
     * 300000).
     */
    private static final int PROXY_API_CONNECT_TIMEOUT_SECONDS = 60;
    private static final int PROXY_API_READ_TIMEOUT_SECONDS = 300;

    String id;
    String ipAddr;
    int port;
    boolean portEnabled;
    int securePort;
    boolean securePortEnabled;
    String state;
    String homePageUrl;

    // optional
    String hostName;
    String siteId = null;
    String siteName = null;
    String displayName;

    String version;
    public boolean isLocal;
    String selectedTransportModes;
    String transportModesToUse;
    String[] ipv4Addresses;
    IPAddressValidator ipValidator = new IPAddressValidator();
    HostnameValidator hostnameValidator = new HostnameValidator();

    // populated on demand, which implies a call to the proxy
    WorkInfo workerInfo; //Work related info
    private String apiToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public void setHomePageUrl(String homePageUrl) {
        this.homePageUrl = homePageUrl;
    }

    public String getUrl() {

        String url = null;
        try {
            String ipUrl;
            if (isLocal) {
                ipUrl = "127.0.0.1";
            } else {
                ipUrl = ipAddr;
            }

            if (ipUrl != null) {
                if (securePortEnabled) {
                    url = VADP_HTTPS + ipUrl + ":" + Integer.toString(securePort);
                } else if (portEnabled) {
                    url = VADP_HTTP + ipUrl + ":" + Integer.toString(port);
                }
            } else {
                url = homePageUrl;

            }
        } catch (Exception ex) {
            logger.info(ex.getMessage(), ex);
            throw ex;
        }

        if (url==null)
            return null;
        else
            return url;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isPortEnabled() {
        return portEnabled;
    }

    public void setPortEnabled(boolean portEnabled) {
        this.portEnabled = portEnabled;
    }

    public int getSecurePort() {
        return securePort;
    }

    public void setSecurePort(int securePort) {
        this.securePort = securePort;
    }

    public boolean isSecurePortEnabled() {
        return securePortEnabled;
    }

    public void setSecurePortEnabled(boolean securePortEnabled) {
        this.securePortEnabled = securePortEnabled;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHostName() {
        return hostName;
    }

    public WorkInfo getWorkerInfo() {
        return workerInfo;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public String getSelectedTransportModes() {
        return selectedTransportModes;
    }

    public void setSelectedTransportModes(String selectedTransportModes) {
        this.selectedTransportModes = selectedTransportModes;
    }

    public String getTransportModesToUse() {
        return transportModesToUse;
    }

    public void setTransportModesToUse(String transportModesToUse) {
        this.transportModesToUse = transportModesToUse;
    }

    public String[] getIpv4Addresses() {
        return ipv4Addresses;
    }

    public void setIpv4Addresses(String[] ipv4Addresses) {
        this.ipv4Addresses = ipv4Addresses;
    }

    /**
     * Only the three counters are copied from w into a new WorkInfo bound to this candidate's
     * factory; w itself is not kept, and a null w throws NullPointerException.
     */
    public void setWorkerInfo(WorkInfo w) {
        workerInfo = new WorkInfo(restClientFactory, w.getTasks(), w.getAvailableMemory(), w.getCores());
    }

    public void setWorkerInfoFromUrl(RestClientFactory restClientFactory) throws Exception {
        // The factory is stored before the request so the new WorkInfo and any later fetch use it.
        this.restClientFactory = restClientFactory;

        try {
            String url = this.getUrl();
            // A missing or empty URL is reported as an IOException before any network call is
            // made.
            if (url == null || url.isEmpty()) {
                throw new java.io.IOException();
            }

            // The constructor performs the request; if it throws, workerInfo keeps its previous
            // value.
            workerInfo = new WorkInfo(this.restClientFactory, url, this.securePortEnabled);
        } catch (Exception ex) {
            logger.info(ex.getMessage(), ex);
            throw ex;
        }

    }

    /**
     * workerInfo is replaced before any request, so it is non-null even after a failure. cores
     * takes the given default, then the task and memory endpoints are queried in turn. Any
     * exception ends the method silently, which can leave tasks and availableMemory at 0. The
     * factory field is used as currently set.
     */
    public void generateWorkerInfoVadp(int defaultConcurrent) {

        try {
            workerInfo = new WorkInfo();
            workerInfo.restClientFactory = restClientFactory;
            workerInfo.setCores(defaultConcurrent);
            workerInfo.generateTasksVadp(this.getUrl());
            workerInfo.generateMemoryVadp(this.getUrl());

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Inner (non-static) class, so it can read Candidate's constants; its own securePortEnabled
     * and ipAddr hide the outer fields of the same names.
     */
    public class WorkInfo {
        private int tasks = 0;
        private int cores = 0;
        private long availableMemory = 0;
        private boolean securePortEnabled = false;
        private String ipAddr;

        RestClientFactory restClientFactory;

        public WorkInfo() {
        }

        public WorkInfo(RestClientFactory restClientFactory, int inputTasks, long inputAvailableMemory, int inputCores) {
            this.restClientFactory = restClientFactory;
            this.tasks = inputTasks;
            this.cores = inputCores;
            this.availableMemory = inputAvailableMemory;
        }

        /**
         * Appends the path to the given base URL; parseResults then sets whichever counters the
         * body names, not only tasks.
         */
        public void generateTasksVadp(String ip) throws Exception {

            getVadpInfo(ip + VADP_TASK_VMDK);
        }

        public void generateMemoryVadp(String ip) throws Exception {

            getVadpInfo(ip + VADP_SYSTEM_MEMORY);
        }

        /**
         * tasks starts at Integer.MAX_VALUE so a missing value can be detected after parsing. Any
         * counter left unset then gets a default: tasks 0, cores 4, availableMemory 10000000.
         * Example: a body of just "Tasks: 3" gives tasks 3, cores 4, availableMemory 10000000. A
         * real 0 reported for cores or memory cannot be told from a missing value and is also
         * replaced. ipAddr here holds the full base URL, which getVadpInfo uses in error messages.
         */
        public WorkInfo(RestClientFactory restClientFactory, String ip, boolean securePortEnabled) throws Exception {
            this.restClientFactory = restClientFactory;
            this.setIpAddr(ip);
            this.securePortEnabled = securePortEnabled;
            try {
                tasks = Integer.MAX_VALUE;
                cores = 0;
                availableMemory = 0;
                getVadpInfo(ip + VADP_SYSTEM_WORKINFO);
                if (tasks == Integer.MAX_VALUE || cores == 0 || availableMemory == 0) {
                    if (tasks == Integer.MAX_VALUE)
                        tasks = 0;
                    if (cores == 0)
                        cores = 4; // default
                    if (availableMemory == 0)
                        availableMemory = 10000000;
                    logger.info("vadp setting ::cores::" + cores + " tasks::" + tasks);
                }

            } catch (MalformedURLException e) {
                logger.info(e.getMessage());
                throw e;
            } catch (IOException e) {
                logger.info(e.getMessage());
                throw e;
            } catch (Exception e) {
                logger.info(e.getMessage(), e);
                throw e;
            }

        }

        /**
         * The client ignores certificate checks and uses 60000 ms connect and 300000 ms read
         * timeouts. A 404 status raises NotFoundRestException. Any other non-2xx status raises
         * XSBException, which reaches the general catch below unless it matches an earlier one,
         * and so becomes VadpProxyUnavailableException.
         */
        private ResponseEntity<String> callRestWithHref(String url, HttpMethod method, String requestBody) {

            String host = null;
            int connectTimeout = PROXY_API_CONNECT_TIMEOUT_SECONDS*1000;
            int readTimeout = PROXY_API_READ_TIMEOUT_SECONDS*1000;
            try {
                RestClient client = restClientFactory.createRestClientFromUrl(url).ignoreCert(true)
                    .connectionTimeout(connectTimeout).readTimeout(readTimeout).create();
                // Captured before the call so the unavailable message can name the host; it stays
                // null if building the client fails.
                host = client.getHost();

                Call restClientCall = client.callWithUrl(url);
                // A body is attached only for POST with a non-null body; the GETs from getVadpInfo
                // pass null.
                if (method.equals(HttpMethod.POST) && requestBody != null) {
                    restClientCall.requestBody(requestBody);
                }

                logger.info("calling " + method.name() + " " + restClientCall.getUrl());
                ResponseEntity<String> result = restClientCall.execute(method, String.class);
                HttpStatus statusCode = result.getStatusCode();
                if (!statusCode.is2xxSuccessful()) {
                    if (statusCode.equals(HttpStatus.NOT_FOUND)) {
                        throw new NotFoundRestException(statusCode);
                    } else {
                        throw new XSBException(statusCode.toString());
                    }
                }

                return result;
            } catch (NotFoundRestException|InvalidUrlRestException e) {
                throw e;
            } catch (HttpClientErrorException hce) {
                if (hce.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
                    throw new NotFoundRestException(hce.getStatusCode());
                }
                logger.info("calling " + method.name() + " " + url + " got error: " + hce.getMessage());
                throw new XSBException("", hce);

            } catch (Exception ce) {
                logger.info("Unable to get resposne from: " + url, ce);
                throw new VadpProxyUnavailableException(LogUtil.getMessage(null,
                    LogMessages.VADP_PROXY_UNAVAILABLE, new Object[] { host, ce.getMessage() }));
            }
        }

        /**
         * Every failure from callRestWithHref, including not-found, is rethrown as
         * VadpProxyUnavailableException naming this WorkInfo's ipAddr, which is null for a
         * WorkInfo built by the no-argument constructor. Only a non-empty body is parsed, so after
         * a null or empty body the counters keep their previous values.
         */
        public void getVadpInfo(String url) throws Exception {

            ResponseEntity<String> response = null;
            String result;
            Integer respCode;
            try {
                response = callRestWithHref(url, HttpMethod.GET, null);
                result = response.getBody();
                respCode = response.getStatusCodeValue();

            } catch (Exception e) {
                logger.info("Unable to get resposne from: " + url, e);
                throw new VadpProxyUnavailableException(LogUtil.getMessage(null,
                    LogMessages.VADP_PROXY_UNAVAILABLE, new Object[] { this.getIpAddr(), e.getMessage() }));
            }

            try {

                if (result != null) {
                    // single-line copy for logging; the original body is parsed line by line
                    String logResult = result.replaceAll("[\r\n]+", " ");
                    if (logResult.length() == 0) {
                        logger.info("vadp ::" + url + " ::" + respCode + " ::" + logResult);
                    } else {
                        logger.info("vadp ::" + url + " ::" + respCode + " ::" + logResult);
                        this.parseResults(result);
                    }

                } else {
                    logger.info("vadp ::" + url + " ::" + respCode + " ::" + "null");
                }

            } catch (Exception e) {
                logger.info(e.getMessage(), e);
                throw e;
            }

        }

        /**
         * The format depends on whether the body contains a brace. In plain text, each line's
         * value is the text after its last colon, and the line is routed by the first keyword it
         * contains, in the order Tasks, Memory, Cores. Example: "Running Tasks: 5" sets tasks to
         * 5. A line that fails to parse is logged and skipped without stopping the loop. A line
         * with no colon is taken whole.
         */
        public void parseResults(String result) {
            if (result == null)
                return;

            JSONObject response = new JSONObject();
            // plain text response (not JSON): one "name: value" entry per line
            if ((result.contains(Candidate.PARAM_LEFT) || result.contains(Candidate.PARAM_RIGHT)) == false) {
                String[] source = result.split("\\n");
                for (String s : source) {
                    try {
                        String tok = s.substring(s.lastIndexOf(":") + 1);
                        if (tok != null) {
                            if (s.contains(Candidate.VADP_TASKS))
                                tasks = Integer.parseInt(tok.trim());
                            else if (s.contains(Candidate.VADP_MEMORY))
                                availableMemory = Long.parseLong(tok.trim());
                            else if (s.contains(Candidate.VADP_CORES))
                                cores = Integer.parseInt(tok.trim());
                        }
                    } catch (Exception e) {
                        logger.info(e.getMessage(), e);
                        continue;
                    }
                }

            } else {
                // Keys are read in the order AvailableCores, AvailableMemory, RunningTasks. A
                // missing or non-numeric key makes json-lib throw, which stops reading there: with
                // only AvailableCores 8 present, cores becomes 8 and the other two stay unchanged.
                // Invalid JSON throws from fromObject, and that error is not caught here.
                response = JSONObject.fromObject(result);
                if (response != null) {
                    try {
                        cores = response.getInt("AvailableCores");
                        availableMemory = response.getLong("AvailableMemory");
                        tasks = response.getInt("RunningTasks");
                    } catch (Exception e) {
                        logger.info(e.getMessage(), e);
                        return;
                    }
                }
            }

        }

        /**
         * Reads all lines, ending each with "\n", using the platform default charset. The stream
         * is closed in finally, and a read error logs and returns what was read so far.
         */
        private String convertStreamToString(InputStream is) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                logger.info(e.getMessage(), e);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.info(e.getMessage(), e);
                }
            }
            return sb.toString();
        }

        public int getCores() {
            return cores;
        }

        public long getAvailableMemory() {
            return availableMemory;
        }

        public int getTasks() {
            return tasks;
        }

        public void setCores(int c) {
            cores = c;
        }

        public void setAvailableMemory(long m) {
            availableMemory = m;
        }

        public void setTasks(int t) {
            tasks = t;
        }

        public String getIpAddr() {
            return ipAddr;
        }

        public void setIpAddr(String ipAddr) {
            this.ipAddr = ipAddr;
        }
    }

    /**
     * The stored version string is parsed again on every call; a null version gives NULL_VERSION.
     */
    public VersionInfo getVersionInfo(){
        return VersionInfo.parseVersion(this.getVersion());
    }

    public String getApiToken() {
        return this.apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public static class VersionInfo {
        private int major;
        private int minor;
        private int release;
        private int build;

        // this is in case the version info cannot be generated
        public static final VersionInfo NULL_VERSION = new VersionInfo(0, 0, 0, 0);

        public VersionInfo(int major, int minor, int release, int build) {
            this.major = major;
            this.minor = minor;
            this.release = release;
            this.build = build;
        }

        public int compare(VersionInfo version) {
            if (this.major > version.major)
                return 1;
            if (this.major < version.major)
                return -1;
            if (this.minor > version.minor)
                return 1;
            if (this.minor < version.minor)
                return -1;
            if (this.release > version.release)
                return 1;
            if (this.release < version.release)
                return -1;
            if (this.build > version.build)
                return 1;
            if (this.build < version.build)
                return -1;
            return 0;
        }

        public static VersionInfo parseVersion(String version) {
            if (version == null)
                return NULL_VERSION;

            String[] versionNumbers = version.split("\\.");
            int major = 0;
            int minor = 0;
            int release = 0;
            int build = 0;
            try {
                if (versionNumbers.length > 0)
                    major = Integer.valueOf(versionNumbers[0]);
                if (versionNumbers.length > 1)
                    minor = Integer.valueOf(versionNumbers[1]);
                if (versionNumbers.length > 2)
                    release = Integer.valueOf(versionNumbers[2]);
                if (versionNumbers.length > 3)
                    build = Integer.valueOf(versionNumbers[3]);
            } catch (NumberFormatException e) {
                logger.info("Failed to parse version string " + version);
                return NULL_VERSION;
            }

            return new VersionInfo(major, minor, release, build);
        }

        public int getMajor() {
            return major;
        }

        public void setMajor(int major) {
            this.major = major;
        }

        public int getMinor() {
            return minor;
        }

        public void setMinor(int minor) {
            this.minor = minor;
        }

        public int getRelease() {
            return release;
        }

        public void setRelease(int release) {
            this.release = release;
        }

        public int getBuild() {
            return build;
        }

        public void setBuild(int build) {
            this.build = build;
        }

    }

}
