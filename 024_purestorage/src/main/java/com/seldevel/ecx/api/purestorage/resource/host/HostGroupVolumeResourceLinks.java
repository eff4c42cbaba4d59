/*
 * Builds links for a host group's volume connection. Both self and the related volume link point
 * at the array's volume path, not at a host-group path.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostGroupVolumeResourceLinks extends BaseResourceLinks
{
  private Link volume;

  public Link getVolume()
  {
    return volume;
  }

  public void buildLinks(String pureId, String volId)
  {
    ControllerLinkBuilder builder = ControllerLinkBuilder.linkTo(PureStorage.class);
    // Adds each part as its own path segment. For example, pureId "p1" and volId "v9" append
    // "/p1/volume/v9" to the controller base.
    String volumeHref = builder.toUriComponentsBuilder().pathSegment(pureId).pathSegment("volume").pathSegment(volId).build().toString();
    volume = new Link(volumeHref, "related");

    // A Link built from an href alone gets the default self rel.
    setSelf(new Link(volumeHref));
  }
}
