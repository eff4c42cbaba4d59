/*
 * Persists the records of managed IBM SVC storage systems through a DAO, converting between the
 * stored DTO and the IbmSvcStorageParams form that callers use. Reads unpack the additional_info
 * map of the stored properties into product type, OS type, version and name, and into a
 * sysinfo-prefixed property map. Writes start from the stored record when the params carry an id,
 * so create and update share one conversion. The class also checks sites through a site DAO
 * (existence, name, default) and rejects a unique host id already held by another record. Missing
 * records surface as IbmSvcStorageDoesNotExistException instead of the DAO's own exception.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCDefaultSiteDoesNotExistException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCSiteDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.exception.IbmSvcStorageDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.exception.IbmSvcStorageDuplicateHostException;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dao.IBMSVCDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.IBMSVCDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class IbmSvcStorageStore {
	private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageStore.class);

	private static final String PRODUCT_TYPE = "ProductType";
	private static final String OS_TYPE = "OSType";
	private static final String PRODUCT_API_VERSION = "ProductApiVersion";
	private static final String PRODUCT_FULL_NAME = "ProductFullName";
	private static final String SYSINFO = "sysinfo";

	/**
	 * These are filled by Spring autowiring; the no-argument constructor leaves them null until
	 * then.
	 */
	@Autowired
	private IBMSVCDAO ibmSvcDAO;
	@Autowired
	private EnumMessageSource logMessages;
	private static final Locale LOCALE = XSBEnv.getLogLocale();
	@Autowired
	private SiteDAO siteDAO;

	public IbmSvcStorageStore() {

	}

	public IbmSvcStorageParams create(IbmSvcStorageParams ibmsvc) {
		IBMSVCDTO dto = convertToDTO(ibmsvc);
		// Returns a fresh read by the generated id rather than the input, so the result shows what
		// was actually stored.
		Long id = (Long) ibmSvcDAO.create(dto);
		return read(id.toString());
	}

	public void update(IbmSvcStorageParams ibmsvc) {
		// With an id set, convertToDTO loads the stored record first, so updating an unknown id
		// throws IbmSvcStorageDoesNotExistException before the DAO update runs.
		IBMSVCDTO dto = convertToDTO(ibmsvc);
		ibmSvcDAO.update(dto);
	}

	public IbmSvcStorageParams read(String id) {
		IBMSVCDTO dto = readFromDB(id);
		return convertFromDTO(dto);
	}

	/**
	 * A non-numeric id fails in parseLong with NumberFormatException, which is not converted here.
	 */
	public void delete(String id) {
		try {
			ibmSvcDAO.delete(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			IbmSvcStorageDoesNotExistException ex = new IbmSvcStorageDoesNotExistException(msg, e);
			throw ex;
		}
	}

	public List<IbmSvcStorageParams> listAll(String siteId) {
		List<IbmSvcStorageParams> ibmsvcs = new ArrayList<IbmSvcStorageParams>();
		List<IBMSVCDTO> dtos = ibmSvcDAO.listAll();
		for (IBMSVCDTO dto : dtos) {
			// A null siteId keeps every record; otherwise only records whose site id equals it as
			// a string are kept.
			if (siteId!=null && (!siteId.equals(dto.getSiteId()))) {
				continue;
			}
			IbmSvcStorageParams ibmsvc = convertFromDTO(dto);
			ibmsvcs.add(ibmsvc);
		}

		return ibmsvcs;
	}

	/**
	 * List all the managed IBM SAN Volume Controllers
	 * @return
	 */
	public List<IbmSvcStorageParams> listAll() {
		List<IbmSvcStorageParams> ibmsvcs = new ArrayList<IbmSvcStorageParams>();
		for (IBMSVCDTO dto : ibmSvcDAO.listAll()) {
			ibmsvcs.add(convertFromDTO(dto));
		}

		return ibmsvcs;
	}

	/**
	 * Get additional properties for the IBM Spectrum storage device
	 * @return the stored properties, or empty properties if there are none
	 */
	public ResourceProperties getPropertiesAsObject(IbmSvcStorageParams ibmsvc) {
		String ibmSvcId = ibmsvc.getId();
		if (ibmSvcId != null) {
			IBMSVCDTO dto = readFromDB(ibmSvcId);
			String properties = dto.getProperties();
			// Null or empty stored JSON yields empty properties, and so does a params object
			// without an id.
			if (properties != null && properties.length() != 0) {
				return ResourceProperties.deserializeFromJSONString(properties);
			}
		}
		return new ResourceProperties();
	}

	/**
	 * Set additional properties for the IBM Spectrum storage device
	 * @param resProps properties to store as a JSON string
	 */
	public void setPropertiesAsObject(IbmSvcStorageParams ibmsvc, ResourceProperties resProps) {
		String ibmSvcId = ibmsvc.getId();
		// Without an id nothing is written, because there is no stored record to hold the
		// properties.
		if (ibmSvcId != null) {
			IBMSVCDTO dto = readFromDB(ibmSvcId);
			// The serialized JSON replaces whatever properties were stored before.
			String properties = resProps.serializeAsJSON();
			dto.setProperties(properties);
			ibmSvcDAO.update(dto);
		}
	}

	private IBMSVCDTO readFromDB(String id) {
		return readFromDB(Long.valueOf(Long.parseLong(id)));
	}

	private IBMSVCDTO readFromDB(Long id) {
		IBMSVCDTO dto = null;
		try {

			dto = ibmSvcDAO.read(id);

		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			IbmSvcStorageDoesNotExistException ex = new IbmSvcStorageDoesNotExistException(msg, e);
			throw ex;
		}
		return dto;
	}

	private IbmSvcStorageParams convertFromDTO(IBMSVCDTO dto) {
		IbmSvcStorageParams ibmsvc = new IbmSvcStorageParams();
		ibmsvc.setComment(dto.getComment());
		ibmsvc.setHostAddress(dto.getHostAddress());
		ibmsvc.setId(String.valueOf(dto.getId()));
		ibmsvc.setName(dto.getName());
		ibmsvc.setPortNumber(dto.getPortNumber());
		ibmsvc.setSslConnection(dto.isSSLConnection());
		ibmsvc.setUser(dto.getUser());
		@SuppressWarnings("unchecked")
		Map<String, String> resProps = (Map<String, String>)dto.retrievePropertiesAsObject().getProperty("additional_info");
		Map<String, Object> properties = getNodeProperties(resProps);
		ibmsvc.setProperties(properties);
		if (resProps!=null) {
			String productType = resProps.get(PRODUCT_TYPE);
			// Product type is overwritten only when present, so the params keep their default type
			// otherwise; the other three fields are set even when null.
			if (productType!=null) {
				ibmsvc.setType(productType);
			}
			ibmsvc.setOsType(resProps.get(OS_TYPE));
			ibmsvc.setVersion(resProps.get(PRODUCT_API_VERSION));
			ibmsvc.setProductName(resProps.get(PRODUCT_FULL_NAME));
		}
		ibmsvc.setUniqueId(dto.getHostId());
		ibmsvc.setPropertiesJson(dto.getProperties());
		ibmsvc.setSiteId(dto.getSiteId());
		return ibmsvc;
	}

	private IBMSVCDTO convertToDTO(IbmSvcStorageParams ibmsvc) {
		IBMSVCDTO dto;
		if (ibmsvc.getId() == null) {
			dto = new IBMSVCDTO();
		} else {
			// The stored record is loaded so that fields not copied below keep their stored
			// values; an unknown id throws IbmSvcStorageDoesNotExistException.
			dto = readFromDB(Long.valueOf(Long.parseLong(ibmsvc.getId())));
		}
		dto.setName(ibmsvc.getName());
		dto.setHostAddress(ibmsvc.getHostAddress());
		dto.setComment(ibmsvc.getComment());
		dto.setPortNumber(ibmsvc.getPortNumber());
		dto.setSSLConnection(ibmsvc.getSslConnection());
		dto.setUser(ibmsvc.getUser());
		dto.setHostId(ibmsvc.getUniqueId());
		// The JSON from the params replaces the stored properties as a whole.
		dto.setProperties(ibmsvc.getPropertiesJson());
		dto.setSiteId(ibmsvc.getSiteId());
		return dto;
	}

	private Map<String, Object> getNodeProperties(Map<String, String> resProps) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (resProps!=null) {
			for (Map.Entry<String, String> entry : resProps.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Every character that is not a letter or digit is stripped and the rest is
				// lowercased; then the first letter is uppercased and sysinfo is prefixed. For
				// example, Product Type becomes producttype, then sysinfoProducttype. A key with
				// no letters or digits leaves an empty string, on which substring(0,1) throws.
				String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH); 
				String keyCleanedFirstCharUpper = keyCleaned.substring(0,1).toUpperCase(Locale.ENGLISH);

				// Each entry keeps the raw key and value, so the original name survives the
				// renaming. If two keys clean to the same name, only the one put last in iteration
				// order is kept.
				Clazz clazz = new Clazz();
				clazz.key = key;
				clazz.value = value;

				map.put(SYSINFO + keyCleanedFirstCharUpper + keyCleaned.substring(1), clazz);
			}
		}
		return map;
	}

	static class Clazz {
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
	 * Verifies that a site exists
	 * @param siteId
	 * @throws IBMSVCSiteDoesNotExistException if site does not exist
	 */
	public void verifySite(String siteId) {
		try {
			siteDAO.read(Long.parseLong(siteId));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			IBMSVCSiteDoesNotExistException ex = new IBMSVCSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[]{siteId});
			throw ex;
		}
	}

	/**
	 * Return the site name for a given site by id
	 * @param siteId
	 * @return name of given site 
	 * @throws IBMSVCSiteDoesNotExistException if site by the given id does not exist
	 */
	public String getSiteName(String siteId) {
		try {
			// Uses the same error mapping as verifySite: a missing site and a non-numeric id both
			// become IBMSVCSiteDoesNotExistException.
			SiteDTO site = siteDAO.read(Long.parseLong(siteId));
			return site.getSiteName();
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			IBMSVCSiteDoesNotExistException ex = new IBMSVCSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[]{siteId});
			throw ex;
		}
	}

	/**
	 * 
	 * @return returns the site id of the default site
	 */
	public String getDefaultSiteId() {
		List<SiteDTO> dtos = siteDAO.listAll();
		for (SiteDTO dto : dtos) {
			// Returns the first site flagged as default in list order, and a null flag counts as
			// not default. If no site matches, an exception with an empty message is thrown.
			if (dto.getDefaultSite()!=null && dto.getDefaultSite()) {
				return String.valueOf(dto.getId());
			}
		}
		throw new IBMSVCDefaultSiteDoesNotExistException("");

	}

	/**
	 * Throws an exception if the provided uniqueID is a duplicate of another managed IBM Spectrum Controller
	 * @param ibmsvc
	 * @param uniqueID
	 */
	public void checkForDuplicateNodes(IbmSvcStorageParams ibmsvc, String uniqueID) {
		String ibmSvcId = ibmsvc.getId();
		List<IBMSVCDTO> dtos = ibmSvcDAO.listAll();
		for (IBMSVCDTO dto : dtos) {
			// Ignore when performing update on existing
			if (ibmSvcId != null && (String.valueOf(dto.getId()).equals(ibmSvcId))) {
				continue;
			}

			// Host ids compare case-insensitively by lowercasing both sides, and records with no
			// host id never match.
			if (dto.getHostId()!=null && dto.getHostId().toLowerCase().equals(uniqueID.toLowerCase())) {
				IbmSvcStorageDuplicateHostException ex = new IbmSvcStorageDuplicateHostException("");
				String[] params = {ibmsvc.getName()};
				ex.setParams(params);
				throw ex;
			}
		}
	}
}
