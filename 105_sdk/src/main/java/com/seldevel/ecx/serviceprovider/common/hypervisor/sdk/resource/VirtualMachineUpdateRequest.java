/*
 * Holds the body of a virtual machine update call, mapped to JSON by Jackson with the snake_case
 * field names as keys. A caller sets any of name, power_state and the two attachment lists through
 * setters. AddAttachment identifies a volume by device name, volume id, storage system and
 * subsystem. RemoveAttachment identifies one by device name and volume id only.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VirtualMachineUpdateRequest {

	@JsonProperty
	private String name;

	@JsonProperty
	private String power_state;

	@JsonProperty
	private List<AddAttachment> add_attachments;

	@JsonProperty
	private List<RemoveAttachment> remove_attachments;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPower_state() {
		return power_state;
	}

	public void setPower_state(String power_state) {
		this.power_state = power_state;
	}

	public List<AddAttachment> getAdd_attachments() {
		return add_attachments;
	}

	public void setAdd_attachments(List<AddAttachment> add_attachments) {
		this.add_attachments = add_attachments;
	}

	public List<RemoveAttachment> getRemove_attachments() {
		return remove_attachments;
	}

	public void setRemove_attachments(List<RemoveAttachment> remove_attachments) {
		this.remove_attachments = remove_attachments;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AddAttachment {
		@JsonProperty
		private String device_name;

		@JsonProperty
		private String storage_volume_id;

		@JsonProperty
		private String storage_system_id;

		@JsonProperty
		private String storage_subsystem_id;

		public AddAttachment() {
		}

		public AddAttachment(String device_name, String storage_volume_id, String storage_system_id, String storage_subsystem_id) {
			this.device_name = device_name;
			this.storage_volume_id = storage_volume_id;
			this.storage_system_id = storage_system_id;
			this.storage_subsystem_id = storage_subsystem_id;
		}
	}

	/**
	 * Mapped through its annotated private fields in the same way as AddAttachment, since it also
	 * has no accessors.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RemoveAttachment {
		@JsonProperty
		private String device_name;

		@JsonProperty
		private String storage_volume_id;

		public RemoveAttachment() {
		}

		public RemoveAttachment(String device_name, String storage_volume_id) {
			this.device_name = device_name;
			this.storage_volume_id = storage_volume_id;
		}
	}
}
