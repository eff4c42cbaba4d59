/*
 * Maps Policy entities to resource pool DTOs and back, and answers ResourcePoolDAO calls through
 * the Hibernate session from HibernateDaoImpl. A pool's resource list is kept as a JSON string in
 * the entity's properties under one key: convertToDTO reads it, while convertFromDTO and
 * exchangeFromResourcePoolDTO write it. Reads and deletes look a pool up by id or name and raise
 * XSBRecordDoesNotExistException when it is absent. Updates load the entity, refuse a new name
 * that another pool holds, copy the DTO fields over and merge. searchResourcePools turns search
 * criteria into an HQL query, then filters by regex and pages the result in memory.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.AggregationDTO;
import com.syncsort.dp.xsb.persistence.dto.DTOType;
import com.syncsort.dp.xsb.persistence.dto.PoolEntityDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolSearchCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope gives each injection point its own DAO instance rather than one shared
 * singleton.
 */
@Repository
@Scope(value="prototype")
public class ResourcePoolDAOImpl extends HibernateDaoImpl implements ResourcePoolDAO {

	/**
	 * Key of the resource list inside the serialized properties; the read path in convertToDTO and
	 * both write paths must use the same key or stored resources are lost.
	 */
	private static final String  PROP_KEY_RESOURCES  = "resources" ;
	
    /**
     * Formats and logs the not-found and duplicate messages that become exception texts.
     */
    @Autowired
    private MessageProcess messageProcess;
    
    /**
     * Passed as the first message argument so logged messages name this class.
     */
    private String className = ResourcePoolDAOImpl.class.getName();
    
	/**
	 * Convert from Policy to ResourcePoolDTO
	 */	
	static ResourcePoolDTO convertToDTO ( Policy resourcePool )
	{	
		// Pool id and name come from the Policy's id and name columns; the remaining scalar fields
		// copy across unchanged.
		final ResourcePoolDTO  outDTO  =  new ResourcePoolDTO () ;

		outDTO.setComment ( resourcePool.getComment() ) ;
		outDTO.setCreationTime ( resourcePool.getCreationTime() ) ;
		outDTO.setCreatorId ( resourcePool.getCreatorId() ) ;
		outDTO.setFlags ( resourcePool.getFlags() ) ;
		outDTO.setResourcePoolName ( resourcePool.getPolicyName() ) ;
		outDTO.setId ( resourcePool.getPolicyId() ) ;

		outDTO.setType( resourcePool.getType() ) ;
		
		// The resource list is not a column of its own but a JSON-encoded entry in the properties
		// string.
		ResourceProperties  resProps  =  ResourceProperties.deserializeFromJSONString( resourcePool.getProperties() ) ;
		
		List<PoolEntityDTO>  resources ;
		
		// After deserialization each resource is a plain map, not a PoolEntityDTO, so it is
		// rebuilt field by field below.
		List<Map<String, Object>> rawdata = (List<Map<String,Object>>) resProps.getProperty( PROP_KEY_RESOURCES ) ;
		
		// A pool whose properties have no resources entry gets an empty list, so callers never see
		// null resources.
		if ( rawdata != null )
		{
			resources = new ArrayList<PoolEntityDTO>() ;
			
			Map<String, Object>  metadata ;
			boolean  include ;
			String path ;
			
			for ( Map<String, Object> data : rawdata )
			{
				metadata  =  (Map<String, Object>)  data.get( "metadata" ) ;
				// Unboxing means each entry must carry a boolean include value; a missing one
				// throws NullPointerException here.
				include  =  (boolean) data.get( "include" ) ;
				path  =  (String)  data.get( "path" ) ; 
				
				resources.add( new PoolEntityDTO ( path, include, metadata ) ) ;
			}
			
		} else {
			resources = Collections.emptyList() ;
		}
		
		outDTO.setResources( resources );

		return outDTO  ;
	}

	/**
	 * Exchange data from DTO (inDTO) into base Policy.
	 * 
	 * @param resourcePool
	 * @param inDTO
	 */
	private void exchangeFromResourcePoolDTO(Policy resourcePool,
			ResourcePoolDTO inDTO) 
	{
		// The id is not copied: the entity was loaded by that id and keeps it.
		resourcePool.setComment( inDTO.getComment() ) ;
		resourcePool.setCreatorId( inDTO.getCreatorId() ) ;
		resourcePool.setFlags( inDTO.getFlags() ) ;
		resourcePool.setType( inDTO.getType() ) ;
		resourcePool.setPolicyName( inDTO.getResourcePoolName() ) ;

		List<PoolEntityDTO>  resources = inDTO.getResources() ;
		
		// A null resource list in the DTO leaves the stored resources untouched, so an update can
		// change scalar fields without resending resources.
		if ( resources != null )
		{
			// Existing properties are read back first so that keys other than resources survive
			// the update.
			ResourceProperties  resProps  =  ResourceProperties.deserializeFromJSONString( resourcePool.getProperties() ) ;

			resProps.setProperty( PROP_KEY_RESOURCES, resources ) ;			
			
			resourcePool.setProperties( resProps.serializeAsJSON() ) ;
		}
	}

