/*
 * Maps Node entities to NodeDTOs and back, and persists them through the session helpers inherited
 * from HibernateDaoImpl. Create and update encrypt each credential password with AESEncryptor and
 * the node's ResourceProperties, save the node, then pass the credentials to the credential DAO
 * under the node's id. Reads build the DTO, load that node's credentials and decrypt their
 * passwords, and the first credential also fills the DTO's user name and password. Delete refuses
 * while node policies exist, then removes credentials and unlinks the node from its related
 * entities before removing it. Lookups that find nothing log a level-5 message and throw
 * XSBRecordDoesNotExistException.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Datastore;
import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Nodegroup;
import com.seldevel.ecx.persistence.hibernate.entities.Nodepolicy;
import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.entities.Vinodedatastore;
import com.seldevel.ecx.persistence.hibernate.entities.Volume;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.encryption.AESEncryptor;
import com.syncsort.dp.xsb.persistence.dao.NodeDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordUpdateException;
import com.syncsort.dp.xsb.persistence.dao.XSBRelationshipConstraintViolationException;
import com.syncsort.dp.xsb.persistence.dto.CredentialDTO;
import com.syncsort.dp.xsb.persistence.dto.DTOType;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.VolumeDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope makes Spring build a new instance for each lookup or injection of this bean.
 */
