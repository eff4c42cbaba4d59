/*
 * Maps node-to-LUN link records between NodeLunDTO transfer objects and Nodelun entities, which
 * are addressed by a composite key of node id and LUN id. Every keyed operation converts the DTO
 * key with convertKey and loads through find, which logs and throws when no row matches. Create
 * resolves the node and LUN, persists and flushes the link, then adds it to the link sets of both
 * parents and merges them. Delete does the reverse: it drops the link from both sets and merges
 * the parents before removing the link itself. The two list methods walk a parent's link set to
 * reach the other side.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Lun;
import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Nodelun;
import com.seldevel.ecx.persistence.hibernate.entities.NodelunPK;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.NodeLunDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBLunRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBNodeLunRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBNodeRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dto.LunDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeLunDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeLunDTO.NodeLunKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Nodelun DAO implementation
 */
@Repository
@Scope("prototype")
public class NodeLunDAOImpl extends HibernateDaoImpl implements NodeLunDAO {

	/**
	 * Passed as the first message argument in each not-found log, so messages name this class.
	 */
	private String className = NodeLunDAOImpl.class.getName();
	@Autowired
	private MessageProcess messageProcess;
	/**
	 * Used only by listNodesForLun, which builds each node DTO through this DAO's read.
	 */
	@Autowired
	private NodeDAOImpl nodeDAOImpl;
	
	public NodeLunDAOImpl() {
		super();
	}
	
	
	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.NodeLunDAO#create(com.syncsort.dp.xsb.persistence.dto.NodeLunDTO)
	 */
	@Override
	public NodeLunKey create(NodeLunDTO inDTO) {
		return createX(inDTO);
	}
	
	/**
	 * Both the node and the LUN must already exist, or convertFromDTO throws before anything is
	 * persisted. The key returned is rebuilt from the entity's composite id, so it holds the same
	 * node and LUN ids as the input key.
	 */
	@Transactional
	private NodeLunKey createX(NodeLunDTO inDTO) {
        Nodelun nl = convertFromDTO(inDTO);
		persist(nl);
		
		flushCurrentSession();
        
		// keep both sides of the node/lun association in sync
		Set<Nodelun> nodelunSet = nl.getNodeId().getNodeluns();
    	// A parent with no link set yet gets a new one, so the first link for a node or LUN is
    	// still recorded on that side.
    	if(nodelunSet == null) {
    		nodelunSet = new HashSet<Nodelun>();
    	}
    	nodelunSet.add(nl);
    	nl.getNodeId().setNodeluns(nodelunSet);
    	
		// The node is merged before the LUN side is touched, so the two parents are written one
		// after the other.
		merge(nl.getNodeId());
		
		Set<Nodelun> lunnodeSet = nl.getLunId().getNodeluns();
    	if(lunnodeSet == null) {
    		lunnodeSet = new HashSet<Nodelun>();
    	}
    	lunnodeSet.add(nl);
    	nl.getLunId().setNodeluns(lunnodeSet);
    	
		merge(nl.getLunId());

        return convertKey(nl.getId());
	}
	
	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.NodeLunDAO#update(com.syncsort.dp.xsb.persistence.dto.NodeLunDTO)
	 */
	@Override
	public void update(NodeLunDTO inDTO) {
		updateX(inDTO);
	}
	
	/**
	 * The link must already exist, or find throws. Only the fields copied by exchangeFromDTO
	 * change, so the creation time and the composite key stay as they were.
	 */
	@Transactional
	private void updateX(NodeLunDTO inDTO) {
		Nodelun nl = find(convertKey(inDTO.getNodeLunId()));
		exchangeFromDTO(nl, inDTO);
		merge(nl);
	}
	
	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.NodeLunDAO#read(com.syncsort.dp.xsb.persistence.dto.NodeLunDTO.NodeLunKey)
	 */
	@Override
	public NodeLunDTO read(NodeLunKey id) {
		Nodelun nl = find(convertKey(id));
		return convertToDTO(nl);
	}

	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.NodeLunDAO#readByName(java.lang.String)
	 */
	@Override
	public final NodeLunDTO readByName(String name) {
		// Links have no lookup by name, so this always throws XSBNotSupportedException.
		throw new XSBNotSupportedException();
	}

	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.NodeLunDAO#delete(com.syncsort.dp.xsb.persistence.dto.NodeLunDTO.NodeLunKey)
	 */
	@Override
	public void delete(NodeLunKey id) {
		Nodelun nodelun = find(convertKey(id));
		deleteNodeLun(nodelun);
	}

	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.NodeLunDAO#deleteByName(java.lang.String)
	 */
	@Override
	public final void deleteByName(String name) {
		throw new XSBNotSupportedException();
	}

