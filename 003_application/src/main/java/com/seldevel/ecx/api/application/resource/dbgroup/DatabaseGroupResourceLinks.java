/*
 * Holds the HATEOAS links of a database group: self, options and related links to its databases,
 * instances, primary instance and application server VMs. All of them sit under one base built
 * from the controller and an endpoint. buildLinks makes them with the request's catalog parameter
 * as the last segment, and buildCatalogLinks uses "?from=recovery" and adds no options link. The
 * links stay null until one of the build methods is called.
 */
package com.seldevel.ecx.api.application.resource.dbgroup;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DatabaseGroupResourceLinks extends CommonResourceLinks {

	private Link primaryInstance;
	private Link instances;
	private Link databases;
	private Link databasegroupview;
	private WebMvcLinkBuilder builder;
	private Link appServerVms;

	/**
	 * Base of every link: the ApplicationController mapping followed by the given endpoint.
	 */
	public DatabaseGroupResourceLinks(String endPoint) {
		builder = WebMvcLinkBuilder.linkTo(ApplicationController.class)
				.slash(endPoint);
	}

	public Link getPrimaryInstance() {
		return primaryInstance;
	}

	public Link getInstances() {
		return instances;
	}

	public Link getDatabases() {
		return databases;
	}

	public Link getDatabasegroupview() {
		return databasegroupview;
	}

	public Link getAppServerVms() {
		return appServerVms;
	}

	public void setAppServerVms(Link appServerVms) {
		this.appServerVms = appServerVms;
	}

	public void buildLinks (String instanceId, String id, String fromParam) {
		buildLinks(builder, instanceId, id, fromParam);
	}

	public void buildLinks ( WebMvcLinkBuilder builder, String instanceId, String id, String fromParam) {
		// WebMvcLinkBuilder.slash returns a new builder, so the same base can be reused for each
		// link without segments piling up. Example: id "g1" gives .../databasegroup/g1/ followed
		// by fromParam.
		Link self = builder.slash("databasegroup").slash(id)
						   .slash(fromParam)
						   .withSelfRel();
        Link options = builder.slash("databasegroup")
                .slash(id)
                .slash("options")
                .slash(fromParam)
						.withRel("related");
        setSelf(self);
        setOptions(options);

		databases = (builder.slash("databasegroup").slash(id).slash("database")).slash(fromParam)
				.withRel("related");

		// databasegroupview points to the very same Link object as databases.
		databasegroupview = databases;
		// When instanceId is null, primaryInstance keeps its earlier value, which is null on a new
		// object.
		if (instanceId != null) {
			primaryInstance = (builder.slash("instance").slash(instanceId)).slash(fromParam)
					.withRel("related");
		}
		appServerVms = (builder.slash("databasegroup").slash(id).slash("appservervm")).slash(fromParam).withRel("related");
		instances = (builder.slash("databasegroup").slash(id).slash("instance")).slash(fromParam).withRel("related");
	}

	public void buildCatalogLinks (String instanceId, String id) {
		buildCatalogLinks(builder, instanceId, id);
	}

	/**
	 * Same layout as buildLinks, but "?from=recovery" is the last segment and no options link is
	 * set.
	 */
	public void buildCatalogLinks (WebMvcLinkBuilder builder, String instanceId, String id) {
		Link self = builder.slash("databasegroup").slash(id)
				.slash("?from=recovery")
				.withSelfRel();
		setSelf(self);

		databases = (builder.slash("databasegroup")
													.slash(id)
													.slash("database"))
						.slash("?from=recovery")
						.withRel("related");

		databasegroupview = databases;
		if (instanceId != null) {
			primaryInstance = (builder.slash("instance")
																				.slash(instanceId))
													.slash("?from=recovery")
													.withRel("related");
		}
		appServerVms = (builder.slash("databasegroup")
																		.slash(id)
																		.slash("appservervm"))
														.slash("?from=recovery")
														.withRel("related");
		instances = (builder.slash("databasegroup")
																	.slash(id)
																	.slash("instance"))
														.slash("?from=recovery")
			 										    .withRel("related");
	}
}
