/*
 * Maps LUN records between the Lun entity and LunDTO and serves the LunDAO operations over the
 * current Hibernate session. Many public methods forward to a static *Body method that receives
 * the instance as inThis. The transactional methods find, createX, updateX and delete(Lun) run
 * findBody, createXBody, updateXBody and deleteLunBody, the same bodies the closure classes call.
 * Lookups that match nothing log a message through messageProcess and throw
 * XSBLunRecordDoesNotExistException carrying that text. Node and node-LUN work is handed to the
 * injected nodeDAOImpl and nodeLunDAOImpl.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Datastore;
import com.seldevel.ecx.persistence.hibernate.entities.Datastorelun;
import com.seldevel.ecx.persistence.hibernate.entities.Lun;
import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Nodelun;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.LunDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBLunRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordUpdateException;
import com.syncsort.dp.xsb.persistence.dto.LunDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeLunDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope makes Spring build a new instance for each injection or lookup instead of
 * sharing one.
 */
@Repository
@Scope(value = "prototype")
public class LunDAOImpl extends HibernateDaoImpl implements LunDAO
{
    /**
     * Passed as the first argument of every log message this class writes.
     */
    private String className = LunDAOImpl.class.getName();

    @Autowired
    private MessageProcess messageProcess;

    @Autowired
    private NodeDAOImpl nodeDAOImpl;

    @Autowired
    private NodeLunDAOImpl nodeLunDAOImpl;

    /**
     * Static, so other DAOs and the static body methods can call it without an instance; the
     * storage node is reduced to its id.
     */
    public static LunDTO convertToDTO(Lun dbObject)
    {
        LunDTO dto = new LunDTO();
        dto.setComment(dbObject.getComment());
        dto.setCreationTime(dbObject.getCreationTime());
        dto.setCreatorId(dbObject.getCreatorId());
        dto.setFlags(dbObject.getFlags());
        dto.setLunName(dbObject.getLunName());
        dto.setDeviceId(dbObject.getDeviceId());
        dto.setLunUUID(dbObject.getUuid());
        dto.setId(dbObject.getLunId());
        dto.setType(dbObject.getType());
        dto.setProperties(dbObject.getProperties());
        dto.setStatus(dbObject.getStatus());
        dto.setShareState(dbObject.getShareState());
        // A LUN with no storage node leaves the DTO's storage node id unset instead of failing on
        // the missing node.
        if (dbObject.getStgNodeId() != null) {
            dto.setStgNodeId(dbObject.getStgNodeId().getNodeId());
        }
        dto.setStgVolumeId(dbObject.getStgVolumeId());
        dto.setStgPath(dbObject.getStgPath());
        dto.setReadOnly(dbObject.getReadOnly());
        dto.setMapped(dbObject.getMapped());
        dto.setSpaceReserved(dbObject.getSpaceReserved());
        dto.setAlignment(dbObject.getAlignment());
        dto.setBlockSize(dbObject.getBlockSize());
        dto.setSize(dbObject.getSize());
        dto.setUsedSize(dbObject.getUsedSize());
        dto.setPrefixSize(dbObject.getPrefixSize());
        dto.setSuffixSize(dbObject.getSuffixSize());
        dto.setMediaType(dbObject.getMediaType());
        dto.setVendorName(dbObject.getVendorName());
        dto.setDeviceName(dbObject.getDeviceName());
        dto.setProtocolType(dbObject.getProtocolType());
        return dto;
    }

    /**
     * Always returns a new list, empty when the table has no rows.
     */
    public final List<LunDTO> listAll()
    {
        List<LunDTO> result;
        result = new ArrayList<>();
        List<Lun> gres = Lun.findAllLuns(currentSession());
        if (!gres.isEmpty()) {
            for (Lun lun : gres) {
                result.add(convertToDTO(lun));
            }
        }
        return result;
    }

