/*
 * Reads application catalog objects such as instances, databases, database groups, folders,
 * labels, disks, volumes and storage classes, along with their stored versions. Each reader builds
 * a list of property filters, serialises it into the "filter" parameter and sends it to one of two
 * catalog providers; the fromHLO flag picks the provider. On the non-HLO path, getObjectType adds
 * the "application" prefix to six short type names. Reads on that path usually require
 * protectionInfo and a recovery point, and may filter on the masked flag. Version reads then drop
 * copies that fail the site, cloud or offload location checks that versionCopy performs.
 */
package com.seldevel.ecx.api.application.provider;

import com.seldevel.ecx.api.application.domain.ApplicationStorageRestClient;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationResourceAssembler;
import com.seldevel.ecx.api.application.resource.DatabaseResourceAssembler;
import com.seldevel.ecx.api.application.resource.InstanceResourceAssembler;
import com.seldevel.ecx.api.application.resource.recoverypoint.ApplicationRecoveryPoint;
import com.seldevel.ecx.api.application.search.ApplicationResourceSearchParams;
import com.seldevel.ecx.api.application.util.ApplicationLocationParams;
import com.seldevel.ecx.api.application.util.ApplicationStorageLocation;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.api.application.versioncopy.ApplicationVersionCopy;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationObjectDTO;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.syncsort.dp.xsb.commons.regex.RegexSearchQueryConverter;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mapping.model.MappingInstantiationException;

