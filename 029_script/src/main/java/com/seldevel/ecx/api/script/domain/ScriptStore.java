package com.seldevel.ecx.api.script.domain;

import com.seldevel.ecx.api.script.exception.ScriptCannotbeDeletedInUseException;
import com.seldevel.ecx.api.script.exception.ScriptDoesNotExistException;
import com.seldevel.ecx.api.script.exception.ScriptExistsException;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordUpdateException;
import com.syncsort.dp.xsb.persistence.dto.BlobDTO;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class wraps the {@Link BlobDAO} class to perform
 * crud operations on Scripts.
 *
 */
public class ScriptStore {

	private static final Logger logger = LoggerFactory.getLogger(ScriptStore.class);
	/**
	 * Scripts share the blob store with other types and are told apart by this prefix. Example:
	 * type "shell" is stored as "script:shell".
	 */
	private static final String SCRIPT_PREFIX = "script:";

	@Autowired
	private BlobDAO blobDAO;
	
	@Autowired
	private ScriptRbac rbac;
	
	@Autowired
    private AssocLib assocLib;

	/**
	 * Creates an entry for the Script.
	 * 
	 * @param Script	- Script to be saved.
	 * @param inputStream	- Contents of the Script
	 */
	public String create(Script script, InputStream inputStream) {
		// This is a global check, because there is no id yet.
		rbac.assertPermission("script.create");
		
		
		Long id = 0L;
		try {
			BlobDTO dto = convertToDTO(script);
			id = blobDAO.create(dto, inputStream);
		} catch (XSBRecordAlreadyExistException | XSBDuplicateRecordException e) {
			ScriptExistsException ex = new ScriptExistsException(e);
			throw ex;
		}
		
		try {
			// Ownership can only be granted after the blob exists, because it needs the new id.
			rbac.giveOwnershipPermissions(id);
		} catch (Exception e) {
			throw new XSBException("There has been some problem in giving ownership permissions", e);
		}
		return String.valueOf(id);
	}	
	

	/**
	 * Updates an entry for the Script.
	 * 
	 * @param Script	- Script properties to be updated.
	 * @param inputStream	- Contents of the Script
	 */
	public void update(Script script, InputStream inputStream) {
		// The id must be numeric, since Long.valueOf runs before any lookup.
		rbac.assertPermission(Long.valueOf(script.getId()), "script.edit");
		
		try {
			BlobDTO dto = convertToDTO(script);
			if (inputStream != null) {
				this.blobDAO.update(dto, inputStream);
			} else {
				this.blobDAO.update(dto);
			}
		} catch (XSBRecordDoesNotExistException | XSBRecordUpdateException e) {
			ScriptDoesNotExistException ex = new ScriptDoesNotExistException(e);
			ex.setParams(new String[]{script.getId()});
			throw ex;
		}
	}
	
