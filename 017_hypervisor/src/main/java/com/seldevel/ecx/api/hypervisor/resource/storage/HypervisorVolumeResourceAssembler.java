/*
 * Builds a volume resource and chooses its link set. Every overload funnels into the
 * seven-argument method, where fromParam and isVersion pick the branch. With no fromParam it
 * builds live links with optional host scoping. With fromParam and isVersion it builds version
 * links. With fromParam alone it builds catalog links, plus storage profile names and links looked
 * up through the association manager.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorVolumeResourceAssembler {

  @Autowired
  private HypervisorResourceAssociationManager hypervisorAssociations;

  /**
   * Live volume without host scoping; hostId and hostUser are null, so the self link sits directly
   * under the hypervisor.
   */
  public HypervisorVolumeResource toResource(HypervisorClient client, HypervisorPathBuilder builder,
          HypervisorVolume volume) {
    return this.toResource(client, builder, volume, null, null);
  }

  public HypervisorVolumeResource toResource(HypervisorClient client, HypervisorPathBuilder builder,
      HypervisorVolume volume, String hostId, String hostUser) {
    // Converts the live volume to a catalog DTO and always takes the live branch, since fromParam
    // is null; the hypervisor id comes from the client, not the caller.
    HypervisorVolumeDTO catalogVol = HypervisorVolumeDTO.from(volume, client.getHypervisor(), client.getServer(),
        builder);
    return this.toResource(client.getHypervisor().getId(), catalogVol, null, false, false, hostId, hostUser);
  }

  public HypervisorVolumeResource toResource(String hypervisorId, HypervisorVolumeDTO catalogVol, String fromParam,
      boolean isVersion) {
    return this.toResource(hypervisorId, catalogVol, fromParam, isVersion, false, null, null);
  }

  /**
   * isLatest only matters for version links, where it selects the latest-version self link.
   */
  public HypervisorVolumeResource toResource(String hypervisorId, HypervisorVolumeDTO volume, String fromParam,
      boolean isVersion, boolean isLatest) {
    return this.toResource(hypervisorId, volume, fromParam, isVersion, isLatest, null, null);
  }

  public HypervisorVolumeResource toResource(String hypervisorId, HypervisorVolumeDTO volume, String fromParam,
      boolean isVersion, boolean isLatest, String hostId, String hostUser) {

    HypervisorVolumeResource resource = new HypervisorVolumeResource();
    resource.setVolume(volume);

    // Read only in the catalog branch, where it has already been replaced by the looked-up ids.
    List<Long> storageProfileIds = Collections.emptyList();
    if (fromParam != null && !isVersion) {
      // associated storage profiles of this volume
      // populate the ids of the storage profiles this volume is related to
      storageProfileIds = hypervisorAssociations.getIncludedStorageProfileIds(volume.getMetadataPath());
      // Ids are found by the volume's metadata path and then mapped to names; the same ids later
      // feed the storage profile link.
      List<String> storageProfiles = hypervisorAssociations.getStorageProfileNames(storageProfileIds);
      resource.setStorageProfiles(storageProfiles);
    }

    HypervisorVolumeResourceLinks links = new HypervisorVolumeResourceLinks();

    if (fromParam != null) {
      if (isVersion) {
        String destVolumeVersionId = null;
        // Needs protection info and a session id on the DTO; if either is null, this branch throws
        // a NullPointerException.
        String destinationPk = volume.getProtectionInfo().getDestinationPk();
        if (destinationPk != null) {
          // E.g. destination key d9 and session 123 give volume.d9.123; without a destination key,
          // no destination link is built.
          destVolumeVersionId = "volume." + destinationPk + "." + volume.getSessionId().toString();
        }
        links.buildVersionLinks(hypervisorId, volume.getPrimaryKey(), volume.getSessionId().toString(),
            volume.getStorageLinks(), destVolumeVersionId, fromParam, isLatest);

      } else {
        links.buildCatalogLinks(hypervisorId, volume.getPrimaryKey(), fromParam);
        links.buildStorageProfileLink(storageProfileIds);
      }
    } else {
      links.buildLinks(hypervisorId, volume.getPrimaryKey(), hostId, hostUser);
    }

    resource.setLinks(links);
    return resource;
  }
}
