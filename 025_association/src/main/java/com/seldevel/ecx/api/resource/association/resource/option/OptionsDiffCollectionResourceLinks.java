/*
 * Builds the self link for the option-diff collection, pointing at the controller's base path
 * /diff/option.
 */
package com.seldevel.ecx.api.resource.association.resource.option;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.resource.association.controller.OptionsDiffController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class OptionsDiffCollectionResourceLinks extends BaseResourceLinks {

  /**
   * This method is package-private, and the assembler calls it before adding page links to the
   * same object.
   */
  void buildLinks() {
    WebMvcLinkBuilder controllerLink = linkTo(OptionsDiffController.class);
    Link self = controllerLink.withSelfRel();
    setSelf(self);
  }

}
