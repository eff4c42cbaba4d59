/*
 * Builds the hypermedia links of a single version copy resource: self, up and a related version
 * link under the application controller's base, plus an optional download link to a storage
 * endpoint. Callers run buildLinks first and then buildDownloadLink when a DownloadInfo exists;
 * both only set fields on this object.
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopyResourceLinks extends BaseResourceLinks {

  private static final String FROM = "from";
  private static final String EMBED_COPIES = "embedCopies";
  private static final String OMIT_IF_NO_COPIES = "omitIfNoCopies";

  Link version;
  Link download;

  public Link getVersion() {
    return version;
  }

  public void setVersion(Link version) {
    this.version = version;
  }

  public Link getDownload() {
    return download;
  }

  public void setDownload(Link download) {
    this.download = download;
  }


  public static String VERSION = "version";
  public static String COPY = "copy";

  /**
   * Anchors links at ApplicationController's mapping and delegates; the other overload lets a
   * caller supply a different base.
   */
  void buildLinks(String objType, String objId, String versionId, String id, BaseQueryOptions queryOptions) {
    WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
    buildLinks(controllerLink, objType, objId, versionId, id, queryOptions);
  }

  void buildLinks(WebMvcLinkBuilder controllerLink, String objType, String objId, String versionId, String id, BaseQueryOptions queryOptions) {
    String formattedQueryParams = formatQueryParams(queryOptions);
    if (objType == null) {
      objType = VERSION;
    }
    // Each link is built as version, versionId, copy and, for self, the copy id, followed by the
    // formatted query string from formatQueryParams.
    Link self = controllerLink.slash(VERSION).slash(versionId).slash(COPY).slash(id).slash(formattedQueryParams).withSelfRel();
    Link up = controllerLink.slash(VERSION).slash(versionId).slash(COPY).slash(formattedQueryParams).withRel("up");
    Link versionLink = controllerLink.slash(VERSION).slash(versionId).slash(formattedQueryParams).withRel("related");

    setSelf(self);
    setUp(up);
    setVersion(versionLink);
  }

  /**
   * Keeps only from, embedCopies and omitIfNoCopies from the non-pagination parameters, in that
   * fixed order, e.g. from=a and omitIfNoCopies=true give ?from=a&omitIfNoCopies=true; with none
   * present it returns a bare question mark.
   */
  private static String formatQueryParams(BaseQueryOptions queryOptions) {
    List<String> copiesQueryParams = new ArrayList<>();

    Map<String, Object> queryParams = queryOptions.getNonPaginationParams();

    addParameterIfIncluded(copiesQueryParams, queryParams, FROM);
    addParameterIfIncluded(copiesQueryParams, queryParams, EMBED_COPIES);
    addParameterIfIncluded(copiesQueryParams, queryParams, OMIT_IF_NO_COPIES);

    return "?" + String.join("&", copiesQueryParams);
  }

  private static void addParameterIfIncluded(List<String> copiesQueryParams, Map<String, Object> queryParams, String param) {
    if (queryParams.containsKey(param)) {
      copiesQueryParams.add(param + "=" + queryParams.get(param));
    }
  }

  public void buildDownloadLink(VersionCopyResourceAssembler.DownloadInfo downloadInfo) {
    buildDownloadlink(downloadInfo.getNodeId(), downloadInfo.getVolumeId(), downloadInfo.getSnapshotId(), downloadInfo.getPath());
  }

  /**
   * Any null part means no download link is set and the field keeps its previous value.
   */
  private void buildDownloadlink(String nodeId, String volumeId, String snapshotId, String path) {
    if (nodeId == null || volumeId == null || snapshotId == null || path == null) {
      return;
    }
    try {
      // Takes scheme, host and port from the controller link but replaces the path with /api/ and
      // drops any query.
      String base = WebMvcLinkBuilder.linkTo(ApplicationController.class).toUriComponentsBuilder()
          .replacePath("/api/").replaceQuery(null).toUriString();
      // Only the file path is URL-encoded as UTF-8, so a space in it becomes a plus sign.
      String url = base + "storage/" + nodeId + "/management/download/volume/" + volumeId + "/snapshot/" + snapshotId + "/path?path="
          + URLEncoder.encode(path, "utf-8");
      Link downloadLink = Link.of(url, "related");
      setDownload(downloadLink);
    } catch (UnsupportedEncodingException e) {

    }
  }

}
