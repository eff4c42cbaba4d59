/*
 * Holds one iSCSI portal's network settings as Jackson reads them from JSON or writes them out:
 * its id, IP address, netmask or IPv6 prefix length, gateway, VLAN, portal group tag and IP
 * version. It also links to the Ethernet port and iSCSI node it belongs to, which become nested
 * JSON objects. The class has no logic. Each getter returns its field unchanged and each setter
 * replaces it, and Jackson fills and reads the object through these accessors.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * NON_NULL leaves any field that is still null out of the output, so unset wrapper values such as
 * vlanId or v6PrefixLength are omitted rather than written as null. ignoreUnknown lets incoming
 * JSON carry keys this class lacks without failing.
 */
@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXIscsiPortal extends DTOProviderBase {
    
    // Id
    @JsonProperty("id")
    private String iscsiPortId;
    
    // The Ethernet Port that the portal belongs to
    private EMCVNXEthernetPort ethernetPort;
    
    // device that owns this portal
    private EMCVNXIscsiNode iscsiNode;
    
    // IP address
    private String ipAddress;
    
    // Netmask
    private String netmask;
    
    // IPv6 Prefix length
    private Integer v6PrefixLength;
    
    // Gateway IP address
    private String gateway;
    
    // VLAN ID
    private Integer vlanId;
    
    // unique number generated for each iscsi portal in the iscsi node.
    private Integer portalGroupTag;
    
    // Specifies if this iSCSI portal uses IPv4 or IPv6
    private EMCVNXGlobalEnum.IpProtocolVersionEnum ipProtocolVersion;
    
    /**
     * Holds the whole port object, not just a reference id, so its own fields serialize as a
     * nested object.
     */
    public EMCVNXEthernetPort getEthernetPort() {
        return ethernetPort;
    }
    
    public void setEthernetPort(EMCVNXEthernetPort ethernetPort) {
        this.ethernetPort = ethernetPort;
    }
    
    public EMCVNXIscsiNode getIscsiNode() {
        return iscsiNode;
    }
    
    public void setIscsiNode(EMCVNXIscsiNode iscsiNode) {
        this.iscsiNode = iscsiNode;
    }
    
    public EMCVNXGlobalEnum.IpProtocolVersionEnum getIpProtocolVersion() {
        return ipProtocolVersion;
    }
    
    public void setIpProtocolVersion(EMCVNXGlobalEnum.IpProtocolVersionEnum ipProtocolVersion) {
        this.ipProtocolVersion = ipProtocolVersion;
    }
    
    public String getIscsiPortId() {
        return iscsiPortId;
    }
    
    public void setIscsiPortId(String iscsiPortId) {
        this.iscsiPortId = iscsiPortId;
    }
    
    public String getIpAddress() {
        return ipAddress;
    }
    
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    
    public String getNetmask() {
        return netmask;
    }
    
    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }
    
    /**
     * Nothing here checks netmask or v6PrefixLength against ipProtocolVersion, so the object can
     * hold both or neither.
     */
    public Integer getV6PrefixLength() {
        return v6PrefixLength;
    }
    
    public void setV6PrefixLength(Integer v6PrefixLength) {
        this.v6PrefixLength = v6PrefixLength;
    }
    
    public String getGateway() {
        return gateway;
    }
    
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }
    
    public Integer getVlanId() {
        return vlanId;
    }
    
    public void setVlanId(Integer vlanId) {
        this.vlanId = vlanId;
    }
    
    public Integer getPortalGroupTag() {
        return portalGroupTag;
    }
    
    public void setPortalGroupTag(Integer portalGroupTag) {
        this.portalGroupTag = portalGroupTag;
    }
}
