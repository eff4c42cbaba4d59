/*
 * Serves read-only REST access to option diffs under /diff/option, through a list endpoint and a
 * by-ID endpoint. Each request fetches OptionsDiff objects from OptionsDiffService and hands them
 * to OptionsDiffResourceAssembler, which builds the response body and its links. A missing ID
 * surfaces as DiffNotFoundException.
 */
package com.seldevel.ecx.api.resource.association.controller;

import com.seldevel.ecx.api.resource.association.exception.DiffNotFoundException;
import com.seldevel.ecx.api.resource.association.resource.option.OptionsDiffCollectionResource;
import com.seldevel.ecx.api.resource.association.resource.option.OptionsDiffResource;
import com.seldevel.ecx.api.resource.association.resource.option.OptionsDiffResourceAssembler;
import com.seldevel.ecx.resource.association.option.diff.OptionsDiff;
import com.seldevel.ecx.resource.association.option.diff.service.OptionsDiffService;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The controller for API resource.
 * 
 *
 */
@RestController
@RequestMapping("/diff/option")
public class OptionsDiffController {

  @Autowired
  private OptionsDiffService service;

  @Autowired
  private OptionsDiffResourceAssembler assembler;

  /**
   * The filter, sort and embed values, plus the whole raw parameter map, go only into the query
   * options. The assembler uses those options for page links and collection building, while the
   * service call takes no arguments and returns every diff.
   */
  @GetMapping
  public OptionsDiffCollectionResource findAll(
      @RequestParam(value = "filter", required = false) Filters filters,
      @RequestParam(value = "sort", required = false) Sorters sorters,
      @RequestParam(value = "embed", required = false) Embed embed,
      @RequestParam(required = false) Map<String, Object> requestParams) {
    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
    List<OptionsDiff> diffs = service.findAll();
    return assembler.toResource(diffs, queryOptions);
  }

  /**
   * An empty result from the service throws DiffNotFoundException, which DiffExceptionHandler's
   * status map ties to 404.
   */
  @GetMapping("/{id}")
  public OptionsDiffResource findById(@PathVariable long id) {
    return service.findById(id)
        .map(assembler::toResource)
        .orElseThrow(DiffNotFoundException::new);
  }

}
