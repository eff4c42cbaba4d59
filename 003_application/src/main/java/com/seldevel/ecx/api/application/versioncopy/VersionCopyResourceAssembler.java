/*
 * Turns VersionCopy domain objects into VersionCopyResource REST resources with hypermedia links.
 * Every public entry point ends in buildResource, either from a given VersionCopy or after
 * fetching one by copy id from ApplicationVersionCopy. buildResource copies fields, derives the
 * name and the version id used in links, then asks getDownloadInfo whether the copy qualifies for
 * a download link, which VersionCopyResourceLinks turns into a URL.
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public class VersionCopyResourceAssembler {

  @Autowired
  ApplicationVersionCopy applicationVersionCopy;

  /**
   * Maps each copy in order; an empty list yields an empty list and a null list throws.
   */
  public List<VersionCopyResource> toResources(List<VersionCopy> versionCopies, String type, String versionId,
      BaseQueryOptions queryOptions) {
    return versionCopies.stream().map(versionCopy -> buildResource(versionCopy, type, versionId, queryOptions)).collect(Collectors.toList());
  }

  /**
   * Passes a null object type, so the links use versionId unchanged.
   */
  public VersionCopyResource toResource(VersionCopy versionCopy, String versionId, BaseQueryOptions queryOptions) {
    return buildResource(versionCopy, null, versionId, queryOptions);
  }

  public VersionCopyResource toResource(VersionCopy versionCopy, String objType, String objId, BaseQueryOptions queryOptions) {
    return buildResource(versionCopy, objType, objId, queryOptions);
  }

  public VersionCopyResource toResource(String sessionid, String versionId, String copyId, BaseQueryOptions queryOptions) {
    VersionCopy copy = applicationVersionCopy.getVersionCopy(copyId);
    return buildResource(copy, null, versionId, queryOptions);
  }

  public VersionCopyResource toResource(String sessionid, String objType, String objId, String copyId, BaseQueryOptions queryOptions) {
    VersionCopy copy = applicationVersionCopy.getVersionCopy(copyId);
    return buildResource(copy, objType, objId, queryOptions);
  }

  private VersionCopyResource buildResource(VersionCopy versionCopy, String objType, String objId, BaseQueryOptions queryOptions) {
    // Generic field copy first, then explicit sets for id, site and storage profile override
    // whatever it produced.
    VersionCopyResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopy, VersionCopyResource.class);
    resource.setId(versionCopy.getId());
    resource.setSiteId(versionCopy.getSiteId());
    resource.setStorageProfileId(versionCopy.getStorageProfileId());
    // Storage profiles become a one-element list or an empty list, never null.
    if (versionCopy.getStorageProfileName() != null) {
      resource.setStorageProfiles(Arrays.asList(versionCopy.getStorageProfileName()));
    } else {
      resource.setStorageProfiles(Collections.emptyList());
    }

    String versionId = objId;
    // With a type the link version id is composite: type vm, id 42 and version session 7 give
    // vm.42.7; without one, objId is used as is.
    if (objType != null) {
      versionId = objType + "." + objId + "." + versionCopy.getVersionSessionId();
    }

    // With protection info the name is policy name plus copy time, e.g. daily and 1600 give
    // daily.1600; otherwise the stored name is kept.
    if (versionCopy.getProtectionInfo() != null) {
      resource.setCopyTime(versionCopy.getProtectionInfo().getCopyTime());
      resource.setName(versionCopy.getProtectionInfo().getPolicyName() + "." + versionCopy.getProtectionInfo().getCopyTime());
    } else {
      resource.setName(versionCopy.getName());
    }
    String id = resource.getId();

    VersionCopyResourceLinks links = new VersionCopyResourceLinks();
    links.buildLinks(objType, objId, versionId, id, queryOptions);

    DownloadInfo downloadInfo = getDownloadInfo(versionCopy);

    if (downloadInfo != null) {
      links.buildDownloadLink(downloadInfo);
    }

    resource.setLinks(links);

    return resource;
  }

  /**
   * Returns null unless all hold: a download path, at least one mapping, a first mapping whose
   * storage type is in StorageType.supportsBackup(), a destination, and non-null node id, volume
   * pk and parsed snapshot id. Only the first mapping is inspected.
   */
  private DownloadInfo getDownloadInfo(VersionCopy versionCopy) {
    if (versionCopy.getProtectionInfo() == null || versionCopy.getProtectionInfo().getDownloadFilePath() == null) {
      return null;
    } else if (versionCopy.getMappings() == null || versionCopy.getMappings().size() == 0) {
      return null;
    } else {
      ApplicationVersionCopy.CopyInfo copyInfo = (ApplicationVersionCopy.CopyInfo) versionCopy.getMappings().get(0);
      if (!StorageType.supportsBackup().contains(copyInfo.getStorageType())) {
        return null;
      } else if (copyInfo.getDestination() == null) {
        return null;
      } else {
        String nodeId = copyInfo.getDestination().getNodeId();
        String volumePk = copyInfo.getDestination().getVolumePk();
        String snapshotId = getVsnapShotId(copyInfo.getDestination().getSnapshotId());

        if (nodeId != null && volumePk != null && snapshotId != null) {
          return new DownloadInfo(nodeId, volumePk, snapshotId, versionCopy.getProtectionInfo().getDownloadFilePath());
        } else {
          return null;
        }
      }
    }
  }

  /**
   * Accepts only ids with exactly three dot-separated parts and returns the third, so a.b.c gives
   * c while two or four parts give null.
   */
  private String getVsnapShotId(String snapshotId) {
    if (snapshotId == null) {
      return null;
    } else {
      String[] subStrings = snapshotId.split("\\.");
      if (subStrings.length == 3) {
        return subStrings[2];
      } else {
        return null;
      }
    }
  }

  /**
   * Immutable carrier of the four values VersionCopyResourceLinks needs to build a download URL.
   */
  public static class DownloadInfo {
    private String nodeId;
    private String volumeId;
    private String snapshotId;
    private String path;

    public DownloadInfo(String nodeId, String volumeId, String snapshotId, String path) {
      super();
      this.nodeId = nodeId;
      this.volumeId = volumeId;
      this.snapshotId = snapshotId;
      this.path = path;
    }

    public String getNodeId() {
      return nodeId;
    }

    public String getVolumeId() {
      return volumeId;
    }

    public String getSnapshotId() {
      return snapshotId;
    }

    public String getPath() {
      return path;
    }

  }

}