    /**
     * Copies the editable fields from the DTO onto the entity; id, creation time and creator id
     * are not copied, so the entity keeps its own values. The storage node is resolved from the
     * DTO's id through Node.findNode on the current session. Used by convertFromDTO for new
     * entities and by updateXBody for existing ones.
     */
    public void exchangeFromDTO(Lun target, LunDTO inDTO)
    {
        target.setComment(inDTO.getComment());
        target.setFlags(inDTO.getFlags());
        target.setLunName(inDTO.getLunName());
        target.setDeviceId(inDTO.getDeviceId());
        target.setUuid(inDTO.getLunUUID());
        target.setType(inDTO.getType());
        target.setProperties(inDTO.getProperties());
        target.setStatus(inDTO.getStatus());
        target.setStgNodeId(com.seldevel.ecx.persistence.hibernate.entities.Node.findNode(currentSession(), inDTO.getStgNodeId()));
        target.setStgVolumeId(inDTO.getStgVolumeId());
        target.setStgPath(inDTO.getStgPath());
        target.setShareState(inDTO.getShareState());
        target.setReadOnly(inDTO.isReadOnly());
        target.setMapped(inDTO.isMapped());
        target.setSpaceReserved(inDTO.isSpaceReserved());
        target.setAlignment(inDTO.getAlignment());
        target.setBlockSize(inDTO.getBlockSize());
        target.setSize(inDTO.getSize());
        target.setUsedSize(inDTO.getUsedSize());
        target.setPrefixSize(inDTO.getPrefixSize());
        target.setSuffixSize(inDTO.getSuffixSize());
        target.setMediaType(inDTO.getMediaType());
        target.setVendorName(inDTO.getVendorName());
        target.setDeviceName(inDTO.getDeviceName());
        target.setProtocolType(inDTO.getProtocolType());
    }

    /**
     * Transactional entry point; the lookup and the not-found check are in findBody.
     */
    @Transactional
    public Lun find(Long id)
    {
        Lun result = findBody(this, id);
        return result;
    }

    /**
     * Static so the find closure can run it with the instance passed in explicitly.
     */
    static final Lun findBody(LunDAOImpl inThis, Long id)
    {
        Lun result = Lun.findLun(inThis.currentSession(), id);
        if (result == null) {
            // The text returned by log becomes the exception message, so the log entry and the
            // exception read the same.
            String message = inThis.messageProcess.log(5, LogMessages.JPADAO_LUN_NOT_EXIST_FOR_ID.name(), new Object[] { inThis.className, id });
            throw new XSBLunRecordDoesNotExistException(message);
        }
        return result;
    }

    /*
     * Find Lun by name
     * @throws XSBLunRecordDoesNotExistException
     */
    private Lun findByName(String name)
    {
        TypedQuery<Lun> query = createNamedQuery("Lun.findByLunName", Lun.class);
        query = query.setParameter("lunName", name);
        List<Lun> result = query.getResultList();
        if (result.isEmpty()) {
            String message = messageProcess.log(2, LogMessages.JPADAO_LUN_NOT_EXIST_FOR_NAME.name(),
                    new Object[] { className, name });
            throw new XSBLunRecordDoesNotExistException(message);
        }
        // When several LUNs share the name only the first row returned is used, so deleteByName
        // removes just that one.
        return result.get(0);
    }

    /**
     * Loads the node through nodeDAOImpl.find, walks its luns set and converts each kept LUN; a
     * null set gives an empty list.
     */
    public final List<LunDTO> listLunsForStorageNode(Long storageNodeId)
    {
        List<LunDTO> result;
        Node storageNode = nodeDAOImpl.find(storageNodeId);
        Set<Lun> luns = storageNode.getLuns();
        result = new ArrayList<>();
        if (luns != null) {
            for (Lun lun : luns) {
                // Only LUNs whose storage node has a positive id are returned; one whose node id
                // is 0 is skipped.
                if (lun.getStgNodeId().getNodeId() > 0) {
                    result.add(convertToDTO(lun));
                }
            }
        }
        return result;
    }

