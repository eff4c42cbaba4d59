/*
 * Maps between VmDatastoreDTO records and Hibernate Vinodedatastore entities, each of which links
 * one Node to one Datastore under a composite key made of a node id and a datastore id. Create
 * converts the DTO and fails if either referenced entity is missing. It then persists the entity,
 * flushes, adds the new link to the Vinodedatastores sets of its Datastore and its Node, and
 * merges each of them. Read, update and delete first load the entity through find, which throws
 * XSBVmDatastoreRecordDoesNotExistException when no row matches. Lookup and removal by name are
 * not supported.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Datastore;
import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Vinodedatastore;
import com.seldevel.ecx.persistence.hibernate.entities.VinodedatastorePK;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.VmDatastoreDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBVmDatastoreRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.VmDatastoreDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements VmDatastoreDAO interface. It is the Hibernate implementation. A dao class is generally
 * organized with an interface and an implementation class.
 */

@Repository
@Scope("prototype")
public class VinodeDatastoreDAOImpl extends HibernateDaoImpl implements VmDatastoreDAO {
    /**
     * Class name passed as the first argument of every not-found log message built in this class.
     */
    private String className = VinodeDatastoreDAOImpl.class.getName();
    @Autowired
    private MessageProcess messageProcess;
    @Override
    public final VmDatastoreDTO.VmDatastoreKey create(VmDatastoreDTO inDTO){
    	return createX(inDTO);
    }
    
    @Transactional
    private VmDatastoreDTO.VmDatastoreKey createX(VmDatastoreDTO inDTO) {
    	// convertFromDTO throws before anything is persisted if the datastore or the node does not
    	// exist.
    	Vinodedatastore vinodeDatastore = convertFromDTO(inDTO);
    	persist(vinodeDatastore);
    	//flush the current session before building the cross references
    	flushCurrentSession();
    	//add the new Vinodedatastore to the set of its Datastore
       	Set<Vinodedatastore> vinodeDatastoresInDatastore = vinodeDatastore.getDatastoreId().getVinodedatastores();
       	// A Datastore whose set was never initialised gets a new empty set, so the add below
       	// cannot fail on null; the same guard is repeated for the Node.
       	if (vinodeDatastoresInDatastore == null) {
       		vinodeDatastoresInDatastore = new HashSet<Vinodedatastore>();
       	}
       	vinodeDatastoresInDatastore.add(vinodeDatastore);
       	vinodeDatastore.getDatastoreId().setVinodedatastores(vinodeDatastoresInDatastore);
       	// Merge passes the Datastore back through the session with its set now holding the new
       	// link.
       	merge(vinodeDatastore.getDatastoreId());
       	//same thing for Node object
       	Set<Vinodedatastore> vinodeDatastores = vinodeDatastore.getNodeId().getVinodedatastores();
       	if (vinodeDatastores == null) {
       		vinodeDatastores = new HashSet<Vinodedatastore>();
       	}
       	vinodeDatastores.add(vinodeDatastore);
       	vinodeDatastore.getNodeId().setVinodedatastores(vinodeDatastores);
       	merge(vinodeDatastore.getNodeId());
    	// The key is rebuilt from the entity's composite id, so it holds the same node and
    	// datastore ids that the caller supplied in the DTO.
    	return convertKey(vinodeDatastore.getId());
    }
    
    @Override
    public void update(VmDatastoreDTO inDTO) {
    	updateX(inDTO);
    }

    @Transactional
    private void updateX(VmDatastoreDTO inDTO) {
    	// Update cannot change the key, the creation time or the linked node and datastore. find
    	// locates the row by the key, and exchangeFromDTO copies only comment, creator, flags,
    	// name and type.
    	Vinodedatastore vinodeDatastore = find(convertKey(inDTO.getVmDatastoreId()));
    	exchangeFromDTO(vinodeDatastore, inDTO);
    	merge(vinodeDatastore);
    }

  
    /**
     * Fetch a record using the mapped key into the database. Throws
     * XSBVmDatastoreRecordDoesNotExistException if no such record exists in the table.
     */
    @Override
    public VmDatastoreDTO read(VmDatastoreDTO.VmDatastoreKey id) {
    	// A missing key throws from find before convertToDTO runs, so read never returns null.
    	return convertToDTO(find(convertKey(id)));
    }
    @Override
    public VmDatastoreDTO readByName(String name) {
    	// Always throws; records are addressed only by their node and datastore key pair.
    	throw new XSBNotSupportedException();
    }

    /**
     * Delete a vinodeDatastore. Throws XSBVmDatastoreRecordDoesNotExistException if the object does not exist.
     */
    @Override
    public void delete(VmDatastoreDTO.VmDatastoreKey id) {
    	deleteVinodedatastore(find(convertKey(id)));
    }
    
    public void deleteByName(String name) {
    	throw new XSBNotSupportedException();
    }
    
    @Transactional
	private void deleteVinodedatastore(Vinodedatastore vinodedatastore) {
    	//clean up all references to this object
    	vinodedatastore.getDatastoreId().getVinodedatastores().remove(vinodedatastore);
    	merge(vinodedatastore.getDatastoreId());
    	vinodedatastore.getNodeId().getVinodedatastores().remove(vinodedatastore);
    	merge(vinodedatastore.getNodeId());
    	// The entity is removed only after both parent sets have dropped it and have been merged.
    	remove(vinodedatastore);
	}

