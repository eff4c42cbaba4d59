/*
 * Jackson XML target for one Container element. Only Name is mapped and it is required; every
 * other child element is skipped when reading.
 */
package com.seldevel.ecx.cloud.impl.azuretypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * A container entry of the List Containers result.
 */
@JacksonXmlRootElement(localName="Container")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureBlobContainer {

	@JsonProperty(value="Name", required=true)
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
