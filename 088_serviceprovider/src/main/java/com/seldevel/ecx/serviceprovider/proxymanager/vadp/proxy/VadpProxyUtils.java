/*
 * Static helpers for proxy bookkeeping. They log enabled-proxy counts grouped by site, and they
 * log proxies as JSON by serializing them with a shared ObjectMapper and parsing the text into a
 * JSONObject. They also sum count, tasks and cores over a proxy set, and test whether a URL's path
 * names the site or vadp API.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyProxiesStats;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VadpProxyUtils {

    private static final Logger logger = LoggerFactory.getLogger(VadpProxyUtils.class);
    /**
     * One mapper is shared by every logging call in this class.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public static void logVadpProxiesStats(int countRegistered, Set<VadpProxyInfo> enabledProxies) {
        int countEnabled = enabledProxies.size();

        logger.info("Logging proxy stats ");

        Map<String, Integer> countsPerSite = new HashMap<>();
        for (VadpProxyInfo proxy : enabledProxies) {
            // The key joins the site name and id, so two sites that share a name but have
            // different ids are counted apart, for example "East(7)" and "East(9)".
            String site = String.format("%s(%s)", proxy.getSiteName(), proxy.getSiteId());
            // The first proxy of a site stores 0, and the line below raises it to 1.
            if (!countsPerSite.containsKey(site)) {
                countsPerSite.put(site, 0);
            }
            countsPerSite.put(site, countsPerSite.get(site) + 1);
        }

        // Every entry, the last one included, ends with ", ". No enabled proxies gives an empty
        // string. The order of entries follows the HashMap and is not fixed.
        StringBuilder enabledPerSite = new StringBuilder();
        for (Map.Entry<String, Integer> entry : countsPerSite.entrySet()) {
            enabledPerSite.append(entry.getKey());
            enabledPerSite.append(": ");
            enabledPerSite.append(entry.getValue());
            enabledPerSite.append(", ");
        }

        logger.info(String.format("total registered: %d; total enabled: %d; enabled per site: %s",
                countRegistered, countEnabled, enabledPerSite.toString()));
    }

    public static void logProxy(VadpProxyInfo proxy, String logStr) {
        JSONObject proxyJson = null;
        try {
            proxyJson = JSONObject.fromObject(mapper.writeValueAsString(proxy));
        } catch (JsonProcessingException e) {

        }

        logger.info(String.format("proxy: %s, %s", proxyJson, logStr));
    }

    public static void logChangedRegistration(VadpProxyInfo proxy, VadpProxyInfo proxySpp) {
        JSONObject proxyJson = null;
        JSONObject proxySppJson = null;
        try {
            proxyJson = JSONObject.fromObject(mapper.writeValueAsString(proxy));
        } catch (JsonProcessingException e) {

        }
        // The two proxies are converted separately, so a failure on one still lets the other be
        // logged.
        try {
            proxySppJson = JSONObject.fromObject(mapper.writeValueAsString(proxySpp));
        } catch (JsonProcessingException e) {

        }

        logger.info(String.format("registration changed: before: %s, after: %s", proxyJson, proxySppJson));
    }

    public static VadpProxyProxiesStats getProxiesStats(Set<VadpProxyInfo> proxies,
            Map<String, Map<String, String>> proxySelection) {
        // An empty set gives count, tasks and cores of 0. Otherwise tasks and cores are sums over
        // the members, for example 3+4 tasks and 8+16 cores.
        int count = proxies.size();
        int tasks = 0;
        int cores = 0;
        for (VadpProxyInfo proxy : proxies) {
            tasks += proxy.getTasksAssigned();
            cores += proxy.getMaxAllowedCores();
        }

        return new VadpProxyProxiesStats(count, tasks, cores);
    }

    /**
     * Null or empty input and malformed URLs give false; a malformed URL is also logged. The match
     * is a substring test on the path only, without the query. So a path of "/api/site/3" matches
     * "api/site", and so does "/api/sites".
     */
    private static boolean isUrlPath(String stringUrl, String path) {
        if (stringUrl == null || stringUrl.isEmpty()) {
            return false;
        }
        try {
            URL url = new URL(stringUrl);
            if (!url.getPath().contains(path)) {
                return false;
            }
            return true;
        } catch (MalformedURLException e) {
            logger.info(e.getMessage());
        }
        return false;
    }

    public static boolean isSiteUrl(String url) {
        return isUrlPath(url, "api/site");
    }

    public static boolean isVadpUrl(String url) {
        return isUrlPath(url, "api/vadp");
    }

}
