/*
 * Link set for the schema response. It holds the inherited self link plus a map of extra named
 * links. The map field is hidden from Jackson but flattened through @JsonAnyGetter, so each key, a
 * cloud type or provider name, becomes its own JSON property beside the standard links.
 * @JsonAnySetter refills the map when JSON is read back. Every buildLinks overload sets self to
 * the schema path plus the request's non-pagination query string.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderschema;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class CloudProviderSchemaResourceLinks extends BaseResourceLinks {

    private static String CLOUD_PROVIDER = "provider=";
    private static String CLOUD_TYPE = "type=";

    @JsonIgnore
    private Map<String, Link> linkMap = new HashMap<>();
    
    @JsonAnySetter
    public void add(String key, Link value) {
        // put replaces any link already stored under the same key.
        linkMap.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Link> getMap() {
        return linkMap;
    }
    
    /**
     * Used when type and provider are both known, so no extra links are added.
     */
    void buildLinks(BaseQueryOptions queryOptions) {
        Link self;

        // self link
        WebMvcLinkBuilder linkBuilder  = WebMvcLinkBuilder.linkTo(CloudController.class);
        self = linkBuilder.slash("schema")
                .slash(queryOptions.getNonPaginationParamsStr())
                .withSelfRel();
        setSelf(self);
    }
    
    void buildLinks(BaseQueryOptions queryOptions, List<String> typeList) {
        Link self;
        Link rel;

        // self link
        WebMvcLinkBuilder linkBuilder  = WebMvcLinkBuilder.linkTo(CloudController.class);
        self = linkBuilder.slash("schema")
                .slash(queryOptions.getNonPaginationParamsStr())
                .withSelfRel();
        
        for(String type:typeList) {
            // A type "t1" gives "?type=t1", appended after the schema segment.
            String queryStr = "?" + CLOUD_TYPE + type;
            rel = linkBuilder.slash("schema")
                    .slash(queryStr)
                    .withRel("schema");
            // Every link has the rel "schema", so only the map key tells them apart in the JSON
            // output.
            linkMap.put(type, rel);
        }

        setSelf(self);
    }

    void buildLinks(BaseQueryOptions queryOptions, String type, List<String> providerList) {
        Link self;
        Link rel;

        // self link
        WebMvcLinkBuilder linkBuilder  = WebMvcLinkBuilder.linkTo(CloudController.class);
        self = linkBuilder.slash("schema")
                .slash(queryOptions.getNonPaginationParamsStr())
                .withSelfRel();
        
        for(String provider:providerList) {
            // Type "t1" with provider "p1" gives "?type=t1&provider=p1".
            String queryStr = "?" + CLOUD_TYPE + type + "&" + CLOUD_PROVIDER + provider;
            rel = linkBuilder.slash("schema")
                    .slash(queryStr)
                    .withRel("schema");
            // Keyed by provider name, so a repeated name in providerList leaves only its last
            // link.
            linkMap.put(provider, rel);
        }
        setSelf(self);
    }

}