    public List<VmDatastoreDTO> listAll() {
    	List<VmDatastoreDTO> outDTOs = new ArrayList<VmDatastoreDTO>();
    	// Each entity is converted one by one; an empty table yields an empty list.
    	List<Vinodedatastore> vinodedatastores = Vinodedatastore.findAllVinodedatastores(currentSession());
    	for ( Vinodedatastore vinodedatastore : vinodedatastores) {
    		outDTOs.add(convertToDTO(vinodedatastore));
    	}
    	return outDTOs;
    }
    public final Vinodedatastore convertFromDTO(VmDatastoreDTO inDTO) {
    	VinodedatastorePK vinodeDatastorePK = convertKey(inDTO.getVmDatastoreId());
    	Vinodedatastore vinodeDatastore = new Vinodedatastore();
    	vinodeDatastore.setId(vinodeDatastorePK);
       	// The datastore is resolved before the node, so when both are missing the datastore error
       	// is the one reported.
       	Datastore datastore = DatastoreDAOImpl.findDatastore(currentSession(), vinodeDatastorePK.getDatastoreId());
       	if (datastore == null) {
    		throw new XSBVmDatastoreRecordDoesNotExistException(messageProcess.log(5, LogMessages.JPADAO_DATASTORE_NOT_EXIST_FOR_ID.name(), new Object[] {className, vinodeDatastorePK.getDatastoreId()}));
        }
    	vinodeDatastore.setDatastoreId(datastore);
    	Node viNode = Node.findNode(currentSession(), vinodeDatastorePK.getNodeId());
       	if (viNode == null) {
    		throw new XSBVmDatastoreRecordDoesNotExistException(messageProcess.log(5, LogMessages.JPADAO_NODE_NOT_EXIST_FOR_ID.name(), new Object[] {className, vinodeDatastorePK.getNodeId()}));
        }
    	vinodeDatastore.setNodeId(viNode);
    	// The remaining fields come from exchangeFromDTO, so the creation time is not taken from
    	// the DTO.
    	exchangeFromDTO(vinodeDatastore, inDTO);
    	return vinodeDatastore;
    }

    public static VmDatastoreDTO convertToDTO(Vinodedatastore vinodeDatastore) {
    	VmDatastoreDTO outDTO = new VmDatastoreDTO();
    	outDTO.setComment(vinodeDatastore.getComment());
    	outDTO.setCreationTime(vinodeDatastore.getCreationTime());
    	outDTO.setCreatorId(vinodeDatastore.getCreatorId());
    	outDTO.setFlags(vinodeDatastore.getFlags());
    	outDTO.setName(vinodeDatastore.getViNodeDatastoreName());
    	// Both names are read through the linked Datastore and Node, so neither reference may be
    	// null.
    	outDTO.setDatastoreName(vinodeDatastore.getDatastoreId().getDatastoreName());
    	outDTO.setvinodeName(vinodeDatastore.getNodeId().getNodeName());
    	outDTO.setDatastoreId(vinodeDatastore.getId().getDatastoreId());
    	outDTO.setNodeId(vinodeDatastore.getId().getNodeId());
    	// The DTO id is always 0; identity travels in the node id and datastore id set above. For
    	// example, an entity keyed by node 7 and datastore 3 yields nodeId 7, datastoreId 3 and id
    	// 0.
    	outDTO.setId(0L);
    	outDTO.setType(vinodeDatastore.getType());
    	return outDTO;
    }
    
    /**
     * Caution: Does not do any referential validation.
     */
    public static void exchangeFromDTO(Vinodedatastore vinodeDatastore, VmDatastoreDTO inDTO) {
    	vinodeDatastore.setComment(inDTO.getComment());
    	vinodeDatastore.setCreatorId(inDTO.getCreatorId());
    	vinodeDatastore.setFlags(inDTO.getFlags());
    	vinodeDatastore.setViNodeDatastoreName(inDTO.getName());
    	vinodeDatastore.setType(inDTO.getType());
    }
    /**
     * Both convertKey overloads pass the node id first and the datastore id second, so a round
     * trip leaves the pair unchanged.
     */
    public static VmDatastoreDTO.VmDatastoreKey convertKey(VinodedatastorePK nsid) {
    	return new VmDatastoreDTO.VmDatastoreKey(nsid.getNodeId(), nsid.getDatastoreId());
    }
    public static VinodedatastorePK convertKey(VmDatastoreDTO.VmDatastoreKey vinodeDatastoreId) {
    	return new VinodedatastorePK(vinodeDatastoreId.getNodeId(), vinodeDatastoreId.getDatastoreId());
    }
    
	@Transactional
	private Vinodedatastore find(VinodedatastorePK id) {
        Vinodedatastore vinodedatastore = Vinodedatastore.findVinodedatastore(currentSession(), id);
        // A null lookup result becomes an exception whose message carries the class name, the node
        // id and the datastore id.
        if (vinodedatastore == null) {
        	throw new XSBVmDatastoreRecordDoesNotExistException(messageProcess.log(5, LogMessages.JPADAO_VINODEDATASTORE_NOT_EXIST_FOR_ID.name(), new Object[] {className, id.getNodeId(), id.getDatastoreId()}));
        }
        return vinodedatastore;
	}
	
	public long getLastChangeTime() {
		//last change time is not tracked
		return 0;
	}
}
