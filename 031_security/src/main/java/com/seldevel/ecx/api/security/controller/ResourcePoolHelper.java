package com.seldevel.ecx.api.security.controller;

import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;

import java.util.List;
import java.util.Map;

/**
 * Interface for Resource pool helper.<br>
 */

public interface ResourcePoolHelper 
{

  
  public List<ResourcePoolDTO> list();

  
  /**
   * List resource pools, filter options are supported through parameters<br>
   *@param filters a filter {@link XSBFilters} on the list
   *@param sorters a sorter {@link Sorters} for the return list
   *@param params a map of parameters
   * 
   * @return a list of resource pools
   */
  public List<ResourcePoolDTO> listResourcePools(XSBFilters filters,Sorters sorters, Map<String,Object> params);
  
  /**
   * Get a resource pool.<br>
   *@param resourcePoolId resource pool id
   * 
   * @return the resource pool
   */
  public ResourcePoolDTO get(long resourcePoolId);

  
  /**
   * Create a single resource pool.<br> 
   *@param resourcePool resource pool to create
   * 
   * @return the newly created resource pool
   */
   public ResourcePoolDTO create(ResourcePoolDTO resourcePool);
  
  /**
   * Update a single resource pool.<br>
   *@param resourcePoolId the resource pool id to update
   *@param resourcePool resource pool to update
   * 
   * @return the updated resource pool
   */  
  public ResourcePoolDTO update(long resourcePoolId, ResourcePoolDTO resourcePool);
  
  
  /**
   * Delete a resource pool<br>
   *@param resourcePoolId the id of the resource pool
   */
  public void delete(long resourcePoolId);
}
