/*
 * Carries one host as read from JSON: identifiers, server group keys, mapped LUN ids, IQN and WWN
 * lists, a host group id, a protocol Configuration and a PluginHostUsage. Unknown JSON keys are
 * ignored. No field is primitive, so any key the JSON omits stays null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * single host
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginHost
{
    private String id;
    private String name;
    private List<String> serverGroupKeys;
    private List<String> mappedLunIds;
    private List<String> iqns;
    private List<String> wwns;
    private String hostGroupId;
    private Configuration config;
    private PluginHostUsage usage;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<String> getServerGroupKeys()
    {
        return serverGroupKeys;
    }

    public void setServerGroupKeys(List<String> serverGroupKeys)
    {
        this.serverGroupKeys = serverGroupKeys;
    }

    public List<String> getMappedLunIds()
    {
        return mappedLunIds;
    }

    public void setMappedLunIds(List<String> mappedLunIds)
    {
        this.mappedLunIds = mappedLunIds;
    }

    /**
     * Lacks the get prefix, so Jackson's default detection does not use it as a getter: config is
     * read from JSON through setConfig but is not written back out.
     */
    public Configuration config()
    {
        return config;
    }

    public void setConfig(Configuration config)
    {
        this.config = config;
    }

    public List<String> getIqns()
    {
        return iqns;
    }

    public void setIqns(List<String> iscsiQualifiedNames)
    {
        this.iqns = iscsiQualifiedNames;
    }

    public List<String> getWwns()
    {
        return wwns;
    }

    public void setWwns(List<String> worldWideNames)
    {
        this.wwns = worldWideNames;
    }

    public String getHostGroupId()
    {
        return this.hostGroupId;
    }

    public void setHostGroupId(String hostGroupId)
    {
        this.hostGroupId = hostGroupId;
    }

    public PluginHostUsage getUsage()
    {
        return usage;
    }

    public void setUsage(PluginHostUsage usage)
    {
        this.usage = usage;
    }

    /**
     * Primitive flags default to false when the key is absent. Only isIscsi follows the bean
     * getter pattern, so serializing yields iscsi but not fc, while both are read through their
     * setters.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    static public class Configuration {

        private boolean fc;
        private boolean iscsi;

        public boolean fc()
        {
            return fc;
        }

        public void setFc(boolean isFc)
        {
            fc = isFc;
        }

        public boolean isIscsi()
        {
            return iscsi;
        }

        public void setIscsi(boolean isIcsi)
        {
            iscsi = isIcsi;
        }

    }

}
