/*
 * Produces a JSON tree describing the backup history of database versions. It loads versions from
 * the catalog through ApplicationDataProvider, filtered by primary key and protection time. It
 * fetches a storage id-to-name map from the storage service with the caller's session headers,
 * then turns each version into a DbBackupHistory with run count, status and details. Storage
 * lookup failures only blank out storage names; they never abort the response.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.resource.dbbackuphistory.DbBackupHistories;
import com.seldevel.ecx.api.application.resource.dbbackuphistory.DbBackupHistory;
import com.seldevel.ecx.api.application.resource.dbbackuphistory.DbBackupHistoryBackupDetails;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class DbBackupHistoryResourceAssembler {
	
	private static final Logger logger = LoggerFactory.getLogger(DbBackupHistoryResourceAssembler.class);
	private static final String DATABASE = "database";
	/**
	 * Fixed storage service endpoint, queried with a GET on every history request.
	 */
	private static final String STORAGE_URL = "http://localhost:8082/api/storage";
	
	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	
	/**
	 * Catalog loading and storage lookup run first; their results feed generateDbBackupHistories,
	 * and the result is serialized with null fields dropped.
	 */
	public JsonNode toResource(String sessionId, String dbId, String startTime) {
		
		List<DTOProviderBase> dbVersions = loadCatalogData(sessionId, dbId, startTime);
		Map<String, String> storageMap = getStorageNames(sessionId);
		
		List<DbBackupHistory> histories = generateDbBackupHistories(dbVersions, storageMap);
		
		DbBackupHistories resource = new DbBackupHistories();
		resource.setDbBackupHistories(histories);
		
		ObjectMapper json = new ObjectMapper();
		// NON_NULL keeps unset fields out of the tree. For example, a failed entry carries no
		// backup duration or data size.
		json.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		return json.valueToTree(resource);
	}
	
	private List<DTOProviderBase> loadCatalogData(String sessionId, String dbId, String startTime) {
		// Load the database versions from the catalog
		ArrayList<JsonFilterWithOp> versionFilterWithOps = new ArrayList<JsonFilterWithOp>();

		// Both filters are optional; with neither set, the filter list is empty. The protection
		// time filter is strict, so a version whose time equals startTime is excluded.
		if (dbId != null) {
			versionFilterWithOps.add(new JsonFilterWithOp("pk", "=", dbId));		
		}
		if (startTime != null) {
			versionFilterWithOps.add(new JsonFilterWithOp("protectionInfo.protectionTime", ">", startTime));		
		}
		
		logger.info("DbHistory : loading versions");
		// startTime is passed both inside the filter list and as its own argument.
		return applicationDataProvider.getVersionsByFilter(DATABASE, versionFilterWithOps, true, startTime, null, null);
			
	}
	
	/**
	 * Returns an empty or partially filled map on any exception, which is logged at info level
	 * only. A response without a "storages" entry also ends here, since iterating the null list
	 * throws inside the try.
	 */
	private Map<String, String> getStorageNames(String sessionId) {
		Map<String, String> storageMap = new HashMap<String, String>();
		
		try{
			RestTemplate restTemplate = new RestTemplate();
			
			Map<String, Object> response = null;
			response = restTemplate.exchange(
					STORAGE_URL, HttpMethod.GET,
					HttpUtil.getHttpRequestWithHeaders(sessionId), Map.class)
					.getBody();
			
			if(response != null){
				List<Object> storages = (List<Object>) response.get("storages"); 
			
				for(Object storage : storages)
				{
					Map<String, Object> storageInfo = (Map<String,Object>) storage;
					// A repeated storage id overwrites the earlier name with the later one.
					storageMap.put((String) storageInfo.get("id"), (String) storageInfo.get("name"));
				}
			}
			
		} catch(Exception e){
			logger.info("Failed getting storage names for dbbackuphistory: " + e.getMessage());
		}		
		return storageMap;
	}
	
	private List<DbBackupHistory> generateDbBackupHistories(List<DTOProviderBase> dbVersions, Map<String, String> storageMap) {
		
		// totalRuns counts versions per primary key within the loaded set only, so it depends on
		// the startTime filter. Three versions with key A give every one of those entries
		// totalRuns 3.
		Map<String, Integer> totalRunsMap = new HashMap<String, Integer>();
		List<DbBackupHistory> histories = new ArrayList<DbBackupHistory>();
		
		// Calculate the totalRuns for each database
		for(DTOProviderBase dbVersion : dbVersions)
		{
			if(totalRunsMap.containsKey(dbVersion.getPrimaryKey())) {
				Integer curCount = totalRunsMap.get(dbVersion.getPrimaryKey());
				totalRunsMap.put(dbVersion.getPrimaryKey(), curCount + 1);
			} else {
				totalRunsMap.put(dbVersion.getPrimaryKey(), 1);
			}
		}
		
		// DbBackupHistory for each DbVersion
		for(DTOProviderBase dbVersion : dbVersions)
		{
			DbBackupHistory history = new DbBackupHistory();
			history.setDb(dbVersion.getName());
			history.setPk(dbVersion.getPrimaryKey());
			history.setParentPk(dbVersion.getParentPrimaryKey());
			history.setTotalRuns(totalRunsMap.get(dbVersion.getPrimaryKey()));
			history.setProtectionTime(dbVersion.getProtectionInfo().getProtectionTime());
			history.setSlaPolicy(dbVersion.getProtectionInfo().getStorageProfileName());
			
			DbBackupHistoryBackupDetails details = new DbBackupHistoryBackupDetails();
			String backupStorageName="";
			// A version with no error message is a success. Its storage name comes from the first
			// snapshot's storage id, or "" when there are no snapshots or the id is not in the
			// map.
			if(dbVersion.getProtectionInfo().getLastErrorMessage() == null) {
				if(dbVersion.getProtectionInfo().getStorageSnapshots() != null
						&& dbVersion.getProtectionInfo().getStorageSnapshots().length > 0) {
					if(storageMap.get(dbVersion.getProtectionInfo().getStorageSnapshots()[0].getStorageId()) != null) {
						backupStorageName = storageMap.get(dbVersion.getProtectionInfo().getStorageSnapshots()[0].getStorageId());
					} else {
						backupStorageName = "";
					}
				} else {
					backupStorageName = "";
				}
				history.setBackupStorage(backupStorageName);
				history.setStatus("Success");
				details.setBackupDuration(dbVersion.getProtectionInfo().getTransferDuration());
				details.setBackupData(dbVersion.getProtectionInfo().getTransferSize());
			} else {
				// Failed entries always get an empty storage name and carry the error message as
				// the failure reason, with no duration or size set.
				history.setBackupStorage(backupStorageName);
				history.setStatus("Failed");
				details.setFailureReason(dbVersion.getProtectionInfo().getLastErrorMessage());
			}
			history.setBackupDetails(details);
			
			histories.add(history);
		}
		
	
		
		return histories;
	}
}
