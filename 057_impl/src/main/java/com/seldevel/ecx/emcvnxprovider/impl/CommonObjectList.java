/*
 * Holds a list reply from the REST API. It has the same @base, updated and links fields as
 * CommonObject, plus entryCount and the entries. EMCVNXConnection.getObjectList maps each entry
 * from its content node.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

public class CommonObjectList {
	@JsonProperty("@base")
	private String base;
	
	private String updated;
	private JsonNode links;
	/**
	 * getObjectList does not read this count; it loops over entries instead.
	 */
	private Integer entryCount;
	private List<CommonObject> entries;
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
	public Integer getEntryCount() {
		return entryCount;
	}
	public void setEntryCount(Integer entryCount) {
		this.entryCount = entryCount;
	}
	public List<CommonObject> getEntries() {
		return entries;
	}
	public void setEntries(List<CommonObject> entries) {
		this.entries = entries;
	}
}
