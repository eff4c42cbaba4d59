/*
 * Describes one network endpoint as read from JSON: id, name, IP address, IQN, WWPN, a server
 * group key and which protocols it carries. Unknown keys are ignored and any omitted string stays
 * null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * single network/host mapping information
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginNetwork
{

    private String id;
    private String name;
    private String ipAddress;
    private String iqn;
    private String wwpn;
    private String serverGroupKey;
    private Configuration config;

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

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public String getIqn()
    {
        return iqn;
    }

    public void setIqn(String iqn)
    {
        this.iqn = iqn;
    }

    public String getWwpn()
    {
        return wwpn;
    }

    public void setWwpn(String wwpn)
    {
        this.wwpn = wwpn;
    }

    public String getServerGroupKey()
    {
        return serverGroupKey;
    }

    public void setServerGroupKey(String serverGroupKey)
    {
        this.serverGroupKey = serverGroupKey;
    }

    /**
     * No get prefix, so Jackson reads config through setConfig but does not write it; serializing
     * a network yields every other field.
     */
    public Configuration config()
    {
        return config;
    }

    public void setConfig(Configuration config)
    {
        this.config = config;
    }

    /**
     * Protocol flags nfs, cifs, iscsi and fc, each false when absent from the JSON. None of the
     * accessors is bean-named, so the object binds inbound only; the setters take is-prefixed
     * parameters but map to the keys nfs, cifs, iscsi and fc.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    static public class Configuration {

        private boolean nfs;
        private boolean cifs;
        private boolean iscsi;
        private boolean fc;

        public boolean nfs()
        {
            return nfs;
        }

        public void setNfs(boolean isNfs)
        {
            nfs = isNfs;
        }

        public boolean cifs()
        {
            return cifs;
        }

        public void setCifs(boolean isCifs)
        {
            cifs = isCifs;
        }

        public boolean iscsi()
        {
            return iscsi;
        }

        public void setIscsi(boolean isIscsi)
        {
            iscsi = isIscsi;
        }

        public boolean fc()
        {
            return fc;
        }

        public void setFc(boolean isFc)
        {
            fc = isFc;
        }

    }

}
