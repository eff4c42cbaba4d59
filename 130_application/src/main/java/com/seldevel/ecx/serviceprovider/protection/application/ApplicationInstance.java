/*
 * Describes a discovered application instance as mapped by Jackson from an application API
 * response, ignoring unknown keys. Besides plain identity fields, it exposes href links to its
 * databases, servers and volumes. Server ids can come straight from a serverIds key, or they are
 * derived on first request from the app server ids inside appServerVmInfos.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationInstance
{
    @JsonProperty
    private String id;

    @JsonProperty
    private String type;

    @JsonProperty
    private boolean isClustered;

    @JsonProperty
    private String host;

    @JsonProperty
    private String name;

    @JsonProperty
    private List<String> serverIds;
    
    @JsonProperty
    private List<DiscoverResult.AppServerVmInfo> appServerVmInfos;

    @JsonProperty
    private Links links;

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public boolean isClustered()
    {
        return isClustered;
    }

    public String getHost()
    {
        return host;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Computed lazily and cached in serverIds, so the first call fixes the result, and a serverIds
     * key present in the JSON takes precedence. Example: infos with app server ids a and b give
     * [a, b] in input order, with duplicates kept; with neither key present the result is null.
     */
    public List<String> getServerIds()
    {
        // The application API gives an instance's servers as the app server ids of its appServerVmInfos.
        if (serverIds == null && appServerVmInfos != null) {
            serverIds = new ArrayList<String>();
            for (DiscoverResult.AppServerVmInfo appServerVmInfo : appServerVmInfos) {
                serverIds.add(appServerVmInfo.getAppServerId());
            }
        }
        return serverIds;
    }
    
    public List<DiscoverResult.AppServerVmInfo> getAppServerVmInfos()
    {
        return appServerVmInfos;
    }

    /**
     * Returns null if the links block or its databases link is missing; the servers and volumes
     * getters follow the same rule.
     */
    public String getDatabasesHRef()
    {
        if ((links != null) && (links.databases != null))
        {
            return links.databases.href;
        }
        return null;
    }

    public String getServersHRef()
    {
        if ((links != null) && (links.servers != null))
        {
            return links.servers.href;
        }
        return null;
    }

    public String getVolumesHRef()
    {
        if ((links != null) && (links.volumes != null))
        {
            return links.volumes.href;
        }
        return null;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static public class Links
    {
        @JsonProperty
        protected Link databases;

        @JsonProperty
        protected Link servers;

        @JsonProperty
        protected Link volumes;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static public class Link
    {
        @JsonProperty
        protected String rel;

        @JsonProperty
        protected String href;
    }

}
