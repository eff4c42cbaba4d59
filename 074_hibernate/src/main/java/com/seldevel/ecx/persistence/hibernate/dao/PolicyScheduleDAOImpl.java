/*
 * Maps policy-schedule link rows, keyed by a policy id plus a schedule id, between DTOs and
 * Hibernate entities, and creates, reads, updates, deletes and lists them. The public DAO methods
 * carry @ExceptionTranslation and hand work to private helpers marked @Transactional, while the
 * static converters translate keys and copy fields. Create looks up the referenced Schedule and
 * Policy, which must both exist, persists and flushes the new row, then adds it to each parent's
 * collection and merges both parents. Delete undoes those links in the same order before removing
 * the row. Lookups and deletes by name are not supported, and the prototype scope gives each
 * injection point its own instance.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.aspects.ExceptionTranslation;
import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.entities.Policyschedule;
import com.seldevel.ecx.persistence.hibernate.entities.PolicyschedulePK;
import com.seldevel.ecx.persistence.hibernate.entities.Schedule;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.PolicyScheduleDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBPolicyScheduleRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PolicyScheduleDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * @see com.syncsort.dp.xsb.persistence.dao.PolicyScheduleDAO
*/
@Repository
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class PolicyScheduleDAOImpl
extends HibernateDaoImpl implements PolicyScheduleDAO
{
/**
 * Passed as the first message argument whenever a missing schedule, policy or policy-schedule is
 * logged.
 */
private String className = PolicyScheduleDAOImpl.class.getName();
    
    /**
     * log() records the not-found message and returns its text, which then becomes the message of
     * the thrown exception.
     */
    @Autowired
    private MessageProcess messageProcess;
    
    /**
     * @see com.syncsort.dp.xsb.persistence.dao.PolicyScheduleDAO
    */
    @Override
    @ExceptionTranslation
	public PolicyScheduleDTO.PolicyScheduleKey create(PolicyScheduleDTO inDTO)
	{
		return createX(inDTO);
	}
	
	/**
	 * Separate method to allow transaction annotation to work
	 * 
	 * @param inDTO
	 * @return key of the created policy schedule
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	private PolicyScheduleDTO.PolicyScheduleKey createX(PolicyScheduleDTO inDTO)
	{
		// Throws XSBPolicyScheduleRecordDoesNotExistException when either the schedule or the
		// policy is absent, so nothing is persisted in that case.
		Policyschedule policySchedule = convertFromDTO(inDTO);

		// The entity carries its composite key and both parent references before it is persisted.
		persist(policySchedule);

		//Force the session to synchronize to the DB before proceeding
		flushCurrentSession();
		
		//Get back-ref for schedule
		Set<Policyschedule>	policySchedulesForSchedule = policySchedule.getScheduleId().getPolicyschedules();
		if (policySchedulesForSchedule == null)
		{
			policySchedulesForSchedule = new HashSet<Policyschedule>();
		}
		policySchedulesForSchedule.add(policySchedule);

		policySchedule.getScheduleId().getPolicyschedules().add(policySchedule);
		//Merge the schedule back to the DB
		merge(policySchedule.getScheduleId());
		
		//Get back-ref for policy
		Set<Policyschedule>	policySchedulesForPolicy = policySchedule.getPolicyId().getPolicyschedules();
		if (policySchedulesForPolicy == null)
		{
			policySchedulesForPolicy = new HashSet<Policyschedule>();
		}
		
		//Add the policyschedule info
		policySchedulesForPolicy.add(policySchedule);
		policySchedule.getPolicyId().getPolicyschedules().add(policySchedule);
		//Merge the policy back to the DB
		merge(policySchedule.getPolicyId());

		// The returned key is rebuilt from the entity's composite id, so it holds the same policy
		// and schedule ids the caller passed in.
		return convertKey(policySchedule.getId());
	}

    /**
     * @see com.syncsort.dp.xsb.persistence.dao.PolicyScheduleDAO
    */
    @Override
    @ExceptionTranslation
	public void update(PolicyScheduleDTO inDTO)
	{
		// Delegates to updateX, which loads the row by key and merges only the copied fields.
		updateX(inDTO);
	}
	
	@Transactional(propagation=Propagation.REQUIRED)
	private void updateX(PolicyScheduleDTO inDTO)
	{
		// find throws when no row matches, so update never inserts; changing the ids in the DTO
		// selects a different row rather than moving this one.
		Policyschedule ps = find(convertKey(inDTO.getPolicyScheduleId()));
		// Copies comment, creator, flags, name and type only, so the key and the creation time
		// stay as stored.
		exchangeFromDTO(ps, inDTO);
		
		//Merge the policySchedule back to the DB
		merge(ps);
	}

    /**
     * @see com.syncsort.dp.xsb.persistence.dao.PolicyScheduleDAO
    */
    @Override
    @ExceptionTranslation
	public PolicyScheduleDTO read(PolicyScheduleDTO.PolicyScheduleKey id)
	{
            // find throws on a missing key, so read never returns null.
            PolicyScheduleDTO inDTO = convertToDTO(find(convertKey(id)));
            return inDTO;
	}
    
	/**
	 * @see com.syncsort.dp.xsb.persistence.dao.PolicyScheduleDAO
	 */
    @Override
    @ExceptionTranslation
	public PolicyScheduleDTO readByName(String name)
	{
            // Rows are addressed only by their composite key, so this always throws.
            throw new XSBNotSupportedException();
	}

	/**
     * @see com.syncsort.dp.xsb.persistence.dao.PolicyScheduleDAO
    */
    @Override
    @ExceptionTranslation
	public void delete(PolicyScheduleDTO.PolicyScheduleKey id)
	{
		// Looking the row up first makes a missing key raise the not-found exception before any
		// collection is touched.
		deletePolicySchedule(find(convertKey(id)));
	}
	
	/**
	 * @see com.syncsort.dp.xsb.persistence.dao.PolicyScheduleDAO
	 */
	@ExceptionTranslation
	public void deleteByName(String name)
	{
		// Always throws, matching readByName.
		throw new XSBNotSupportedException();
	}

	/**
	 * Separate method to allow transaction annotation to work
	 * 
	 * @param ps
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	private void deletePolicySchedule(Policyschedule ps)
	{
		//Cleanup Schedule->Policy link
		ps.getScheduleId().getPolicyschedules().remove(ps);
		// The row is taken out of the schedule's collection and then the policy's before it is
		// removed, so neither parent still holds it when it is deleted.
		merge(ps.getScheduleId());
		
		//Cleanup Policy->Schedule Link
		ps.getPolicyId().getPolicyschedules().remove(ps);
		merge(ps.getPolicyId());

		//Delete the policy schedule record
		remove(ps);
	}
	
	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.persistence.dao.PolicyScheduleDAO#listAll()
	 */
        @ExceptionTranslation
	public List<PolicyScheduleDTO>	listAll()
	{
		// An empty table yields an empty list, never null.
		List<PolicyScheduleDTO> outDTOs = new ArrayList<PolicyScheduleDTO>();
		
		// Reads through the current session, and each entity is converted with convertToDTO.
		List<Policyschedule> pss = Policyschedule.findAllPolicyschedules(currentSession());
		for (Policyschedule ps : pss)
		{
			outDTOs.add(convertToDTO(ps));			
		}

		return outDTOs;
	}


    
	/**
	 * Convert a PolicyScheduleDTO to a Policyschedule object
	 * @param inDTO
	 * @return the Policyschedule entity
	 */
	public final Policyschedule convertFromDTO(PolicyScheduleDTO inDTO)
	{
            // The DTO's key supplies both ids; the creation time is not copied by this converter.
            PolicyschedulePK psid = convertKey(inDTO.getPolicyScheduleId());

            
            Policyschedule ps = new Policyschedule();
            ps.setId(psid);
            
            // The schedule is checked before the policy, so when both are missing the schedule
            // error is the one reported.
            Schedule schedule = Schedule.findSchedule(currentSession(), ps.getId().getScheduleId());
            if (schedule == null)
            {
                // The message is logged with the class name and the schedule id that was not
                // found.
                String message = messageProcess.log(5, LogMessages.JPADAO_SCHEDULE_NOT_EXIST_FOR_ID.name(), new Object[]{className, psid.getScheduleId()});
                    throw new XSBPolicyScheduleRecordDoesNotExistException(message);
            }
            ps.setScheduleId(schedule);

            // Same check for the policy side, which reports the missing policy id.
            Policy policy = Policy.findPolicy(currentSession(), ps.getId().getPolicyId());
            if (policy == null)
            {
                String message = messageProcess.log(5, LogMessages.JPADAO_POLICY_NOT_EXIST_FOR_ID.name(), new Object[]{className, psid.getPolicyId()});
                    throw new XSBPolicyScheduleRecordDoesNotExistException(message);
            }
            ps.setPolicyId(policy);
            
            // Fills the remaining scalar fields once both parent references are set.
            exchangeFromDTO(ps, inDTO);
            return ps;
	}

	/**
	 * Convert a Policyschedule object to a PolicyScheduleDTO
	 * @param ps
	 * @return the PolicyScheduleDTO
	 */
	public static PolicyScheduleDTO convertToDTO(Policyschedule ps)
	{
            // Static and session-free, so it works on any loaded entity.
            PolicyScheduleDTO outDTO = new PolicyScheduleDTO();

            outDTO.setComment(ps.getComment());
            outDTO.setCreationTime(ps.getCreationTime());
            outDTO.setCreatorId(ps.getCreatorId());
            outDTO.setFlags(ps.getFlags());
            outDTO.setName(ps.getPolicyScheduleName());
            // The two ids come from the composite key, not from the parent entities.
            outDTO.setScheduleId(ps.getId().getScheduleId());
            outDTO.setPolicyId(ps.getId().getPolicyId());
            // The row has no single numeric id of its own, so this field is set to zero; the two
            // ids above identify it.
            outDTO.setId(0L);
            outDTO.setType(ps.getType());

            return outDTO;
	}
	
	/**
	 * Transfer relevant elements of inDTO to ps
	 * @param ps
	 * @param inDTO
	 */
	public static void exchangeFromDTO(Policyschedule ps, PolicyScheduleDTO inDTO)
	{
            // Creation time and key are left untouched, so update cannot alter them.
            ps.setComment(inDTO.getComment());

            ps.setCreatorId(inDTO.getCreatorId());
            ps.setFlags(inDTO.getFlags());
            ps.setPolicyScheduleName(inDTO.getName());
            ps.setType(inDTO.getType());
	}
	
	/**
	 * Convert a PolicyschedulePK to a PolicyScheduleKey
	 * @param nsid
	 * @return the PolicyScheduleKey
	 */
	public static PolicyScheduleDTO.PolicyScheduleKey convertKey(PolicyschedulePK nsid)
	{
            // Keeps the policy-then-schedule argument order: a PK with policy 7 and schedule 3
            // becomes a key of (7, 3).
            return new PolicyScheduleDTO.PolicyScheduleKey(nsid.getPolicyId(), nsid.getScheduleId());
	}

	/**
	 * Convert a PolicyScheduleKey to a PolicyschedulePK
	 * @param psid
	 * @return the PolicyschedulePK
	 */
	public static PolicyschedulePK convertKey(PolicyScheduleDTO.PolicyScheduleKey psid)
	{
            // The reverse mapping, so converting a key both ways returns the same pair of ids.
            return new PolicyschedulePK(psid.getPolicyId(), psid.getScheduleId());
	}

	/**
	 * Find a Policyschedule entity using the PolicyschedulePK
	 * @param id
	 * @return the Policyschedule entity
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	private Policyschedule find(PolicyschedulePK id)
	{
		// Uses the current session, so callers read within whatever transaction is active.
		Policyschedule ps = Policyschedule.findPolicyschedule(currentSession(), id);
		if (ps == null)
		{
                    // The message carries the class name followed by both ids of the key that was
                    // not found.
                    String message = messageProcess.log(5, LogMessages.JPADAO_POLICYSCHEDULE_NOT_EXIST_FOR_ID.name(), new Object[]{className, id.getPolicyId(), id.getScheduleId()});
                    throw new XSBPolicyScheduleRecordDoesNotExistException(message);
		}
		return ps;
	}

        @ExceptionTranslation
	public long getLastChangeTime()
	{
            long returnValue = 0L;
            return returnValue;
	}
}