	/**
	 * delete nodelun, also delete node> nodeluns list and lun> nodeluns list record for the nodelun.
	 * 
	 * @param nl Nodelun
	 */
	@Transactional
	private void deleteNodeLun(Nodelun nl) { 
		// The link leaves the node's set and the LUN's set, and both parents are merged, before
		// the link row itself is removed. That way neither parent still references the link when
		// it goes.
		nl.getNodeId().getNodeluns().remove(nl);
		merge(nl.getNodeId());
		
		nl.getLunId().getNodeluns().remove(nl);
		merge(nl.getLunId());
		
		remove(nl);
	}

	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.NodeLunDAO#listAll()
	 */
	@Override
	public List<NodeLunDTO> listAll() {
		List<NodeLunDTO> outDTOs = new ArrayList<NodeLunDTO>();
    	// The result has one DTO per stored link, in the order the query returns them. With no
    	// links it is an empty list.
    	List<Nodelun> nls = Nodelun.findAllNodeluns(currentSession());
    	Iterator<Nodelun> it = nls.iterator();
    	while (it.hasNext()) {
			Nodelun nl = it.next();
			NodeLunDTO outDTO = convertToDTO(nl);
			outDTOs.add(outDTO);
		}
    	return outDTOs;
	}

	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.NodeLunDAO#listNodesForLun(java.lang.Long)
	 */
	@Override
	public List<NodeDTO> listNodesForLun(Long lunId) {
		List<NodeDTO> out = new ArrayList<NodeDTO>();

    	// An unknown LUN id is logged at level 5 and raised as XSBLunRecordDoesNotExistException.
    	// A LUN with no links yields an empty list.
    	Lun lun = Lun.findLun(currentSession(), lunId);
		
		if (lun == null) {
    		String message = messageProcess.log(5, 
    				LogMessages.JPADAO_LUN_NOT_EXIST_FOR_ID.name(), new Object[] {className, lunId});
        	throw new XSBLunRecordDoesNotExistException(message);
        }
    	Set<Nodelun> nodelunSet = lun.getNodeluns();
    	if(!nodelunSet.isEmpty()) {
    		for (Nodelun nodelun : nodelunSet) { 
    			// Each node costs one more lookup through nodeDAOImpl.read, and the list follows
    			// the set's iteration order.
    			NodeDTO nodeDTO = nodeDAOImpl.read(nodelun.getNodeId().getNodeId());
    			out.add(nodeDTO);
    		}
    	}
    	return out;
	}

	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.NodeLunDAO#listLunsForNode(java.lang.Long)
	 */
	@Override
	public List<LunDTO> listLunsForNode(Long nodeId) {
		List<LunDTO> outDTOs = new ArrayList<LunDTO>();
    	
		// The node side mirrors listNodesForLun, but each LUN is converted directly from the
		// linked entity with no second lookup.
		Node node = Node.findNode(currentSession(), nodeId);
    	if (node == null) {
    		String message = messageProcess.log(5, 
    				LogMessages.JPADAO_NODE_NOT_EXIST_FOR_ID.name(), new Object[] {className, nodeId});
        	throw new XSBNodeRecordDoesNotExistException(message);
        }
    	Set<Nodelun> nodelunSet = node.getNodeluns();
    	if(!nodelunSet.isEmpty()) {
    		for (Nodelun nodelun : nodelunSet) { 
    	        LunDTO outDTO = LunDAOImpl.convertToDTO(nodelun.getLunId());
        		outDTOs.add(outDTO);
    		}
    	}
        return outDTOs;
	}

	/**
	 * find Nodelun record based on NodelunPK
	 * 
	 * @param id NodelunPK
	 * @return Nodelun nl
	 */
    @Transactional
	private Nodelun find(NodelunPK id) {
		// Shared by read, update and delete, so each of them reports a missing link the same way.
		Nodelun nl = Nodelun.findNodelun(currentSession(), id);
    	if (nl == null) {
    		String message = messageProcess.log(5, 
    				LogMessages.JPADAO_NODELUN_NOT_EXIST_FOR_ID.name(), new Object[] {className, id});
        	throw new XSBNodeLunRecordDoesNotExistException(message);
        }
		return nl;
	}