@Repository
@Scope(value ="prototype")
public class NodeDAOImpl extends HibernateDaoImpl implements
		NodeDAO {

	/**
	 * Passed as the first argument of every logged error message.
	 */
	private String className = NodeDAOImpl.class.getName();

	@Autowired
	private MessageProcess messageProcess;

	@Autowired
	private CredentialDAOImpl credentialDAOImpl;

	/**
	 * Returns the id generated when the node is persisted.
	 */
	@Override
	public final Long create(NodeDTO inDTO) {
		return createX(inDTO);
	}

	/**
	 * Expects createX or updateX to have already put the encrypted password into
	 * userEncryptedPassword and the node id into the DTO. A null credential list skips the loop
	 * and is still passed to the store call.
	 */
	@Transactional
	private void updateNodeCredentials(NodeDTO nodeDto) {
		List<CredentialDTO> credentials = nodeDto.getCredentials();
		CredentialDTO credential = null;
		int length = credentials == null ? 0 : credentials.size();

		for (int i = 0; i < length; i++) {
			credential = credentials.get(i);
			// Copies the ciphertext into userPassword, so the credential DAO receives the
			// encrypted value rather than the plain one.
			credential.setUserPassword(credential.getUserEncryptedPassword());
			credential.setResourceId(nodeDto.getNodeId());
			// The name is resource type, node id and credential type joined with no separator; for
			// example, resource type "R", id 42 and type "T" give "R42T".
			credential.setCredentialName(new StringBuilder(
					String.valueOf(credential.getResourceType())).append(
					credential.getResourceId()).append(credential.getType())
					.toString());
		}
		// Credentials are filed under the resource type "NODE", the enum constant's name, which is
		// the same key the read and delete paths use.
		credentialDAOImpl.storeCredentialsForResource(
				DTOType.NODE.name(), nodeDto.getNodeId(), credentials);
	}

	@Transactional
	private Long createX(NodeDTO inDTO) {
		Node node = convertFromDTO(inDTO);
		// Gives the new entity empty, non-null collections, so later code can add to them or check
		// them for emptiness.
		node.setNodepolicies(new HashSet<>());
		node.setNodes(new HashSet<>());
		node.setNodes1(new HashSet<>());
		node.setVolumes(new HashSet<>());
		node.setReplicas(new HashSet<>());
		node.setReplicas1(new HashSet<>());
		node.setVinodedatastores(new HashSet<>());
		node.setVsnapshots(new HashSet<>());
		node.setVdisks(new HashSet<>());
		node.setDatastores(new HashSet<>());

		// Parses the JSON that exchangeFromDTO wrote into the entity, which includes NO_SSL and
		// PORT_NUMBER.
		ResourceProperties properties = ResourceProperties
				.deserializeFromJSONString(node.getProperties());
		// Runs before encryption and before the properties are written back, so any change it
		// makes to them is saved with the node.
		AESEncryptor.properties(properties);

		List<CredentialDTO> credentials = inDTO.getCredentials();
		int length = credentials == null ? 0 : credentials.size();
		for (int i = 0; i < length; i++) {
			CredentialDTO credential = credentials.get(i);
			String password = credential.getUserPassword();
			// A null or empty password is stored as is; only a non-empty one is replaced by its
			// encrypted form.
			credential.setUserEncryptedPassword(password);
			if (password != null && !password.isEmpty()) {
				String encryptedPassword = AESEncryptor.encrypt(password, properties);
				credential.setUserEncryptedPassword(encryptedPassword);
			}
			credential.setCreatorId(inDTO.getCreatorId());
		}
		// Writes the properties back, because they may have been changed after the entity was
		// first filled.
		node.setProperties(properties.serializeAsJSON());

		// Flushing right after the persist sends the insert now, so the node id is set before the
		// parent merges and the credential step use it.
		persist(node);
		flushCurrentSession();

		// Adds the new node to the collections on the other side of each relationship and merges
		// the parent, so the parents loaded in this session include it.
		Nodegroup nodegroup = node.getNodeGroupId();
		if (nodegroup != null) {
			nodegroup.getNodes().add(node);
			merge(nodegroup);
		}

		// A proxy records its clients in getNodes1, while a VM host records its VMs in getNodes.
		Node proxyNode = node.getProxyNodeId();
		if (proxyNode != null) {
			proxyNode.getNodes1().add(node);
			merge(proxyNode);
		}

		Node vmHostNode = node.getVmHostNodeId();
		if (vmHostNode != null) {
			vmHostNode.getNodes().add(node);
			merge(vmHostNode);
		}
		// The id must be on the DTO before updateNodeCredentials runs, since it names and files
		// the credentials by it.
		inDTO.setNodeId(node.getNodeId());
		updateNodeCredentials(inDTO);
		

		return node.getNodeId();
	}

	@Override
	public final void update(NodeDTO inDTO) {
		updateX(inDTO);

	}

	/**
	 * find throws when the id is unknown, so the null-name check can only fail on an existing node
	 * with a null name in the DTO.
	 */
	@Transactional
	private void updateX(NodeDTO inDTO) {
		Node node = find(inDTO.getId());
		if (willUpdateNodeWithNullName(node, inDTO)) {
			throw new XSBRecordUpdateException("Node name cannot be null");
		}
		exchangeFromDTO(node, inDTO);

		// Unlike createX, the properties come from the DTO itself and are not passed to
		// AESEncryptor.properties or written back into the entity.
		ResourceProperties properties = inDTO.retrievePropertiesAsObject();

		List<CredentialDTO> credentials = inDTO.getCredentials();
		int length = credentials == null ? 0 : credentials.size();
		for (int i = 0; i < length; i++) {
			CredentialDTO credential = credentials.get(i);
			String password = credential.getUserPassword();
			credential.setUserEncryptedPassword(password);
			if (password != null && !password.isEmpty()) {
				String encryptedPassword = AESEncryptor.encrypt(password, properties);
				credential.setUserEncryptedPassword(encryptedPassword);
			}
			credential.setCreatorId(inDTO.getCreatorId());
		}
		// The node is merged first, and the credentials are stored after it.
		merge(node);
		updateNodeCredentials(inDTO);
		
	}

	/**
	 * Returns true only when the node exists and the DTO has no name.
	 */
	private boolean willUpdateNodeWithNullName(Node node, NodeDTO nodeDto) {
		if (node != null && nodeDto.getNodeName() == null) {
			return true;
		}
		return false;
	}

	@Override
	public final NodeDTO read(Long id) {
		// Throws XSBRecordDoesNotExistException for an unknown id rather than returning null.
		return convertToDTOx(find(id));
	}

	@Override
	@Transactional
	public final void delete(Long id) {
		Node node = find(id);
		// Any linked node policy blocks the delete; the message reports how many there are.
		if (!node.getNodepolicies().isEmpty()) {
			String errorMsg = this.messageProcess.log(5,
					LogMessages.JPADAO_NODEPOLICY_EXIST.name(), new Object[] { className, node
							.getNodepolicies().size() });
			throw new XSBRelationshipConstraintViolationException(errorMsg);
		}
		// Credentials are removed before the node is removed.
		deleteNodeCredentials(id);
		deleteNode(node);
	}

	@Transactional
	public final void deleteByName(String name) {
		// When several nodes share the name, the first query result is deleted.
		Node node = findByName(name);
		if (!node.getNodepolicies().isEmpty()) {
			String errorMsg = this.messageProcess.log(5,
					LogMessages.JPADAO_NODEPOLICY_EXIST.name(), new Object[] { className, node
							.getNodepolicies().size() });
			throw new XSBRelationshipConstraintViolationException(errorMsg);
		}
		deleteNodeCredentials(node.getNodeId());
		deleteNode(node);
	}

	@Transactional
	public void deleteNodeCredentials(Long nodeId) {
		credentialDAOImpl.deleteCredentialsForResource(
				DTOType.NODE.name(), nodeId);
	}

	/**
	 * Removes the node from the collections of its group, policies and datastores and merges each
	 * of them, so they no longer point at the removed node. The VM host's collection is updated in
	 * memory only and is not merged.
	 */
	@Transactional
	private void deleteNode(Node node) {
		if (node.getNodeGroupId() != null) {
			Nodegroup nodegroup = node.getNodeGroupId();
			nodegroup.getNodes().remove(node);
			merge(nodegroup);
		}
		if(!node.getNodepolicies().isEmpty()) {
			for(Nodepolicy nodepolicy : node.getNodepolicies()) {
				Policy policy = nodepolicy.getPolicyId();
				policy.getNodepolicies().remove(nodepolicy);
				merge(policy);
			}
		}
		if(!node.getVinodedatastores().isEmpty()) {
			for(Vinodedatastore vinodedatastore : node.getVinodedatastores()) {
				Datastore datastore = vinodedatastore.getDatastoreId();
				datastore.getVinodedatastores().remove(vinodedatastore);
				merge(datastore);
			}
		}
		if(node.getVmHostNodeId() != null) {
			Node parentNode = node.getVmHostNodeId();
			parentNode.getNodes().remove(node);
		}
		remove(node);
	}

	@Override
	public final NodeDTO readByName(String name) {
		return convertToDTOx(findByName(name));
	}

	/**
	 * Builds an entity that is not yet persisted. The group is looked up directly and a missing
	 * one throws; proxy and host go through find, which also throws when the id is unknown.
	 */
	public final Node convertFromDTO(NodeDTO inDTO) {
		Long nodeGroupId = inDTO.getNodeGroupId();
		Nodegroup nodeGroup = null;
		if (nodeGroupId != null) {
			nodeGroup = Nodegroup.findNodegroup(
					currentSession(),
					nodeGroupId);
			if (nodeGroup == null) {
				String errorMsg = this.messageProcess.log(5,
						LogMessages.JPADAO_NODEGROUP_NOT_EXIST_FOR_ID.name(),
						new Object[] { className, nodeGroupId });
				throw new XSBRecordDoesNotExistException(errorMsg);
			}
		}
		Node proxyNode = null;
		Long proxyNodeId = inDTO.getProxyNodeId();
		if (proxyNodeId != null) {
			proxyNode = find(proxyNodeId);
		}
		Node vmHostNode = null;
		Long vmHostNodeId = inDTO.getVmHostNodeId();
		if(vmHostNodeId != null) {
			vmHostNode = find(vmHostNodeId);
		}
		Node node = new Node();
		exchangeFromDTO(node, inDTO);
		node.setProxyNodeId(proxyNode);
		node.setNodeGroupId(nodeGroup);
		node.setVmHostNodeId(vmHostNode);
		return node;
	}

	/**
	 * Never loads credentials: the user name and password are left null and the credential list is
	 * empty. convertToDTOx fills them in.
	 */
	public static NodeDTO convertToDTO(Node node) {
		NodeDTO outDTO = new NodeDTO();
		outDTO.setComment(node.getComment());
		outDTO.setCreationTime(node.getCreationTime());
		outDTO.setCreatorId(node.getCreatorId());
		outDTO.setFlags(node.getFlags());
		outDTO.setNodeName(node.getNodeName());
		outDTO.setNodeAddress(node.getNodeAddress());
		if (node.getNodeGroupId() != null) {
			outDTO.setNodeGroupId(node.getNodeGroupId()
					.getNodeGroupId());
		}
		outDTO.setId(node.getNodeId());

		if (node.getProxyNodeId() != null) {
			outDTO.setProxyNodeId(node.getProxyNodeId()
					.getNodeId());
		}
		outDTO.setLastIndex(node.getLastIndex());
		outDTO.setType(node.getType());
		outDTO.setHostId(node.getHostId());
		String properties = node.getProperties();

		outDTO.setProperties(properties);

		// Overrides the DTO's SSL flag and port when the stored JSON contains them.
		populateNodeDTOFromProperties(outDTO, properties);

		if(node.getVmHostNodeId() != null) {
			outDTO.setVmHostNodeId(node.getVmHostNodeId().getNodeId());
		}

		outDTO.setUserName(null);
		outDTO.setPassword(null);
		List<CredentialDTO> credentials = new ArrayList<CredentialDTO>();
		outDTO.setCredentials(credentials);

		return outDTO;
	}

	/**
	 * Stored credentials hold ciphertext in userPassword. Each non-empty one is decrypted with the
	 * DTO's properties, and null or empty values are left unchanged.
	 */
	public NodeDTO convertToDTOx(Node node) {
		NodeDTO dto = convertToDTO(node);
		List<CredentialDTO> credentials = credentialDAOImpl
				.listCredentialsForResource(DTOType.NODE.name(), dto.getNodeId());

		int len = credentials.size();

		dto.setUserName(null);
		dto.setPassword(null);
		for (int i = 0; i < len; ++i) {
			CredentialDTO credentialDto = credentials.get(i);

			String encryptedPassword = credentialDto.getUserPassword();
			credentialDto.setUserPassword(encryptedPassword);

			if (encryptedPassword != null && !encryptedPassword.isEmpty()) {
				String decryptedPassword = AESEncryptor.decrypt(encryptedPassword, dto.retrievePropertiesAsObject());
				credentialDto.setUserPassword(decryptedPassword);
			}

			// the first credential also fills the node's own user name and password
			if (i == 0) {
				dto.setUserName(credentialDto.getUserName());
				dto.setPassword(credentialDto.getUserPassword());
			}
		}

		dto.setCredentials(credentials);
		return dto;
	}

	private static void populateNodeDTOFromProperties(NodeDTO nodeDTO,
			String propertiesStr) {
		// Null or empty JSON leaves the SSL flag and port at the DTO defaults.
		if (propertiesStr == null || propertiesStr.length() == 0) {
			return;
		}
		ResourceProperties properties = ResourceProperties
				.deserializeFromJSONString(propertiesStr);
		// The stored flag is inverted, so NO_SSL true gives SSLConnection false. The casts expect
		// a Boolean and an Integer in the JSON.
		if (properties.hasProperty("NO_SSL")) {
			nodeDTO.setSSLConnection(!((Boolean) properties
					.getProperty("NO_SSL")));
		}
		if (properties.hasProperty("PORT_NUMBER")) {
			nodeDTO.setPortNumber((Integer) properties
					.getProperty("PORT_NUMBER"));
		}
	}

	/**
	 * Each node gets its own credential lookup and decryption through convertToDTOx.
	 */
	public final List<NodeDTO> listAll() {
		List<NodeDTO> dtos = new ArrayList<NodeDTO>();
		List<Node> entities = Node.findAllNodes(currentSession());
		
		if (!entities.isEmpty()) {
			for (Node entity : entities) {
				NodeDTO dto = convertToDTOx(entity);

				dtos.add(dto);
			}
		}
		return dtos;
	}

	/**
	 * A node with a null or empty volume set gives an empty list.
	 */
	public final List<VolumeDTO> listVolumes(Long nodeId) {
		List<VolumeDTO> dtos = new ArrayList<VolumeDTO>();
		Node node = find(nodeId);
		Set<Volume> volumes = node.getVolumes();
		int size = volumes == null ? 0 : volumes.size();
		if (size > 0) {
			for (Volume volume : volumes) {
				VolumeDTO volumeDTO = VolumeDAOImpl.convertToDTO(volume);
				dtos.add(volumeDTO);
			}
		}
		return dtos;
	}

	/**
	 * Overwrites only scalar fields and properties; the group, proxy and host links are left
	 * unchanged. With SSL true and port 443, the stored properties get NO_SSL false and
	 * PORT_NUMBER 443.
	 */
	public static void exchangeFromDTO(Node node, NodeDTO nodeDTO) {
		node.setComment(nodeDTO.getComment());
		node.setCreatorId(nodeDTO.getCreatorId());
		node.setFlags(nodeDTO.getFlags());
		node.setNodeAddress(nodeDTO.getNodeAddress());
		node.setNodeName(nodeDTO.getNodeName());
		node.setLastIndex(nodeDTO.getLastIndex());
		node.setType(nodeDTO.getType());
		node.setHostId(nodeDTO.getHostId());
		ResourceProperties resourceProperties = nodeDTO.retrievePropertiesAsObject();
		resourceProperties.setProperty("NO_SSL", !nodeDTO.isSSLConnection());
		resourceProperties.setProperty("PORT_NUMBER", nodeDTO.getPortNumber());
		node.setProperties(resourceProperties.serializeAsJSON());
	}

	/**
	 * Returns the first match when more than one node has the name.
	 */
	private Node findByName(String name) {
		TypedQuery<Node> findNodeByNameQuery = createNamedQuery(
				"Node.findByNodeName", Node.class);
		List<Node> result = findNodeByNameQuery.setParameter("nodeName", name)
				.getResultList();
		if (result.isEmpty()) {
			String errorMsg = this.messageProcess.log(5,
					LogMessages.JPADAO_NODE_NOT_EXIST_FOR_NAME.name(),
					new Object[] { className, name });
			throw new XSBRecordDoesNotExistException(errorMsg);
		}
		return result.get(0);
	}

	/**
	 * Never returns null: a missing id is logged and turned into XSBRecordDoesNotExistException.
	 */
	@Transactional
	public Node find(Long id) {
		Node node = Node.findNode(currentSession(), id);
		if (node == null) {
			String errorMsg = this.messageProcess.log(5,
					LogMessages.JPADAO_NODE_NOT_EXIST_FOR_ID.name(),
					new Object[] { className, id });
			throw new XSBRecordDoesNotExistException(errorMsg);
		}
		return node;
	}

	/**
	 * An unknown type gives an empty list rather than an exception.
	 */
	public List<NodeDTO> listNodesByType(String type) {
		TypedQuery<Node> findNodeByTypeQuery = createNamedQuery(
				"Node.findByNodeType", Node.class);
		List<Node> result = findNodeByTypeQuery.setParameter("type", type)
				.getResultList();

		List<NodeDTO> dtos = new ArrayList<NodeDTO>();

		for (Node node : result) {
			NodeDTO dto = convertToDTOx(node);
			dtos.add(dto);
		}

		return dtos;
	}

	/**
	 * Lists the VMs that createX added to the host's getNodes collection; an unknown host id
	 * throws from find.
	 */
	public List<NodeDTO> listVmsForHost(Long vmHostId) {
		Node hostNode = find(vmHostId);
		Set<Node> vmNodes = hostNode.getNodes();

		List<NodeDTO> vmDtoList = new ArrayList<NodeDTO>(vmNodes.size());
		
		for (Node vmNode : vmNodes) {
			NodeDTO vmNodeDto = convertToDTOx(vmNode);
			vmDtoList.add(vmNodeDto);
		}
		
		return vmDtoList;
	}
	
	/**
	 * Returns the first match, and throws when no node has that host id.
	 */
	private Node findByHostId(String hostId) {
		TypedQuery<Node> findNodeByHostIdQuery = createNamedQuery(
				"Node.findByHostId", Node.class);
		List<Node> result = findNodeByHostIdQuery.setParameter("hostId", hostId)
				.getResultList();
		if (result.isEmpty()) {
			String errorMsg = this.messageProcess.log(5,
					LogMessages.JPADAO_NODE_NOT_EXIST_FOR_HOSTID.name(),
					new Object[] { className, hostId });
			throw new XSBRecordDoesNotExistException(errorMsg);
		}
		return result.get(0);
	}

	public NodeDTO getNodeByHostId(String hostId) {
		return convertToDTOx(findByHostId(hostId));
	}

	/**
	 * The named query must return exactly one Long; getSingleResult throws otherwise.
	 */
	public Long getNodeCountByType(String type) {
		Query findNodeByTypeQuery = createNamedQuery(
				"Node.findNodeCountByType", Long.class);
		long count = (Long) findNodeByTypeQuery.setParameter("type", type)
				.getSingleResult();
		return count;
	}

	public long getLastChangeTime() {
		return 0;
	}
}
