/*
 * Maps resource pools between ResourcePoolDTO and the Policy entity stored through Hibernate, and
 * offers create, list, read, update and delete by id or by name. A pool's resource entries live
 * inside the entity's properties string as JSON under the "resources" key: convertToDTO turns each
 * stored map into a PoolEntityDTO, while convertFromDTO and exchangeFromResourcePoolDTO write the
 * DTO's list back. Failed lookups log a message through the injected MessageProcess and throw
 * XSBRecordDoesNotExistException. An update checks that a changed name is free before copying the
 * fields and merging.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.persistence.dao.ResourcePoolSQLDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.DTOType;
import com.syncsort.dp.xsb.persistence.dto.PoolEntityDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA DAO implementation class that implements methods related to
 * resource pool DTOs
 *
 */
@Repository
@Scope("prototype")
public class ResourcePoolSQLDAOImpl extends HibernateDaoImpl implements ResourcePoolSQLDAO
{
  /**
   * Key under which the resource list is stored in the serialized properties; both directions of
   * conversion must use the same key.
   */
  private final static String PROP_KEY_RESOURCES = "resources";
  /**
   * Passed as the first argument of every logged message so the log names this class.
   */
  private String className = ResourcePoolSQLDAOImpl.class.getName();

  @Autowired
  private MessageProcess messageProcess;

  /**
   * Copies the scalar fields, then rebuilds the resource list from the properties JSON. Each
   * stored entry must be a map with "path", "include" and "metadata". "include" is unboxed to
   * boolean, so a missing or null value throws NullPointerException, and wrongly typed values
   * throw ClassCastException.
   */
  static ResourcePoolDTO convertToDTO( Policy resourcePool )
  {
    ResourcePoolDTO outDTO = new ResourcePoolDTO();
    outDTO.setComment( resourcePool.getComment() );
    outDTO.setCreationTime( resourcePool.getCreationTime() );
    outDTO.setCreatorId(resourcePool.getCreatorId());
    outDTO.setFlags( resourcePool.getFlags() );
    outDTO.setResourcePoolName( resourcePool.getPolicyName() );
    outDTO.setId( resourcePool.getPolicyId() );
    outDTO.setType( resourcePool.getType() );

    ResourceProperties resProps = ResourceProperties.deserializeFromJSONString( resourcePool.getProperties() );
    List resources = null;
    List resourcesData = (List)resProps.getProperty(PROP_KEY_RESOURCES);
    if ( resourcesData != null )
    {
      resources = new ArrayList();
      for ( Iterator it = resourcesData.iterator(); it.hasNext(); )
      {
        Map data = (Map)it.next();
        Map metadata = (Map)data.get( "metadata" );
        boolean include = (Boolean)data.get( "include" );
        String path = (String)data.get( "path" );

        resources.add( new PoolEntityDTO( path, include, metadata ) );
      }
    }
    else
    {
      // Collections.emptyList is immutable, so a caller that adds to the DTO's list in this case
      // gets UnsupportedOperationException.
      resources = Collections.emptyList();
    }
    outDTO.setResources(resources);

    return outDTO;
  }

  /**
   * Builds a new entity with no id or creation time. Its properties are replaced wholesale by a
   * JSON object holding only the resources key, and a null list is stored as an empty one.
   */
  public final Policy convertFromDTO(ResourcePoolDTO inDTO) {
    Policy resourcePool = new Policy();
    resourcePool.setComment(inDTO.getComment());
    resourcePool.setCreatorId(inDTO.getCreatorId());
    resourcePool.setFlags(inDTO.getFlags());
    resourcePool.setPolicyName(inDTO.getResourcePoolName());
    resourcePool.setType( inDTO.getType() );

    List resources = inDTO.getResources();
    if ( null == resources )
    {
      resources = Collections.emptyList();
    }

    ResourceProperties resProps = new ResourceProperties();
    resProps.setProperty( PROP_KEY_RESOURCES, resources );
    resourcePool.setProperties( resProps.serializeAsJSON() );

    return resourcePool;
  }

  @Transactional
  private Long createX(ResourcePoolDTO inDTO) {
    // Flushing sends the insert now, so database errors surface in this call instead of later at
    // commit.
    Policy resourcePool = convertFromDTO(inDTO);
    persist(resourcePool);
    flushCurrentSession();
    return resourcePool.getPolicyId();
  }

  @Override
  public final Long create(ResourcePoolDTO inDTO) {
    return createX(inDTO);
  }

  /**
   * Loads every Policy through the current session and converts each one; an empty table yields an
   * empty list.
   */
  public final List<ResourcePoolDTO> listAll() {
    List<ResourcePoolDTO> resourcePoolDTOs = new ArrayList<>();
    List<Policy> resourcePools = Policy.findAllPolicys(currentSession());
    for ( Policy resourcePool : resourcePools ) {
      ResourcePoolDTO resourcePoolDTO = convertToDTO(resourcePool);
            resourcePoolDTOs.add(resourcePoolDTO);
        }
        return resourcePoolDTOs;
    }

    @Transactional
    private Policy find(long id) {
        // A miss logs at level 5 and throws with the type set to RESOURCEPOOL, so callers can tell
        // which kind of record was absent.
        Policy resourcePool = Policy.findPolicy(currentSession(), id);
        if (resourcePool == null) {
            String message = messageProcess.log(5,
                    LogMessages.JPADAO_RESOURCEPOOL_NOT_EXIST_FOR_ID.name(),
                    new Object[]{className, id});
            XSBRecordDoesNotExistException exc =
                    new XSBRecordDoesNotExistException(message);
            exc.setType(DTOType.RESOURCEPOOL);
            throw exc;
        } else
            return resourcePool;
    }