    public final LunDTO getLunForStorageNode(Long storageNodeId, String lunName)
    {
        LunDTO result;
        // Matches on both storage node id and LUN name; when more than one row matches, the first
        // is converted and returned.
        TypedQuery<Lun> query = createNamedQuery("Lun.findByStorageNodeIdAndLunName", Lun.class);
        query = query.setParameter("stgNodeId", storageNodeId);
        query = query.setParameter("lunName", lunName);
        List<Lun> queryResult = query.getResultList();
        if (queryResult.isEmpty()) {
            String message = messageProcess.log(2, LogMessages.JPADAO_LUN_NOT_EXIST_FOR_NODE_ID_AND_LUN_NAME.name(),
                    new Object[] { className, storageNodeId, lunName });
            throw new XSBLunRecordDoesNotExistException(message);
        }
        Lun lunFound = queryResult.get(0);
        result = convertToDTO(lunFound);
        return result;
    }

    public final LunDTO getLunFromUUID(String uuid)
    {
        LunDTO result;
        // Looks the LUN up by UUID; only the first matching row is returned.
        TypedQuery<Lun> query = createNamedQuery("Lun.findByUUIDName", Lun.class);
        query = query.setParameter("uuid", uuid);
        List<Lun> queryResult = query.getResultList();
        if (queryResult.isEmpty()) {
            String message = messageProcess.log(2, LogMessages.JPADAO_LUN_NOT_EXIST_FOR_UUID_NAME.name(),
                    new Object[] { className, uuid });
            throw new XSBLunRecordDoesNotExistException(message);
        }
        Lun lunFound = queryResult.get(0);
        result = convertToDTO(lunFound);
        return result;
    }

    /**
     * Node-LUN link methods delegate to nodeLunDAOImpl; the returned key identifies the link for
     * readNodeForLun and deleteNodeForLun.
     */
    public NodeLunDTO.NodeLunKey addNodeForLun(NodeLunDTO nodeLunDTO)
    {
        NodeLunDTO.NodeLunKey result = nodeLunDAOImpl.create(nodeLunDTO);
        return result;
    }

    public NodeLunDTO readNodeForLun(NodeLunDTO.NodeLunKey key)
    {
        NodeLunDTO result = nodeLunDAOImpl.read(key);
        return result;
    }

    public void deleteNodeForLun(NodeLunDTO.NodeLunKey key)
    {
        nodeLunDAOImpl.delete(key);
    }

    public final LunDTO getLunFromDeviceName(String deviceName)
    {
        LunDTO result;
        // Looks the LUN up by device name; only the first matching row is returned.
        TypedQuery<Lun> query = createNamedQuery("Lun.findByDeviceName", Lun.class);
        query = query.setParameter("deviceName", deviceName);
        List<Lun> queryResult = query.getResultList();
        if (queryResult.isEmpty()) {
            String message = messageProcess.log(2, LogMessages.JPADAO_LUN_NOT_EXIST_FOR_DEVICE_NAME.name(),
                    new Object[] { className, deviceName });
            throw new XSBLunRecordDoesNotExistException(message);
        }
        Lun lunFound = queryResult.get(0);
        result = convertToDTO(lunFound);
        return result;
    }

    public List<NodeDTO> listNodesForLun(Long lunId)
    {
        List<NodeDTO> result;
        // find throws when no LUN has this id, so callers never get an empty list for an unknown
        // LUN.
        Lun lun = find(lunId);
        Set<Nodelun> nodeluns = lun.getNodeluns();
        // Each Nodelun row links this LUN to one node, so the list holds one NodeDTO per link,
        // sized up front to the set.
        result = new ArrayList<>(nodeluns.size());
        for (Nodelun nodelun : nodeluns) {
            Node node = nodelun.getNodeId();
            NodeDTO nodeDTO = NodeDAOImpl.convertToDTO(node);
            result.add(nodeDTO);
        }
        return result;
    }

    public Long getObjectCount()
    {
        Long result;
        // The named query returns a single count row, cast to Long.
        Query query = createNamedQuery("Lun.findObjectCount", Long.class);
        result = (Long) query.getSingleResult();
        return result;
    }

    /**
     * Always returns 0; no change time is tracked here.
     */
    public long getLastChangeTime()
    {
        long result = 0;
        return result;
    }

