/*
 * Fills in and refreshes VadpProxyInfo records by querying each proxy's own REST API over http or
 * https. A batch goes through addMoreFromMicroservices, then addMoreFromMicroservice, which
 * records success or failure on the record, then the internal method. That method issues four GETs
 * in a fixed order (system/workinfo, system, system/network, conf) and writes the results onto the
 * same record. getDynamicData reads live load figures from workinfo, and updateEsxHostnameMapping
 * POSTs a host-to-IP list. All requests share one static Jackson mapper and the RestClient factory
 * that Spring injects.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.VadpProxyRestClient;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.proxy.IPAddressValidator;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpHostIpMapping;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 *  provide above-rest-client style access to vadp proxy REST APIs
 **/
public class VadpProxyVadpProxiesRestProxy {

    /**
     * Every method that talks to a proxy builds its RestClient from this factory. The factory is
     * only set after Spring injection, so an instance created with plain new has nothing to call.
     */
    @Autowired
    private VadpProxyRestClient vadpProxyRestClient;

    private static final String VADP_PROXY_SCHEME = "http";
    /**
     * Applies only when the record has neither a positive secure port nor a positive plain port.
     */
    private static final String VADP_PROXY_PORT = "8080"; // Default to 8080 if info not explicitly passed from vadp api
    private static final String VADP_PROXY_SCHEME_SECURE = "https";
    /**
     * These are paths relative to the proxy root. Each one is used with a leading slash as the
     * call path, and with scheme, host and port prepended as the href that appears in log
     * messages.
     */
    private final static String VADP_PROXY_API_URI_CONF = "conf";
    private final static String VADP_PROXY_API_URI_SYSTEM = "system";
    private final static String VADP_PROXY_API_URI_SYSTEM_WORKINFO = "system/workinfo";
    private final static String VADP_PROXY_API_URI_SYSTEM_NETWORK = "system/network";
    private static final String VADP_PROXY_API_URI_ESX_HOST_IP_MAPPING = "system/hostipmapping";

    private final static Logger logger = LoggerFactory.getLogger(VadpProxyVadpProxiesRestProxy.class);
    /**
     * A static mapper shared by all instances. Each reading method sets FAIL_ON_UNKNOWN_PROPERTIES
     * to false just before it reads, so extra JSON fields sent by a proxy are skipped instead of
     * failing the whole parse.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Filters inet addresses: only addresses for which validate returns true are kept in the
     * record's ipv4Addresses.
     */
    IPAddressValidator ipValidator = new IPAddressValidator();

    public VadpProxyVadpProxiesRestProxy() {

    }

    @PostConstruct
    public void init() {
        // Logs the injected factory once after wiring, which shows whether injection took place.
        logger.info("PostConstruct vadpProxyRestClient: " + vadpProxyRestClient);
    }

    /**
     * Take get system/network and parse them is JSONObject, then convert
     * the interface property into a list of NetworkInterface objects
     * for further processing
     *
     */
    public static class NetworkInterface {
        /**
         * Jackson fills these fields through the setters, so a JSON property such as hwAddr or
         * inetAddresses lands here only when its name matches a setter. Any other property is
         * ignored because of the mapper setting.
         */
        String      displayName ;
        String      name ;
        List<String> inetAddresses ;
        boolean     virtual ;
        boolean     up ;
        boolean     loopback ;
        boolean     pointToPoint ;
        boolean     supportMulticast ;
        /**
         * Raw hardware address as the proxy reports it. It is lowercased and separator-normalized
         * before it is stored on the proxy record.
         */
        String      hwAddr ;
        String 		mtu ;
        public String getDisplayName() {
            return displayName ;
        }
        public void setDisplayName(String displayName) {
            this.displayName = displayName ;
        }
        public String getName() {
            return name ;
        }
        public void setName(String name) {
            this.name = name ;
        }
        public List<String> getInetAddresses() {
            return this.inetAddresses ;
        }
        public void setInetAddresses(List<String> inetAddresses) {
            this.inetAddresses = inetAddresses ;
        }
        public boolean isVirtual() {
            return this.virtual ;
        }
        public void setVirtual(boolean virtual) {
            this.virtual = virtual ;
        }
        public boolean isUp() {
            return this.up ;
        }
        public void setUp(boolean up) {
            this.up = up ;
        }
        public boolean isLoopback() {
            return this.loopback ;
        }
        public void setLoopback(boolean loopback) {
            this.loopback = loopback ;
        }
        public boolean isPointToPoint() {
            return this.pointToPoint ;
        }
        public void setPointToPoint(boolean pointToPoint) {
            this.pointToPoint = pointToPoint ;
        }
        public boolean isSupportMulticast() {
            return this.supportMulticast ;
        }
        public void setSupportMulticast(boolean supportMulticast) {
            this.supportMulticast = supportMulticast ;
        }
        public String getHwAddr() {
            return this.hwAddr ;
        }
        public void setHwAddr(String hwAddr) {
            this.hwAddr = hwAddr ;
        }
		public String getMtu() {
			return mtu;
		}
		public void setMtu(String mtu) {
			this.mtu = mtu;
		}
    }


