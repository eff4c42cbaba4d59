/*
 * Builds the self link for one option diff from the controller base path plus the diff's ID, for
 * example /diff/option/42 for ID 42.
 */
package com.seldevel.ecx.api.resource.association.resource.option;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.resource.association.controller.OptionsDiffController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class OptionsDiffResourceLinks extends BaseResourceLinks {

  void buildLinks(OptionsDiffResource resource) {
    WebMvcLinkBuilder controllerLink = linkTo(OptionsDiffController.class);

    // Without an ID no self link is set, as happens for a resource built from a null diff.
    if (resource.getId() != null) {
      Link self = controllerLink.slash(resource.getId())
          .withSelfRel();
      setSelf(self);
    }
  }

}
