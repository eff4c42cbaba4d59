/*
 * Holds the hypermedia links of a label resource and builds them, on top of the self link
 * inherited from BaseResourceLinks. The constructor fixes a base builder at ApplicationController
 * plus one endpoint segment. Each build method comes in two forms: one uses that builder, the
 * other takes any builder. buildLinks serves live views, buildCatalogLinks serves catalog views
 * with ?from=recovery, and buildVersionLinks sets only self. Fields are assigned but never
 * cleared, so a link a build call skips keeps its earlier value or null.
 */
package com.seldevel.ecx.api.application.resource.label;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DatabaseLabelResourceLinks  extends BaseResourceLinks{
	private Link labelview;
	private Link instance;
	private Link versions;
	private Link latestversion;
	/**
	 * JsonIgnore keeps the builder out of the output, so only the links are serialized.
	 */
	@JsonIgnore
	private WebMvcLinkBuilder builder;

	public Link getLabelview() {
		return labelview;
	}

	public void setLabelview(Link labelview) {
		this.labelview = labelview;
	}

	public Link getInstance() {
		return instance;
	}

	public void setInstance(Link instance) {
		this.instance = instance;
	}

	public DatabaseLabelResourceLinks(String endPoint) {
		this.builder = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(endPoint);
	}
	public void buildLinks(String instanceId, String labelId, String fromParam) {
		buildLinks(builder, instanceId, labelId, fromParam);
	}
	/**
	 * With instanceId null, the paths sit directly under the builder and instance is left
	 * untouched. Example with base B, instance i1, label L and from F: instance is
	 * B/instance/i1/F, self is B/instance/i1/label/L/F, and labelview is
	 * B/instance/i1/label/L/labelview/F.
	 */
	public void buildLinks(WebMvcLinkBuilder builder, 
						   String instanceId, String labelId, String fromParam) {
	 WebMvcLinkBuilder builderInstance = null;
		if (instanceId != null) {
			builderInstance = (builder
													.slash("instance")).slash(instanceId);
			instance = builderInstance
						                .slash(fromParam).withRel("related");
		} else {
			builderInstance = builder;
		}
		Link self = ((builderInstance
								       .slash("label")).slash(labelId)).slash(fromParam).withSelfRel();
		setSelf(self);
		labelview = (((builderInstance
								.slash("label")).slash(labelId)).slash("labelview")).slash(fromParam).
								                          withRel("related");
	}
	
	public void buildCatalogLinks(String instanceId, String parentLabelId, String labelId) {
		buildCatalogLinks(builder,  instanceId,  parentLabelId, labelId);
	}
	
	/**
	 * Picks the parent path by checking instanceId first, then parentLabelId, else the bare
	 * builder, so with both set the parent label is ignored. With parent P and label L, self is
	 * B/label/P/label/L followed by ?from=recovery. versions, latestversion and labelview extend
	 * the same label path in the same way.
	 */
	public void buildCatalogLinks(WebMvcLinkBuilder builder, 
						   String instanceId, String parentLabelId, String labelId) {
		WebMvcLinkBuilder builderInstance = null;
		if(instanceId != null) {
			builderInstance = (builder
										.slash("instance")).slash(instanceId);
			instance = builderInstance
						              .slash("?from=recovery").withRel("related");
		} else if (parentLabelId != null){
			builderInstance = (builder.slash("label")).slash(parentLabelId);
		} else {
			builderInstance = builder;
		}
		Link self =  ((
										   builderInstance.slash("label")).slash(labelId)).
										   slash("?from=recovery").withSelfRel();
		setSelf(self);
		
		setVersions( ((
							 (builderInstance.slash("label")).
							 slash(labelId)).slash("version")).
							 slash("?from=recovery").withRel("related"));
		
		setLatestversion(((
											  ((
													builderInstance.slash("label")).slash(labelId))
													.slash("version")).slash("latest")).
                               slash("?from=recovery").withRel("related"));
		labelview  = (((builderInstance
						.slash("label")).slash(labelId)).slash("labelview")).
					                slash("?from=recovery").withRel("related");
	}
	
	public void buildVersionLinks(String parentPk, 
								  String pk, String sessionId, boolean isLabelParent) {
		buildVersionLinks(builder, parentPk, pk, sessionId, isLabelParent);
	}
	
	/**
	 * Builds only the self link, B/version/label.<pk>.<sessionId>; pk 7 and session 42 give
	 * B/version/label.7.42. ApplicationDisksResourceAssembler splits this dotted form on its last
	 * dot to recover the session.
	 */
	public void buildVersionLinks(WebMvcLinkBuilder builder,
						   String parentPk, 
						   String pk, 
						   String sessionId, 
						   boolean isLabelParent) {
		String versionId = "label" + "." + pk +
				"." + sessionId;
		Link self = (builder.slash("version")).slash(versionId).withSelfRel();
		setSelf(self);
	}

	public Link getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(Link latestversion) {
		this.latestversion = latestversion;
	}

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}
	
}
