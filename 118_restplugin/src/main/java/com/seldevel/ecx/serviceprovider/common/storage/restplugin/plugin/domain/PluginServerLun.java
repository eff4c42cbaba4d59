/*
 * Implements PluginLun for a server's LUN. Jackson reads and writes every field, including serial
 * number, NAA id and private iSCSI target. Unlike PluginHostGroupLun, none of its getters carries
 * @JsonIgnore, and it defines no getId of its own.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTOBase;

/**
 * A LUN of a storage server, as listed by the plugin.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginServerLun extends RestPluginDTOBase implements PluginLun
{
    private String name;
    private String volumeId;
    private String serialNumber;
    private String naaId;
    /**
     * A nested object that follows PluginIscsiTarget's own mapping; it is null when the key is
     * absent.
     */
    private PluginIscsiTarget privateIscsiTarget;

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getVolumeId()
    {
        return volumeId;
    }

    public void setVolumeId(String volumeId)
    {
        this.volumeId = volumeId;
    }

    @Override
    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    @Override
    public String getNaaId()
    {
        return naaId;
    }

    public void setNaaId(String naaId)
    {
        this.naaId = naaId;
    }

    @Override
    public PluginIscsiTarget getPrivateIscsiTarget()
    {
        return privateIscsiTarget;
    }

    public void setPrivateIscsiTarget(PluginIscsiTarget privateIscsiTarget)
    {
        this.privateIscsiTarget = privateIscsiTarget;
    }
}
