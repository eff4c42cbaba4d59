/*
 * Builds the create, read, update, delete and related links for a site by deriving an API base
 * from the recovery point controller's URL.
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.seldevel.ecx.api.application.controller.RecoveryPointController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopySiteResourceLinks extends BaseResourceLinks {

  private Link hypervisor;
  private Link application;

  public Link getHypervisor() {
    return hypervisor;
  }

  public void setHypervisor(Link hypervisor) {
    this.hypervisor = hypervisor;
  }

  public Link getApplication() {
    return application;
  }

  public void setApplication(Link application) {
    this.application = application;
  }

  public VersionCopySiteResourceLinks() {

  }

  public void buildLinks(String siteId) {
    WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(RecoveryPointController.class);
    buildLinks(controllerLink, siteId);
  }

  public void buildLinks(WebMvcLinkBuilder controllerLink, String siteId) {
    Link baseLink = controllerLink.slash("?siteId=" + siteId).withRel("related");
    String base = baseLink.getHref().substring(0, baseLink.getHref().lastIndexOf("/application"));
    Link up = Link.of(base + "/site", "up");
    Link create = Link.of(base + "/site", "create");
    // Self, update and delete share base/site/{siteId}, while up and create share base/site.
    Link self = Link.of(base + "/site/" + siteId, "self");
    Link edit = Link.of(base + "/site/" + siteId, "update");
    Link delete = Link.of(base + "/site/" + siteId, "delete");
    // Hypervisor and application lists are narrowed to the site through a siteId query parameter.
    Link hypervisor = Link.of(base + "/hypervisor?siteId=" + siteId, "related");
    Link application = Link.of(base + "/application?siteId=" + siteId, "related");
    setSelf(self);
    setUp(up);
    setHypervisor(hypervisor);
    setApplication(application);
    setCreate(create);
    setEdit(edit);
    setDelete(delete);
  }
}
