/*
 * Maps Datastore entities to DatastoreDTO objects and back, and keeps the two-sided links between
 * a datastore and its storage node, storage volume, LUN links and vinode links in step. Creating a
 * datastore persists and flushes it first, then adds it to the node's and volume's datastore
 * collections. Deleting one takes it out of every related collection before removing it. Lookups
 * by id or by name throw XSBDatastoreRecordDoesNotExistException when nothing matches. The static
 * helpers take a Hibernate Session directly, so they can be called without a DAO instance.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.aspects.ExceptionHandler;
import com.seldevel.ecx.persistence.hibernate.entities.Datastore;
import com.seldevel.ecx.persistence.hibernate.entities.Datastorelun;
import com.seldevel.ecx.persistence.hibernate.entities.Lun;
import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Vdisk;
import com.seldevel.ecx.persistence.hibernate.entities.Vinodedatastore;
import com.seldevel.ecx.persistence.hibernate.entities.Volume;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.DatastoreDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDatastoreRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.DatastoreDTO;
import com.syncsort.dp.xsb.persistence.dto.DatastoreLunDTO;
import com.syncsort.dp.xsb.persistence.dto.LunDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.VmDatastoreDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Scope("prototype")
public class DatastoreDAOImpl extends HibernateDaoImpl implements
		DatastoreDAO {
	/**
	 * Passed as the source tag to messageProcess.log when a lookup by id or name finds nothing.
	 */
	private String className = DatastoreDAOImpl.class.getName();

	@Autowired
	private MessageProcess messageProcess;

	@Autowired
	private NodeDAOImpl nodeDAOImpl;

	@Autowired
	private VolumeDAOImpl volumeDAOImpl;

	@Autowired
	private VinodeDatastoreDAOImpl vinodeDatastoreDAOImpl;

	@Autowired
	private DatastoreLunDAOImpl datastoreLunDAOImpl;

	@Autowired
	private LunDAOImpl lunDAOImpl;

	@Override
	@ExceptionHandler
	public final Long create(DatastoreDTO inDTO) {
		return createX(inDTO);
	}

	@Transactional
	private Long createX(DatastoreDTO inDTO) {
		// convertFromDTO copies only scalar fields, because the DTO carries the node and volume as
		// ids; those are resolved to entities just below.
		Datastore datastore = convertFromDTO(inDTO);
		// Gives the new entity an empty, non-null vinode-link set, which listVinodesForDatastore
		// iterates without a null check.
		datastore.setVinodedatastores(new HashSet<Vinodedatastore>());
		Node stgNode = null;
		if (inDTO.getStgNodeId() != null) {
			stgNode = nodeDAOImpl.find(inDTO.getStgNodeId());
			datastore.setStgNodeId(stgNode);
		}
		Volume volume = null;
		if (inDTO.getStgVolumeId() != null) {
			volume = volumeDAOImpl.find(inDTO.getStgVolumeId());
			datastore.setStgVolumeId(volume);
		}
		// exchangeFromDTO never sets the id, so getDatastoreId below only has a value once persist
		// and flush have run; the flush also writes the row before the node and volume are merged.
		persist(datastore);
		flushCurrentSession();
		// Adds the datastore to the other side of the association so the node's in-memory
		// collection matches the reference set above; the volume is handled the same way.
		if (stgNode != null) {
			stgNode.getDatastores().add(datastore);
			merge(stgNode);
		}
		if (volume != null) {
			volume.getDatastores().add(datastore);
			merge(volume);
		}
		return datastore.getDatastoreId();
	}

	@Override
	@ExceptionHandler
	public final void update(DatastoreDTO inDTO) {
		updateX(inDTO);
	}

	@Transactional
	private void updateX(DatastoreDTO inDTO) {
		// find throws for an unknown id, so update never creates a record. All scalar fields are
		// overwritten, including with nulls from the DTO, while the node and volume links are left
		// alone; setStorageInfo changes those.
		Datastore persistentEntity = find(inDTO.getId());
		exchangeFromDTO(persistentEntity, inDTO);
	}

	@Override
	@ExceptionHandler
	public final DatastoreDTO read(Long id) {
		Datastore datastore = find(id);
		return convertToDTO(datastore);

	}

	@Override
	@ExceptionHandler
	public final void delete(Long id) {
		Datastore datastore = find(id);
		deleteDatastore(datastore);
	}

	@Override
	@ExceptionHandler
	public final void deleteByName(String name) {
		deleteByNameX(name);
	}

	@Transactional
	private void deleteByNameX(String name) {
		Datastore datastore = findByName(name);
		deleteDatastore(datastore);
	}

	/**
	 * Detaches the datastore from the node, volume, LUN and node collections, merging each changed
	 * owner, and only then removes the datastore itself.
	 */
	@Transactional
	private void deleteDatastore(Datastore datastore) {
		if (datastore.getStgNodeId() != null) {
			datastore.getStgNodeId().getDatastores().remove(datastore);
			merge(datastore.getStgNodeId());
		}
		if (datastore.getStgVolumeId() != null) {
			datastore.getStgVolumeId().getDatastores().remove(datastore);
			merge(datastore.getStgVolumeId());
		}
		Set<Vdisk> vdisks = datastore.getVdisks();
		// Vdisks stay in place; only their reference to this datastore is cleared.
		if (vdisks != null) {
			for (Vdisk vdisk : vdisks) {
				vdisk.setDatastoreId(null);
			}
		}
		Set<Datastorelun> datastoreluns = datastore.getDatastoreluns();
		if (datastoreluns != null && !datastoreluns.isEmpty()) {
			for (Datastorelun datastorelun : datastoreluns) {
				// Only the Lun side of each link is changed here: the link is taken out of the
				// Lun's collection and the Lun is merged.
				Lun lun = datastorelun.getLunId();
				lun.getDatastoreluns().remove(datastorelun);
				merge(lun);
			}
		}
		Set<Vinodedatastore> vinodedatastores = datastore.getVinodedatastores();
		if (vinodedatastores != null && !vinodedatastores.isEmpty()) {
			for (Vinodedatastore vinodedatastore : vinodedatastores) {
				Node node = vinodedatastore.getNodeId();
				node.getVinodedatastores().remove(vinodedatastore);
				merge(node);
			}
		}
		remove(datastore);
	}

	@Override
	@ExceptionHandler
	public final DatastoreDTO readByName(String name) {
		Datastore datastore = findByName(name);
		return convertToDTO(datastore);

	}

	@Override
	public final Datastore convertFromDTO(DatastoreDTO inDTO) {
		// The result has no id, node or volume set; createX fills in the links and persist fills
		// in the id.
		Datastore datastore = new Datastore();
		exchangeFromDTO(datastore, inDTO);
		return datastore;
	}

	/**
	 * Static so other DAOs can convert a Datastore they reach through a relation. Node and volume
	 * are flattened to their ids and stay null when no link exists. The datastore id is copied
	 * into both the datastoreId and id fields.
	 */
	public static DatastoreDTO convertToDTO(Datastore datastore) {
		DatastoreDTO outDTO = new DatastoreDTO();
		if (datastore.getStgNodeId() != null) {
			outDTO.setStgNodeId(datastore.getStgNodeId().getNodeId());
		}
		if (datastore.getStgVolumeId() != null) {
			outDTO.setStgVolumeId(datastore.getStgVolumeId().getVolumeId());
		}
		outDTO.setStgHostAddress(datastore.getStgHostAddress());
		outDTO.setStgHostPath(datastore.getStgHostPath());
		outDTO.setStgVolumePath(datastore.getStgVolumePath());
		outDTO.setComment(datastore.getComment());
		outDTO.setCreationTime(datastore.getCreationTime());
		outDTO.setCreatorId(datastore.getCreatorId());
		outDTO.setFlags(datastore.getFlags());
		outDTO.setDatastoreId(datastore.getDatastoreId());
		outDTO.setId(datastore.getDatastoreId());
		outDTO.setType(datastore.getType());
		outDTO.setDatastoreName(datastore.getDatastoreName());
		outDTO.setProperties(datastore.getProperties());
		outDTO.setCapacity(datastore.getCapacity());
		outDTO.setUrlPath(datastore.getUrlPath());

		outDTO.setLastUpdatedTime(datastore.getLastUpdatedTime());
		outDTO.setProvisionedSpace(datastore.getProvisionedSpace());
		outDTO.setFreeSpace(datastore.getFreeSpace());
		return outDTO;
	}

	@Override
	@ExceptionHandler
	public final List<DatastoreDTO> listAll() {
		// Loads every datastore in one query with no paging; findDatastoreEntries returns one
		// page.
		List<Datastore> datastores = findAllDatastores(currentSession());
		List<DatastoreDTO> outDTOs = new ArrayList<DatastoreDTO>(
				datastores.size());
		for (Datastore item : datastores) {
			outDTOs.add(convertToDTO(item));
		}
		return outDTOs;
	}

	/**
	 * Copies every scalar field except the id and creationTime, so a DTO field that is null clears
	 * the matching entity value.
	 */
	public static void exchangeFromDTO(Datastore datastore, DatastoreDTO inDTO) {
		datastore.setComment(inDTO.getComment());
		datastore.setCreatorId(inDTO.getCreatorId());
		datastore.setFlags(inDTO.getFlags());
		datastore.setType(inDTO.getType());
		datastore.setFlags(inDTO.getFlags());
		datastore.setDatastoreName(inDTO.getDatastoreName());
		datastore.setProperties(inDTO.getProperties());
		datastore.setStgHostAddress(inDTO.getStgHostAddress());
		datastore.setStgHostPath(inDTO.getStgHostPath());
		datastore.setStgVolumePath(inDTO.getStgVolumePath());
		datastore.setCapacity(inDTO.getCapacity());
		datastore.setUrlPath(inDTO.getUrlPath());

		datastore.setLastUpdatedTime(inDTO.getLastUpdatedTime());
		datastore.setProvisionedSpace(inDTO.getProvisionedSpace());
		datastore.setFreeSpace(inDTO.getFreeSpace());
	}

	@Transactional
	public Datastore find(Long id) {
		// findDatastore returns null for a null id, so a null id gets the same not-found exception
		// as a missing row.
		Datastore datastore = findDatastore(currentSession(), id);
		if (datastore == null) {
			// The logged text also becomes the exception message.
			String errorMessage = messageProcess.log(
					5,
					LogMessages.JPADAO_DATASTORE_NOT_EXIST_FOR_ID.name(),
					className, id);
			throw new XSBDatastoreRecordDoesNotExistException(errorMessage);
		}
		return datastore;
	}

	/**
	 * Points the datastore at a new storage node and volume and updates both sides; a null id
	 * clears that link. Example: datastore on node 3, called with stgNodeId 7: node 7 gains it and
	 * is merged, node 3 loses it, and the reference becomes node 7. With stgNodeId 3 neither
	 * collection changes.
	 */
	@ExceptionHandler
	public void setStorageInfo(Long datastoreId, Long stgNodeId,
			Long stgVolumeId) {
		Datastore datastore = find(datastoreId);
		Node stgNode = null;
		Volume stgVolume = null;
		if (stgNodeId != null) {
			stgNode = nodeDAOImpl.find(stgNodeId);
			if (datastore.getStgNodeId() == null
					|| !stgNodeId.equals(datastore.getStgNodeId().getNodeId())) {
				stgNode.getDatastores().add(datastore);
				merge(stgNode);
			}
		}

		if (stgVolumeId != null) {
			stgVolume = volumeDAOImpl.find(stgVolumeId);
			if (datastore.getStgVolumeId() == null
					|| !stgVolumeId.equals(datastore.getStgVolumeId()
							.getVolumeId())) {
				stgVolume.getDatastores().add(datastore);
				merge(stgVolume);
			}
		}
		// Reads the old reference, so it has to run before setStgNodeId and setStgVolumeId below
		// replace it.
		if (datastore.getStgNodeId() != null
				&& (stgNodeId == null || !stgNodeId.equals(datastore
						.getStgNodeId().getNodeId()))) {
			datastore.getStgNodeId().getDatastores().remove(datastore);
		}
		if (datastore.getStgVolumeId() != null
				&& (stgVolumeId == null || !stgVolumeId.equals(datastore
						.getStgVolumeId().getVolumeId()))) {
			datastore.getStgVolumeId().getDatastores().remove(datastore);
		}
		datastore.setStgNodeId(stgNode);
		datastore.setStgVolumeId(stgVolume);
		merge(datastore);
	}

	@Override
	@ExceptionHandler
	public List<VmDatastoreDTO> listVinodeDatastoresForVinode(Long vinodeId) {
		// Returns one DTO for each vinode link held by the given node.
		Node vinode = nodeDAOImpl.find(vinodeId);
		List<VmDatastoreDTO> outDTOs = new ArrayList<VmDatastoreDTO>(vinode
				.getVinodedatastores().size());
		for (Vinodedatastore entity : vinode.getVinodedatastores()) {
			outDTOs.add(VinodeDatastoreDAOImpl.convertToDTO(entity));
		}
		return outDTOs;
	}

	@Override
	@ExceptionHandler
	public List<NodeDTO> listVinodesForDatastore(Long datastoreId) {
		// Each linked node is loaded again through nodeDAOImpl.read, one call per link.
		Datastore ds = find(datastoreId);
		List<NodeDTO> nodes = new LinkedList<NodeDTO>();
		Set<Vinodedatastore> vinodedatastores = ds.getVinodedatastores();
		for (Vinodedatastore vinodedatastore : vinodedatastores) {
			NodeDTO node = nodeDAOImpl.read(vinodedatastore.getNodeId()
					.getNodeId());
			nodes.add(node);
		}
		return nodes;
	}

	@Override
	@ExceptionHandler
	public void deleteVinodeDatastore(VmDatastoreDTO.VmDatastoreKey vinodeDatastoreKey) {
		vinodeDatastoreDAOImpl.delete(vinodeDatastoreKey);
	}

	@Override
	@ExceptionHandler
	public List<DatastoreDTO> listDatastoresForVinode(Long vinodeId,
			String viNodeDatastoreName) {
		Node vinode = nodeDAOImpl.find(vinodeId);
		List<DatastoreDTO> outDTOs = new ArrayList<DatastoreDTO>(vinode
				.getVinodedatastores().size());
		for (Vinodedatastore entity : vinode.getVinodedatastores()) {
			// Keeps only links whose vinode datastore name matches the argument exactly, using
			// equals.
			if (entity.getViNodeDatastoreName().equals(viNodeDatastoreName)) {
				outDTOs.add(convertToDTO(entity.getDatastoreId()));
			}
		}
		return outDTOs;
	}

	@Override
	@ExceptionHandler
	public List<DatastoreDTO> listDatastoresForLun(Long lunId) {
		// Returns one DTO for each link held by the LUN, in the set's iteration order.
		Lun entity = lunDAOImpl.find(lunId);
		List<DatastoreDTO> outDTOs = new ArrayList<DatastoreDTO>(entity
				.getDatastoreluns().size());
		for (Datastorelun dLun : entity.getDatastoreluns()) {
			outDTOs.add(convertToDTO(dLun.getDatastoreId()));
		}
		return outDTOs;
	}

	@Override
	@ExceptionHandler
	public List<LunDTO> listLunsForDatastore(Long datastoreId) {
		Datastore datastore = find(datastoreId);
		Set<Datastorelun> datastoreluns = datastore.getDatastoreluns();
		List<LunDTO> ouDTOs = null;
		// Whether or not the datastore has LUN links, the caller gets a non-null list, which is
		// empty when there are none.
		if (!datastoreluns.isEmpty()) {
			ouDTOs = new ArrayList<LunDTO>(datastoreluns.size());
			for (Datastorelun datastorelun : datastoreluns) {
				ouDTOs.add(LunDAOImpl.convertToDTO(datastorelun
						.getLunId()));
			}
		} else {
			// To avoid NPE
			ouDTOs = new ArrayList<LunDTO>();
		}
		return ouDTOs;
	}

	@Override
	@ExceptionHandler
	public DatastoreLunDTO.DatastoreLunKey createDatastoreLun(DatastoreLunDTO datastoreLunDTO) {
		return datastoreLunDAOImpl.create(datastoreLunDTO);
	}

	@Override
	@ExceptionHandler
	public void deleteDatastoreLun(DatastoreLunDTO.DatastoreLunKey datastoreLunKey) {
		datastoreLunDAOImpl.delete(datastoreLunKey);
	}

	@Override
	@ExceptionHandler
	public VmDatastoreDTO.VmDatastoreKey createVinodeDatastore(VmDatastoreDTO vinodeDatastoreDTO) {
		return vinodeDatastoreDAOImpl.create(vinodeDatastoreDTO);
	}

	/**
	 * If the named query returns several rows, only the first is used; when it returns none, the
	 * not-found message is logged and thrown.
	 */
	private Datastore findByName(String name) {
		List<Datastore> datastores = createNamedQuery(
				"Datastore.findByDatastoreName", Datastore.class)
				.setParameter("datastoreName", name).getResultList();
		if (datastores.isEmpty()) {
			String errorMessage = messageProcess
					.log(5,
							LogMessages.JPADAO_DATASTORE_NOT_EXIST_FOR_NAME
									.name(), className, name);
			throw new XSBDatastoreRecordDoesNotExistException(errorMessage);
		}
		return datastores.get(0);
	}

	@Override
	@ExceptionHandler
	public String getVinodeDatastoreName(VmDatastoreDTO.VmDatastoreKey vinodedatastoreKey) {
		VmDatastoreDTO vinodeDatastoreDTO = vinodeDatastoreDAOImpl.read(vinodedatastoreKey);
		return vinodeDatastoreDTO.getVmDatastoreName();
	}

	@Override
	@ExceptionHandler
	public String getDatastoreLunName(DatastoreLunDTO.DatastoreLunKey datastoreLunKey) {
		DatastoreLunDTO dataStoreLunDTO = datastoreLunDAOImpl
				.read(datastoreLunKey);
		return dataStoreLunDTO.getDatastoreLunName();
	}

	@Override
	@ExceptionHandler
	public Long getObjectCount() {
		// The named query is expected to yield a single Long; getSingleResult throws if it returns
		// no row or more than one.
		javax.persistence.Query query = createNamedQuery("Datastore.findObjectCount",
				Long.class);
		long count = (Long) query.getSingleResult();
		return count;
	}

	@Override
	@ExceptionHandler
	public long getLastChangeTime() {
		long lastRevision = 0L;
		return lastRevision;
	}

	/**
	 * No parameters constructor
	 */
	public DatastoreDAOImpl() {
	}

	@Transactional
	public static long countDatastores(Session session) {
		long count = session.createQuery("SELECT COUNT(o) FROM Datastore o",
				Long.class).getSingleResult();
		return count;
	}

	@Transactional
	public static List<Datastore> findAllDatastores(Session session) {
		List<Datastore> datastores = session.createQuery("SELECT o FROM Datastore o", Datastore.class).getResultList();
		return datastores;
	}
	
	@Transactional
	public static Datastore findDatastore(Session session, Long datastoreId) {
		if (datastoreId == null)
			return null;
		return session.find(Datastore.class,datastoreId);
	}
	
	@Transactional
	public static List<Datastore> findDatastoreEntries(Session session, int firstResult, int maxResults) {
		List<Datastore> datastores = session.createQuery(
				"SELECT o FROM Datastore o", Datastore.class).setFirstResult(firstResult).setMaxResults(maxResults)
				.getResultList();
		return datastores;
	}

	
}
