/*
 * Maps a vSnap disk read from JSON. Unknown properties are skipped, so extra fields from the
 * server do not stop the object from being read.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * vSnap disk (the "disk" resource). size arrives as a string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapDisk {
	String uuid;
	String name;
	String model;
	/**
	 * size is kept exactly as received. A caller that needs a number must parse it and allow for
	 * null.
	 */
	String size;
	String type;
	/**
	 * used_as keeps its underscore because Jackson derives the property name "used_as" from
	 * getUsed_as and setUsed_as, which matches the JSON key.
	 */
	String used_as;
	String vendor;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUsed_as() {
		return used_as;
	}

	public void setUsed_as(String used_as) {
		this.used_as = used_as;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
}
