/*
 * Jackson XML target for the EnumerationResults root of a blob listing. The Blob elements inside
 * the Blobs wrapper become the blobs list, and NextMarker carries the continuation token for the
 * next page.
 */
package com.seldevel.ecx.cloud.impl.azuretypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

/**
 * The List Blobs result: one page of blobs and the marker of the next page.
 */
@JacksonXmlRootElement(localName="EnumerationResults")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureBlobItemList {

	/**
	 * The wrapper name (Blobs) and the item name (Blob) differ, so both annotations are needed for
	 * the list to bind.
	 */
	@JacksonXmlElementWrapper(localName="Blobs")
	@JacksonXmlProperty(localName="Blob")
	private List<AzureBlobItem> blobs;

	/**
	 * Azure leaves this empty on the last page; a non-empty value means more blobs remain.
	 */
	@JsonProperty(value="NextMarker")
	private String nextMarker;

	public List<AzureBlobItem> getBlobs() {
		return blobs;
	}

	public void setBlobs(List<AzureBlobItem> blobs) {
		this.blobs = blobs;
	}

	public String getNextMarker() {
		return nextMarker;
	}

	public void setNextMarker(String nextMarker) {
		this.nextMarker = nextMarker;
	}
}
