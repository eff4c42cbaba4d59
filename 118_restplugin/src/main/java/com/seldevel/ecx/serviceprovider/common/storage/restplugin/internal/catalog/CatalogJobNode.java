package com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal.catalog;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Translates to a node a catalog job can work with, kept as a JSON object.
 */
public class CatalogJobNode {
    /**
     * Holds the JSON from addNode by reference, and toJson returns that same instance.
     */
    private final JsonNode json;

    public CatalogJobNode(JsonNode json) {
        this.json = json;
    }

    /**
     * To json
     *
     * @return node converted to json
     */
    public JsonNode toJson() {
        return json;
    }
}
