/*
 * Holds one storage processor's properties as a plain JSON-mapped bean. Each private field has a
 * matching getter and setter and nothing else, so Jackson reads and writes the object through
 * those accessor pairs. Null fields are left out when the object is written. Properties in
 * incoming JSON that match no field are skipped instead of failing the read. Every value field
 * uses a wrapper type, so an absent property stays null rather than becoming zero or false.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * These three annotations let the class parse partial responses and still write compact output.
 * Changing a field to a primitive would defeat NON_NULL for that field, because a primitive is
 * never null.
 */
@JsonSerialize
@JsonInclude(value = Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXStorageProcessor {

	private String id;
	private ResourceRef parent;
	private EMCVNXHealth health;
	/**
	 * Boolean wrappers keep three states: true, false, and null for not reported. Code that
	 * unboxes one in an if test gets a NullPointerException when the value is null.
	 */
	private Boolean needsReplacement;
	private Boolean isRescueMode;
	private String model;
	private Integer slotNumber;
	private String name;
	private String emcPartNumber;
	private String emcSerialNumber;
	private String manufacturer;
	private String vendorPartNumber;
	private String vendorSerialNumber;
	private String sasExpanderVersion;
	private String biosFirmwareRevision;
	private String postFirmwareRevision;
	/**
	 * Integer rather than int, so an absent value can be told apart from zero and is omitted on
	 * output.
	 */
	private Integer memorySize;
	/**
	 * Set independently of parent, and held in a different reference type (ObjectReferenceWithId
	 * rather than ResourceRef).
	 */
	private ObjectReferenceWithId parentDpe;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ResourceRef getParent() {
		return parent;
	}

	public void setParent(ResourceRef parent) {
		this.parent = parent;
	}

	public EMCVNXHealth getHealth() {
		return health;
	}

	public void setHealth(EMCVNXHealth health) {
		this.health = health;
	}

	public Boolean getNeedsReplacement() {
		return needsReplacement;
	}

	public void setNeedsReplacement(Boolean needsReplacement) {
		this.needsReplacement = needsReplacement;
	}

	public Boolean getIsRescueMode() {
		return isRescueMode;
	}

	public void setIsRescueMode(Boolean isRescueMode) {
		this.isRescueMode = isRescueMode;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Integer getSlotNumber() {
		return slotNumber;
	}

	public void setSlotNumber(Integer slotNumber) {
		this.slotNumber = slotNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmcPartNumber() {
		return emcPartNumber;
	}

	public void setEmcPartNumber(String emcPartNumber) {
		this.emcPartNumber = emcPartNumber;
	}

	public String getEmcSerialNumber() {
		return emcSerialNumber;
	}

	public void setEmcSerialNumber(String emcSerialNumber) {
		this.emcSerialNumber = emcSerialNumber;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getVendorPartNumber() {
		return vendorPartNumber;
	}

	public void setVendorPartNumber(String vendorPartNumber) {
		this.vendorPartNumber = vendorPartNumber;
	}

	public String getVendorSerialNumber() {
		return vendorSerialNumber;
	}

	public void setVendorSerialNumber(String vendorSerialNumber) {
		this.vendorSerialNumber = vendorSerialNumber;
	}

	public String getSasExpanderVersion() {
		return sasExpanderVersion;
	}

	public void setSasExpanderVersion(String sasExpanderVersion) {
		this.sasExpanderVersion = sasExpanderVersion;
	}

	public String getBiosFirmwareRevision() {
		return biosFirmwareRevision;
	}

	public void setBiosFirmwareRevision(String biosFirmwareRevision) {
		this.biosFirmwareRevision = biosFirmwareRevision;
	}

	public String getPostFirmwareRevision() {
		return postFirmwareRevision;
	}

	public void setPostFirmwareRevision(String postFirmwareRevision) {
		this.postFirmwareRevision = postFirmwareRevision;
	}

	public Integer getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(Integer memorySize) {
		this.memorySize = memorySize;
	}

	public ObjectReferenceWithId getParentDpe() {
		return parentDpe;
	}

	public void setParentDpe(ObjectReferenceWithId parentDpe) {
		this.parentDpe = parentDpe;
	}

}