    /**
     * Builds the entity from the DTO, persists it and returns its id; the storage node is also
     * added to so both sides of the relation agree in memory.
     */
    static final Long createXBody(LunDAOImpl inThis, LunDTO inDTO)
    {
        Lun target = inThis.convertFromDTO(inDTO);
        Node node = null;
        // Replaces the node set by convertFromDTO with one loaded through nodeDAOImpl, and keeps
        // that node for the later collection update.
        if (inDTO.getStgNodeId() != null) {
            node = inThis.nodeDAOImpl.find(inDTO.getStgNodeId());
            target.setStgNodeId(node);
        }
        inThis.persist(target);
        // Flushing sends the insert to the database before the node's collection is changed and
        // merged.
        inThis.flushCurrentSession();
        if (node != null) {
            // If the node's luns set is null the new LUN is not added and the node is not merged;
            // the LUN still holds its node reference.
            if (node.getLuns() != null) {
                node.getLuns().add(target);
                inThis.merge(node);
            }
        }
        return target.getLunId();
    }

    static final void updateXBody(LunDAOImpl inThis, LunDTO inDTO)
    {
        // The id lookup runs before the name check, so an unknown id throws
        // XSBLunRecordDoesNotExistException even when the name is also null.
        Lun target = inThis.find(inDTO.getId());
        if (inDTO.getLunName() == null) {
            throw new XSBRecordUpdateException("Lun name cannot be null");
        }
        inThis.exchangeFromDTO(target, inDTO);
        // Merge writes the copied fields back through the session.
        inThis.merge(target);
    }
    
    /**
     * Each Datastorelun of the LUN is first taken out of its datastore's set and that datastore
     * merged, then the LUN itself is removed.
     */
    static final void deleteLunBody(LunDAOImpl inThis, Lun lun) {
    	Set<Datastorelun> datastoreluns = lun.getDatastoreluns();
    	if (datastoreluns != null && !datastoreluns.isEmpty()) {
    		Iterator<Datastorelun> it = datastoreluns.iterator();
    		while (it.hasNext()) {
    			Datastorelun dslun = it.next();
    			Datastore ds = dslun.getDatastoreId();
    			//Detach the datastorelun from its datastore before removing the lun
    			ds.getDatastoreluns().remove(dslun);
    			// Merging saves the shortened collection so the datastore no longer holds the link
    			// once the LUN is gone.
    			inThis.merge(ds);
    			
    		}
    	}
    	inThis.remove(lun);
    }

