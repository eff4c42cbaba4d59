/*
 * Describes one node canister as a flat set of String, Boolean and array properties, plus a nested
 * Port type for its ports. Every accessor only reads or writes its own field, so the object is
 * filled field by field and nothing is computed from other fields. Identity, I/O group, partner
 * node, failover, enclosure, service address and site values sit side by side without links
 * between them; for instance, setting partnerNodeId leaves partnerNodeName untouched.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Extends DTOProviderBase and declares no constructor, so the implicit one calls the base
 * no-argument constructor and leaves each field here null.
 */
public class IBMSVCNodeCanister extends DTOProviderBase {
	
	private String ibmSvcNodeCanisterId;
	private String upsSerialNumber;
	private String wwnn;
	/**
	 * Only this field starts with a capital letter, yet getStatus and setStatus expose it as the
	 * bean property status, so reflection on fields sees Status while accessor-based code sees
	 * status.
	 */
	private String Status;
	private String ioGroupId;
	private String ioGroupName;
	private String partnerNodeId;
	private String partnerNodeName;
	/**
	 * configNode and failoverActive are Boolean, so they can be null as well as true or false;
	 * Boolean.TRUE.equals tests them without risking a NullPointerException from unboxing.
	 */
	private Boolean configNode;
	private String upsUniqueId;
	/**
	 * Ports stay in whatever order the setter received them, since the class never sorts, copies
	 * or de-duplicates the array.
	 */
	private Port[] ports;
	private String hardware;
	private String iscsiName;
	private String iscsiAlias;
	private Boolean failoverActive;
	private String failoverName;
	private String failoverIscsiName;
	private String failoverIscsiAlias;
	private String panelName;
	private String enclosureId;
	private String canisterId;
	private String enclosureSerialNumber;
	/**
	 * Fields ending in 6 are independent of their unsuffixed counterparts, with servicePrefix6
	 * standing where serviceSubnetMask stands in the unsuffixed set, and each setter writes only
	 * its own field.
	 */
	private String serviceIpAddress;
	private String serviceGateway;
	private String serviceSubnetMask;
	private String serviceIpAddress6;
	private String serviceGateway6;
	private String servicePrefix6;
	private String serviceIpMode;
	private String serviceIpMode6;
	private String ibmSiteId;
	private String ibmSiteName;
	private String identifyLed;
	private String productMtm;
	/**
	 * codeLevel is a String, so two levels compared with compareTo are ordered by text, not by
	 * number; for example, a level starting with 10 sorts before one starting with 9.
	 */
	private String codeLevel;
	
	/**
	 * Static nested type, so a Port can be created and filled without a node instance, and
	 * portSpeed stays text with no unit parsing.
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
	
	
	public String getIbmSvcNodeCanisterId() {
		return ibmSvcNodeCanisterId;
	}
	public void setIbmSvcNodeCanisterId(String ibmSvcNodeCanisterId) {
		this.ibmSvcNodeCanisterId = ibmSvcNodeCanisterId;
	}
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
	/**
	 * setStatus can assign Status without this. because the parameter differs from the field in
	 * case and so does not shadow it.
	 */
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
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
	 * Returns the stored array itself, or null if setPorts was never called, so callers must check
	 * before iterating.
	 */
	public Port[] getPorts() {
		return ports;
	}
	/**
	 * Keeps the caller's array, so later edits to its slots show up through getPorts.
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
	/**
	 * Site id and site name are set separately, and no setter keeps the two in step.
	 */
	public String getIbmSiteId() {
		return ibmSiteId;
	}
	public void setIbmSiteId(String ibmSiteId) {
		this.ibmSiteId = ibmSiteId;
	}
	public String getIbmSiteName() {
		return ibmSiteName;
	}
	public void setIbmSiteName(String ibmSiteName) {
		this.ibmSiteName = ibmSiteName;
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
