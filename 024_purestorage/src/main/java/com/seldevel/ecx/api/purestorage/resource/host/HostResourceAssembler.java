/*
 * Builds host REST resources and runs host fetch, create, modify and delete calls on one storage
 * array. Each public entry point gets the array's client from the session by pureId and reads the
 * site id and name from it. It then asserts a view or edit permission and calls the client's
 * provider. Results go through the four-argument toResource, which adds links and an RBAC path.
 * The single fetch also adds usage and CHAP, and modify reads CHAP again after the change.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostChap;
import com.seldevel.ecx.purestorageprovider.type.PureHostCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureUsage;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;

public class HostResourceAssembler
{
  @Autowired
  private PureStorageRbac rbac;
  @Autowired
  private PureStorageSession pureStorageSession;

  /**
   * Wraps a host that was already read, with no permission check or provider call. The host's
   * host-group id is passed to the links so they can point at its group. The RBAC path appends
   * "/purehost:<key>", so a base "X" and key "h1" give "X/purehost:h1".
   */
  public HostResource toResource(String siteId, String siteName, String pureId, PureHost host)
  {
    HostResource resource = new HostResource();
    resource.setHost(host);

    HostResourceLinks links = new HostResourceLinks();
    links.buildLinks(siteId, siteName, pureId, host.getPrimaryKey(), host.getHgroupId());
    resource.setLinks(links);

    resource.setRbacPath(MessageFormat.format("{0}/purehost:{1}", rbac.getRbacPath(siteId, pureId), host.getPrimaryKey()));

    return resource;
  }

  public HostResource toResource(String pureId, String hostId)
  {
    PureClient client = pureStorageSession.getClient(pureId);
    String siteId = client.getSiteId();
    String siteName = client.getSiteName();

    // The view permission is asserted before any of the three provider reads below.
    rbac.assertPermission(siteId, pureId, "purestorage.view");

    PureStorageProvider pureStorageProvider = client.getPureStorageProvider();

    // Three separate provider calls read the host, its usage and its CHAP settings, each keyed by
    // the requested hostId.
    PureHost host = pureStorageProvider.getHost(client, hostId);
    PureUsage usage = pureStorageProvider.getHostUsage(client, hostId);
    PureHostChap chap = pureStorageProvider.getHostChap(client, hostId);

    HostResource resource = toResource(siteId, siteName, pureId, host);
    resource.setUsage(usage);
    resource.setChap(chap);

    return resource;
  }

  public HostResource createResource(String pureId, PureHostCreateParam param)
  {
    PureClient client = pureStorageSession.getClient(pureId);
    String siteId = client.getSiteId();
    String siteName = client.getSiteName();

    rbac.assertPermission(siteId, pureId, "purestorage.edit");

    PureHost host = client.getPureStorageProvider().createHost(client, param);

    return toResource(siteId, siteName, pureId, host);
  }

  public HostResource modifyResource(String pureId, String hostId, PureHostModifyParam param)
  {
    PureClient client = pureStorageSession.getClient(pureId);
    String siteId = client.getSiteId();
    String siteName = client.getSiteName();

    rbac.assertPermission(siteId, pureId, "purestorage.edit");

    PureHost host = client.getPureStorageProvider().modifyHost(client, hostId, param);

    HostResource resource = toResource(siteId, siteName, pureId, host);

    // CHAP is read again after the modify, keyed by hostId, so the response carries the settings
    // as they stand after the change. Usage is not read here and stays null.
    PureHostChap chap = client.getPureStorageProvider().getHostChap(client, hostId);
    resource.setChap(chap);
    
    return resource;
  }

  public void deleteResource(String pureId, String hostId)
  {
    PureClient client = pureStorageSession.getClient(pureId);
    String siteId = client.getSiteId();

    rbac.assertPermission(siteId, pureId, "purestorage.edit");

    // Nothing is built or returned after the delete.
    client.getPureStorageProvider().deleteHost(client, hostId);
  }
}