    /**
     * Goes through the host node's Nodelun rows and converts the LUN of each; a null set yields an
     * empty list.
     */
    static final List listLunsForHostNodeBody(LunDAOImpl inThis, Long hostNodeId)
    {
        List<LunDTO> result;
        Node node = inThis.nodeDAOImpl.find(hostNodeId);
        Set<Nodelun> nodeluns = node.getNodeluns();
        if (nodeluns != null) {
            result = new ArrayList<>(nodeluns.size());
            for (Nodelun nodelun : nodeluns) {
                Lun lun = nodelun.getLunId();
                LunDTO lunDTO = convertToDTO(lun);
                result.add(lunDTO);
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    };

    static final LunDTO getLunForHostNodeBody(LunDAOImpl inThis, Long hostNodeId, String lunName)
    {
        LunDTO result;
        Node node = inThis.nodeDAOImpl.find(hostNodeId);
        Set<Nodelun> nodeluns = node.getNodeluns();
        List<LunDTO> lunDTO = new ArrayList<>();
        // Select lun objects with the given name
        for(Nodelun nodelun : nodeluns) {
            // Compares the LUN's stored name with lunName exactly, so a null lunName matches
            // nothing and leads to the exception.
            if (nodelun.getLunId().getLunName().equals(lunName)) {
                lunDTO.add(convertToDTO(nodelun.getLunId()));
            }
        }
        // Check that a lun is found and return it otherwise throw exception
        if (lunDTO.isEmpty()) {
            String message = inThis.messageProcess.log(2, LogMessages.JPADAO_LUN_NOT_EXIST_FOR_NODE_ID_AND_LUN_NAME.name(),
                    new Object[] { inThis.className, hostNodeId, lunName });
            throw new XSBLunRecordDoesNotExistException(message);
        }
        // Every matching LUN is collected but only the first in the set's iteration order is
        // returned.
        result = lunDTO.get(0);
        return result;
    };

    /**
     * Gives a new, unsaved entity with no id; createXBody assigns the id by persisting it.
     */
    public final Lun convertFromDTO(final LunDTO inDTO)
    {
        final Lun result = new Lun();
        exchangeFromDTO(result, inDTO);
        return result;
    }

    /**
     * Calls run create, then createBody, then createX, then createXBody, which performs the
     * insert.
     */
    @Override
    public final Long create(final LunDTO inDTO)
    {
        final Long result = createBody(this, inDTO);
        return result;
    }

    static final Long createBody(final LunDAOImpl inThis, final LunDTO inDTO)
    {
        final Long result = inThis.createX(inDTO);
        return result;
    }

    /**
     * Transactional wrapper around createXBody, so the persist, flush and node merge share one
     * transaction.
     */
    @Transactional
    private Long createX(final LunDTO inDTO)
    {
        final Long result = createXBody(this, inDTO);
        return result;
    }

    @Override
    public final void update(final LunDTO inDTO)
    {
        updateBody(this, inDTO);
    }

    static final void updateBody(final LunDAOImpl inThis, final LunDTO inDTO)
    {
        inThis.updateX(inDTO);
    }

    /**
     * Transactional wrapper around updateXBody, so the lookup, checks and merge share one
     * transaction.
     */
    @Transactional
    private void updateX(final LunDTO inDTO)
    {
        updateXBody(this, inDTO);
    }

    @Override
    public final LunDTO read(final Long id)
    {
        final LunDTO result = readBody(this, id);
        return result;
    }

    /**
     * find throws when the id is unknown, so no null entity reaches convertToDTO.
     */
    static final LunDTO readBody(final LunDAOImpl inThis, final Long id)
    {
        final Lun entity = inThis.find(id);
        final LunDTO result = convertToDTO(entity);
        return result;
    }


    @Override
    public final void delete(final Long id)
    {
        deleteBody(this, id);
    }

    /**
     * Resolves the id to an entity first; the find call throws before anything is removed when the
     * id is unknown.
     */
    static final void deleteBody(final LunDAOImpl inThis, final Long id)
    {
        final Lun entity = inThis.find(id);
        inThis.delete(entity);
    }
    
    /**
     * Private overload taking an entity, shared by delete by id and deleteByName so both run
     * deleteLunBody in a transaction.
     */
    @Transactional
    private void delete(final Lun lun) {
    	deleteLunBody(this, lun);
    }

    public final void deleteByName(final String name)
    {
        deleteByNameBody(this, name);
    }

    static final void deleteByNameBody(final LunDAOImpl inThis, final String name)
    {
        // findByName throws when no LUN has the name; with duplicates only the first match is
        // deleted.
        final Lun entity = inThis.findByName(name);
        inThis.delete(entity);
    }

    @Override
    public final LunDTO readByName(final String name)
    {
        final LunDTO result = readByNameBody(this, name);
        return result;
    }

    static final LunDTO readByNameBody(final LunDAOImpl inThis, final String name)
    {
        // Reads by name through findByName, which throws when no LUN has the name.
        final Lun entity = inThis.findByName(name);
        final LunDTO result = convertToDTO(entity);
        return result;
    }

    public final List<LunDTO> listLunsForHostNode(final Long hostNodeId)
    {
        // Typed view over listLunsForHostNodeBody, which returns a raw List.
        final List<LunDTO> result = listLunsForHostNodeBody(this, hostNodeId);
        return result;
    }

    public final LunDTO getLunForHostNode(final Long hostNodeId, final String lunName)
    {
        // Throws XSBLunRecordDoesNotExistException when the host node has no LUN of that name.
        final LunDTO result = getLunForHostNodeBody(this, hostNodeId, lunName);
        return result;
    }
}
