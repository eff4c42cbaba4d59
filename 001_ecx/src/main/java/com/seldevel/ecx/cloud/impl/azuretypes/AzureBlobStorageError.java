/*
 * Jackson XML target for the Error body of a failed storage call, keeping only Code and Message.
 * toString joins them into one line and prints null for an element that was absent.
 */
package com.seldevel.ecx.cloud.impl.azuretypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * The error body Azure storage returns with a failed call.
 */
@JacksonXmlRootElement(localName="Error")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureBlobStorageError {

	@JsonProperty(value="Code")
	private String code;

	@JsonProperty(value="Message")
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "Code: " + code + ", Message: " + message;
	}
}
