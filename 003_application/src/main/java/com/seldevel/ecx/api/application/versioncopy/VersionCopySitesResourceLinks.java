/*
 * Builds the self and up links for the site list of a version, anchored at the application
 * controller.
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopySitesResourceLinks extends BaseResourceLinks {

  Link version;

  private static final String VERSION = "version";
  private static final String SITE = "site";

  public Link getVersion() {
    return version;
  }

  public void setVersion(Link version) {
    this.version = version;
  }

  /**
   * Defaults the base to ApplicationController's mapping; the other overload accepts any builder.
   */
  void buildLinks(String versionId, BaseQueryOptions queryOptions) {
    WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
    buildLinks(controllerLink, versionId, queryOptions);
  }

  void buildLinks(WebMvcLinkBuilder controllerLink, String versionId, BaseQueryOptions queryOptions) {
    // The query suffix comes from ApplicationUtil.getCatalogRelatedRequestParams and is appended
    // to both links.
    String requestParams = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);

    // Self points at version/{versionId}/site and up at version/{versionId}, one path level
    // higher.
    Link self = controllerLink.slash(VERSION).slash(versionId).slash(SITE).slash(requestParams).withSelfRel();
    Link up = controllerLink.slash(VERSION).slash(versionId).slash(requestParams).withRel("up");

    setSelf(self);
    setUp(up);

  }
}