    /**
     * Runs the same named query as findResourcePoolByName, but the exception thrown on a miss
     * carries no DTOType.
     */
    private Policy findByName(String name) {

        List<Policy> resourcePools = createNamedQuery("Policy.findByPolicyName", Policy.class).setParameter(
                "resourcePoolName", name).getResultList();
        if (resourcePools.isEmpty()) {
            String message = messageProcess.log(5,
                    LogMessages.JPADAO_RESOURCEPOOL_NOT_EXIST_FOR_NAME.name(),
                    new Object[]{className, name});
            throw new XSBRecordDoesNotExistException(message);
        } else
            return resourcePools.get( 0 );
    }


    @Override
    public final ResourcePoolDTO read(Long id) {
        // The exception thrown here has a type but no message.
        Policy resourcePool = Policy.findPolicy(currentSession(), id);
        if (resourcePool == null) {
            XSBRecordDoesNotExistException e = new XSBRecordDoesNotExistException();
            e.setType( DTOType.RESOURCEPOOL);
            throw e;
        }
        return convertToDTO(resourcePool);
    }

  @Override
  public final ResourcePoolDTO readByName( String name )
  {
    Policy resourcePool = findByName( name );
    return convertToDTO( resourcePool );
  }

  @Transactional
  private void deleteResourcePool(Policy resourcePool) {
    remove( resourcePool );
  }

    /**
     * find throws for an unknown id before anything is removed.
     */
    @Override
    @Transactional
    public final void delete(Long id) {
        Policy resourcePool = find(id);
        deleteResourcePool(resourcePool);
    }

  /**
   * When several pools match the name, the first result is returned.
   */
  private Policy findResourcePoolByName( String name )
  {
    List<Policy> resourcePools = createNamedQuery("Policy.findByPolicyName", Policy.class).setParameter(
            "resourcePoolName", name).getResultList();
    if (resourcePools.isEmpty()) {
      String message = messageProcess.log(5,
              LogMessages.JPADAO_RESOURCEPOOL_NOT_EXIST_FOR_NAME.name(),
              new Object[]{className, name});
      XSBRecordDoesNotExistException exc =
              new XSBRecordDoesNotExistException(message);
      exc.setType(DTOType.RESOURCEPOOL);
      throw exc;
    }
    else return resourcePools.get( 0 );
  }

  @Transactional
  public final void deleteByName( String name )
  {
    Policy resourcePool = findResourcePoolByName( name );
    deleteResourcePool( resourcePool );
  }

  @Override
  public final void update( ResourcePoolDTO inDTO ) {
    updateX( inDTO );
  }

	/**
	 * This check is performed on a name change.
	 */
	private void verifyThatResourcePoolDoesNotExist( String resourcePoolName ) {
		// Relies on the lookup throwing. A hit falls through and throws a duplicate-record
		// exception, while a miss is caught below and the method returns normally.
		try 
		{
			findResourcePoolByName( resourcePoolName );
			//if we find a match, then we have to throw a 
			//duplicate record error
			String message = messageProcess.log( 5,
					LogMessages.JPADAO_DUPLICATE_RESOURCEPOOL.name(),
					new Object[]{ className, resourcePoolName } );
			XSBDuplicateRecordException exc =
					new XSBDuplicateRecordException( message );
			exc.setType( DTOType.RESOURCEPOOL);
			throw exc;
		} 
		catch ( XSBRecordDoesNotExistException ex ) {
			// no pool with this name, so the name is free
		}
	}	

	/**
	 * Copies the DTO fields onto an already loaded entity; the id and creation time are left
	 * alone.
	 */
	private void exchangeFromResourcePoolDTO( 
			Policy resourcePool, ResourcePoolDTO inDTO )
	{
		resourcePool.setComment( inDTO.getComment() );
		resourcePool.setCreatorId(inDTO.getCreatorId());
		resourcePool.setFlags( inDTO.getFlags() );
        resourcePool.setType( inDTO.getType() );
		resourcePool.setPolicyName( inDTO.getResourcePoolName() );

    List resources = inDTO.getResources();
    // A null list leaves the stored resources unchanged. Otherwise the existing JSON is parsed
    // first, so any other property keys survive and only "resources" is replaced.
    if ( null != resources )
    {
      ResourceProperties resProps = ResourceProperties.deserializeFromJSONString( resourcePool.getProperties() );
      resProps.setProperty( PROP_KEY_RESOURCES, resources );
      resourcePool.setProperties( resProps.serializeAsJSON() );
    }
  }

  @Transactional
  private void updateX( ResourcePoolDTO inDTO ) {
    Policy resourcePool = find( inDTO.getId() );
    String origResourcePoolName = resourcePool.getPolicyName();
    String incomingResourcePoolName = inDTO.getResourcePoolName();
    // The comparison ignores case: renaming "Pool" to "POOL" skips the duplicate check, while
    // renaming "Pool" to "Other" fails if a pool named "Other" already exists.
    if ( !origResourcePoolName.equalsIgnoreCase( incomingResourcePoolName ) )
    {
      verifyThatResourcePoolDoesNotExist( incomingResourcePoolName );
    }

		exchangeFromResourcePoolDTO( resourcePool, inDTO );
		// Merge writes the updated entity back to the persistence context.
		merge( resourcePool );
	}	
  /**
   * Always returns 0, whatever is stored.
   */
  public long getLastChangeTime() {
    return 0;
  }

}
