/*
 * Holds one JSON object from the REST API: its @base, updated and links values, plus a content
 * node that callers later map onto their own types.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class CommonObject {
	@JsonProperty("@base")
	private String base;
	
	private String updated;
	private JsonNode links;
	private JsonNode content;
	
	public String getBase() {
		return base;
	}
	public void setBase(String base) {
		this.base = base;
	}
	public String getUpdated() {
		return updated;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	public JsonNode getLinks() {
		return links;
	}
	public void setLinks(JsonNode links) {
		this.links = links;
	}
	public JsonNode getContent() {
		return content;
	}
	public void setContent(JsonNode content) {
		this.content = content;
	}
}
