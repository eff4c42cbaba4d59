package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

/**
 * Getters marked "if present" may return null. PluginHostLun hides id, serialNumber, naaId and the
 * iscsi target from JSON.
 */
public interface PluginLun
{

    /**
     * bound volume name
     */
    public String getName();

    /**
     * host bound volume id (if present)
     */
    public String getVolumeId();

    // lun id (if present)
    public String getId();

    // host mapped lun serial number (if present)
    public String getSerialNumber();

    // host mapped lun naaId (if present)
    public String getNaaId();

    // iscsi target (if required)
    public PluginIscsiTarget getPrivateIscsiTarget();

}
