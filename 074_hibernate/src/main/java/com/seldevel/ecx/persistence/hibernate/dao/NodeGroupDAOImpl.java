/*
 * Converts between node group DTOs and Nodegroup Hibernate entities, and creates, reads, updates
 * and deletes groups by id or by name. It also lists every group and the members of one group.
 * Each public write method hands off to a private helper whose name ends in X. Lookups go through
 * find or findByName, which log through messageProcess and throw XSBRecordDoesNotExistException
 * when nothing matches. Entity-to-DTO conversion copies scalar fields only, and member nodes are
 * read through the injected NodeDAOImpl.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Nodegroup;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.NodeGroupDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeGroupDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository  
@Scope("prototype") 
public class NodeGroupDAOImpl extends HibernateDaoImpl implements NodeGroupDAO
{

	@Autowired
    private MessageProcess messageProcess;

	private String className = NodeGroupDAOImpl.class.getName();
	
	@Autowired
	private NodeDAOImpl nodeDAOImpl;

	/**
	 * Builds a fresh entity holding only the fields that exchangeFromDTO copies, so its id and
	 * creation time stay unset.
	 */
	public final Nodegroup convertFromDTO(NodeGroupDTO inDTO)
	{
		Nodegroup nodegroup = new Nodegroup();
		exchangeFromDTO(nodegroup, inDTO);
		return nodegroup;
	}

	/**
	 * Maps the entity's node group id onto the DTO id and copies the other scalar fields; member
	 * nodes are not carried into the DTO.
	 */
	public static NodeGroupDTO convertToDTO(Nodegroup nodegroup)
	{
		NodeGroupDTO outDTO = new NodeGroupDTO();
		outDTO.setComment(nodegroup.getComment());
		outDTO.setCreationTime(nodegroup.getCreationTime());
		outDTO.setCreatorId(nodegroup.getCreatorId());
		outDTO.setFlags(nodegroup.getFlags());
		outDTO.setType(nodegroup.getType());
		outDTO.setNodeGroupName(nodegroup.getNodeGroupName());
		outDTO.setId(nodegroup.getNodeGroupId());
		return outDTO;
	}

	@Override
	public final Long create(NodeGroupDTO inDTO)
	{
		return createX(inDTO);

	}

	@Transactional
	private Long createX(NodeGroupDTO inDTO)
	{
		Nodegroup nodegroup = convertFromDTO(inDTO);
		// a new group starts without members
		nodegroup.setNodes(new HashSet<>());
		// Flushing right after persist pushes the insert to the database before the id is read and
		// returned.
		persist(nodegroup);
		flushCurrentSession();
		return nodegroup.getNodeGroupId();
	}

	@Override
	public final void update(NodeGroupDTO inDTO)
	{
		updateX(inDTO);
	}

	@Transactional
	private void updateX(NodeGroupDTO inDTO)
	{
		// Only existing ids can be updated; an unknown id throws before anything is merged.
		// Creation time keeps its stored value because exchangeFromDTO does not copy it.
		Nodegroup nodegroup = find(inDTO.getId());
		exchangeFromDTO(nodegroup, inDTO);
		merge(nodegroup);
	}
	
	@Override
	public final NodeGroupDTO read(Long id)
	{
		final Nodegroup n = find(id);
		final NodeGroupDTO outDTO = convertToDTO(n);
		return outDTO;
	}

	@Override
	public final void delete(Long id)
	{
		deleteX(id);
	}

	@Transactional
	private void deleteX(Long id)
	{
		Nodegroup nodegroup = find(id);
		remove(nodegroup);
	}

	public final void deleteByName(String name)
	{
		deleteByNameX(name);
	}

	@Transactional
	private void deleteByNameX(String name)
	{
		Nodegroup nodegroup = findByName(name);
		remove(nodegroup);
	}

	@Override
	public final NodeGroupDTO readByName(final String name)
	{
		Nodegroup ng = findByName(name);
		NodeGroupDTO outDTO = convertToDTO(ng);
		return outDTO;
	}

	@Override
	public final List<NodeDTO> listItems(Long id)
	{
		Nodegroup nodegroup = find(id);
		Set<Node> nodes = nodegroup.getNodes();
		// The list is sized to the member count. Each member is read again through nodeDAOImpl by
		// its id, so a group of n nodes makes n separate reads.
		List<NodeDTO> retval = new ArrayList<NodeDTO>(nodes.size());
		for (Node node : nodes)
		{
			NodeDTO nodeDTO = nodeDAOImpl.read(node.getNodeId());
			retval.add(nodeDTO);
		}
		return retval;
	}

	public final List<NodeGroupDTO> listAll()
	{

		List<NodeGroupDTO> retval = null;
		List<Nodegroup> list = Nodegroup.findAllNodegroups(currentSession());
		// No groups yields the shared immutable empty list rather than null, so callers must not
		// add to the result.
		if (!list.isEmpty())
		{
			retval = new ArrayList<NodeGroupDTO>(list.size());
			for (Nodegroup nodegroup : list)
			{
				NodeGroupDTO nodegroupDTO = convertToDTO(nodegroup);
				retval.add(nodegroupDTO);
			}
		}
		else
			retval = Collections.emptyList();
		return retval;
	}

	/**
	 * Overwrites the comment, creator, flags, type and name from the DTO, copying nulls as they
	 * are; id, creation time and members are left untouched.
	 */
	public static void exchangeFromDTO(Nodegroup nodegroup, NodeGroupDTO inDTO)
	{
		nodegroup.setComment(inDTO.getComment());

		nodegroup.setCreatorId(inDTO.getCreatorId());
		nodegroup.setFlags(inDTO.getFlags());
		nodegroup.setType(inDTO.getType());
		nodegroup.setNodeGroupName(inDTO.getNodeGroupName());
	}

	@Transactional
	private Nodegroup find(Long id)
	{
		Nodegroup nodegroup = Nodegroup.findNodegroup(currentSession(), id);
		if (nodegroup != null)
			return nodegroup;
		else
		{
			// Passes severity 5, the message key, the class name and the id to messageProcess.log,
			// and the text it returns becomes the exception message.
			String message = messageProcess.log(5, LogMessages.JPADAO_NODEGROUP_NOT_EXIST_FOR_ID.name(), new Object[] { className, id });
			throw new XSBRecordDoesNotExistException(message);
		}
	}
	
	private Nodegroup findByName(String nodeGroupName)
	{
		TypedQuery<Nodegroup> query = createNamedQuery("Nodegroup.findByNodeGroupName", Nodegroup.class);
		query = query.setParameter("nodeGroupName", nodeGroupName);
		List<Nodegroup> nodegroups = query.getResultList();
		
		// When several groups share a name, the first row of the result is used, so deleteByName
		// removes just that one.
		if (nodegroups.isEmpty() == false)
		{
			return nodegroups.get(0);
		}
		else
		{
			String message = messageProcess.log(5, LogMessages.JPADAO_NODEGROUP_NOT_EXIST_FOR_NAME.name(), new Object[] { className, nodeGroupName});
			throw new XSBRecordDoesNotExistException(message);
		}
	}

	public long getLastChangeTime()
	{
		long lastChangeTime = 0;
		return lastChangeTime;
	}

}
