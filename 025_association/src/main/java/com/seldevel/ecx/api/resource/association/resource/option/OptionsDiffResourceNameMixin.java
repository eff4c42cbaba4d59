/*
 * Jackson mixin that names the collection's element list "diffs" in JSON output.
 */
package com.seldevel.ecx.api.resource.association.resource.option;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface OptionsDiffResourceNameMixin {

  @JsonProperty("diffs")
  List<OptionsDiffResource> getElements();

}
