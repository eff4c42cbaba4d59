/*
 * Reads application catalog objects (instances, databases, database groups, disks, snapshot copies
 * and their versions) from a remote catalog through the inherited RestClient calls and hands them
 * back as Jackson trees. Most list lookups run in two steps: an aggregate request grouped by pk
 * yields the distinct object keys, then each key's versions are fetched and the one with the
 * highest sessionId is kept. Filters are built as JSON text by string concatenation, with values
 * escaped by jsonText, and are either URL-encoded into a GET query or parsed into a request body
 * for aggregate or query POSTs. Entry points that take no session log in as the native admin user
 * through the injected AuthService and delete that session in a finally block; the others use the
 * caller's session id. Paged results are drained by following links.nextPage.href.
 */
package com.seldevel.ecx.api.application.domain;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.RestClientResourceNotFoundException;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

/**
 * Relies on the inherited getRemote, createRemote, postRemote and getRemoteWithHref for all
 * network calls; authService must be set, by autowiring or setAuthService, before any method that
 * opens its own admin session is called.
 */
public class ApplicationCatalogRestClient extends RestClient {
    /**
     * Property used to select application instances by their type in getInstanceIds and
     * getInstances.
     */
    private static final String APPLICATION_TYPE = "applicationType";
    /**
     * Opens and closes the native admin sessions used by getObjectsJsonNode, searchDatabases,
     * getVersions, getVersions2 and the one-argument-session getRemoteWithHref.
     */
    @Autowired
    private AuthService authService;
    /**
     * Keys looked up in an XSBFilters by getProtectionStartTimeFilter and
     * getProtectionEndTimeFilter; their values become lower and upper sessionId bounds.
     */
    public static final String PROTECTION_START_TIME = "protectionStartTime";
    public static final String PROTECTION_END_TIME = "protectionEndTime";
    //7 days in millisecond
    public static final long SEVERN_DAY_IN_MILLSECONDS = 604800000L;
    private static final Logger logger = LoggerFactory.getLogger(ApplicationCatalogRestClient.class);
    /**
     * Sent as pageSize on versions requests so the whole version list is asked for in one
     * response; the versions methods never follow nextPage links. Rendered in the URL as
     * 2147483647.
     */
    private static final int PAGE_SIZE = Integer.MAX_VALUE;
    /**
     * Page size for filtered GETs and query POSTs; those callers follow nextPage links to collect
     * the remaining pages.
     */
    private static final int APPLICATION_PAGE_SIZE = 100;
    /**
     * Shared mapper used only to parse the hand-built request bodies into JsonNode before they are
     * sent.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Get objects of given type
     */
    public List<JsonNode> getObjectsJsonNode(String type, FilterWithOp[] ops, Boolean maskedonly, boolean
            filterNoProtectionInfo) {
        // A new admin session per call; the finally block deletes it even when the pk lookup or a
        // version lookup throws.
        SessionIdentifier sessId = authService.loginAsNativeAdminUser();
        try {
            String clientSessionId = sessId.getID();
            // Step one returns one pk per distinct object matching ops; step two resolves each pk
            // to its newest version under the same session.
            List<String> pks = getPksFromVersion(clientSessionId, type, ops);
            return getObjectsFromPkList(clientSessionId, type, pks, maskedonly, filterNoProtectionInfo);
        } finally {
            authService.deleteSession(sessId);
        }

    }

    /**
     * Get objects from given pk list
     */
    private List<JsonNode> getObjectsFromPkList(String clientSessionId, String type,
                                                List<String> pks, Boolean maskedonly, boolean
                                                        filterNoProtectionInfo) {

        // Results keep the order of pks. A pk whose versions are absent, or all removed by the
        // protection-info filter, makes getLatestVersion throw XSBResourceNotFound, and that pk is
        // dropped instead of failing the whole batch.
        List<JsonNode> children = new ArrayList<JsonNode>();
        for (String pk : pks) {
            try {
                JsonNode node = getLatestVersion(clientSessionId, type, pk, maskedonly, filterNoProtectionInfo);
                if (node != null) {
                    children.add(node);
                }
            } catch (XSBResourceNotFound e) {
                // objects without a matching version are skipped
            }
        }
        return children;
    }

    /**
     * Get object of given type and id
     */
    public JsonNode getObjectJsonNode(String type, String pk, Boolean maskedonly, boolean
            filterNoProtectionInfo) {
        // A null session makes getVersions open and delete its own admin session for this single
        // lookup; XSBResourceNotFound reaches the caller when no version qualifies.
        return getLatestVersion(null, type, pk, maskedonly, filterNoProtectionInfo);
    }

    /**
     * Get instance IDs
     */
    public List<String> getInstanceIds(String clientSessionId, String type) {
        // The applicationType = type filter is the only caller filter; getPksFromVersion adds
        // sessionId > 0 in front of it.
        FilterWithOp op = new FilterWithOp();
        op.setProperty(APPLICATION_TYPE);
        op.setValue(type);
        op.setOp("=");
        FilterWithOp[] ops = new FilterWithOp[]{op};
        // Returns keys only; no versions are fetched, so this makes one aggregate request under
        // the caller's session.
        return getPksFromVersion(clientSessionId, "applicationinstance", ops);
    }

    /**
     * Get instances of given type.
     */
    public List<JsonNode> getInstances(String type, Filters filters, Boolean maskedonly) {
        // The type filter always takes slot 0 of the combined array; any caller filters follow it
        // in their own order.
        FilterWithOp op = new FilterWithOp();
        op.setProperty(APPLICATION_TYPE);
        op.setValue(type);
        op.setOp("=");
        FilterWithOp[] ops = appendFilters(filters, op);
        // filterNoProtectionInfo is false, so getVersions keeps every returned version and
        // maskedonly has no effect on which one becomes latest.
        return getObjectsJsonNode("applicationinstance", ops, maskedonly, false);
    }

    /**
     * Concatenates opList and then filters' array into a new array; for example two ops plus a
     * Filters holding three gives length 5 with the caller ops at indexes 0 and 1. With a null or
     * empty opList it returns filters.getFilters() itself, or null when filters is null; a
     * non-null filters must return a non-null array.
     */
    private FilterWithOp[] appendFilters(Filters filters, FilterWithOp[] opList) {
        if ((opList == null) || (opList.length == 0)) {

            return (filters == null) ? null : filters.getFilters();
        }
        FilterWithOp[] restOps = null;
        // The count starts at the full length of opList, not at one, and grows by the filters'
        // length.
        int fCnt = opList.length; // first element
        if (filters != null) {
            restOps = filters.getFilters();
            fCnt += restOps.length;
        }
        FilterWithOp[] ops = new FilterWithOp[fCnt];
        int ii = 0;
        for (ii = 0; ii < opList.length; ii++) {
            ops[ii] = opList[ii];
        }
        if (restOps != null) {
            for (FilterWithOp restOp : restOps) {
                ops[ii] = restOp;
                ii++;
            }
        }
        return ops;
    }

