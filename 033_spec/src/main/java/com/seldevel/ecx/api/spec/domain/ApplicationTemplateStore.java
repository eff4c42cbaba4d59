/*
 * Persists application templates through ApplicationTemplateDAO and guards each operation with
 * ApplicationTemplateRBAC. Incoming ApplicationTemplate objects are copied into DTOs for storage,
 * and stored DTOs are copied back out by buildApplicationTemplate. Creation is checked at type
 * level and then grants the creator ownership rights on the new instance. Reads, updates and
 * deletes load the record first, so a missing id fails with a not-found error before any
 * permission check. Listing filters every stored record by VIEW permission.
 */
package com.seldevel.ecx.api.spec.domain;

import com.seldevel.ecx.api.spec.exception.ApplicationTemplateDoesNotExistException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.persistence.dao.ApplicationTemplateDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.ApplicationTemplateDTO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationTemplateStore {
	@Autowired
	private ApplicationTemplateDAO applicationTemplateDAO;

	@Autowired
	private ApplicationTemplateRBAC applicationTemplateRBAC;

	private ObjectMapper mapper;

	private static final Logger logger = LoggerFactory.getLogger(ApplicationTemplateStore.class);

	@PostConstruct
	public void init() {
		// Used only to log the updated template as JSON in update; a serialization failure there
		// is caught.
		mapper = new ObjectMapper();
	}

	public ApplicationTemplate create(ApplicationTemplate spec) {
		ApplicationTemplateDTO applicationTemplateToCreate = new ApplicationTemplateDTO();
		// Checked on the type path before anything is written, so a denied caller leaves no record
		// behind.
		applicationTemplateRBAC.assertPermission(spec.getType(), ApplicationTemplateRBAC.PERM_CREATE);
		applicationTemplateToCreate.setName(spec.getName());
		applicationTemplateToCreate.setType(spec.getType());
		applicationTemplateToCreate.setSubType(spec.getSubType());
		applicationTemplateToCreate.setDescription(spec.getDescription());
		applicationTemplateToCreate.setSpec(spec.getSpec());
		Long applicationTemplateId = applicationTemplateDAO.create(applicationTemplateToCreate);
		// Param false, the user has not VIEW or EDIT permission in the entity until its creation.
		ApplicationTemplate applicationTemplateToReturn = null;
		applicationTemplateToReturn = read(String.valueOf(applicationTemplateId), false);
		// Ownership is granted only after the read, because the instance path needs the id the DAO
		// assigned.
		applicationTemplateRBAC.giveOwnershipPermissions(applicationTemplateToReturn);
		return applicationTemplateToReturn;
	}

	public ApplicationTemplate update(ApplicationTemplate spec, String applicationTemplateId) {
		ApplicationTemplate applicationTemplate = update(spec, applicationTemplateId, true);
		return applicationTemplate;
	}

	public ApplicationTemplate update(ApplicationTemplate spec, String applicationTemplateId, boolean rbac) {
		ApplicationTemplateDTO applicationTemplateToUpdate = readFromDB(applicationTemplateId);
		if (rbac) {
			applicationTemplateRBAC.assertPermission(applicationTemplateToUpdate, ApplicationTemplateRBAC.PERM_EDIT);
		}

		// Fields left null in spec keep their stored values, so this is a partial update; an empty
		// string still overwrites.
		if (spec.getDescription() != null) {
			applicationTemplateToUpdate.setDescription(spec.getDescription());
		}

		if (spec.getName() != null) {
			applicationTemplateToUpdate.setName(spec.getName());
		}

		// Computed before setType below, since after it the stored type always equals the new one.
		boolean typeChanged = spec.getType() != null && !spec.getType().equals(applicationTemplateToUpdate.getType());
		if (spec.getType() != null) {
			applicationTemplateToUpdate.setType(spec.getType());
		}

		if (spec.getSubType() != null) {
			applicationTemplateToUpdate.setSubType(spec.getSubType());
		}

		if (spec.getSpec() != null) {
			applicationTemplateToUpdate.setSpec(spec.getSpec());
		}

		applicationTemplateDAO.update(applicationTemplateToUpdate);
		// The template's path names its type, so a new type takes the ownership rights to the new path.
		if (typeChanged) {
			applicationTemplateRBAC.giveOwnershipPermissions(buildApplicationTemplate(applicationTemplateToUpdate));
		}
		// The re-read follows the rbac flag, so with it on the caller needs VIEW as well as EDIT.
		ApplicationTemplate updatedSpec = read(applicationTemplateId, rbac);
		try {
			logger.info("ApplicationSpec updated\n" + mapper.writeValueAsString(updatedSpec));
		}
		catch (Exception e) {
			logger.info("unable to print ApplicationTemplate in pretty JSON format");
		}
		return updatedSpec;
	}

	public ApplicationTemplate read(String id) {
		return read(id, true);
	}

	public ApplicationTemplate read(String id, boolean rbac) {
		ApplicationTemplateDTO kd = readFromDB(id);
		if (rbac) {
			applicationTemplateRBAC.assertPermission(kd, ApplicationTemplateRBAC.PERM_VIEW);
		}
		return buildApplicationTemplate(kd);
	}

	public void delete(String id) {
		// A missing id raises the not-found error here, before the DELETE check.
		ApplicationTemplateDTO kd = readFromDB(id);
		applicationTemplateRBAC.assertPermission(kd, ApplicationTemplateRBAC.PERM_DELETE);
		applicationTemplateDAO.delete(Long.parseLong(id));
	}

	public List<ApplicationTemplate> list(final String type) {
		List<ApplicationTemplate> applicationTemplate = new ArrayList<ApplicationTemplate>();
		List<ApplicationTemplateDTO> applciationTemplateDTOs = null;

		applciationTemplateDTOs = applicationTemplateDAO.listAll();

		for (ApplicationTemplateDTO templatedto : applciationTemplateDTOs) {
			// Permission is checked for every record before the type filter, so passing a type
			// does not reduce the number of checks.
			if (applicationTemplateRBAC.hasPermission(templatedto, ApplicationTemplateRBAC.PERM_VIEW)) {
				// A null or empty type returns all viewable templates; otherwise the match ignores
				// case, so "SQL" selects a stored "sql".
				if ((type != null) && (!type.isEmpty())) {
					if (templatedto.getType().equalsIgnoreCase(type)) {
						ApplicationTemplate template = buildApplicationTemplate(templatedto);
						applicationTemplate.add(template);
					}
				}
				else {
					ApplicationTemplate template = buildApplicationTemplate(templatedto);
					applicationTemplate.add(template);
				}
			}
		}
		return applicationTemplate;
	}

	/**
	 * Copies the six fields from the DTO and turns its numeric id into a string, so 42 becomes
	 * "42".
	 */
	ApplicationTemplate buildApplicationTemplate(ApplicationTemplateDTO dto) {
		ApplicationTemplate spec = new ApplicationTemplate();

		spec.setDescription(dto.getDescription());
		spec.setId(String.valueOf(dto.getId()));
		spec.setName(dto.getName());
		spec.setSpec(dto.getSpec());
		spec.setType(dto.getType());
		spec.setSubType(dto.getSubType());

		return spec;
	}

	private ApplicationTemplateDTO readFromDB(String id) {
		ApplicationTemplateDTO applicationTemplateDto = null;
		try {
			// A non-numeric id throws NumberFormatException from Long.parseLong, which is not
			// caught here.
			applicationTemplateDto = applicationTemplateDAO.read(Long.parseLong(id));
		}
		catch (XSBRecordDoesNotExistException exc) {
			// Converts the DAO's missing-record error into the domain's not-found exception,
			// carrying the requested id as its only parameter.
			ApplicationTemplateDoesNotExistException ex = new ApplicationTemplateDoesNotExistException(null, exc);
			String[] params = new String[] { id.toString() };
			ex.setParams(params);
			throw ex;
		}
		return applicationTemplateDto;
	}

}
