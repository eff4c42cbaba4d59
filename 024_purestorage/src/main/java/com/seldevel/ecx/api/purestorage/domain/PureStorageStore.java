/*
 * Maps storage array registrations between the PureStorage domain object and the PureStorageDTO
 * persisted through PureStorageDAO, and checks site references through SiteDAO. Writes go through
 * convertToDTO, which starts from the stored row when an id is present, so DTO fields it does not
 * set are kept. Reads go through convertFromDTO, which also turns the additional_info property map
 * into prefixed node properties and resolves the site name. Lookups by host id, the default site
 * lookup and the duplicate check all scan the full listAll result, and host ids are matched
 * without regard to case.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dao.PureStorageDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PureStorageDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class PureStorageStore {

	@Autowired
	private PureStorageDAO pureStorageDAO;
	private static final Locale LOCALE = XSBEnv.getLogLocale();

	@Autowired
	private EnumMessageSource logMessages;

	@Autowired
	private SiteDAO siteDAO;

	/**
	 * Prefix for the node property keys built in getNodeProperties.
	 */
	private static final String SYSINFO = "sysinfo";

	/**
	 * Persists a new row, then reads it back by the generated id, so the returned object holds the
	 * stored values and the resolved site name rather than being the caller's instance.
	 */
	public PureStorage create(PureStorage pure) {
		PureStorageDTO dto = convertToDTO(pure);
		Long id = pureStorageDAO.create(dto);
		return read(id.toString());
	}

	/**
	 * Because convertToDTO loads the existing row when the id is not null, only the mapped fields
	 * are overwritten.
	 */
	public void update(PureStorage pure) {
		PureStorageDTO dto = convertToDTO(pure);
		pureStorageDAO.update(dto);
	}

	/**
	 * The id must parse as a long; a non-numeric id makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public PureStorage read(String id) {
		PureStorageDTO dto = readFromDB(id);
		return convertFromDTO(dto);
	}

	/**
	 * Scans every stored row and returns the first whose host id equals uuid ignoring case, or
	 * null when none matches or uuid is null.
	 */
	public PureStorage readByUUID(String uuid) {
		List<PureStorageDTO> dtos = pureStorageDAO.listAll();
		for (PureStorageDTO dto : dtos) {
			if (dto.getHostId() != null && dto.getHostId().equalsIgnoreCase(uuid)) {
				return convertFromDTO(dto);
			}
		}
		return null;
	}

	/**
	 * Uses the same match as readByUUID but returns only the numeric id as a string, skipping the
	 * DTO conversion and its site lookup.
	 */
	public String getIdByUUID(String uuid) {
		List<PureStorageDTO> dtos = pureStorageDAO.listAll();
		for (PureStorageDTO dto : dtos) {
			if (dto.getHostId() != null && dto.getHostId().equalsIgnoreCase(uuid)) {
				return dto.getId().toString();
			}
		}
		return null;
	}

	public void delete(String id) {
		pureStorageDAO.delete(Long.parseLong(id));
	}

	public List<PureStorage> listAll(String siteId) {
		List<PureStorage> pures = new ArrayList<PureStorage>();
		List<PureStorageDTO> dtos = pureStorageDAO.listAll();
		for (PureStorageDTO dto : dtos) {
			PureStorage pure = convertFromDTO(dto);
			// A null siteId keeps every row; otherwise only rows whose site id equals it are kept.
			if (siteId == null || (siteId != null && siteId.equals(dto.getSiteId()))) {
				pures.add(pure);
			}
		}

		return pures;
	}

	/**
	 * Reads the stored JSON properties column rather than the in-memory object, so unsaved edits
	 * on pure are not seen; a null id, or a null or empty column, yields an empty
	 * ResourceProperties.
	 */
	public ResourceProperties getPropertiesAsObject(PureStorage pure) {
		String pureId = pure.getId();
		if (pureId != null) {
			PureStorageDTO dto = readFromDB(pureId);
			String properties = dto.getProperties();
			if (properties != null && properties.length() != 0) {
				return ResourceProperties.deserializeFromJSONString(properties);
			}
		}
		return new ResourceProperties();
	}

	/**
	 * Replaces the stored properties column with the serialized resProps and writes the row back;
	 * does nothing when pure has no id.
	 */
	public void setPropertiesAsObject(PureStorage pure, ResourceProperties resProps) {
		String pureId = pure.getId();
		if (pureId != null) {
			PureStorageDTO dto = readFromDB(pureId);
			String properties = resProps.serializeAsJSON();
			dto.setProperties(properties);
			pureStorageDAO.update(dto);
		}
	}

	private PureStorageDTO readFromDB(String id) {
		return readFromDB(Long.parseLong(id));
	}

	private PureStorageDTO readFromDB(Long id) {
		PureStorageDTO dto = null;
		dto = pureStorageDAO.read(id);
		return dto;
	}

	/**
	 * Copies the scalar fields, then takes the additional_info entry out of the stored properties,
	 * and sets Version and Revision from that map when it is present. Because this calls
	 * getSiteName, a row whose site id is null, non-numeric or unknown makes the whole conversion
	 * throw PureStorageSiteDoesNotExistException.
	 */
	private PureStorage convertFromDTO(PureStorageDTO dto) {
		PureStorage pure = new PureStorage();

		pure.setComment(dto.getComment());
		pure.setHostAddress(dto.getHostAddress());
		pure.setId(String.valueOf(dto.getId()));
		pure.setName(dto.getName());
		pure.setPortNumber(dto.getPortNumber());
		pure.setSslConnection(dto.isSSLConnection());
		pure.setUser(dto.getUser());
		pure.setApi_token(dto.getApi_token());

		// Only the Map type is checked at runtime; a value that is not a string fails later, when
		// getNodeProperties reads it as one.
		@SuppressWarnings("unchecked")
		Map<String, String> resProps = (Map<String, String>) dto.retrievePropertiesAsObject()
				.getProperty("additional_info");

		Map<String, Object> properties = getNodeProperties(resProps);
		pure.setProperties(properties);

		if (resProps != null) {
			pure.setVersion(resProps.get("Version"));
			pure.setRevision(resProps.get("Revision"));
		}

		pure.setUniqueId(dto.getHostId());
		pure.setPropertiesJson(dto.getProperties());
		pure.setSiteId(dto.getSiteId());
		pure.setSiteName(getSiteName(dto.getSiteId()));
		return pure;
	}

	/**
	 * Starting from the stored row for an existing id keeps the columns this method does not
	 * touch, such as the id. A new object gets a blank DTO, whose id comes back from
	 * pureStorageDAO.create.
	 */
	private PureStorageDTO convertToDTO(PureStorage pure) {
		PureStorageDTO dto;

		if (pure.getId() == null) {
			dto = new PureStorageDTO();
		} else {
			dto = readFromDB(Long.parseLong(pure.getId()));
		}

		dto.setName(pure.getName());
		dto.setHostAddress(pure.getHostAddress());
		dto.setComment(pure.getComment());
		dto.setPortNumber(pure.getPortNumber());
		dto.setSSLConnection(pure.getSslConnection());
		dto.setUser(pure.getUser());
		dto.setApi_token(pure.getApi_token());
		dto.setHostId(pure.getUniqueId());
		// Whatever setPropertiesAsObject stored earlier is replaced here by the object's
		// propertiesJson.
		dto.setProperties(pure.getPropertiesJson());
		dto.setSiteId(pure.getSiteId());

		return dto;
	}

	// Keys are cleaned of non-alphanumerics and prefixed with "sysinfo" in camel case
	private Map<String, Object> getNodeProperties(Map<String, String> resProps) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (resProps != null) {
			for (Map.Entry<String, String> entry : resProps.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Example: the key Serial Number cleans to serialnumber and becomes
				// sysinfoSerialnumber, so only the first letter after the prefix is upper-cased.
				// Each key needs at least one letter or digit, because the first character is
				// taken.
				String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH);
				String keyCleanedFirstCharUpper = keyCleaned.substring(0, 1).toUpperCase(Locale.ENGLISH);

				// Keeps the untouched key next to the value, since the map key has lost its
				// spaces, punctuation and case.
				SysInfoValue sysInfo = new SysInfoValue();
				sysInfo.key = key;
				sysInfo.value = value;

				// Keys that differ only in punctuation or case collapse to one map key, and the
				// later entry in iteration order wins.
				map.put(SYSINFO + keyCleanedFirstCharUpper + keyCleaned.substring(1), sysInfo);
			}
		}
		return map;
	}

	/**
	 * Holds the original key and the value of one additional_info entry.
	 */
	static class SysInfoValue {
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Returns quietly when the site exists. A non-numeric or unknown id throws
	 * PureStorageSiteDoesNotExistException carrying siteId as its parameter, and so does a null
	 * id, because parseLong throws NumberFormatException for it.
	 */
	public void verifySite(String siteId) {
		try {
			siteDAO.read(Long.parseLong(siteId));
		} catch (XSBRecordDoesNotExistException | NumberFormatException ex) {
			PureStorageSiteDoesNotExistException exx = new PureStorageSiteDoesNotExistException(ex.getMessage(), ex);
			String[] params = { siteId };
			exx.setParams(params);
			throw exx;
		}
	}

	/**
	 * Maps failures the same way as verifySite, but returns the site's name.
	 */
	public String getSiteName(String siteId) {
		try {
			SiteDTO site = siteDAO.read(Long.parseLong(siteId));
			return site.getSiteName();
		} catch (XSBRecordDoesNotExistException | NumberFormatException ex) {
			PureStorageSiteDoesNotExistException exx = new PureStorageSiteDoesNotExistException(ex.getMessage(), ex);
			String[] params = { siteId };
			exx.setParams(params);
			throw exx;
		}
	}

	/**
	 * Returns the id of the first site flagged as default, in listAll order; a null flag counts as
	 * not default. Throws PureStorageDefaultSiteDoesNotExistException when no site is flagged.
	 */
	public String getDefaultSiteId() {
		List<SiteDTO> dtos = siteDAO.listAll();
		for (SiteDTO dto : dtos) {
			if (dto.getDefaultSite() != null && dto.getDefaultSite()) {
				return String.valueOf(dto.getId());
			}
		}
		throw new PureStorageDefaultSiteDoesNotExistException();
	}

	/**
	 * Rejects a host id already used by another row, comparing lower-cased strings. The row with
	 * pure's own id is skipped, so an update may keep its host id. The exception carries pure's
	 * name, not the name of the clashing row.
	 */
	public void checkForDuplicateNodes(PureStorage pure, String uniqueID) {
		String id = pure.getId();
		Long pureId = (id == null) ? null : Long.valueOf(id);
		List<PureStorageDTO> dtos = pureStorageDAO.listAll();
		for (PureStorageDTO dto : dtos) {
			if (pureId != null && dto.getId().equals(pureId)) {
				continue;
			}
			if (dto.getHostId() != null && dto.getHostId().toLowerCase().equals(uniqueID.toLowerCase())) {
				PureStorageDuplicateHostException ex = new PureStorageDuplicateHostException();
				String[] params = { pure.getName() };
				ex.setParams(params);
				throw ex;
			}
		}
	}
}
