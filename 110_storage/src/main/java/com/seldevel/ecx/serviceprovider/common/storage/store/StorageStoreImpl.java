/*
 * Stores storage records and reads sites through two DAOs, translating between StorageDescriptor
 * and StorageCommonDTO. Writes turn a descriptor into a DTO and pass it to the DAO; with an id,
 * the DTO is the stored row with the descriptor's set fields laid over it. Reads run the other way
 * and rebuild nested statistics and typed SSH keys. Several lookups scan every storage row and
 * match host ids without regard to case. convertFromDTO relies on the mapper that init builds, and
 * the site methods turn a missing or non-numeric site id into a site-not-found exception that
 * carries the id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.store;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCommonDefaultSiteDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCommonDuplicateHostException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCommonSiteDoesNotExistException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageStoreImpl implements StorageStore {
	
	/**
	 * Property key whose value convertFromDTO converts into a StorageSshKeys object.
	 */
	private static final String SSH_KEYS = "SSHKeys";
	/**
	 * Prefix for the map keys that getNodeProperties builds.
	 */
	private static final String SYSINFO = "sysinfo";
	
	@Autowired
	private StorageDAO storageDao;
	
	@Autowired
	private SiteDAO siteDAO;
	
	/**
	 * Stays null until init runs, and convertFromDTO uses it only when SSH_KEYS holds a value that
	 * is not yet a StorageSshKeys.
	 */
	private ObjectMapper mapper;
	
	/**
	 * Both features are turned off so a stored map with extra or ignored fields still converts
	 * instead of throwing.
	 */
	@PostConstruct
	public void init() {
		mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
	}

	/**
	 * With a null id, convertToDTO starts from an empty DTO; the returned descriptor is read back
	 * by the id the DAO returns.
	 */
	@Override
	public StorageDescriptor create(StorageDescriptor storage) {
		StorageCommonDTO dto = convertToDTO(storage);
		Long id = storageDao.create(dto);
		return read(id.toString());	
	}

	/**
	 * With an id, convertToDTO loads the stored row and overlays only the fields the descriptor
	 * sets, so null fields keep their stored values.
	 */
	@Override
	public void update(StorageDescriptor storage) {
		StorageCommonDTO dto = convertToDTO(storage);
		storageDao.update(dto);	
	}

	@Override
	public StorageDescriptor read(String id) {
		StorageCommonDTO dto = readFromDB(id);
		return convertFromDTO(dto);
	}
	
	/**
	 * Linear scan over all rows that returns the first host id match, ignoring case, or null;
	 * logically deleted rows are not skipped.
	 */
	@Override
	public StorageDescriptor readByUUID(String uuid) {
		List<StorageCommonDTO> dtos = storageDao.listAll();
		for(StorageCommonDTO dto : dtos) {
			if(dto.getHostId() != null && dto.getHostId().equalsIgnoreCase(uuid)) {
				return  convertFromDTO(dto);
			}
		}
		return null;
	}
	
	@Override
	public String getIdByUUID(String uuid) {
		List<StorageCommonDTO> dtos = storageDao.listAll();
		for(StorageCommonDTO dto : dtos) {
			if(dto.getHostId() != null && dto.getHostId().equalsIgnoreCase(uuid)) {
				return dto.getId().toString();
			}
		}
		return null;
	}

	/**
	 * Goes through storageDao.delete, whereas delete below calls permanentlyDelete.
	 */
	@Override
	public void unregister(String id) {
		storageDao.delete(Long.parseLong(id));	
	}

	@Override
	public List<StorageDescriptor> listAll(String siteId) {
		List<StorageDescriptor> storages = new ArrayList<StorageDescriptor>();
		List<StorageCommonDTO> dtos = storageDao.listAll();
		for(StorageCommonDTO dto : dtos) {
			StorageDescriptor storage = convertFromDTO(dto);
			// A null siteId matches nothing, so the result is an empty list rather than every
			// storage.
			if(siteId == null) {
				continue;
			} else if(siteId.equals(dto.getSiteId())) {
				storages.add(storage);
			} 
		}
		return storages;
	}

	@Override
	public List<StorageDescriptor> listAll() {
		List<StorageDescriptor> storages = new ArrayList<StorageDescriptor>();
		List<StorageCommonDTO> dtos = storageDao.listAll();
		for(StorageCommonDTO dto : dtos) {
			StorageDescriptor storage = convertFromDTO(dto);
			storages.add(storage);
		}
		return storages;
	}
	
	/**
	 * Passing false drops rows whose logical-delete flag is set; checkForDuplicateNodes uses it
	 * that way.
	 */
	private List<StorageCommonDTO> listAll(boolean includeDeleted) {
		List<StorageCommonDTO> dtos = storageDao.listAll();
		List<StorageCommonDTO> filteredDtos = new ArrayList<StorageCommonDTO>();
		for(StorageCommonDTO dto : dtos) {
			if(!includeDeleted && dto.isLogicalDelete()) {
				continue;
			}
			filteredDtos.add(dto);
		}
		return filteredDtos;
	}
	
	private StorageCommonDTO readFromDB(String id) {
		return readFromDB(Long.parseLong(id));
	}
	
	private StorageCommonDTO readFromDB(Long id) {
		StorageCommonDTO dto = null;
		dto = storageDao.read(id);
		return dto;
	}
	
	public StorageDescriptor convertFromDTO(StorageCommonDTO dto) {
		StorageDescriptor storage = new StorageDescriptor();
		
		storage.setComment(dto.getComment());
		storage.setHostAddress(dto.getHostAddress());
		storage.setId(String.valueOf(dto.getId()));
		storage.setName(dto.getName());
		storage.setPortNumber(dto.getPortNumber());
		storage.setSslConnection(dto.isSSLConnection());
		storage.setUser(dto.getUser());
		storage.setCertificate(dto.getCertificate());
		storage.setHostId(dto.getHostId());
		storage.setSiteId(dto.getSiteId());
		storage.setStorageType(dto.getStorageType());
		
		storage.setLogicallyDeleted(dto.isLogicalDelete());
		storage.setVersion(dto.getVersion());
		storage.setInitalizedStatus(dto.getInitializedStatus());
		storage.setDemo(dto.isDemo());
		storage.setMaxStreams(dto.getMaxStreams());
		storage.setRegionName(dto.getRegionName());
		storage.setRegistrationKey(dto.getRegistrationKey());
		
		
		storage.setProperties(dto.getProperties());
		
		// Stored SSH keys may come back as a generic map; convert them to the typed form
		if(storage.getProperties() != null && storage.getProperties().containsKey(SSH_KEYS)) {
			if(!(storage.getProperties().get(SSH_KEYS) instanceof StorageSshKeys)) {
				storage.getProperties().put(SSH_KEYS, mapper.convertValue(storage.getProperties().get(SSH_KEYS), StorageSshKeys.class));
			}
		}
		
		// Missing statistics become an empty StorageStatistics object, so callers never get null
		// statistics.
		if (dto.getStatistics() == null) {
			storage.setStatistics(new StorageStatistics());
		} else {
			storage.setStatistics(fromDto(dto.getStatistics()));
		}
		
		return storage;
		
	
	}
	
	private static StorageStatistics fromDto(StorageCommonDTO.StorageStatisticsDTO dto) {
		StorageStatistics statistics = new StorageStatistics();
		statistics.setCompressionRatio(dto.getCompressionRatio());
		statistics.setDeduplicationRatio(dto.getDeduplicationRatio());
		statistics.setDescription(dto.getDescription());
		statistics.setLastUpdateTimestamp(dto.getLastUpdateTimestamp());
		statistics.setSizeFree(dto.getSizeFree());
		statistics.setSizeTotal(dto.getSizeTotal());
		statistics.setSizeUsed(dto.getSizeUsed());
		statistics.setPools(fromDto(dto.getPools()));
		return statistics;
	}
	
	/**
	 * A null pool list maps to an empty list; the same rule holds in toResource for the write
	 * direction.
	 */
	private static List<StorageStatistics.PoolStatistics> fromDto(List<StorageCommonDTO.StorageStatisticsDTO.PoolStatisticsDTO> pools) {
		if (pools == null) {
			return new ArrayList<>();
		}
		return pools.stream().map(StorageStoreImpl::fromDto).collect(Collectors.toList());
	}

	private static StorageStatistics.PoolStatistics fromDto(StorageCommonDTO.StorageStatisticsDTO.PoolStatisticsDTO dto) {
		StorageStatistics.PoolStatistics statistics = new StorageStatistics.PoolStatistics();
		statistics.setId(dto.getPoolId());
		statistics.setCompressionEnabled(dto.isCompressionEnabled());
		statistics.setDeduplicationEnabled(dto.isDeduplicationEnabled());
		statistics.setEncryptionEnabled(dto.isEncryptionEnabled());
		return statistics;
	}
	
	/**
	 * Picks the target DTO: a new one when the id is null, otherwise the stored row for that id.
	 */
	private StorageCommonDTO convertToDTO(StorageDescriptor storage) {
		
		StorageCommonDTO dto;
		
		if(storage.getId() == null) {
			dto = new StorageCommonDTO();
		} else {
			dto = readFromDB(Long.parseLong(storage.getId()));
		}
		return convertToDTO(storage, dto);
	}
	
	/**
	 * Merge rules: null objects and strings and a port of 0 leave the stored value alone. For
	 * example, a descriptor with name "x" and port 0 over a row with port 22 gives name "x" and
	 * port 22. Demo and registration key are never written here.
	 */
	public static StorageCommonDTO convertToDTO(StorageDescriptor descriptor, StorageCommonDTO originalDto) {
		
		if(descriptor.getName() != null) {
			originalDto.setName(descriptor.getName());
		}
		if(descriptor.getHostAddress() != null) {
			originalDto.setHostAddress(descriptor.getHostAddress());
		}
		if(descriptor.getComment() != null) {
			originalDto.setComment(descriptor.getComment());
		}
		if(descriptor.getPortNumber() != 0) {
			originalDto.setPortNumber(descriptor.getPortNumber());
		}
		// Copied with no null check, unlike the fields around it, so the descriptor's value always
		// replaces the stored one.
		originalDto.setSSLConnection(descriptor.getSslConnection());
		if(descriptor.getUser() != null) {
			originalDto.setUser(descriptor.getUser());
		}
		if(descriptor.getCertificate() != null) {
			originalDto.setCertificate(descriptor.getCertificate());
		}
		if(descriptor.getHostId() != null) {
			originalDto.setHostId(descriptor.getHostId());
		}
		
		if(descriptor.getProperties() != null) {
			originalDto.setProperties(descriptor.getProperties());
		}
		
		if(descriptor.getSiteId() != null) {
			originalDto.setSiteId(descriptor.getSiteId());
		}
		
		if(descriptor.getStorageType() != null) {
			originalDto.setStorageType(descriptor.getStorageType());
			
		}
		
		if(descriptor.getVersion() != null) {
			originalDto.setVersion(descriptor.getVersion());
		}
		
		if(descriptor.getInitalizedStatus() != null) {
			originalDto.setInitializedStatus(descriptor.getInitalizedStatus());
		}

		// When present, the whole statistics block is replaced, pools included, not merged field
		// by field.
		if (descriptor.getStatistics() != null) {
			originalDto.setStatistics(toDto(descriptor.getStatistics()));
		}
		
		if(descriptor.getMaxStreams() != null) {
			originalDto.setMaxStreams(descriptor.getMaxStreams());
		}
		
		if(descriptor.getRegionName() != null) {
			originalDto.setRegionName(descriptor.getRegionName());
		}
		
		// Always overwritten, so an update whose descriptor leaves this flag false also clears it
		// on the stored row.
		originalDto.setLogicalDelete(descriptor.isLogicallyDeleted());
	
		return originalDto;
	}
	
	/**
	 * Returns null for null input; otherwise it copies the scalar figures and builds pools through
	 * toResource.
	 */
	private static StorageCommonDTO.StorageStatisticsDTO toDto(StorageStatistics statistics) {
		if (statistics == null) {
			return null;
		}
		StorageCommonDTO.StorageStatisticsDTO dto = new StorageCommonDTO.StorageStatisticsDTO();
		dto.setCompressionRatio(statistics.getCompressionRatio());
		dto.setDeduplicationRatio(statistics.getDeduplicationRatio());
		dto.setDescription(statistics.getDescription());
		dto.setLastUpdateTimestamp(statistics.getLastUpdateTimestamp());
		dto.setSizeFree(statistics.getSizeFree());
		dto.setSizeTotal(statistics.getSizeTotal());
		dto.setSizeUsed(statistics.getSizeUsed());
		dto.setPools(toResource(statistics.getPools()));
		
		return dto;
	}

	private static List<StorageCommonDTO.StorageStatisticsDTO.PoolStatisticsDTO> toResource(List<StorageStatistics.PoolStatistics> pools) {
		if (pools == null) {
			return new ArrayList<>();
		}
		return pools.stream().map(StorageStoreImpl::toResource).collect(Collectors.toList());
	}

	private static StorageCommonDTO.StorageStatisticsDTO.PoolStatisticsDTO toResource(StorageStatistics.PoolStatistics pool) {
		StorageCommonDTO.StorageStatisticsDTO.PoolStatisticsDTO dto = new StorageCommonDTO.StorageStatisticsDTO.PoolStatisticsDTO();
		dto.setPoolId(pool.getId());
		dto.setCompressionEnabled(pool.isCompressionEnabled());
		dto.setDeduplicationEnabled(pool.isDeduplicationEnabled());
		dto.setEncryptionEnabled(pool.isEncryptionEnabled());
		return dto;
	}
	
	/**
	 * Wraps each raw entry with its original key. The map key is built by stripping
	 * non-alphanumerics, lowercasing, capitalising the first letter and adding the prefix.
	 * "CPU-Count" becomes "cpucount", then "sysinfoCpucount". A key with no letters or digits
	 * makes substring(0, 1) throw, and keys that clean to the same name overwrite each other.
	 */
	private static Map<String, Object> getNodeProperties(Map<String, String> resProps) {
		Map<String, Object> map = new HashMap<String, Object>();
		if(resProps != null) {
			for (Map.Entry<String, String> entry : resProps.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH);
				String keyCleanedFirstCharUpper = keyCleaned.substring(0, 1).toUpperCase(Locale.ENGLISH);
				SysInfoProperty info = new SysInfoProperty();
				info.key = key;
				info.value = value;
				map.put(SYSINFO + keyCleanedFirstCharUpper + keyCleaned.substring(1), info);
			}
		}
		return map;
	}

	/**
	 * Keeps the raw key next to its value, because the cleaned map key loses punctuation and case.
	 */
	static class SysInfoProperty {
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
	 * Long.parseLong throws NumberFormatException on null or non-numeric input, so those cases
	 * also come out as site-not-found with the id as a parameter.
	 */
	private SiteDTO getSite(String siteId) {
		try {
			SiteDTO site = siteDAO.read(Long.parseLong(siteId));
			return site;
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			StorageCommonSiteDoesNotExistException ex = new StorageCommonSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[] { siteId });
			throw ex;
		}
	}

	
	@Override
	public void verifySite(String siteId) {
		try {
			siteDAO.read(Long.parseLong(siteId));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			StorageCommonSiteDoesNotExistException ex = new StorageCommonSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[] { siteId });
			throw ex;
		}
	}

	@Override
	public String getSiteName(String siteId) {
		try {
			SiteDTO site = siteDAO.read(Long.parseLong(siteId));
			return site.getSiteName();
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			StorageCommonSiteDoesNotExistException ex = new StorageCommonSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[] { siteId });
			throw ex;
		}
	}

	@Override
	public String getSiteStorageType(String siteId) {
		SiteDTO site = getSite(siteId);
		return site.getStorageType();
	}

	@Override
	public void updateSiteStorageType(String siteId, String storageType) {
		SiteDTO site = getSite(siteId);
		site.setStorageType(storageType);
		siteDAO.update(site);
	}

	@Override
	public String getDefaultSiteId(){
		List<SiteDTO> dtos = siteDAO.listAll();
		for(SiteDTO dto : dtos) {
			if(dto.getDefaultSite() != null && dto.getDefaultSite()) {
				return String.valueOf(dto.getId());
			}
		}
		throw new StorageCommonDefaultSiteDoesNotExistException();
	}
	
	@Override
	public void checkForDuplicateNodes(StorageDescriptor storage, String uniqueID) {
		
		Long id = null;
		
		if(storage.getId() != null ) {
			id = Long.valueOf(storage.getId());
		}
		
		List<StorageCommonDTO> dtos = listAll(false);
		
		for(StorageCommonDTO dto : dtos) {
			if(id != null && dto.getId().equals(id)) {
				continue;
			}
			
			if(dto.getHostId() != null && dto.getHostId().toLowerCase().equals(uniqueID.toLowerCase())) {
				throw StorageCommonDuplicateHostException.withName(storage.getName());
			}
		}
		
	}

	@Override
	public void delete(String id) {
		storageDao.permanentlyDelete(Long.parseLong(id));
	}

	@Override
	public List<StorageDescriptor> findAllBySiteId(String siteId) {
		List<StorageCommonDTO> storages = storageDao.findAllBySiteId(siteId);
		
		if(storages == null) {
			return new ArrayList<>();
		}
		
		return storages.stream()
				.map(this::convertFromDTO)
				.collect(Collectors.toList());
	}
}
