/*
 * JSON resource describing one application server type with its display name, raw properties and
 * links. The links are rebuilt each time the type is set: self points to types/{type}, up points
 * to types, and a related "schema" link points to types/{type}/schema. Until
 * setApplicationServerType is called no links exist, and setting the type again replaces the whole
 * link set.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationServerTypeResource extends BaseResourceSupport  {
	private String applicationServerType;
	private	String displayName;
	/**
	 * Serialized verbatim as raw JSON, so the object's string form must already be valid JSON.
	 */
	@JsonRawValue
	private Object properties;
	public Object getProperties() {
		return properties;
	}
	public void setProperties(Object properties) {
		this.properties = properties;
	}
	public String getApplicationServerType() {
		return applicationServerType;
	}
	public void setApplicationServerType(String applicationServerType) {
		this.applicationServerType = applicationServerType;
		updateLinks();
	}
	/**
	 * Builds a LinkHash from the base links so that the extra "schema" link can be added next to
	 * self and up.
	 */
	public void updateLinks() {
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf((WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash("types").slash(this.applicationServerType)).withSelfRel());
		links.setUp((WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash("types")).withRel("up"));
		LinkHash linkHash = new LinkHash(links);
		String schemaHref = (WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash("types").slash(this.applicationServerType).slash("schema")).toString();
		linkHash.add("schema").withRelatedHref(schemaHref);
		setLinks(linkHash);		
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
}