    /**
     * Take get /conf returns JSONObject, then convert
     * the option property into a list of Option objects
     * for further processing
     *
     */
    public static class Option {
        String      name ;
        /**
         * Typed as Object because different options carry different JSON types.
         * transportModesOrder is read as a String and restoreOnlyMode as a Boolean.
         */
        Object      selectedValue ;

        public String getName() {
            return name ;
        }
        public void setName(String name) {
            this.name = name ;
        }
        public Object getSelectedValue() {
            return this.selectedValue ;
        }
        public void setSelectedValue(Object selectedValue) {
            this.selectedValue = selectedValue ;
        }
    }

    /**
     * add more info to existing list of vadp proxies from the live proxies.
     *
     */
    public List<VadpProxyInfo> addMoreFromMicroservices(List<VadpProxyInfo> vadpProxyInfos) {
    	// The returned list holds the same objects that were passed in, in the same order, each
    	// changed in place. A failure for one proxy is caught per proxy, so the remaining proxies
    	// are still processed.
    	List<VadpProxyInfo> vadpProxiesWithDetectedInfo = new ArrayList<>();
        for (VadpProxyInfo vadpProxy : vadpProxyInfos) {
        	addMoreFromMicroservice(vadpProxy);
        	vadpProxiesWithDetectedInfo.add(vadpProxy);
        }
        return vadpProxiesWithDetectedInfo;
    }

    /**
     * Turns the outcome of the internal lookup into state on the record. If no exception is
     * raised, the state is cleared and the count is reset. Any exception sets "error" and adds one
     * to the count: three failed polls in a row give 3, and the next success resets it to 0.
     */
    public void addMoreFromMicroservice(VadpProxyInfo vadpProxyInfo) {
		try {
			addMoreFromMicroserviceInternal(vadpProxyInfo);
			// An empty state only means nothing was thrown. That also covers the early returns for
			// a proxy that is not ENABLED or whose responses lack expected fields.
			vadpProxyInfo.setLiveProxyState("");
	        vadpProxyInfo.setLiveProxyFailedCount(0);
		} catch (Exception e) {
			vadpProxyInfo.setLiveProxyState("error");
			vadpProxyInfo.setLiveProxyFailedCount(vadpProxyInfo.getLiveProxyFailedCount() + 1);
			logger.error(String.format("failed in retrieving info from proxy %s. error: %s", vadpProxyInfo.getDisplayName(), e.getMessage()));
		}
    }