    /**
     * Convert DTO into resourcePool object, save into DB, and return its id value.
     */
    @Transactional
    private Long createX(ResourcePoolDTO inDTO) {
        // convertFromDTO ignores any id in the DTO, so the new row's id comes from persistence.
        Policy resourcePool = convertFromDTO(inDTO);
        this.persist(resourcePool);
        // Flushing sends the insert before the id is read and returned, so database errors surface
        // inside create.
        this.flushCurrentSession();
        return resourcePool.getPolicyId();
    }

    /**
     * Convert from ResourcePoolDTO to Policy.
     */
    public final Policy convertFromDTO(ResourcePoolDTO inDTO) {
        
        // Builds a fresh, unsaved entity; creation time and id are not taken from the DTO.
        Policy  resourcePool  =  new Policy() ;
        
        resourcePool.setComment ( inDTO.getComment() ) ;
        resourcePool.setCreatorId ( inDTO.getCreatorId() ) ;
        resourcePool.setFlags ( inDTO.getFlags() ) ;
        resourcePool.setPolicyName ( inDTO.getResourcePoolName() ) ;
        
        resourcePool.setType( inDTO.getType() ) ;
        
    	List<PoolEntityDTO>  resources  =  inDTO.getResources() ;

        // A null list is stored as an empty one, so every newly created pool's properties contain
        // a resources entry.
        if ( resources == null ) resources = Collections.emptyList() ;
        
    	// Starts from empty properties, unlike exchangeFromResourcePoolDTO, which merges into
    	// existing ones.
    	ResourceProperties  resProps  =  new ResourceProperties () ;
    	
    	resProps.setProperty( PROP_KEY_RESOURCES,  resources ) ;
    	
    	resourcePool.setProperties( resProps.serializeAsJSON() ) ;
    	
        return resourcePool;
    }

    /**
     * Create a new resource pool using the DTO 'inDTO' as input.
     * 
     * @param inDTO DTO representing the resource pool to be created.
     * @return Long object containing the ID of the newly created resource pool.
     */
    @Override
    public final Long create(ResourcePoolDTO inDTO) {
    	// All creation work is in createX; this public method only delegates.
    	return createX( inDTO ) ;
    }

    /**
     * Read all resource pool objects and return them as a list of DTOs.
     * 
     * @return list of ResourcePoolDTO objects for all resource pools.
     */
    @Override
    public final List<ResourcePoolDTO> listAll() {
        // Loads every pool at once and converts each; there is no paging or filtering here.
        List<Policy> resourcePools = Policy.findAllPolicys(currentSession());
        List<ResourcePoolDTO> resourcePoolDTOs = new ArrayList<>();        
        for (Policy resourcePool: resourcePools) {
            ResourcePoolDTO resourcePoolDTO = convertToDTO(resourcePool);
            resourcePoolDTOs.add(resourcePoolDTO);
        }
        return resourcePoolDTOs;
    }

	@Transactional
	private Policy find(long id)
	{
	    // Shared by delete and updateX; unlike read, it logs a message and puts it into the
	    // exception.
	    Policy resourcePool =
	    		Policy.findPolicy( currentSession(), id );
	    
        if ( resourcePool == null ) {
            String message = messageProcess.log(5, LogMessages.JPADAO_RESOURCEPOOL_NOT_EXIST_FOR_ID.name(),new Object[] {this.className, id});
            XSBRecordDoesNotExistException exc = new XSBRecordDoesNotExistException(message);
            exc.setType(DTOType.RESOURCEPOOL);
            throw exc;
        }
        
        return resourcePool;
    }

