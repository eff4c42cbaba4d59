/*
 * Converts between Vsnapshot entities and VsnapshotDTO objects and stores them through the
 * inherited persistence helpers, keeping each snapshot linked to its owning Node. The public
 * create, update and delete methods hand off to private helpers. Every lookup by id goes through
 * find, which throws when no row matches. Creating a snapshot persists and flushes it, then adds
 * it to the node's snapshot set and merges the node. Deleting one unlinks it from the node before
 * removing it, and the name-based read and delete methods throw not-supported.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Vsnapshot;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.VsnapshotDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBVsnapshotRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.VsnapshotDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Scope("prototype")
public class VsnapshotDAOImpl extends HibernateDaoImpl implements VsnapshotDAO {
    /**
     * Passed as the first argument of the not-found log message built in find.
     */
    private static String className = VsnapshotDAOImpl.class.getName();
    @Autowired
    private NodeDAOImpl nodeDAOImpl;
    @Autowired
    private MessageProcess messageProcess;

    @Override
    public final Long create(VsnapshotDTO inDTO) {
        return createX(inDTO);
    }

    @Transactional
    private Long createX(VsnapshotDTO inDTO) {
        // The node is loaded first so the new snapshot can point to it, which means the DTO's
        // viNodeId has to name an existing node.
        Node node = nodeDAOImpl.find(inDTO.getViNodeId());
        Vsnapshot vsnapshot = convertFromDTO(inDTO);
        vsnapshot.setViNodeId(node);
        persist(vsnapshot);
        // Flushing writes the insert before the node's collection is updated and the id is read
        // back for the caller.
        flushCurrentSession();
        // Adding to the node's set keeps the in-memory collection in step with the owner set on
        // the snapshot above.
        node.getVsnapshots().add(vsnapshot);
        merge(node);
        return vsnapshot.getVsnapshotId();
    }

    @Override
    public final void update(VsnapshotDTO inDTO) {
        updateX(inDTO);
    }

    @Transactional
    private void updateX(VsnapshotDTO inDTO) {
        // An unknown id throws here, so update never creates a new row.
        Vsnapshot vsnapshot = find(inDTO.getId());
        // Only the editable fields are copied, so the id, creation time and owning node stay as
        // stored.
        exchangeFromDTO(vsnapshot, inDTO);
        merge(vsnapshot);
    }

    @Override
    public final VsnapshotDTO read(Long id) {
        VsnapshotDTO outDTO = null;
        // find throws for a missing id rather than returning null, so the result is never null.
        outDTO = convertToDTO(find(id));
        return outDTO;
    }

    @Override
    public final void delete(Long id) {
        Vsnapshot vsnapshot = find(id);
        deleteVsnapshot(vsnapshot);
    }

    public final void deleteByName(String name) {
        throw new XSBNotSupportedException();
    }

    @Transactional
    private void deleteVsnapshot(Vsnapshot vsnapshot) {
        Node node = vsnapshot.getViNodeId();
        // The node's set is emptied of this snapshot and merged before the removal, so the node no
        // longer holds the deleted entity.
        node.getVsnapshots().remove(vsnapshot);
        merge(node);
        remove(vsnapshot);
    }

    @Override
    public final VsnapshotDTO readByName(String name) {
        throw new XSBNotSupportedException();
    }

    public final Vsnapshot convertFromDTO(VsnapshotDTO inDTO) {
        Vsnapshot out = new Vsnapshot();
        exchangeFromDTO(out, inDTO);
        return (out);
    }

    /**
     * Static, so it can convert entities without a DAO instance; the snapshot must have a node
     * because only that node's id is read below.
     */
    public static VsnapshotDTO convertToDTO(Vsnapshot vs) {
        VsnapshotDTO outDTO = new VsnapshotDTO();
        outDTO.setId(vs.getVsnapshotId());
        outDTO.setComment(vs.getComment());
        outDTO.setCreationTime(vs.getCreationTime());
        outDTO.setCreatorId(vs.getCreatorId());
        outDTO.setFlags(vs.getFlags());
        outDTO.setName(vs.getVsnapshotName());
        outDTO.setType(vs.getType());
        outDTO.setViNodeId(vs.getViNodeId().getNodeId());

        outDTO.setState(vs.getState());
        outDTO.setCreateDate(vs.getCreateDate());
        outDTO.setLastIndex(vs.getLastIndex());
        outDTO.setProperties(vs.getProperties());

        return (outDTO);
    }

    public final List<VsnapshotDTO> listAll() {
        // Entities are converted in the order the query returns them.
        List<Vsnapshot> entities = Vsnapshot.findAllVsnapshots(currentSession());
        List<VsnapshotDTO> results = new ArrayList<VsnapshotDTO>(entities.size());
        for (Vsnapshot entity : entities) {
            results.add(convertToDTO(entity));
        }
        return results;
    }

    /**
     * Fills nine fields and leaves the id, creation time and node untouched, so convertFromDTO
     * gives an entity without those fields set.
     */
    public static void exchangeFromDTO(Vsnapshot vsnapshot, VsnapshotDTO inDTO) {
        vsnapshot.setComment(inDTO.getComment());
        vsnapshot.setCreatorId(inDTO.getCreatorId());
        vsnapshot.setFlags(inDTO.getFlags());
        vsnapshot.setVsnapshotName(inDTO.getName());
        vsnapshot.setType(inDTO.getType());
        vsnapshot.setState(inDTO.getState());
        vsnapshot.setCreateDate(inDTO.getCreateDate());
        vsnapshot.setLastIndex(inDTO.getLastIndex());
        vsnapshot.setProperties(inDTO.getProperties());
    }

    @Transactional
    private Vsnapshot find(Long id) {
        Vsnapshot vsnapshot;
        vsnapshot = Vsnapshot.findVsnapshot(currentSession(), id);
        if (vsnapshot == null) {
            // The text that messageProcess returns, formatted with the class name and id, becomes
            // the exception's message.
            String errMsg = messageProcess.log(
                    5,
                    LogMessages.JPADAO_VSNAPSHOT_NOT_EXIST_FOR_ID.name(),
                    new Object[]{className, id});
            throw new XSBVsnapshotRecordDoesNotExistException(errMsg);
        }
        return vsnapshot;
    }

    public List<VsnapshotDTO> listVsnapshotForVmNode(Long vmNodeId) {
        List<VsnapshotDTO> outList = null;
        // Reads the node's own collection instead of running a query, so a node with no snapshots
        // yields an empty list.
        Node node = nodeDAOImpl.find(vmNodeId);
        Set<Vsnapshot> vsnapshots = node.getVsnapshots();
        outList = new ArrayList<VsnapshotDTO>(vsnapshots.size());
        for (Vsnapshot vs : vsnapshots)
            outList.add(convertToDTO(vs));

        return outList;
    }

    public VsnapshotDTO getVsnapshotForNode(Long nodeId, String vsnapshotName) {
        Node node = nodeDAOImpl.find(nodeId);
        Set<Vsnapshot> vsnapshots = node.getVsnapshots();
        // A null set is treated the same as finding no match.
        if (vsnapshots != null) {
            for (Vsnapshot vsnapshot : vsnapshots) {
                // The name match is exact and case-sensitive, and the first match found in the set
                // is returned.
                if (vsnapshot.getVsnapshotName().equals(vsnapshotName))
                    return convertToDTO(vsnapshot);
            }
        }
        // Reached when the node has no snapshot with the given name.
        throw new XSBRecordDoesNotExistException();
    }

    public Long getObjectCount() {
        long result;
        Query query;
        query = createNamedQuery("Vsnapshot.findObjectCount", Long.class);
        // The named query yields one Long count, which is unboxed into result and boxed again when
        // returned.
        result = (Long) query.getSingleResult();
        return result;
    }

    public long getLastChangeTime() {
        // Change tracking is not implemented; always reports 0.
        return 0;
    }

}