    private void addMoreFromMicroserviceInternal(VadpProxyInfo vadpProxyInfo) {
        String vadpServer = vadpProxyInfo.getIpAddr();
        String vadpProxyScheme = null;
        String vadpProxyPort = null;
        // Both address arrays are emptied first. A proxy that is skipped, or that fails before the
        // network step finishes, therefore ends with empty arrays rather than addresses from an
        // earlier poll.
        vadpProxyInfo.setMacAddresses(new String[] {});
        vadpProxyInfo.setIpv4Addresses(new String[] {});
        String proxyState = vadpProxyInfo.getState();

        // A proxy needs to be in enable state to able to talk to it.
        if (!"ENABLED".equals(proxyState)) {
            // Returns before any request. url, the port flags and the other detected fields keep
            // whatever values they already had.
            return ;
        }

        // use repo port info if there is, otherwise use default
        if (vadpProxyInfo.getSecurePort() > 0) {
        	vadpProxyScheme = VadpProxyVadpProxiesRestProxy.VADP_PROXY_SCHEME_SECURE;
            vadpProxyPort = String.valueOf(vadpProxyInfo.getSecurePort());
        } else {
        	vadpProxyScheme = VadpProxyVadpProxiesRestProxy.VADP_PROXY_SCHEME;
            if (vadpProxyInfo.getPort() > 0) {
                vadpProxyPort = String.valueOf(vadpProxyInfo.getPort());
            } else {
                logger.info("No port info found from vadp api for proxy: "
                        + vadpProxyInfo.getDisplayName() + ", default to "
                        + VadpProxyVadpProxiesRestProxy.VADP_PROXY_PORT);
                vadpProxyPort = VadpProxyVadpProxiesRestProxy.VADP_PROXY_PORT;
            }
        }

        String path, href ;
        // One client for this host is reused for all four requests below.
        RestClient vadpRestClient = this.vadpProxyRestClient.createRestClient(vadpProxyScheme, vadpServer, vadpProxyPort);

        // set port detail
        String url = vadpProxyScheme + "://" + vadpProxyInfo.getIpAddr() + ":" + vadpProxyPort;
        vadpProxyInfo.setUrl(url);
        // Only the flag that matches the chosen scheme is set to true. The other flag is not
        // touched here.
        if (vadpProxyInfo.getSecurePort() > 0) {
	        vadpProxyInfo.setSecurePortEnabled(true);
        } else {
	        vadpProxyInfo.setPortEnabled(true);
        }

        // The first request goes to system/workinfo. A missing or non-numeric AvailableCores
        // throws there, so none of the later requests run and the record is marked as errored.
        int maxAllowedCores =  getMaxAllowedCores(vadpRestClient, vadpProxyInfo, vadpProxyScheme, vadpServer, vadpProxyPort);
        vadpProxyInfo.setMaxAllowedCores(maxAllowedCores);

        String systemStr = null;
        path = String.format("/%s", VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_SYSTEM);
        href = String.format("%s://%s:%s/%s",
        		vadpProxyScheme,
                vadpServer,
                vadpProxyPort,
                VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_SYSTEM);
        try {
            Call call = vadpRestClient.call(path);
            // Each request to the proxy sends the record's API token in this header.
            call.header("x-vadpproxy-apitoken", vadpProxyInfo.getApiToken());
            systemStr = call.executeFailNot2XX(HttpMethod.GET, String.class);
        } catch (Exception e) {
            logger.info("Unable to retrieve info from proxy: "
                    + vadpProxyInfo.getDisplayName() + ", href: " + href, e);
            // The exception is logged with the target href and then rethrown, so
            // addMoreFromMicroservice still sees the failure and counts it.
            throw e;
        }
        JSONObject systemJsonNode = JSONObject.fromObject(systemStr);

        // Both fields must be present. If either is missing, the method returns with cores and url
        // already set, but with the addresses still empty and the transport options not refreshed.
        if (! (systemJsonNode.containsKey( "localVsnapVersion")
                && systemJsonNode.containsKey( "virtualEnv")) ) {
            logger.info("No field virtualEnv or localVsnapVersion "
                    + "found from proxy: " + vadpProxyInfo.getDisplayName());
            return ;
        }

        vadpProxyInfo.setLocalVsnapVersion(systemJsonNode.getString("localVsnapVersion"));

        String virtualEnv = systemJsonNode.getString( "virtualEnv" ) ;
        // Only "vmware", in any letter case, marks the proxy as virtual. Any other value,
        // including null, marks it physical.
        if ( (virtualEnv != null) && (virtualEnv.equalsIgnoreCase( "vmware" )) ) {
            vadpProxyInfo.setPhysical( false );
        } else {
            vadpProxyInfo.setPhysical( true );
        }

        if (!vadpProxyInfo.isPhysical()) {
            // The SCSI node count is read only for virtual proxies, and optString yields null when
            // the field is absent. A non-numeric value makes parseInt throw, which aborts the
            // remaining steps.
            String availableNumOfScsiNodes = systemJsonNode.optString("availableNumOfScsiNodes", null);
            if (availableNumOfScsiNodes != null) {
                vadpProxyInfo.setMaxAllowedNumOfScsiNodes(Integer.parseInt(availableNumOfScsiNodes));
            } else {
                logger.info("Unable to retrieve availableNumOfScsiNodes from proxy: "
                        + vadpProxyInfo.getDisplayName() + ", href: " + href);
            }
        }

        String networkStr;
        path = String.format("/%s", VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_SYSTEM_NETWORK) ;
        href = String.format("%s://%s:%s/%s",
        		vadpProxyScheme,
                vadpServer,
                vadpProxyPort,
                VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_SYSTEM_NETWORK);
        try {
            Call call = vadpRestClient.call(path);
            call.header("x-vadpproxy-apitoken", vadpProxyInfo.getApiToken());
            networkStr = call.executeFailNot2XX(HttpMethod.GET, String.class);
        } catch (Exception e) {
            logger.info("Unable to retrieve info from proxy: "
                    + vadpProxyInfo.getDisplayName() + ", href: " + href, e);
            throw e;
        }
        JSONObject networkJsonNode = JSONObject.fromObject(networkStr);
        // Without an interfaces field, the method returns with both address arrays still empty and
        // the conf options not read.
        if (!networkJsonNode.containsKey("interfaces")) {
            logger.info("No network interfaces found from proxy: "
                    + vadpProxyInfo.getDisplayName());
            return;
        }
        // getString returns the interfaces array as JSON text, which Jackson then re-parses into
        // typed NetworkInterface objects.
        String interfacesStr = networkJsonNode.getString("interfaces");

        List<NetworkInterface> interfaces = null ;
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            interfaces = mapper.readValue(interfacesStr, new TypeReference<List<NetworkInterface>>(){});
        } catch (Exception e) {
            // Any Jackson failure is rethrown as XSBException carrying only the original message.
            throw new XSBException(e.getMessage());
        }
        if (interfaces == null) return ;

