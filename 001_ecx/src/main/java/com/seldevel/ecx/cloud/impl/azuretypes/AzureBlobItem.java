/*
 * Jackson XML target for one Blob element of a listing: the required Name plus an optional
 * Properties element. From Properties only the Last-Modified text and Content-Length are kept, and
 * other children are skipped.
 */
package com.seldevel.ecx.cloud.impl.azuretypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * A blob entry of the List Blobs result.
 */
@JacksonXmlRootElement(localName="Blob")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureBlobItem {

	@JsonProperty(value="Name", required=true)
	private String name;

	@JsonProperty(value="Properties")
	private BlobProperties properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BlobProperties getProperties() {
		return properties;
	}

	public void setProperties(BlobProperties properties) {
		this.properties = properties;
	}

	/** The blob's properties: last modified time (RFC 1123 text) and size in bytes. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class BlobProperties {

		/**
		 * Kept as the raw text from the response; it is not parsed into a time here.
		 */
		@JsonProperty(value="Last-Modified")
		private String lastModified;

		/**
		 * A primitive, so a Properties element without Content-Length reads as 0 rather than null;
		 * a blob with no Properties element leaves properties null.
		 */
		@JsonProperty(value="Content-Length")
		private long contentLength;

		public String getLastModified() {
			return lastModified;
		}

		public void setLastModified(String lastModified) {
			this.lastModified = lastModified;
		}

		public long getContentLength() {
			return contentLength;
		}

		public void setContentLength(long contentLength) {
			this.contentLength = contentLength;
		}
	}
}
