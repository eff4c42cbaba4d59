/*
 * Hibernate-backed DAO for policy groups that maps between Policygroup entities and
 * PolicyGroupDTOs. Create, update, delete and deleteByName pass through private @Transactional
 * wrappers into static Impl methods that take the DAO explicitly, and the closure classes call
 * those same Impl methods. Lookups by id or by name throw XSBRecordDoesNotExistException with a
 * message built by messageProcess when nothing matches. Because of this, read, readByName, update,
 * delete, deleteByName and listItems all fail the same way on a missing group. exchangeFromDTO is
 * the only path from DTO to entity, and convertToDTO is the only path back.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.entities.Policygroup;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.PolicyGroupDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.PolicyGroupDTO;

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

/**
 * Prototype scope gives each injection point its own DAO instance rather than one shared
 * singleton.
 */
@Repository
@Scope("prototype")
public class PolicyGroupDAOImpl extends HibernateDaoImpl implements PolicyGroupDAO {

	/**
	 * Used only by the two lookup methods: log returns the not-found message text, which is then
	 * thrown.
	 */
	@Autowired
	private MessageProcess messageProcess;
	
	/**
	 * Passed as the first argument of every not-found message.
	 */
	private String className = PolicyGroupDAOImpl.class.getName();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syncsort.dp.xsb.persistence.dao.PolicyGroupDAO#create(com.syncsort
	 * .dp .xsb.persistence.dto.PolicyGroupDTO)
	 */
	@Override
	public final Long create(final PolicyGroupDTO inDTO) {
		return createX(inDTO);
	}

	/**
	 * Persists a new policy group without policies and returns its id.
	 */
	@Transactional
	private Long createX(final PolicyGroupDTO inDTO) {
		return createXImpl(this, inDTO);
	}

	/**
	 * Static and taking the DAO explicitly, which lets PolicyGroupDAOImpl$CreateXClosure run this
	 * body from outside an instance.
	 */
	static final Long createXImpl(final PolicyGroupDAOImpl dao,
			final PolicyGroupDTO inDTO) {
		// Build entity
		final Policygroup policygroup = dao.convertFromDTO(inDTO);
		// New groups start without policies
		policygroup.setPolicies(new HashSet<Policy>());
		// The flush sends the insert right away, so insert failures surface inside this call
		// rather than later at commit.
		dao.persist(policygroup);
		dao.flushCurrentSession();

		// The id comes from the insert, not the DTO. A DTO carrying id 7 still gets whatever id
		// the database assigns, because exchangeFromDTO never copies the id.
		return policygroup.getPolicyGroupId();
	}

	/**
	 * Copies the DTO fields onto the existing policy group and merges it.
	 */
	@Override
	public final void update(final PolicyGroupDTO inDTO) {
		updateX(inDTO);
	}

	@Transactional
	private void updateX(final PolicyGroupDTO inDTO) {
		updateXImpl(this, inDTO);
	}

	/**
	 * find throws when inDTO.getId() matches no row, so update never creates a group. Creation
	 * time and the policies set keep their stored values because exchangeFromDTO does not touch
	 * them.
	 */
	static final void updateXImpl(final PolicyGroupDAOImpl dao, final PolicyGroupDTO inDTO) {
		// Get entity
		final Policygroup policygroup = dao.find(inDTO.getId());
		exchangeFromDTO(policygroup, inDTO);
		dao.merge(policygroup);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syncsort.dp.xsb.persistence.dao.PolicyGroupDAO#read(java.lang.Long)
	 */
	@Override
	public final PolicyGroupDTO read(final Long id) {
		// find throws on an unknown id, so read never returns null.
		final PolicyGroupDTO outDTO = convertToDTO(this.find(id));
		return outDTO;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syncsort.dp.xsb.persistence.dao.PolicyGroupDAO#delete(java.lang.Long)
	 */
	@Override
	public final void delete(Long id) {
		deleteX(id);
	}

	@Transactional
	private void deleteX(Long id) {
		deleteXImpl(this, id);
	}

	static final void deleteXImpl(final PolicyGroupDAOImpl dao,
			final Long id) {
		// The lookup throws before remove, so deleting an unknown id fails instead of doing
		// nothing.
		final Policygroup policygroup = dao.find(id);
		dao.remove(policygroup);
	}

	public final void deleteByName(final String name) {
		deleteByNameX(name);
	}

	@Transactional
	private void deleteByNameX(final String name) {
		deleteByNameXImpl(this, name);
	}

	static final void deleteByNameXImpl(final PolicyGroupDAOImpl dao,
			final String name) {
		// findByName returns only the first match, so if several groups share a name, one is
		// removed per call.
		final Policygroup entity = dao.findByName(name);
		dao.remove(entity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syncsort.dp.xsb.persistence.dao.PolicyGroupDAO#readByName(java
	 * .lang.String)
	 */
	@Override
	public final PolicyGroupDTO readByName(String name) {
		final PolicyGroupDTO outDTO = convertToDTO(this.findByName(name));
		return outDTO;
	}

	/*
	 * (non-Javadoc) * @see
	 * com.syncsort.dp.xsb.persistence.dao.PolicyGroupDAO#listItems(java.lang
	 * .Long)
	 */
	@Override
	public final List<PolicyDTO> listItems(final Long id) {
		// Get entity

		final Policygroup policygroup = this.find(id);
		// The returned list follows this Set's iteration order.
		final Set<Policy> policys = policygroup.getPolicies();

		final List<PolicyDTO> policyDTOs = new ArrayList<PolicyDTO>(
				policys.size());

		for (final Policy policy : policys) {
			// policy -> DTO
			policyDTOs.add(PolicyDAOImpl.convertToDTO(policy));
		}

		return policyDTOs;
	}

	/**
	 * Returns a new, unsaved entity with no id or creation time set.
	 */
	public final Policygroup convertFromDTO(final PolicyGroupDTO inDTO) {
		final Policygroup policygroup = new Policygroup();
		exchangeFromDTO(policygroup, inDTO);
		return policygroup;
	}

	/**
	 * Copies the five fields that exchangeFromDTO writes plus creation time and id, which flow
	 * only from entity to DTO.
	 */
	public static PolicyGroupDTO convertToDTO(Policygroup policygroup) {
		final PolicyGroupDTO outDTO = new PolicyGroupDTO();
		outDTO.setComment(policygroup.getComment());
		outDTO.setCreationTime(policygroup.getCreationTime());
		outDTO.setCreatorId(policygroup.getCreatorId());
		outDTO.setFlags(policygroup.getFlags());
		outDTO.setType(policygroup.getType());
		outDTO.setPolicyGroupName(policygroup.getPolicyGroupName());
		outDTO.setId(policygroup.getPolicyGroupId());
		return outDTO;
	}

	public final List<PolicyGroupDTO> listAll() {
		return listAllImpl(this);
	}

	static final List<PolicyGroupDTO> listAllImpl(final PolicyGroupDAOImpl dao) {
		
		final List<Policygroup> policygroups = Policygroup.findAllPolicygroups(dao.currentSession());
		// An empty result gives the immutable Collections.emptyList(), while a non-empty one is a
		// mutable ArrayList.
		if (!policygroups.isEmpty()) {
			final List<PolicyGroupDTO> policygroupDTOs = new ArrayList<PolicyGroupDTO>(
					policygroups.size());
			for (final Policygroup policygroup : policygroups) {
				policygroupDTOs.add(convertToDTO(policygroup));
			}
			return policygroupDTOs;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Overwrites comment, creatorId, flags, type and name, including with nulls from the DTO. Id,
	 * creation time and policies are left alone.
	 */
	public static void exchangeFromDTO(final Policygroup policygroup,
			final PolicyGroupDTO inDTO) {
		policygroup.setComment(inDTO.getComment());
		policygroup.setCreatorId(inDTO.getCreatorId());
		policygroup.setFlags(inDTO.getFlags());
		policygroup.setType(inDTO.getType());
		policygroup.setPolicyGroupName(inDTO.getPolicyGroupName());
	}

	@Transactional
	private Policygroup find(final Long id) {
		return findImpl(this, id);
	}

	static final Policygroup findImpl(final PolicyGroupDAOImpl dao,
			final Long id) {
		// A null result becomes XSBRecordDoesNotExistException, with text built from the
		// JPADAO_POLICYGROUP_NOT_EXIST_FOR_ID key plus className and the id.
		final Policygroup policygroup = Policygroup.findPolicygroup(
				dao.currentSession(), id);
		if (policygroup == null) {
			final String message = dao.messageProcess
					.log(5,
							LogMessages.JPADAO_POLICYGROUP_NOT_EXIST_FOR_ID
									.name(), new Object[] {
									dao.className, id });
			throw new XSBRecordDoesNotExistException(message);

		}
		return policygroup;
	}

	private Policygroup findByName(String name) {
		// Binds the name to the Policygroup.findByPolicyGroupName named query.
		final TypedQuery<Policygroup> query = this
				.createNamedQuery("Policygroup.findByPolicyGroupName",
						Policygroup.class).setParameter("policyGroupName", name);

		final List<Policygroup> policygroups = query.getResultList();
		// No match throws with the JPADAO_POLICYGROUP_NOT_EXIST_FOR_NAME message.
		if (policygroups.isEmpty()) {
			final String message = this.messageProcess.log(5,
					LogMessages.JPADAO_POLICYGROUP_NOT_EXIST_FOR_NAME.name(),
					new Object[] { this.className, name });
			throw new XSBRecordDoesNotExistException(message);
		}
		// With several matches, only the first in query order is returned.
		return policygroups.get(0);
	}
	
	public long  getLastChangeTime() {
		return getLastChangeTimeImpl(this);
	}
	
	static final long  getLastChangeTimeImpl(final PolicyGroupDAOImpl dao) {
		return 0;
	}
	
}
