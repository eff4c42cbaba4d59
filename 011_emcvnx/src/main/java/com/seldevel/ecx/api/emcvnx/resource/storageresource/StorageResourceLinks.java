/*
 * Holds the hypermedia links for a single storage resource, all rooted at
 * EMCVNXStorageResourceController's mapping followed by the emcvnx id. One of three builders fills
 * the links: buildLinks for regular resources, buildCatalogLinks for catalog storage resources,
 * and buildVersionLinks for a LUN version. Each builder sets only its own links, so any link it
 * does not touch stays null.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXStorageResourceController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StorageResourceLinks extends EMCVNXBaseResourceLinks {

  private static final String STORAGERESOURCE = "storageresource";
  private static final String SNAPSHOT = "snapshot";
  private static final String RECOVERT_POINT = "recoverypoint";
  private static final String VERSION = "version";
  private static final String LATESTVERSION = "latest";
  private static final String COPY = "copy";
  private static final String SITE = "site";

  /**
   * Set only by the builders. snapshots, versions and latestversion come from buildCatalogLinks,
   * copies and sites from buildVersionLinks, and recoverypoint from either of those two.
   */
  private Link snapshots;
  private Link recoverypoint;
  private Link versions;
  private Link latestversion;
  private Link copies;
  private Link sites;

  public StorageResourceLinks(String emcvnxId) {
    super(emcvnxId);
  }

  public Link getSnapshots() {
    return snapshots;
  }

  public void setSnapshots(Link snapshots) {
    this.snapshots = snapshots;
  }

  public Link getRecoverypoint() {
    return recoverypoint;
  }

  public void setRecoverypoint(Link recoverypoint) {
    this.recoverypoint = recoverypoint;
  }

  public Link getVersions() {
    return versions;
  }

  public void setVersions(Link versions) {
    this.versions = versions;
  }

  public Link getLatestversion() {
    return latestversion;
  }

  public void setLatestversion(Link latestversion) {
    this.latestversion = latestversion;
  }

  public Link getCopies() {
    return copies;
  }

  public void setCopies(Link copies) {
    this.copies = copies;
  }

  public Link getSites() {
    return sites;
  }

  public void setSites(Link sites) {
    this.sites = sites;
  }

  /**
   * For emcvnxId "v1" and id "s5", self ends in "/v1/storageresource/s5" and up ends in
   * "/v1/storageresource". The site link is built by the inherited setSiteLink from the id and
   * title.
   */
  void buildLinks(String emcvnxId, String id, String siteId, String siteTitle) {

    ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXStorageResourceController.class);
    Link self = controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(id).withSelfRel();
    Link up = controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).withRel("up");
    setSiteLink(siteId, siteTitle);
    setSelf(self);
    setUp(up);
  }


  /**
   * requestParams is appended as the last path segment of every link. For example, self becomes
   * ".../v1/storageresource/s5/" followed by the params, and latestversion becomes
   * ".../s5/version/latest/" followed by the params.
   */
  void buildCatalogLinks(String emcvnxId, String id, String requestParams) {

    ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXStorageResourceController.class);
    Link self =
        controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(id).slash(requestParams)
            .withSelfRel();
    Link up = controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(requestParams).withRel("up");
    Link snapshots =
        controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(id).slash(SNAPSHOT)
            .slash(requestParams).withRel("related");
    // Points back to the emcvnx itself, without the storageresource segment.
    Link emcvnx =
        controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");
    Link recoveryPoint =
        controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(id).slash(RECOVERT_POINT)
            .slash(requestParams).withRel("related");
    Link versions =
        controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(id).slash(VERSION)
            .slash(requestParams).withRel("related");
    Link latestversion =
        controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(id).slash(VERSION)
            .slash(LATESTVERSION).slash(requestParams).withRel("related");
    setSelf(self);
    setUp(up);
    setEmcvnx(emcvnx);
    setSnapshots(snapshots);
    setRecoverypoint(recoveryPoint);
    setVersions(versions);
    setLatestversion(latestversion);
  }

  void buildVersionLinks(String emcvnxId, String lunId, Long sessionId, String snapshotName,
      String recoveryPointId, String requestParams) {

    ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXStorageResourceController.class);
    // Joins the parts with dots, e.g. lunId "12" and sessionId 34 give "lun.12.34". A null
    // sessionId is concatenated as the text "null".
    String lunVersionId = "lun." + lunId + "." + sessionId;
    // Unlike the other links in this method, self does not carry requestParams.
    Link self =
        controllerLink.slash(emcvnxId).slash(VERSION).slash(lunVersionId).withSelfRel();
    Link up = controllerLink.slash(emcvnxId).slash(VERSION).slash(requestParams).withRel("up");
    Link emcvnx =
        controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");
    Link copies =
        controllerLink.slash(emcvnxId).slash(VERSION).slash(lunVersionId).slash(COPY)
            .slash(requestParams).withRel("related");
    setSelf(self);
    setUp(up);
    setEmcvnx(emcvnx);
    setCopies(copies);

    Link sites =
        controllerLink.slash(emcvnxId).slash(VERSION).slash(lunVersionId).slash(SITE)
            .slash(requestParams).withRel("related");
    setSites(sites);

    // The recovery point link is only set when an id is given. Otherwise the field keeps whatever
    // value it already had.
    if (recoveryPointId != null) {
      Link recoveryPoint =
          controllerLink.slash(emcvnxId).slash(RECOVERT_POINT).slash(recoveryPointId)
              .slash(requestParams).withRel("related");
      setRecoverypoint(recoveryPoint);
    }
  }
}