    /**
     * Single-op variant: op always sits at index 0 and each Filters entry follows; a null filters
     * gives a one-element array.
     */
    private FilterWithOp[] appendFilters(Filters filters, FilterWithOp op) {
        FilterWithOp[] restOps = null;
        int fCnt = 1; // first element
        if (filters != null) {
            restOps = filters.getFilters();
            fCnt += restOps.length;
        }
        FilterWithOp[] ops = new FilterWithOp[fCnt];
        ops[0] = op;
        if (restOps != null) {
            int ii = 1;
            for (FilterWithOp restOp : restOps) {
                ops[ii] = restOp;
                ii++;
            }
        }
        return ops;
    }

    /**
     * Uses the given pks directly, with no aggregate step; each lookup opens and closes its own
     * admin session because the session is null.
     */
    public List<JsonNode> getInstances(List<String> pks) {
        return getObjectsFromPkList(null, "applicationinstance", pks, null, false);
    }

    /**
     * A null maskedonly with protection-info filtering off keeps every version, so the newest by
     * sessionId wins.
     */
    public JsonNode getInstance(String pk) {
        return getObjectJsonNode("applicationinstance", pk, null, false);
    }

    /**
     * For each instance of applicationType, finds the databases under it whose properties match
     * the map's values as regular expressions, then each database's newest protected version; one
     * admin session serves every request and is deleted in the finally block.
     */
    public List<JsonNode> searchDatabases(String applicationType, Map<String, String> map,
                                          Filters filters, boolean maskedonly, boolean caseSensitive) {
        SessionIdentifier sessId = authService.loginAsNativeAdminUser();
        try {
            String clientSessionId = sessId.getID();
            String type = "applicationdatabase";
            int paramCnt = map.size();
            // Slot 0 is reserved for the per-instance parentPk filter set inside the loop; map
            // entries fill slots 1 onward.
            FilterWithOp[] addOps = new FilterWithOp[paramCnt + 1];
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            int curIdx = 1;
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                // Null-valued entries add no filter, so curIdx advances only for entries that
                // produce one.
                if (entry.getValue() == null) {
                    continue;
                }
                addOps[curIdx] = new FilterWithOp(
                        entry.getKey(), caseSensitive ? "REGEX" : "REGEXCASEINSENSITIVE", entry.getValue());
                curIdx++;
            }
            List<String> instanceIds = getInstanceIds(clientSessionId, applicationType);
            List<JsonNode> dbList = new ArrayList<>();
            for (String instanceId : instanceIds) {
                // addOps is reused for every instance and only slot 0 changes; appendFilters
                // copies the references into a new array each time, so earlier ops arrays are not
                // altered.
                addOps[0] = new FilterWithOp("parentPk", "=", instanceId);
                FilterWithOp[] ops = appendFilters(filters, addOps);
                List<String> pks = getPksFromVersion(clientSessionId, type, ops);
                // filterNoProtectionInfo true keeps only versions with a text recoveryPoint;
                // maskedonly is a primitive here, so the masked flag must always equal it exactly.
                dbList.addAll(getObjectsFromPkList(clientSessionId, type, pks, maskedonly, true));
            }
            return dbList;
        } finally {
            authService.deleteSession(sessId);
        }
    }

    /**
     * Databases whose parentPk is the instance id plus any caller filters; only versions carrying
     * protection info count.
     */
    public List<JsonNode> getDatabases(String instanceId, Filters filters, Boolean maskedonly) {
        FilterWithOp op = new FilterWithOp();
        op.setProperty("parentPk");
        op.setValue(instanceId);
        op.setOp("=");
        FilterWithOp[] ops = appendFilters(filters, op);
        return getObjectsJsonNode("applicationdatabase", ops, maskedonly, true);
    }

    /**
     * Same shape as getDatabases but keyed on databaseGroupPk, so it lists the databases assigned
     * to one group.
     */
    public List<JsonNode> getDatabasesByGroup(String dbgId, Filters filters, Boolean maskedonly) {
        FilterWithOp op = new FilterWithOp();
        op.setProperty("databaseGroupPk");
        op.setValue(dbgId);
        op.setOp("=");
        FilterWithOp[] ops = appendFilters(filters, op);

        return getObjectsJsonNode("applicationdatabase", ops, maskedonly, true);
    }

    /**
     * Protection-info filtering is on; when no version has a recoveryPoint and a matching masked
     * flag, XSBResourceNotFound reaches the caller.
     */
    public JsonNode getDatabase(String databaseId, Boolean maskedonly) {
        return getObjectJsonNode("applicationdatabase", databaseId, maskedonly, true);
    }

    /**
     * Caller filters pass through unchanged; with none, the aggregate uses only its own sessionId
     * > 0 filter.
     */
    public List<JsonNode> getDatabaseGroups(Filters filters, Boolean maskedonly) {
        FilterWithOp[] ops = null;
        if (filters != null) {
            ops = filters.getFilters();
        }
        return getObjectsJsonNode("databasegroup", ops, maskedonly, false);
    }

    public JsonNode getDatabaseGroup(String dbGroupId, Boolean maskedonly) {
        return getObjectJsonNode("databasegroup", dbGroupId, maskedonly, false);
    }

    /**
     * Without filters, returns the newest version of every disk. With filters, only the first
     * filter's value is read, as a comma-separated pk list: "d1,d2" gives pks d1 and d2, and the
     * property and operator of that filter and any later filters are not used.
     */
    public List<JsonNode> getDisks(Filters filters, Boolean maskedonly) {
        if (filters == null || filters.getFilters().length == 0) {
            return getObjectsJsonNode("applicationdisk", null, maskedonly, false);
        }
        FilterWithOp[] ops = filters.getFilters();
        String[] diskIds = StringUtils.commaDelimitedListToStringArray(ops[0].getValue());
        return getObjectsFromPkList(null, "applicationdisk", Arrays.asList(diskIds), false, false);
    }

    public JsonNode getDisk(String diskId, Boolean maskedonly) {
        return getObjectJsonNode("applicationdisk", diskId, maskedonly, false);
    }


    /**
     * Lists versions of one object. The server query already asks for protectionInfo.recoveryPoint
     * to exist; with filterNoProtectionInfo the client further requires a text recoveryPoint and,
     * when maskedonly is non-null, a matching masked flag.
     */
    public List<JsonNode> getVersions(String clientSessionId, String objType, String objId, Boolean
            maskedonly, boolean filterNoProtectionInfo) {
        // sessId stays null when the caller supplies a session, so the finally block deletes only
        // a session opened here.
        SessionIdentifier sessId = null;
        try {
            if (clientSessionId == null) {
                sessId = authService.loginAsNativeAdminUser();
                clientSessionId = sessId.getID();
            }
            String filter =
                    "[" + "{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null}" + "]";
            try {
                // Both the filter JSON and the id are URL-encoded so quotes, brackets and reserved
                // characters survive in the query string; UTF-8 is a charset every Java platform
                // must support.
                filter = URLEncoder.encode(filter, "UTF-8");
                objId = URLEncoder.encode(objId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.error("URL encoding exception");
            }
            // Example: type applicationdatabase and id db1 give
            // applicationdatabase/pk.db1/versions?filter=...&exclude=(schema)&pageSize=2147483647.
            String path = objType + "/pk." + objId + "/versions?filter=" + filter + "&exclude=(schema)&pageSize="
                    + PAGE_SIZE;
            JsonNode jres = null;
            try {
                jres = getRemote(path, JsonNode.class, clientSessionId);
            } catch (RestClientResourceNotFoundException ce) {
                throw new XSBResourceNotFound();
            }
            if (jres == null) {
                throw new XSBResourceNotFound();
            }
            List<JsonNode> versions = new ArrayList<JsonNode>();
            for (JsonNode node : jres.path("contents")) {
                if (!filterNoProtectionInfo) {
                    versions.add(node);
                    continue;
                }
                // get rather than path, so an absent protectionInfo yields null and the version is
                // dropped.
                JsonNode protectionInfoNode = node.path("properties").get("protectionInfo");
                if (protectionInfoNode != null) {
                    // textValue is null when recoveryPoint is absent or not a string, so only text
                    // recovery points pass.
                    String rp = protectionInfoNode.path("recoveryPoint").textValue();
                    // booleanValue is false when masked is absent, so such versions count as
                    // unmasked.
                    boolean masked = protectionInfoNode.path("masked").booleanValue();
                    // Example: maskedonly TRUE keeps only versions with masked true; null keeps
                    // masked and unmasked alike.
                    if ((rp != null) && ((maskedonly == null) || (masked == maskedonly))) {
                        versions.add(node);
                    }
                }

            }
            return versions;
        } finally {
            if (sessId != null) {
                authService.deleteSession(sessId);
            }
        }
    }

    /**
     * Like getVersions but without the server-side recoveryPoint filter, and with an optional
     * sessionId query parameter that narrows the request to one session.
     */
    public List<JsonNode> getVersions2(String clientSessionId, String objType, String objId, Boolean
            maskedonly, boolean filterNoProtectionInfo, String sessionId) {
        SessionIdentifier sessId = null;
        try {
            if (clientSessionId == null) {
                sessId = authService.loginAsNativeAdminUser();
                clientSessionId = sessId.getID();
            }
            try {
                objId = URLEncoder.encode(objId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.error("URL encoding exception");
            }
            // No filter parameter is sent, so versions without protection info come back unless
            // filterNoProtectionInfo removes them here.
            String path = objType + "/pk." + objId + "/versions?exclude=(schema)&pageSize=" + PAGE_SIZE;
            // sessionId is appended without URL encoding, so it must already be safe to place in a
            // query string.
            if (sessionId != null) {
                path += "&sessionId=" + sessionId;
            }
            JsonNode jres = null;
            try {
                jres = getRemote(path, JsonNode.class, clientSessionId);
            } catch (RestClientResourceNotFoundException ce) {
                throw new XSBResourceNotFound();
            }
            if (jres == null) {
                throw new XSBResourceNotFound();
            }
            List<JsonNode> versions = new ArrayList<JsonNode>();
            for (JsonNode node : jres.path("contents")) {
                // Same client-side protection-info and masked filtering as getVersions.
                if (!filterNoProtectionInfo) {
                    versions.add(node);
                    continue;
                }
                JsonNode protectionInfoNode = node.path("properties").get("protectionInfo");
                if (protectionInfoNode != null) {
                    String rp = protectionInfoNode.path("recoveryPoint").textValue();
                    boolean masked = protectionInfoNode.path("masked").booleanValue();
                    if ((rp != null) && ((maskedonly == null) || (masked == maskedonly))) {
                        versions.add(node);
                    }
                }

            }
            return versions;
        } finally {
            if (sessId != null) {
                authService.deleteSession(sessId);
            }
        }
    }

    /**
     * Picks the version with the largest properties.sessionId; ties keep the earlier one. Example:
     * sessionIds 5, 9, 7 select the version with 9.
     */
    public JsonNode getLatestVersion(String clientSessionId, String objType, String objId, Boolean
            maskedonly, boolean filterNoProtectionInfo) {
        List<JsonNode> versions = getVersions(clientSessionId, objType, objId, maskedonly, filterNoProtectionInfo);
        JsonNode latest = null;
        long lastSessionId = 0;
        for (JsonNode version : versions) {
            JsonNode propsNode = version.path("properties");
            // longValue returns 0 for a missing or non-numeric sessionId, such as one stored as
            // text, and the strict comparison against a start of 0 means such a version is never
            // chosen.
            long sessionId = propsNode.path("sessionId").longValue();
            if (sessionId > lastSessionId) {
                latest = version;
                lastSessionId = sessionId;
            }
        }
        // An empty list, or one holding only sessionIds of 0 or less, ends here as not found.
        if (latest == null) {
            throw new XSBResourceNotFound();
        }
        return latest;
    }

    /**
     * Returns the first version the server lists for that sessionId, without ordering or
     * protection-info filtering, and throws XSBResourceNotFound when none come back.
     */
    public JsonNode getVersion2(String clientSessionId, String objType, String objId, String sessionId) {
        List<JsonNode> versions = getVersions2(clientSessionId, objType, objId, null, false, sessionId);
        for (JsonNode version : versions) {
            return version;
        }
        throw new XSBResourceNotFound();
    }

    /**
     * Fetch list of objects of given type
     */
    private List<String> getPksFromVersion(String clientSessionId, String type, FilterWithOp[] ops) {
        // sessionId > 0 always leads the list; caller ops follow in their given order.
        FilterWithOp op = new FilterWithOp("sessionId", ">", "0");
        List<FilterWithOp> opList = new ArrayList<>();
        opList.add(op);
        if (ops != null) {
            opList.addAll(Arrays.asList(ops));
        }
        // serialize op list into string
        String filterStr = FilterWithOp.toString(opList.toArray(new FilterWithOp[]{}));
        String embed = "&embed=(children(properties))";
        // Aggregate body: count grouped by pk across base and version copies, so each result's
        // _id.pk names one distinct object; the counts themselves are never read.
        String body = "{\"op\":[{\"operation\":\"count\",\"fieldname\":\"name\",\"outputname\":\"count\"}],\"group\":[\"pk\"],\"copytype\":\"baseandversion\",\"filter\":" + filterStr + "}";
        String path = type + "?action=aggregate" + embed;
        JsonNode jBody = null;
        try {
            // Parsing the assembled string rejects malformed JSON before any request; a parse
            // failure is logged and rethrown as XSBException.
            jBody = mapper.readTree(body);
        } catch (JsonProcessingException e) {
            logger.error("Json Processing Exception", e);
            throw new XSBException(e.getMessage(), e);
        } catch (IOException e) {
            logger.error("IOException", e);
            throw new XSBException(e.getMessage(), e);
        }
        // Keys are read from results[]._id.pk; a response without a results array yields an empty
        // list.
        JsonNode res = createRemote(jBody, path, clientSessionId);
        List<String> idList = new ArrayList<String>();
        JsonNode results = res.path("results");
        if (results != null && results.isArray()) {
            for (JsonNode node : results) {
                // asText gives an empty string when pk is missing, and that empty key is still
                // added.
                String pk = node.path("_id").path("pk").asText();
                idList.add(pk);
            }
        }
        return idList;
    }

    /**
     * Runs a raw filter JSON string against a type, fetching the first page of 100 and then every
     * following page through getAllObjects; a null or empty filters string lists all objects of
     * the type.
     */
    public List<JsonNode> getObjectsWithFilters(String clientSessionId, String type, String filters) {
        String embed = "&embed=(children(properties))";
        String path;
        if (filters != null && !filters.isEmpty()) {
            try {
                filters = URLEncoder.encode(filters, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.error("URL encoding exception");
            }
            path = type + "?filter=" + filters + embed + "&pageSize=" + APPLICATION_PAGE_SIZE;
        } else {
            path = type + "?embed=(children(properties))&pageSize=" + APPLICATION_PAGE_SIZE;
        }
        // getAllObjects merges the later pages into the first response's children array before it
        // is read here.
        JsonNode res = getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
        List<JsonNode> children = new ArrayList<JsonNode>();
        for (JsonNode node : res.path("children")) {
            children.add(node);
        }
        return children;
    }


    /**
     * For each input id, returns the sessionId of its most recently protected version whose masked
     * flag equals maskedonly; the result index matches the ids index and holds null where nothing
     * matched. Example: ids [a, b] with results a/s1 at time 100 and a/s2 at time 200 give [s2,
     * null].
     */
    public String[] getLatestVersionIds(String clientSessionId, String type, String[] ids, boolean maskedonly) {
        String filter =
                "[" + "{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},"
                        + "{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null},"
                        + "{\"property\":\"pk\",\"op\":\"IN\",\"value\":[";
        boolean first = true;
        for (String id : ids) {
            if (first) {
                first = false;
            } else {
                filter += ",";
            }
            // Each id is escaped with jsonText and quoted; an empty ids array produces pk IN [].
            filter += "\"" + jsonText(id) + "\"";
        }
        filter += "]" + "}" + "]";

        String embed = "&embed=(children(properties))";
        // Grouping by pk and sessionId makes each result one version, carrying the max
        // protectionTime and max masked across its copies.
        String body = "{\"op\":[{\"operation\":\"max\",\"fieldname\":\"protectionInfo.protectionTime\",\"outputname\":\"protectionTime\"}, {\"operation\":\"max\",\"fieldname\":\"protectionInfo.masked\",\"outputname\":\"masked\"}],\"group\":[\"pk\",\"sessionId\"],\"copytype\":\"baseandversion\",\"filter\":" + filter + "}";
        // type gets the "application" prefix, so "disk" queries applicationdisk.
        String path = "application" + type + "?action=aggregate" + embed;
        JsonNode jBody = null;
        try {
            jBody = mapper.readTree(body);
        } catch (JsonProcessingException e) {
            logger.error("Json Processing Exception", e);
            throw new XSBException(e.getMessage(), e);
        } catch (IOException e) {
            logger.error("IOException", e);
            throw new XSBException(e.getMessage(), e);
        }
        JsonNode res = createRemote(jBody, path, clientSessionId);
        String[] sessionIds = new String[ids.length];
        long[] protectionTimes = new long[ids.length];
        // Maps each pk to its slot; when an id repeats, the later position wins.
        Map<String, Integer> pkMap = new HashMap<String, Integer>();
        for (int ii = 0; ii < ids.length; ii++) {
            pkMap.put(ids[ii], ii);
        }

        JsonNode results = res.path("results");
        if (results != null && results.isArray()) {
            for (JsonNode node : results) {
                boolean masked = node.path("masked").asBoolean();
                // asBoolean is false when masked is missing, so such results count as unmasked.
                if (masked != maskedonly) continue;

                String pk = node.path("_id").path("pk").asText();
                String sessionId = node.path("_id").path("sessionId").asText();
                long protectionTime = node.path("protectionTime").longValue();
                // Assumes every result pk is one of ids, as the pk IN filter requests.
                int index = pkMap.get(pk);
                // The first match fills the slot; a later one replaces it only with a strictly
                // larger protectionTime.
                if (sessionIds[index] == null || protectionTime > protectionTimes[index]) {
                    sessionIds[index] = sessionId;
                    protectionTimes[index] = protectionTime;
                }
            }
        }
        return sessionIds;
    }

    /**
     * Filter: propertyName IN the given ids and flags = 0, sent as a paged POST query to
     * netappsnapshot. The five methods that follow build the same filter and differ only in the
     * catalog type.
     */
    public List<JsonNode> getNetapppSnapshotCopies(String clientSessionId, List<String> snapshotIds, String
            propertyName) {
        String filter = "[{\"property\":\"" + jsonText(propertyName) + "\",\"op\":\"IN\",\"value\":"
                + createSnapshotQueryParameter(snapshotIds)
                + "},"
                + "{\"property\":\"flags\",\"op\":\"=\",\"value\":0}"
                + "]";
        return queryCatalogWithPOST(clientSessionId, "netappsnapshot", filter);
    }

    /**
     * Same filter shape, against ibmflashcopy.
     */
    public List<JsonNode> getIbmFlashCopyCopies(String clientSessionId, List<String> ids, String
            propertyName) {
        String filter = "[{\"property\":\"" + jsonText(propertyName) + "\",\"op\":\"IN\",\"value\":"
                + createSnapshotQueryParameter(ids)
                + "},"
                + "{\"property\":\"flags\",\"op\":\"=\",\"value\":0}"
                + "]";
        return queryCatalogWithPOST(clientSessionId, "ibmflashcopy", filter);
    }

    /**
     * Same filter shape, against ibm2volumesnapshot.
     */
    public List<JsonNode> getIbmSnapshotCopies(String clientSessionId, List<String> ids, String
            propertyName) {
        String filter = "[{\"property\":\"" + jsonText(propertyName) + "\",\"op\":\"IN\",\"value\":"
                + createSnapshotQueryParameter(ids)
                + "},"
                + "{\"property\":\"flags\",\"op\":\"=\",\"value\":0}"
                + "]";
        return queryCatalogWithPOST(clientSessionId, "ibm2volumesnapshot", filter);
    }

    /**
     * Same filter shape, against emcvnxsnapshot.
     */
    public List<JsonNode> getEmcVnxSnapshotCopies(String clientSessionId, List<String> ids, String
            propertyName) {
        String filter = "[{\"property\":\"" + jsonText(propertyName) + "\",\"op\":\"IN\",\"value\":"
                + createSnapshotQueryParameter(ids)
                + "},"
                + "{\"property\":\"flags\",\"op\":\"=\",\"value\":0}"
                + "]";
        return queryCatalogWithPOST(clientSessionId, "emcvnxsnapshot", filter);
    }

    /**
     * Same filter shape, against cloudsnapshot.
     */
    public List<JsonNode> getCloudSnapshotCopies(String clientSessionId, List<String> ids, String
            propertyName) {
        String filter = "[{\"property\":\"" + jsonText(propertyName) + "\",\"op\":\"IN\",\"value\":"
                + createSnapshotQueryParameter(ids)
                + "},"
                + "{\"property\":\"flags\",\"op\":\"=\",\"value\":0}"
                + "]";
        return queryCatalogWithPOST(clientSessionId, "cloudsnapshot", filter);
    }

    /**
     * Same filter shape, against storagesnapshot.
     */
    public List<JsonNode> getStorageSnapshotCopies(String clientSessionId, List<String> ids, String propertyName) {
        String filter = "[{\"property\":\"" + jsonText(propertyName) + "\",\"op\":\"IN\",\"value\":"
                + createSnapshotQueryParameter(ids)
                + "},"
                + "{\"property\":\"flags\",\"op\":\"=\",\"value\":0}"
                + "]";
        return queryCatalogWithPOST(clientSessionId, "storagesnapshot", filter);
    }

    /**
     * Escapes quotes, backslashes and control characters so the value can sit inside a JSON string
     * literal; String.valueOf turns null into the text null instead of throwing. Example: a"b
     * becomes a\"b.
     */
    private static String jsonText(String value) {
        return new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(value)));
    }

    /**
     * Builds a JSON array of quoted, escaped ids: [x, y] becomes ["x","y"], and an empty list
     * becomes [].
     */
    private String createSnapshotQueryParameter(List<String> snapshotIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        StringBuilder sbIds = new StringBuilder();
        for (String id : snapshotIds) {
            if (sbIds.length() > 0) {
                sbIds.append(",");
            }
            sbIds.append("\"");
            sbIds.append(jsonText(id));
            sbIds.append("\"");
        }
        sb.append(sbIds);
        sb.append("]");
        return sb.toString();
    }


    /**
     * Posts the filter with page size 100 to type?action=query, then follows links.nextPage.href
     * until a page has no nextPage, appending children in page order.
     */
    private List<JsonNode> queryCatalogWithPOST(String clientSessionId, String type, String filter) {
        List<JsonNode> children = new ArrayList<>();
        filter.replaceAll("\"", "\\\"");
        CatalogQueryPostRequestBody request = new CatalogQueryPostRequestBody(filter, APPLICATION_PAGE_SIZE);
        String queryPath = type + "?action=query";
        // The filter travels as a string field of the request object, not as nested JSON.
        JsonNode queryResponseNode = postRemote(request, queryPath, clientSessionId, JsonNode.class);
        for (JsonNode node : queryResponseNode.path("children")) {
            children.add(node);
        }
        String nextPagePath = null;
        // get returns null when nextPage is absent, which separates the last page from one that
        // links onward.
        if (queryResponseNode.path("links").get("nextPage") != null) {
            nextPagePath = queryResponseNode.path("links").path("nextPage").path("href").asText();
        }
        while (nextPagePath != null) {
            JsonNode res = getRemoteWithHref(nextPagePath, JsonNode.class, clientSessionId);
            for (JsonNode node : res.path("children")) {
                children.add(node);
            }
            if (res.path("links").get("nextPage") == null) {
                break;
            }
            nextPagePath = res.path("links").path("nextPage").path("href").asText();
        }

        return children;
    }

    /**
     * Request body for the query action, holding the filter string and page size; its getters and
     * setters expose both as bean properties.
     */
    public static class CatalogQueryPostRequestBody {
        private String filter;
        private Integer pageSize;

        public CatalogQueryPostRequestBody(String filter, Integer pageSize) {
            this.filter = filter;
            this.pageSize = pageSize;
        }

        public String getFilter() {
            return this.filter;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }

        public Integer getPageSize() {
            return this.pageSize;
        }

        public void setPageSize(Integer pageSize) {
            this.pageSize = pageSize;
        }
    }

    /**
     * Disks of one session that have a recovery point, optionally narrowed by uuid, with every
     * page collected. uuids goes in as one escaped string value of the IN clause, not as an array.
     */
    public List<JsonNode> getDiskObjectsBySession(String clientSessionId, String sessionId, String uuids) {

        String filter = "[" + "{\"property\":\"sessionId\",\"op\":\"=\",\"value\":\"" + jsonText(sessionId) + "\"},"
                + "{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null}";
        if (uuids != null) {
            filter += ",{\"property\":\"uuid\",\"op\":\"IN\",\"value\":\"" + jsonText(uuids) + "\"}";
        }
        filter += "]";
        try {
            // Encoded because the whole filter travels in the query string.
            filter = URLEncoder.encode(filter, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("URL encoding exception");
        }
        String embed = "&embed=(children(properties))";
        String path = "applicationdisk" + "?filter=" + filter + embed + "&pageSize=" + APPLICATION_PAGE_SIZE;
        JsonNode res = getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
        List<JsonNode> children = new ArrayList<>();
        for (JsonNode node : res.path("children")) {
            children.add(node);
        }
        return children;
    }

    /**
     * Same query as getDiskObjectsBySession for any application type, addressed with the
     * "application" prefix and without a uuid clause.
     */
    public List<JsonNode> getObjectsBySession(String clientSessionId, String type, String sessionId) {
        String filter = "[" + "{\"property\":\"sessionId\",\"op\":\"=\",\"value\":\"" + jsonText(sessionId) + "\"},"
                + "{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null}" + "]";
        try {
            filter = URLEncoder.encode(filter, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("URL encoding exception");
        }
        String embed = "&embed=(children(properties))";
        String path = "application" + type + "?filter=" + filter + embed + "&pageSize=" + APPLICATION_PAGE_SIZE;
        JsonNode res = getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
        List<JsonNode> children = new ArrayList<>();
        for (JsonNode node : res.path("children")) {
            children.add(node);
        }
        return children;
    }

    /**
     * Collapses a paged response into one: when the first page links to a next page, items from
     * whichever of children, contents or links is present are gathered from every page and written
     * back into the given node, which is returned. The node is changed in place and must be an
     * ObjectNode; a single-page response returns unchanged.
     */
    private JsonNode getAllObjects(String clientSessionId, JsonNode result) {
        if (result == null) {
            return null;
        }
        // get rather than path, so null means there is no next-page link at all.
        if (result.path("links").get("nextPage") == null) {
            return result;
        }
        // Checked in order: children is preferred over contents, and contents over links.
        String childrenType = null;
        if (!result.path("children").isMissingNode()) {
            childrenType = "children";
        } else if (!result.path("contents").isMissingNode()) {
            childrenType = "contents";
        } else if (!result.path("links").isMissingNode()) {
            childrenType = "links";
        } else {
            return result;
        }

        List<JsonNode> children = new ArrayList<JsonNode>();
        for (JsonNode node : result.path(childrenType)) {
            children.add(node);
        }

        String nextPagePath = result.path("links").path("nextPage").path("href").asText();
        while (nextPagePath != null) {
            JsonNode res = getRemoteWithHref(nextPagePath, JsonNode.class, clientSessionId);
            for (JsonNode node : res.path(childrenType)) {
                children.add(node);
            }
            if (res.path("links").get("nextPage") == null) {
                break;
            }
            nextPagePath = res.path("links").path("nextPage").path("href").asText();
        }
        // Removing and re-adding replaces the field with the merged array holding every page's
        // items.
        ObjectNode object = (ObjectNode) result;
        object.remove(childrenType);
        object.putArray(childrenType).addAll(children);

        return result;
    }

    /**
     * Same lookup with no sessionId window.
     */
    public List<JsonNode> queryObjectsByIds(String clientSessionId, String type, Set<String> ids, boolean isApplication) {
        return queryObjectsByIds(clientSessionId, type, ids, isApplication, null, null);
    }

    /**
     * Returns the protected versions of the given pks through a paged POST query, optionally
     * bounded by sessionId limits taken from the start and end times; an empty id set returns an
     * empty list without any request.
     */
    public List<JsonNode> queryObjectsByIds(String clientSessionId, String type, Set<String> ids, boolean isApplication,
                                            String protectionStartTime, String protectionEndTime) {
        List<JsonNode> children = new ArrayList<>();
        if (ids.size() == 0) {
            return children;
        }

        List<XSBFilterWithOp> filterWithOps = new ArrayList<>();
        // Times are parsed as longs, so a non-numeric value throws NumberFormatException. Example:
        // start 100 and end 200 add sessionId <= 200 and then sessionId >= 100.
        if (protectionEndTime != null) {
            //query <=
            filterWithOps.add(new XSBFilterWithOp("sessionId", "<=", Long.parseLong(protectionEndTime)));
        }
        if (protectionStartTime != null) {
            filterWithOps.add(new XSBFilterWithOp("sessionId", ">=", Long.parseLong(protectionStartTime)));
        }
        String filter = buildQueryObjectsByIdsFilterString(ids, filterWithOps);

        // isApplication adds the prefix, so "database" becomes applicationdatabase.
        if (isApplication) {
            type = "application" + type;
        }


        children = queryCatalogWithPOST(clientSessionId, type, filter);

        return children;
    }


    /**
     * Fixed filters come first: protectionInfo and its recoveryPoint exist, sessionId > 0 and pk
     * IN ids; the caller's extra filters follow, and XSBFilterWithOp.serialize turns the list into
     * text.
     */
    private String buildQueryObjectsByIdsFilterString(Set<String> ids, List<XSBFilterWithOp> filters) {
        List<XSBFilterWithOp> xsbFilterOps = new ArrayList<>();
        xsbFilterOps.add(new XSBFilterWithOp("protectionInfo", "EXISTS", null));
        xsbFilterOps.add(new XSBFilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
        xsbFilterOps.add(new XSBFilterWithOp("sessionId", ">", "0"));
        xsbFilterOps.add(new XSBFilterWithOp("pk", "IN", ids));
        if (filters != null) {
            xsbFilterOps.addAll(filters);
        }
        String filter = XSBFilterWithOp.serialize(xsbFilterOps.toArray(new XSBFilterWithOp[0]));
        return filter;
    }

    /**
     * Wraps the session-taking getRemoteWithHref in its own admin session, deleted in the finally
     * block.
     */
    public <T> T getRemoteWithHref(String href, Class<T> clazz) {
        SessionIdentifier sessId = authService.loginAsNativeAdminUser();
        try {
            String clientSessionId = sessId.getID();
            return getRemoteWithHref(href, clazz, clientSessionId);
        } finally {
            authService.deleteSession(sessId);
        }
    }


    /**
     * The getter and setter let the AuthService be supplied outside Spring injection.
     */
    public AuthService getAuthService() {
        return authService;
    }

    public void setAuthService(AuthService authService) {
        this.authService = authService;
    }

    /**
     * Aggregates one object's protected versions grouped by _id, sessionId, protectionInfo and
     * optionally vmInfo, with the max protectionTime as LastProtectionTime; optional masked and
     * sessionId-window clauses narrow it. Results without an _id are skipped.
     */
    public List<JsonNode> getSuccessfullyProtectedVersionsById(String clientSessionId,
                                                               String type, String id, Boolean maskedOnly, boolean checkVm, XSBFilters queryOptions) {
        String filter =
                "[" + "{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},"
                        + "{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null},"
                        + "{\"property\":\"pk\",\"op\":\"=\",\"value\":\"" + jsonText(id) + "\"" + "}";
        if (maskedOnly != null) {
            // The masked value is sent as the string "true" or "false".
            filter += ",{\"property\":\"protectionInfo.masked\",\"op\":\"=\",\"value\":\"" + (maskedOnly ? "true" : "false") + "\"}";
        }
        // Each helper returns null when its key is absent, and a null part is left out together
        // with its comma.
        String filterStartTime = getProtectionStartTimeFilter(queryOptions);
        String filterEndTime = getProtectionEndTimeFilter(queryOptions);

        filter += ((filterStartTime == null) ? "" : ("," + filterStartTime))
                + ((filterEndTime == null) ? "" : ("," + filterEndTime))
                + "]";
        String embed = "&embed=(children(properties))";
        String vmStr = "";
        if (checkVm) {
            // checkVm adds vmInfo to the group, so versions that differ in vmInfo come back as
            // separate results.
            vmStr = "\"vmInfo\",";
        }
        String body = "{\"op\":[{\"operation\":\"max\",\"fieldname\":\"protectionInfo.protectionTime\"," +
                "\"outputname\":\"LastProtectionTime\"}],\"group\":[\"_id\",\"sessionId\"," + vmStr +
                "\"protectionInfo\"],\"copytype\":\"baseandversion\",\"filter\":" + filter + "}]}";
        // type is used as given; no application prefix is added here.
        String path = type + "?action=aggregate" + embed;
        List<JsonNode> nodes = new ArrayList<JsonNode>();

        JsonNode jBody = null;
        try {
            jBody = mapper.readTree(body);
        } catch (JsonProcessingException e) {
            logger.error("JsonProcessingException", e);
            throw new XSBException(e.getMessage(), e);
        } catch (IOException e) {
            logger.error("IOException", e);
            throw new XSBException(e.getMessage(), e);
        }
        JsonNode res = createRemote(jBody, path, clientSessionId);
        JsonNode results = res.path("results");
        if (results != null && results.isArray()) {
            for (JsonNode node : results) {
                if (node.isMissingNode() || node.path("_id").isMissingNode()) continue;
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * Returns the propertyName value from the _id of each aggregate group, grouped by versionUUID,
     * providerNodeId, snapshotReplicationId, pk, storageType and storageId. Filters are
     * propertyName IN snapshotIds with flags = 0, providerNodeId IN providerNodeIds when given,
     * sessionId > 0 and the optional time window.
     */
    public List<String> getSnapshotIdsByProviderId(String clientSessionId,
                                                   String type, String propertyName, List<String> snapshotIds, List<String>
                                                           providerNodeIds, XSBFilters queryOptions) {
        // isArray false gives bare objects that are joined into the filter array with commas; the
        // default addFlag appends the flags = 0 clause.
        String filterSnapshotIds = createSnapshotQueryParameter(propertyName, snapshotIds, false);
        // No flags clause is added for the provider filter.
        String filterProviderids = createSnapshotQueryParameter("providerNodeId", providerNodeIds, false, false);
        String filterSessionId = "{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"}";
        String filterStartTime = getProtectionStartTimeFilter(queryOptions);
        String filterEndTime = getProtectionEndTimeFilter(queryOptions);

        String group =
                "[\"versionUUID\"," +
                        "\"providerNodeId\"," +
                        "\"snapshotReplicationId\"," +
                        "  \"pk\"," +
                        "  \"storageType\"," +
                        "  \"storageId\"" +
                        "]";
        String embed = "&embed=(children(properties))";
        String body = new String("{\"op\":[{\"operation\":\"max\",\"fieldname\":\"pk\",\"outputname\":\"pk\"}]," +
                "\"group\":" + group + ",\"copytype\":\"baseandversion\"," +
                "\"filter\":[" +
                filterSnapshotIds + "," +
                ((providerNodeIds == null || providerNodeIds.size() == 0) ? "" : (filterProviderids + ",")) +
                filterSessionId +
                ((filterStartTime == null) ? "" : ("," + filterStartTime))
                + ((filterEndTime == null) ? "" : ("," + filterEndTime))
                + "]}");
        String path = type + "?action=aggregate" + embed;

        JsonNode jBody = null;
        try {
            jBody = mapper.readTree(body);
        } catch (JsonProcessingException e) {
            logger.error("JsonProcessingException", e);
            throw new XSBException(e.getMessage(), e);
        } catch (IOException e) {
            logger.error("IOException", e);
            throw new XSBException(e.getMessage(), e);
        }
        JsonNode res = createRemote(jBody, path, clientSessionId);
        List<String> result = new ArrayList<String>();
        JsonNode results = res.path("results");
        if (results != null && results.isArray()) {
            for (JsonNode node : results) {
                if (node.isMissingNode()) continue;
                if (node.path("_id").isMissingNode()) continue;
                // Groups whose _id lacks propertyName are skipped.
                if (node.path("_id").path(propertyName).isMissingNode()) continue;
                result.add(node.path("_id").path(propertyName).asText());
            }
        }
        return result;
    }

    /**
     * Defaults addFlag to true, so a flags = 0 clause follows the IN clause.
     */
    private String createSnapshotQueryParameter(String propertyName, List<String> snapshotIds, boolean isArray) {
        return createSnapshotQueryParameter(propertyName, snapshotIds, isArray, true);
    }

    /**
     * Example: ("pk", [a], false, true) gives
     * {"property":"pk","op":"IN","value":["a"]},{"property":"flags","op":"=","value":0}; isArray
     * true wraps that in [ ].
     */
    private String createSnapshotQueryParameter(String propertyName, List<String> snapshotIds, boolean isArray, boolean addFlag) {
        StringBuilder sb = new StringBuilder();
        if (isArray) {
            sb.append("[");
        }
        sb.append("{\"property\":\"" + jsonText(propertyName) + "\",\"op\":\"IN\",\"value\":");
        sb.append("[");
        StringBuilder sbIds = new StringBuilder();
        for (String id : snapshotIds) {
            if (sbIds.length() > 0) {
                sbIds.append(",");
            }
            sbIds.append("\"");
            sbIds.append(jsonText(id));
            sbIds.append("\"");
        }
        sb.append(sbIds);
        sb.append("]");
        sb.append("}");
        if (addFlag) {
            sb.append(",");
            sb.append("{\"property\":\"flags\",\"op\":\"=\",\"value\":0}");
        }
        if (isArray) {
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Turns a protectionStartTime entry into a sessionId >= clause as JSON text; returns null when
     * the filters, their list or the value is missing. The value is cast to String, so a
     * non-string value throws ClassCastException.
     */
    public static String getProtectionStartTimeFilter(XSBFilters xsbFilters) {
        String filter = null;
        if (xsbFilters != null && xsbFilters.getFilters() != null) {
            XSBFilterWithOp xsbOp = xsbFilters.getFilter(PROTECTION_START_TIME);
            if (xsbOp != null && xsbOp.getValue() != null) {
                filter = "{\"property\":\"sessionId\",\"op\":\">=\",\"value\":\"" +
                        jsonText((String) xsbOp.getValue()) + "\"}";
            }
        }
        return filter;
    }

    /**
     * Mirror of getProtectionStartTimeFilter that turns protectionEndTime into a sessionId <=
     * clause.
     */
    public static String getProtectionEndTimeFilter(XSBFilters xsbFilters) {
        String filter = null;
        if (xsbFilters != null && xsbFilters.getFilters() != null) {
            XSBFilterWithOp xsbOp = xsbFilters.getFilter(PROTECTION_END_TIME);
            if (xsbOp != null && xsbOp.getValue() != null) {
                filter = "{\"property\":\"sessionId\",\"op\":\"<=\",\"value\":\"" +
                        jsonText((String) xsbOp.getValue()) + "\"}";
            }
        }
        return filter;
    }

    /**
     * Aggregates per pk, name and sessionId with the max protectionTime, then returns the
     * sessionId whose LastProtectionTime is greatest; ties keep the first. Null comes back when
     * there are no results or every time is 0 or less. Example: times 100 for s1, 300 for s2 and
     * 200 for s3 give s2.
     */
    public String getLatestSessionId(String clientSessionId,
                                     String type, String id) {
        String filter =
                "[" + "{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},"
                        + "{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null},"
                        + "{\"property\":\"pk\",\"op\":\"=\",\"value\":\"" + jsonText(id) + "\"";

        String embed = "&embed=(children(properties))";
        String body = "{\"op\":[{\"operation\":\"max\",\"fieldname\":\"protectionInfo.protectionTime\"," +
                "\"outputname\":\"LastProtectionTime\"}],\"group\":[\"pk\",\"name\", \"sessionId\"]," +
                "\"copytype\":\"baseandversion\"," +
                "\"filter\":" + filter + "}]}";
        String path = type + "?action=aggregate" + embed;

        JsonNode jBody = null;
        try {
            jBody = mapper.readTree(body);
        } catch (JsonProcessingException e) {
            logger.error("JsonProcessingException", e);
            throw new XSBException(e.getMessage(), e);
        } catch (IOException e) {
            logger.error("IOException", e);
            throw new XSBException(e.getMessage(), e);
        }
        JsonNode res = createRemote(jBody, path, clientSessionId);
        String sessionId = null;
        JsonNode results = res.path("results");
        if (results != null && results.isArray()) {
            //newest snapshot
            long protectionTime = 0;
            for (JsonNode node : results) {
                if (node.isMissingNode()) continue;
                if (node.path("_id").isMissingNode()) continue;
                if (node.path("_id").path("sessionId").isMissingNode()) continue;

                // longValue gives 0 for a missing LastProtectionTime, so that group never beats
                // the start value of 0.
                long lastProtectionTime = node.path("LastProtectionTime").longValue();
                if (lastProtectionTime > protectionTime) {
                    sessionId = node.path("_id").path("sessionId").asText();
                    protectionTime = lastProtectionTime;
                }
            }
        }
        return sessionId;
    }

    /**
     * Same aggregate but with min protectionTime, keeping the smallest; Long.MAX_VALUE as the
     * start lets any real time win. Example: 100 for s1 and 300 for s2 give s1.
     */
    public String getOldestSessionId(String clientSessionId,
                                     String type, String id) {
        String filter =
                "[" + "{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},"
                        + "{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null},"
                        + "{\"property\":\"pk\",\"op\":\"=\",\"value\":\"" + jsonText(id) + "\"";

        String embed = "&embed=(children(properties))";
        String body = "{\"op\":[{\"operation\":\"min\",\"fieldname\":\"protectionInfo.protectionTime\"," +
                "\"outputname\":\"LastProtectionTime\"}],\"group\":[\"pk\",\"name\", \"sessionId\"]," +
                "\"copytype\":\"baseandversion\"," +
                "\"filter\":" + filter + "}]}";
        String path = type + "?action=aggregate" + embed;

        JsonNode jBody = null;
        try {
            jBody = mapper.readTree(body);
        } catch (JsonProcessingException e) {
            logger.error("JsonProcessingException", e);
            throw new XSBException(e.getMessage(), e);
        } catch (IOException e) {
            logger.error("IOException", e);
            throw new XSBException(e.getMessage(), e);
        }
        JsonNode res = createRemote(jBody, path, clientSessionId);
        String sessionId = null;
        JsonNode results = res.path("results");
        if (results != null && results.isArray()) {
            long protectionTime = Long.MAX_VALUE;
            for (JsonNode node : results) {
                if (node.isMissingNode()) continue;
                if (node.path("_id").isMissingNode()) continue;
                if (node.path("_id").path("sessionId").isMissingNode()) continue;

                // A missing LastProtectionTime reads as 0 here, so such a group wins over any
                // positive time.
                long lastProtectionTime = node.path("LastProtectionTime").longValue();
                if (lastProtectionTime < protectionTime) {
                    sessionId = node.path("_id").path("sessionId").asText();
                    protectionTime = lastProtectionTime;
                }
            }
        }
        return sessionId;
    }
}
