/*
 * Builds the JSON option lists and schema objects for the storage register and unregister forms,
 * each posting back to StorageController with an action query. It also pulls storage, pool and
 * site data from the REST service on localhost:8082, sending the caller's session id in the
 * headers, and turns it into overall storage statistics. Statistics flow as getStoragesStats, then
 * getStoragesResources, then getStoragesManagementPoolInfo with one getStorageManagementPoolInfo
 * per storage, then calculateAndSetStoragesStats, which calls calculateAndSetStorageStats for each
 * storage not marked offline. REST failures are logged at info level and yield null or partly
 * filled results, while a missing storage list raises IllegalStateException.
 */
package com.seldevel.ecx.api.storage.domain;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.resource.StorageResource;
import com.seldevel.ecx.api.storage.resource.StorageStatisticsResource;
import com.seldevel.ecx.api.storage.resource.StorageStatisticsResourceLinks;
import com.seldevel.ecx.api.storage.resource.StoragesStatisticsResourceLinks;
import com.seldevel.ecx.api.storage.type.StorageManagementPoolResults;
import com.seldevel.ecx.api.storage.type.StorageSiteResource;
import com.seldevel.ecx.api.storage.type.StoragesStatisticsResource;
import com.seldevel.ecx.api.storage.type.StoragesStatsResource;
import com.seldevel.ecx.identitymanagementprovider.IdentitymanagementProvider;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUser;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.syncsort.dp.xsb.commons.annotations.ECSchemaControlsUtility;
import com.syncsort.dp.xsb.commons.annotations.ECSchemaParameterUtility;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Holds only static helpers and keeps no state between calls.
 */
public class StorageControllerHelper {

	private static final Logger logger = LoggerFactory.getLogger(StorageControllerHelper.class);

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private StorageControllerHelper() {
	}

	/**
	 * Makes one name/value option per storage, with the value joined as type.id; for example type
	 * "T" and id "7" give "T.7".
	 */
	public static List<JSONObject> getStoragesOptions(List<Storage> storages, List<StorageDescriptor> storagesCommon) {

		List<JSONObject> retVal = new ArrayList<>();
		for (Storage s : storages) {
			retVal.add(ECSchemaControlsUtility.createKeyValueJSONObject(s.getName(),
					String.format("%s.%s", s.getStorageType(), s.getStorageId())));
		}
		return retVal;
	}

	public static List<JSONObject> getIdentities(IdentitymanagementProvider identityProvider) {

		// The users come back as an array and are turned, in that order, into name/id options.
		IdentityUser users[] = identityProvider.getUsers();

		List<JSONObject> retVal = new ArrayList<>();
		for (IdentityUser u : users) {
			retVal.add(ECSchemaControlsUtility.createKeyValueJSONObject(u.getName(), u.getId()));
		}
		return retVal;
	}

	public static List<JSONObject> getStorageTypeOptions(List<StorageProviderFactoryDescription> types) {

		List<JSONObject> retVal = new ArrayList<>();
		for (StorageProviderFactoryDescription t : types) {
			retVal.add(ECSchemaControlsUtility.createKeyValueJSONObject(t.getName(), t.getType()));
		}
		return retVal;
	}

	public static List<JSONObject> getSiteOptions(SiteDAO siteDAO) {
		List<SiteDTO> sites = siteDAO.listAll();
		List<JSONObject> retVal = new ArrayList<>();
		for (SiteDTO d : sites) {
			// The site id is converted with String.valueOf so every option value is a string.
			retVal.add(ECSchemaControlsUtility.createKeyValueJSONObject(d.getSiteName(), String.valueOf(d.getSiteId())));
		}
		return retVal;
	}

	/**
	 * Unlike getStoragesOptions, the option value here comes from
	 * StorageUnregisterRequest.getStorageIdString, so it matches the id string that class builds.
	 */
	public static List<JSONObject> getStorageIdOptions(List<Storage> storagesList) {
		List<JSONObject> retVal = new ArrayList<>();
		for (Storage s : storagesList) {
			retVal.add(ECSchemaControlsUtility.createKeyValueJSONObject(s.getName(),
					StorageUnregisterRequest.getStorageIdString(s.getStorageType(), s.getStorageId())));
		}
		return retVal;
	}