    private Policy findByName ( String name )
    {
		// If several pools share a name, the first row returned is used.
		final TypedQuery<Policy>  query  =  createNamedQuery("Policy.findByPolicyName", Policy.class );
		
		query.setParameter("policyName", name );
		
		List<Policy>  resourcePools  = query.getResultList() ;
		
		// This exception has no DTO type set, unlike the one from findResourcePoolByName.
		if ( resourcePools.isEmpty() ) {
            String message = messageProcess.log(5, LogMessages.JPADAO_RESOURCEPOOL_NOT_EXIST_FOR_NAME.name(),new Object[] {className, name});
            throw new XSBRecordDoesNotExistException(message); 
		}

		return resourcePools.get( 0 ) ;
    }
    
    /**
     * Read a ResourcePool by it's ID values
     */
    @Override
    public final ResourcePoolDTO read(Long id) {
            // An unknown id yields a typed exception without a message and without logging.
            final Policy  resourcePool  =  Policy.findPolicy( currentSession(), id ) ;
            if ( resourcePool == null ) {
                XSBRecordDoesNotExistException exc = new XSBRecordDoesNotExistException();
                exc.setType(DTOType.RESOURCEPOOL);
                throw exc;
            }
            return convertToDTO(resourcePool);
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public final ResourcePoolDTO readByName(String name) {
		final Policy  resourcePool  =  findByName( name ) ;
		return convertToDTO(resourcePool);
	}

	/**
	 * Remove the provided ResourcePool object from the database.
	 * 
	 * @param resourcePool Policy object to be removed.
	 */
	@SuppressWarnings("unused")
	@Transactional
	private void deleteResourcePool(Policy resourcePool)
    {
		// Removal goes through the session, so the entity must be managed, as it is when loaded by
		// find or findResourcePoolByName.
		remove( resourcePool ) ;
    }
    
    /**
     * Delete a ResourcePool identified by 'id'
     */
	@Transactional
    @Override
    public final void delete(Long id) {
            // Will throw an exception when ID does not exist in DB.
            Policy  resourcePool  =  find( id ) ;
            // find has already thrown for a missing id, so removal only runs on a loaded entity.
            deleteResourcePool( resourcePool ) ;
    }

	/**
	 * Search for a ResourcePool using the provided name.  Throw exception if
	 * not found.
	 * 
	 * @param name Name of the resource pool.
	 * @return Policy object for the resource pool.
	 */
	private Policy findResourcePoolByName(String name) {
		// Same lookup as findByName, but the thrown exception is typed as a resource pool.
		final TypedQuery<Policy>  query  =  createNamedQuery("Policy.findByPolicyName", Policy.class );
		query.setParameter("policyName", name );
		List<Policy> resourcePools = query.getResultList();

		if ( resourcePools.isEmpty() ) {
            String message = messageProcess.log(5,LogMessages.JPADAO_RESOURCEPOOL_NOT_EXIST_FOR_NAME.name(),new Object[] {className, name});
            XSBRecordDoesNotExistException exc = new XSBRecordDoesNotExistException(message);
            exc.setType(DTOType.RESOURCEPOOL);
            throw exc;
		}
		return resourcePools.get( 0 );
	}
    
    @Transactional
    @Override
    public final void deleteByName(String name)
    {
    	// An unknown name raises XSBRecordDoesNotExistException before anything is removed.
    	final Policy  resourcePool  =  findResourcePoolByName( name ) ;
		deleteResourcePool( resourcePool ) ;
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void update(ResourcePoolDTO inDTO) {
		// Delegates to updateX, which performs the load, name check and merge.
		updateX( inDTO ) ;
	}

	
	/**
	 * Issue an exception if the a resource pool already exists with the given name.
	 * 
	 * @param resourcePoolName Name of the resource pool.
	 */
	private void verifyThatResourcePoolDoesNotExist(String resourcePoolName)
	{
		// Uses the lookup's outcome as the test: a successful find means the name is taken, so a
		// duplicate exception is thrown.
		try {
			findResourcePoolByName( resourcePoolName ) ;
			
	        // Only reached when a pool with this name exists.
	        String message = messageProcess.log(5, LogMessages.JPADAO_DUPLICATE_RESOURCEPOOL.name(), new Object[] {className, resourcePoolName});
	        XSBDuplicateRecordException exc = new  XSBDuplicateRecordException(message);
            exc.setType(DTOType.RESOURCEPOOL);
			// The empty catch below absorbs only the not-found case, which means the name is free;
			// the lookup still logs its not-found message first.
			throw exc;
		} catch ( XSBRecordDoesNotExistException e ) {}
	}
	
	@Transactional
	private void updateX(ResourcePoolDTO inDTO)
	{
    	// A missing id throws here before any field is changed.
    	final Policy  resourcePool  =  find( inDTO.getId() ) ;

    	/**
    	 *  If a different name was given in the DTO which is already taken,
    	 *  throw an exception.
    	 */
    	String  origResourcePoolName  =  resourcePool.getPolicyName();
    	// A DTO without a name sets the entity's name to null when fields are copied.
    	String  incomingResourcePoolName  =  inDTO.getResourcePoolName();
    	
    	// Compared without case, so renaming "Pool" to "pool" skips the duplicate check, while
    	// renaming to a name another pool holds fails.
    	if ( !origResourcePoolName.equalsIgnoreCase( incomingResourcePoolName ) )
    	{
    		verifyThatResourcePoolDoesNotExist( incomingResourcePoolName ) ;
    	}

    	/**
    	 * Allow the changes to take.
    	 */
    	exchangeFromResourcePoolDTO( resourcePool, inDTO ) ;
        // Merge writes the changed fields of the loaded entity back to the database.
        merge( resourcePool ) ;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.ResourcePoolDAO#getLastChangeTime()
	 */
	@Override
	public long getLastChangeTime() {
		// Returns a constant.
		return 0;
	}

	/**
	 * (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.ResourcePoolDAO#getTotalResourcePoolCount()
	 */
	@Override
	public long getTotalResourcePoolCount() {
		// Returns a constant.
		return 0;
	}

	/**
	 * (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.ResourcePoolDAO#executeSearch(com.syncsort.dp.xsb.persistence.dto.ResourcePoolSearchCriteria, long)
	 */
	@Override
	public List<ResourcePoolDTO> executeSearch(
			ResourcePoolSearchCriteria searchCriteria, long startPos) {
		// Returns null.
		return null;
	}

	/**
	 * (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.ResourcePoolDAO#delete(com.syncsort.dp.xsb.persistence.dto.ResourcePoolSearchCriteria)
	 */
	@Override
	public long delete(ResourcePoolSearchCriteria searchCriteria) {
		// Returns 0.
		return 0;
	}

	/**
	 * Returns null.
	 */
	@Override
	public Long addResourcePool(ResourcePoolDTO resourcePoolDTO) {
		return null;
	}

	/**
	 * Returns null.
	 */
	@Override
	public Object createResourcePool(ResourcePoolDTO resourcePoolDTO) {
		return null;
	}

	/**
	 * Returns null.
	 */
	@Override
	public ResourcePoolDTO getResourcePool(Long resourcePoolId) {
		return null;
	}

	/**
	 * Has an empty body.
	 */
	@Override
	public void deleteResourcePool(Long resourcePoolId) {
	}

	/**
	 * Returns null.
	 */
	@Override
	public ResourcePoolDTO updateResourcePool(Long resourcePoolId, ResourcePoolDTO resourcePoolDTO) {
		return null;
	}

	/**
	 * Filters combine with AND: ids, then either an exact phrase or a name list, then the
	 * in-memory regex.
	 */
	@Override
    public List<ResourcePoolDTO> searchResourcePools(ResourcePoolSearchCriteria searchCriteria) {
        // Ids, exact names and name lists are matched in the query; a wildcard pattern (already a
        // regex) and the paging window are applied to the result.
        final String name = searchCriteria.isCaseSensitive() ? "p.policyName" : "lower(p.policyName)";
        // Exclusion switches the name list to the exclude list and flips the phrase and list
        // operators to not-equal and NOT IN.
        final boolean exclusion = searchCriteria.isExclusion();
        final List<String> names = exclusion ? searchCriteria.getExcludeResourcePoolList() : searchCriteria.getResourcePoolList();
        // An empty id list counts as no id filter, not as a filter that matches nothing.
        final boolean byIds = searchCriteria.getResourcePoolIdList() != null && !searchCriteria.getResourcePoolIdList().isEmpty();
        // An exact phrase takes precedence over a name list, and a pattern disables the name list.
        final boolean byPhrase = searchCriteria.getExactPhrase() != null;
        final boolean byNames = !byPhrase && searchCriteria.getMatchesPattern() == null && names != null && !names.isEmpty();
        // The always-true condition lets every filter below be appended with AND.
        final StringBuilder hql = new StringBuilder ("SELECT p FROM Policy p WHERE 1 = 1");
        if  (byIds) {
            hql.append (" AND p.policyId IN (:ids)");
        }
        if  (byPhrase) {
            hql.append (" AND ").append (name).append (exclusion ? " <> :phrase" : " = :phrase");
        } else if  (byNames) {
            hql.append (" AND ").append (name).append (exclusion ? " NOT IN (:names)" : " IN (:names)");
        }
        // sortOrder always returns at least the id column, so the ORDER BY clause is never empty.
        hql.append (" ORDER BY ").append (this.sortOrder (searchCriteria.getSortCriteria()));
        final TypedQuery<Policy> query = this.createQuery (hql.toString(), Policy.class);
        if  (byIds) {
            query.setParameter ("ids", searchCriteria.getResourcePoolIdList());
        }
        if  (byPhrase) {
            // Without case sensitivity the column is wrapped in lower(), so the bound value is
            // lower-cased to match.
            query.setParameter ("phrase", searchCriteria.isCaseSensitive() ? searchCriteria.getExactPhrase() : searchCriteria.getExactPhrase().toLowerCase());
        } else if  (byNames) {
            final List<String> values = new ArrayList<String>();
            for  (final String n : names) {
                // Each name is lower-cased for the same reason when the search ignores case.
                values.add (searchCriteria.isCaseSensitive() ? n : n.toLowerCase());
            }
            query.setParameter ("names", values);
        }
        final String pattern = searchCriteria.getMatchesPattern();
        // An empty pattern counts as no pattern; otherwise the pattern is compiled as a regex,
        // ignoring case unless the search is case-sensitive.
        final java.util.regex.Pattern regex = (pattern == null || pattern.isEmpty()) ? null
            : java.util.regex.Pattern.compile (pattern, searchCriteria.isCaseSensitive() ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE);
        final List<ResourcePoolDTO> resourcePoolDTOs = new ArrayList<ResourcePoolDTO>();
        for  (final Policy resourcePool : query.getResultList()) {
            // matches() needs the whole name to match, so "pool.*" keeps "pool7" but "ool" does
            // not. The regex keeps only matching names whether or not exclusion is set.
            if  (regex == null || regex.matcher (resourcePool.getPolicyName()).matches()) {
                resourcePoolDTOs.add (ResourcePoolDAOImpl.convertToDTO (resourcePool));
            }
        }
        // Every pool carries the number of matches before paging, the total the listing reports.
        for  (final ResourcePoolDTO resourcePoolDTO : resourcePoolDTOs) {
            // The total counts pools after the regex filter and before paging.
            resourcePoolDTO.setTotal (resourcePoolDTOs.size());
        }
        // The start is clamped between 0 and the match count. For example, 25 matches with start
        // 20 and count 10 give from 20 and to min(30, 25) = 25, which is five pools, each with
        // total 25.
        final int from = Math.min (Math.max (searchCriteria.getStartIndex(), 0), resourcePoolDTOs.size());
        // A request count of zero or less returns everything from the start index on.
        final int to = searchCriteria.getRequestCount() > 0 ? Math.min (from + searchCriteria.getRequestCount(), resourcePoolDTOs.size()) : resourcePoolDTOs.size();
        // Copied into a new list so the result is not a view backed by the full match list.
        return new ArrayList<ResourcePoolDTO> (resourcePoolDTOs.subList (from, to));
    }

    /**
     * The ORDER BY list for the sort criteria; only the name and id fields sort, the id breaks ties.
     */
    private String sortOrder (List<com.syncsort.dp.xsb.persistence.dto.SortCriteria> sortCriteria) {
        // For example, name DESCENDING produces "p.policyName DESC, p.policyId", and null criteria
        // produce just "p.policyId".
        final StringBuilder order = new StringBuilder();
        if  (sortCriteria != null) {
            for  (final com.syncsort.dp.xsb.persistence.dto.SortCriteria sort : sortCriteria) {
                // Fields other than name and id are skipped without error.
                final String field = "name".equals (sort.getFieldName()) ? "p.policyName"
                    : ("id".equals (sort.getFieldName()) ? "p.policyId" : null);
                if  (field != null) {
                    // Any sort order other than DESCENDING sorts ascending.
                    order.append (field).append (sort.getSortOrder() == com.syncsort.dp.xsb.persistence.dto.SortCriteria.SortOrderType.DESCENDING ? " DESC, " : " ASC, ");
                }
            }
        }
        // The id is always appended last, so pools with equal names keep a stable order between
        // pages.
        return order.append ("p.policyId").toString();
    }

	/**
	 * Returns null.
	 */
	@Override
	public List<String> listResourcePoolSortFields() {
		return null;
	}

	/**
	 * Returns null.
	 */
	@Override
	public List<String> listResourcePoolUpdateFields() {
		return null;
	}

	/**
	 * Returns null.
	 */
	@Override
	public AggregationDTO aggregate(String filter, String group, String op, String sort, Long skipCount,
			Long recordCount) {
		return null;
	}

}
