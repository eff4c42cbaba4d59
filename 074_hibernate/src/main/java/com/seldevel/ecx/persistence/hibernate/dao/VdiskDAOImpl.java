/*
 * Converts vdisk records between the VdiskDTO transfer form and the Vdisk entity, and stores,
 * reads, changes and removes them through the Hibernate session inherited from HibernateDaoImpl.
 * The public create, update, read and delete methods hand off to private helpers, and lookups by
 * id go through find, which throws XSBVdiskRecordDoesNotExistException when no row matches. The
 * node, datastore and lun DAOs turn ids in a DTO into related entities. Creating and deleting keep
 * the node's and datastore's vdisk sets in step with the vdisk itself, and lookups by name alone
 * are not supported.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Datastore;
import com.seldevel.ecx.persistence.hibernate.entities.Lun;
import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Vdisk;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.VdiskDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBVdiskRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.VdiskDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class contains implementation of the vDisk table CRUD operations
 *
 */

@Repository
@Scope("prototype")
public class VdiskDAOImpl extends HibernateDaoImpl implements VdiskDAO {

    @Autowired
    private MessageProcess messageProcess;

    @Autowired
    private DatastoreDAOImpl datastoreDAOImpl;

    @Autowired
    private NodeDAOImpl nodeDAOImpl;

    @Autowired
    private LunDAOImpl lunDAOImpl;

    /**
     * Passed as the first argument to the log message written when find gets no match.
     */
    private static String className = VdiskDAOImpl.class.getName();

    /**
     * Builds the entity with convertFromDTO, links the node and the optional datastore, persists
     * and flushes, then adds the vdisk to both owners' sets and merges them; the returned id is
     * read after the flush. A null datastore id leaves datastore null, and the same test guards
     * its later use.
     */
    @Transactional
    private Long createX(VdiskDTO inDTO) {

        Node viNode = nodeDAOImpl.find(inDTO.getViNodeId());
        Vdisk vdisk = convertFromDTO(inDTO);
        Datastore datastore = null;
        if(inDTO.getDatastoreId() != null) {
            datastore = datastoreDAOImpl.find(inDTO.getDatastoreId());
            vdisk.setDatastoreId(datastore);
        }

        vdisk.setViNodeId(viNode);
        persist(vdisk);

        // Need to do a flush, so we make sure the persist has happened
        flushCurrentSession();
        // Updates the node's in-memory set so the node side of the link also lists the new vdisk
        // before it is merged.
        viNode.getVdisks().add(vdisk);
        merge(viNode);
        if (inDTO.getDatastoreId() != null) {
            datastore.getVdisks().add(vdisk);
            merge(datastore);
        }

        return vdisk.getVdiskId();

    }

    /**
     * Delete the vdisk object, automatically removing it from the datastore, if there is one
     */
    @Transactional
    private void deleteVdisk(Vdisk vdisk) {

        // The datastore is fetched again by id, and the vdisk is detached from it before the vdisk
        // itself is removed.
        if (vdisk.getDatastoreId() != null) {
            Datastore datastore = datastoreDAOImpl.find(vdisk.getDatastoreId().getDatastoreId());
            datastore.getVdisks().remove(vdisk);
            merge(datastore);
        }

        Node viNode = vdisk.getViNodeId();
        viNode.getVdisks().remove(vdisk);
        merge(viNode);

        /*
         * Now, the dependent lun should also get removed
         */
        if ((vdisk.getLunId() != null) && (vdisk.getLunId().getLunId() > 0)) {
            Lun lun = vdisk.getLunId();
            remove(lun);
        }

        // Removal comes last, after both owners have dropped the vdisk from their sets.
        remove(vdisk);
    }

    /**
     * The new entity gets only the fields copied by exchangeFromDTO, so id, creation time and node
     * are left unset for the caller to fill.
     */
    public final Vdisk convertFromDTO(VdiskDTO dto) {

        Vdisk vdisk = new Vdisk();
        exchangeFromDTO(vdisk, dto);
        return vdisk;
    }

    /**
     * Lun and datastore ids stay unset in the DTO when the entity has none, but the vdisk must
     * have a node, since its id is always read.
     */
    public VdiskDTO convertToDTO(Vdisk vdisk) {

        VdiskDTO outDTO = new VdiskDTO();
        outDTO.setId(vdisk.getVdiskId());
        outDTO.setComment(vdisk.getComment());
        outDTO.setCreationTime(vdisk.getCreationTime());
        outDTO.setCreatorId(vdisk.getCreatorId());
        outDTO.setFlags(vdisk.getFlags());
        outDTO.setName(vdisk.getVdiskName());
        outDTO.setType(vdisk.getType());

        if (vdisk.getDatastoreId() != null) {
            outDTO.setDatastoreId(vdisk.getDatastoreId().getDatastoreId());
        }
        if (vdisk.getLunId() != null) {
            outDTO.setLunId(vdisk.getLunId().getLunId());
        }
        outDTO.setViNodeId(vdisk.getViNodeId().getNodeId());
        outDTO.setProvisionedSize(vdisk.getProvisionedSize());
        outDTO.setCurrentSize(vdisk.getCurrentSize());
        outDTO.setLastModified(vdisk.getLastModified());
        outDTO.setProperties(vdisk.getProperties());

        return outDTO;
    }

