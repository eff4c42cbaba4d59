/*
 * Builds the hypermedia links for one host group: self, up to the group list, the owning array,
 * the group's volumes, its member hosts and its site.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

public class HostGroupResourceLinks extends BaseResourceLinks
{
  private Link pure;
  private Link hosts;
  private Link volumes;
  private Link site;

  public Link getPure()
  {
    return pure;
  }

  public Link getHosts()
  {
    return hosts;
  }

  public Link getVolumes()
  {
    return volumes;
  }

  public Link getSite()
  {
    return site;
  }

  public void buildLinks(String siteId, String siteName, String pureId, String id, List<String> hostList)
  {
    // Each slash call returns a new builder, so this builder stays at the controller's base path
    // and every link below starts from it.
    ControllerLinkBuilder builder = ControllerLinkBuilder.linkTo(PureStorage.class);
    Link self = builder.slash(pureId).slash("hgroup").slash(id).withSelfRel();
    Link up = builder.slash(pureId).slash("hgroup").withRel("up");
    pure = builder.slash(pureId).withRel("related");

    // The hosts link is built only when the group has members. For a null or empty list it stays
    // null.
    if ((hostList != null) && !hostList.isEmpty())
    {
      // A single filter "pk IN <list>" selects exactly the member hosts. For example, hosts [a, b]
      // give the value "a,b".
      FilterWithOp[] ops = new FilterWithOp[1];
      FilterWithOp op = new FilterWithOp();
      op.setProperty("pk");
      op.setOp("IN");
      op.setValue(StringUtils.collectionToCommaDelimitedString(hostList));
      ops[0] = op;

      // The serialized filter is appended after the array's host list path as a "?filter=" string.
      hosts = builder.slash(pureId).slash("host").slash("?filter=" + FilterWithOp.toString(ops)).withRel("related");
    }

    volumes = builder.slash(pureId).slash("hgroup").slash(id).slash("volume").withRel("related");

    // The site link keeps the controller URI's scheme and host but replaces the whole path with
    // /api/site/{siteId}.
    UriComponentsBuilder ucb = builder.toUriComponentsBuilder();
    String siteHref = ucb.replacePath("/api/site/{siteId}").buildAndExpand(siteId).toString();
    site = new Link(siteHref, "related");
    // The site link gets a title only when a site name is known.
    if (siteName != null)
    {
      site = site.withTitle(siteName);
    }

    setSelf(self);
    setUp(up);
  }
}
