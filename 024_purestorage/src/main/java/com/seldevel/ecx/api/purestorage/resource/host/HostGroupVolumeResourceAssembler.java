/*
 * Wraps host-group volume connections in generic resources. It also connects or disconnects a
 * volume for a host group on the array after asserting the edit permission for the array's site.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.resource.CommonResource;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupVolume;

import org.springframework.beans.factory.annotation.Autowired;

public class HostGroupVolumeResourceAssembler
{
  @Autowired
  private PureStorageRbac rbac;
  @Autowired
  private PureStorageSession pureStorageSession;

  /**
   * Makes no permission check or provider call, and passes null for CommonResource's other two
   * constructor arguments. Links use only the volume id, so they point at the volume rather than
   * at the host group.
   */
  public CommonResource toResource(String pureId, PureHostGroupVolume hgVol)
  {
    CommonResource resource = new CommonResource(hgVol, null, null);

    HostGroupVolumeResourceLinks links = new HostGroupVolumeResourceLinks();
    links.buildLinks(pureId, hgVol.getVolId());
    resource.setLinks(links);

    return resource;
  }

  public CommonResource createResource(String pureId, String hgId, String volId, Integer lun)
  {
    PureClient client = pureStorageSession.getClient(pureId);

    rbac.assertPermission(client.getSiteId(), pureId, "purestorage.edit");

    // The lun argument is passed straight to the provider, and the connection the provider returns
    // is what gets wrapped.
    PureHostGroupVolume hgVol = client.getPureStorageProvider().createHostGroupVolume(client, hgId, volId, lun);

    return toResource(pureId, hgVol);
  }

  public void deleteResource(String pureId, String hgId, String volumeId)
  {
    PureClient client = pureStorageSession.getClient(pureId);

    rbac.assertPermission(client.getSiteId(), pureId, "purestorage.edit");

    client.getPureStorageProvider().deleteHostGroupVolume(client, hgId, volumeId);
  }
}
