/*
 * Maps License entities to and from LicenseDTO objects and runs create, read, update and delete on
 * them through helpers inherited from HibernateDaoImpl (persist, merge, remove, createNamedQuery,
 * currentSession). Each public operation that changes data hands off to a private counterpart
 * whose name ends in X. Lookups by id or by name go through find and findByName. When nothing
 * matches, those two log a message and throw XSBLicenseRecordDoesNotExistException, so read,
 * update and delete all fail the same way on a missing record. Name lookups use the named query
 * "License.findByName" and keep only the first row.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.License;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.persistence.dao.LicenseDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBLicenseRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.LicenseDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * This Data Access Object (DAO) is used for CRUD operations on 
 * License objects in the underlying data store.
 */
@Repository
@Scope("prototype")
public class LicenseDAOImpl extends HibernateDaoImpl implements LicenseDAO {

	@Autowired
    private MessageProcess	messageProcess;
	/**
	 * Passed with the missing id or name to each not-found log message.
	 */
	private String	className = 	LicenseDAOImpl.class.getName();
	
	
	@Override
	public final Long create(LicenseDTO inDTO) {
		return createX(inDTO);
	}
	
	public final LicenseDTO createIfNotExist(LicenseDTO inDTO) {
		return createIfNotExistX(inDTO);
	}
	
	@Transactional
	private Long createX(LicenseDTO inDTO) {
		License	license = convertFromDTO(inDTO);
		persist(license);
		// Flushing sends the pending insert to the database before the id is read back from the
		// entity.
		flushCurrentSession();
		return license.getLicenseId();
	}
	
	@Transactional
	private LicenseDTO createIfNotExistX(LicenseDTO inDTO) {
		TypedQuery<License>		query = createNamedQuery("License.findByName", License.class);
		List<License>			licenses = query.setParameter("licenseName", inDTO.getLicenseName()).getResultList();
		// An existing name wins: the stored record is returned, and the other fields in inDTO are
		// ignored. If several rows share the name, only the first is used.
		if (licenses.isEmpty() == false) {
			return convertToDTO(licenses.get(0));
		} else {
			License	license = convertFromDTO(inDTO);
			persist(license);
			flushCurrentSession();
			return convertToDTO(license);
		}
	}
	
	@Override
	public final void update(LicenseDTO inDTO) {
		updateX(inDTO);
	}
	
	@Transactional
	private void updateX(LicenseDTO inDTO) {
		// find throws when the id has no row, so an update never creates a record.
		License	license = find(inDTO.getId());
        // Every field except id and creation time is overwritten from the DTO, null values
        // included; id and creation time keep their stored values.
        exchangeFromDTO(license, inDTO);
        merge(license);
	}

	@Override
	public final LicenseDTO read(Long id) {
        return convertToDTO(find(id));
	}

	@Override
	public final void delete(Long id) {
		deleteX(id);
	}
	
	@Transactional
	private void deleteX(Long id) {
        License	license = find(id);
		remove(license);
	}
	
	public final void deleteByName(String name) {
		deleteByNameX(name);
	}
	
	@Transactional
	private void deleteByNameX(String name) {
        License	license = findByName(name);
		remove(license);
	}

	@Override
	public final LicenseDTO readByName(String name) {
        return convertToDTO(findByName(name));
	}

	public final List<LicenseDTO> listAll() {
		List<License> licenses = License.findAllLicenses(currentSession());
		// An empty result returns the shared, unmodifiable empty list, so callers cannot add to
		// it.
		if (licenses.isEmpty() == false) {
			// Sized to the result count, so the list never grows while it is filled.
			List<LicenseDTO>	retList = new ArrayList<LicenseDTO>(licenses.size());
			for (License license : licenses) {
				retList.add(convertToDTO(license));
			}
			return retList;
		} else {
			return Collections.emptyList();
		}
	}
	
	@Transactional
	private License find(Long id) {
		License	ret = License.findLicense(currentSession(), id);
		if (ret != null) {
			return ret;
		} else {
            // Formats and logs the not-found message, then reuses the same text for the exception.
            String       message = messageProcess.log(5, LogMessages.JPADAO_LICENSE_NOT_EXIST_FOR_ID.name(), new Object[]{className, id});
    		throw new XSBLicenseRecordDoesNotExistException(message);
		}
	}

	private License findByName(String name) {
		// executing query should convert any RuntimeException to DataAccessException hierarchy
		TypedQuery<License>		query = createNamedQuery("License.findByName", License.class);
		List<License>			licenses = query.setParameter("licenseName", name).getResultList();
		if (licenses.isEmpty() == false) {
			return licenses.get(0);
		} else {
            String       message = messageProcess.log(5, LogMessages.JPADAO_LICENSE_NOT_EXIST_FOR_NAME.name(), new Object[]{className, name});
    		throw new XSBLicenseRecordDoesNotExistException(message);
		}
	}
	
	public long getLastChangeTime() {
		return 0L;
	}
	
	/**
	 * Copies id and creation time out as well, though exchangeFromDTO never copies them back.
	 */
	public static LicenseDTO convertToDTO(License license) {
		LicenseDTO	outDTO = new LicenseDTO();
		outDTO.setComment(license.getComment());
		outDTO.setCreationTime(license.getCreationTime());
		outDTO.setCreatorId(license.getCreatorId());
		outDTO.setFlags(license.getFlags());
		outDTO.setType(license.getType());
		outDTO.setLicenseName(license.getLicenseName());
		outDTO.setId(license.getLicenseId());
		outDTO.setProperties(license.getProperties());
		return outDTO;
	}
	
	public static void exchangeFromDTO(License license, LicenseDTO inDTO) {
		license.setComment(inDTO.getComment());
		license.setCreatorId(inDTO.getCreatorId());
		license.setFlags(inDTO.getFlags());
		license.setType(inDTO.getType());
		license.setLicenseName(inDTO.getLicenseName());
		license.setProperties(inDTO.getProperties());
	}
	
	/**
	 * The new entity gets no id or creation time from the DTO; those fields keep the entity's
	 * defaults.
	 */
	public final License convertFromDTO(LicenseDTO inDTO) {
		License	license = new License();
		exchangeFromDTO(license, inDTO);
		return license;
	}
	    
}
