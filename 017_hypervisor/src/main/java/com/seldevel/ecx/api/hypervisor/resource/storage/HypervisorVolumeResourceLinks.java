/*
 * Holds the HATEOAS links of a volume resource and builds one of three link sets under the
 * HypervisorController base path. Live links can be scoped to a host; in catalog links every path
 * ends in the caller's from segment; version links cover one session of a volume. Extra links live
 * in the fields here, while up, self and options go through the inherited setters. Each build
 * method assigns only the links it covers, so the others stay null on a new object.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVolumeResourceLinks extends CommonResourceLinks {

  /**
   * Related link to the owning hypervisor; every build method sets it.
   */
  private Link hypervisor;
  /**
   * Set only by the version links, to the vm path under that version.
   */
  private Link vm;
  private Link versions;
  private Link latestversion;
  private Link protectionpoints;

  /**
   * These four are copied from the version's storage link map and stay null when the map lacks
   * their key.
   */
  private Link netappvolume;
  private Link ibmvolume;
  private Link cloudvolume;
  private Link storagevolume;
  private Link recoverypoint;
  /**
   * Set only when the assembler passes a destination version id.
   */
  private Link destvolume;

  public Link getHypervisor() {
    return hypervisor;
  }

  public Link getVm() {
    return vm;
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

  public Link getProtectionpoints() {
    return protectionpoints;
  }

  public void setProtectionpoints(Link protectionpoints) {
    this.protectionpoints = protectionpoints;
  }

  public void setHypervisor(Link hypervisor) {
    this.hypervisor = hypervisor;
  }

  public void setVm(Link vm) {
    this.vm = vm;
  }

  public Link getNetappvolume() {
    return netappvolume;
  }

  public void setNetappvolume(Link netappvolume) {
    this.netappvolume = netappvolume;
  }

  public Link getIbmvolume() {
    return ibmvolume;
  }

  public void setIbmvolume(Link ibmvolume) {
    this.ibmvolume = ibmvolume;
  }

  public Link getCloudvolume() {
    return cloudvolume;
  }

  public void setCloudvolume(Link cloudvolume) {
    this.cloudvolume = cloudvolume;
  }

  public Link getStoragevolume() {
    return storagevolume;
  }

  public void setStoragevolume(Link storagevolume) {
    this.storagevolume = storagevolume;
  }

  public Link getRecoverypoint() {
    return recoverypoint;
  }

  public void setRecoverypoint(Link recoverypoint) {
    this.recoverypoint = recoverypoint;
  }

  public Link getDestvolume() {
    return destvolume;
  }

  public void setDestvolume(Link destvolume) {
    this.destvolume = destvolume;
  }

  /**
   * Live links; hostUser is ignored when hostId is null.
   */
  public void buildLinks(String hypervisorId, String id, String hostId, String hostUser) {
    WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

    hypervisor = builder.slash(hypervisorId).withRel("related");

    Link up = builder.slash(hypervisorId).withRel("up");

    Link self = null;

    if (hostId != null) {
      if (hostUser != null) {
        // The string ?hostuser= plus the user goes to slash as one more segment after the volume
        // id.
        String hostUserParam = "?hostuser=" + hostUser;
        self = builder.slash(hypervisorId).slash("host").slash(hostId).slash("volume").slash(id).slash(hostUserParam)
            .withSelfRel();
      } else {
        self = builder.slash(hypervisorId).slash("host").slash(hostId).slash("volume").slash(id).withSelfRel();
      }
    } else {
      // Without a host, e.g. hypervisor h1 and volume v3 give /h1/volume/v3 after the base path.
      self = builder.slash(hypervisorId).slash("volume").slash(id).withSelfRel();
    }


    this.setUp(up);
    this.setSelf(self);
  }

  /**
   * Catalog links; fromParam is appended as the last segment of every link built here, including
   * the hypervisor and up links.
   */
  public void buildCatalogLinks(String hypervisorId, String id, String fromParam) {
    WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

    hypervisor = builder.slash(hypervisorId).slash(fromParam).withRel("related");

    Link up = builder.slash(hypervisorId).slash(fromParam).withRel("up");

    Link self = builder.slash(hypervisorId).slash("volume").slash(id).slash(fromParam).withSelfRel();

    Link options = builder.slash(hypervisorId).slash("volume").slash(id).slash("options").slash(fromParam)
        .withRel("related");

    Link versionsLink = builder.slash(hypervisorId).slash("volume").slash(id).slash("version").slash(fromParam)
        .withRel("related");

    // This local shadows the field; the value reaches the field only through setLatestversion
    // below.
    Link latestversion = builder.slash(hypervisorId).slash("volume").slash(id).slash("version").slash("latest")
        .slash(fromParam).withRel("related");

    // protectionpoints and recoverypoint are assigned to the fields directly, while versions and
    // latestversion go through setters.
    protectionpoints = builder.slash(hypervisorId).slash("volume").slash(id).slash("protectionpoint").slash(fromParam)
        .withRel("related");

    recoverypoint = builder.slash(hypervisorId).slash("volume").slash(id).slash("recoverypoint").slash(fromParam)
        .withRel("related");


    this.setUp(up);
    this.setSelf(self);
    this.setOptions(options);
    this.setVersions(versionsLink);
    this.setLatestversion(latestversion);
  }

  /**
   * Version links for one session; the up link points to the volume's version list.
   */
  public void buildVersionLinks(String hypervisorId, String id, String sessionId,
      Map<String, Object> storageLinks, String destVolumeVersionId, String fromParam, boolean isLatest) {
    // E.g. volume v3 and session 55 give volume.v3.55, the id used in the self and vm paths.
    String versionId = "volume." + id + "." + sessionId;
    WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

    hypervisor = builder.slash(hypervisorId).slash(fromParam).withRel("related");

    Link up =
        builder.slash(hypervisorId).slash("volume").slash(id).slash("version").slash(fromParam).withRel("up");

    Link self = null;

    // isLatest selects the volume's version/latest path instead of the path by version id.
    if (!isLatest) {
      self = builder.slash(hypervisorId).slash("version").slash(versionId).slash(fromParam).withSelfRel();
    } else {
      self = builder.slash(hypervisorId).slash("volume").slash(id).slash("version").slash("latest").slash(fromParam)
          .withSelfRel();
    }

    vm = builder.slash(hypervisorId).slash("version").slash(versionId).slash("vm").slash(fromParam).withRel("related");

    // Each value is cast to Link, so a missing key gives null and a value of another type throws
    // ClassCastException; a null or empty map leaves all four fields unchanged.
    if (storageLinks != null && storageLinks.size() > 0) {
      netappvolume = (Link) storageLinks.get("volumeLink");
      ibmvolume = (Link) storageLinks.get("ibmVolumeLink");
      cloudvolume = (Link) storageLinks.get("cloudVolumeLink");
      storagevolume = (Link) storageLinks.get("storageVolumeLink");
    }

    if (destVolumeVersionId != null) {
      // Built with the self relation, the same relation as the self link.
      destvolume = builder.slash(hypervisorId).slash("version").slash(destVolumeVersionId).slash(fromParam)
          .withSelfRel();
    }

    this.setUp(up);
    this.setSelf(self);
  }
}
