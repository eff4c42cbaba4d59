package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.netappprovider.exception.NetappDefaultSiteDoesNotExistException;
import com.syncsort.dp.xsb.netappprovider.exception.NetappSiteDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.NetappDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.NetappDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.NetappDoesNotExistException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Manages the persistence of the NetApp connection information and provides
 * a cache for fast access of the persisted objects.
 *
 */
public class NetAppStorageStore {

	/*
	 * Static Variables
	 */
	private static final Logger logger = LoggerFactory.getLogger(NetAppStorageStore.class);

	private static final String SYSINFO = "sysinfo"; 

	/*
	 * Instance variables
	 */
	private Map<Long, NetappDTO> cache = new HashMap<Long, NetappDTO>();

	@Autowired
	private NetappDAO netappDAO;

	@Autowired
	private SiteDAO siteDAO;
	
	@Autowired
	private EnumMessageSource logMessages;
	
	private static final Locale LOCALE = XSBEnv.getLogLocale();

	/**
	 * Stores the given netapp to the persisted storage and returns
	 * a copy of that netapp including the generated `id` for the
	 * stored netapp.
	 * 
	 * @param netapp 
	 *   the netapp to be stored in persisted storage
	 * @return
	 *   the netapp as stored in persisted storage
	 */
	public NetAppStorageParams create(NetAppStorageParams netapp) {
		// Any change to stored netapps drops every cached DTO, so later reads go back to the DAO.
		resetCache();
		NetappDTO dto = convertToDTO(netapp);
		Long id = netappDAO.create(dto);
		// The result is read back by its generated id, so it reflects what the DAO stored rather
		// than the caller's input.
		return read(id.toString());
	}

	/**
	 * Updates the stored netapp with the given information.
	 * @param netapp
	 *   the updated information
	 */
	public void update(NetAppStorageParams netapp) {
		resetCache();
		NetappDTO dto = convertToDTO(netapp);
		netappDAO.update(dto);
	}

	/**
	 * Reads and returns the netapp stored in the persisted storage
	 * under the given id.
	 * 
	 * @param id
	 *   the id of the netapp to be returned
	 * @return
	 *   the netapp stored in the persisted storage under the given id
	 * @exception NetappDoesNotExistException 
	 *   thrown when there is no netapp with the given id
	 */
	public NetAppStorageParams read(String id) {
		NetappDTO dto = readFromDB(id);
		NetAppStorageParams netapp = convertFromDTO(dto);
		return netapp;
	}

	/**
	 * Removes the netapp with the given id from the repository.
	 * 
	 * @param id
	 *   the id of the netapp that shall be removed
	 */
	public void delete(String id) {
		resetCache();
		netappDAO.delete(Long.parseLong(id));
	}

	/**
	 * Returns all configured netapps, optionally restricted to a site.
	 * @param siteId 
	 *   the site the netapps must belong to, or null for all netapps
	 * 
	 * @return
	 *   the matching netapps persisted in the connection storage
	 */
	public List<NetAppStorageParams> listAll(String siteId) {

		List<NetAppStorageParams> netapps = new ArrayList<NetAppStorageParams>();
		// This reads from the DAO every time and never fills the cache. A siteId is compared by
		// exact string equality.
		List<NetappDTO> dtos = netappDAO.listAll();
		for (NetappDTO dto : dtos) {
			if (siteId == null || siteId.equals(dto.getSiteId())) {
				NetAppStorageParams netapp = convertFromDTO(dto);
				netapps.add(netapp);				
			}
		}
		return netapps;
	}

	public List<NetAppStorageParams> listAll() {
		List<NetAppStorageParams> netapps = new ArrayList<NetAppStorageParams>();
		for (NetappDTO dto : netappDAO.listAll()) {
			netapps.add(convertFromDTO(dto));
		}
		return netapps;
	}

	private String getOsVersion(NetappDTO dto) {
		Map<String, String> properties = (Map<String, String>) dto.retrievePropertiesAsObject().getProperty("additional_info");
		String osVersion = null;
		if (properties == null) {
			return osVersion;
		}

		String osVersionStr = properties.get("OS Version");
		if (osVersionStr == null) {
			return osVersion;
		}
			
		// Example: "Release 8.2.1 7-Mode" gives "8.2.1", and "Release 9.3" gives "9.3". Both major
		// and minor numbers are required; the third part is optional.
		String regexVersion = "Release ((?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<release>[0-9]+))?)";
		Pattern pattern = Pattern.compile(regexVersion);
		Matcher matcher = pattern.matcher(osVersionStr);
		// the last matching release wins
	    while (matcher.find()) {
	    	osVersion = matcher.group(1);
	    }
	    
	    return osVersion;
	}
	
	/**
	 * Returns the properties of the given NetApp node as objects
	 * 
	 * @param netapp 
	 *   netapp to be read
	 * @return
	 *   properties of the netapp
	 */
	public ResourceProperties getPropertiesAsObject(NetAppStorageParams netapp) {
		String netappId = netapp.getId();
		if (netappId != null) {
			NetappDTO dto = readFromDB(netappId);
			String properties = dto.getProperties();
			if (properties != null && properties.length() != 0) {
				return ResourceProperties.deserializeFromJSONString(properties);
			}
		}
		// An unknown id is never returned here as empty properties: readFromDB throws for it. Only
		// a new netapp or empty stored properties yield an empty object.
		return new ResourceProperties();
	}

