/*
 * Jackson XML binding for the EnumerationResults document of an Azure container listing.
 * ServiceEndpoint is read from an attribute on the root element. Each Container element inside the
 * Containers wrapper becomes an AzureBlobContainer. Unknown elements are ignored, so extra fields
 * in a response do not fail parsing.
 */
package com.seldevel.ecx.cloud.impl.azuretypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JacksonXmlRootElement(localName="EnumerationResults")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureBlobContainerList {
	@JacksonXmlProperty(isAttribute=true, localName="ServiceEndpoint")
	private String serviceEndpoint ;
	@JsonProperty(value="Prefix", required=true)
	private String prefix;
	@JsonProperty(value="Marker")
	private String marker;
	/**
	 * If MaxResults is absent the int stays 0; the required flag on setter-bound fields does not
	 * make Jackson reject the response.
	 */
	@JsonProperty(value="MaxResults", required=true)
	private int maxResults;
	@JacksonXmlElementWrapper(localName="Containers")
	@JacksonXmlProperty(localName="Container")
	private List<AzureBlobContainer> containerItems;
	/**
	 * NextMarker is the token to send back through marker= for the next page, and it is empty once
	 * the listing is complete.
	 */
	@JsonProperty(value="NextMarker", required=true)
	private String nextMarker;
	
	public String getServiceEndpoint() {
		return serviceEndpoint;
	}
	public void setServiceEndpoint(String serviceEndpoint) {
		this.serviceEndpoint = serviceEndpoint;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getMarker() {
		return marker;
	}
	public void setMarker(String marker) {
		this.marker = marker;
	}
	public int getMaxResults() {
		return maxResults;
	}
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
	public List<AzureBlobContainer> getContainerItems() {
		return containerItems;
	}
	public void setContainerItems(List<AzureBlobContainer> containerItems) {
		this.containerItems = containerItems;
	}
	public String getNextMarker() {
		return nextMarker;
	}
	public void setNextMarker(String nextMarker) {
		this.nextMarker = nextMarker;
	}
	
}
