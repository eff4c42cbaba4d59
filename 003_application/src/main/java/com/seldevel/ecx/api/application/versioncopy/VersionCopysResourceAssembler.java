/*
 * Assembles collections of version copy resources and returns them as Jackson trees. Each
 * toResource fetches copies from ApplicationVersionCopy, converts each through
 * VersionCopyResourceAssembler, builds collection links and wraps everything with
 * ResourceUtility.buildCollectionResource before converting with a private ObjectMapper.
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VersionCopysResourceAssembler {
  @Autowired
  private VersionCopyResourceAssembler versionCopyResourceAssembler;

  @Autowired
  ApplicationVersionCopy applicationVersionCopy;

  private ObjectMapper mapper;

  /**
   * Runs after injection, so the mapper exists before any toResource call; the mix-in affects how
   * CollectionResource serialises through this mapper only.
   */
  @PostConstruct
  private void init() {
    mapper = new ObjectMapper();
    mapper.addMixIn(CollectionResource.class, VersionCopysResourceNameMixIn.class);
  }

  public JsonNode toResource(String sessionid, String versionId, BaseQueryOptions queryOptions) {
    // Passes null for the object type, so each element's links use versionId as is.
    List<VersionCopy> copies = applicationVersionCopy.getVersionCopies(sessionid, null, versionId, queryOptions);
    CollectionResource<VersionCopyResource> resource = buildOralceVersionCopysResource(copies, versionId, queryOptions);
    return mapper.valueToTree(resource);

  }

  public CollectionResource<VersionCopyResource> buildOralceVersionCopysResource(List<VersionCopy> versioncopies, String versionId,
      BaseQueryOptions queryOptions) {

    List<VersionCopyResource> resources = new ArrayList<VersionCopyResource>();
    for (VersionCopy versioncopy : versioncopies) {
      resources.add(versionCopyResourceAssembler.toResource(versioncopy, versionId, queryOptions));
    }

    VersionCopysResourceLinks links = new VersionCopysResourceLinks();
    // Collection links get a null object type here.
    links.buildLinks(null, versionId, queryOptions);

    return ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
  }

  public JsonNode toResource(String sessionid, String objType, String objId, BaseQueryOptions queryOptions) {
    List<VersionCopy> copies = applicationVersionCopy.getCopies(sessionid, objType, objId, queryOptions);
    List<VersionCopyResource> resources = new ArrayList<>();
    for (VersionCopy copy : copies) {
      resources.add(versionCopyResourceAssembler.toResource(copy, objType, objId, queryOptions));
    }

    VersionCopysResourceLinks links = new VersionCopysResourceLinks();
    // With no copies there is no policy name to read, so the overload without an application type
    // is used.
    if (copies.isEmpty()) {
      links.buildLinks(objType, objId, queryOptions);
    } else {
      // the application type is the policy name's prefix before the first underscore
      String policyname = copies.get(0).getProtectionInfo().getPolicyName();
      // A policy name such as sql_daily gives sql, and a name without an underscore is used whole;
      // the first copy must carry protection info or this throws.
      String appType = policyname.split("_")[0].trim();
      links.buildLinks(objType, objId, queryOptions, appType);
    }
    CollectionResource<VersionCopyResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
    JsonNode ret = mapper.valueToTree(resource);
    return ret;
  }
}
