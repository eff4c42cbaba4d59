/*
 * Lists the host groups of one array as a HostGroupsResource. It reads every group from the
 * array's provider and narrows them by any primary-key filter in the query options. Each group is
 * wrapped through HostGroupResourceAssembler with the array's site id and name. Collection links
 * are added, and ResourceUtility builds the final collection.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.util.PureStorageProviderHelper;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroup;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class HostGroupsResourceAssembler
{
  @Autowired
  private PureStorageSession pureStorageSession;

  @Autowired
  private HostGroupResourceAssembler hostGroupResourceAssembler;

  public HostGroupsResource toResource(String pureId, BaseQueryOptions queryOptions)
  {
    PureClient client = pureStorageSession.getClient(pureId);
    String siteId = client.getSiteId();
    String siteName = client.getSiteName();

    List<PureHostGroup> hgs = client.getPureStorageProvider().getHostGroups(client);
    // Primary-key filtering happens here, in memory, after the full list has been read from the
    // array.
    hgs = PureStorageProviderHelper.filterByPkList(hgs, queryOptions.getFilters());

    List<HostGroupResource> resources = new ArrayList<HostGroupResource>();
    // Each item gets links and an RBAC path but no usage, which only the single-item lookup adds.
    for (PureHostGroup hg : hgs)
    {
      resources.add(hostGroupResourceAssembler.toResource(siteId, siteName, pureId, hg));
    }

    HostGroupsResourceLinks links = new HostGroupsResourceLinks();
    links.buildLinks(pureId, siteId, siteName);
    CollectionResource<HostGroupResource> resource;

    // Sort properties are prefixed with "hostGroup." in place inside queryOptions, so "name"
    // becomes "hostGroup.name". That prefix matches the HostGroupResource field that holds the
    // group.
    if (queryOptions.getSorters() != null)
    {
      for (Sorter sortItem : queryOptions.getSorters().getSorters())
      {
        sortItem.setProperty("hostGroup." + sortItem.getProperty());
      }
    }

    resource = ResourceUtility.buildCollectionResource(resources,
                                                            links,
                                                            queryOptions,
                                                            PureStorageController.class);

    // Rewraps the generic collection so its list is named "hostgroups".
    return new HostGroupsResource(resource);
  }
}
