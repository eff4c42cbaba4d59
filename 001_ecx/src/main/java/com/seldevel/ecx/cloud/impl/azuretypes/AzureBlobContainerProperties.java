/*
 * Jackson XML binding for the ContainerProperties element of an Azure container, ignoring unknown
 * child elements.
 */
package com.seldevel.ecx.cloud.impl.azuretypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement(localName="ContainerProperties")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureBlobContainerProperties {
	/**
	 * Last-Modified is kept as the raw date string and is not parsed.
	 */
	@JsonProperty(value="Last-Modified", required=true)
	private String lastModified;
	@JsonProperty(value="Etag", required=true)
	private String etag ;
	/**
	 * Boolean wrappers stay null when the element is absent, which is distinct from an explicit
	 * false, so callers must check for null before unboxing.
	 */
	@JsonProperty(value="HasImmutabilityPolicy")
	private Boolean hasImmutabilityPolicy;
	@JsonProperty(value="HasLegalHold")
	private Boolean hasLegalHold; 
	
	public String getLastModified() {
		return lastModified;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	public String getEtag() {
		return etag;
	}
	public void setEtag(String etag) {
		this.etag = etag;
	}
	public Boolean getHasImmutabilityPolicy() {
		return hasImmutabilityPolicy;
	}
	public void setHasImmutabilityPolicy(Boolean hasImmutabilityPolicy) {
		this.hasImmutabilityPolicy = hasImmutabilityPolicy;
	}
	public Boolean getHasLegalHold() {
		return hasLegalHold;
	}
	public void setHasLegalHold(Boolean hasLegalHold) {
		this.hasLegalHold = hasLegalHold;
	}
	
	
	
}
