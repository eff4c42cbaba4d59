/*
 * Maps script server records between the persistence DAO and the domain ScriptServer type,
 * offering create, read, update, delete and list. Every read goes through readFromDB, which turns
 * the DAO's missing-record error into ScriptServerDoesNotExistException, and then through
 * convertFromDTO. Writes go through convertToDTO; for an existing id it starts from the stored
 * record, so fields it does not copy keep their stored values. init must run before any conversion
 * whose OS key, OS user or op properties is not already a typed object, since those values go
 * through the ObjectMapper that init creates.
 */
package com.seldevel.ecx.api.scriptserver.domain;

import com.seldevel.ecx.api.scriptserver.exception.ScriptServerDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationOpProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.persistence.dao.ScriptServerDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.ScriptServerDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.OsKey;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ScriptServerStore {

	@Autowired
	private ScriptServerDAO scriptServerDAO;

	/**
	 * Created in init and set to ignore unknown properties, so extra properties in a loosely typed
	 * value do not make convertValue fail.
	 */
	private ObjectMapper om;

	public ScriptServerStore() {

	}

	public void init() {
		om = new ObjectMapper();
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public void destroy() {
	}

	/**
	 * Returns the record re-read by the id the DAO assigned, not the input object, so the result
	 * shows what was actually stored.
	 */
	public ScriptServer create(ScriptServer appServer) {
		ScriptServerDTO dto = convertToDTO(appServer);
		Long id = scriptServerDAO.create(dto);
		return read(id.toString());
	}

	public void update(ScriptServer scriptServer) {
		ScriptServerDTO dto = convertToDTO(scriptServer);
		scriptServerDAO.update(dto);
	}

	public ScriptServer read(String id) {
		ScriptServerDTO dto = readFromDB(id);
		return convertFromDTO(dto);
	}

	/**
	 * Fails with ScriptServerDoesNotExistException on the first unknown id and returns no partial
	 * list; an empty collection gives an empty list.
	 */
	public List<ScriptServer> read(Collection<String> ids) {
		List<ScriptServer> appServers = new ArrayList<>();
		for (String id : ids) {
			ScriptServerDTO dto = readFromDB(id);
			ScriptServer appServer = convertFromDTO(dto);
			appServers.add(appServer);
		}
		return appServers;
	}

	/**
	 * A non-numeric id fails in Long.parseLong with NumberFormatException, which is not wrapped.
	 */
	public void delete(String id) {
		try {

			scriptServerDAO.delete(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			ScriptServerDoesNotExistException ex = new ScriptServerDoesNotExistException(msg, e);
			throw ex;
		}
	}

	public List<ScriptServer> listAll() {
		List<ScriptServer> appServers = new ArrayList<>();
		List<ScriptServerDTO> dtos = scriptServerDAO.listAll();
		for (ScriptServerDTO dto : dtos) {
			ScriptServer appServer = convertFromDTO(dto);
			appServers.add(appServer);
		}
		return appServers;
	}

	private ScriptServerDTO readFromDB(String id) {
		return readFromDB(Long.parseLong(id));
	}

	private ScriptServerDTO readFromDB(Long id) {
		ScriptServerDTO dto = null;
		try {
			dto = scriptServerDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			ScriptServerDoesNotExistException ex = new ScriptServerDoesNotExistException(msg, e);
			throw ex;
		}
		return dto;
	}

	private ScriptServer convertFromDTO(ScriptServerDTO dto) {
		ScriptServer scriptServer = new ScriptServer();
		scriptServer.setName(dto.getName());
		scriptServer.setHostAddress(dto.getHostAddress());

		// A null stored port leaves the new ScriptServer's default port untouched.
		Integer port = dto.getPortNumber();
		if (port != null)
			scriptServer.setPortNumber(port);

		scriptServer.setComment(dto.getComment());
		scriptServer.setOsType(dto.getOsType());
		scriptServer.setId(String.valueOf(dto.getId()));
		scriptServer.setUseKeyAuthentication(dto.getUseKeyAuthentication());
		scriptServer.setLogicalDelete(dto.isLogicalDelete());

		// A value that is not already the typed class, including null, is converted through the
		// ObjectMapper.
		if (dto.getOsKey() instanceof OsKey) {
			scriptServer.setOskey((OsKey) dto.getOsKey());
		} else {
			scriptServer.setOskey(om.convertValue(dto.getOsKey(), OsKey.class));
		}

		if (dto.getOsUser() instanceof OsUser) {
			scriptServer.setOsuser((OsUser) dto.getOsUser());
		} else {
			scriptServer.setOsuser(om.convertValue(dto.getOsUser(), OsUser.class));
		}

		if (dto.getOpProperties() instanceof ApplicationOpProperties) {
			scriptServer.setOpProperties(dto.getOpProperties());
		} else {
			scriptServer.setOpProperties(om.convertValue(dto.getOpProperties(), ApplicationOpProperties.class));
		}

		return scriptServer;
	}

	private ScriptServerDTO convertToDTO(ScriptServer scriptServer) {
		ScriptServerDTO dto;
		// With an id, the stored record is loaded first, so an unknown id throws
		// ScriptServerDoesNotExistException, and fields not copied below, such as the
		// logical-delete flag, keep their stored values.
		if (scriptServer.getId() == null) {
			dto = new ScriptServerDTO();
		} else {
			dto = readFromDB(Long.parseLong(scriptServer.getId()));
		}
		dto.setName(scriptServer.getName());
		dto.setHostAddress(scriptServer.getHostAddress());
		int portNumber = scriptServer.getPortNumber();
		// Port 0 means unset, and the DTO keeps the port it already has; for example, a stored
		// port of 22 stays 22 when an update carries 0.
		if (portNumber != 0) {
			dto.setPortNumber(portNumber);
		}
		dto.setComment(scriptServer.getComment());
		dto.setOsType(scriptServer.getOsType());
		if (scriptServer.getId() != null && !scriptServer.getId().isEmpty())
			dto.setId(Long.valueOf(scriptServer.getId()));
		dto.setUseKeyAuthentication(scriptServer.getUseKeyAuthentication());
		dto.setOpProperties(scriptServer.getOpProperties());
		dto.setOsKey(scriptServer.getOskey());
		dto.setOsUser(scriptServer.getOsuser());
		return dto;
	}
}
