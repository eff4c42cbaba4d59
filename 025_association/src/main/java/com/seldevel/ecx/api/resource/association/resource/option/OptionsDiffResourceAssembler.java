/*
 * Converts domain OptionsDiff objects into API resources used by both controller endpoints. The
 * single-diff method copies the ID, metadata path, formatted timestamp, audit and the three change
 * lists, then attaches a self link. The collection method runs each diff through it and wraps the
 * results with collection and page links built from the query options.
 */
package com.seldevel.ecx.api.resource.association.resource.option;

import com.seldevel.ecx.api.resource.association.controller.OptionsDiffController;
import com.seldevel.ecx.api.resource.association.resource.AuditInformationResource;
import com.seldevel.ecx.api.resource.association.resource.DateFormatter;
import com.seldevel.ecx.api.resource.association.resource.option.OptionsDiffResource.AddedOptionResource;
import com.seldevel.ecx.api.resource.association.resource.option.OptionsDiffResource.ModifiedOptionResource;
import com.seldevel.ecx.api.resource.association.resource.option.OptionsDiffResource.RemovedOptionResource;
import com.seldevel.ecx.resource.association.option.diff.AddedOption;
import com.seldevel.ecx.resource.association.option.diff.ModifiedOption;
import com.seldevel.ecx.resource.association.option.diff.OptionsDiff;
import com.seldevel.ecx.resource.association.option.diff.RemovedOption;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OptionsDiffResourceAssembler {

  @Autowired
  private DateFormatter dateFormatter;

  /**
   * A null diff still yields a resource with links attached. Its fields stay unset, so no self
   * link is added when the ID is null.
   */
  public OptionsDiffResource toResource(OptionsDiff diff) {
    OptionsDiffResource resource = new OptionsDiffResource();
    if (diff != null) {
      resource.setId(diff.getId());
      resource.setMetadataPath(diff.getMetadataPath());
      resource.setTimestamp(dateFormatter.format(diff.getTimestamp()));
      // Each method reference resolves to the to overload whose parameter type matches the list's
      // element type: added, modified or removed.
      resource.setAdded(map(diff.getAdded(), OptionsDiffResourceAssembler::to));
      resource.setModified(map(diff.getModified(), OptionsDiffResourceAssembler::to));
      resource.setRemoved(map(diff.getRemoved(), OptionsDiffResourceAssembler::to));
      resource.setAudit(AuditInformationResource.from(diff.getAudit()));
    }

    OptionsDiffResourceLinks links = new OptionsDiffResourceLinks();
    links.buildLinks(resource);
    resource.setLinks(links);
    return resource;
  }

  /**
   * A null source list becomes a new empty list, so the resource always holds a list. Otherwise
   * elements are mapped in their original order.
   */
  private static <T, R> List<R> map(List<T> list, Function<T, R> func) {
    if (list == null) return new ArrayList<>();
    return list.stream().map(func).collect(Collectors.toList());
  }

  // Option Adapter

  private static AddedOptionResource to(AddedOption option) {
    AddedOptionResource resource = new AddedOptionResource();
    resource.setKey(option.getKey());
    resource.setValue(option.getValue());
    return resource;
  }

  /**
   * A modified option keeps its key together with both the old and new values.
   */
  private static ModifiedOptionResource to(ModifiedOption option) {
    ModifiedOptionResource resource = new ModifiedOptionResource();
    resource.setKey(option.getKey());
    resource.setFrom(option.getFrom());
    resource.setTo(option.getTo());
    return resource;
  }

  /**
   * A removed option carries only its key, because there is no value left to report.
   */
  private static RemovedOptionResource to(RemovedOption option) {
    RemovedOptionResource resource = new RemovedOptionResource();
    resource.setKey(option.getKey());
    return resource;
  }

  // Collection

  public OptionsDiffCollectionResource toResource(List<OptionsDiff> diffs, BaseQueryOptions queryOptions) {
    OptionsDiffCollectionResource resource = new OptionsDiffCollectionResource();
    List<OptionsDiffResource> resources = new ArrayList<>();
    // A null list gives an empty collection rather than an error. Each element, including a null
    // one, goes through the single-diff method.
    if (diffs != null) for (OptionsDiff diff : diffs) {
      resources.add(toResource(diff));
    }

    OptionsDiffCollectionResourceLinks links = new OptionsDiffCollectionResourceLinks();
    // The self link is set first, so the same links object carries it alongside the page links
    // added next.
    links.buildLinks();
    // The total given for page links is the number of diffs converted here, for example 12 when
    // the service returned twelve.
    ResourceUtility.addPageLinksWithTotal(links, OptionsDiffController.class, resources.size(), queryOptions);
    resource.setDiffs(ResourceUtility.buildCollectionResource(
        resources,
        links,
        queryOptions,
        OptionsDiffController.class));
    return resource;
  }
}
