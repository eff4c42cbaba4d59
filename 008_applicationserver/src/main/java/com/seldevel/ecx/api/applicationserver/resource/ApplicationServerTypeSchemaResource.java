/*
 * JSON resource carrying the raw schema of one application server type. Setting the type rebuilds
 * the links: self points to types/{type}/schema and up points back to the type at types/{type}, so
 * no links exist until the type is set.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationServerTypeSchemaResource extends BaseResourceSupport  {
	private String applicationServerType;
	/**
	 * Written as raw JSON, so the schema's string form must already be valid JSON text.
	 */
	@JsonRawValue
	private Object schema;
	public String getApplicationServerType() {
		return applicationServerType;
	}
	public void setApplicationServerType(String applicationServerType) {
		this.applicationServerType = applicationServerType;
		updateLinks();
	}
	public void updateLinks() {
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf((WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash("types").slash(this.applicationServerType).slash("schema")).withSelfRel());
		links.setUp((WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash("types").slash(this.applicationServerType)).withRel("up"));
		setLinks(links);		
	}
	public Object getSchema() {
		return schema;
	}
	public void setSchema(Object schema) {
		this.schema = schema;
	}
	
}
