/*
 * Wraps the option-diff collection for JSON output. @JsonUnwrapped lifts the CollectionResource's
 * fields to the top level, and the mixin listed in @ECMixIn names the element list "diffs".
 */
package com.seldevel.ecx.api.resource.association.resource.option;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, OptionsDiffResourceNameMixin.class})
public class OptionsDiffCollectionResource {

  @JsonUnwrapped
  private CollectionResource<OptionsDiffResource> diffs;

  public CollectionResource<OptionsDiffResource> getDiffs() {
    return diffs;
  }

  public void setDiffs(CollectionResource<OptionsDiffResource> diffs) {
    this.diffs = diffs;
  }
}
