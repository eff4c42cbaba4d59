/*
 * Builds host-group REST resources and runs host-group fetch, create, modify and delete calls
 * against one storage array. Each public entry point gets the array's client from the session by
 * pureId and reads the site id and name from it. It then asserts a view or edit permission and
 * calls the client's provider. Every returned host group goes through the four-argument
 * toResource, which adds links and an RBAC path. Only the single fetch also attaches usage.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroup;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureUsage;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;

public class HostGroupResourceAssembler
{
  @Autowired
  private PureStorageRbac rbac;
  @Autowired
  private PureStorageSession pureStorageSession;

  /**
   * Wraps a host group that was already read, with no permission check or provider call. The
   * group's member host list is passed to the links so a filtered hosts link can be built. The
   * RBAC path appends "/purehostgroup:<key>" to the array's path, so a base "X" and key "hg1" give
   * "X/purehostgroup:hg1".
   */
  public HostGroupResource toResource(String siteId, String siteName, String pureId, PureHostGroup hg)
  {
    HostGroupResource resource = new HostGroupResource();
    resource.setHostGroup(hg);

    HostGroupResourceLinks links = new HostGroupResourceLinks();
    links.buildLinks(siteId, siteName, pureId, hg.getPrimaryKey(), hg.getHosts());
    resource.setLinks(links);

    resource.setRbacPath(MessageFormat.format("{0}/purehostgroup:{1}", rbac.getRbacPath(siteId, pureId), hg.getPrimaryKey()));

    return resource;
  }

  public HostGroupResource toResource(String pureId, String hgId)
  {
    PureClient client = pureStorageSession.getClient(pureId);
    String siteId = client.getSiteId();
    String siteName = client.getSiteName();

    // The view permission is asserted before the host group is read from the array.
    rbac.assertPermission(siteId, pureId, "purestorage.view");

    PureHostGroup hg = client.getPureStorageProvider().getHostGroup(client, hgId);

    HostGroupResource resource = toResource(siteId, siteName, pureId, hg);

    // Usage comes from a second provider call made after the resource is built, and only on this
    // single-item path.
    PureUsage usage = client.getPureStorageProvider().getHostGroupUsage(client, hgId);
    resource.setUsage(usage);

    return resource;
  }

  public HostGroupResource createResource(String pureId, PureHostGroupCreateParam param)
  {
    PureClient client = pureStorageSession.getClient(pureId);
    String siteId = client.getSiteId();
    String siteName = client.getSiteName();

    rbac.assertPermission(siteId, pureId, "purestorage.edit");

    // The response reflects the host group returned by the provider, not the create parameters.
    PureHostGroup hg = client.getPureStorageProvider().createHostGroup(client, param);

    return toResource(siteId, siteName, pureId, hg);
  }

  public HostGroupResource modifyResource(String pureId, String hgId, PureHostGroupModifyParam param)
  {
    PureClient client = pureStorageSession.getClient(pureId);
    String siteId = client.getSiteId();
    String siteName = client.getSiteName();

    rbac.assertPermission(siteId, pureId, "purestorage.edit");

    // As with create, the response is built from the provider's returned group, not from the
    // modify parameters.
    PureHostGroup hg = client.getPureStorageProvider().modifyHostGroup(client, hgId, param);

    return toResource(siteId, siteName, pureId, hg);
  }

  public void deleteResource(String pureId, String hgId)
  {
    PureClient client = pureStorageSession.getClient(pureId);
    String siteId = client.getSiteId();

    rbac.assertPermission(siteId, pureId, "purestorage.edit");

    // Delete builds and returns nothing.
    client.getPureStorageProvider().deleteHostGroup(client, hgId);
  }
}