	/**
	 * Combines the storage id options with the StorageUnregisterRequest schema into a control
	 * description for the unregister form.
	 */
	public static JSONObject createSchemaUnregisterControls(List<Storage> storagesList) {
		Map<String, List<JSONObject>> optionsMap = new HashMap<String, List<JSONObject>>();
		optionsMap.put("storageId", getStorageIdOptions(storagesList));

		// The target is the StorageController base link with action=unregister added, built and
		// encoded into one URI string.
		String postUrl = WebMvcLinkBuilder.linkTo(StorageController.class).toUriComponentsBuilder()
				.query("action=unregister").build().encode().toUriString();
		return ECSchemaControlsUtility.createSchemaControls(StorageUnregisterRequest.class, optionsMap, postUrl);
	}

	/**
	 * Collects three option lists, for storage type, site and user, so this makes one call to the
	 * site DAO and one to the identity provider.
	 */
	public static JSONObject createSchemaRegisterControls(SiteDAO siteDAO, IdentitymanagementProvider identityProvider,
			List<StorageProviderFactoryDescription> storageTypes) {
		Map<String, List<JSONObject>> optionsMap = new HashMap<String, List<JSONObject>>();
		optionsMap.put("storageType", getStorageTypeOptions(storageTypes));
		optionsMap.put("siteId", getSiteOptions(siteDAO));
		optionsMap.put("userId", getIdentities(identityProvider));

		// The register form posts to the same controller link as unregister; only the action query
		// value differs.
		String postUrl = WebMvcLinkBuilder.linkTo(StorageController.class).toUriComponentsBuilder()
				.query("action=register").build().encode().toUriString();
		return ECSchemaControlsUtility.createSchemaControls(StorageSaveRequest.class, optionsMap, postUrl);
	}

	/**
	 * The pairing is reversed from getStorageTypeOptions: the type is the key and the display name
	 * the value, each in its own single-entry object.
	 */
	public static List<JSONObject> getStorageTypeValues(List<StorageProviderFactoryDescription> types) {
		List<JSONObject> retVal = new ArrayList<>();
		for (StorageProviderFactoryDescription t : types) {
			JSONObject obj = new JSONObject();
			obj.put(t.getType(), t.getName());
			retVal.add(obj);
		}
		return retVal;
	}

	/**
	 * Follows the parameter-schema variant of getStorageIdOptions, using ECSchemaParameterUtility
	 * instead of ECSchemaControlsUtility.
	 */
	public static List<JSONObject> getStorageIdValues(List<Storage> storagesList) {
		List<JSONObject> retVal = new ArrayList<>();
		for (Storage s : storagesList) {
			retVal.add(ECSchemaParameterUtility.createKeyValueJSON(s.getName(),
					StorageUnregisterRequest.getStorageIdString(s.getStorageType(), s.getStorageId())));
		}
		return retVal;
	}

	public static JSONObject createSchemaUnregisterParams(List<Storage> storagesList) {
		Map<String, List<JSONObject>> optionsMap = new HashMap<String, List<JSONObject>>();
		optionsMap.put("storageId", getStorageIdValues(storagesList));

		String postUrl = WebMvcLinkBuilder.linkTo(StorageController.class).toUriComponentsBuilder()
				.query("action=unregister").build().encode().toUriString();
		return ECSchemaParameterUtility.createSchemaParams(StorageUnregisterRequest.class, optionsMap, postUrl);
	}

	/**
	 * Supplies values only for storageType; site and user lists are not included here, unlike
	 * createSchemaRegisterControls.
	 */
	public static JSONObject createSchemaRegisterParams(List<StorageProviderFactoryDescription> storageTypes) {
		Map<String, List<JSONObject>> valuesMap = new HashMap<String, List<JSONObject>>();
		valuesMap.put("storageType", getStorageTypeValues(storageTypes));

		String postUrl = WebMvcLinkBuilder.linkTo(StorageController.class).toUriComponentsBuilder()
				.query("action=register").build().encode().toUriString();
		return ECSchemaParameterUtility.createSchemaParams(StorageSaveRequest.class, valuesMap, postUrl);
	}

