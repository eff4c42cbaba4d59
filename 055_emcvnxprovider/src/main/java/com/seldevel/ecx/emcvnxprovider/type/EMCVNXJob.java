/*
 * Jackson-mapped array job that carries its id, description, state and progress, plus two outputs
 * held as untyped JsonNode trees for callers to read. Extending DTOProviderBase lets it be handled
 * as a provider DTO, and unknown keys are dropped on read.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.JobStateEnum;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * An array job. JSON key "id" maps to emcvnxJobId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXJob extends DTOProviderBase {

	@JsonProperty("id")
	private String emcvnxJobId;
	private String description;
	private JobStateEnum state;
	/**
	 * Boxed, so it stays null when the array omits the percentage instead of reading as zero.
	 */
	private Integer progressPct;
	/**
	 * Kept as a raw JSON tree because its shape isn't fixed by this class; callers walk it with
	 * the JsonNode API.
	 */
	private JsonNode parametersOut;
	private JsonNode messageOut;

	public String getEmcvnxJobId() {
		return emcvnxJobId;
	}

	public void setEmcvnxJobId(String emcvnxJobId) {
		this.emcvnxJobId = emcvnxJobId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public JobStateEnum getState() {
		return state;
	}

	public void setState(JobStateEnum state) {
		this.state = state;
	}

	public Integer getProgressPct() {
		return progressPct;
	}

	public void setProgressPct(Integer progressPct) {
		this.progressPct = progressPct;
	}

	public JsonNode getParametersOut() {
		return parametersOut;
	}

	public void setParametersOut(JsonNode parametersOut) {
		this.parametersOut = parametersOut;
	}

	public JsonNode getMessageOut() {
		return messageOut;
	}

	public void setMessageOut(JsonNode messageOut) {
		this.messageOut = messageOut;
	}

}
