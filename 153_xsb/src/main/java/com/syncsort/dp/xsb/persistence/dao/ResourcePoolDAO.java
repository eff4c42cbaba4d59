/*
 * Contract for ResourcePoolDTO records that declares two parallel sets of calls. The first is
 * plain CRUD: create, read, update and delete. The second uses pool names: addResourcePool,
 * getResourcePool, updateResourcePool and deleteResourcePool. It also declares paged and criteria
 * searches, a bulk delete by criteria, lists of sortable and updatable field names, and an
 * aggregate query.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.AggregationDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolSearchCriteria;
import java.util.List;

public interface ResourcePoolDAO {

    Long create(ResourcePoolDTO inDTO);

    List<ResourcePoolDTO> listAll();

    ResourcePoolDTO read(Long id);

    ResourcePoolDTO readByName(String name);

    void delete(Long id);

    void deleteByName(String name);

    void update(ResourcePoolDTO inDTO);

    long getLastChangeTime();

    /**
     * Returns a primitive long count, unlike DatastoreDAO.getObjectCount, which returns a boxed
     * Long.
     */
    long getTotalResourcePoolCount();

    /**
     * Takes a long start position alongside the criteria; searchResourcePools takes the criteria
     * alone.
     */
    List<ResourcePoolDTO> executeSearch(ResourcePoolSearchCriteria searchCriteria, long startPos);

    /**
     * Overloads delete by parameter type: this one takes criteria and returns a long, while
     * delete(Long) returns nothing.
     */
    long delete(ResourcePoolSearchCriteria searchCriteria);

    /**
     * addResourcePool returns a Long, while createResourcePool, which takes the same DTO, returns
     * an Object.
     */
    Long addResourcePool(ResourcePoolDTO resourcePoolDTO);

    Object createResourcePool(ResourcePoolDTO resourcePoolDTO);

    ResourcePoolDTO getResourcePool(Long resourcePoolId);

    void deleteResourcePool(Long resourcePoolId);

    /**
     * Takes the id apart from the DTO and returns a ResourcePoolDTO, while update takes the DTO
     * alone and returns nothing.
     */
    ResourcePoolDTO updateResourcePool(Long resourcePoolId, ResourcePoolDTO resourcePoolDTO);

    List<ResourcePoolDTO> searchResourcePools(ResourcePoolSearchCriteria searchCriteria);

    /**
     * Both this method and listResourcePoolUpdateFields return plain field-name strings, not typed
     * descriptors.
     */
    List<String> listResourcePoolSortFields();

    List<String> listResourcePoolUpdateFields();

    /**
     * Takes the filter, grouping, operation and sort as strings, and paging as boxed Long skip and
     * record counts; the result comes back as one AggregationDTO.
     */
    AggregationDTO aggregate(String filter, String group, String op, String sort, Long skipCount, Long recordCount);
}