	/**
	 * Returns false only for null or the empty string; a whitespace-only value such as " " counts
	 * as valid.
	 */
	public static boolean isValid(String value) {
		if (value == null || value.isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * Fetches every storage with a GET to /api/storage. Any exception is logged and the method
	 * returns null, which getStoragesManagementPoolInfo then rejects with IllegalStateException.
	 */
	public static StoragesStatsResource getStoragesResources(String sessionId) {
		StoragesStatsResource storagesStatsResource = null;

		try {
			// A new CustomRestTemplate is built for each request.
			ResponseEntity<StoragesStatsResource> response = new CustomRestTemplate()
					.exchange("http://localhost:8082/api/storage", HttpMethod.GET,
							HttpUtil.getHttpRequestWithHeaders(sessionId), StoragesStatsResource.class);
			storagesStatsResource = response.getBody();
		} catch (Exception e) {
			logger.info("StorageControllerHelper: getStoragesResources: " + "http://localhost:8082/api/storage");
			logger.info(e.toString());
		}

		return storagesStatsResource;
	}

	/**
	 * Fetches one storage by id; on any exception it logs the URL and the error and returns null.
	 */
	public static StorageResource getStorageResource(String sessionId, String storageId) {

		StorageResource storageResource = null;
		String storageResourceUrl = String.format("http://localhost:8082/api/storage/%s", storageId);

		try {
			ResponseEntity<StorageResource> response = new CustomRestTemplate().exchange(storageResourceUrl,
					HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId), StorageResource.class);
			storageResource = response.getBody();
		} catch (Exception e) {
			logger.info("StorageControllerHelper: getStorageResource: " + storageResourceUrl);
			logger.info(e.toString());
		}

		return storageResource;
	}

	/**
	 * Returns one pool result per storage in the list's order; each storage costs up to two more
	 * REST calls.
	 */
	public static List<StorageManagementPoolResults> getStoragesManagementPoolInfo(String sessionId,
			StoragesStatsResource storagesStatsResource) {

		List<StorageManagementPoolResults> listStorageMgmtPoolResults = new ArrayList<StorageManagementPoolResults>();
		// Checks for null before reading the list, so a failed fetch in getStoragesResources
		// surfaces here as an exception.
		if (storagesStatsResource == null) {
			throw new IllegalStateException("Storage list could not be retrieved");
		}
		List<StorageResource> storageResources = storagesStatsResource.getStorages();

		for (StorageResource storageResource : storageResources) {
			StorageManagementPoolResults storageManagementPoolResults = getStorageManagementPoolInfo(sessionId,
					storageResource);
			listStorageMgmtPoolResults.add(storageManagementPoolResults);
		}

		return listStorageMgmtPoolResults;
	}

	/**
	 * Builds one storage's pool result from up to two GET calls, one for its pools and one for its
	 * site, then stamps on the storage id and type.
	 */
	public static StorageManagementPoolResults getStorageManagementPoolInfo(String sessionId,
			StorageResource storageResource) {

		StorageManagementPoolResults storageManagementPoolResults = new StorageManagementPoolResults();

		String storageId = storageResource.getStorageId();
		String siteId = storageResource.getSite();
		String storageMgmtPoolUrl = String.format("http://localhost:8082/api/storage/%s/management/pool", storageId);
		String siteInfoUrl = String.format("http://localhost:8082/api/site/%s", siteId);

		// Pools are requested only for storages whose initialize status is exactly "Ready". Other
		// storages are marked offline with an empty pool list, so later code skips their size
		// math.
		if (storageResource.getInitializeStatus().equals("Ready")) {
			try {
				ResponseEntity<StorageManagementPoolResults> response = new CustomRestTemplate().exchange(
						storageMgmtPoolUrl, HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId),
						StorageManagementPoolResults.class);

				// The response body replaces the object made above, so only fields set after this
				// point, plus those in the body, survive.
				storageManagementPoolResults = response.getBody();
				storageManagementPoolResults.setStatus("online");
			} catch (Exception e) {
				logger.info("StorageControllerHelper: getStorageManagementPoolInfo: " + storageMgmtPoolUrl);
				logger.info(e.toString());
			}
		} else {
			storageManagementPoolResults.setStatus("offline");
			storageManagementPoolResults.setErrorDescription("Storage is not available");
			storageManagementPoolResults.setPools(Collections.emptyList());
		}

		// The site lookup runs for ready and offline storages alike; if it fails, the site name is
		// left unset.
		try {
			ResponseEntity<StorageSiteResource> storageSiteResponse = new CustomRestTemplate().exchange(siteInfoUrl,
					HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId), StorageSiteResource.class);

			StorageSiteResource storageSiteResource = storageSiteResponse.getBody();
			storageManagementPoolResults.setSite(storageSiteResource.getSite().getName());

		} catch (Exception e) {
			logger.info("StorageControllerHelper: getStorageManagementPoolInfo: " + siteInfoUrl);
			logger.info(e.toString());
		}

