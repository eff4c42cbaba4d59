/*
 * Maps node-to-policy link records between DTOs keyed by NodePolicyKey and Hibernate Nodepolicy
 * entities keyed by NodepolicyPK, using the session helpers inherited from HibernateDaoImpl.
 * Creating a link converts the DTO, resolving the Node and Policy it joins, then persists and
 * flushes it and adds it to the nodepolicies set of both sides, merging each. Deleting a link
 * removes it from both sets before the entity is removed. Lookups by key go through find, which
 * logs and throws instead of returning null, while reads and deletes by name throw
 * XSBNotSupportedException.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Nodepolicy;
import com.seldevel.ecx.persistence.hibernate.entities.NodepolicyPK;
import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.NodePolicyDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNodePolicyRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBNodeRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBPolicyRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.NodePolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.NodePolicyDTO.NodePolicyKey;
import com.syncsort.dp.xsb.persistence.dto.NodePolicyDefinition;
import com.syncsort.dp.xsb.persistence.dto.PolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.PolicyDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings("restriction")
@Repository
@Scope("prototype")
public class NodePolicyDAOImpl extends HibernateDaoImpl implements
NodePolicyDAO {
    /**
     * Passed as the first message argument in every not-found log call below.
     */
    private String className = NodePolicyDAOImpl.class.getName();
    @Autowired
    private MessageProcess messageProcess;
    @Autowired
    private NodeDAOImpl nodeDAOImpl;

    @Override
    public final NodePolicyKey create(final NodePolicyDTO inDTO) {
        return createX(inDTO);
    }

    /**
     * The new link is flushed before either parent is merged, so its row is written first. A null
     * nodepolicies set is replaced with a new HashSet, so the first link of a node or policy can
     * still be recorded. The returned key comes from the entity id that convertFromDTO copied from
     * the DTO key.
     */
    @Transactional
    private NodePolicyKey createX(final NodePolicyDTO inDTO) {
        final Nodepolicy np = convertFromDTO(inDTO);
        persist(np);
        flushCurrentSession();
        Set<Nodepolicy> npset = np.getNodeId().getNodepolicies();
        if (npset == null) {
            npset = new HashSet<Nodepolicy>();
        }
        npset.add(np);
        np.getNodeId().setNodepolicies(npset);
        merge(np.getNodeId());
        npset = np.getPolicyId().getNodepolicies();
        if (npset == null) {
            npset = new HashSet<Nodepolicy>();
        }
        npset.add(np);
        np.getPolicyId().setNodepolicies(npset);
        merge(np.getPolicyId());
        return convertKey(np.getId());
    }

    @Override
    public void update(final NodePolicyDTO inDTO) {
        updateX(inDTO);
    }

    @SuppressWarnings("unused")
    @Transactional
    private void updateX(final NodePolicyDTO inDTO) {
        // find throws if the link does not exist. Only the fields that exchangeFromDTO copies are
        // changed, so the key and creation time stay as stored.
        final Nodepolicy np = find(convertKey(inDTO.getNodePolicyId()));
        exchangeFromDTO(np, inDTO);
        merge(np);
    }

    @Override
    public NodePolicyDTO read(final NodePolicyKey id) {
        return convertToDTO(find(convertKey(id)));
    }

    @Override
    public NodePolicyDTO readByName(final String name) {
        throw new XSBNotSupportedException();
    }

    @Override
    public void delete(final NodePolicyKey id) {
        deleteNodePolicy(find(convertKey(id)));
    }

    public void deleteByName(final String name) {
        throw new XSBNotSupportedException();
    }

    /**
     * Each parent drops the link from its set and is merged before the entity is removed, so
     * neither merged parent still holds the deleted link.
     */
    @Transactional
    private void deleteNodePolicy(final Nodepolicy np) {
        np.getNodeId().getNodepolicies().remove(np);
        merge(np.getNodeId());
        np.getPolicyId().getNodepolicies().remove(np);
        merge(np.getPolicyId());
        remove(np);
    }

    /**
     * Loads every link in the current session and converts each with convertToDTO, giving an empty
     * list when there are none.
     */
    public List<NodePolicyDTO> listAll() {
        final List<NodePolicyDTO> outDTOs = new ArrayList<NodePolicyDTO>();
        final List<Nodepolicy> nps = Nodepolicy
                .findAllNodepolicys(currentSession());
        for (final Nodepolicy np : nps) {
            final NodePolicyDTO outDTO = convertToDTO(np);
            outDTOs.add(outDTO);
        }
        return outDTOs;
    }

    /**
     * Throws XSBPolicyRecordDoesNotExistException for an unknown policy id. For a known policy, it
     * builds one NodePolicyDefinition per link, or returns an empty list if the policy has none.
     * Each definition holds the node DTO and the link's properties string parsed back into
     * properties.
     */
    public List<PolicyDefinition> listNodesForPolicy(final Long policyId) {
        final List<PolicyDefinition> out = new ArrayList<PolicyDefinition>();
        final Policy policy = Policy.findPolicy(currentSession(), policyId);
        if (policy == null) {
            final String message = messageProcess.log(5,
                    LogMessages.JPADAO_POLICY_NOT_EXIST_FOR_ID.name(), new Object[] {className, policyId});
            throw new XSBPolicyRecordDoesNotExistException(message);
        }
        @SuppressWarnings("unchecked")
        final Set<Nodepolicy> nodepolicies = policy.getNodepolicies();
        if (!nodepolicies.isEmpty()) {
            for (final Nodepolicy nodepolicy : nodepolicies) {
                PolicyDefinition npo = new NodePolicyDefinition();
                // getNodeId on the link returns the Node entity, and getNodeId on that entity
                // gives the numeric id that nodeDAOImpl.read expects.
                final NodeDTO nodeDTO = nodeDAOImpl.read(nodepolicy.getNodeId().getNodeId()); 
                npo.setDefinition(nodeDTO);
                npo.setPropertiesFromString(nodepolicy.getProperties());
                out.add(npo);
            }
        }
        return out;
    }

    /**
     * Throws XSBNodeRecordDoesNotExistException for an unknown node id. Otherwise it returns the
     * policy of each of the node's links, converted by PolicyDAOImpl.convertToDTO.
     */
    public List<PolicyDTO> listPoliciesForNode(final Long nodeId) {
        final List<PolicyDTO> outDTOs = new ArrayList<PolicyDTO>();
        final Node node = Node.findNode(currentSession(), nodeId);
        if (node == null) {
            final String message = messageProcess.log(5,
                    LogMessages.JPADAO_NODE_NOT_EXIST_FOR_ID.name(), new Object[] {className, nodeId});
            throw new XSBNodeRecordDoesNotExistException(message);
        }
        @SuppressWarnings("unchecked")
        final Set<Nodepolicy> nodepolicies = node.getNodepolicies();
        if (!nodepolicies.isEmpty()) {
            for (final Nodepolicy nodepolicy : nodepolicies) {
                outDTOs.add(PolicyDAOImpl.convertToDTO(nodepolicy.getPolicyId()));
            }
        }
        return outDTOs;
    }

    /**
     * Builds a DTO from the definition's id and its properties string, leaving comment, flags,
     * name and type unset. It then goes through createX, so both the node and the policy must
     * already exist.
     */
    public NodePolicyKey addNodeToPolicy(final Long policyId,
            final PolicyDefinition node) {
        return addNodeToPolicyX(policyId, node);
    }

    @SuppressWarnings("unused")
    private NodePolicyKey addNodeToPolicyX(final Long policyId,
            final PolicyDefinition node) {
        final NodePolicyDTO dto = new NodePolicyDTO();
        dto.setNodeId(node.getDefinitionId());
        dto.setPolicyId(policyId);
        dto.setProperties(node.getPropertiesAsString());
        return createX(dto);
    }

    public void deleteNodeFromPolicy(final Long policyId, final Long nodeId) {
        // The NodepolicyPK constructor takes the node id first, the reverse of this method's
        // parameter order. A missing link makes find throw before anything is deleted.
        final NodepolicyPK id = new NodepolicyPK(nodeId, policyId);
        final Nodepolicy nodepolicy = find(id);
        deleteNodePolicy(nodepolicy);
    }

    /**
     * The Node is resolved before the Policy, so when both are missing the node exception is the
     * one thrown. The key fields of the new entity come only from the DTO's NodePolicyKey.
     */
    public final Nodepolicy convertFromDTO(final NodePolicyDTO inDTO) {
        final NodepolicyPK npid = convertKey(inDTO.getNodePolicyId());
        final Nodepolicy np = new Nodepolicy();
        np.setId(npid);
        final Node node = Node.findNode(currentSession(), np.getId().getNodeId());
        if (node == null) {
            final String message = messageProcess.log(5,
                    LogMessages.JPADAO_NODE_NOT_EXIST_FOR_ID.name(), new Object[] {className, npid.getNodeId()});
            throw new XSBNodeRecordDoesNotExistException(message);
        }
        np.setNodeId(node);
        final Policy policy = Policy.findPolicy(currentSession(), np.getId().getPolicyId());
        if (policy == null) {
            final String message = messageProcess.log(5,
                    LogMessages.JPADAO_POLICY_NOT_EXIST_FOR_ID.name(), new Object[] {className, npid.getPolicyId()});
            throw new XSBPolicyRecordDoesNotExistException(message);
        }
        np.setPolicyId(policy);
        exchangeFromDTO(np, inDTO);
        return np;
    }

    /**
     * The composite key is carried in the node and policy ids, while the DTO's own id is set to 0.
     * Creation time is copied out here, but exchangeFromDTO never copies it back in.
     */
    public static NodePolicyDTO convertToDTO(final Nodepolicy np) {
        final NodePolicyDTO outDTO = new NodePolicyDTO();
        outDTO.setComment(np.getComment());
        outDTO.setCreationTime(np.getCreationTime());
        outDTO.setCreatorId(np.getCreatorId());
        outDTO.setFlags(np.getFlags());
        outDTO.setName(np.getNodePolicyName());
        outDTO.setNodeId(np.getId().getNodeId());
        outDTO.setPolicyId(np.getId().getPolicyId());
        outDTO.setId(0L);
        outDTO.setType(np.getType());
        outDTO.setProperties(np.getProperties());
        return outDTO;
    }

    /**
     * Copies only the editable fields. The key, the Node and Policy references and the creation
     * time are left untouched, which is why updateX cannot move a link to another node or policy.
     */
    public static void exchangeFromDTO(final Nodepolicy np,
            final NodePolicyDTO inDTO) {
        np.setComment(inDTO.getComment());
        np.setCreatorId(inDTO.getCreatorId());
        np.setFlags(inDTO.getFlags());
        np.setNodePolicyName(inDTO.getName());
        np.setType(inDTO.getType());
        np.setProperties(inDTO.getProperties());
    }

    /**
     * This overload and the next convert between the two key types using the same two ids. For
     * example, a NodePolicyKey with nodeId 7 and policyId 3 becomes NodepolicyPK(7, 3), and
     * converting that back gives nodeId 7 and policyId 3.
     */
    public static NodePolicyKey convertKey(final NodepolicyPK npid) {
        final NodePolicyKey npkey = new NodePolicyKey();
        npkey.setNodeId(npid.getNodeId());
        npkey.setPolicyId(npid.getPolicyId());
        return npkey;
    }

    public static NodepolicyPK convertKey(final NodePolicyKey npid) {
        final NodepolicyPK id = new NodepolicyPK(npid.getNodeId(),
                npid.getPolicyId());
        return id;
    }

    /**
     * Callers depend on a non-null result. A missing row is logged with its key and raised as
     * XSBNodePolicyRecordDoesNotExistException.
     */
    @Transactional
    private Nodepolicy find(final NodepolicyPK id) {
        final Nodepolicy np = Nodepolicy.findNodepolicy(currentSession(), id);
        if (np == null) {
            final String message = messageProcess.log(5,
                    LogMessages.JPADAO_NODEPOLICY_NOT_EXIST_FOR_ID.name(), new Object[] {
                    className, id });
            throw new XSBNodePolicyRecordDoesNotExistException(message);
        }
        return np;
    }

    /**
     * Returns the constant 0 whatever links exist.
     */
    public long getLastChangeTime() {
        return 0;
    }
}
