/*
 * Builds catalog request paths from an EMCVNXCatalogAttribute plus a primary key, a href or a
 * filter list, sends them through the inherited RestClient calls and maps the JSON replies onto a
 * class the caller chooses, using one shared ObjectMapper. Filtered reads go through getObjects,
 * which adds a page size and, when the reply has a nextPage link, follows each next page and
 * merges its items into the first reply. The link lookups read an object as
 * EMCVNXCatalogLinksWrapper and return one href. getLatestVersionIds and getObjectsByIds both add
 * a pk IN clause to a fixed three-condition filter before encoding it.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogAttribute;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogLinksWrapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.Link;

/**
 * This class provide methods and logic needed to communicate with the Catalog.
 *
 */
public class EMCVNXCatalogRestClient extends RestClient {

    /**
     * Page size added as pageSize to every path that getObjects sends, whether or not the path
     * already has a query string.
     */
    private final static int EMCVNX_PAGE_SIZE = 100;

    /**
     * One mapper, shared by all instances, serves both readTree and readValue; no per-call
     * configuration is applied.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public <T> T getObjectsWithFilter(String clientSessionId, EMCVNXCatalogAttribute attribute,
                                      FilterWithOp[] filterWithOps, Class<T> clazz) {

        // A null array passes null on, so the String overload uses the unfiltered path instead of
        // the filter template.
        return getObjectsWithFilter(clientSessionId, attribute, filterWithOps != null ? FilterWithOp.toString(filterWithOps) : null, clazz);
    }

    public <T> T getObjectsWithFilter(String clientSessionId, EMCVNXCatalogAttribute attribute,
                                      String filters, Class<T> clazz) {

        String urlPath = null;
        // The filter is URL-encoded before it replaces the format specifier in the filters path
        // template, so the brackets and quotes of the JSON fit in the query.
        if (filters != null) {
            String filtersEncoded = StringUtils.encodeURL(filters);
            urlPath = String.format(attribute.getUrlFiltersPath(), filtersEncoded);
        } else {
            urlPath = attribute.getUrlPath();
        }

        // getObjects has already merged every page into this node, so the mapping below sees the
        // full list. A mapping failure gives null, just as a missing reply does, so callers cannot
        // tell the two cases apart.
        JsonNode result = getObjects(clientSessionId, urlPath);
        try {
            return result == null ? null : mapper.readValue(result.traverse(), clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public <T> T getObject(String clientSessionId, EMCVNXCatalogAttribute attribute, String pk, Class<T> clazz) {

        // The primary key is URL-encoded before it is put into the pk path template.
        String urlPath = String.format(attribute.getUrlPkPath(), StringUtils.encodeURL(pk));

        return getRemote(urlPath, clazz, clientSessionId);
    }

    public <T> T getObjectVersion(String clientSessionId, EMCVNXCatalogAttribute attribute, String pk, Class<T> clazz) {

        // Works like getObject but uses the version path template; the snapshot version lookups
        // read through this method.
        String urlPath = String.format(attribute.getUrlPkVersionPath(), StringUtils.encodeURL(pk));

        return getRemote(urlPath, clazz, clientSessionId);
    }

    public <T> T getObjectByHref(String clientSessionId, String urlPath, Class<T> clazz) {

        // The href is passed on unchanged, without URL encoding.
        return  getRemoteWithHref(urlPath, clazz, clientSessionId);
    }

    public String getObjectLink(String clientSessionId, EMCVNXCatalogAttribute attribute, String pk, String linkName) {

        String objectLink = null;
        // The whole object is read only to reach its links map.
        EMCVNXCatalogLinksWrapper linksWrapper = getObject(clientSessionId, attribute, pk, EMCVNXCatalogLinksWrapper.class);
        if (linksWrapper != null && linksWrapper.getLinks() != null && linksWrapper.getLinks().get(linkName) != null) {
            // Values in the links map are read as Link. Null is returned when the object, its
            // links or the named link is absent.
            objectLink = linksWrapper.getLinks().get(linkName).getHref();
        }
        return objectLink;
    }

    public String getObjectLinkByHref(String clientSessionId, String urlPath, String linkName) {

        String objectLink = null;
        // Same lookup as getObjectLink, but the object is addressed by a ready-made href instead
        // of an attribute and pk.
        EMCVNXCatalogLinksWrapper linksWrapper = getObjectByHref(clientSessionId, urlPath, EMCVNXCatalogLinksWrapper.class);
        if (linksWrapper != null && linksWrapper.getLinks() != null && linksWrapper.getLinks().get(linkName) != null) {
            objectLink = linksWrapper.getLinks().get(linkName).getHref();
        }
        return objectLink;
    }

    public String[] getLatestVersionIds(final String clientSessionId, final EMCVNXCatalogAttribute attribute, final String[] ids) {
        // [
        //   {"property":"protectionInfo","op":"EXISTS"},
        //   {"property":"protectionInfo.recoveryPoint","op":"EXISTS"},
        //   {"property":"sessionId","op":">","value":"0"}
        // ]

        List<FilterWithOp> filterWithOps = new ArrayList<>();
        // These three conditions limit the matches to entries that have protection info with a
        // recovery point and a sessionId above zero.
        filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
        filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
        filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
        String filter = FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0]));
        // Add the pks filter by stringBuilder
        // ,{"property":"pk","op":"IN","value":["aa","bb"]}
        StringBuilder pksFilterSb = new StringBuilder(",{\"property\":\"pk\",\"op\":\"IN\",\"value\":[");
        // Each id is escaped and quoted, and a comma follows it; for ids aa and bb the builder
        // then ends with ["aa","bb", until the last comma is removed below.
        for (String id : ids) {
            pksFilterSb.append('"').append(escapeJson(id)).append('"').append(",");
        }
        // Removes the comma that follows the last id.
        pksFilterSb.deleteCharAt(pksFilterSb.length() - 1);
        pksFilterSb.append("]}");
        StringBuilder filterSb = new StringBuilder(filter);
        // Inserting before the last ']' puts the pk clause inside the array that
        // FilterWithOp.toString produced, after the three conditions, which gives the filter shown
        // below.
        filterSb.insert(filterSb.lastIndexOf("]"), pksFilterSb.toString());
        filter = filterSb.toString();
        filter = StringUtils.encodeURL(filter);
        // ?action=aggregate
        // &filter=[{"property":"protectionInfo","op":"EXISTS"},{"property":"protectionInfo.recoveryPoint","op":"EXISTS"},{"property":"sessionId","op":">","value":"0"},{"property":"pk","op":"IN","value":["aa","bb"]}]
        // &embed=(children(properties))
        String embed = "&embed=(children(properties))";
        // Groups the matches by pk, name and sessionId and reports the largest protectionTime of
        // each group as LastProtectionTime.
        String body = "{\"op\":[{\"operation\":\"max\",\"fieldname\":\"protectionInfo.protectionTime\",\"outputname\":\"LastProtectionTime\"}],\"group\":[\"pk\",\"name\", \"sessionId\"]}";
        //  json body example
        // {
        //   "op": [
        //     {
        //       "operation": "max",
        //       "fieldname": "protectionInfo.protectionTime",
        //       "outputname": "LastProtectionTime"
        //     }
        //   ],
        //   "group": [
        //     "pk","name", "sessionId"
        //   ]
        // }
        String path = attribute.getBasePath() + "?action=aggregate&filter=" + filter + embed;
        JsonNode jBody = null;
        try {
            // The fixed body is parsed into a tree for createRemote.
            jBody = mapper.readTree(body);
        } catch (JsonProcessingException e) {
        } catch (IOException e) {
        }
        JsonNode res = createRemote(jBody, path, clientSessionId);
        // get Seassion ids from json
        String[] sessionIds = new String[]{};
        // path never returns null, so only the isArray test decides; a reply without a results
        // array gives an empty array.
        JsonNode results = res.path("results");
        if (results != null && results.isArray()) {
            List<String> idList = new ArrayList<>();
            // collect the sessionId of every returned result
            for (JsonNode node : results) {
                // Each group key is under _id, and its sessionId is read as text; a group without
                // one still adds an entry.
                String sessionId = node.path("_id").path("sessionId").asText();
                idList.add(sessionId);
            }
            // Because the given array is empty, toArray allocates a new array of the list's size.
            sessionIds = idList.toArray(sessionIds);
        }
        return sessionIds;
    }

    public <T> T getObjectsByIds(final String clientSessionId, final EMCVNXCatalogAttribute attribute, final String[] ids,
                                 final Class<T> clazz) {
        // [
        //   {"property":"protectionInfo","op":"EXISTS"},
        //   {"property":"protectionInfo.recoveryPoint","op":"EXISTS"},
        //   {"property":"sessionId","op":">","value":"0"}
        // ]
        List<FilterWithOp> filterWithOps = new ArrayList<>();
        // Uses the same three conditions and pk IN clause as getLatestVersionIds, but sends a
        // plain filtered read instead of an aggregation.
        filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
        filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
        filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
        String filter = FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0]));

        // Add the pks filter by stringBuilder
        // ,{"property":"pk","op":"IN","value":["aa","bb"]}
        StringBuilder pksFilterSb = new StringBuilder(",{\"property\":\"pk\",\"op\":\"IN\",\"value\":[");
        for (String id : ids) {
            pksFilterSb.append('"').append(escapeJson(id)).append('"').append(",");
        }
        pksFilterSb.deleteCharAt(pksFilterSb.length() - 1);
        pksFilterSb.append("]}");
        StringBuilder filterSb = new StringBuilder(filter);
        // Puts the pk clause inside the closing bracket of the condition array, as in
        // getLatestVersionIds.
        filterSb.insert(filterSb.lastIndexOf("]"), pksFilterSb.toString());
        filter = filterSb.toString();
        filter = StringUtils.encodeURL(filter);

        // ?filter=[{"property":"protectionInfo","op":"EXISTS"},{"property":"protectionInfo.recoveryPoint","op":"EXISTS"},{"property":"sessionId","op":">","value":"0"},{"property":"pk","op":"IN","value":["aa","bb"]}]
        String path = String.format(attribute.getUrlFiltersPath(), filter);
        // As in getObjectsWithFilter, all pages are already merged here, and a mapping failure
        // returns null.
        JsonNode result = getObjects(clientSessionId, path);
        try {
            return result == null ? null : mapper.readValue(result.traverse(), clazz);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Escapes backslashes and quotes so a value can be placed inside a JSON string.
     */
    private static String escapeJson(String value) {
        // A null value is passed through unchanged; StringBuilder.append then writes it as the
        // text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again; a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Get all objects. It is necessary to check for nextPage.
     *
     * @param clientSessionId
     * @param urlPath
     * @return list of all objects, or null when no objects can be found.
     */
    private JsonNode getObjects(String clientSessionId, String urlPath) {

        String urlPathRevised = null;
        // A filters path already has a query, so pageSize is joined with & to keep its existing
        // parameters.
        if (urlPath.contains("?")) {
            urlPathRevised = urlPath + "&pageSize=" + EMCVNX_PAGE_SIZE;
        } else {
            urlPathRevised = urlPath + "?pageSize=" + EMCVNX_PAGE_SIZE;
        }

        JsonNode result = getRemote(urlPathRevised, JsonNode.class, clientSessionId);

        if (result == null)
            return null;

        // get returns null when the links object has no nextPage, and also when there is no links
        // object at all, because path then yields a missing node; such a single-page reply is
        // returned as it is.
        if (result.path("links").get("nextPage") == null) {
            return result;
        }

        String childrenType = null;
        // Items are looked for under children, then under contents. A reply with neither of these
        // but with links merges the entries of links itself.
        if (!result.path("children").isMissingNode()) {
            childrenType = "children";
        } else if (!result.path("contents").isMissingNode()) {
            childrenType = "contents";
        } else {
            if (result.path("links").isMissingNode()) {
                return result;
            } else {
                childrenType = "links";
            }
        }

        List<JsonNode> children = new ArrayList<>();
        for (JsonNode node : result.path(childrenType)) {
            children.add(node);
        }

        // The first next-page href comes from the first reply; each later one comes from the page
        // just fetched.
        String nextPagePath = result.path("links").path("nextPage").path("href").asText();
        while (nextPagePath != null) {
            // Later pages are fetched by href, and their items are added under the same key as the
            // first page's items.
            JsonNode res = getRemoteWithHref(nextPagePath, JsonNode.class, clientSessionId);
            for (JsonNode node : res.path(childrenType)) {
                children.add(node);
            }

            // The loop ends at the first page that has no nextPage link.
            if (res.path("links").get("nextPage") == null) {
                break;
            }

            nextPagePath = res.path("links").path("nextPage").path("href").asText();
        }

        ((ObjectNode) result).remove(childrenType);
        ((ObjectNode) result).putArray(childrenType).addAll(children);

        // The first reply now holds the items of every page under childrenType and keeps its other
        // fields, such as links.
        return result;
    }


}
