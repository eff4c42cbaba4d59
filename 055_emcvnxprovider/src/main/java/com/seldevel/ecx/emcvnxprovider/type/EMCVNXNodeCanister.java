/*
 * Holds one node canister record as plain mutable properties that Jackson fills from JSON and that
 * callers read back through the getters. Every value except the two Boolean flags and the Port
 * array is kept as the raw string it arrived as, so no field is parsed, validated or converted
 * here. The nested Port class groups three per-port strings and serves as the element type of the
 * ports array. Unknown JSON fields are skipped, and unlike the NFS share types no NON_NULL rule is
 * declared, so how null fields serialize depends on the mapper's own settings.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Without this, any JSON field with no matching setter here would make deserialization fail under
 * Jackson's defaults. With it, extra fields in the input are simply dropped.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXNodeCanister extends DTOProviderBase {
	
	/**
	 * Static, so Jackson can build it through its implicit no-argument constructor without an
	 * enclosing canister instance. All three fields are strings, so a speed or status stays as
	 * text, not a number or enum.
	 */
	public static class Port {
		private String portId;
		private String portStatus;
		private String portSpeed;
		
		public String getPortId() {
			return portId;
		}
		public void setPortId(String portId) {
			this.portId = portId;
		}
		public String getPortStatus() {
			return portStatus;
		}
		public void setPortStatus(String portStatus) {
			this.portStatus = portStatus;
		}
		public String getPortSpeed() {
			return portSpeed;
		}
		public void setPortSpeed(String portSpeed) {
			this.portSpeed = portSpeed;
		}
	}

	/**
	 * Fields are filled only through the setters below. None has a default, so anything the JSON
	 * leaves out stays null.
	 */
	private String upsSerialNumber;
	private String wwnn;
	/**
	 * Capitalised, unlike its siblings, but Jackson names the property from getStatus and
	 * setStatus, so the JSON key is status. Renaming those accessors would change the key;
	 * renaming this private field would not.
	 */
	private String Status;
	private String ioGroupId;
	private String ioGroupName;
	/**
	 * The partner node is stored only as id and name strings, not as a reference to another
	 * EMCVNXNodeCanister.
	 */
	private String partnerNodeId;
	private String partnerNodeName;
	/**
	 * Boxed Boolean, so absent input reads back as null rather than false. A caller that unboxes
	 * it must check for null first.
	 */
	private Boolean configNode; // true or false
	private String upsUniqueId;
	/**
	 * This C-style array declaration has the same type as Port[]. A JSON array of objects becomes
	 * one Port per element, and a missing key leaves the field null rather than an empty array.
	 */
	private Port ports[];
	private String hardware;
	private String iscsiName;
	private String iscsiAlias;
	/**
	 * Like configNode, this stays null when the input omits it.
	 */
	private Boolean failoverActive;
	private String failoverName;
	private String failoverIscsiName;
	private String failoverIscsiAlias;
	private String panelName;
	private String enclosureId;
	private String canisterId;
	private String enclosureSerialNumber;
	/**
	 * IPv4 service settings. The fields ending in 6 hold the matching IPv6 values as separate
	 * strings, and nothing here checks that the two sets agree.
	 */
	private String serviceIpAddress;
	private String serviceGateway;
	private String serviceSubnetMask;
	private String serviceIpAddress6;
	private String serviceGateway6;
	private String servicePrefix6;
	private String serviceIpMode;
	private String serviceIpMode6;
	/**
	 * Site id and site name are set independently, and nothing here keeps them consistent with
	 * each other.
	 */
	private String emcvnxSiteId;
	private String emcvnxSiteName;
	private String identifyLed;
	private String productMtm;
	private String codeLevel;
	
	public String getUpsSerialNumber() {
		return upsSerialNumber;
	}
	public void setUpsSerialNumber(String upsSerialNumber) {
		this.upsSerialNumber = upsSerialNumber;
	}
	public String getWwnn() {
		return wwnn;
	}
	public void setWwnn(String wwnn) {
		this.wwnn = wwnn;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		// Assigns the capitalised field without this., which works because the parameter status is
		// a different identifier from the field Status.
		Status = status;
	}
	public String getIoGroupId() {
		return ioGroupId;
	}
	public void setIoGroupId(String ioGroupId) {
		this.ioGroupId = ioGroupId;
	}
	public String getIoGroupName() {
		return ioGroupName;
	}
	public void setIoGroupName(String ioGroupName) {
		this.ioGroupName = ioGroupName;
	}
	public String getPartnerNodeId() {
		return partnerNodeId;
	}
	public void setPartnerNodeId(String partnerNodeId) {
		this.partnerNodeId = partnerNodeId;
	}
	public String getPartnerNodeName() {
		return partnerNodeName;
	}
	public void setPartnerNodeName(String partnerNodeName) {
		this.partnerNodeName = partnerNodeName;
	}
	public Boolean getConfigNode() {
		return configNode;
	}
	public void setConfigNode(Boolean configNode) {
		this.configNode = configNode;
	}
	public String getUpsUniqueId() {
		return upsUniqueId;
	}
	public void setUpsUniqueId(String upsUniqueId) {
		this.upsUniqueId = upsUniqueId;
	}
	/**
	 * Returns the stored array itself, so a caller writing into its elements changes this
	 * canister's ports.
	 */
	public Port[] getPorts() {
		return ports;
	}
	/**
	 * Keeps the caller's array reference as given, so later changes to that array show through
	 * getPorts.
	 */
	public void setPorts(Port[] ports) {
		this.ports = ports;
	}
	public String getHardware() {
		return hardware;
	}
	public void setHardware(String hardware) {
		this.hardware = hardware;
	}
	public String getIscsiName() {
		return iscsiName;
	}
	public void setIscsiName(String iscsiName) {
		this.iscsiName = iscsiName;
	}
	public String getIscsiAlias() {
		return iscsiAlias;
	}
	public void setIscsiAlias(String iscsiAlias) {
		this.iscsiAlias = iscsiAlias;
	}
	public Boolean getFailoverActive() {
		return failoverActive;
	}
	public void setFailoverActive(Boolean failoverActive) {
		this.failoverActive = failoverActive;
	}
	public String getFailoverName() {
		return failoverName;
	}
	public void setFailoverName(String failoverName) {
		this.failoverName = failoverName;
	}
	public String getFailoverIscsiName() {
		return failoverIscsiName;
	}
	public void setFailoverIscsiName(String failoverIscsiName) {
		this.failoverIscsiName = failoverIscsiName;
	}
	public String getFailoverIscsiAlias() {
		return failoverIscsiAlias;
	}
	public void setFailoverIscsiAlias(String failoverIscsiAlias) {
		this.failoverIscsiAlias = failoverIscsiAlias;
	}
	public String getPanelName() {
		return panelName;
	}
	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}
	public String getEnclosureId() {
		return enclosureId;
	}
	public void setEnclosureId(String enclosureId) {
		this.enclosureId = enclosureId;
	}
	public String getCanisterId() {
		return canisterId;
	}
	public void setCanisterId(String canisterId) {
		this.canisterId = canisterId;
	}
	public String getEnclosureSerialNumber() {
		return enclosureSerialNumber;
	}
	public void setEnclosureSerialNumber(String enclosureSerialNumber) {
		this.enclosureSerialNumber = enclosureSerialNumber;
	}
	public String getServiceIpAddress() {
		return serviceIpAddress;
	}
	public void setServiceIpAddress(String serviceIpAddress) {
		this.serviceIpAddress = serviceIpAddress;
	}
	public String getServiceGateway() {
		return serviceGateway;
	}
	public void setServiceGateway(String serviceGateway) {
		this.serviceGateway = serviceGateway;
	}
	public String getServiceSubnetMask() {
		return serviceSubnetMask;
	}
	public void setServiceSubnetMask(String serviceSubnetMask) {
		this.serviceSubnetMask = serviceSubnetMask;
	}
	public String getServiceIpAddress6() {
		return serviceIpAddress6;
	}
	public void setServiceIpAddress6(String serviceIpAddress6) {
		this.serviceIpAddress6 = serviceIpAddress6;
	}
	public String getServiceGateway6() {
		return serviceGateway6;
	}
	public void setServiceGateway6(String serviceGateway6) {
		this.serviceGateway6 = serviceGateway6;
	}
	public String getServicePrefix6() {
		return servicePrefix6;
	}
	public void setServicePrefix6(String servicePrefix6) {
		this.servicePrefix6 = servicePrefix6;
	}
	public String getServiceIpMode() {
		return serviceIpMode;
	}
	public void setServiceIpMode(String serviceIpMode) {
		this.serviceIpMode = serviceIpMode;
	}
	public String getServiceIpMode6() {
		return serviceIpMode6;
	}
	public void setServiceIpMode6(String serviceIpMode6) {
		this.serviceIpMode6 = serviceIpMode6;
	}
	public String getEmcvnxSiteId() {
		return emcvnxSiteId;
	}
	public void setEmcvnxSiteId(String emcvnxSiteId) {
		this.emcvnxSiteId = emcvnxSiteId;
	}
	public String getEmcvnxSiteName() {
		return emcvnxSiteName;
	}
	public void setEmcvnxSiteName(String emcvnxSiteName) {
		this.emcvnxSiteName = emcvnxSiteName;
	}
	public String getIdentifyLed() {
		return identifyLed;
	}
	public void setIdentifyLed(String identifyLed) {
		this.identifyLed = identifyLed;
	}
	public String getProductMtm() {
		return productMtm;
	}
	public void setProductMtm(String productMtm) {
		this.productMtm = productMtm;
	}
	public String getCodeLevel() {
		return codeLevel;
	}
	public void setCodeLevel(String codeLevel) {
		this.codeLevel = codeLevel;
	}
}
