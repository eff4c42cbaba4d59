/*
 * Maps cloud provider records between the domain CloudProviderInfo object and the stored
 * CloudProviderDTO handled by CloudProviderDAO, and turns the DAO's missing-record exception into
 * CloudProviderDoesNotExistException for callers. Writes go through convertToDTO. When an id is
 * set, it starts from the stored record, so fields it does not copy keep their stored values on
 * update. Reads go through convertFromDTO, which fills defaults and derives feature flags that the
 * stored record leaves null. The DAO field is injected by Spring, so it is only usable once it has
 * been wired.
 */
package com.seldevel.ecx.api.cloud.domain;

import com.seldevel.ecx.api.cloud.exception.CloudProviderDoesNotExistException;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dao.CloudProviderDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.CloudProviderDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CloudProviderInfoStore {

	/**
	 * Keys looked up in the provider's properties map; each protection entry is itself a map
	 * holding a defaultRetention value.
	 */
	private static final String ARCHIVE_PROTECTION_CONFIGURATION = "archiveProtectionConfiguration";
	private static final String DEFAULT_RETENTION = "defaultRetention";
	private static final String PROTECTION_CONFIGURATION = "protectionConfiguration";

	private static final Logger logger = LoggerFactory.getLogger(CloudProviderInfoStore.class);

	@Autowired
	private CloudProviderDAO cloudProviderDAO;

	private static final Locale LOCALE = XSBEnv.getLogLocale();

	/**
	 * Returns the record as re-read by its new id rather than the input object, so the caller sees
	 * the derived flags and defaults that convertFromDTO applies.
	 */
	public CloudProviderInfo create(CloudProviderInfo cloudProviderInfo) {
		CloudProviderDTO dto = convertToDTO(cloudProviderInfo);

		Long id = cloudProviderDAO.create(dto);

		return read(id.toString());
	}

	/**
	 * Because convertToDTO loads the stored record first, an id that does not exist fails with
	 * CloudProviderDoesNotExistException before anything is written.
	 */
	public void update(CloudProviderInfo cloudProviderInfo) {
		CloudProviderDTO dto = convertToDTO(cloudProviderInfo);
		cloudProviderDAO.update(dto);
	}

	public CloudProviderInfo read(String id) {
		CloudProviderDTO dto = readFromDB(id);
		return convertFromDTO(dto);
	}

	public void delete(String id) {
		try {
			cloudProviderDAO.delete(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			throw new CloudProviderDoesNotExistException(msg, e);
		}
	}

	public void deleteNow(Long id) {
		try {
			cloudProviderDAO.deleteNow(id);
		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			throw new CloudProviderDoesNotExistException(msg, e);
		}
	}

	public List<CloudProviderInfo> listAll() {
		return listAll(false);
	}

	public List<CloudProviderInfo> listAllIncludeDeleted() {
		return listAll(true);
	}

	/**
	 * Fetches every row from the DAO and filters in memory, keeping the DAO's order. Rows whose
	 * logical delete flag is set are dropped unless includeDeleted is true.
	 */
	private List<CloudProviderInfo> listAll(boolean includeDeleted) {
		List<CloudProviderInfo> cloudProviderInfos = new ArrayList<CloudProviderInfo>();
		List<CloudProviderDTO> dtos = cloudProviderDAO.listAll();

		CloudProviderInfo cloudProviderInfo = null;
		for (CloudProviderDTO dto : dtos) {
			// if delete flag not set
			if ((includeDeleted == true) || (dto.isLogicalDelete() == false)) {
				cloudProviderInfo = convertFromDTO(dto);
				cloudProviderInfos.add(cloudProviderInfo);
			}
		}

		return cloudProviderInfos;
	}

	/**
	 * A non-numeric id makes Long.parseLong throw NumberFormatException, which is not mapped to
	 * CloudProviderDoesNotExistException.
	 */
	private CloudProviderDTO readFromDB(String id) {
		return readFromDB(Long.valueOf(Long.parseLong(id)));
	}

	private CloudProviderDTO readFromDB(Long id) {
		CloudProviderDTO dto = null;
		try {
			dto = cloudProviderDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			throw new CloudProviderDoesNotExistException(msg, e);
		}

		return dto;
	}

	private CloudProviderDTO convertToDTO(CloudProviderInfo cloudProviderInfo) {
		CloudProviderDTO dto;
		// With no id a fresh DTO is built. With an id the stored row is loaded and overwritten
		// field by field, so any DTO field not set below keeps its stored value.
		if (cloudProviderInfo.getId() == null) {
			dto = new CloudProviderDTO();
		} else {
			dto = readFromDB(Long.valueOf(Long.parseLong(cloudProviderInfo.getId())));
		}

		dto.setName(cloudProviderInfo.getName());
		dto.setType(cloudProviderInfo.getType());
		dto.setComment(cloudProviderInfo.getComment());
		dto.setAccesskey(cloudProviderInfo.getAccesskey());
		dto.setProvider(cloudProviderInfo.getProvider());
		dto.setProperties(cloudProviderInfo.getProperties());
		dto.setWormProtected(cloudProviderInfo.isWormProtected());
		dto.setBackupEnabled(cloudProviderInfo.isBackupEnabled());
		dto.setArchiveWormProtected(cloudProviderInfo.isArchiveWormProtected());
		dto.setOffloadEnabled(cloudProviderInfo.isOffloadEnabled());
		dto.setArchiveEnabled(cloudProviderInfo.isArchiveEnabled());
		dto.setEc2ServiceEnabled(cloudProviderInfo.getEc2ServiceEnabled());
		dto.setDeepArchiveEnabled(cloudProviderInfo.isDeepArchiveEnabled());
		dto.setHypervisorIds(cloudProviderInfo.getHypervisorIds());
		dto.setStorageIds(cloudProviderInfo.getStorageIds());
		dto.setHypervisorGroupId(cloudProviderInfo.getHypervisorGroupId());

		// A null logical delete flag leaves the existing value alone, so an update that omits it
		// neither deletes nor restores the record.
		if (cloudProviderInfo.getLogicalDelete() != null) {
			dto.setLogicalDelete(cloudProviderInfo.getLogicalDelete());
		}

		return dto;
	}

	private CloudProviderInfo convertFromDTO(CloudProviderDTO dto) {
		CloudProviderInfo cloudProviderInfo = new CloudProviderInfo();
		cloudProviderInfo.setComment(dto.getComment());
		cloudProviderInfo.setId(String.valueOf(dto.getId()));
		cloudProviderInfo.setName(dto.getName());
		cloudProviderInfo.setType(dto.getType());
		cloudProviderInfo.setProvider(dto.getProvider());
		cloudProviderInfo.setProperties(dto.getProperties());
		cloudProviderInfo.setLogicalDelete(dto.isLogicalDelete());
		cloudProviderInfo.setWormProtected(dto.isWormProtected());
		cloudProviderInfo.setArchiveWormProtected(dto.isArchiveWormProtected());
		cloudProviderInfo.setAccesskey(dto.getAccesskey());
		cloudProviderInfo.setHypervisorIds(dto.getHypervisorIds());
		cloudProviderInfo.setStorageIds(dto.getStorageIds());
		cloudProviderInfo.setHypervisorGroupId(dto.getHypervisorGroupId());

		// Retention falls back to 0 only when the properties map or its protection entry is
		// missing. If the entry lacks defaultRetention, null is set. If the entry is not a map or
		// holds a non-Long, the cast throws, the error is logged and the retention stays unset.
		// For example, a Long 30 gives 30, while an Integer 30 is only logged.
		Map<String, Object> props = dto.getProperties();
		if (props != null && props.get(PROTECTION_CONFIGURATION) != null) {
			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> pc = (Map<String, Object>) props.get(PROTECTION_CONFIGURATION);
				Long defaultRetention = (Long) pc.get(DEFAULT_RETENTION);
				cloudProviderInfo.setDefaultRetention(defaultRetention);
			} catch (Exception e) {
				logger.error("defaultRetention not available for Cloud Provider " + dto.getName());
			}
		} else {
			cloudProviderInfo.setDefaultRetention(0L);
		}
		
		// Same rules as above, applied to the archive protection entry and feeding
		// archiveDefaultRetention.
		if (props != null && props.get(ARCHIVE_PROTECTION_CONFIGURATION) != null) {
			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> pc = (Map<String, Object>) props.get(ARCHIVE_PROTECTION_CONFIGURATION);
				Long defaultRetention = (Long) pc.get(DEFAULT_RETENTION);
				cloudProviderInfo.setArchiveDefaultRetention(defaultRetention);
			} catch (Exception e) {
				logger.error("archiveDefaultRetention not available for Cloud Provider " + dto.getName());
			}
		} else {
			cloudProviderInfo.setArchiveDefaultRetention(0L);
		}
		
		// A null archive flag in the stored row is derived from the properties, where an
		// archiveBucket value means enabled. If both the flag and the properties map are null, the
		// null flag is passed through unchanged.
		String archiveBucketName = null;
		if (props != null && dto.isArchiveEnabled() == null) {
			archiveBucketName = (String) props.get("archiveBucket");
			if (archiveBucketName != null) {
				cloudProviderInfo.setArchiveEnabled(true);
			} else {
				cloudProviderInfo.setArchiveEnabled(false);
			}
		} else {
			cloudProviderInfo.setArchiveEnabled(dto.isArchiveEnabled());
		}
		
		// Unlike the other flags, a null deep archive flag becomes false without looking at the
		// properties.
		Boolean deepArchiveEnabled = dto.isDeepArchiveEnabled(); 
		if (deepArchiveEnabled == null) {
			cloudProviderInfo.setDeepArchiveEnabled(false);
		}else {
			cloudProviderInfo.setDeepArchiveEnabled(deepArchiveEnabled);
		}

		
		// Same derivation as the archive flag, keyed on bucket. With stored null flags and
		// properties {"bucket":"b1"}, offload comes out true, while backup, keyed on backupBucket,
		// comes out false.
		if (props != null && dto.isOffloadEnabled() == null) {
			String bucketName = (String) props.get("bucket");
			if (bucketName != null) {
				cloudProviderInfo.setOffloadEnabled(true);
			} else {
				cloudProviderInfo.setOffloadEnabled(false);
			}
		} else {
			cloudProviderInfo.setOffloadEnabled(dto.isOffloadEnabled());
		}
		
		if (props != null && dto.isBackupEnabled() == null) {
			String backupBucketName = (String) props.get("backupBucket");
			if (backupBucketName != null) {
				cloudProviderInfo.setBackupEnabled(true);
			} else {
				cloudProviderInfo.setBackupEnabled(false);
			}
		} else {
			cloudProviderInfo.setBackupEnabled(dto.isBackupEnabled());
		}
		
		// For this provider type, archive and offload are forced on, overriding whatever was
		// stored or derived above.
		if (dto.getProvider().equals(CloudProviderConstant.CLOUD_PROVIDER_SPECTURM_PROTECTED)) {
			cloudProviderInfo.setArchiveEnabled(true);
			cloudProviderInfo.setOffloadEnabled(true);
		}
		
		cloudProviderInfo.setEc2ServiceEnabled(dto.getEc2ServiceEnabled());

		return cloudProviderInfo;
	}

}
