/*
 * Carries the body of a virtual machine creation call as a Jackson-mapped object. Each field
 * carries @JsonProperty, so its snake_case name is used as the JSON key exactly as spelled. A
 * caller can use the all-argument constructor, or the no-argument constructor followed by setters.
 * When reading JSON, Jackson uses the no-argument constructor. The nested Attachment and Network
 * types describe each storage attachment and each network interface and are mapped the same way.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown keys in incoming JSON are skipped instead of failing the read, so a body with extra
 * fields still maps onto this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VirtualMachineCreateRequest {

	@JsonProperty
	private String name;

	/**
	 * Typed as Object so any value Jackson can write, such as a Map, is emitted as nested JSON
	 * under vm_metadata.
	 */
	@JsonProperty
	private Object vm_metadata;

	@JsonProperty
	private List<Attachment> attachments;

	@JsonProperty
	private List<Network> networks;

	@JsonProperty
	private String datacenter;

	public VirtualMachineCreateRequest() {
	}

	public VirtualMachineCreateRequest(String name, Object vm_metadata, List<Attachment> attachments, List<Network> networks,
									   String datacenter) {
		super();
		this.name = name;
		this.vm_metadata = vm_metadata;
		this.attachments = attachments;
		this.networks = networks;
		this.datacenter = datacenter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getVm_metadata() {
		return vm_metadata;
	}

	public void setVm_metadata(Object vm_metadata) {
		this.vm_metadata = vm_metadata;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public List<Network> getNetworks() {
		return networks;
	}

	public void setNetworks(List<Network> networks) {
		this.networks = networks;
	}

	public String getDatacenter() {
		return datacenter;
	}

	public void setDatacenter(String datacenter) {
		this.datacenter = datacenter;
	}

	/**
	 * Has getters but no setters, so its values come only from the four-argument constructor or
	 * from Jackson filling the annotated fields when reading.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Attachment {
		@JsonProperty
		private String device_name;

		@JsonProperty
		private String storage_subsystem_id ;

		@JsonProperty
		private String storage_system_id;

		@JsonProperty
		private String storage_snapshot_id;

		public Attachment() {
		}

		public Attachment(String device_name, String storage_subsystem_id, String storage_system_id, String storage_snapshot_id) {
			this.device_name = device_name;
			this.storage_subsystem_id = storage_subsystem_id;
			this.storage_system_id = storage_system_id;
			this.storage_snapshot_id = storage_snapshot_id;
		}

		public String getDevice_name() {
			return device_name;
		}

		public String getStorage_subsystem_id() {
			return storage_subsystem_id;
		}

		public String getStorage_system_id() {
			return storage_system_id;
		}

		public String getStorage_snapshot_id() {
			return storage_snapshot_id;
		}
	}

	/**
	 * With no explicit constructor it gets Java's default one, and nic_id is an Integer, so it
	 * stays null when unset.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Network {
		@JsonProperty
		private Integer nic_id ;

		@JsonProperty
		private String network_id ;

		public Integer getNic_id() {
			return nic_id;
		}

		public void setNic_id(Integer nic_id) {
			this.nic_id = nic_id;
		}

		public String getNetwork_id() {
			return network_id;
		}

		public void setNetwork_id(String network_id) {
			this.network_id = network_id;
		}
	}
}