	/**
	 * Deletes an entry for the Script from the datastore.
	 * 
	 * @param String	- id of the Script to be deleted.
	 */
	public void delete(String id) {
		// The order is: permission, then the in-use check, then the script type, then deleting the
		// blob, then removing the vertex.
		rbac.assertPermission(Long.valueOf(id), "script.delete");
		validateScriptToBeDeleted(id);
		BlobDTO stored = readFromDB(id);
		if (stored.getType() == null || !stored.getType().startsWith(SCRIPT_PREFIX)) {
			throw new ScriptDoesNotExistException(id);
		}
		
		try {
			this.blobDAO.delete(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			ScriptDoesNotExistException ex = new ScriptDoesNotExistException(e);
			ex.setParams(new String[]{id});
			throw ex;
		}

		try {
			// The blob is already gone at this point, so a failure here is only logged.
			this.assocLib.deleteVertex("script", id);
		} catch (Exception e) {
			logger.error("There has been some problem in removing vertex for script ("+id+"), reason: ", e);
		}
	}

	private void validateScriptToBeDeleted(String id) {
	    // A script counts as in use if any vertex has an incoming USES edge to it.
	    List<Edge> edges = this.assocLib.getIncomingEdges("script", id, "USES");
		if (!edges.isEmpty()){
			throw new ScriptCannotbeDeletedInUseException();
		}
	}
	
	/**
	 * Gets the Script metadata from the datastore. 
	 * 
	 * @param String	- id of the Script.
	 * @return Script
	 */
	public Script get(String id) {
		Long scriptId = Long.valueOf(id);
		// Either view permission is enough. Permission is checked before existence.
		if (!rbac.hasPermission(scriptId, "script.view") && !rbac.hasPermission(scriptId, "system.limitedview")) {
			throw new XSBAuthorizationException();
		}
		
		BlobDTO dto = readFromDB(id);
		// A valid id that belongs to a blob of another type is reported as a missing script.
		if (dto.getType().startsWith(SCRIPT_PREFIX)){
			return convertFromDTO(dto);
		}else{
			throw new ScriptDoesNotExistException(id);
		}
	}
	
	/**
	 * Gets the Script contents from the datastore. 
	 * 
	 * @param String	- id of the Script.
	 * @return InputStream
	 */
	public InputStream getInputStream(String id) {
		Long scriptId = Long.valueOf(id);
		if (!rbac.hasPermission(scriptId, "script.view") && !rbac.hasPermission(scriptId, "system.limitedview")) {
			throw new XSBAuthorizationException();
		}
		
		BlobDTO dto = readFromDB(id); 
		return this.blobDAO.getInputStream(dto);
	}
	
	/**
	 * Lists all the Scripts
	 * 
	 * @return List
	 */
	public List<Script> getAll() {
		List<Script> scripts = new ArrayList<>();
		List<BlobDTO> dtos = this.blobDAO.listAll();
		for (BlobDTO dto : dtos) {
			
			// Scripts the caller can't view, and blobs of other types, are left out silently.
			if((rbac.hasPermission(dto.getId(), "script.view") || rbac.hasPermission(dto.getId(), "system.limitedview")) && dto.getType().startsWith(SCRIPT_PREFIX)) {
				scripts.add(convertFromDTO(dto));	
			}
		}
		return scripts;
	}
	
	/**
	 * Read the Script metadata from the datastore. 
	 * 
	 * @param String	- id of the Script.
	 * @return BlobDTO
	 */
	private BlobDTO readFromDB(String id) {
		BlobDTO dto = null;
		try {
			dto = this.blobDAO.read(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			ScriptDoesNotExistException ex = new ScriptDoesNotExistException(e);
			ex.setParams(new String[]{id});
			throw ex;
		}
		
		return dto;
	}
	
	/**
	 * Converts from the Script JSON to the Script Db entity
	 * 
	 * @param Script
	 */
	private BlobDTO convertToDTO(Script script) {
		BlobDTO.Metadata metadata = new BlobDTO.Metadata();
		BlobDTO dto;
		
		// For an existing id, the stored DTO is the starting point, so the fields not set below
		// keep their stored values.
		if (script.getId() == null) {
			dto = new BlobDTO();
		} else {
			dto = readFromDB(script.getId());
		}
		
		// A null type keeps the stored type on update.
		if (script.getType() != null) {
			dto.setType(SCRIPT_PREFIX + script.getType());
		}
		dto.setName(script.getName());
		if ( script.getDescription() == null) {
			metadata.setDescription(script.getName());
		} else {
			metadata.setDescription(script.getDescription());	
		}
		// The metadata object is new each time and carries only the description set above.
		dto.setMetadata(metadata);
		dto.setComment(script.getComment());
		// A null lastUpdated is stamped with the current time.
		if (script.getLastUpdated() == null) {
			dto.setLastUpdated(new Date());
		} else {
			dto.setLastUpdated(new Date(script.getLastUpdated()));
		}
		return dto;
	}
	
	/**
	 * Converts from the Script Db entity to the Script JSON object.
	 * 
	 * @param BlobDTO
	 * @return Script
	 */
	private Script convertFromDTO(BlobDTO dto) {
		Script script = new Script();
		script.setId(String.valueOf(dto.getId()));
		script.setStoreId(String.valueOf(dto.getId()));
		if (dto.getType() != null && dto.getType().startsWith(SCRIPT_PREFIX)) {
			// Strips the prefix, e.g. "script:shell" becomes "shell".
			script.setType(dto.getType().substring(SCRIPT_PREFIX.length()));
		} else {
			script.setType(dto.getType());
		}
		
		script.setName(dto.getName());
		if (dto.getMetadata() != null) {
			script.setDescription(dto.getMetadata().getDescription());
		}
		// This assumes every stored blob has a last-updated date.
		script.setLastUpdated(dto.getLastUpdated().getTime());
		script.setComment(dto.getComment());
		return script;
	}
}
