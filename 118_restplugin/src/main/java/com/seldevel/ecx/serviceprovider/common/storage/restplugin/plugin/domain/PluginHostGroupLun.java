/*
 * Represents a volume mapped as a LUN to a host group, through the PluginLun interface. In
 * Jackson, @JsonIgnore on a getter ignores the whole property. So serialNumber, naaId and
 * privateIscsiTarget are neither written to nor read from JSON by this class, and they can only be
 * set through their setters. The name, volume id, host group id, lun id and lun number map
 * normally.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * single lun mapped to a host group
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginHostGroupLun implements PluginLun
{
    private String name;
    private String volumeId;
    private String hostGroupId;
    private String lunId;
    /**
     * Boxed so a missing lun number stays null rather than reading as 0.
     */
    private Integer lunNumber;
    private String serialNumber;
    private String naaId;
    /**
     * Unlike in PluginServerLun, this target is never filled from JSON here, because its getter is
     * ignored.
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


    public String getHostGroupId()
    {
        return hostGroupId;
    }

    public void setHostGroupId(String hostGroupId)
    {
        this.hostGroupId = hostGroupId;
    }

    public String getLunId()
    {
        return lunId;
    }

    public void setLunId(String lunId)
    {
        this.lunId = lunId;
    }

    public Integer getLunNumber()
    {
        return lunNumber;
    }

    public void setLunNumber(Integer lunNumber)
    {
        this.lunNumber = lunNumber;
    }

    /**
     * Same value as lunId; ignored in JSON so the id is carried once, under "lunId".
     */
    @Override
    @JsonIgnore
    public String getId()
    {
        return lunId;
    }

    @Override
    @JsonIgnore
    public String getSerialNumber()
    {
        // Returns what setSerialNumber stored; because of @JsonIgnore, deserialization leaves it
        // null.
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    @Override
    @JsonIgnore
    public String getNaaId()
    {
        return naaId;
    }

    public void setNaaId(String naaId)
    {
        this.naaId = naaId;
    }

    @Override
    @JsonIgnore
    public PluginIscsiTarget getPrivateIscsiTarget()
    {
        return privateIscsiTarget;
    }

    public void setPrivateIscsiTarget(PluginIscsiTarget privateIscsiTarget)
    {
        this.privateIscsiTarget = privateIscsiTarget;
    }

}
