/*
 * Holds an in-memory map of storage profiles, filled from the DAO and rebuilt when it is more than
 * 30 minutes old or when a reload is asked for. The getStorageProfile and
 * reloadStorageProfileCache methods go through the synchronized build step, and the other lookups
 * read the map as it stands. Both add methods store a fresh StorageProfile copied from the input,
 * so later changes to the caller's object do not reach the cache.
 */
package com.seldevel.ecx.resource.association.profile.repository;

import com.syncsort.dp.xsb.persistence.dao.StorageProfileDAO;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile.StorageProfile;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageProfileRepositoryImpl implements StorageProfileRepository {

	@Autowired
	StorageProfileDAO storageProfileDAO;

	/**
	 * The synchronized wrapper makes each single get, put and remove atomic; the build method also
	 * synchronizes on this instance.
	 */
	private Map<Long, StorageProfile> storageProfileCache = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Starts at 0, so on the first call the elapsed time is always past the limit and the cache is
	 * loaded.
	 */
	private long lastCacheUpdate = 0;
	private boolean isCacheLoaded;

	@PostConstruct
	public synchronized void buildStorageProfileCache() {
		// 1800 * 1000 ms is 30 minutes; past that age the loaded flag is cleared and the whole
		// cache is read again from the DAO.
		if (System.currentTimeMillis() - lastCacheUpdate > 1800 * 1000) {
			isCacheLoaded = false;
		}
		if (!isCacheLoaded) {
			// Entries are updated in place and those not returned by the DAO are removed
			// afterwards, so profiles gone from the DAO also disappear from the cache.
			Set<Long> loadedIds = new HashSet<>();
			List<StorageProfileDTO> storageProfiles = storageProfileDAO.listAll();
			for (StorageProfileDTO profile : storageProfiles) {
				Long profileId = profile.getId();
				loadedIds.add(profileId);
				this.addOrUpdateStorageProfile(profileId, profile);
			}
			storageProfileCache.keySet().retainAll(loadedIds);
			lastCacheUpdate = System.currentTimeMillis();
			isCacheLoaded = true;
		}
	}

	@Override
	public void reloadStorageProfileCache() {
		isCacheLoaded = false;
		buildStorageProfileCache();
	}

	@Override
	public StorageProfile getStorageProfile(Long profileId) {
		buildStorageProfileCache();
		return storageProfileCache.get(profileId);
	}

	@Override
	public String getStorageProfileName(Long profileId) {
		// Reads the map directly with no age check or reload, so the result is null for an id that
		// is not yet cached.
		StorageProfile profile = storageProfileCache.get(profileId);
		return profile != null ? profile.getName() : null;
	}

	/**
	 * Utility method to get the profile id by a given profile name
	 */
	@Override
	public Long getStorageProfileId(String storageProfileName) {
		// Linear scan comparing names exactly; if two profiles share a name, the first entry the
		// iteration reaches wins.
		for (Map.Entry<Long, StorageProfile> cacheEntry : storageProfileCache.entrySet()) {
			if (cacheEntry.getValue().getName().equals(storageProfileName)) {
				return cacheEntry.getKey();
			}
		}
		// Returns -1 rather than null when no cached profile has the name.
		return -1l;
	}

	@Override
	public void addOrUpdateStorageProfile(Long profileId, StorageProfileDTO profileDTO) {
		// The Long key is stored as a string id on the profile, for example 42L becomes "42".
		StorageProfile storageProfile = new StorageProfile();
		storageProfile.setId(profileId.toString());
		storageProfile.setName(profileDTO.getName());
		storageProfile.setType(profileDTO.getType());
		storageProfile.setSpec(profileDTO.getSpec());
		storageProfileCache.put(profileId, storageProfile);
	}

	@Override
	public void addOrUpdateStorageProfile(Long profileId, StorageProfile profileDTO) {
		StorageProfile storageProfile = new StorageProfile();
		storageProfile.setId(profileId.toString());
		storageProfile.setName(profileDTO.getName());
		storageProfile.setType(profileDTO.getType());
		storageProfile.setSpec(profileDTO.getSpec());
		storageProfileCache.put(profileId, storageProfile);
	}

	@Override
	public void removeStorageProfile(Long profileId) {
		if (storageProfileCache.containsKey(profileId))
			storageProfileCache.remove(profileId);
	}

	@Override
	public boolean isLogBackupSLA(Long profileId) {
		StorageProfile storageProfile = storageProfileCache.get(profileId);
		// The spec must hold a list of maps under "subpolicy"; for example
		// [{"type":"SNAPSHOT"},{"type":"LOGBACKUP"}] returns true at the second entry, and a
		// missing spec or key returns false.
		if (storageProfile != null && storageProfile.getSpec() != null && storageProfile.getSpec().containsKey("subpolicy")) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> subPolicies = (List<Map<String, Object>>) storageProfile.getSpec().get("subpolicy");
			for (Map<String, Object> subPolicy : subPolicies) {
				if (subPolicy != null && "LOGBACKUP".equals(subPolicy.get("type"))) {
					return true;
				}
			}
		}
		return false;
	}
}
