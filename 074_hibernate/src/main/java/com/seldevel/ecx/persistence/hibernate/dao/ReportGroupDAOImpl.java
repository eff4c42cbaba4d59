/*
 * Stores and retrieves report groups by copying fields between the Hibernate Reportgroup entity
 * and ReportGroupDTO. Each public operation delegates to a private helper or to find or
 * findByName, which log a message and throw XSBReportGroupDoesNotExistException when nothing
 * matches, so callers never receive a null group. Outgoing data passes through convertToDTO, and
 * incoming data through exchangeFromDTO. The prototype scope gives each injection point its own
 * instance.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Report;
import com.seldevel.ecx.persistence.hibernate.entities.Reportgroup;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.ReportGroupDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBReportGroupDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.ReportDTO;
import com.syncsort.dp.xsb.persistence.dto.ReportGroupDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Scope("prototype")
public class ReportGroupDAOImpl extends HibernateDaoImpl implements ReportGroupDAO {

	@Autowired
	private MessageProcess messageProcess;
	
	/**
	 * Passed as the first message argument when a lookup fails, so the log names this class.
	 */
	private String className = ReportGroupDAOImpl.class.getName();
	
	@Override
	@ThrowWrappedException
	public final Long create(ReportGroupDTO inDTO) {
		return this.createX(inDTO);
	}
	
	@Transactional
	private Long createX(ReportGroupDTO inDTO) {
		// The new entity gets only the fields copied by exchangeFromDTO; any id or creation time
		// on the DTO is not copied.
		Reportgroup report = convertFromDTO(inDTO);
		report.setReports(new HashSet<Report>());  // A new report group starts with an empty set of reports.
		persist(report);
		// Flushes the pending insert before the generated id is read and returned.
		flushCurrentSession();
		return report.getReportGroupId();
	}
	
	@Override
	@ThrowWrappedException
	public final void update(ReportGroupDTO inDTO) {
		updateX(inDTO);
	}

	@Transactional
	private void updateX(ReportGroupDTO inDTO) {
		// An unknown id throws here, so merge never sees a missing group.
		Reportgroup report = find(inDTO.getId());
		// Overwrites comment, creator, flags, type and name on the loaded entity, while its id,
		// creation time and report set stay as loaded.
		exchangeFromDTO(report, inDTO);
		merge(report);
	}
	
	@Override
	@ThrowWrappedException
	public final ReportGroupDTO read(Long id) {
		Reportgroup report = find(id);
		ReportGroupDTO reportDTO = convertToDTO(report);
		return reportDTO;
	}

	@Override
	@ThrowWrappedException
	public final void delete(Long id) {
		this.deleteX(id);
	}
	
	@Transactional
	private void deleteX(Long id) {
		Reportgroup report = find(id);
		remove(report);
	}

	
	@ThrowWrappedException
	public final void deleteByName(String name) {
		this.deleteByNameX(name);
	}
	
	@Transactional
	private void deleteByNameX(String name) {
		// Deletes only the first group returned for the name, and throws if none exists.
		Reportgroup report = findByName(name);
		remove(report);
		
	}
	
	@Override
	@ThrowWrappedException
	public final ReportGroupDTO readByName(String name) {
		Reportgroup report = findByName(name);
		ReportGroupDTO reportDTO = convertToDTO(report);
		return reportDTO;		
	}
	
	@Override
	@ThrowWrappedException
	public final List<ReportDTO> listItems(Long id) {
		Reportgroup reportgroup = find(id);
		// Report DTOs are built from the entity's own report set, because convertToDTO leaves
		// reports out of ReportGroupDTO.
		Set<Report> reports = reportgroup.getReports();
		List<ReportDTO> reportDTOs = new ArrayList<ReportDTO>(reports.size());
		for (Report report : reports) {
			reportDTOs.add(ReportDAOImpl.convertToDTO(report));
		}
		return reportDTOs;		
	}
		
	public final Reportgroup convertFromDTO(ReportGroupDTO inDTO) {
		final Reportgroup outDTO = new Reportgroup();
		exchangeFromDTO(outDTO, inDTO);
		return outDTO;
	}
	
	/**
	 * Copies id and creation time as well, unlike exchangeFromDTO, so a DTO read here carries
	 * values that update will not write back.
	 */
	public static ReportGroupDTO convertToDTO(Reportgroup inDTO) {
		final ReportGroupDTO outDTO = new ReportGroupDTO();

		outDTO.setComment(inDTO.getComment());
		outDTO.setCreationTime(inDTO.getCreationTime());
		outDTO.setCreatorId(inDTO.getCreatorId());
		outDTO.setFlags(inDTO.getFlags());
		outDTO.setType(inDTO.getType());
		outDTO.setReportGroupName(inDTO.getReportGroupName());
		outDTO.setId(inDTO.getReportGroupId());
		return outDTO;
	}
	
	@ThrowWrappedException
	@SuppressWarnings("unchecked")
	public final List<ReportGroupDTO> listAll() {
		@SuppressWarnings("rawtypes")
		List<Reportgroup> reportgroups = Reportgroup.findAllReportgroups(currentSession());
		// An empty result returns Collections.emptyList(), which cannot be modified; otherwise
		// callers get a new ArrayList.
		if (!reportgroups.isEmpty()) {
			List<ReportGroupDTO> itemDTOs = new ArrayList<ReportGroupDTO>(reportgroups.size());				
			for (@SuppressWarnings("rawtypes")
			Iterator iter = reportgroups.iterator(); iter.hasNext();) {
				Reportgroup report = (Reportgroup) iter.next();
				itemDTOs.add(convertToDTO(report));
			}
			return itemDTOs;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Writes every copied field even when the DTO holds null, so a partly filled DTO clears those
	 * entity fields on update.
	 */
	public static void exchangeFromDTO(Reportgroup outDTO, ReportGroupDTO inDTO) {
		outDTO.setComment(inDTO.getComment());
		outDTO.setCreatorId(inDTO.getCreatorId());
		outDTO.setFlags(inDTO.getFlags());
		outDTO.setType(inDTO.getType());
		outDTO.setReportGroupName(inDTO.getReportGroupName());
	}

	@Transactional
	private Reportgroup find(Long id) {
		Reportgroup report = Reportgroup.findReportgroup(currentSession(), id);
		if (report == null) {
			// report group id doesn't exist, do fail
			String errorMsg = messageProcess.log(5, LogMessages.JPADAO_REPORTGROUP_NOT_EXIST_FOR_ID.name(), new Object[] {className, id});
			throw new XSBReportGroupDoesNotExistException(errorMsg);
		}
		return report;
	}
	
	private Reportgroup findByName(String name) {
		TypedQuery<Reportgroup> query = createNamedQuery("Reportgroup.findByReportGroupName", Reportgroup.class);
		// Names need not be unique here; with two matching groups, only the first in the result
		// list is returned.
		List<Reportgroup> reportgroups = query.setParameter("reportGroupName", name).getResultList();
		if(reportgroups.isEmpty()){
			// report group name doesn't exist, do fail
			String errorMsg = messageProcess.log(5, LogMessages.JPADAO_REPORTGROUP_NOT_EXIST_FOR_NAME.name(), new Object[] {className, name});
			throw new XSBReportGroupDoesNotExistException(errorMsg);
		}else{
			return reportgroups.get(0);
		}
	}

	@ThrowWrappedException
	public long getLastChangeTime() {
		return 0L;
	}
}
