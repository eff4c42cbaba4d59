/*
 * Jackson-serializable snapshot of a Site's uri, name and id. fromObject copies these three values
 * from a Site, and toObject builds a fresh Site from them. Unknown JSON properties are ignored
 * when reading.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.context;

import com.seldevel.ecx.serviceprovider.recovery.common.Site;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Site ContextObject implementation
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ContextSite implements ContextObject<Site> {
	@JsonProperty
	private String uri;
	@JsonProperty
	private String name;
	@JsonProperty
	private String id;
		
	public void fromObject(Site site) {
		uri = site.getUri();
		name = site.getName();
		id = site.getId();
	}
		
	public Site toObject() {
		Site site = new Site(uri);
		site.setName(name);
		site.setId(id);
		return site;
	}
}
