/*
 * Reports which VMs have storage snapshots on a given storage. It queries the hypervisorvm catalog
 * endpoint with the caller's session and collects each child's name. Only the VM type, or no type,
 * triggers the lookup; any other type returns a resource with type and storage id set but no names
 * or count.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * StorageResidentObjectsResourceAssembler class.
 * 
 */
public class StorageResidentObjectsResourceAssembler {

    private static final Logger logger = LoggerFactory.getLogger(StorageResidentObjectsResourceAssembler.class);

    /**
     * Requests always go to this fixed local host and port.
     */
    private static final String HYPERVISORVM_URL = "http://localhost:8082/api/endeavour/catalog/recovery/hypervisorvm";

    /**
     * getResidentObjectsForStorage method.
     * 
     * @param storageId
     *        storageId
     * @param sessionId
     *        session id
     * @param objectType
     *        resident type
     * @return StorageResidentObjectsResource
     */
    public StorageResidentObjectsResource getResidentObjectsForStorage(String storageId, String sessionId, String objectType) {
        StorageResidentObjectsResource storageResidentRsrce = new StorageResidentObjectsResource();
        if (objectType != null) {
            storageResidentRsrce.setType(objectType);
        } else {
            // A missing type is reported as "vm", matching the default lookup below.
            storageResidentRsrce.setType("vm");
        }
        storageResidentRsrce.setStorageId(storageId);
        // The type comparison ignores case; for other types the names and count stay unset.
        if (objectType == null || objectType.equalsIgnoreCase("vm")) {
            storageResidentRsrce.setNames(getStorageVmResidents(sessionId, storageId));
            // The count is the number of names parsed, which can be lower than the number of
            // children returned.
            storageResidentRsrce.setCount(storageResidentRsrce.getNames().size());
        }
        return storageResidentRsrce;
    }

    private List<String> getStorageVmResidents(String sessionId, String storageId) {
        RestTemplate restTemplate = new RestTemplate();
        ObjectMapper mapper = new ObjectMapper();

        List<String> storageVmResidents = new ArrayList<>();

        List<FilterWithOp> filterWithOps = new ArrayList<>();
        // Two filters together match VMs that have storage snapshots and whose snapshot storageId
        // equals the requested storage.
        filterWithOps.add(new FilterWithOp("protectionInfo.storageSnapshots", "EXISTS", null));
        filterWithOps.add(new FilterWithOp("protectionInfo.storageSnapshots.storageId", "=", storageId));

        String filter = FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0]));

        // Only the filter is encoded; the embed part is appended afterwards, so its parentheses
        // stay literal.
        filter = StringUtils.encodeURL(filter);

        String embed = "&embed=(children)";

        String path = "?filter=" + filter + embed;

        // A failure in the request or in reading the response is logged and rethrown, so the
        // caller never mistakes a failed lookup for an empty list.
        try {
            // The request headers are built from the session id, so the lookup runs as the calling
            // session.
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
            String HypervisorVmAggregateURL = HYPERVISORVM_URL + path;
            @SuppressWarnings({
                    "unchecked",
                    "rawtypes"
            })
            Map<String, Object> response = restTemplate.exchange(new URI(HypervisorVmAggregateURL), HttpMethod.GET, request, Map.class).getBody();
            ArrayNode array = null;
            // If the response has no "children", convertValue yields null and isArray throws; a
            // non-array value leaves array null and iterator throws. Both reach the outer catch.
            JsonNode children = mapper.convertValue(response.get("children"), JsonNode.class);
            if (children.isArray()) {
                array = (ArrayNode) children;
            }
            Iterator<JsonNode> aggRes = array.iterator();
            aggRes.forEachRemaining(r -> {
                // A child without a usable name is logged and skipped, so one bad entry does not
                // fail the whole list.
                try {
                    String name = r.get("name").asText();
                    storageVmResidents.add(name);
                } catch (Exception e) {
                    logger.info("Error parsing resident vm name:" + e);
                }
            });
        } catch (Exception e) {
            logger.info("Error getting storage vm residents:" + e);
            throw new IllegalStateException("Error getting storage vm residents", e);
        }
        return storageVmResidents;
    }
}
