/*
 * Records one port entry as sixteen String fields with plain accessors. Every value, speeds and
 * identifiers included, stays text, so nothing is parsed or converted here, and null means the
 * value was never set.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Extends DTOProviderBase and relies on the implicit no-argument constructor, which leaves all
 * sixteen fields null.
 */
public class IBMSVCPortFc extends DTOProviderBase {

	/**
	 * fcIoPortId and portId are two distinct identifiers with separate setters, and neither is
	 * derived from the other.
	 */
	private String fcIoPortId;
	private String portId;
	private String type;
	private String portSpeed;
	/**
	 * nodeId and nodeName are stored separately, so a port can carry a node id whose name was
	 * never filled in.
	 */
	private String nodeId;
	private String nodeName;
	private String wwpn;
	private String nportId;
	private String status;
	private String switchWwpn;
	private String fpma;
	/**
	 * vlanId is a String, so a value such as 0100 keeps its leading zero exactly as given.
	 */
	private String vlanId;
	private String fcfMac;
	private String clusterUse;
	private String adapterLocation; 
	private String adapterPortId;
	

	public String getFcIoPortId() {
		return fcIoPortId;
	}
	public void setFcIoPortId(String fcIoPortId) {
		this.fcIoPortId = fcIoPortId;
	}
	public String getPortId() {
		return portId;
	}
	public void setPortId(String portId) {
		this.portId = portId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPortSpeed() {
		return portSpeed;
	}
	public void setPortSpeed(String portSpeed) {
		this.portSpeed = portSpeed;
	}
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getWwpn() {
		return wwpn;
	}
	public void setWwpn(String wwpn) {
		this.wwpn = wwpn;
	}
	public String getNportId() {
		return nportId;
	}
	public void setNportId(String nportId) {
		this.nportId = nportId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSwitchWwpn() {
		return switchWwpn;
	}
	public void setSwitchWwpn(String switchWwpn) {
		this.switchWwpn = switchWwpn;
	}
	public String getFpma() {
		return fpma;
	}
	public void setFpma(String fpma) {
		this.fpma = fpma;
	}
	public String getVlanId() {
		return vlanId;
	}
	public void setVlanId(String vlanId) {
		this.vlanId = vlanId;
	}
	public String getFcfMac() {
		return fcfMac;
	}
	public void setFcfMac(String fcfMac) {
		this.fcfMac = fcfMac;
	}
	public String getClusterUse() {
		return clusterUse;
	}
	public void setClusterUse(String clusterUse) {
		this.clusterUse = clusterUse;
	}
	public String getAdapterLocation() {
		return adapterLocation;
	}
	public void setAdapterLocation(String adapterLocation) {
		this.adapterLocation = adapterLocation;
	}
	/**
	 * adapterPortId is independent of portId and fcIoPortId, and no setter keeps the three
	 * consistent.
	 */
	public String getAdapterPortId() {
		return adapterPortId;
	}
	public void setAdapterPortId(String adapterPortId) {
		this.adapterPortId = adapterPortId;
	}
}
