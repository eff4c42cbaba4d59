/*
 * Holds one decoded remote status response: an overall status and progress, a last sequence
 * number, a list of log-style messages and a list of named sub-statuses with their own progress.
 * Jackson fills the private fields through their @JsonProperty annotations, and callers read them
 * through getters only.
 */
package com.seldevel.ecx.remoteexecutor.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown JSON properties at the top level are skipped here, whatever the configuration of the
 * mapper that reads them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteStatusAndMessages {
	@JsonProperty
	private String status;

	@JsonProperty
	private long progress;

	@JsonProperty
	private long lastSequenceNumber;

	/**
	 * Left null when the property is absent from the JSON.
	 */
	@JsonProperty
	private List<Message> messages;

	@JsonProperty
	private List<DetailedStatus> detailedStatus;

	public static class Message {

		@JsonProperty
		private long sequenceNumber;

		@JsonProperty
		private String timestamp;

		@JsonProperty
		private String level;

		@JsonProperty
		private String module;

		@JsonProperty
		private String message;

		public long getSequenceNumber() {
			return sequenceNumber;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getLevel() {
			return level;
		}

		public String getModule() {
			return module;
		}

		public String getMessage() {
			return message;
		}
	}

	public static class DetailedStatus {

		@JsonProperty
		private String name;

		@JsonProperty
		private String status;

		@JsonProperty
		private long progress;

		public String getName() {
			return name;
		}

		public String getStatus() {
			return status;
		}

		public long getProgress() {
			return progress;
		}

	}

	public String getStatus() {
		return status;
	}

	public long getProgress() {
		return progress;
	}

	public long getLastSequenceNumber() {
		return lastSequenceNumber;
	}

	/**
	 * Returns the field itself, not a copy, so this can be null when the response had no messages.
	 */
	public List<Message> getMessages() {
		return messages;
	}

	public List<DetailedStatus> getDetailedStatus() {
		return detailedStatus;
	}

}