	/**
     * Converts XSB DTO into a JPA entity.
     * @param inDTO NodeLunDTO
     * @return entity
     */
    public final Nodelun convertFromDTO(NodeLunDTO inDTO) {
    	NodelunPK nlid = convertKey(inDTO.getNodeLunId());
    	Nodelun nl = new Nodelun();
    	nl.setId(nlid);
    	
    	// The node is checked before the LUN. A key such as node 7 and LUN 3, where neither
    	// exists, reports the missing node only.
    	Node node = Node.findNode(currentSession(), nl.getId().getNodeId());
    	if (node == null) {
    		String message = messageProcess.log(5, 
    				LogMessages.JPADAO_NODE_NOT_EXIST_FOR_ID.name(), new Object[] {className, nlid.getNodeId()});
        	throw new XSBNodeRecordDoesNotExistException(message);
    	}
    	nl.setNodeId(node);
    	
    	Lun lun = Lun.findLun(currentSession(), nl.getId().getLunId());
    	if (lun == null) {
    		String message = messageProcess.log(5, 
    				LogMessages.JPADAO_LUN_NOT_EXIST_FOR_ID.name(), new Object[] {className, nlid.getLunId()});
        	throw new XSBLunRecordDoesNotExistException(message);
    	}
    	nl.setLunId(lun);
    	
    	// The creation time is not copied from the DTO here.
    	exchangeFromDTO(nl, inDTO);
    	
		return nl;
	}
    
    /**
     * Converts JPA entity to XSB DTO
     * @param nl entity
     * @return NodeLunDTO
     */
	public static NodeLunDTO convertToDTO(Nodelun nl) {
		NodeLunDTO outDTO = new NodeLunDTO();
		outDTO.setComment(nl.getComment());
		outDTO.setCreationTime(nl.getCreationTime());
		outDTO.setCreatorId(nl.getCreatorId());
		outDTO.setFlags(nl.getFlags());
		outDTO.setName(nl.getNodeLunName());
		
		//set nodelun key/composite id 
		outDTO.setNodeId(nl.getId().getNodeId());
		outDTO.setLunId(nl.getId().getLunId());
		// The DTO's own id is always 0 here, because the link's identity lives in its node id and
		// LUN id.
		outDTO.setId(0L);
		
		outDTO.setType(nl.getType());
		outDTO.setProperties(nl.getProperties());
		
		return outDTO;
	}
	
	/**
	 * Six fields are copied: comment, creator id, flags, name, type and properties. The creation
	 * time and keys are left untouched, which is what lets updateX keep them.
	 */
	public static void exchangeFromDTO(Nodelun nl, NodeLunDTO inDTO) {
		nl.setComment(inDTO.getComment());
		nl.setCreatorId(inDTO.getCreatorId());
		nl.setFlags(inDTO.getFlags());
		nl.setNodeLunName(inDTO.getName());
		nl.setType(inDTO.getType());
		nl.setProperties(inDTO.getProperties());
	}
	
	//helper methods
	/**
	 * convert JPA entity NodelunPK to XSB DTO NodeLunDTO NodeLunKey
	 * 
	 * @param nlid NodelunPK
	 * @return NodeLunDTO.NodeLunKey nlkey
	 */
	public static NodeLunKey convertKey( NodelunPK nlid ) {
    	// For example, a NodelunPK of node 7 and LUN 3 gives a key with nodeId 7 and lunId 3. The
    	// overload below turns it back into NodelunPK(7, 3).
    	NodeLunKey nlkey = new NodeLunDTO.NodeLunKey();
    	nlkey.setNodeId(nlid.getNodeId());
    	nlkey.setLunId(nlid.getLunId());
    	return nlkey;
	}
	
	/**
	 * convert XSB DTO NodeLunDTO NodeLunKey to JPA entity NodelunPK 
	 * 
	 * @param nlid NodeLunKey
	 * @return NodelunPK
	 */
	public static NodelunPK convertKey( NodeLunDTO.NodeLunKey nlid ) {
		return new NodelunPK(nlid.getNodeId(), nlid.getLunId());
	}

	@Override
	public long getLastChangeTime() {
		return 0;
	}
}
