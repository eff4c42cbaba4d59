/*
 * Combines the host computer record and the operating system record into one summary that is never
 * modified after construction. The constructor reads name, maker, model, domain and total memory
 * from the computer record, and caption and version from the OS record.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.nativetype;

import com.seldevel.dp.xsb.cim.wmi.cimv2.WIN32_ComputerSystem;
import com.seldevel.dp.xsb.cim.wmi.cimv2.WIN32_OperatingSystem;

public class HypervSystemInfo {

	private String name;
	private String manufacturer;
	private String model;
	private String domain;
	private Long   memory;
	private String osName;
	private String osVersion;
	
	/**
	 * Both arguments are dereferenced straight away, so passing null for either one throws
	 * NullPointerException here.
	 */
	public HypervSystemInfo(WIN32_ComputerSystem computerSystem, WIN32_OperatingSystem operatingSystem) {
		this.name = computerSystem.Name;
		this.manufacturer = computerSystem.Manufacturer;
		this.model = computerSystem.Model;
		this.domain = computerSystem.Domain;
		this.memory = computerSystem.TotalPhysicalMemory;
		// The OS name comes from the Caption property, not from a Name property.
		this.osName = operatingSystem.Caption;
		this.osVersion = operatingSystem.Version;
	}

	public String getName() {
		return name;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getDomain() {
		return domain;
	}

	public Long getMemory() {
		return memory;
	}

	public String getOsName() {
		return osName;
	}

	public String getOsVersion() {
		return osVersion;
	}
}
