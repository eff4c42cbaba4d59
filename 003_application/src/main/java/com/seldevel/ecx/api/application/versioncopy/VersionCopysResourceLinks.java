/*
 * Builds the hypermedia links for the copies of a version, rooted at the application controller's
 * base path. The overloads without a builder resolve the controller link and delegate to the
 * matching overloads that take one. Those compute the catalog request parameters once and pick the
 * link shapes by whether an object type is given. The appType overloads also add a
 * delete-from-catalog action link.
 */
package com.seldevel.ecx.api.application.versioncopy;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopysResourceLinks extends BaseResourceLinks {
	Link version;
	private Link deletefromcatalog;
	
	private static final String VERSION = "version";
	private static final String COPY = "copy";

	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}

	void buildLinks(String objType, String objId, BaseQueryOptions queryOptions) {
		WebMvcLinkBuilder controllerLink = linkTo(ApplicationController.class);
		buildLinks(controllerLink, objType, objId, queryOptions);
	}

	void buildLinks(String objType, String objId, BaseQueryOptions queryOptions, String appType) {
		WebMvcLinkBuilder controllerLink = linkTo(ApplicationController.class);
		buildLinks(controllerLink, objType, objId, queryOptions,appType);
	}

	void buildLinks(WebMvcLinkBuilder controllerLink, String objType,
			String objId, BaseQueryOptions queryOptions) {
		String requestParams = ApplicationUtil
				.getCatalogRelatedRequestParams(queryOptions);

		// A null object type means paths are rooted at the version segment. For example, objId
		// "42" gives a self link of .../version/42/copy/<params> and .../version/42/<params> for
		// both up and version.
		if (objType == null) {

			Link self = controllerLink.slash(VERSION).slash(objId).slash(COPY)
					.slash(requestParams).withSelfRel();
			
			setSelf(self);

			Link up = controllerLink.slash(VERSION).slash(objId).slash(requestParams).withRel("up");
			// Up and version links share the same href and differ only by rel.
			Link versionLink = controllerLink.slash(VERSION).slash(objId).slash(requestParams).withRel("related");

			setUp(up);
			setVersion(versionLink);
		} else {

			// With an object type, only the self link is set here; up and version are not touched.
			Link self = controllerLink.slash(objType).slash(objId).slash(COPY)
					.slash(requestParams).withSelfRel();
			setSelf(self);
		}
	}

	void buildLinks(WebMvcLinkBuilder controllerLink, String objType,
			String objId, BaseQueryOptions queryOptions, String appType) {
		String requestParams = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);

		if (objType == null) {

			Link self = controllerLink.slash(VERSION).slash(objId).slash(COPY).slash(requestParams)
					.withSelfRel();
			
			setSelf(self);

			Link up = controllerLink.slash(VERSION).slash(objId).slash(requestParams).withRel("up");
			
			Link versionLink = controllerLink.slash(VERSION).slash(objId).slash(requestParams).withRel("related");
			
			// This action link is built from appType and objId with a fixed query string rather
			// than requestParams, so the catalog query options are not carried into it.
			Link deleteFromCatalog = controllerLink.slash(appType).slash(objId).slash("?from=recovery&action=deletefromcatalog").withRel("action");
			
			setDeletefromcatalog(deleteFromCatalog);

			setUp(up);
			setVersion(versionLink);
		} else {

			Link self = controllerLink.slash(objType).slash(objId).slash(COPY)
					.slash(requestParams).withSelfRel();
			
			// Both branches set the action link, so it does not depend on objType.
			Link deleteFromCatalog = controllerLink.slash(appType).slash(objId).slash("?from=recovery&action=deletefromcatalog").withRel("action");
			
			setDeletefromcatalog(deleteFromCatalog);
			
			setSelf(self);
		}
	}

	public Link getDeletefromcatalog() {
		return deletefromcatalog;
	}

	public void setDeletefromcatalog(Link deletefromcatalog) {
		this.deletefromcatalog = deletefromcatalog;
	}

}