    /**
     * An empty table gives an empty list, with one DTO per entity otherwise.
     */
    public final List<VdiskDTO> listAll() {

        List<Vdisk> listOfVdisks = Vdisk.findAllVdisks(currentSession());
        List<VdiskDTO> dtos = new ArrayList<VdiskDTO>(listOfVdisks.size());

        if (!listOfVdisks.isEmpty()) {
            for (Vdisk vdisk : listOfVdisks) {
                dtos.add(convertToDTO(vdisk));
            }
        }
        
        return dtos;
    }

    /**
     * A null lun or datastore id in the DTO leaves the entity's current reference as it was, so an
     * update can set these links but never clear them; id, creation time and node are not copied.
     */
    public void exchangeFromDTO(Vdisk vdisk, VdiskDTO dto) {

        vdisk.setComment(dto.getComment());
        vdisk.setCreatorId(dto.getCreatorId());
        vdisk.setFlags(dto.getFlags());
        vdisk.setVdiskName(dto.getName());
        vdisk.setType(dto.getType());
        vdisk.setProvisionedSize(dto.getProvisionedSize());
        vdisk.setCurrentSize(dto.getCurrentSize());
        vdisk.setLastModified(dto.getLastModified());
        vdisk.setProperties(dto.getProperties());
        if (dto.getLunId() != null) {
        vdisk.setLunId(lunDAOImpl.find(dto.getLunId()));
        }
        if (dto.getDatastoreId() != null) {
            vdisk.setDatastoreId(datastoreDAOImpl.find(dto.getDatastoreId()));
        }

    }

    @Transactional
    private Vdisk find(Long id) {
        // A null result is turned into a logged message and an exception, so callers of find never
        // receive null.
        Vdisk vdisk = Vdisk.findVdisk(currentSession(), id);
        if (vdisk == null) {
            String errorMessage= messageProcess.log(5,
                    LogMessages.JPADAO_VDISK_NOT_EXIST_FOR_ID.name(),
                    new Object[] { className, id });
            throw new XSBVdiskRecordDoesNotExistException(errorMessage);
        }
        return vdisk;
    }

    /**
     * The DTOs follow the iteration order of the node's vdisk set.
     */
    public List<VdiskDTO> listVdiskForVmNode(Long vmNodeId) {

        Node node = null;
        Set<Vdisk> setOfVdisks = null;
        List<VdiskDTO> listOfVdisks = null;

        node = nodeDAOImpl.find(vmNodeId);
        setOfVdisks = node.getVdisks(); /* Get a set of vdisks belonging to a vmnode */
        listOfVdisks = new ArrayList<VdiskDTO>(setOfVdisks.size());

        /* Fill the list of vdisks from the set of vdisks */
        for (Vdisk vdisk : setOfVdisks) {
            listOfVdisks.add(convertToDTO(vdisk));
        }

        return listOfVdisks;
    }

    /**
     * Returns the first vdisk whose name equals vdiskName exactly, case included; a null set or no
     * match throws XSBRecordDoesNotExistException.
     */
    public VdiskDTO getVdiskForNode(Long nodeId, String vdiskName) {

        Node node = null;
        Set<Vdisk> setOfVdisks = null;

        node = nodeDAOImpl.find(nodeId);
        setOfVdisks = node.getVdisks(); /* Get a set of vdisks belonging to a node */

        /* Fetch the vdisk with a given name...*/
        if (setOfVdisks != null) {
            for (Vdisk vdisk : setOfVdisks) {
                if (vdisk.getVdiskName().equals(vdiskName)) {
                    return convertToDTO(vdisk);
                }
            }
        }

        /* No vdisk was found with this name...*/
        throw new XSBRecordDoesNotExistException();
    }

    public Long getObjectCount() {
        // The named query counts rows and yields a single Long.
        Query query = createNamedQuery("Vdisk.findObjectCount", Long.class);
        Long objectCount = (Long) query.getSingleResult();
        return objectCount;
    }

    public long getLastChangeTime() {
        // Change time is not tracked; always 0
        return 0;
    }

    @Override
    public final Long create(VdiskDTO inDTO) {
        return createX(inDTO);
    }

    @Override
    public final void update(VdiskDTO inDTO) {
        updateX(inDTO);
    }

    /**
     * The lookup comes first so an unknown id throws before any field is changed; the copied
     * fields are then merged back.
     */
    @Transactional
    private void updateX(VdiskDTO inDTO) {
        Vdisk vdisk = find(inDTO.getId());
        exchangeFromDTO(vdisk, inDTO);
        merge(vdisk);
    }

    @Override
    public final VdiskDTO read(Long id) {        
        Vdisk vdisk = find(id);
        return convertToDTO(vdisk);
    }

    /**
     * Goes through find, so deleting an unknown id throws instead of doing nothing.
     */
    @Override
    public final void delete(Long id) {
        Vdisk vdisk = find(id);
        deleteVdisk(vdisk);
    }

    /**
     * Deleting by name always throws XSBNotSupportedException.
     */
    public final void deleteByName(String name) {
        throw new XSBNotSupportedException();
    }

    /**
     * Reading by name always throws; getVdiskForNode finds a vdisk by name within one node.
     */
    @Override
    public final VdiskDTO readByName(String name) {
        throw new XSBNotSupportedException();
    }
}
