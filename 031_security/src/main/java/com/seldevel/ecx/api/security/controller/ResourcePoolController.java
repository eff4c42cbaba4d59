/*
 * Handles HTTP CRUD for resource pools. Each handler delegates to ResourcePoolHelper and converts
 * the returned ResourcePoolDTO into a resource with PoolResourceAssembler. The list handler also
 * parses an optional filter string, passes sorting and the raw query parameters through, and
 * reports a total count taken from the DTOs. Create and update validate the request body before
 * converting it, and create adds a Location header pointing at the new pool.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.ResourcePool;
import com.seldevel.ecx.api.security.resource.PoolResourceAssembler;
import com.seldevel.ecx.api.security.resource.ResourcePoolResource;
import com.seldevel.ecx.api.security.resource.ResourcePoolsResource;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller {@link ResourcePoolHelper} process resource pool
 * operations CRUD.
 */

@Controller
public class ResourcePoolController 
{
  @Autowired
  private ResourcePoolHelper resourcePoolHelper;
  
  /**
   * Used only by the list handler, which hands it to ResourcePoolsResource.
   */
  @Autowired
  private ResourcePoolRbac rbac;

  @Autowired
  private PoolResourceAssembler poolResourceAssembler;

  /**
   * Because the Map parameter has no name, it receives every query parameter, including filter and
   * sort themselves.
   */
  @RequestMapping(method = RequestMethod.GET, value = { "/resourcepool" })
	public HttpEntity<ResourcePoolsResource> getResourcePools(HttpServletRequest request, @RequestParam(value = "filter", required = false) String filters, @RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(required = false) Map<String, Object> params) 
	{
    // Stays null when no filter is given, and the null array is then wrapped in XSBFilters as it
    // is.
    XSBFilterWithOp[] op = null;      
    
    if(filters != null)
    {
      op = XSBFilterWithOp.deSerialize(filters);
    }
    
    int total = 0;
    List<ResourcePoolResource> pools = new ArrayList<ResourcePoolResource>();
    for (ResourcePoolDTO rp: this.resourcePoolHelper.listResourcePools(new XSBFilters(op), sorters, params)) {
    	pools.add(poolResourceAssembler.toResource(request, rp));
    	// Each DTO carries the total, so the last one processed sets it; an empty result leaves
    	// the total at 0.
    	total = rp.getTotal();
    }
    
    ResourcePoolsResource poolsResource = ResourcePoolsResource.toResource(pools, this.rbac);
    poolsResource.setTotal(total);
    return new ResponseEntity<ResourcePoolsResource>(poolsResource, HttpStatus.OK);
	}

  @RequestMapping(method = RequestMethod.GET, value = "/resourcepool/{resourcePoolId}")
	public HttpEntity<ResourcePoolResource> getResourcePool(HttpServletRequest request, @PathVariable Long resourcePoolId) 
	{
	    ResourcePoolDTO resourcePool = this.resourcePoolHelper.get(resourcePoolId);
	    ResourcePoolResource poolResource = poolResourceAssembler.toResource(request, resourcePool);		
	    return  new ResponseEntity<ResourcePoolResource>(poolResource, HttpStatus.OK);    
	}

  @RequestMapping(method = RequestMethod.POST, value = "/resourcepool")
	public ResponseEntity<ResourcePoolResource> createResourcePool(HttpServletRequest request, @RequestBody ResourcePool resourcePool) 
	{
	    // Create uses validateForCreate while update uses validate, so the two can apply different
	    // rules.
	    resourcePool.validateForCreate();
	    // The returned DTO, not the input, supplies the id used for the Location header below.
	    ResourcePoolDTO resourcePoolDTO = this.resourcePoolHelper.create(resourcePool.toResourcePoolDTO(true));
	    ResourcePoolResource poolResource = poolResourceAssembler.toResource(request, resourcePoolDTO);		

	    // set the location header for the newly created resource
	    HttpHeaders responseHeaders = new HttpHeaders();
	    // The Location is the controller's base link plus /resourcepool/{id}, so id 15 ends in
	    // /resourcepool/15.
	    URI newPoolUri = WebMvcLinkBuilder.linkTo(ResourcePoolController.class).slash("resourcepool").slash(resourcePoolDTO.getId()).toUri();
	    responseHeaders.setLocation(newPoolUri);
	    return  new ResponseEntity<ResourcePoolResource>(poolResource,responseHeaders, HttpStatus.CREATED);  
	}

  @RequestMapping(method = RequestMethod.PUT, value = "/resourcepool/{resourcePoolId}")
	public ResponseEntity<ResourcePoolResource> updateResourcePool(HttpServletRequest request, @RequestBody ResourcePool resourcePool, @PathVariable Long resourcePoolId) 
	{
		resourcePool.validate();
	    // The id comes from the path and is passed to the helper alongside the converted body.
	    ResourcePoolDTO resourcePoolDTO = this.resourcePoolHelper.update(resourcePoolId, resourcePool.toResourcePoolDTO(true));
	    ResourcePoolResource poolResource = poolResourceAssembler.toResource(request, resourcePoolDTO);		
	    return  new ResponseEntity<ResourcePoolResource>(poolResource, HttpStatus.OK);    
	}

  @RequestMapping(method = RequestMethod.DELETE, value = "/resourcepool/{resourcePoolId}")
  @ResponseStatus(value = HttpStatus.NO_CONTENT)
  @ResponseBody
  public void deleteResourcePool(@PathVariable Long resourcePoolId)
  {
    // Answers 204 with no body once the helper returns.
    this.resourcePoolHelper.delete(resourcePoolId);
  }
}
