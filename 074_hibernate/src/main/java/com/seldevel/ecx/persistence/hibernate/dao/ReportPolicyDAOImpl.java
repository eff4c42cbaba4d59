/*
 * Persists the link records that attach a report to a policy, through the Hibernate session the
 * base DAO supplies, and converts them to and from transfer objects. Each link is keyed by a
 * composite of report id and policy id. Update, read and delete turn the transfer key into that
 * composite and load the record through find, which logs and throws when no row matches. Creating
 * or deleting a link also adds it to or removes it from the link sets held by its Report and
 * Policy and merges both, so those collections stay in step with the table. Reading and deleting
 * by name are refused.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.entities.Report;
import com.seldevel.ecx.persistence.hibernate.entities.Reportpolicy;
import com.seldevel.ecx.persistence.hibernate.entities.ReportpolicyPK;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.ReportPolicyDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBPolicyRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBReportPolicyRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBReportRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.PolicyDefinition;
import com.syncsort.dp.xsb.persistence.dto.ReportPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ReportPolicyDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Scope(value="prototype")
public class ReportPolicyDAOImpl extends HibernateDaoImpl implements ReportPolicyDAO {
  /**
   * Passed as the first argument of every not-found log message, so the message names this class.
   */
  private String className = ReportPolicyDAOImpl.class.getName();
  
	@Autowired
	private MessageProcess messageProcess;

  @Override
  public final ReportPolicyDTO.ReportPolicyKey create(ReportPolicyDTO inDTO) {
    // Delegates to createX, the same path that addReportToPolicy takes.
    ReportPolicyDTO.ReportPolicyKey id = createX(inDTO);
    return id;
  }
  
  @Transactional
  private ReportPolicyDTO.ReportPolicyKey createX(ReportPolicyDTO inDTO) {
    // Resolves the referenced Report and Policy first and throws if either is missing, so nothing
    // is persisted for a key that points nowhere.
    Reportpolicy rp = convertFromDTO(inDTO);
    persist(rp);
    // Flushing writes the new row before the owning entities are merged with it in their sets.
    flushCurrentSession();
    // Update policy and report
    Set<Reportpolicy> rpset = rp.getReportId().getReportpolicies();
    // A Report with no link set yet gets a fresh set; otherwise the record is added to the
    // existing one.
    if (rpset == null) {
      rpset = new HashSet<Reportpolicy>();
    }
    rpset.add(rp);
    rp.getReportId().setReportpolicies(rpset);
    merge(rp.getReportId());
    // The same step for the Policy side of the link.
    rpset = rp.getPolicyId().getReportpolicies();
    if (rpset == null) {
      rpset = new HashSet<Reportpolicy>();
    }
    rpset.add(rp);
    rp.getPolicyId().setReportpolicies(rpset);
    merge(rp.getPolicyId());
    // The returned key is built from the entity's composite id, that is, its report id and policy
    // id.
    return convertKey(rp.getId());
  }  
  
  @Override
  public void update(ReportPolicyDTO inDTO) {
    updateX(inDTO);
  }
  
  @Transactional
  private void updateX(ReportPolicyDTO inDTO) {
    // find throws when no link exists for the key, so update never creates a record.
    Reportpolicy rp = find(convertKey(inDTO.getReportPolicyId()));
    // Update persistent object
    exchangeFromDTO(rp, inDTO);
    merge(rp);
  }  

  @Override
  public ReportPolicyDTO read(ReportPolicyDTO.ReportPolicyKey id) {
    return convertToDTO(find(convertKey(id)));
  }

  // not supported
  @Override
  public final ReportPolicyDTO readByName(String name) {
    throw new XSBNotSupportedException();
  }
  
	@Override
	public void delete(ReportPolicyDTO.ReportPolicyKey id) {
		// Throws from find if the key matches no link.
		deleteReportPolicy(find(convertKey(id)));
	}

  // not supported
  public final void deleteByName(String name) {
    throw new XSBNotSupportedException();
  }
  
  @Transactional
  private void deleteReportPolicy(Reportpolicy rp) {
    // Update report
    Set<Reportpolicy> rprtpolicies = rp.getReportId().getReportpolicies();
    // The link is taken out of both owners' sets, and each owner is merged, before the row itself
    // is removed.
    rprtpolicies.remove(rp);
    merge(rp.getReportId());
    // Update policy
    Set<Reportpolicy> plcyreportpolicies = rp.getPolicyId().getReportpolicies();
    plcyreportpolicies.remove(rp);
    merge(rp.getPolicyId());
    // Finally, delete report policy
    remove(rp);
  }

  public List<ReportPolicyDTO> listAll() {
    List<ReportPolicyDTO> outDTOs = new ArrayList<ReportPolicyDTO>();
    // Each stored link becomes one DTO; an empty table gives an empty list.
    List<Reportpolicy> rps = Reportpolicy.findAllReportpolicys(currentSession());
    for(Reportpolicy rp : rps) {
      ReportPolicyDTO outDTO = convertToDTO(rp);
      outDTOs.add(outDTO);
    }
    return outDTOs;
  }

  public List<ReportPolicyDefinition> listReportsForPolicy(Long policyId) {
    List<ReportPolicyDefinition> out = new ArrayList<ReportPolicyDefinition>();
    Policy policy = Policy.findPolicy(currentSession(), policyId);
    // An unknown policy id is an error here, not an empty result.
    if (policy == null) {
       String message = messageProcess.log(5, LogMessages.JPADAO_POLICY_NOT_EXIST_FOR_ID.name(),
          new Object[] {className, policyId} );
       throw new XSBPolicyRecordDoesNotExistException(message);
     }
    Set<Reportpolicy> reportpolicies = policy.getReportpolicies();
    if (!reportpolicies.isEmpty()) {
      for(Reportpolicy reportpolicy : reportpolicies) {
        ReportPolicyDefinition rpo = new ReportPolicyDefinition();
        // Each entry pairs the linked report's definition with the properties string stored on the
        // link, parsed back by setPropertiesFromString.
        rpo.setDefinition(ReportDAOImpl.convertToDTO(reportpolicy.getReportId()));
        rpo.setPropertiesFromString(reportpolicy.getProperties());
        out.add(rpo);
      }
    }
    return out;
  }

  public List<PolicyDTO> listPoliciesForReport(Long reportId) {
    List<PolicyDTO> outDTOs = new ArrayList<PolicyDTO>();
    Report report = Report.findReport(currentSession(), reportId);
    // An unknown report id is an error, while a report with no links gives an empty list.
    if (report == null) {
      String message = messageProcess.log(5, LogMessages.JPADAO_REPORT_NOT_EXIST_FOR_ID.name(),
              new Object[] {className, reportId} );
      throw new XSBReportRecordDoesNotExistException(message);
    }
    Set<Reportpolicy> reportpolicies = report.getReportpolicies();
    if (!reportpolicies.isEmpty()) {
      for(Reportpolicy reportpolicy : reportpolicies) {
        // One PolicyDTO per link, converted from the linked Policy.
        PolicyDTO outDTO = PolicyDAOImpl.convertToDTO(reportpolicy.getPolicyId());
        outDTOs.add(outDTO);
      }
    }
    return outDTOs;
  }

  // Add report to policy
  public ReportPolicyDTO.ReportPolicyKey addReportToPolicy(Long policyId, PolicyDefinition def) {
    return addReportToPolicyX(policyId, def);
  }
  
  private ReportPolicyDTO.ReportPolicyKey addReportToPolicyX(Long policyId, PolicyDefinition def) {
    ReportPolicyDTO inDTO = new ReportPolicyDTO();
    // The definition's id names the report, and its properties are stored on the link as a single
    // string.
    inDTO.setReportId(def.getDefinitionId());
    inDTO.setPolicyId(policyId);
    inDTO.setProperties(def.getPropertiesAsString());
    // Goes through the same checks as create, so a missing report or policy throws.
    return createX(inDTO);
  }

  // Delete report from policy
  public void deleteReportFromPolicy(Long policyId, Long reportId) {
    // Create primary key object
    ReportpolicyPK id = new ReportpolicyPK(reportId, policyId);
    // Key order is report id first, then policy id, as in convertKey; find throws when the pair is
    // not linked.
    Reportpolicy reportpolicy = find(id);
    deleteReportPolicy(reportpolicy);
  }

	public final Reportpolicy convertFromDTO(ReportPolicyDTO inDTO) {
		ReportpolicyPK rpid = convertKey(inDTO.getReportPolicyId());
      
		Reportpolicy rp = new Reportpolicy();
		rp.setId(rpid);
		// Check for report and policy record
		Report report = Report.findReport(currentSession(), rp.getId().getReportId());
		if (report == null) {
		     String message = messageProcess.log(5, LogMessages.JPADAO_REPORT_NOT_EXIST_FOR_ID.name(),
		          	  new Object[] {className, rpid.getReportId()} );
		     throw new XSBReportRecordDoesNotExistException(message);
		   }
		rp.setReportId(report);
		Policy policy = Policy.findPolicy(currentSession(), rp.getId().getPolicyId());
		if (policy == null) {
			 String message = messageProcess.log(5, LogMessages.JPADAO_POLICY_NOT_EXIST_FOR_ID.name(),
						new Object[] {className, rpid.getPolicyId()} );		     
				throw new XSBPolicyRecordDoesNotExistException(message);
		}
		rp.setPolicyId(policy);
		exchangeFromDTO(rp, inDTO);
		return rp;
	}

	public static ReportPolicyDTO convertToDTO(Reportpolicy rp) {
		ReportPolicyDTO outDTO = new ReportPolicyDTO();
		outDTO.setComment(rp.getComment());
		outDTO.setCreationTime(rp.getCreationTime());
		outDTO.setCreatorId(rp.getCreatorId());
		outDTO.setFlags(rp.getFlags());
		outDTO.setName(rp.getReportPolicyName());
		outDTO.setReportId(rp.getId().getReportId());
		outDTO.setPolicyId(rp.getId().getPolicyId());
		// The DTO's single id is fixed at 0; the record is identified by the report and policy ids
		// set just above.
		outDTO.setId(0L);
		outDTO.setType(rp.getType());
		outDTO.setProperties(rp.getProperties());
		return outDTO;
	}

	public static void exchangeFromDTO(Reportpolicy rp, ReportPolicyDTO inDTO) {
		rp.setComment(inDTO.getComment());
		rp.setCreatorId(inDTO.getCreatorId());
		rp.setFlags(inDTO.getFlags());
		rp.setReportPolicyName(inDTO.getName());
		rp.setType(inDTO.getType());
		rp.setProperties(inDTO.getProperties());
	}
    
  /**
   * Converts the entity composite key to the transfer key; the overload below goes the other way.
   */
  public static ReportPolicyDTO.ReportPolicyKey convertKey(ReportpolicyPK rpid) {
    ReportPolicyDTO.ReportPolicyKey npkey = new ReportPolicyDTO.ReportPolicyKey();
    npkey.setReportId(rpid.getReportId());
    npkey.setPolicyId(rpid.getPolicyId());
    return npkey;
  }

  public static ReportpolicyPK convertKey(ReportPolicyDTO.ReportPolicyKey rpid) {
    return new ReportpolicyPK(rpid.getReportId(), rpid.getPolicyId());
  }

  @Transactional
  private Reportpolicy find(ReportpolicyPK id) {
	  // Returns the entity found in the current session, or logs the key and throws
	  // XSBReportPolicyRecordDoesNotExistException.
	  Reportpolicy rp = Reportpolicy.findReportpolicy(currentSession(),  id);
	  if (rp == null) {
			   String message = messageProcess.log(5, LogMessages.JPADAO_REPORTPOLICY_NOT_EXIST_FOR_ID.name(),
						new Object[] {className, id} );		     
				throw new XSBReportPolicyRecordDoesNotExistException(message);
		}
		return rp;
  }  

	// always reports no change time
	public long getLastChangeTime() {
		return 0L;
	}
}