public class ApplicationDataProvider {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationDataProvider.class);
	/**
	 * Every free-text search value goes through this converter, set up with the four bracket
	 * characters, before it becomes a REGEX or REGEXCASEINSENSITIVE filter value.
	 */
	private static final RegexSearchQueryConverter QUERY_CONVERTER = new RegexSearchQueryConverter(
			new String[] { new String("["), new String("]"), new String("("), new String(")") });

	/**
	 * getObjectType puts this prefix in front of the short type names it maps, so "database"
	 * becomes "applicationdatabase" on the non-HLO path.
	 */
	private final static String APPLICATION_PREFIX = "application";
	/**
	 * Static, so it is shared by every instance. Each instance's initize call replaces it with a
	 * new mapper.
	 */
	private static ObjectMapper mapper;
	
	@Autowired
	private ApplicationStorageRestClient storageRestClient;

	@Autowired
	private ApplicationVersionCopy versionCopy;

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private ApplicationResourceAssembler applicationResourceAssembler;

	@Autowired
	private InstanceResourceAssembler instanceResourceAssembler;

	@Autowired
	private DatabaseResourceAssembler databaseResourceAssembler;
	
	/**
	 * The fromHLO flag on each read chooses between this provider and applicationProviderRecovery.
	 * Deletes, version reads and recovery points use applicationProviderRecovery only.
	 */
	@Autowired
	private ApplicationProviderHLO applicationProviderHLO;

	@Autowired
	private ApplicationProviderRecovery applicationProviderRecovery;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	/**
	 * Builds the shared mapper so that unknown JSON properties do not fail deserialisation.
	 */
	@PostConstruct
    public void initize() {

        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	public ApplicationProviderRecovery getApplicationProviderRecovery() {
		return applicationProviderRecovery;
	}

	public void setApplicationProviderRecovery(ApplicationProviderRecovery applicationProviderRecovery) {
		this.applicationProviderRecovery = applicationProviderRecovery;
	}
	
	/**
	 * Finds the highest sessionId among the catalog copies of one object that have a recovery
	 * point and the given masked flag. It returns "0" when none match. Example: copies with
	 * sessions 3, 12 and 7 give "12". The type goes through getObjectType on the non-HLO path.
	 */
	public String getLatestSessionId(String type, String id, boolean maskedonly) {
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", (String) null));
		filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint",
				"EXISTS", (String) null));
		filterWithOps.add(new FilterWithOp("protectionInfo.masked", "=",
				Boolean.toString(maskedonly).toLowerCase()));
		filterWithOps.add(new FilterWithOp("pk", "=", id));
		filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0])));
		List<DTOProviderBase> objects = getApplicationObjects(type, params, false);
		// Starting at zero and keeping only strictly larger values means an empty or null result
		// yields 0.
		Long sessionId = 0L;
		if (objects != null) {
			for (DTOProviderBase obj : objects) {
				if (obj.getSessionId() > sessionId)
				sessionId = obj.getSessionId();
			}
		}
		return sessionId.toString();
	}

	/**
	 * Reads from the given type name as is, without passing it through getObjectType. It matches
	 * records whose propertyName value is one of snapshotIds and whose flags equal 0, plus any
	 * extra filters the caller supplies. The caller's filters list is copied into a new list, so
	 * it is not changed.
	 */
	public <T extends DTOProviderBase>List<T> getSnapshotCopies(String type, List<String> snapshotIds,
			String propertyName, List<JsonFilterWithOp> filters) {
		List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
		Map<String, String> params = new HashMap<String, String>();
		filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
		filterWithOps.add(new JsonFilterWithOp(propertyName, "IN", snapshotIds));
		if (filters != null) {
			filterWithOps.addAll(filters);
		}
		params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));
		return getObjects(new SupportedObject(type), params, false);
	}

	/**
	 * Looks up a recovery point by primary key through the recovery provider. It throws
	 * XSBResourceNotFound when nothing is stored, and otherwise converts the stored RecoveryPoint
	 * into the API resource type.
	 */
	public ApplicationRecoveryPoint getRecoveryPoint(final String id) {

		final CatalogObject catalogObject = applicationProviderRecovery
				.readObjectPk(new SupportedObject("recoverypoint"), id);

		if (null == catalogObject) {
			throw new XSBResourceNotFound();
		} else {
			// The stored object must be a RecoveryPoint, or this cast throws.
			final RecoveryPoint rp = (RecoveryPoint) catalogObject.getObject();
			
			return ResourceUtility.buildResourceFromDomainObject(rp, ApplicationRecoveryPoint.class);
		}

	}

	/**
	 * Single-object read by primary key. The caller's assignment decides T, because the element is
	 * returned with an unchecked cast. When the provider returns no matches, this method throws
	 * XSBResourceNotFound. The callers' later null checks therefore only catch a stored null
	 * element.
	 */
	public <T> T getObject(String type, String id, boolean fromHLO) {
		SupportedObject supportedObject = new SupportedObject(getObjectType(type, fromHLO));
        Map<String, String> params = new HashMap<>();
        List<FilterWithOp> filters = new ArrayList<>();
        filters.add(new FilterWithOp("pk", "=", id));
        params.put("filter", FilterWithOp.toString(filters.toArray(new FilterWithOp[0])));
        List<T> objects = getObjects(supportedObject, params, fromHLO);
        // If several records share the pk, the first one in provider order is returned.
        if (null != objects && objects.size() > 0)  {
                return objects.get(0);
        } else {
                throw new XSBResourceNotFound();
        }
	
	}
	
	/**
	 * Returns the objects of one session that carry a recovery point. It uses the same
	 * getObjectType mapping and the non-HLO provider.
	 */
	public <T extends DTOProviderBase> List<T> getObjectsBySession(String type, String sessionId) {
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		Map<String, String> params = new HashMap<String, String>();
		filterWithOps.add(new FilterWithOp("sessionId", "=", sessionId));
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
		filterWithOps.add(
				new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		params.put("filter", FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0])));
		return getApplicationObjects(type, params, false);
	}

	/**
	 * Shorthand for an unpaged read: skipCount and dataCount are both passed as 0.
	 */
	public <T> List<T> getApplicationObjects(String type, Map<String, String> params, boolean fromHLO) {
		return getApplicationObjects(type, params, 0, 0, fromHLO);
	}

	/**
	 * Maps the short type name (for example "instance" to "applicationinstance" when not HLO)
	 * before it reaches getObjects.
	 */
	public <T> List<T> getApplicationObjects(String type, Map<String, String> params, int skipCount, int dataCount, boolean fromHLO) {
		SupportedObject supportedObject = new SupportedObject(getObjectType(type, fromHLO));
        return getObjects(supportedObject, params, skipCount, dataCount, fromHLO);
	}

	public <T> List<T> getObjects(SupportedObject type, Map<String, String> params, boolean fromHLO) {
		return getObjects(type, params, 0, 0, fromHLO);
	}

	/**
	 * Central list read. It sends the query to the HLO or recovery provider and unwraps each
	 * CatalogObject into its payload. A null list from the provider becomes XSBResourceNotFound,
	 * while an empty list is returned as an empty result.
	 */
	public <T> List<T> getObjects(SupportedObject type, Map<String, String> params, int skipCount, int dataCount, boolean fromHLO) {
		// The providers take a Map of String to Object, so the caller's String map is copied into
		// one. The caller's map is left unchanged.
		Map<String, Object> queryParams = new HashMap<String, Object>(params);
		List<T> resultList = new ArrayList<>();

		List<CatalogObject> objectList = null;
		try {	
			if(fromHLO) {
				// The providers take dataCount before skipCount, which is the reverse of this
				// method's parameter order. Swapping them here would page wrongly.
				objectList = applicationProviderHLO.listObjects(type, queryParams, dataCount, skipCount);
			} else {
				objectList = applicationProviderRecovery.listObjects(type, queryParams, dataCount, skipCount);
			}
		} catch (MappingInstantiationException e) {	
			logger.error(e.getMessage() + " Object:" + type + " params:" + params.toString());
			throw e;
		}

		// Only null counts as not found; zero matches give an empty list.
		if (null == objectList) {
			throw new XSBResourceNotFound();
		} else {
			for (CatalogObject catalogObject : objectList) {
				try {
					resultList.add((T) catalogObject.getObject());
				} catch(ClassCastException e) {
					throw new XSBResourceNotFound(e.getMessage());
				}
				
			}
		}

		return resultList;
	}
	
	/**
	 * Counts matches on the provider that fromHLO selects. The type is mapped with getObjectType
	 * first, so deletedb's "database" count goes to "applicationdatabase" on the recovery
	 * provider. A mapping failure is logged with the type and parameters, then rethrown.
	 */
	public Long getTotalRecords(String type, Map<String, String> params, boolean fromHLO) {
		SupportedObject objType = new SupportedObject(getObjectType(type, fromHLO));
		Map<String, Object> queryParams = new HashMap<String, Object>(params);
		Long totalRecords = 0L;

		try {
			if(fromHLO) {
				totalRecords = applicationProviderHLO.getTotalRecords(objType, queryParams);
			} else {
				totalRecords = applicationProviderRecovery.getTotalRecords(objType, queryParams);
			}
		} catch (MappingInstantiationException e) {
			logger.error(e.getMessage() + " Object:" + type + " params:" + params.toString());
			throw e;
		}
		return totalRecords;
	}

	/**
	 * Null and any HLO type pass through unchanged. On the catalog path, six names match
	 * case-insensitively and get the prefix, keeping their original case: "Disk" becomes
	 * "applicationDisk". Other names such as "volume", "databasegroup" or "applicationdatabase"
	 * stay as given.
	 */
	private String getObjectType(String type, boolean fromHLO) {
		if (type == null)
			return type;
		if (fromHLO)
			return type;
		if (type.equalsIgnoreCase("database") || type.equalsIgnoreCase("instance")
				|| type.equalsIgnoreCase("disk") || type.equalsIgnoreCase("databasefolder")
				|| type.equalsIgnoreCase("databaselabel") || type.equalsIgnoreCase("storageclass"))
			return APPLICATION_PREFIX + type;
		return type;
	}

	/**
	 * Returns each associated object of the versions stored for objPk and versionSessionId, in the
	 * order the recovery provider lists them. A null association list becomes XSBResourceNotFound.
	 */
	public <T extends DTOProviderBase> List<T> getObjectVersions(String objType, String objPk, String versionSessionId) {
		List<T> versions = new ArrayList<T>();

		List<BaseCatalogAssociation> associates = applicationProviderRecovery
				.readObjectVersionsByPk(new SupportedObject(getObjectType(objType, false)), objPk, versionSessionId);

		if (null == associates) {
			throw new XSBResourceNotFound();
		} else {
			for (BaseCatalogAssociation associate : associates) {
				versions.add((T) associate.getAssociatedObject());
			}
		}

		return versions;
	}

	/**
	 * Appends to the caller's filterWithOps list in place, so the caller's list holds the
	 * protection, session, time and cloud filters after this returns. Reusing that list for
	 * another call stacks the filters twice. Every stored copy matches: the current object and its
	 * older versions.
	 */
	public <T extends DTOProviderBase>List<T> getVersionsByFilter(String objType, List<JsonFilterWithOp> filterWithOps,
			boolean filterNoProtectionInfo, final String startTime, final String endTime, final String cloudId) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (filterNoProtectionInfo) {
			filterWithOps.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
			filterWithOps.add(new JsonFilterWithOp(
					"protectionInfo.recoveryPoint", "EXISTS", (String) null));
		}
		
		if (!filterWithOps.stream().anyMatch(filter -> filter.getProperty() == "sessionId")) {
			filterWithOps.add(new JsonFilterWithOp("sessionId", ">", "0"));
		}
		
		if (startTime != null) {
			filterWithOps.add(new JsonFilterWithOp("protectionInfo.protectionTime", ">=",
					startTime));
		}
		
		if (endTime != null) {
			filterWithOps.add(new JsonFilterWithOp("protectionInfo.protectionTime", "<=",
					endTime));
		}
		
		if (cloudId != null) {
			filterWithOps.add(new JsonFilterWithOp("protectionInfo.objectStorageInfo.cloudProviderId", "=",
				cloudId));
		}
		// The combined filter list is serialised once, after every conditional filter has been
		// appended.
		params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));
		List<T> versions = new ArrayList<T>();
		// Names that already carry the prefix, such as "applicationdatabase", are not among
		// getObjectType's six and go through unchanged. "database" would also resolve to
		// "applicationdatabase".
		for (CatalogObject version : applicationProviderRecovery.listObjectsAndVersions(new SupportedObject(getObjectType(objType, false)), params)) {
			versions.add((T) version.getObject());
		}
		return versions;
	}

	/**
	 * When type is null, no applicationType filter is added and every application type matches.
	 * The masked filter applies only on the catalog path; HLO reads ignore maskedonly.
	 */
	public List<InstanceInfo> getInstances(String type, Filters filters, Boolean maskedonly, boolean fromHLO) {
		Map<String, String> params = new HashMap<String, String>();
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		if (type != null) {
			ops.add(new JsonFilterWithOp("applicationType", "=", type));
		}
		if(!fromHLO && maskedonly != null) {
			ops.add(new JsonFilterWithOp("protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		}
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("instance", params, fromHLO);
	}
	
	public List<InstanceInfo> getInstances(List<String> pks, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
		filterWithOps.add(new JsonFilterWithOp("pk", "IN", pks));
		if(!fromHLO && maskedonly != null)
			filterWithOps.add(new JsonFilterWithOp("protectionInfo.masked", "=",
					maskedonly.toString().toLowerCase()));

		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));
		return getApplicationObjects("instance", params, fromHLO);
	}

	/**
	 * A non-null maskedonly turns a mismatch into not found. The object must have protection info
	 * whose masked flag equals maskedonly. Example: maskedonly TRUE with an unmasked instance
	 * throws XSBResourceNotFound.
	 */
	public InstanceInfo getInstance(String pk, Boolean maskedonly, boolean fromHLO) {
		InstanceInfo instanceInfo = getObject("instance", pk, fromHLO);
		if (instanceInfo == null) {
			throw new XSBResourceNotFound();
		}
		// maskedonly is unboxed against isMasked(), so the two values are compared, not the object
		// identities.
		if(!fromHLO && maskedonly != null && (instanceInfo.getProtectionInfo() == null || maskedonly != instanceInfo.getProtectionInfo().isMasked()))  {
			throw new XSBResourceNotFound();
    	}
		return instanceInfo;
	}
	
	/**
	 * Same query as the overload below, except that no caller Filters are merged in.
	 */
	public List<DatabaseGroupInfo> getDbGroups(String type, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		Map<String, String> params = new HashMap<String, String>();
		ops.add(new JsonFilterWithOp("applicationType", "=", type));
		if(!fromHLO && maskedonly != null) {
			ops.add(new JsonFilterWithOp("protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		}
		params.put("filter", JsonFilterWithOp.toString(ops.toArray(new JsonFilterWithOp[0])));
		return getApplicationObjects("databasegroup", params, fromHLO);
	}

	public List<DatabaseGroupInfo> getDbGroups(String type, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		Map<String, String> params = new HashMap<String, String>();
		ops.add(new JsonFilterWithOp("applicationType", "=", type));
		if(!fromHLO && maskedonly != null) {
			ops.add(new JsonFilterWithOp("protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		}
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("databasegroup", params, fromHLO);
	}

	public DatabaseGroupInfo getDbGroup(String pk, Boolean maskedonly, boolean fromHLO) {
		DatabaseGroupInfo dbgroup = (DatabaseGroupInfo) getObject("databasegroup", pk, fromHLO);
		if (dbgroup == null) {
			throw new XSBResourceNotFound();
		}
		if(!fromHLO && maskedonly != null && (dbgroup.getProtectionInfo() == null || maskedonly != dbgroup.getProtectionInfo().isMasked())) {
			throw new XSBResourceNotFound();
		}		
		return dbgroup;
	}

	/**
	 * An empty instanceId drops the parent filter, so databases of every instance match.
	 * Catalog-path reads also require protection info with a recovery point. After the read,
	 * databases that belong to any folder are removed.
	 */
	public List<DatabaseInfo> getDatabases(String instanceId, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		if (!instanceId.isEmpty()) {
			ops.add(new JsonFilterWithOp("parentPk", "=", instanceId));
		}
		if(!fromHLO) {
			ops.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
			ops.add(new JsonFilterWithOp("protectionInfo.recoveryPoint",
		          "EXISTS", (String) null));
		    if(maskedonly != null) {
		    	ops.add(new JsonFilterWithOp(
		    					"protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		    }
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		List<DatabaseInfo> databases = getApplicationObjects("database", params, fromHLO);
		// Only this overload strips folder members; the list-of-instances and group variants
		// return them.
		removeFolderDatabases(databases);
		return databases;
	}

	/**
	 * Removes, in place, every database whose folderPks list is non-empty. Databases with a null
	 * or empty list stay.
	 */
	private void removeFolderDatabases(List<DatabaseInfo> xList) {
		Iterator<DatabaseInfo> itr = xList.iterator();
		while (itr.hasNext()) {
			DatabaseInfo db = itr.next();
			if (db.getFolderPks() != null && !db.getFolderPks().isEmpty())
				itr.remove();
		}
	}

	/**
	 * Matches databases whose parentPk is any of instanceIds. An empty list gives an IN over no
	 * values. Folder members are kept here.
	 */
	public List<DatabaseInfo> getDatabases(List<String> instanceIds, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		ops.add(new JsonFilterWithOp("parentPk", "IN", instanceIds));
		if(!fromHLO) {
			ops.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
			ops.add(new JsonFilterWithOp("protectionInfo.recoveryPoint",
		          "EXISTS", (String) null));
		    if(maskedonly != null) {
		    	ops.add(new JsonFilterWithOp(
		    					"protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		    }
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("database", params, fromHLO);
	}

	/**
	 * Selects databases of one database group. On the catalog path, the protection and masked
	 * rules are the same as in getDatabases.
	 */
	public List<DatabaseInfo> getDatabasesByGroup(String groupId, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		ops.add(new JsonFilterWithOp("databaseGroupPk", "=", groupId));
		if(!fromHLO) {
			ops.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
			ops.add(new JsonFilterWithOp("protectionInfo.recoveryPoint",
		          "EXISTS", (String) null));
		    if(maskedonly != null) {
		    	ops.add(new JsonFilterWithOp(
		    					"protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		    }
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("database", params, fromHLO);
	}

	/**
	 * Single-database read. After getObject, it applies the same masked check as getInstance.
	 */
	public DatabaseInfo getDatabase(String databaseId, Boolean maskedonly, boolean fromHLO) {
		DatabaseInfo dataBase = (DatabaseInfo) getObject("database", databaseId, fromHLO);
		if (dataBase == null) {
			throw new XSBResourceNotFound();
		}
		if(!fromHLO && maskedonly != null && (dataBase.getProtectionInfo() == null || maskedonly != dataBase.getProtectionInfo().isMasked()))  {
			throw new XSBResourceNotFound();
    	}
		return dataBase;
	}

	/**
	 * Disk selection comes from the value of the first caller filter only. That value is treated
	 * as a comma-separated list of primary keys, whatever its property name: "d1,d2" becomes pk IN
	 * [d1, d2]. Later filters are not read.
	 */
	public List<DisksInfo> getDisks(Filters filters, Boolean maskedonly, boolean fromHLO) {
		Map<String, String> params = new HashMap<String, String>();
		List<JsonFilterWithOp> jsonFilters = new ArrayList<JsonFilterWithOp>();
		if(filters != null && filters.getFilters().length > 0) {
			FilterWithOp[] ops = filters.getFilters();
			String[] diskIds = (ops[0].getValue()).split(",");
			jsonFilters.add(new JsonFilterWithOp("pk", "IN", Arrays.asList(diskIds)));
		}
		if(!fromHLO && maskedonly != null) {
			jsonFilters.add(new JsonFilterWithOp("protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		}
		
		// With no pk list and no masked flag, the params carry no "filter" key at all and the
		// provider receives an unfiltered query.
		if(jsonFilters.size()>0)
			params.put("filter", JsonFilterWithOp.toString(jsonFilters.toArray(new JsonFilterWithOp[0])));
		
		return getApplicationObjects("disk", params, fromHLO);
	}

	public DisksInfo getDisk(String diskId, Boolean maskedonly, boolean fromHLO) {
		DisksInfo diskInfo = (DisksInfo) getObject("disk", diskId, fromHLO);
		if (diskInfo == null) {
			throw new XSBResourceNotFound();
		}
		if(!fromHLO && maskedonly != null && (diskInfo.getProtectionInfo() == null || maskedonly != diskInfo.getProtectionInfo().isMasked()))  {
			throw new XSBResourceNotFound();
    	}
		return diskInfo;
	}
	
	/**
	 * Volume counterpart of getDisks, with the same first-filter, comma-split handling. The type
	 * "volume" is not prefixed on either path.
	 */
	public List<VolumeInfo> getVolumes(Filters filters, Boolean maskedonly, boolean fromHLO) {
		Map<String, String> params = new HashMap<String, String>();
		List<JsonFilterWithOp> jsonFilters = new ArrayList<JsonFilterWithOp>();
		if(filters != null && filters.getFilters().length > 0) {
			FilterWithOp[] ops = filters.getFilters();
			String[] diskIds = (ops[0].getValue()).split(",");
			jsonFilters.add(new JsonFilterWithOp("pk", "IN", Arrays.asList(diskIds)));
		}
		if(!fromHLO && maskedonly != null) {
			jsonFilters.add(new JsonFilterWithOp("protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		}
		
		if(jsonFilters.size()>0)
			params.put("filter", JsonFilterWithOp.toString(jsonFilters.toArray(new JsonFilterWithOp[0])));

		return getApplicationObjects("volume", params, fromHLO);
	}
	
	/**
	 * Reads the backup metadata records for the given primary keys, restricted to sessionId
	 * greater than 0. The type name is not one that getObjectType prefixes.
	 */
	public List<BackupMetaData> getBackupMetaDatas(List<String> ids, boolean fromHLO) {
		Map<String, String> params = new HashMap<String, String>();
		List<JsonFilterWithOp> jsonFilters = new ArrayList<JsonFilterWithOp>();
		jsonFilters.add(new JsonFilterWithOp("pk", "IN", ids));		
		jsonFilters.add(new JsonFilterWithOp("sessionId", ">", "0"));
		params.put("filter", JsonFilterWithOp.toString(jsonFilters.toArray(new JsonFilterWithOp[0])));
		return getApplicationObjects("backupmetadata", params, fromHLO);
	}

	public VolumeInfo getVolume(String volumeId, Boolean maskedonly, boolean fromHLO) {
		VolumeInfo volumeInfo = (VolumeInfo) getObject("volume", volumeId, fromHLO);
		if (volumeInfo == null) {
			throw new XSBResourceNotFound();
		}
		if(!fromHLO && maskedonly != null && (volumeInfo.getProtectionInfo() == null || maskedonly != volumeInfo.getProtectionInfo().isMasked()))  {
			throw new XSBResourceNotFound();
    	}
		return volumeInfo;
	}

	/**
	 * Merges the distinct application types found on instances and database groups into one set.
	 * Each value is lowercased first, so "Oracle" and "oracle" count once. A null or empty list
	 * from either source adds nothing.
	 */
	public Set<String> getApplicationTypes(boolean fromHLO) {
		List<String> appTypeInstnces = getApplicationTypes("instance", fromHLO);
		List<String> appTypeDataBaseGroups = getApplicationTypes("databasegroup", fromHLO);
		Set<String> appType = new HashSet<String>();
		if (appTypeInstnces != null && !appTypeInstnces.isEmpty()) {
			for (String type : appTypeInstnces) {
				appType.add(type.toLowerCase());
			}
		}

		if (appTypeDataBaseGroups != null && !appTypeDataBaseGroups.isEmpty()) {
			for (String type : appTypeDataBaseGroups) {
				appType.add(type.toLowerCase());
			}
		}
		return appType;
	}

	/**
	 * Asks the chosen provider for the distinct values of applicationType. The "distinct" action
	 * and the propertyName request body select that property. Only records with sessionId greater
	 * than 0 are considered.
	 */
	private List<String> getApplicationTypes(String type, boolean fromHLO) {
		Map<String, Object> params = new HashMap<String, Object>();
		FilterWithOp op = new FilterWithOp("sessionId",">","0");
		params.put("action", "distinct");
		params.put("filter", FilterWithOp.toString(new FilterWithOp[] { op }));
		String request = "{\"propertyName\":\"applicationType\"}";
		SupportedObject supportedObject = new SupportedObject(getObjectType(type,fromHLO));
		List<String> appTypes = new ArrayList<String>();
		if(fromHLO) {
			appTypes = applicationProviderHLO.getDistinct(supportedObject, request, params);
		} else {
			appTypes = applicationProviderRecovery.getDistinct(supportedObject, request, params);
		}

		return appTypes;
	}

	/**
	 * Turns each non-null search parameter into a case-sensitive or case-insensitive regex filter
	 * and adds the caller's filters. It then returns the matching databases under every instance
	 * of the application type. The instance lookup passes null filters and null masked, so
	 * instances are not narrowed by the masked flag.
	 */
	public List<DatabaseInfo> searchDatabases(String applicationType,
			Map<String, String> map, Filters filters, boolean caseSensitive, Boolean maskedonly, boolean fromHLO) {
		final int paramCnt = map.size();
		final FilterWithOp addOps[] = new FilterWithOp[paramCnt];

		// The array is sized for every map entry, but null values are skipped. curIdx counts only
		// the filled slots and is passed with the array, so trailing nulls are not treated as
		// filters.
		int curIdx = 0;

		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}

			final String pattern = caseSensitive ? "REGEX" : "REGEXCASEINSENSITIVE";
			final String value = QUERY_CONVERTER.convert(entry.getValue().toString());

			addOps[curIdx] = new FilterWithOp(entry.getKey(), pattern, value.trim());
			curIdx++;
		}

		final FilterWithOp ops[] = ApplicationUtil.appendFilters(filters, addOps, curIdx);

		// A null applicationType lists instances of every type. If no instance exists, the
		// database query becomes parentPk IN an empty list.
		final List<InstanceInfo> instances = getInstances(applicationType, null, null, fromHLO);

		List<String> instanceIds = new ArrayList<String>();

		for (InstanceInfo instance : instances) {
			instanceIds.add(instance.getPrimaryKey());
		}

		return getDatabases(instanceIds, new Filters(ops), maskedonly, fromHLO);
	}

	/**
	 * Builds the same regex filters as searchDatabases, then adds exact subType and
	 * applicationType filters when they are given. Two extra array slots are reserved for those
	 * two filters. Passing null instanceIds to getResources means no parent restriction.
	 */
	public List<ApplicationObjectDTO> searchInstances(String applicationType, ApplicationResourceSearchParams searchParams,
			Filters filters, boolean caseSensitive, Boolean maskedonly, boolean fromHLO) {
		final Map<String, String> params = searchParams.getOtherParams();
		final int paramCnt = params.size();
		final FilterWithOp addOps[] = new FilterWithOp[paramCnt + 2];

		int curIdx = 0;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}

			final String pattern = caseSensitive ? "REGEX" : "REGEXCASEINSENSITIVE";
			final String value = QUERY_CONVERTER.convert(entry.getValue().toString());

			addOps[curIdx] = new FilterWithOp(entry.getKey(), pattern, value.trim());
			curIdx++;
		}

		if (searchParams.getResourceSubType() != null) {
			addOps[curIdx] = new FilterWithOp("subType", "=", searchParams.getResourceSubType().trim());
			curIdx++;
		}

		if (applicationType != null) {
			addOps[curIdx] = new FilterWithOp("applicationType", "=", applicationType);
			curIdx++;
		}

		final FilterWithOp ops[] = ApplicationUtil.appendFilters(filters, addOps, curIdx);

		return getResources(searchParams.getResourceType(), null, new Filters(ops), null, maskedonly, fromHLO);
	}

	/**
	 * Builds regex filters from the search parameters and restricts them to the provider instance,
	 * or to every instance of the application type. A "state" filter is taken out of the caller's
	 * Filters and turned into catalog filters plus a post-query check of storage profiles.
	 */
	public List<ApplicationObjectDTO> searchResources(String applicationType,
			ApplicationResourceSearchParams searchParams, Filters filters, boolean caseSensitive, Boolean maskedonly, boolean fromHLO) {
		final Map<String, String> params = searchParams.getOtherParams();
		final int paramCnt = params.size();
		// One extra slot is reserved for the optional subType filter.
		final FilterWithOp addOps[] = new FilterWithOp[paramCnt + 1];

		int curIdx = 0;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}

			final String pattern = caseSensitive ? "REGEX" : "REGEXCASEINSENSITIVE";
			String value = QUERY_CONVERTER.convert(entry.getValue().toString());
			// escape backslashes for the regex filter
			value = value.replace("\\", "\\\\");
			addOps[curIdx] = new FilterWithOp(entry.getKey(), pattern, value.trim());
			curIdx++;
		}

		if (searchParams.getResourceSubType() != null) {
			addOps[curIdx] = new FilterWithOp("subType", "=", searchParams.getResourceSubType().trim());
			curIdx++;
		}
		
		// getAndRemoveFilter takes "state" out of the caller's Filters object, so that object no
		// longer holds it afterwards. When filters is null, state stays "". This keeps
		// addFilterBasedOnState from ever adding to a null Filters.
		FilterWithOp stateFilter = Optional.ofNullable(filters)
				.isPresent() ? filters.getAndRemoveFilter("state") : null;

		String state = Optional.ofNullable(stateFilter)
				.isPresent() ? stateFilter.getValue() : "";

		addFilterBasedOnState(filters, state);
		
		final FilterWithOp ops[] = ApplicationUtil.appendFilters(filters, addOps, curIdx);

		// A given providerId replaces the instance lookup entirely, and applicationType then plays
		// no part in choosing the parents.
		List<String> instanceIds = new ArrayList<String>();
		if (searchParams.getProviderId() != null) {
			instanceIds.add(searchParams.getProviderId());
		} else {
			final List<InstanceInfo> instances = getInstances(applicationType, null, null, fromHLO);

			for (InstanceInfo instance : instances) {
				instanceIds.add(instance.getPrimaryKey());
			}
		}
		
		// The applicationTypes set becomes one IN filter, copied into a list. A null or empty set
		// adds no filter.
		List<JsonFilterWithOp> jsonFilters = new ArrayList<JsonFilterWithOp>();
		if (searchParams.getApplicationTypes() != null && !searchParams.getApplicationTypes().isEmpty()) {
			jsonFilters.add(new JsonFilterWithOp("applicationType", "IN",
					new ArrayList<String>(searchParams.getApplicationTypes())));
		}
		
		List<ApplicationObjectDTO> resources = getResources(searchParams.getResourceType(), instanceIds, new Filters(ops),
				jsonFilters, maskedonly, fromHLO);
		
		// Only a non-empty state runs the per-resource profile check. That check assembles one
		// database resource per result.
		if (!state.isEmpty()) {
			resources = filterByStateAndAssignedProfiles(state, resources);
		}
		
		return resources;
	}

	/**
	 * Keeps a resource according to whether its assembled database resource lists any storage
	 * profile. "protected" and "failed" keep resources with at least one profile, and
	 * "unprotected" keeps those with none. Matching ignores case, and any other state value drops
	 * every resource.
	 */
	private List<ApplicationObjectDTO> filterByStateAndAssignedProfiles(String state, List<ApplicationObjectDTO> resources) {
		return resources.stream()
				.filter(resource -> {
					ApplicationDatabaseResource applicationDatabaseResource = databaseResourceAssembler.toResource(null,
							resource.getPrimaryKey(), "");
					if ("protected".equalsIgnoreCase(state) || "failed".equalsIgnoreCase(state)) {
						return applicationDatabaseResource.getStorageProfiles().size() > 0;
					}
					return "unprotected".equalsIgnoreCase(state)
							&& applicationDatabaseResource.getStorageProfiles().size() == 0;
				}).collect(Collectors.toList());
	}

	/**
	 * Matching is exact and case-sensitive here. "protected" adds isProtected = true and "failed"
	 * adds isFailed = true. "unprotected" and other values add nothing, and are left to the
	 * profile check.
	 */
	private void addFilterBasedOnState(Filters filters, String state) {
		if("protected".equals(state)) {
			filters.addFilter(new FilterWithOp("isProtected", "=","true"));
		}
		
		if("failed".equals(state)) {
			filters.addFilter(new FilterWithOp("isFailed", "=","true"));
		}
	}

	/**
	 * Generic resource query. The parent restriction is applied only when instanceIds is non-null.
	 * Caller JSON filters are appended, and on the catalog path databases also need protection
	 * info and a recovery point. The resource type is translated to a catalog name before
	 * getObjectType runs.
	 */
	public List<ApplicationObjectDTO> getResources(String resourceType, List<String> instanceIds, Filters filters,
			List<JsonFilterWithOp> jsonFilters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		if (instanceIds != null) {
			String instanceKeyName = "parentPk";
			// Folders link to their instance through instancePk; every other resource type uses
			// parentPk.
			if(resourceType.equals("folder")) {
				instanceKeyName = "instancePk";
			}
			ops.add(new JsonFilterWithOp(instanceKeyName, "IN", instanceIds));
		}
		
		if (jsonFilters != null && !jsonFilters.isEmpty()) 
			ops.addAll(jsonFilters);
		
		if(!fromHLO && needCheckProtectionInfo(resourceType)) {
			ops.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
			ops.add(new JsonFilterWithOp("protectionInfo.recoveryPoint",
					"EXISTS", (String) null));
			if (maskedonly != null) {			
				ops.add(new JsonFilterWithOp("protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
			}
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		
		// Example: "folder" becomes "databasefolder" here, then "applicationdatabasefolder" in
		// getObjectType on the non-HLO path.
		return getApplicationObjects(getDatabaseObjectName(resourceType), params, fromHLO);
	}

	/**
	 * Translates API resource names to catalog names: "folder" becomes "databasefolder" and
	 * "label" becomes "databaselabel". "database", "instance" and any unknown name stay as they
	 * are.
	 */
	private String getDatabaseObjectName(String resourceType) {
		if (resourceType.equals("database")) {
			return "database";
		} else if (resourceType.equals("folder")) {
			return "databasefolder";
		} else if (resourceType.equals("instance")) {
			return "instance";
		} else if (resourceType.equals("label")) {
			return "databaselabel";
		}
		return resourceType;
	}

	/**
	 * Only the exact name "database" makes getResources require protection info and a recovery
	 * point.
	 */
	private boolean needCheckProtectionInfo(String resourceType) {
		if (resourceType.equals("database")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Collects each storage snapshot of the protection info as an id pair; the version id may be
	 * null. Null protection info, or a null or empty snapshot array, yields an empty list.
	 */
	private List<ApplicationVersionCopy.StorageSnapshot> getStorageSnapshotIdsFromProtectionInfo(ProtectionInfo protectionInfo) {
		if (protectionInfo == null) {
			return Collections.emptyList();
		}
		ProtectionInfo.StorageSnapshotInfo[] snapshots = protectionInfo.getStorageSnapshots();
		if (snapshots == null || snapshots.length == 0) {
			return Collections.emptyList();
		}

		List<ApplicationVersionCopy.StorageSnapshot> snapshotIds = new ArrayList<ApplicationVersionCopy.StorageSnapshot>();
		
		for (ProtectionInfo.StorageSnapshotInfo snapshot : snapshots) {
			String snapshotId = snapshot.getStorageSnapshotId();
			String snapshotVersionId = snapshot.getSnapshotVersionId();

			if(snapshotVersionId!=null) {
				// keep the snapshot version id along with the storage snapshot id
				snapshotIds.add(new ApplicationVersionCopy.StorageSnapshot(snapshotId, snapshotVersionId));	
			} else {
				snapshotIds.add(new ApplicationVersionCopy.StorageSnapshot(snapshotId, null));	
			}
		}
		return snapshotIds;
	}

	/**
	 * Decides whether a version counts as stored at the requested location. With no location, or a
	 * location that has no site storages, no cloud location and no offload filters, every object
	 * passes. Otherwise the object needs protection info and at least one cloud snapshot id or
	 * storage snapshot. versionCopy.isVersionCopiesInSite makes the final decision.
	 */
	private boolean checkObjectSiteAndFilters(ApplicationStorageLocation storageLocation, DTOProviderBase obj, List<JsonFilterWithOp> filters) {
		if(storageLocation == null ||(storageLocation.getSiteStorages() == null && 
											storageLocation.getCloudLocation() == null && 
											(filters == null || filters.size() <= 0))){
			return true;
		}
		
		if (obj==null || obj.getProtectionInfo() == null) {
			return false;
		}
		
		String[] cloudSnapshotIds = obj.getProtectionInfo().getCloudSnapshotIds();
		List<ApplicationVersionCopy.StorageSnapshot> storageSnapshots = getStorageSnapshotIdsFromProtectionInfo(obj.getProtectionInfo());
		// The object fails only when both kinds of copies are missing; one kind alone is enough to
		// go on to the site check.
		if (cloudSnapshotIds == null || cloudSnapshotIds.length == 0) {
			if (storageSnapshots == null || storageSnapshots.size()==0) {
				return false;
			}
		}
		
		// A null cloudSnapshotIds array is passed as a null list, not an empty one.
		return versionCopy.isVersionCopiesInSite(storageLocation, cloudSnapshotIds == null ? null : Arrays.asList(cloudSnapshotIds), storageSnapshots, filters, obj.getProtectionInfo());
	}


	/**
	 * The masked flag is used twice: as a query filter, and again after site checks, where a
	 * version also needs a recovery point to pass. Folder versions come back with the object type
	 * "folder", label versions with their catalog type, as the copy lookup reads them.
	 */
	public <T extends DTOProviderBase> List<T> getVersions(ApplicationLocationParams locationParams, String objType, String objId, String objSessionId, Boolean maskedonly, 
			boolean filterNoProtectionInfo, BaseQueryOptions queryOptions) {
		List<JsonFilterWithOp> jsonFilter = new ArrayList<JsonFilterWithOp>();
		jsonFilter.add(new JsonFilterWithOp("pk", "=", objId));

		// The storage profile condition, when the query options hold one, is read from those
		// options as a ready-made JSON filter.
		JsonFilterWithOp storageProfileId = ApplicationUtil.getJsonFilterWithOpFromQueryOptions("storageProfileId",
				"protectionInfo", queryOptions);
		if (storageProfileId != null) {
			jsonFilter.add(storageProfileId);
		}
		JsonFilterWithOp parentPk = ApplicationUtil.getJsonFilterWithOpFromQueryOptions("parentPk", null, queryOptions);
		if (parentPk != null) {
			jsonFilter.add(parentPk);
		}

		if (objSessionId != null) {
			jsonFilter.add(new JsonFilterWithOp("sessionId", "=", objSessionId));
		}

		if(maskedonly != null) {
	    	jsonFilter.add(new JsonFilterWithOp(
	    					"protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
	    }

		// Each caller filter on protectionInfo.subPolicyType triggers one lookup of that property
		// from the query options. The result of that lookup, not the loop element itself, is
		// appended.
		if (queryOptions != null) {
			if (queryOptions.getFilters() != null) {
				if (queryOptions.getFilters().getFilters() != null) {
					FilterWithOp[] filters = queryOptions.getFilters().getFilters();
					for (FilterWithOp filterWithOp : filters) {
						if (filterWithOp.getProperty().equals("protectionInfo.subPolicyType"))
						{
							jsonFilter.add(ApplicationUtil.getJsonFilterWithOpFromQueryOptions("protectionInfo.subPolicyType", null, queryOptions));
						}
					}
				}
			}
		}

		// Protection time bounds come only from the query options. getVersionsByFilter below is
		// given null start, end and cloud values.
		handleProtectionTimeFilter(jsonFilter, queryOptions);

		// jsonFilter is a local list, so getVersionsByFilter's in-place appends do not reach the
		// caller.
		List<T> objVersions = getVersionsByFilter(objType, jsonFilter, filterNoProtectionInfo, null, null, null);
		if (objType.equalsIgnoreCase("applicationdatabasefolder")) { 
			for(int i=0; i<objVersions.size();i++) { // report folder versions with the folder object type
				objVersions.get(i).setObjectType("folder");
			}
		} else if (objType.equalsIgnoreCase("applicationdatabaselabel")) {
			objVersions.forEach(v -> v.setObjectType(objType));
		}
		
		List<T> versions = new ArrayList<T>();
		Map<String, List<String>> siteStorages = null;
		ApplicationStorageLocation storageLocation = null;
		
		// A site id whose storage lookup is null or empty ends the search with an empty list
		// before any copy is checked.
		if (locationParams != null) {
			// find versions from the site's datastores
			if (locationParams.getSiteId() != null) {
				siteStorages = storageRestClient.getSiteStorages(securityHelper.getSessionId(), locationParams.getSiteId());
				if (siteStorages == null || siteStorages.size() <= 0) {
					return versions;
				}
			}
			// A storage location is built when any of site storages, cloud id, offload partner
			// type or offload provider is present. Otherwise it stays null and
			// checkObjectSiteAndFilters only has the offload filters to go on.
			if (siteStorages != null || locationParams.getCloudId() != null || locationParams.getOffloadPartnerType() != null || locationParams.getOffloadProvider() != null) {
				storageLocation = new ApplicationStorageLocation(siteStorages, locationParams.getCloudId(), locationParams.getOffloadPartnerType(), locationParams.getOffloadProvider());
			}
		}
		List<JsonFilterWithOp> filters = ApplicationUtil.getOffloadJsonFilters(queryOptions, storageLocation);

		// Versions keep the provider's order; filtering removes entries but never reorders them.
		for (T objVersion : objVersions) {		
			if (!checkObjectSiteAndFilters(storageLocation, objVersion, filters)) continue;
			
			if (maskedonly != null) {
				ProtectionInfo protectionInfo = objVersion.getProtectionInfo();
				if (protectionInfo == null || protectionInfo.getRecoveryPoint() == null || maskedonly != protectionInfo.isMasked()){
					continue;
				}
			}			
			versions.add(objVersion);
		}

		return versions;
	}

	/**
	 * Copies every protectionInfo.protectionTime filter in the query options into a JSON filter
	 * with the same property, operator and value. Example: both a ">=" and a "<=" bound become two
	 * range filters.
	 */
	private void handleProtectionTimeFilter(List<JsonFilterWithOp> jsonFilter, BaseQueryOptions queryOptions) {
		if (queryOptions != null) {
			Filters filters = queryOptions.getFilters();
			if (filters != null) {
				filters.getFilterList("protectionInfo.protectionTime").forEach(f -> 
					jsonFilter.add(new JsonFilterWithOp(f.getProperty(), f.getOp(), f.getValue()))
				);
			}
		}
	}

	/**
	 * Unlike getVersions, this applies no parentPk, subPolicyType or protection time filter; a folder
	 * or label version gets its object type as there. Throws XSBResourceNotFound when no version
	 * passes the site and masked checks.
	 */
	public <T extends DTOProviderBase> T getLatestVersion(ApplicationLocationParams locationParams, String objType,
			String objId, String objSessionId, Boolean maskedonly, boolean filterNoProtectionInfo, BaseQueryOptions queryOptions) {

		List<JsonFilterWithOp> jsonFilter = new ArrayList<JsonFilterWithOp>();
		jsonFilter.add(new JsonFilterWithOp("pk", "=", objId));

		JsonFilterWithOp storageProfileId = ApplicationUtil.getJsonFilterWithOpFromQueryOptions("storageProfileId",
				"protectionInfo", queryOptions);
		if (storageProfileId != null) {
			jsonFilter.add(storageProfileId);
		}

		if (objSessionId != null) {
			jsonFilter.add(new JsonFilterWithOp("sessionId", "=", objSessionId));
		}

		// Only the pk, storage profile and optional session filters reach the catalog here, plus
		// whatever getVersionsByFilter itself adds.
		List<T> objVersions = getVersionsByFilter(objType, jsonFilter, filterNoProtectionInfo, null, null, null);
		List<T> versions = new ArrayList<T>();
		Map<String, List<String>> siteStorages = null;
		ApplicationStorageLocation storageLocation = null;
		if (locationParams != null) {
			// find versions from the site's datastores
			if (locationParams.getSiteId() != null) {
				siteStorages = storageRestClient.getSiteStorages(securityHelper.getSessionId(), locationParams.getSiteId());
				// A site with no storages throws here, where getVersions returns an empty list
				// instead.
				if (siteStorages == null || siteStorages.size() <= 0) {
					throw new XSBResourceNotFound();
				}
			}
			if (siteStorages != null || locationParams.getCloudId() != null || locationParams.getOffloadPartnerType() != null || locationParams.getOffloadProvider() != null) {
				storageLocation = new ApplicationStorageLocation(siteStorages, locationParams.getCloudId(), locationParams.getOffloadPartnerType(), locationParams.getOffloadProvider());
			}
		}
		List<JsonFilterWithOp> filters = ApplicationUtil.getOffloadJsonFilters(queryOptions, storageLocation);
		// Of the versions that pass, the one with the highest sessionId wins. Ties keep the first
		// one seen. Example: passing sessions 5, 9 and 7 pick 9.
		T version = null;
		for (T objVersion : objVersions) {
			if (!checkObjectSiteAndFilters(storageLocation, objVersion, filters)) continue;

			if (maskedonly != null) {
				ProtectionInfo protectionInfo = objVersion.getProtectionInfo();
				if (protectionInfo == null || protectionInfo.getRecoveryPoint() == null || maskedonly != protectionInfo.isMasked()){
					continue;
				}
			}
			if (version == null) {
				version = objVersion;
			} else {
				if (objVersion.getSessionId() > version.getSessionId()) {
					version = objVersion;
				}
			}
			
		}

		// The object type is rewritten only on the chosen version, after selection.
		if (version != null) {
			if (objType.equalsIgnoreCase("applicationdatabasefolder")) {
				version.setObjectType("folder");
			} else if (objType.equalsIgnoreCase("applicationdatabaselabel")) {
				version.setObjectType(objType);
			}
			return version;
		} else {
			throw new XSBResourceNotFound();
		}
	}

	/**
	 * Returns the first version that matches the session, with no location, masked or
	 * protection-info filtering. A null sessionId leaves every stored copy eligible, and the first
	 * one in provider order is returned.
	 */
	public <T extends DTOProviderBase> T getVersion(String objType, String objId, String sessionId) {
		List<T> versions = getVersions(null, objType, objId, sessionId, null, false, null);

		if (versions != null && versions.size() > 0) {
			return versions.get(0);
		} else {
			throw new XSBResourceNotFound();
		}
	}
	
	/**
	 * Same as the overload above, but the query options can add storage profile, parentPk,
	 * subPolicyType and protection time filters.
	 */
	public <T extends DTOProviderBase> T getVersion(String objType, String objId, String sessionId, BaseQueryOptions queryOptions) {
		List<T> versions = getVersions(null, objType, objId, sessionId, null, false, queryOptions);

		if (versions != null && versions.size() > 0) {
			return versions.get(0);
		} else {
			throw new XSBResourceNotFound();
		}
	}

	/**
	 * Instance versions skip the protection-info requirement and the location and masked checks.
	 */
	public List<InstanceInfo> getInstanceVersions(String instanceId, BaseQueryOptions queryOptions) {
		return getVersions(null, "applicationinstance", instanceId, null, null, false, queryOptions);
	}

	public InstanceInfo getInstanceVersion(String instanceId, String sessionId) {
		return getVersion("applicationinstance", instanceId, sessionId);
	}

	public InstanceInfo getLatestInstanceVersion(String instanceId, BaseQueryOptions queryOptions) {
		return getLatestVersion(null, "applicationinstance", instanceId, null, null, false, queryOptions);
	}

	/**
	 * The primitive maskedOnly is boxed and is never null. The masked filter therefore always
	 * applies: false returns only unmasked versions that have a recovery point.
	 */
	public List<DatabaseInfo> getDatabaseVersions(String databaseId, ApplicationLocationParams locationParams, boolean maskedOnly, BaseQueryOptions baseQueryOptions) {
		return getVersions(locationParams, "applicationdatabase", databaseId, null, maskedOnly, true, baseQueryOptions);
	}

	/**
	 * As with getDatabaseVersions, the boxed maskedOnly always restricts the result to versions
	 * with the matching flag and a recovery point.
	 */
	public DatabaseInfo getLatestDatabaseVersion(String databaseId, ApplicationLocationParams locationParams, boolean inVm, boolean maskedOnly, BaseQueryOptions queryOptions) {
		return getLatestVersion(locationParams, "applicationdatabase", databaseId, null, maskedOnly, true, queryOptions);
	}

	public DatabaseInfo getDatabaseVersion(String databaseId, String sessionId) {
		return getVersion("applicationdatabase", databaseId, sessionId);
	}

	/**
	 * Disk versions require protection info with a recovery point, but do not filter on the masked
	 * flag.
	 */
	public List<DisksInfo> getDiskVersions(String diskId, ApplicationLocationParams locationParams, BaseQueryOptions queryOptions) {
		return getVersions(locationParams, "applicationdisk", diskId, null, null, true, queryOptions);
	}

	public DisksInfo getDiskVersion(String diskId, String sessionId) {
		return getVersion("applicationdisk", diskId, sessionId);
	}

	public DisksInfo getDiskVersion(String diskId, String sessionId, BaseQueryOptions queryOptions) {
		return getVersion("applicationdisk", diskId, sessionId, queryOptions);
	}

	public DisksInfo getLatestDiskVersion(String diskId, BaseQueryOptions queryOptions) {
		return getLatestVersion(null, "applicationdisk", diskId, null, null, true, queryOptions);
	}

	/**
	 * "volume" is passed without the prefix and reaches the catalog unchanged.
	 */
	public List<VolumeInfo> getVolumeVersions(String volumeId, ApplicationLocationParams locationParams, BaseQueryOptions queryOptions) {
		return getVersions(locationParams, "volume", volumeId, null, null, true, queryOptions);
	}

	public VolumeInfo getVolumeVersion(String volumeId, String sessionId) {
		return getVersion("volume", volumeId, sessionId);
	}

	public VolumeInfo getLatestVolumeVersion(String volumeId, BaseQueryOptions queryOptions) {
		return getLatestVersion(null, "volume", volumeId, null, null, true, queryOptions);
	}

	public DatabaseGroupInfo getDatabaseGroupVersion(String groupId, String sessionId) {
		return getVersion("databasegroup", groupId, sessionId);
	}

	/**
	 * Reads protected copies that have a recovery point for a set of primary keys, on the non-HLO
	 * path. An empty id array returns a new empty list without any query. fromVersion restricts
	 * the read to sessionId greater than 0.
	 */
	public List<DTOProviderBase> getObjectsByIds(String type, String[] ids, boolean fromVersion) {
		if (ids.length <= 0) {
			return new ArrayList<DTOProviderBase>();
		}
		
		Map<String, String> params = new HashMap<String, String>();
		List<JsonFilterWithOp> filters = new ArrayList<JsonFilterWithOp>();
		filters.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
		filters.add(new JsonFilterWithOp("protectionInfo.recoveryPoint",
				"EXISTS", (String) null));
		if (fromVersion) {
			filters.add(new JsonFilterWithOp("sessionId", ">", "0"));
		}
		filters.add(new JsonFilterWithOp("pk", "IN", (Arrays.asList(ids))));
		params.put("filter", JsonFilterWithOp.toString(filters.toArray(new JsonFilterWithOp[0])));

		return getApplicationObjects(type, params, false);
	}

	/**
	 * Deletes a database and then, if its instance has no databases left, deletes the instance as
	 * well. getDatabase throws XSBResourceNotFound first when the database is absent, so nothing
	 * is deleted in that case.
	 */
	public void deletedb(String dbId) {
		DatabaseInfo databaseInfo = getDatabase(dbId, null, false);

		// instancePk is read before the delete, because the database record is gone afterwards.
		String instancePk = databaseInfo.getInstancePk();
		applicationProviderRecovery.deleteCatalogDb(new SupportedObject("applicationdatabase"), dbId);
		Map<String, String> params = new HashMap<String, String>();
		List<JsonFilterWithOp> filters = new ArrayList<JsonFilterWithOp>();
		filters.add(new JsonFilterWithOp("instancePk", "=", instancePk));
		params.put("filter", JsonFilterWithOp.toString(filters.toArray(new JsonFilterWithOp[0])));
		// The count runs after the delete, so zero means this was the instance's last database.
		Long totalDatabases = getTotalRecords("database", params, false);
		if (totalDatabases == 0) {			
			applicationProviderRecovery.deleteCatalogDb(new SupportedObject("applicationinstance"), instancePk);
			logger.info("No. of applicationdatabase objects(params=" + params.toString() + "): " + totalDatabases
					+ ", Deleted applicationinstance object(params={'pk':'" + instancePk + "'})");
		}
	}

	/**
	 * Deletes only the given session's record of the database. Unlike deletedb, it does not check
	 * whether the instance should go too.
	 */
	public void deletedbBasedOnSession(String dbId, String sessionId) {
		applicationProviderRecovery.deleteCatalogDbBasedOnSession(new SupportedObject("applicationdatabase"), dbId, sessionId);
	}

	/**
	 * Filters folders only by parent and caller filters. Unlike getDatabasesByFolder, it adds no
	 * protection-info or masked condition.
	 */
	public List<DatabaseFolderInfo> getDatabaseFolders(String parentPk, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		ops.add(new JsonFilterWithOp("parentPk", "=", parentPk));
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("databasefolder", params, fromHLO);
	}

	public List<DatabaseFolderInfo> getDatabaseFolders(List<String> instanceIds, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		ops.add(new JsonFilterWithOp("parentPk", "IN", instanceIds));
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("databasefolder", params, fromHLO);
	}

	/**
	 * Single-folder read with the same masked check as getInstance.
	 */
	public DatabaseFolderInfo getDatabaseFolder(String folderId, Boolean maskedonly, boolean fromHLO) {
		DatabaseFolderInfo dataBaseFolder = (DatabaseFolderInfo) getObject("databasefolder", folderId, fromHLO);
		if (dataBaseFolder == null) {
			throw new XSBResourceNotFound();
		}
		if(!fromHLO && maskedonly != null && (dataBaseFolder.getProtectionInfo() == null || maskedonly != dataBaseFolder.getProtectionInfo().isMasked()))  {
			throw new XSBResourceNotFound();
    	}
		return dataBaseFolder;
	}

	/**
	 * Matches databases whose folderPks contain folderId. On the catalog path the usual protection
	 * and masked filters are added.
	 */
	public List<DatabaseInfo> getDatabasesByFolder(String folderId, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		List<String> folderIds = new ArrayList<String>();
		folderIds.add(folderId);
		ops.add(new JsonFilterWithOp("folderPks", "IN", folderIds));
		if(!fromHLO) {
			ops.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
			ops.add(new JsonFilterWithOp("protectionInfo.recoveryPoint",
		          "EXISTS", (String) null));
		    if(maskedonly != null) {
		    	ops.add(new JsonFilterWithOp(
		    					"protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		    }
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("database", params, fromHLO);
	}

	/**
	 * Folder versions skip the protection-info requirement. The Javadoc on getVersions covers how
	 * their object type is set.
	 */
	public List<DatabaseFolderInfo> getDatabaseFolderVersions(String folderId, ApplicationLocationParams locationParams, BaseQueryOptions baseQueryOptions) {
		return getVersions(locationParams, "applicationdatabasefolder", folderId, null, null, false, baseQueryOptions);
	}

	public DatabaseFolderInfo getLatestDatabaseFolderVersion(String folderId, ApplicationLocationParams locationParams, BaseQueryOptions queryOptions) {
		return getLatestVersion(locationParams, "applicationdatabasefolder", folderId, null, null, false, queryOptions);
	}

	public DatabaseFolderInfo getDatabaseFolderVersion(String folderId, String sessionId) {
		return getVersion("applicationdatabasefolder", folderId, sessionId);
	}

	/**
	 * Filters labels only by parent and caller filters, with no protection-info or masked
	 * condition.
	 */
	public List<DatabaseLabelInfo> getDatabaseLabels(String parentPk, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		ops.add(new JsonFilterWithOp("parentPk", "=", parentPk));
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("databaselabel", params, fromHLO);
	}

	public List<DatabaseLabelInfo> getDatabaseLabels(List<String> instanceIds, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		ops.add(new JsonFilterWithOp("parentPk", "IN", instanceIds));
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("databaselabel", params, fromHLO);
	}

	public DatabaseLabelInfo getDatabaseLabel(String labelId, Boolean maskedonly, boolean fromHLO) {
		DatabaseLabelInfo dataBaseLabel = (DatabaseLabelInfo) getObject("databaselabel", labelId, fromHLO);
		if (dataBaseLabel == null) {
			throw new XSBResourceNotFound();
		}
		if(!fromHLO && maskedonly != null && (dataBaseLabel.getProtectionInfo() == null || maskedonly != dataBaseLabel.getProtectionInfo().isMasked()))  {
			throw new XSBResourceNotFound();
    	}
		return dataBaseLabel;
	}

	/**
	 * Matches databases whose labelPks contain labelId. The queryVersionCollection preference
	 * decides whether versioned copies are read. When it is set, the result keeps one database per
	 * primary key: the copy with the highest sessionId.
	 */
	public List<DatabaseInfo> getDatabasesByLabel(String labelId, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		List<String> labelIds = new ArrayList<String>();
		labelIds.add(labelId);
		ops.add(new JsonFilterWithOp("labelPks", "IN", labelIds));

		// The preference value is cast to Boolean and later used directly as a condition.
		Boolean queryVersion = (Boolean) (preferenceServiceFactory.getService())
				.getValue("pref.api.appplication.provider.queryVersionCollection");

		if(!fromHLO) {
			ops.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
			ops.add(new JsonFilterWithOp("protectionInfo.recoveryPoint",
		          "EXISTS", (String) null));
		    if(queryVersion) {
		    	ops.add(new JsonFilterWithOp("sessionId", ">", "0"));
		    }		    
		    if(maskedonly != null) {
		    	ops.add(new JsonFilterWithOp(
		    					"protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		    }
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		List<DatabaseInfo> dbs = getApplicationObjects("database", params, fromHLO);
		// The de-duplication runs whenever the preference is set, including on the HLO path where
		// no sessionId filter was added. Example: pk A with sessions 3 and 8 keeps session 8.
		if(queryVersion) {
			Map<String, DatabaseInfo> map = new HashMap<String, DatabaseInfo>();
			for(DatabaseInfo db : dbs) {
				if(map.containsKey(db.getPrimaryKey())) {
					if(map.get(db.getPrimaryKey()).getSessionId() < db.getSessionId())
							map.put(db.getPrimaryKey(), db);
				} else {
					map.put(db.getPrimaryKey(), db);
				}
			}
			// The rebuilt list follows HashMap iteration order, not the provider's order.
			dbs = new ArrayList<DatabaseInfo>();
			for (Map.Entry<String, DatabaseInfo> entry : map.entrySet()) {
				dbs.add(entry.getValue());
			}

		}
		return dbs;
	}

	/**
	 * The prefixed name "applicationdatabasefolder" is passed as is, and getObjectType leaves it
	 * unchanged on both paths.
	 */
	public List<DatabaseFolderInfo> getFoldersByLabel(String labelId, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		List<String> labelIds = new ArrayList<String>();
		labelIds.add(labelId);
		ops.add(new JsonFilterWithOp("labelPks", "IN", labelIds));
		if(!fromHLO) {
			ops.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
			ops.add(new JsonFilterWithOp("protectionInfo.recoveryPoint",
		          "EXISTS", (String) null));
		    if(maskedonly != null) {
		    	ops.add(new JsonFilterWithOp(
		    					"protectionInfo.masked", "=", maskedonly.toString().toLowerCase()));
		    }
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("applicationdatabasefolder", params, fromHLO);
	}

	public List<DatabaseLabelInfo> getDatabaseLabelVersions(String labelId, ApplicationLocationParams locationParams, BaseQueryOptions baseQueryOptions) {
		return getVersions(locationParams, "applicationdatabaselabel", labelId, null, null, false, baseQueryOptions);
	}

	public DatabaseLabelInfo getLatestDatabaseLabelVersion(String labelId, ApplicationLocationParams locationParams, BaseQueryOptions queryOptions) {
		return getLatestVersion(locationParams, "applicationdatabaselabel", labelId, null, null, false, queryOptions);
	}

	public DatabaseLabelInfo getDatabaseLabelVersion(String labelId, String sessionId) {
		return getVersion("applicationdatabaselabel", labelId, sessionId);
	}

	public StorageClass getStorageClassVersion(String storageClassId, String sessionId) {
		return getVersion("applicationstorageclass", storageClassId, sessionId);
	}
	
	/**
	 * Reads the storage classes of one parent; no protection or masked filter is added.
	 */
	public List<StorageClass> getStorageClasses(String parentPk, Filters filters, Boolean maskedonly, boolean fromHLO) {
		List<JsonFilterWithOp> ops = new ArrayList<JsonFilterWithOp>();
		ops.add(new JsonFilterWithOp("parentPk", "=", parentPk));
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops)));
		return getApplicationObjects("storageclass", params, fromHLO);
	}
	
	/**
	 * Single storage-class read with the same masked check as getInstance.
	 */
	public StorageClass getStorageClass(String storageClassId, Boolean maskedonly, boolean fromHLO) {
		StorageClass storageClass = (StorageClass) getObject("storageclass", storageClassId, fromHLO);
		if (storageClass == null) {
			throw new XSBResourceNotFound();
		}
		if(!fromHLO && maskedonly != null && (storageClass.getProtectionInfo() == null || maskedonly != storageClass.getProtectionInfo().isMasked()))  {
			throw new XSBResourceNotFound();
    	}
		return storageClass;
	}
	
	/**
	 * "storageclass" goes through getVersionsByFilter's getObjectType call and becomes
	 * "applicationstorageclass". This is the same collection that getStorageClassVersion names
	 * directly.
	 */
	public StorageClass getLatestStorageClassVersion(String storageClassId, ApplicationLocationParams locationParams, BaseQueryOptions queryOptions) {
		return getLatestVersion(locationParams, "storageclass", storageClassId, null, null, false, queryOptions);
	}

	/**
	 * Reads from the "storagesnapshot" type on the non-HLO path with the caller's filters plus
	 * flags = 0.
	 */
	public <T extends DTOProviderBase> List<T> getAllSnapshotCopies(List<JsonFilterWithOp> filters) {
		List<JsonFilterWithOp> filterWithOps = new ArrayList<JsonFilterWithOp>();
		// Copies the caller's filters into a new list first, so adding the flags filter does not
		// change the caller's list.
		filterWithOps.addAll(filters);
	    Map<String, String> params = new HashMap<String, String>();
		filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
	    params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));
	    return getObjects(new SupportedObject("storagesnapshot"), params, false);
	}
}