	/**
	 * Sets the properties of the given NetApp node from the given object.
	 * 
	 * @param netapp 
	 *   the netapp to be changed
	 * @param resProps 
	 *   the properties of the netapp
	 */
	public void setPropertiesAsObject(NetAppStorageParams netapp, ResourceProperties resProps) {
		String netappId = netapp.getId();
		if (netappId != null) {
			// The DTO may be the cached instance. Setting properties on it keeps the cache in line
			// with what is written, which is why no reset is done here.
			NetappDTO dto = readFromDB(netappId);
			String properties = resProps.serializeAsJSON();
			dto.setProperties(properties);
			netappDAO.update(dto);
		}
	}

	/**
	 * A non-numeric id throws NumberFormatException here. A cache hit returns the same DTO
	 * instance each time, so changes made to it by a caller also change the cached entry.
	 */
	private NetappDTO readFromDB(String id) {
		Long longId = Long.parseLong(id);
		if (cache.containsKey(longId)) {
			return cache.get(longId);
		}

		NetappDTO dto = readFromDB(longId);
		addCache(dto);
		return dto;
	}

	private NetappDTO readFromDB(Long id) {
		NetappDTO dto = null;
		try {
			dto = netappDAO.read(id);
		}
		catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			NetappDoesNotExistException ex = new NetappDoesNotExistException(msg, e);
			throw ex;
		}

		return dto;
	}

	/*
	 * 
	 * Private methods for conversion between the persistence
	 * connection format and the NetApp format
	 */
	private NetAppStorageParams convertFromDTO(NetappDTO dto) {
		NetAppStorageParams netapp = new NetAppStorageParams();
		netapp.setComment(dto.getComment());
		netapp.setHostAddress(dto.getHostAddress());
		netapp.setId(String.valueOf(dto.getId()));
		netapp.setName(dto.getName());
		netapp.setPortNumber(dto.getPortNumber());
		netapp.setSslConnection(dto.isSSLConnection());
		netapp.setType(dto.getType());
		netapp.setUser(dto.getUser());
		netapp.setSiteId(dto.getSiteId());
		netapp.setVersion(getOsVersion(dto));
		Map<String, Object> properties = getNodeProperties(dto);
		netapp.setProperties(properties);
		netapp.setUniqueId(dto.getHostId());
		netapp.setPropertiesJson(dto.getProperties());
		
		return netapp;
	}

	private NetappDTO convertToDTO(NetAppStorageParams netapp) {
		NetappDTO dto;
		if (netapp.getId() == null) {
			dto = new NetappDTO();
		}
		else {
			// An existing id is read straight from the DAO through the Long overload, which never
			// uses the cache. Only the fields set below are overwritten; all other stored fields
			// keep their persisted values.
			dto = readFromDB(Long.valueOf(Long.parseLong(netapp.getId())));
		}
		dto.setName(netapp.getName());
		dto.setHostAddress(netapp.getHostAddress());
		dto.setType(netapp.getType());
		dto.setComment(netapp.getComment());
		dto.setPortNumber(String.valueOf(netapp.getPortNumber()));
		dto.setSSLConnection(netapp.getSslConnection());
		dto.setUser(netapp.getUser() == null ? null : netapp.getUser().getHref());
		dto.setHostId(netapp.getUniqueId());
		dto.setProperties(netapp.getPropertiesJson());
		dto.setSiteId(netapp.getSiteId());

		return dto;
	}

	private Map<String, Object> getNodeProperties(NetappDTO dto) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		Map<String, String> resProps = (Map<String, String>) dto.retrievePropertiesAsObject().getProperty("additional_info");
		
		if (resProps != null) {
			for (Map.Entry<String, String> entry: resProps.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				
				// remove any non-alphanumeric chars from the key and convert to lowercase.
				// Resulting naming will be: sysinfo<Key>
				String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH);
				// The cleaned key needs at least one letter or digit, otherwise substring throws
				// StringIndexOutOfBoundsException.
				String keyCleanedFirstCharUpper = keyCleaned.substring(0,1).toUpperCase(Locale.ENGLISH);
			    
				SysInfoProperty property = new SysInfoProperty();
				property.key = key;
				property.value = value;
				
				map.put(SYSINFO+keyCleanedFirstCharUpper+keyCleaned.substring(1), property);
			}
		}
		
		return map;
	}
	
	static class SysInfoProperty {
		private String key;
		private String value;
		/**
		 * @return the key
		 */
		public String getKey() {
			return key;
		}
		/**
		 * @param key the key to set
		 */
		public void setKey(String key) {
			this.key = key;
		}
		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}
		/**
		 * @param value the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}
		
		
	}
	
	public void verifySite(String siteId) {
		try {
			siteDAO.read(Long.parseLong(siteId));
		} catch(XSBRecordDoesNotExistException | NumberFormatException e) {
			NetappSiteDoesNotExistException ex  =  new NetappSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[] {siteId});
			throw ex;
		}
	}
	
	public String getSiteName(String siteId) {
		try {
			SiteDTO site = siteDAO.read(Long.parseLong(siteId));
			return site.getSiteName();
		} catch(XSBRecordDoesNotExistException | NumberFormatException e) {
			NetappSiteDoesNotExistException ex  =  new NetappSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[] {siteId});
			throw ex;
		}
	}
	
	public String getDefaultSiteId() {
		List<SiteDTO> dtos = siteDAO.listAll();
		for (SiteDTO dto : dtos) {
			// A null default flag counts as not default. The first flagged site in list order
			// wins.
			if (dto.getDefaultSite() != null && dto.getDefaultSite()) {
				return String.valueOf(dto.getId());
			}
		}
		// This is thrown when no site is flagged as default, including when there are no sites.
		throw new NetappDefaultSiteDoesNotExistException("");
	}
	
	private void resetCache() {
		cache.clear();
	}

	private void addCache(NetappDTO dto) {
		cache.put(dto.getId(), dto);
	}

}
