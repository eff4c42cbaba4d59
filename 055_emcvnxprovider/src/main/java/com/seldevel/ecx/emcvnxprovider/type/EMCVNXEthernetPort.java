/*
 * Holds the state of one Ethernet port on a VNX array, mapped to and from JSON through Jackson
 * annotations and plain getters and setters with no logic between them. Unknown JSON keys are
 * skipped on read instead of failing, and the array's "id" key lands in ethernetPortId. Related
 * hardware is held as nested EMCVNXStorageProcessor, EMCVNXIoModule and EMCVNXHealth objects,
 * while speeds and the connector type are EMCVNXGlobalEnum constants.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 
 *<b>POJO</b> class to hold and transfer information for "Ethernet Port" information on a EMC VNX Array.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class EMCVNXEthernetPort {
	
	/**
	 * The explicit name "id" applies to the whole property, so JSON reads and writes use "id"
	 * while Java code goes through getEthernetPortId and setEthernetPortId.
	 */
	@JsonProperty("id")
	private String ethernetPortId;
	private EMCVNXHealth health;
	private EMCVNXStorageProcessor storageProcessor;
	/**
	 * Boxed Boolean and Integer fields stay null when the JSON omits them, which lets callers tell
	 * a missing value from false or 0.
	 */
	private Boolean needsReplacement;
	private String name;
	private Integer portalNumber;
	/**
	 * speed and requestedSpeed are separate fields, and the class does not check either of them
	 * against supportedSpeeds.
	 */
	private EMCVNXGlobalEnum.EPSpeedValuesEnum speed;
	private Integer mtu;
	private EMCVNXGlobalEnum.ConnectorTypeEnum connectorType;
	private Boolean bond;
	private String macAddress;
	/**
	 * Jackson derives the key "isRSSCapable" from getIsRSSCapable, which matches this field, so
	 * the leading "is" stays part of the JSON name; the same holds for isRDMACapable.
	 */
	private Boolean isRSSCapable;
	private Boolean isRDMACapable;
	/**
	 * This field holds a whole EMCVNXIoModule object, and parentIOModule below is a separate field
	 * of the same type; nothing here keeps the two in step.
	 */
	private EMCVNXIoModule ioModuleId;
	private EMCVNXGlobalEnum.EPSpeedValuesEnum requestedSpeed;
	private EMCVNXIoModule parentIOModule;
	private EMCVNXStorageProcessor parentSp;
	private List<EMCVNXGlobalEnum.EPSpeedValuesEnum> supportedSpeeds;
	/**
	 * requestedMtu and mtu are independent, and neither is checked against supportedMtus.
	 */
	private Integer requestedMtu;
	private List<Integer> supportedMtus;
	/**
	 * A generic ResourceRef, kept apart from the typed parentSp and parentIOModule fields.
	 */
	private ResourceRef parent;
	
	/**
	 * The public no-argument constructor lets Jackson create an empty instance before it sets the
	 * fields.
	 */
	public EMCVNXEthernetPort() {
		
	}

	public String getEthernetPortId() {
		return ethernetPortId;
	}

	public void setEthernetPortId(String ethernetPortId) {
		this.ethernetPortId = ethernetPortId;
	}

	public EMCVNXHealth getHealth() {
		return health;
	}

	public void setHealth(EMCVNXHealth health) {
		this.health = health;
	}

	public EMCVNXStorageProcessor getStorageProcessor() {
		return storageProcessor;
	}

	public void setStorageProcessor(EMCVNXStorageProcessor storageProcessor) {
		this.storageProcessor = storageProcessor;
	}

	public Boolean getNeedsReplacement() {
		return needsReplacement;
	}

	public void setNeedsReplacement(Boolean needsReplacement) {
		this.needsReplacement = needsReplacement;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPortalNumber() {
		return portalNumber;
	}

	public void setPortalNumber(Integer portalNumber) {
		this.portalNumber = portalNumber;
	}

	public EMCVNXGlobalEnum.EPSpeedValuesEnum getSpeed() {
		return speed;
	}

	public void setSpeed(EMCVNXGlobalEnum.EPSpeedValuesEnum speed) {
		this.speed = speed;
	}

	public Integer getMtu() {
		return mtu;
	}

	public void setMtu(Integer mtu) {
		this.mtu = mtu;
	}

	public EMCVNXGlobalEnum.ConnectorTypeEnum getConnectorType() {
		return connectorType;
	}

	public void setConnectorType(EMCVNXGlobalEnum.ConnectorTypeEnum connectorType) {
		this.connectorType = connectorType;
	}

	public Boolean getBond() {
		return bond;
	}

	public void setBond(Boolean bond) {
		this.bond = bond;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public Boolean getIsRSSCapable() {
		return isRSSCapable;
	}

	public void setIsRSSCapable(Boolean isRSSCapable) {
		this.isRSSCapable = isRSSCapable;
	}

	public Boolean getIsRDMACapable() {
		return isRDMACapable;
	}

	public void setIsRDMACapable(Boolean isRDMACapable) {
		this.isRDMACapable = isRDMACapable;
	}

	public EMCVNXIoModule getIoModuleId() {
		return ioModuleId;
	}

	public void setIoModuleId(EMCVNXIoModule ioModuleId) {
		this.ioModuleId = ioModuleId;
	}

	public EMCVNXGlobalEnum.EPSpeedValuesEnum getRequestedSpeed() {
		return requestedSpeed;
	}

	public void setRequestedSpeed(EMCVNXGlobalEnum.EPSpeedValuesEnum requestedSpeed) {
		this.requestedSpeed = requestedSpeed;
	}

	public EMCVNXIoModule getParentIOModule() {
		return parentIOModule;
	}

	public void setParentIOModule(EMCVNXIoModule parentIOModule) {
		this.parentIOModule = parentIOModule;
	}

	public EMCVNXStorageProcessor getParentSp() {
		return parentSp;
	}

	public void setParentSp(EMCVNXStorageProcessor parentSp) {
		this.parentSp = parentSp;
	}

	public List<EMCVNXGlobalEnum.EPSpeedValuesEnum> getSupportedSpeeds() {
		return supportedSpeeds;
	}

	public void setSupportedSpeeds(List<EMCVNXGlobalEnum.EPSpeedValuesEnum> supportedSpeeds) {
		this.supportedSpeeds = supportedSpeeds;
	}

	public Integer getRequestedMtu() {
		return requestedMtu;
	}

	public void setRequestedMtu(Integer requestedMtu) {
		this.requestedMtu = requestedMtu;
	}

	public List<Integer> getSupportedMtus() {
		return supportedMtus;
	}

	public void setSupportedMtus(List<Integer> supportedMtus) {
		this.supportedMtus = supportedMtus;
	}

	public ResourceRef getParent() {
		return parent;
	}

	public void setParent(ResourceRef parent) {
		this.parent = parent;
	}

}