        List<String> macAddresses = new ArrayList<String>();
        List<String> ipv4Addresses = new ArrayList<String>();
        // Loopback and point-to-point interfaces are skipped, as is any interface without a
        // hardware address. A MAC is recorded even when its interface is down, but IP addresses
        // are collected only from interfaces that are up.
        for (NetworkInterface iface: interfaces) {
            if (iface.isLoopback() || iface.isPointToPoint()) {
                continue ;
            }
            String macAddress = iface.getHwAddr();
            if (macAddress == null) {
                continue ;
            }
            macAddress = macAddress.toLowerCase();
            // After lowercasing, every character outside 0-9 and a-f becomes a colon. For example,
            // "00-1A-2B-3C-4D-5E" becomes "00:1a:2b:3c:4d:5e".
            macAddress = macAddress.replaceAll("[^0-9a-f]", ":");
            macAddresses.add(macAddress);
            if (! iface.isUp()) {
                continue ;
            }
            List<String> ipAddresses = iface.getInetAddresses() ;
            for (String ip: ipAddresses) {
                if (ipValidator.validate(ip)) {
                    ipv4Addresses.add(ip);
                }
            }
        }

        vadpProxyInfo.setMacAddresses(macAddresses.toArray(new String[] {}));
        vadpProxyInfo.setIpv4Addresses(ipv4Addresses.toArray(new String[] {}));
        // selected Transport Modes
        Map<String, Object> vadpOptions = getVadpProxyOptions(vadpRestClient, vadpProxyInfo, vadpProxyScheme, vadpServer, vadpProxyPort);
        // A missing key yields null, which is stored as is.
        String selectedTransportModes = (String) vadpOptions.get("transportModes");
        // Defaults to false when the option is absent. If the key is present with a null value,
        // null is stored.
        Boolean restoreOnlyModes = false;
        if (vadpOptions.containsKey("restoreOnlyMode"))
        	restoreOnlyModes = (Boolean) vadpOptions.get("restoreOnlyMode");
        vadpProxyInfo.setSelectedTransportModes(selectedTransportModes);
        vadpProxyInfo.setSelectedRestoreOnlyMode(restoreOnlyModes);
        // Dynamic Data
        if (vadpProxyInfo.getDynamic() == null) {
			vadpProxyInfo.setDynamic(new VadpProxyInfo.Dynamic());
		}
    }

	/**
	 * Maps a JSON candidate onto VadpProxyInfo by serializing it to text and reading it back,
	 * ignoring unknown fields. If mapping fails, it logs and returns null, so callers must handle
	 * null.
	 */
	public VadpProxyInfo getProxyInfoFromCandidate(JSONObject candidate) {
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		VadpProxyInfo vadpProxyInfo = null;
		try {
			vadpProxyInfo = mapper.readValue(candidate.toString(), new TypeReference<VadpProxyInfo>() {});
		} catch (Exception e) {
			logger.info(String.format("unable to map JSONObject to VadpProxyInfo: %s, error: %s", candidate.toString(), e.getMessage()));
		}
		return vadpProxyInfo;
	}

    // selected Transport Modes
    @SuppressWarnings("unused")
	private String getTransportModes(RestClient vadpProxyRestClient, VadpProxyInfo proxyInfo, String vadpScheme, String vadpServer, String vadpPort) {
        String transportModes = null;
        String confStr = null;
        String confPath = String.format("/%s", VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_CONF);
        String confHref = String.format("%s://%s:%s/%s",
        		vadpScheme,
                vadpServer,
                vadpPort,
                VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_CONF);
        String proxyDisplayName = proxyInfo.getDisplayName();
        try {
            Call call = vadpProxyRestClient.call(confPath);
            call.header("x-vadpproxy-apitoken", proxyInfo.getApiToken());
            confStr = call.executeFailNot2XX(HttpMethod.GET, String.class);
        } catch (Exception e) {
            logger.info("Unable to retrieve info from proxy: "
                    + proxyDisplayName + ", href: " + confHref, e);
            throw e;
        }

        JSONObject confJsonNode = JSONObject.fromObject(confStr);
        if (!confJsonNode.containsKey("options")) {
            logger.info("No field options found from proxy: " + proxyDisplayName);
            return transportModes;
        }

        String optionsStr = confJsonNode.getString("options");
        List<Option> options = null;
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            options = mapper.readValue(optionsStr, new TypeReference<List<Option>>(){});
        } catch (Exception e) {
            throw new XSBException(e.getMessage());
        }

        if (options == null)
            return transportModes;

        for (Option option: options) {
            if (! option.getName().equals("transportModesOrder")) {
                continue;
            }

            Object selectedValue = option.getSelectedValue();
            try {
            	transportModes = (String)selectedValue;
                if (transportModes == null) {
                    throw new XSBException();
                }
                /*
                transportModesOrder field is colon separated,
                convert it to comma separated
                */
                transportModes = transportModes.replaceAll(":", ",");
            }
            catch (Exception e) {
                logger.info(String.format("Unexpected selectedValue "
                        + "for option transportModesOrder for proxy %s",
                        proxyDisplayName), e);
            }
            break;
        }

        return transportModes;
    }


    // selected Transport Modes and restore only mode
    private Map<String,Object> getVadpProxyOptions(RestClient vadpProxyRestClient, VadpProxyInfo proxyInfo, String vadpScheme, String vadpServer, String vadpPort) {
    	// Reads conf and collects two options into a map keyed "transportModes" and
    	// "restoreOnlyMode". The map comes back empty when the response has no options field or
    	// the parsed list is null. A failed request is logged and rethrown.
    	String transportModes = null;
		Map<String,Object> rawMap = new HashMap<>();
		String confStr = null;
    	String confPath = String.format("/%s", VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_CONF);
    	String confHref = String.format("%s://%s:%s/%s",
        		vadpScheme,
                vadpServer,
                vadpPort,
                VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_CONF);
    	String proxyDisplayName = proxyInfo.getDisplayName();
        try {
            Call call = vadpProxyRestClient.call(confPath);
            call.header("x-vadpproxy-apitoken", proxyInfo.getApiToken());
            confStr = call.executeFailNot2XX(HttpMethod.GET, String.class);
        } catch (Exception e) {
            logger.info("Unable to retrieve info from proxy: "
                    + proxyDisplayName + ", href: " + confHref, e);
            throw e;
        }

        JSONObject confJsonNode = JSONObject.fromObject(confStr);
        // Returning an empty map rather than throwing leaves the caller to store a null transport
        // mode and a false restore flag.
        if (!confJsonNode.containsKey("options")) {
            logger.info("No field options found from proxy: " + proxyDisplayName);
            return rawMap;
        }

        String optionsStr = confJsonNode.getString("options");
        List<Option> options = null;
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            options = mapper.readValue(optionsStr, new TypeReference<List<Option>>(){});
        } catch (Exception e) {
            throw new XSBException(e.getMessage());
        }

        if (options == null)
            return rawMap;

        // The loop does not stop at the first match. If an option name appears twice, the later
        // entry overwrites the earlier one in the map.
        for (Option option: options) {
        	if (option.getName().equals("transportModesOrder")) {
	            Object selectedValue = option.getSelectedValue();
	            try {
	            	transportModes = (String)selectedValue;
	                // A null selected value is logged and leaves the "transportModes" key absent.
	                // For example, a value of "nbd:hotadd" is stored as "nbd,hotadd".
	                if (transportModes == null) {
	                    throw new XSBException();
	                }
	                /*
	                transportModesOrder field is colon separated,
	                convert it to comma separated
	                */
	                transportModes = transportModes.replaceAll(":", ",");
	                rawMap.put("transportModes", transportModes);
	            }

                catch (Exception e) {
	                logger.info(String.format("Unexpected selectedValue "
	                        + "for option transportModesOrder for proxy %s",
	                        proxyDisplayName), e);
	            }
        	}

        	if (option.getName().equals("restoreOnlyMode")) {
	            Boolean selectedValue = (Boolean) option.getSelectedValue();
	            try {
	            	rawMap.put("restoreOnlyMode", selectedValue);
	            }

                catch (Exception e) {
	                logger.info(String.format("Unexpected selectedValue "
	                        + "for option transportModesOrder for proxy %s",
	                        proxyDisplayName), e);
	            }
        	}
        }

        return rawMap;
    }


    /**
     * Reads AvailableCores from workinfo as an integer, so "8" yields 8. Unlike getDynamicData, a
     * missing field here is logged as an error and thrown, and a non-numeric value makes parseInt
     * throw.
     */
    private int getMaxAllowedCores(RestClient vadpProxyRestClient, VadpProxyInfo proxyInfo, String vadpScheme, String vadpServer, String vadpPort) {
        int maxAllowedCores = 0;
        String confStr = null;
        String confPath = String.format("/%s", VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_SYSTEM_WORKINFO);
        String confHref = String.format("%s://%s:%s/%s",
	                vadpScheme,
	                vadpServer,
	                vadpPort,
	                VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_SYSTEM_WORKINFO);
        String proxyDisplayName = proxyInfo.getDisplayName();
        try {
            Call call = vadpProxyRestClient.call(confPath);
            call.header("x-vadpproxy-apitoken", proxyInfo.getApiToken());
            confStr = call.executeFailNot2XX(HttpMethod.GET, String.class);
        } catch (Exception e) {
            logger.info("Unable to retrieve info from proxy: "
                    + proxyDisplayName + ", href: " + confHref, e);
            throw e;
        }
        JSONObject confJsonNode = JSONObject.fromObject(confStr);
        if (!confJsonNode.containsKey("AvailableCores")) {
        	String msg = "No field AvailableCores found from proxy: " + proxyDisplayName;
        	logger.error(msg);
            throw new XSBException(msg);
        }
        String maxAllowedCoresStr = confJsonNode.getString("AvailableCores");
        maxAllowedCores = Integer.parseInt(maxAllowedCoresStr);
        return maxAllowedCores;
    }


    // Dynamic Data
    public VadpProxyInfo.Dynamic getDynamicData(VadpProxyInfo vadpProxyInfo) {
        // Builds a fresh snapshot from workinfo without checking the proxy state. It uses the same
        // scheme and port rule as the internal lookup above.
        String proxyName = vadpProxyInfo.getName();
        String vadpServer = vadpProxyInfo.getIpAddr();
        String vadpProxyScheme = null;
        String vadpProxyPort = null;
        // use repo port info if there is, otherwise use default
        if (vadpProxyInfo.getSecurePort() > 0) {
        	vadpProxyScheme = VadpProxyVadpProxiesRestProxy.VADP_PROXY_SCHEME_SECURE;
            vadpProxyPort = String.valueOf(vadpProxyInfo.getSecurePort());
        } else {
        	vadpProxyScheme = VadpProxyVadpProxiesRestProxy.VADP_PROXY_SCHEME;
            if (vadpProxyInfo.getPort() > 0) {
                vadpProxyPort = String.valueOf(vadpProxyInfo.getPort());
            } else {
                logger.info("No port info found from vadp api for proxy: "
                        + proxyName + ", default to "
                        + VadpProxyVadpProxiesRestProxy.VADP_PROXY_PORT);
                vadpProxyPort = VadpProxyVadpProxiesRestProxy.VADP_PROXY_PORT;
            }
        }
       	// A new client is created for each call, because this method runs on its own, independent
       	// of addMoreFromMicroservice.
       	RestClient vadpRestClient = this.vadpProxyRestClient.createRestClient(vadpProxyScheme, vadpServer, vadpProxyPort);

       	VadpProxyInfo.Dynamic dynamic = new VadpProxyInfo.Dynamic();
       	String workinfoStr = null;
        String workinfoPath = String.format("/%s", VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_SYSTEM_WORKINFO);
        String workinfoHref = String.format("%s://%s:%s/%s",
	                vadpProxyScheme,
	                vadpServer,
	                vadpProxyPort,
	                VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_SYSTEM_WORKINFO);
        try {
            Call call = vadpRestClient.call(workinfoPath);
            call.header("x-vadpproxy-apitoken", vadpProxyInfo.getApiToken());
            workinfoStr = call.executeFailNot2XX(HttpMethod.GET, String.class);
        } catch (Exception e) {
            logger.info("Unable to retrieve info from proxy: " + proxyName + ", href: " + workinfoHref, e);
            // A failed request does not throw. The caller gets a Dynamic with default values and
            // cannot tell this apart from a proxy that reported nothing.
            return dynamic;
        }
        JSONObject confJsonNode = JSONObject.fromObject(workinfoStr);
        if (confJsonNode.containsKey("RunningTasks")) {
        	// Each of the three fields is optional. A missing one is logged and left at its
        	// default, while the fields that are present are still copied.
        	dynamic.setTasksActual(confJsonNode.getInt("RunningTasks"));
        } else {
            logger.info("No field RunningTasks found from proxy: " + proxyName);
        }
        if (confJsonNode.containsKey("AvailableMemory")) {
        	// Integer division by 1024 drops the remainder, so 4096 yields 4 and 1500 yields 1.
        	dynamic.setMemoryInMbActual(confJsonNode.getLong("AvailableMemory")/1024);
        } else {
    		logger.info("No field AvailableMemory found from proxy: " + proxyName);
    	}
        if(confJsonNode.containsKey("AvailableCores")) {
        	dynamic.setAvailableCores(confJsonNode.getInt("AvailableCores"));
        } else {
    		logger.info("No field AvailableCores found from proxy: " + proxyName);
    	}

    	return dynamic;
    }

	/**
	 * Sends the whole host-to-IP list as a JSON body in a POST to system/hostipmapping.
	 * Serialization errors surface as JsonProcessingException, and request failures are not caught
	 * here, so both reach the caller.
	 */
	public void updateEsxHostnameMapping(VadpProxyInfo proxyInfo, List<VadpHostIpMapping> hostIpMapping) throws JsonProcessingException {
		String proxyName = proxyInfo.getName();
		String vadpServer = proxyInfo.getIpAddr();
        String vadpProxyScheme = null;
        String vadpProxyPort = null;
        logger.info("Updating proxy host mapping for proxy " + proxyName + " Ip " + vadpServer);
		// use repo port info if there is, otherwise use default
        if (proxyInfo.getSecurePort() > 0) {
        	vadpProxyScheme = VadpProxyVadpProxiesRestProxy.VADP_PROXY_SCHEME_SECURE;
            vadpProxyPort = String.valueOf(proxyInfo.getSecurePort());
        } else {
        	vadpProxyScheme = VadpProxyVadpProxiesRestProxy.VADP_PROXY_SCHEME;
            if (proxyInfo.getPort() > 0) {
                vadpProxyPort = String.valueOf(proxyInfo.getPort());
            } else {
                logger.info("No port info found from vadp api for proxy: "
                        + proxyName + ", default to "
                        + VadpProxyVadpProxiesRestProxy.VADP_PROXY_PORT);
                vadpProxyPort = VadpProxyVadpProxiesRestProxy.VADP_PROXY_PORT;
            }
        }
       	RestClient vadpRestClient = this.vadpProxyRestClient.createRestClient(vadpProxyScheme, vadpServer, vadpProxyPort);
        String confPath = String.format("/%s", VadpProxyVadpProxiesRestProxy.VADP_PROXY_API_URI_ESX_HOST_IP_MAPPING);
        Call call = vadpRestClient.call(confPath);
        call.header("x-vadpproxy-apitoken", proxyInfo.getApiToken());
        // The Jackson mapper serializes the list as a JSON array, and that text becomes the
        // request body.
        call.requestBody(mapper.writeValueAsString(hostIpMapping));
        call.executeFailNot2XX(HttpMethod.POST, String.class);
        // Logged only when executeFailNot2XX returns without throwing.
        logger.info("POST requets sent to Vadp proxy to update host mapping " + proxyName);
	}

}