		// Id and type are set last so they are present whichever object the pool branch left in
		// place.
		storageManagementPoolResults.setStorageId(storageId);
		storageManagementPoolResults.setType(storageResource.getType());

		return storageManagementPoolResults;
	}

	/**
	 * Results are keyed by storage id, so a repeated id gives a single entry. A value is null when
	 * that storage could not be fetched.
	 */
	public static Map<String, String> getStoragesStatus(String sessionId, List<String> storageIds) {
		Map<String, String> storageStatusMap = new HashMap<String, String>();

		for (String storageId : storageIds) {
			storageStatusMap.put(storageId, getStorageStatus(sessionId, storageId));
		}

		return storageStatusMap;
	}

	public static String getStorageStatus(String sessionId, String storageId) {
		String storageResourceUrl = String.format("http://localhost:8082/api/storage/%s", storageId);

		StorageResource storageResource = null;

		try {
			ResponseEntity<StorageResource> response = new CustomRestTemplate().exchange(storageResourceUrl,
					HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId), StorageResource.class);
			storageResource = response.getBody();
		} catch (Exception e) {
			logger.info("StorageControllerHelper: getStorageStatus: " + storageResourceUrl);
			logger.info(e.toString());
		}
		// Returns the storage's initialize status, or null if the fetch failed or returned no
		// body.
		return storageResource != null ? storageResource.getInitializeStatus() : null;
	}

	/**
	 * Sums one storage's pools and derives size-weighted compression and deduplication ratios, a
	 * writable flag, the error text and links.
	 */
	@Deprecated
	private static StorageStatisticsResource calculateAndSetStorageStats(
			StorageManagementPoolResults storageManagementPoolResults) {

		StorageStatisticsResource storageStatisticsResource = new StorageStatisticsResource();

		long sizeTotalStorage = 0;
		long sizeUsedStorage = 0;
		long sizeFreeStorage = 0;
		long compressionRatio = 0;
		long depduplicationRatio = 0;
		String storageId = storageManagementPoolResults.getStorageId();

		// The weighted ratio sums rely on the pool list from a ready storage; offline results are
		// filtered out before this method is called.
		for (StorageManagementPool storageManagementPool : storageManagementPoolResults.getPools()) {
			sizeTotalStorage += storageManagementPool.getSizeTotal();
			sizeUsedStorage += storageManagementPool.getSizeUsed();
			sizeFreeStorage += storageManagementPool.getSizeFree();

			// Each pool adds its ratio times its used size, rounded to a long. For example, pools
			// with 100 used at "2.0" and 200 used at "1.5" add 200 and 300, and 500 / 300 later
			// formats as "1.67".
			compressionRatio += Math
					.round(Double.parseDouble(storageManagementPool.getCompressionRatio()) * storageManagementPool.getSizeUsed());
			depduplicationRatio += Math
					.round(Double.parseDouble(storageManagementPool.getDeduplicationRatio()) * storageManagementPool.getSizeUsed());

		}

		storageStatisticsResource.setSizeTotal(sizeTotalStorage);
		storageStatisticsResource.setSizeUsed(sizeUsedStorage);
		storageStatisticsResource.setSizeFree(sizeFreeStorage);

		int numberOfPools = storageManagementPoolResults.getPools().size();
		// With no pools or no used space, both ratios are reported as "0.0" rather than divided out.
		if (numberOfPools > 0 && sizeUsedStorage > 0) {
			// Locale.ROOT keeps the decimal point a dot, so the string can later be read back with
			// Double.parseDouble.
			storageStatisticsResource
					.setCompressionRatio(String.format(Locale.ROOT, "%.2f", (double) compressionRatio / (double) sizeUsedStorage));
			storageStatisticsResource.setDeduplicationRatio(
					String.format(Locale.ROOT, "%.2f", (double) depduplicationRatio / (double) sizeUsedStorage));
		} else {
			storageStatisticsResource.setCompressionRatio(String.valueOf(0.0));
			storageStatisticsResource.setDeduplicationRatio(String.valueOf(0.0));
		}

		// 	consider a storage as full (i.e. writable = false) if 80% or more of storage is used
		boolean isStorageWritable = (Math.round(((double) sizeUsedStorage / (double) sizeTotalStorage) * 100) < 80);

		// When total size is 0 and used is 0, the ratio is NaN and Math.round gives 0, so the
		// storage stays writable; positive used over zero total gives Infinity and marks it full.
		// For example, 79 used of 100 is writable, while 80 of 100 is not.
		storageStatisticsResource.setWritable(isStorageWritable);
		storageStatisticsResource.setStorageId(storageId);

		storageStatisticsResource.setSite(storageManagementPoolResults.getSite());
		storageStatisticsResource.setType(storageManagementPoolResults.getType());

		// The error description is copied only when the pool result carries one, so a ready
		// storage normally has none.
		Optional<String> errorDescOptional = Optional.ofNullable(storageManagementPoolResults.getErrorDescription());
		errorDescOptional.ifPresent(errorDescription -> {
			storageStatisticsResource.setErrorDescription(errorDescription);
		});

		// set links
		StorageStatisticsResourceLinks storageStatisticsResourceLinks = new StorageStatisticsResourceLinks();
		// Links for each storage are built from its id alone.
		storageStatisticsResourceLinks.buildLinks(storageId);
		storageStatisticsResource.setLinks(storageStatisticsResourceLinks);

		return storageStatisticsResource;
	}

	/**
	 * Sorts each storage's pool result into unavailable, full or available lists and adds up
	 * counts, sizes and size-weighted ratios across every storage that is not offline.
	 */
	public static StoragesStatisticsResource calculateAndSetStoragesStats(
			List<StorageManagementPoolResults> listStorageMgmtPoolResults) {

		StoragesStatisticsResource storagesStatisticsResource = new StoragesStatisticsResource();

		int availableStorages = 0;
		int unavailableStorages = 0;
		int fullStorages = 0;

		long sizetotalAllStorages = 0;
		long sizeUsedAllStorages = 0;
		long sizeFreeAllStorages = 0;
		long compressionRatioAllStorages = 0;
		long deduplicationRatioAllStorages = 0;

		int numberOfStorageDevices = 0;

		List<StorageStatisticsResource> unavailableStoragesList = new ArrayList<StorageStatisticsResource>();
		List<StorageStatisticsResource> fullStoragesList = new ArrayList<StorageStatisticsResource>();
		List<StorageStatisticsResource> availableStoragesList = new ArrayList<StorageStatisticsResource>();

		// A formatter is made for each call and records only the time of day, in the JVM's default
		// time zone.
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

		for (StorageManagementPoolResults storageManagementPoolResults : listStorageMgmtPoolResults) {
			String storageId = storageManagementPoolResults.getStorageId();
			// Results marked "offline" add nothing to the size or ratio totals. They get only id,
			// site, type, error text, time and links.
			if (storageManagementPoolResults.getStatus().equals("offline")) {
				Date date = new Date();
				StorageStatisticsResource storageStatisticsResource = new StorageStatisticsResource();
				logger.info("StorageControllerHelper: calculateAndSetStoragesStats: storageId " + storageId
						+ " is offline.");
				unavailableStorages++;
				storageStatisticsResource.setStorageId(storageId);
				storageStatisticsResource.setSite(storageManagementPoolResults.getSite());
				storageStatisticsResource.setType(storageManagementPoolResults.getType());
				storageStatisticsResource.setErrorDescription(storageManagementPoolResults.getErrorDescription());
				storageStatisticsResource.setTime(dateFormat.format(date));
				StorageStatisticsResourceLinks storageStatisticsResourceLinks = new StorageStatisticsResourceLinks();
				storageStatisticsResourceLinks.buildLinks(storageId);
				storageStatisticsResource.setLinks(storageStatisticsResourceLinks);
				unavailableStoragesList.add(storageStatisticsResource);

			} else {
				// Counts full storages too. A non-zero count switches the aggregate ratios from
				// "0.0" to the weighted division, once some space is used.
				numberOfStorageDevices++;

				// Offline results were handled above, so this call always receives a result whose
				// pools have been read.
				StorageStatisticsResource storageStatisticsResource = calculateAndSetStorageStats(
						storageManagementPoolResults);
				Date date = new Date();
				storageStatisticsResource.setTime(dateFormat.format(date));

				sizetotalAllStorages += storageStatisticsResource.getSizeTotal();
				sizeUsedAllStorages += storageStatisticsResource.getSizeUsed();
				sizeFreeAllStorages += storageStatisticsResource.getSizeFree();
				// The per-storage ratio has already been rounded to two decimals, so the total is
				// weighted by those rounded strings. For example, "1.67" at 300 used adds 501, not
				// 500.
				compressionRatioAllStorages += Math.round(Double.parseDouble(storageStatisticsResource.getCompressionRatio())
						* storageStatisticsResource.getSizeUsed());
				deduplicationRatioAllStorages += Math.round(Double.parseDouble(storageStatisticsResource.getDeduplicationRatio())
						* storageStatisticsResource.getSizeUsed());

				// set links
				StorageStatisticsResourceLinks storageStatisticsResourceLinks = new StorageStatisticsResourceLinks();
				// These links replace the ones calculateAndSetStorageStats set, built from the
				// same storage id.
				storageStatisticsResourceLinks.buildLinks(storageId);
				storageStatisticsResource.setLinks(storageStatisticsResourceLinks);

				// Full storages still count toward the size and ratio totals; they only get the
				// "Storage is full" description and a separate list.
				if (storageStatisticsResource.isWritable() == false) {
					logger.info("StorageControllerHelper: calculateAndSetStoragesStats: " + storageId + " is full.");
					storageStatisticsResource.setErrorDescription("Storage is full");
					fullStorages++;
					fullStoragesList.add(storageStatisticsResource);
				} else {
					availableStorages++;
					availableStoragesList.add(storageStatisticsResource);
				}
			}
		}

		storagesStatisticsResource.setAvailable(availableStorages);
		storagesStatisticsResource.setUnavailable(unavailableStorages);
		storagesStatisticsResource.setFull(fullStorages);
		storagesStatisticsResource.setSizeTotalAllStorage(sizetotalAllStorages);
		storagesStatisticsResource.setSizeUsedAllStorage(sizeUsedAllStorages);
		storagesStatisticsResource.setSizeFreeAllStorage(sizeFreeAllStorages);
		storagesStatisticsResource.setUnavailableStorage(unavailableStoragesList);
		storagesStatisticsResource.setFullStorage(fullStoragesList);
		storagesStatisticsResource.setAvailableStorage(availableStoragesList);

		// Ratios are divided out only when a non-offline storage exists and some space is used;
		// otherwise both are "0.0".
		if (numberOfStorageDevices > 0 && sizeUsedAllStorages > 0) {
			storagesStatisticsResource.setCompressionRatio(String.format(Locale.ROOT, "%.2f",
					(double) compressionRatioAllStorages / (double) sizeUsedAllStorages));
			storagesStatisticsResource.setDeduplicationRatio(String.format(Locale.ROOT, "%.2f",
					(double) deduplicationRatioAllStorages / (double) sizeUsedAllStorages));
		} else {
			storagesStatisticsResource.setCompressionRatio(String.valueOf(0.0));
			storagesStatisticsResource.setDeduplicationRatio(String.valueOf(0.0));
		}

		// set links
		StoragesStatisticsResourceLinks links = new StoragesStatisticsResourceLinks();
		links.buildLinks();
		storagesStatisticsResource.setLinks(links);

		return storagesStatisticsResource;
	}

	/**
	 * Entry point for the statistics: it fetches the storage list and then delegates, so a failed
	 * list fetch ends in IllegalStateException.
	 */
	public static StoragesStatisticsResource getStoragesStats(String sessionId) {
		StoragesStatsResource storagesStatsResource = getStoragesResources(sessionId);
		return generateStoragesStats(sessionId, storagesStatsResource);
	}

	/**
	 * Resolves the pool and site data for each storage, then folds the results into the combined
	 * statistics.
	 */
	private static StoragesStatisticsResource generateStoragesStats(String sessionId,
			StoragesStatsResource storagesStatsResource) {
		List<StorageManagementPoolResults> listStorageMgmtPoolResults = getStoragesManagementPoolInfo(sessionId,
				storagesStatsResource);
		return calculateAndSetStoragesStats(listStorageMgmtPoolResults);
	}
}
