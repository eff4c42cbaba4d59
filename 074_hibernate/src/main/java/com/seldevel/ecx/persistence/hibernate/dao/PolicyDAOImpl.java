/*
 * Maps policy DTOs to Hibernate Policy entities and back, and keeps each policy's links to nodes
 * or reports and to schedules. The policy type decides which link set is used: a type equal to the
 * REPORT name uses report links, and any other type uses node links. Lookups go through find and
 * findByName, which throw XSBRecordDoesNotExistException instead of returning null. setDefinitions
 * and setSchedules compare the stored links with a wanted set: matches are kept (their properties
 * are updated if they changed), missing ones are added, and leftovers are deleted through the
 * injected link DAOs.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Nodepolicy;
import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.entities.Policygroup;
import com.seldevel.ecx.persistence.hibernate.entities.Policyschedule;
import com.seldevel.ecx.persistence.hibernate.entities.Report;
import com.seldevel.ecx.persistence.hibernate.entities.Reportpolicy;
import com.seldevel.ecx.persistence.hibernate.entities.Schedule;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.PolicyDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordUpdateException;
import com.syncsort.dp.xsb.persistence.dao.XSBScheduleRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.NodePolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.NodePolicyDefinition;
import com.syncsort.dp.xsb.persistence.dto.PolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.PolicyDefinition;
import com.syncsort.dp.xsb.persistence.dto.PolicyScheduleDTO;
import com.syncsort.dp.xsb.persistence.dto.ReportPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ReportPolicyDefinition;
import com.syncsort.dp.xsb.persistence.dto.ScheduleDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Scope("prototype")
public class PolicyDAOImpl extends HibernateDaoImpl implements PolicyDAO {

	/**
	 * Passed to messageProcess.log so that not-found messages name this class.
	 */
	private String className = PolicyDAOImpl.class.getName();
	@Autowired
	private NodePolicyDAOImpl nodePolicyDAOImpl;

	@Autowired
	private ReportPolicyDAOImpl reportPolicyDAOImpl;

	@Autowired
	private PolicyScheduleDAOImpl policyScheduleDAOImpl;

	@Autowired
	private NodeDAOImpl nodeDAOImpl;

	@Autowired
	private MessageProcess messageProcess;

	
	@Override
	public final Long create(PolicyDTO inDTO) {
		return createX(inDTO);
	}

	/**
	 * Converts the DTO, which fails if it names a policy group that does not exist, then persists
	 * and flushes before linking the group, and returns the policy id.
	 */
	@Transactional
	private Long createX(PolicyDTO inDTO) {
		Policy policy = convertFromDTO(inDTO);

		// Only the link set that matches the policy type is given an empty set, so a later
		// setDefinitions call on a new policy iterates an empty set. A null type throws
		// NullPointerException here.
		if (policy.getType().equals(PolicyDTO.PolicyType.REPORT.name())) {
			policy.setReportpolicies(new HashSet<>());
		} else {
			policy.setNodepolicies(new HashSet<>());
		}

		policy.setPolicyschedules(new HashSet<>());

		persist(policy);

		flushCurrentSession();

		// Add this policy to its policy group (if it exists)
		Policygroup pg = policy.getPolicyGroupId();
		// The group is the one that convertFromDTO looked up, so the new policy is added to that
		// group's in-memory collection before the merge.
		if (pg != null) {
			pg.getPolicies().add(policy);
			merge(pg);
		}

		return policy.getPolicyId();
	}


	@Override
	public final PolicyDTO readByName(String name) {
		// Reads the first policy with this name; no match throws rather than returning null.
		Policy policy = findByName(name);
		return convertToDTO(policy);
	}
	
	@Override
	public final PolicyDTO read(Long id) {
		Policy policy = find(id);
		return convertToDTO(policy);
	}


	@Override
	public final void update(PolicyDTO inDTO) {
		updateX(inDTO);
	}

	@Transactional
	private void updateX(PolicyDTO inDTO) {
		// find throws for an unknown id, so policy is never null past this point.
		Policy policy = find(inDTO.getId());
		if (willUpdatePolicyWithNullName(inDTO, policy)) {
			throw new XSBRecordUpdateException("Policy name cannot be null");
		}
		// Passes the policy's current group instead of the DTO's group id, so an update never
		// moves a policy to another group.
		exchangeFromDTO(policy, inDTO, policy.getPolicyGroupId());
		merge(policy);
	}

	/**
	 * True only when the stored policy exists and the DTO carries no policy name.
	 */
	private boolean willUpdatePolicyWithNullName(PolicyDTO inDTO, Policy policy) {
		return policy != null && inDTO.getPolicyName() == null;
	}

	@Override
	public final void delete(Long id) {
		
		delete(find(id));
	}

	/**
	 * Each join row is removed from the other side's collection and that entity is merged, in turn
	 * for the group, nodes, reports and schedules. The policy itself is removed last.
	 */
	@Transactional
	private void delete(Policy policy) {
		Policygroup pg = policy.getPolicyGroupId();
		if (pg != null) {
			pg.getPolicies().remove(policy);
			merge(pg);
		}

		// Remove this policy from nodes in Nodepolicy table
		if (policy.getNodepolicies() != null && !policy.getNodepolicies().isEmpty()) {
			for (Nodepolicy np : policy.getNodepolicies()) {
				Node n = np.getNodeId();
				n.getNodepolicies().remove(np);
				merge(n);
			}
		}

		// Remove this policy from report in Reportpolicy table
		if (policy.getReportpolicies() != null && !policy.getReportpolicies().isEmpty()) {
			for (Reportpolicy rp : policy.getReportpolicies()) {
				Report r = rp.getReportId();
				r.getReportpolicies().remove(rp);
				merge(r);
			}
		}

		// Remove this policy from schedules in Policyschedule table
		if (policy.getPolicyschedules() != null && !policy.getPolicyschedules().isEmpty()) {
			for (Policyschedule ps : policy.getPolicyschedules()) {
				Schedule s = ps.getScheduleId();
				s.getPolicyschedules().remove(ps);
				merge(s);
			}
		}

		remove(policy);
	}

	public void setDefinitions(Long policyId, Set<PolicyDefinition> policies) {
		setDefinitionsX(policyId, policies);
	}

	@Transactional
	public void setDefinitionsX(Long policyId, Set<PolicyDefinition> policies) {
		Policy policy = find(policyId);

		if (policy.getType().equals(PolicyDTO.PolicyType.REPORT.name())) {
			Set<Reportpolicy> reports = policy.getReportpolicies();

			// Build a denormalized map for report policy and properties map
			Map<Long, Reportpolicy> associatedReports = new HashMap<>();
			// An empty input means every stored link is deleted, through the else branch below.
			if (!policies.isEmpty()) {

				for (Reportpolicy rp : reports) {
					associatedReports.put(rp.getReportId().getReportId(), rp);
				}
				// Process Reports
				updateReportPolicy(policyId, policies, associatedReports);
				// Update delete denormalized/removed entries from data store
				if (!associatedReports.isEmpty()) {
					for (Long reportToDel : associatedReports.keySet()) {
						reportPolicyDAOImpl.deleteReportFromPolicy(policyId, reportToDel);
					}
				}
			} else if (!reports.isEmpty()) {

				// Ids are copied into a list first, so the deletions do not run while the policy's
				// own collection is being iterated.
				List<Long> reportIds = new ArrayList<>(reports.size());
				for (Reportpolicy reportpolicy : reports) {
					reportIds.add(reportpolicy.getReportId().getReportId());
				}

				for (Long id : reportIds) {
					reportPolicyDAOImpl.deleteReportFromPolicy(policyId, id);
				}
			}
		} else {
			Set<Nodepolicy> nodepolicies = policy.getNodepolicies();

			// Build a denormalized map for nodepolicy and properties map
			Map<Long, Nodepolicy> associatedNodes = new HashMap<>();
			// Node branch; it follows the same add, update and delete steps as the report branch
			// above.
			if (!policies.isEmpty()) {

				for (Nodepolicy np : nodepolicies) {
					associatedNodes.put(np.getNodeId().getNodeId(), np);
				}
				// Process Nodes
				updateNodePolicy(policyId, policies, associatedNodes);
				// Update delete denormalized/removed entries from data store
				if (!associatedNodes.isEmpty()) {
					for (Long nodeToDel : associatedNodes.keySet()) {
						nodePolicyDAOImpl.deleteNodeFromPolicy(policyId, nodeToDel);
					}
				}
			} else if (!nodepolicies.isEmpty()) {
				// Delete all existing node records
				List<Long> nodeIds = new ArrayList<>(nodepolicies.size());
				for (Nodepolicy nodepolicy : nodepolicies) {
					nodeIds.add(nodepolicy.getNodeId().getNodeId());
				}

				for (Long id : nodeIds) {
					nodePolicyDAOImpl.deleteNodeFromPolicy(policyId, id);
				}
			}
		}
	}

	/**
	 * Changes associatedReports as it goes: each matched report is removed from it, so only the
	 * stored links missing from the input remain there for the caller to delete.
	 */
	private void updateReportPolicy(Long policyId, Set<PolicyDefinition> reports,
			Map<Long, Reportpolicy> associatedReports) {
		for (PolicyDefinition policyDefinition : reports) {
			if (associatedReports.containsKey(policyDefinition.getDefinitionId())) {
				// Update properties
				if (associatedReports.get(policyDefinition.getDefinitionId()).getProperties()
						.equals(policyDefinition.getPropertiesAsString()) == false) {
					// Properties are compared as strings. Only on a difference is the link read by
					// its (policy, report) key, given the new properties and written back.
					ReportPolicyDTO.ReportPolicyKey rpkey = new ReportPolicyDTO.ReportPolicyKey();
					rpkey.setPolicyId(policyId);
					rpkey.setReportId(policyDefinition.getDefinitionId());
					ReportPolicyDTO rpDTO = reportPolicyDAOImpl.read(rpkey);
					rpDTO.setProperties(policyDefinition.getPropertiesAsString());
					reportPolicyDAOImpl.update(rpDTO);

				}
				// Report is present in the input and in the data store. Remove entry from map & continue
				associatedReports.remove(policyDefinition.getDefinitionId());
			} else {
				// To be added (new entry)
				reportPolicyDAOImpl.addReportToPolicy(policyId, policyDefinition);
			}
		}
	}

	/**
	 * Same steps as updateReportPolicy, applied to node links keyed by node id.
	 */
	private void updateNodePolicy(Long policyId, Set<PolicyDefinition> nodes, Map<Long, Nodepolicy> associatedNodes) {
		for (PolicyDefinition policyDefinition : nodes) {
			if (associatedNodes.containsKey(policyDefinition.getDefinitionId())) {
				// Update properties
				if (associatedNodes.get(policyDefinition.getDefinitionId()).getProperties()
						.equals(policyDefinition.getPropertiesAsString()) == false) {
					NodePolicyDTO.NodePolicyKey npkey = new NodePolicyDTO.NodePolicyKey();
					npkey.setPolicyId(policyId);
					npkey.setNodeId(policyDefinition.getDefinitionId());
					NodePolicyDTO npDTO = nodePolicyDAOImpl.read(npkey);
					npDTO.setProperties(policyDefinition.getPropertiesAsString());
					nodePolicyDAOImpl.update(npDTO);
				}
				// Node is present in the input and in the data store. Remove entry from map & continue
				associatedNodes.remove(policyDefinition.getDefinitionId());
			} else {
				// To be added (new entry)
				nodePolicyDAOImpl.addNodeToPolicy(policyId, policyDefinition);
			}
		}
	}

	@Override
	public List<PolicyDefinition> listDefinitions(Long policyId) {

		List<PolicyDefinition> out = new ArrayList<>();
		Policy policy = find(policyId);

		if (policy.getType().equals(PolicyDTO.PolicyType.REPORT.name()) == true) {
			addPolicyDefinitionsForReport(out, policy);
		} else {
			addPolicyDefinitionsForNode(out, policy);
		}

		return out;
	}

	private void addPolicyDefinitionsForNode(List<PolicyDefinition> out, Policy policy) {
		Set<Nodepolicy> nodes = policy.getNodepolicies();

		if (nodes.isEmpty() == false) {
			for (Nodepolicy np : nodes) {
				PolicyDefinition op = new NodePolicyDefinition();
				// Each node is read again through nodeDAOImpl by its id to get a DTO, while
				// reports are converted straight from the linked entity.
				NodeDTO nodeDTO = nodeDAOImpl.read(np.getNodeId().getNodeId());
				op.setDefinition(nodeDTO);
				op.setPropertiesFromString(np.getProperties());
				out.add(op);
			}
		}

	}

	private void addPolicyDefinitionsForReport(List<PolicyDefinition> out, Policy policy) {
		Set<Reportpolicy> reports = policy.getReportpolicies();

		if (reports.isEmpty() == false) {
			for (Reportpolicy rp : reports) {
				PolicyDefinition op = new ReportPolicyDefinition();
				op.setDefinition(ReportDAOImpl.convertToDTO(rp.getReportId()));
				op.setPropertiesFromString(rp.getProperties());
				out.add(op);
			}
		}

	}

	/**
	 * findByName throws when nothing matches; otherwise the first policy with that name is deleted
	 * along with its links.
	 */
	public final void deleteByName(String name) {
		delete(findByName(name));
	}

	/**
	 * Returns a new, unsaved Policy. A non-null group id must match an existing group, or the call
	 * logs and throws.
	 */
	public final Policy convertFromDTO(PolicyDTO inDTO) {
		Policygroup policygroup = null;
		Long policygroupId = inDTO.getPolicyGroupId();

		if (policygroupId != null) {
			policygroup = Policygroup.findPolicygroup(currentSession(), policygroupId);
			if (policygroup == null) {
				String msg = messageProcess.log(5,
						LogMessages.JPADAO_POLICYGROUP_NOT_EXIST_FOR_ID.name(), className, policygroupId);
				throw new XSBRecordDoesNotExistException(msg);
			}
		}

		Policy policy = new Policy();

		exchangeFromDTO(policy, inDTO, policygroup);
		return policy;
	}

	@Transactional
	private Policy find(Long id) {
		Policy policy = Policy.findPolicy(currentSession(), id);
		if (policy == null) {
			String msg = messageProcess.log(5,
					LogMessages.JPADAO_POLICY_NOT_EXIST_FOR_ID.name(), className, id);

			throw new XSBRecordDoesNotExistException(msg);
		}

		return policy;
	}

	private Policy findByName(String name) {

		// If several policies share the name, the first row of the result list is returned.
		TypedQuery<Policy> query = createNamedQuery("Policy.findByPolicyName", Policy.class);
		List<Policy> policies = query.setParameter("policyName", name).getResultList();
		if (policies.isEmpty()) {
			String msg = messageProcess.log(5,
					LogMessages.JPADAO_POLICY_NOT_EXIST_FOR_NAME.name(), className, name);
			throw new XSBRecordDoesNotExistException(msg);
		}

		return policies.get(0);

	}

	@Override
	public List<ScheduleDTO> listSchedulesForPolicy(Long policyId) {
			List<ScheduleDTO> outDTOs = new ArrayList<>();
			Policy policy = find(policyId);
			Set<Policyschedule> policySchedules = policy.getPolicyschedules();
			if (!policySchedules.isEmpty()) {
				for (Policyschedule ps : policySchedules) {
					outDTOs.add(ScheduleSQLDAOImpl.convertToDTO(ps.getScheduleId()));
				}
			}
			return outDTOs;
		
	}

	@Override
	public PolicyScheduleDTO.PolicyScheduleKey addScheduleToPolicy(Long policyId, Long scheduleId) {
	
			PolicyScheduleDTO dto = new PolicyScheduleDTO();
			dto.setScheduleId(scheduleId);
			dto.setPolicyId(policyId);
			return policyScheduleDAOImpl.create(dto);
		
	}

	@Override
	public void deleteScheduleFromPolicy(Long policyId, Long scheduleId) {
		
			// Deletes the join row by its (policy, schedule) key.
			PolicyScheduleDTO.PolicyScheduleKey ID = new PolicyScheduleDTO.PolicyScheduleKey(policyId, scheduleId);
			policyScheduleDAOImpl.delete(ID);
		
	}

	@Override
	public List<PolicyDTO> listPoliciesForSchedule(Long scheduleId) {
				List<PolicyDTO> outDTOs = new ArrayList<>();
			Schedule schedule = Schedule.findSchedule(currentSession(), scheduleId);
			if (schedule == null) {
				String msg = messageProcess.log(5,
						LogMessages.JPADAO_SCHEDULE_NOT_EXIST_FOR_ID.name(), className, scheduleId);
				throw new XSBScheduleRecordDoesNotExistException(msg);

			}
			Set<Policyschedule> policySchedules = schedule.getPolicyschedules();
			if (!policySchedules.isEmpty()) {
				for (Policyschedule ps : policySchedules) {
					outDTOs.add(convertToDTO(ps.getPolicyId()));
				}
			}
			return outDTOs;
		
	}
	
	@Override
	public void setSchedules(Long policyId, Set<Long> scheduleIds) {
		setSchedulesX(policyId, scheduleIds);
	}

	@Transactional
	public void setSchedulesX(Long policyId, Set<Long> scheduleIds) {
		Policy policy = find(policyId);
		Set<Policyschedule> policySchedules = policy.getPolicyschedules();
		if (!scheduleIds.isEmpty()) {
			replacePolicySchedules(policyId, policySchedules, scheduleIds);
		} else {
			removePolicySchedules(policyId, policySchedules);
		}
	}

	private void replacePolicySchedules(Long policyId, Set<Policyschedule> existingPolicySchedules,
			Set<Long> scheduleIds) {
		// Holds the stored schedule ids; ids found in the input are removed, so those left over
		// are the ones to delete.
		Set<Long> associatedSchedules = new HashSet<>();
		for (Policyschedule ps : existingPolicySchedules) {
			associatedSchedules.add(ps.getScheduleId().getScheduleId());
		}

		for (Long scheduleId : scheduleIds) {
			if (associatedSchedules.contains(scheduleId)) {
				associatedSchedules.remove(scheduleId);
			} else {
				addScheduleToPolicy(policyId, scheduleId);
			}
		}
		if (!associatedSchedules.isEmpty()) {
			for (Long scheduleToDel : associatedSchedules) {
				deleteScheduleFromPolicy(policyId, scheduleToDel);
			}
		}
	}

	private void removePolicySchedules(Long policyId, Set<Policyschedule> existingPolicySchedules) {
		if (!existingPolicySchedules.isEmpty()) {
			// Ids are collected into a set before any deletion, so the policy's own collection is
			// not iterated while rows are deleted.
			Set<Long> associatedSchedules = new HashSet<>();
			for (Policyschedule ps : existingPolicySchedules) {
				associatedSchedules.add(ps.getScheduleId().getScheduleId());
			}
			for (Long scheduleId : associatedSchedules) {
				deleteScheduleFromPolicy(policyId, scheduleId);
			}
		}
	}

	@Override
	public long getLastChangeTime() {
		return 0L;
	}

	/**
	 * Static so that other DAOs can convert linked policies. The group id is set only when the
	 * policy has a group; otherwise it keeps the DTO's default.
	 */
	public static PolicyDTO convertToDTO(Policy policy) {
		PolicyDTO outDTO = new PolicyDTO();
		outDTO.setComment(policy.getComment());
		outDTO.setCreationTime(policy.getCreationTime());
		outDTO.setCreatorId(policy.getCreatorId());
		outDTO.setFlags(policy.getFlags());
		outDTO.setName(policy.getPolicyName());
		if (policy.getPolicyGroupId() != null) {
			outDTO.setPolicyGroupId(policy.getPolicyGroupId().getPolicyGroupId());
		}
		outDTO.setId(policy.getPolicyId());
		outDTO.setType(policy.getType());
		outDTO.setProperties(policy.getProperties());
		return outDTO;
	}

	/**
	 * Copies the fields a caller may edit. The id and creation time are not copied, so they stay
	 * as the entity has them.
	 */
	public static void exchangeFromDTO(Policy policy, PolicyDTO inDTO, Policygroup policygroup) {
		policy.setComment(inDTO.getComment());
		policy.setCreatorId(inDTO.getCreatorId());
		policy.setFlags(inDTO.getFlags());
		policy.setPolicyName(inDTO.getName());
		policy.setType(inDTO.getType());
		policy.setPolicyGroupId(policygroup);
		policy.setProperties(inDTO.getProperties());
	}
	
	
	
	/**
	 * Converts every stored policy and returns an empty list when there are none.
	 */
	public final List<PolicyDTO> listAll() {
		List<PolicyDTO> policyDTOs = new ArrayList<>();
		List<Policy> allPolicies = Policy.findAllPolicys(currentSession());
		if (!allPolicies.isEmpty()) {
			for (Policy policy : allPolicies) {
				policyDTOs.add(convertToDTO(policy));
			}
		}
		return policyDTOs;
	}
}
