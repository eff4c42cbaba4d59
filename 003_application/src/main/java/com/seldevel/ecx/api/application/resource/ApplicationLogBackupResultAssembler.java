package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.domain.ApplicationServerNotExistException;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupStatus;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationLogBackupResultAssembler {

	@Autowired
	private ApplicationDataProvider dataProvider;
	@Autowired
	private Authorize authorize;
	
	@Autowired 
	private DatabaseResourceAssembler databaseResourceAssembler;
	
	@Autowired
	private AuthService authService;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	/**
	 * @param preferenceServiceFactory the preferenceServiceFactory to set
	 */
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	
	private static final Logger logger = LoggerFactory.getLogger(ApplicationLogBackupResultAssembler.class);


	public ApplicationLogBackupResultResources getLogBackupResultResources(String appType, Filters filters,
			Sorters sorters, Embed embed, Map<String, Object> requestParams, String copyType) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		FilterCriteria.CollectionCriteria criteria = null;
		if(copyType!=null) {
			// copyType must name a CollectionCriteria constant. A null copyType falls back to
			// BASEONLY.
			criteria = FilterCriteria.CollectionCriteria.getEnum(copyType);
		}else {
			criteria = FilterCriteria.CollectionCriteria.BASEONLY;
		}
		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
		// The appType filter is appended to the caller's filters. Paging comes from the request
		// parameters.
		List<LogBackupStatus> result = dataProvider.getApplicationProviderRecovery().getProvider().query(new LogBackupStatus(), getAdjustedFilterOp(appType, filters), null, queryOptions.getPageStartIndex(), queryOptions.getPageSize(), criteria.name());
		List<ApplicationLogBackupResultResource> resultList=new ArrayList<>();
		for (LogBackupStatus item : result) {
			ApplicationLogBackupResultResource dResource;
			try {
				dResource = toResource(item, appType , fromParam);
				resultList.add(dResource);
			} catch (ApplicationServerNotExistException e) {
				//do nothing here
			}
		}

		CollectionResource<ApplicationLogBackupResultResource> collResult = new CollectionResource<ApplicationLogBackupResultResource>();
		collResult.setElements(resultList);
		BaseResourceLinks links = new BaseResourceLinks();
		// The collection self link is built as <controller>/{appType}/logbackupstatus.
		Link self = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(appType).slash("logbackupstatus").withSelfRel();
		links.setSelf(self);
		CollectionResource<ApplicationLogBackupResultResource> cRes = ResourceUtility.buildCollectionResource(resultList, links, queryOptions, ApplicationController.class);
		ApplicationLogBackupResultResources output = new ApplicationLogBackupResultResources(cRes);
		return output;	
	}

	private ApplicationLogBackupResultResource toResource(LogBackupStatus status, String appType, String fromParam) {
		// A null status yields null rather than a resource.
		if(status !=null ) {
			ApplicationLogBackupResultResource res = new ApplicationLogBackupResultResource();
			res.copyContentsFromCatalog(status);
			BaseResourceLinks links = new BaseResourceLinks();
			Link self = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(appType).slash("logbackupstatus").withSelfRel();
			links.setSelf(self);
			res.setLinks(links);
			return res;
		}
		return null;
	}

	private String getAdjustedFilterOp(String appType, Filters filters) {
		List<JsonFilterWithOp> ops = new ArrayList<>();
		// A null appType adds no filter, so only the caller's filters apply.
		if (appType != null) {
			JsonFilterWithOp f = new JsonFilterWithOp("appType", "=", appType);
			ops.add(f);
		}
		return JsonFilterWithOp.toString(ApplicationUtil.appendFilters(filters, ops));
	}

	/**
	 * 	This method gets the database for each resource id and collects the windows
	 * 	between the incoming startTime & endTime that are covered by log backups
	 * 
	 *  @param appType      type
	 *	@param resourceType : type of call(database,databasegroup,resourceId)   
	 *  @param logBackupRequest 				
	 */	
	public ApplicationLogBackupAvailabilityResource getLogBackupAvailabilityResource(String appType,
			String resourceType, Map<String, Object> requestParams,
			ApplicationLogBackupAvailabilityRequest logBackupRequest) {

		ApplicationLogBackupAvailabilityResource resource = new ApplicationLogBackupAvailabilityResource(resourceType);

		//Loop logbackup array to get logBackupTime
		for (String resourceId:logBackupRequest.getResourceIds()) {

			// The database lookup runs before the preference check, so an unknown database fails
			// the request even when validation is skipped.
			ApplicationDatabaseResource db = getDatabase(appType, resourceId);
			String providerNodeId=db.getProviderNodeId();
			// Both times are parsed from strings. A non-numeric value throws NumberFormatException
			// and ends the whole request.
			Long requestStartTime = Long.valueOf(logBackupRequest.getStartTime());
			Long requestEndTime = Long.valueOf(logBackupRequest.getEndTime());
			
			// if preference is skip-logbackup-validation = true then just add given start and end time to available window
			if(isDisableLogbackupValidation()) {
				logger.info("Skip logbackup validation, given preference option");
				List<Map<String,Long>> logBackupTimesAll = new ArrayList<>();
				Map<String,Long> logBackupTime = new HashMap<>();
				addLogflushWindow(requestStartTime, requestEndTime, logBackupTime, logBackupTimesAll);
				resource.addBackupTime(resourceId, logBackupTimesAll);
				continue;
			}
			// The second path segment has the form TYPE:id. For "/DBGROUP:42/..." split("/")[1] is
			// "DBGROUP:42" and split(":")[1] is "42". Only a DBGROUP prefix switches to the group
			// queries, with instanceId left null.
			String instanceId=db.getMetadataPath().split("/")[1].split(":")[1];
			String groupId=null;
			if(db.getMetadataPath().startsWith("/DBGROUP:")) {
				groupId=db.getMetadataPath().split("/")[1].split(":")[1];
				instanceId=null;
			}
			String dbId=db.getId();
			List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
			List<ApplicationLogBackupResultResource> logBackupResult = new ArrayList<ApplicationLogBackupResultResource>();
			String siteId = null;
			Long backupBeforeTime=null;
			Long backupAfterTime=null;

			List<Map<String,Long>> logBackupTimesAll = new ArrayList<>();
			Map<String,Long> logBackupTime = new HashMap<>();
			BigInteger recoveryTransactionId = null;

			//Use the requested location as the site, if one is given
			if(logBackupRequest.getLocation() != null) {
				siteId=logBackupRequest.getLocation().getId();
			}
			// Get the latest backup taken at or before the requested start time
			Long availableBackupStartTime = (instanceId != null) 
					? getAvailableBackupStartTime(appType, instanceId, dbId, logBackupRequest, requestParams)
							               :getAvailableBackupStartTimeOfGroup(appType, groupId, dbId, logBackupRequest, requestParams);
					
			// This is the first completed log backup at or after the requested end. When there is
			// none, the requested end time is used so the range queries below still have an upper
			// bound.
			Long availableLogBackupEndTime = getAvailableLogBackupEndTime(appType, resourceId, logBackupRequest, requestParams);
			if(availableLogBackupEndTime==null)
			{
				availableLogBackupEndTime=requestEndTime;
			}
			// With no version at or before the requested start, both lists stay empty and this
			// resource gets an empty window list.
			if(availableBackupStartTime!=null && availableLogBackupEndTime!=null) {
				//get the applicationDatabaseresource which contains the version of the backup
				resources = (instanceId != null) 
						? getApplicationDatabaseBackupResource(appType, instanceId, dbId, siteId, 
								String.valueOf(availableBackupStartTime), String.valueOf(availableLogBackupEndTime), requestParams)
								:getApplicationDatabaseBackupResourceOfGroup(appType,groupId,dbId,siteId,String.valueOf(availableBackupStartTime),String.valueOf(availableLogBackupEndTime), requestParams);
				//get the logBackupResult for a range of time
				logBackupResult = getApplicationLogBackupResult(appType, resourceId, String.valueOf(availableBackupStartTime), 
						String.valueOf(availableLogBackupEndTime), requestParams);

			}
			if (resources.size() > 0 && logBackupResult.size() > 0) {
				//To get the earliest backup and the corresponding logs.
				DatabaseCatalogResource catalogResourceLastData = null ;
				for (BaseResourceSupport dbResource : resources) {
					DatabaseCatalogResource catalogResource = (DatabaseCatalogResource) dbResource;
					catalogResourceLastData=catalogResource;
					Long backupTime = catalogResource.getProtectionTime();
					if(backupBeforeTime==null)
						backupBeforeTime = backupTime;
					if(backupBeforeTime != null)
						backupAfterTime = backupTime;
					// Check for log backups for the previous database backup and this database backup
					if(catalogResourceLastData!= null && 
							catalogResourceLastData.getDestinationLogVolumePk()!=null && 	
							backupBeforeTime!=backupAfterTime) {
						//check the log backups between the two database backups
						boolean canAddLogBackup = hasLogBackupTimes(requestStartTime, recoveryTransactionId, backupBeforeTime, backupAfterTime, 
																	resourceId, providerNodeId, logBackupResult, logBackupTime);
						if(canAddLogBackup) {
							addLogBackupTimes(logBackupTimesAll, logBackupTime, requestStartTime, requestEndTime);
							// A fresh map is used after a window is added, because the list keeps
							// a reference to the old one and later puts would change a window
							// already reported.
							logBackupTime = new HashMap<>();
						}
					}

					// Create new recoveryTransactionId from the database version's.
					if(catalogResource.getProtectionInfo() != null) {
						// This is updated after the window ending at this version has been
						// checked. The next window's log backups are then validated against this
						// version's id, so moving it above the check shifts every window by one
						// version. Values must be decimal strings, or BigInteger throws
						// NumberFormatException.
						recoveryTransactionId = new BigInteger(catalogResource.getProtectionInfo().getRecoveryTransactionId(),10); 
					}

					// Set startBackupTime time to end backup time, to search for logbackups between the two db backups
					backupBeforeTime=backupAfterTime;				
				} // end for(BaseResourceSupport dbResource : resources)

				// Check for final increment. 
				if(catalogResourceLastData!= null && 
						catalogResourceLastData.getDestinationLogVolumePk()!=null) {	
					// Search for Logbackup
					boolean canAddLogBackup = hasLogBackupTimes(requestStartTime, recoveryTransactionId, backupBeforeTime, 0L, 
																resourceId, providerNodeId, logBackupResult, logBackupTime);
					if(canAddLogBackup) {
						addLogBackupTimes(logBackupTimesAll, logBackupTime, requestStartTime, requestEndTime);
					}
				}
				//Check for start window and end window and truncate 
				truncateStartWindowEndWindow(requestStartTime,requestEndTime,logBackupTimesAll);
				//add log flush window between last logbackup endtime and requested starttime
				if (logBackupTime != null && logBackupTime.containsKey("endTime") 
						&& (requestStartTime >= logBackupTime.get("endTime"))) {
					addLogflushWindow(logBackupTime.get("endTime"), requestStartTime, logBackupTime, logBackupTimesAll);
					logBackupTime=new HashMap<>();
				} // end if (logBackupTime!=null)

			} // end if (resources.size() > 0)
			else {
				// resources is non-empty only when availableBackupStartTime was non-null, so the
				// comparison is reached only then and the unboxing has a value.
				if(resources.size() > 0 && logBackupResult.size() == 0
						&& requestStartTime >= availableBackupStartTime) {
					// Versions are sorted ascending from availableBackupStartTime, so get(0) is
					// the version found at or before the requested start.
					DatabaseCatalogResource catalogResourceLastData = (DatabaseCatalogResource) resources.get(0);
					if (catalogResourceLastData!= null && 
							catalogResourceLastData.getDestinationLogVolumePk()!=null) {
						//add window between available backup start time and request start time
						addLogflushWindow(availableBackupStartTime, requestStartTime, logBackupTime, logBackupTimesAll);
						logBackupTime=new HashMap<>();
					}
				}
			}

			resource.addBackupTime(resourceId, logBackupTimesAll);
		} // end for(String resourceId:resourceIds)

		return resource;

	} // end of  getLogBackupAvailabilityResource(String appType,

	/**
	 * This method will get the ApplicationLogBackupResultResource for the given input.
	 * @param appType
	 * @param resourceId
	 * @param startTime
	 * @param endTime
	 * @param requestParams
	 * @return
	 */
	private List<ApplicationLogBackupResultResource> getApplicationLogBackupResult(String appType,
			String resourceId, String startTime, String endTime, Map<String, Object> requestParams){

		ApplicationLogBackupResultResources results = null;
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		//framing the filter and sorting
		// all completed logs between the given start time and end time
		filterWithOps.add(new FilterWithOp("time", ">=", startTime));
		filterWithOps.add(new FilterWithOp("time", "<=", endTime));
		filterWithOps.add(new FilterWithOp("pk", "=", resourceId));
		filterWithOps.add(new FilterWithOp("status", "=", "completed"));


		Filters filters = new Filters(filterWithOps.toArray(new FilterWithOp[filterWithOps.size()]));
		//sort by time ascending to order it properly
		Sorter[] sorter = new Sorter[1];
		sorter[0] = new Sorter();
		sorter[0].setProperty("time");
		sorter[0].setDirection("ASC"); 

		Sorters sorters = new Sorters(sorter);

		// VERSIONONLY sets the collection criteria, in place of the BASEONLY default used when
		// copyType is null.
		results = getLogBackupResultResources(appType, filters, sorters, null, requestParams, "VERSIONONLY");

		List<ApplicationLogBackupResultResource> backups = results.getElements();
		return backups;
	}



	/**
	 * Check for Log Backups existing between backups
	 * @param requestStartTime		For Seek value
	 * @param recoveryTransactionId	For Seek value
	 * @param startTime				Start Time
	 * @param endTime				End Time
	 * @param resourceId			For Filter
	 * @param providerNodeId		For MetaData
	 * @param logBackupResult		From getApplicationLogBackupResult()
	 * @param logBackupTime			Build logBackupTime MAP. <startTime,endTime>. units in Milliseconds.
	 * @return returns true if a log backup window was recorded in logBackupTime, otherwise false.
	 */
	private boolean hasLogBackupTimes(Long requestStartTime, BigInteger recoveryTransactionId, Long startTime, Long endTime,
			String resourceId, String providerNodeId, 
			List<ApplicationLogBackupResultResource> logBackupResult,
			Map<String,Long> logBackupTime) 
	{
		String prevStartTransactionId = null, prevEndTransactionId = null;
		Long logBackupEndTime = null;
		// Only the first log backup that carries both transaction ids is checked against
		// recoveryTransactionId. After that, continuity comes from comparing each start id with
		// the previous end id.
		Boolean checkValidTransaction = true;//Check range of transaction id only for first backup


		List<ApplicationLogBackupResultResource> logBackups =
				logBackupResult.stream()
				.filter(p -> p.getTime() >= startTime && (endTime == 0 || p.getTime() <= endTime))
				.sorted((p1,p2)->p1.getTime().compareTo(p2.getTime()))
				.collect(Collectors.toList());
		for (ApplicationLogBackupResultResource logBackup : logBackups) {
			//For each logbackup, we will get meta data.
			Map<String, Object> appMetadata = (Map) logBackup.getAppMetadata();
			//Create new MetaData object for current backup
			String currStartTransactionId = null ,currEndTransactionId = null;
			if(appMetadata != null) {
				if (appMetadata.containsKey(providerNodeId)) {
					BackupMetaData.MetaData metadata = (BackupMetaData.MetaData)appMetadata.get(providerNodeId);
					if(metadata != null) {
						Map<String,String> backupMetaData = (Map<String,String>)metadata.getMetadata();
						// Transaction ids are read from the entry for the database's provider node
						// first.
						if(backupMetaData != null) {
							currStartTransactionId = backupMetaData.get("startTransactionId");
							currEndTransactionId = backupMetaData.get("endTransactionId");
						}
					}
					// If the provider node's entry has no ids, the first other node whose metadata
					// holds a map is used instead.
					if(currStartTransactionId == null && currEndTransactionId == null) {
						for(String nodeId:appMetadata.keySet()) {
							if (nodeId != null && !nodeId.equalsIgnoreCase(providerNodeId)) {
								BackupMetaData.MetaData currentMetadata = (BackupMetaData.MetaData)appMetadata.get(nodeId);
								if(currentMetadata == null) continue;
								Map<String,String> backupMetaData = (Map<String,String>)currentMetadata.getMetadata();
								if(backupMetaData == null) continue;
								currStartTransactionId = backupMetaData.get("startTransactionId");
								currEndTransactionId = backupMetaData.get("endTransactionId");
								break;
							}
						}
					}
				}
				else if (appMetadata.containsKey("startTransactionId") 
						&& appMetadata.containsKey("endTransactionId")) {
					currStartTransactionId = ((String)appMetadata.get("startTransactionId"));
					currEndTransactionId = ((String)appMetadata.get("endTransactionId"));
				}
			}
			// A log backup without both ids skips validation but still takes part in the gap check
			// and moves logBackupEndTime.
			if(checkValidTransaction && currStartTransactionId != null && currEndTransactionId != null) {
				BigInteger bigIntcurrStartTransactionId = new BigInteger(currStartTransactionId, 10); 
				BigInteger bigIntcurrEndTransactionId = new BigInteger(currEndTransactionId, 10);
				
				// recoveryTransactionId must lie in [start, end] inclusive of this log backup. If
				// it is above the end, this log backup predates the version and is skipped. If it
				// is below the start, the chain cannot be replayed from this version, so no window
				// is recorded.
				if( !isValidTransaction(recoveryTransactionId,bigIntcurrStartTransactionId,bigIntcurrEndTransactionId)) {
					if(isDatabaseLaterThanLogbackup(recoveryTransactionId,bigIntcurrStartTransactionId,bigIntcurrEndTransactionId)) {
						continue;
					}else {
						return false;
					}
				}
				// The window start is the database backup time, not the log backup time, and it is
				// set only once. Later log backups in the same chain extend only endTime.
				if (logBackupTime.get("startTime") == null) {
					logBackupTime.put("startTime",startTime);
				}
				checkValidTransaction = false;
			}
			//If the starting transaction id from this backup
			//does not match with the endTransaction from last backup
			//then there was a gap. So return true here. Else continue.
			if(prevStartTransactionId != null && prevEndTransactionId != null 
					&& !prevEndTransactionId.equals(currStartTransactionId)) {
				logBackupTime.put("endTime",logBackupEndTime);
				return true;
			}
			logBackupEndTime = logBackup.getTime();
			prevStartTransactionId = currStartTransactionId;
			prevEndTransactionId = currEndTransactionId;
		}
		// Reaching the end without a gap closes the window at the last log backup seen in range.
		if(logBackupEndTime != null) {
			logBackupTime.put("endTime", logBackupEndTime);
		}
		//if logbackup found previously
		//here there is no greatest logbackup endTime for the first window(except all DBinc have logbackup result empty)
		//so for time being picking any of logbackup endTime in this window
		if(endTime == 0 && logBackupTime.get("startTime") != null) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param appType       type
	 * @param instanceId    instance id
	 * @param dbId        database id
	 * @param logBackupRequest   input request for availability
	 * @param requestParams  request params
	 * @return
	 */
	private Long getAvailableBackupStartTime(String appType, String instanceId,String dbId,
			ApplicationLogBackupAvailabilityRequest logBackupRequest, Map<String, Object> requestParams) {

		Long availableBackupStartTime = null;
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		//framing the filter and sorting
		filterWithOps.add(new FilterWithOp("protectionInfo.protectionTime", "<=", logBackupRequest.getStartTime()));
		if(logBackupRequest.getLocation() != null) {
			filterWithOps.add(new FilterWithOp("siteId", "=", logBackupRequest.getLocation().getId()));
		}

		Filters filters = new Filters(filterWithOps.toArray(new FilterWithOp[filterWithOps.size()]));
		Sorter[] sorter = new Sorter[1];
		sorter[0] = new Sorter();
		sorter[0].setProperty("protectionInfo.protectionTime");
		sorter[0].setDirection("DESC"); 
		// With descending order, the first element is the latest version at or before the
		// requested start.
		Sorters sorters = new Sorters(sorter);

		ApplicationVersionsResource dbVersion = getDatabaseVersions(appType, instanceId,dbId, false, false, false, filters, sorters, null, requestParams);

		List<BaseResourceSupport> resources = dbVersion.getElements();
		if(resources.size() > 0) {
			DatabaseCatalogResource catalogResource = (DatabaseCatalogResource) resources.get(0);
			availableBackupStartTime = catalogResource.getProtectionTime();

		}
		return availableBackupStartTime;

	} // end of  getAvailableBackupStartTime(String appType, String instanceId,String dbId,

	/**
	 * 
	 * @param appType       type
	 * @param groupId    groupId id
	 * @param dbId        database id
	 * @param logBackupRequest   input request for availability
	 * @param requestParams  request params
	 * @return
	 */
	private Long getAvailableBackupStartTimeOfGroup(String appType, String  groupId ,String dbId,
			ApplicationLogBackupAvailabilityRequest logBackupRequest, Map<String, Object> requestParams) {

		Long availableBackupStartTime = null;
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		//framing the filter and sorting
		filterWithOps.add(new FilterWithOp("protectionInfo.protectionTime", "<=", logBackupRequest.getStartTime()));
		if(logBackupRequest.getLocation() != null) {
			filterWithOps.add(new FilterWithOp("siteId", "=", logBackupRequest.getLocation().getId()));
		}

		Filters filters = new Filters(filterWithOps.toArray(new FilterWithOp[filterWithOps.size()]));
		Sorter[] sorter = new Sorter[1];
		sorter[0] = new Sorter();
		sorter[0].setProperty("protectionInfo.protectionTime");
		sorter[0].setDirection("DESC"); 
		Sorters sorters = new Sorters(sorter);

		ApplicationVersionsResource dbVersion = getDatabaseOfGroupVersions(appType, groupId,dbId, false, false, false, filters, sorters, null, requestParams);

		List<BaseResourceSupport> resources = dbVersion.getElements();
		if(resources.size() > 0) {
			DatabaseCatalogResource catalogResource = (DatabaseCatalogResource) resources.get(0);
			availableBackupStartTime = catalogResource.getProtectionTime();

		}
		return availableBackupStartTime;

	} // end of  getAvailableBackupStartTimeOfGroup(String appType, String groupId,String dbId,



	/**
	 * 
	 * @param appType       type
	 * @param resourceId         resource id
	 * @param logBackupRequest   input request for availability
	 * @param requestParams  request params
	 * @return
	 */
	private Long getAvailableLogBackupEndTime(String appType, String resourceId,
			ApplicationLogBackupAvailabilityRequest logBackupRequest, Map<String, Object> requestParams) {

		ApplicationLogBackupResultResources results = null;
		Long availableLogBackupEndTime = null;

		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		//framing the filter and sorting
		filterWithOps.add(new FilterWithOp("time", ">=", logBackupRequest.getEndTime()));
		filterWithOps.add(new FilterWithOp("pk", "=", resourceId));
		filterWithOps.add(new FilterWithOp("status", "=", "completed"));

		Filters filters = new Filters(filterWithOps.toArray(new FilterWithOp[filterWithOps.size()]));

		//sort by time ascending to order it properly
		Sorter[] sorter = new Sorter[1];
		sorter[0] = new Sorter();
		sorter[0].setProperty("time");
		// With ascending order, the first element is the earliest completed log backup at or after
		// the requested end.
		sorter[0].setDirection("ASC"); 

		Sorters sorters = new Sorters(sorter);
		results = getLogBackupResultResources(appType, filters, sorters, null, requestParams, "VERSIONONLY");

		List<ApplicationLogBackupResultResource> backups = results.getElements();
		if(backups.size() > 0) {
			ApplicationLogBackupResultResource logBackup = backups.get(0);
			availableLogBackupEndTime=logBackup.getTime();

		}
		return availableLogBackupEndTime;

	} // end of getAvailableLogBackupEndTime(String appType, String resourceId,


	/**
	 * Get getDatabase version resource from catalog.
	 * 
	 * @param appType           type
	 * @param instanceId        instance Id
	 * @param databaseId        database Id
	 * @param maskedonly           expand flag
	 * @param embedCopies          embed copy flag
	 * @param omitIfNoCopies       omit copy
	 * @param filters              filter criteria
	 * @param sorters              sort criteria
	 * @param embed                Embed info
	 * @param requestParams        request Params
	 * @return
	 */
	private ApplicationVersionsResource getDatabaseVersions(String appType, String instanceId, String databaseId,
			boolean maskedonly, boolean embedCopies, boolean omitIfNoCopies, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {

		ApplicationUtil.checkApplicationType(appType, "instance", instanceId, false, dataProvider);		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// The native admin session is deleted in finally, so each login is paired with a delete
		// even when the assembler throws.
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();

		try {
			ApplicationVersionsResource resource = databaseResourceAssembler.toVersionsResource(sessionId.getID(), WebMvcLinkBuilder.linkTo(ApplicationController.class),
					appType, instanceId, databaseId, maskedonly , embedCopies, omitIfNoCopies, queryOptions);
			return resource;
		} finally {
			authService.deleteSession(sessionId);
		}
	} 

	private ApplicationVersionsResource getDatabaseOfGroupVersions(String appType, String groupId, String databaseId,
			boolean maskedonly, boolean embedCopies, boolean omitIfNoCopies, Filters filters, Sorters sorters, Embed embed, Map<String, Object> requestParams) {

		ApplicationUtil.checkApplicationType(appType, "databasegroup", groupId, false, dataProvider);		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// The group lookup follows the same login and delete pairing as the instance lookup.
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();

		try {
			ApplicationVersionsResource resource = databaseResourceAssembler.toVersionsResourceFromGroup(sessionId.getID(),WebMvcLinkBuilder.linkTo(ApplicationController.class),
					appType, groupId, databaseId, maskedonly , embedCopies, omitIfNoCopies, queryOptions);
			return resource;
		} finally {
			authService.deleteSession(sessionId);
		}
	} 

	/**
	 * 
	 * @param appType    type
	 * @param databaseId  database Id
	 * @return
	 */
	private	ApplicationDatabaseResource getDatabase(String appType,String databaseId) {
		
		 
		// The application type is checked first, so a mismatched database fails before the
		// assembler is called.
		ApplicationUtil.checkApplicationType(appType, "database", databaseId, false, dataProvider);
		ApplicationDatabaseResource resource = databaseResourceAssembler.toTimeZeroResource(null,databaseId);
		return resource;
	}

	/**
	 * 
	 * @param appType    type
	 * @param dbId    database Id
	 * @param siteId   site Id
	 * @param endTime    availLogBackupTime
	 * @param startTime  availbackupTime
	 * @param requestParams   request params
	 * @return
	 */
	private List<BaseResourceSupport> getApplicationDatabaseBackupResource(String appType, String instanceId, String dbId, String siteId,
			String startTime, String endTime, Map<String, Object> requestParams) {

		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();

		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		//framing the filter and sorting
		// all database backups between the given start time and end time
		filterWithOps.add(new FilterWithOp("protectionInfo.protectionTime", ">=", startTime));
		filterWithOps.add(new FilterWithOp("protectionInfo.protectionTime", "<=", endTime));
		filterWithOps.add(new FilterWithOp("siteId", "=", siteId));

		Filters filters = new Filters(filterWithOps.toArray(new FilterWithOp[filterWithOps.size()]));
		Sorter[] sorter = new Sorter[1];
		sorter[0] = new Sorter();
		sorter[0].setProperty("protectionInfo.protectionTime");
		sorter[0].setDirection("ASC"); 
		Sorters sorters = new Sorters(sorter);

		resources = getDatabaseVersions(appType, instanceId, dbId, false, false, false, filters, sorters, null, requestParams).getElements();

		return resources;
	}

	private List<BaseResourceSupport> getApplicationDatabaseBackupResourceOfGroup(String appType, String  groupId, String dbId, String siteId,
			String startTime, String endTime, Map<String, Object> requestParams) {

		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();

		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		//framing the filter and sorting
		// all database backups between the given start time and end time
		filterWithOps.add(new FilterWithOp("protectionInfo.protectionTime", ">=", startTime));
		filterWithOps.add(new FilterWithOp("protectionInfo.protectionTime", "<=", endTime));
		filterWithOps.add(new FilterWithOp("siteId", "=", siteId));

		Filters filters = new Filters(filterWithOps.toArray(new FilterWithOp[filterWithOps.size()]));
		Sorter[] sorter = new Sorter[1];
		sorter[0] = new Sorter();
		sorter[0].setProperty("protectionInfo.protectionTime");
		sorter[0].setDirection("ASC"); 
		Sorters sorters = new Sorters(sorter);

		resources = getDatabaseOfGroupVersions(appType, groupId, dbId, false, false, false, filters, sorters, null, requestParams).getElements();

		return resources;
	}

	/**
	 * 
	 * @param requestStartTime
	 * @param requestEndTime
	 * @param logBackupTimesAll
	 */
	private void truncateStartWindowEndWindow(Long requestStartTime, Long requestEndTime,
			List<Map<String, Long>> logBackupTimesAll) {
		for (Map<String, Long> logBackup : logBackupTimesAll) {
			if(( logBackup.get("startTime") < requestStartTime) ||
					(logBackup.get("startTime") > requestEndTime))
			{
				logBackup.put("startTime", requestStartTime);
			}
			if((logBackup.get("endTime") < requestStartTime) ||
					(logBackup.get("endTime") > requestEndTime))
			{
				logBackup.put("endTime", requestEndTime);
			}
		}
		
	}
	/**
	 * compare for valid transaction
	 * @param recoveryTransactionId
	 * @param startTransactionId
	 * @param endTransactionId
	 * @return
	 */
	private boolean isValidTransaction(BigInteger recoveryTransactionId, BigInteger startTransactionId,
			BigInteger endTransactionId) {
		// The range is inclusive at both ends. Recovery id 150 is valid for log backup ids
		// 100..200, and so is 100 or 200.
		return (recoveryTransactionId.compareTo(startTransactionId)>=0 && recoveryTransactionId.compareTo(endTransactionId)<=0)?true:false;
	}
	private boolean isDatabaseLaterThanLogbackup(BigInteger recoveryTransactionId,BigInteger startTransactionId,
			BigInteger endTransactionId) {
		// True only when the recovery id is strictly above the log backup's end id, meaning the
		// log backup is entirely older than the version.
		return (recoveryTransactionId.compareTo(endTransactionId)>0)?true:false;	
	}

	private void addLogBackupTimes(List<Map<String, Long>> logBackupTimesAll, Map<String, Long> logBackupTime,
			Long requestStartTime, Long requestEndTime) {

		if(logBackupTime == null ||requestStartTime == null || requestEndTime == null) {
			return;
		}
		// if logbackup is older than requested start time then no need to add this window
		if(logBackupTime.get("startTime") < requestStartTime &&
				logBackupTime.get("endTime") < requestStartTime) {
			return;
		}
		logBackupTimesAll.add(logBackupTime);		
	}
	private void addLogflushWindow(Long startTime, Long endTime, Map<String, Long> logBackupTime, List<Map<String, Long>> logBackupTimesAll) {
		// The replacement map is local, so the caller's variable still holds null. The new window
		// is reachable only through logBackupTimesAll.
		if(logBackupTime == null) {
			logBackupTime = new HashMap<String,Long>();
		}
		logBackupTime.put("startTime", startTime);
		logBackupTime.put("endTime", endTime);
		logBackupTimesAll.add(logBackupTime);	

	}
	/**
	 * This method will get the skip logbackup validation option from preference. 
	 * @return
	 */
	private boolean isDisableLogbackupValidation() {
		Boolean isDisableValidationPrefValue = (Boolean) (preferenceServiceFactory.getService())
				.getValue("pref.api.application.resource.isSkipLogbackupValidation");
		// An unset preference counts as false, so validation runs by default.
		boolean isDisableValidation = (isDisableValidationPrefValue == null) ? false : isDisableValidationPrefValue;

		return isDisableValidation;
	}

}
