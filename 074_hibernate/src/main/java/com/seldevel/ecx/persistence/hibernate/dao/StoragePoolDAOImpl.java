package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Storagepool;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.StoragePoolDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBStoragePoolRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.StoragePoolDTO;
import com.syncsort.dp.xsb.persistence.dto.VolumeDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO implementation class for persistence of StoragePoolDTO based entities.
 */
@Repository
@Scope("prototype")
public class StoragePoolDAOImpl extends HibernateDaoImpl implements
		StoragePoolDAO {
	@Autowired
	private MessageProcess messageProcess;

	@Autowired
	private NodeDAOImpl nodeDAOImpl;

	private String className = StoragePoolDAOImpl.class.getName();

	@Override
	public final Long create(final StoragePoolDTO inDTO) {
		return this.createX(inDTO);
	}

	/**
	 * Persists a new storage pool and attaches it to its node.
	 * 
	 * @return the id of the new storage pool.
	 */
	@Transactional
	private Long createX(final StoragePoolDTO inDTO) {
		// The pool is persisted and flushed before it is added to its node, so it already exists
		// as a row when the node's collection is merged.
		Storagepool storagePool = convertFromDTO(inDTO);
		persist(storagePool);
		flushCurrentSession();
		Node node = nodeDAOImpl.find(inDTO.getNodeId());
		// A node with no pools may return a null set, so a new set is created for the first pool.
		Set<Storagepool> storagePools = node.getStoragepools() == null ? new HashSet<Storagepool>() : node.getStoragepools();
		storagePools.add(storagePool);
		node.setStoragepools(storagePools);
		merge(node);
		// The id is read after the flush so the caller gets the assigned key.
		return storagePool.getStoragePoolId();
	}

	@Override
	public final void update(final StoragePoolDTO inDTO) {
		updateX(inDTO);
	}

	@Transactional
	private void updateX(final StoragePoolDTO inDTO) {
		// find() throws XSBStoragePoolRecordDoesNotExistException for an unknown id, so update
		// never runs on a missing record.
		final Storagepool stBe = find(inDTO.getId());

		// set the properties ...
		exchangeFromDTO(currentSession(), stBe, inDTO);

		merge(stBe);
	}

	/**
	 * makes a DTO object from database.
	 * 
	 * @param id
	 *            The unique identifier for this StoragePool.
	 */
	@Override
	public final StoragePoolDTO read(final Long id) {
		return convertToDTO(find(id));
	}

	@Override
	public final void delete(final Long id) {
		// An unknown id throws here before any node is touched.
		Storagepool unwantedStagePool = find(id);
		deleteX(unwantedStagePool);
	}

	/**
	 * Deletes the given storage pool and detaches it from its node.
	 * 
	 * @param storagePool
	 *            the storage pool.
	 */
	@Transactional
	private void deleteX(final Storagepool storagePool) {
		// The pool is taken out of its node's collection and the node merged before the pool row
		// is removed. If the node is not found, only the pool is removed.
		final Node node = nodeDAOImpl.find(storagePool.getNodeId().getNodeId());
		if (node != null) {
			Set<Storagepool> storagePools = node.getStoragepools();
			storagePools.remove(storagePool);
			merge(node);
		}
		remove(storagePool);
	}

	public final void deleteByName(String name) {
		throw new XSBNotSupportedException();
	}

	@Override
	public final StoragePoolDTO readByName(String name) {
		throw new XSBNotSupportedException();
	}

	/**
	 * This retrieves list of entities.
	 * 
	 * @return This method returns list of the available entities.
	 */
	public final List<StoragePoolDTO> listAll() {
		final List<Storagepool> storagePools = Storagepool
				.findAllStoragepools(currentSession());

		final List<StoragePoolDTO> storagePoolDTOs = new ArrayList<StoragePoolDTO>(
				storagePools.size());

		for (Storagepool storagePool : storagePools) {
			storagePoolDTOs.add(convertToDTO(storagePool));
		}
		return storagePoolDTOs;
	}

	/**
	 * This retrieves list of StoragePool for a particular node.
	 * 
	 * @param nodeId
	 *            nodeid for which the storagepool s are to be retreived
	 * @return This method returns list of the available entities for the given
	 *         node.
	 */
	public final List<StoragePoolDTO> listStoragePoolsForNode(final Long nodeId) {
		Node node = nodeDAOImpl.find(nodeId);
		Set<Storagepool> storagePools = node.getStoragepools();
		final List<StoragePoolDTO> storagePoolDTOs = new ArrayList<>();
		
		// A node with no pool set yields an empty list, not null.
		if (storagePools != null) {
			for (Storagepool storagePool : storagePools) {
				storagePoolDTOs.add(convertToDTO(storagePool));
			}
		}
		return storagePoolDTOs;
	}

	/**
	 * Listing volumes is not supported; always returns null.
	 */
	public List<VolumeDTO> listVolumes(long storagePoolId) {
		return null;
	}

	/**
	 * Transfers all fields from entity to DTO.
	 * 
	 * @param storagepool
	 *            entity to be transferred.
	 * @see {@link #convertFromDTO}
	 */
	public static StoragePoolDTO convertToDTO(final Storagepool storagepool) {
		// convert the fields
		StoragePoolDTO outDTO = new StoragePoolDTO();
		outDTO.setComment(storagepool.getComment());
		outDTO.setCreationTime(storagepool.getCreationTime());
		outDTO.setCreatorId(storagepool.getCreatorId());
		outDTO.setFlags(storagepool.getFlags());
		outDTO.setType(storagepool.getType());
		outDTO.setStoragePoolName(storagepool.getStoragePoolName());
		outDTO.setId(storagepool.getStoragePoolId());
		outDTO.setState(storagepool.getState());
		outDTO.setDiskCount(storagepool.getDiskCount());
		outDTO.setTotalSpace(storagepool.getTotalSpace());
		outDTO.setUsedSpace(storagepool.getUsedSpace());
		outDTO.setFreeSpace(storagepool.getFreeSpace());
		outDTO.setPctUsed(storagepool.getPctUsed());
		outDTO.setTotalReserve(storagepool.getTotalReserve());
		outDTO.setUsedReserve(storagepool.getUsedReserve());
		outDTO.setProperties(storagepool.getProperties());
		outDTO.setVolumeCount(storagepool.getVolumeCount());

		// Every pool must have a node; the node is dereferenced without a null check.
		Node node = storagepool.getNodeId();
		outDTO.setNodeId(node.getNodeId());
		return outDTO;
	}

	/**
	 * Transfers all fields from DTO to a new entity.
	 * 
	 * @param inDTO
	 *            data transfer object.
	 * @return the new entity.
	 * @see {@link #convertToDTO}
	 */
	public final Storagepool convertFromDTO(final StoragePoolDTO inDTO) {
		Storagepool storagepool = new Storagepool();
		exchangeFromDTO(currentSession(), storagepool, inDTO);
		return storagepool;
	}

	/**
	 * Shared by create and update. Creation time and creator id are not copied, so they keep the
	 * entity's own values.
	 */
	public static void exchangeFromDTO(final Session session,
			final Storagepool storagePool, final StoragePoolDTO inDTO) {
		// reflect the changes for updates and creates
		storagePool.setComment(inDTO.getComment());
		storagePool.setFlags(inDTO.getFlags());
		storagePool.setType(inDTO.getType());
		storagePool.setStoragePoolName(inDTO.getStoragePoolName());
		storagePool.setType(inDTO.getType());
		storagePool.setState(inDTO.getState());
		storagePool.setDiskCount(inDTO.getDiskCount());
		storagePool.setTotalSpace(inDTO.getTotalSpace());
		storagePool.setUsedSpace(inDTO.getUsedSpace());
		storagePool.setFreeSpace(inDTO.getFreeSpace());
		storagePool.setPctUsed(inDTO.getPctUsed());
		storagePool.setTotalReserve(inDTO.getTotalReserve());
		storagePool.setUsedReserve(inDTO.getUsedReserve());
		storagePool.setProperties(inDTO.getProperties());
		storagePool.setVolumeCount(inDTO.getVolumeCount());

		// The node is looked up by the DTO's node id in the given session and replaces the pool's
		// current node.
		Node node = Node.findNode(session, inDTO.getNodeId());
		storagePool.setNodeId(node);
	}

	@Transactional
	private Storagepool find(Long id) {
		Storagepool sPool = Storagepool.findStoragepool(currentSession(), id);
		if (sPool == null) {
			final String message = messageProcess
					.log(5,
							LogMessages.JPADAO_STORAGEPOOL_NOT_EXIST_FOR_ID
									.name(), new Object[] { className, id });
			throw new XSBStoragePoolRecordDoesNotExistException(message);
		} else {
			return sPool;
		}
	}

	public StoragePoolDTO getStoragePoolForNode(
			final Long nodeId,
			String storagePoolName) {

		// Null or empty arguments return null, while a valid node with no matching pool throws.
		if (nodeId == null || storagePoolName == null
				|| storagePoolName.length() == 0) {
			return null;
		}

		Node node = Node.findNode(currentSession(), nodeId);
		Set<Storagepool> allStoragePools = node.getStoragepools() == null ? new HashSet<Storagepool>() : node.getStoragepools();

		for (Storagepool storagepool : allStoragePools) {
			// Names match without regard to case, and the pool must also belong to the requested
			// node.
			if (nodeId.equals(storagepool.getNodeId().getNodeId())
					&& storagepool.getStoragePoolName()
							.compareToIgnoreCase(storagePoolName) == 0) {
				return convertToDTO(storagepool);
			}
		}

		// The miss is logged at level 2 before the exception, which carries no message of its own.
		messageProcess
				.log(2,
						LogMessages.JPADAO_STORAGEPOOL_NOT_EXIST_FOR_NODE_ID_AND_STORAGEPOOL_NAME
								.name(), new Object[] { className, nodeId,
								storagePoolName });
		throw new XSBStoragePoolRecordDoesNotExistException();
	}

	/**
	 * This is a support method for supporting the WS GetObjectCount API.
	 */
	public Long getObjectCount() {
		Query map = createNamedQuery("Storagepool.findObjectCount",
				Long.class);
		// The named query must return exactly one Long count.
		long count = (Long) map.getSingleResult();
		return count;
	}

	/**
	 * This is a support method for supporting the WS GetLastChangeTime API.
	 */
	public long getLastChangeTime() {
		return 0;
	}

}
