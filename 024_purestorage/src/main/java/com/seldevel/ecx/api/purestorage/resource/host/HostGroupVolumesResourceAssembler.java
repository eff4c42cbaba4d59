/*
 * Lists the volumes connected to one host group as a collection of generic resources named
 * "volumes". It reads the connections from the array's provider and wraps each one through
 * HostGroupVolumeResourceAssembler. It then rewrites the sort property names and passes the list,
 * a self link and the query options to ResourceUtility to build the collection.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.resource.CommonListResource;
import com.seldevel.ecx.api.purestorage.resource.CommonResource;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroupVolume;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostGroupVolumesResourceAssembler
{
  @Autowired
  private PureStorageSession pureStorageSession;

  @Autowired
  private HostGroupVolumeResourceAssembler hostGroupVolumeResourceAssembler;

  public CommonListResource toResource(String pureId, String hgId, BaseQueryOptions queryOptions)
  {
    PureClient client = pureStorageSession.getClient(pureId);

    List<PureHostGroupVolume> hgVols = client.getPureStorageProvider().getHostGroupVolumes(client, hgId);

    List<CommonResource> resources = new ArrayList<CommonResource>();
    // Each connection becomes one CommonResource whose links point at its volume.
    for (PureHostGroupVolume hgVol : hgVols)
    {
      resources.add(hostGroupVolumeResourceAssembler.toResource(pureId, hgVol));
    }

    BaseResourceLinks links = new BaseResourceLinks();
    // The self link names the host group's volume list under the array.
    Link self = ControllerLinkBuilder.linkTo(PureStorageController.class).slash(pureId).slash("hgroup").slash(hgId).slash("volume")
        .withSelfRel();
    links.setSelf(self);

    // Sorters are optional. When present, each one is changed in place inside queryOptions and
    // gets the prefix "object.", so "name" becomes "object.name".
    if (queryOptions.getSorters() != null)
    {
      for (Sorter sortItem : queryOptions.getSorters().getSorters())
      {
        sortItem.setProperty("object." + sortItem.getProperty());
      }
    }

    // The full provider list is read and wrapped before queryOptions are passed on, so the
    // provider call itself receives no paging or sorting input.
    CollectionResource<CommonResource> resource = ResourceUtility.buildCollectionResource(resources,
                                                                                          links,
                                                                                          queryOptions,
                                                                                          PureStorageController.class);
    
    return new CommonListResource("volumes", resource);
  }
}
