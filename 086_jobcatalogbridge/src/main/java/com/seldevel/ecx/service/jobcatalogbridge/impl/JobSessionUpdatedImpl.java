/*
 * Derives backup retention and sub-policy type for job sessions and writes them back through the
 * job-session DAO, and handles the forcebaseresources option of hypervisor and application
 * policies. The read path takes the first storage-workflow id from a session's policy snapshot,
 * loads that storage profile, and converts its spec into SlaPolicyInfo. getMatchingSubPolicyType
 * then picks the sub-policy that gives the type, source and WORM flag, and getMatchingSubPolicy
 * picks the one that gives the retention. Retention comes from the sub-policy spec or, for
 * WORM-protected offload targets, from a REST call. The batch updates also set hasCatalog from
 * StorageCatalogSnapshot records in the recovery catalog. checkPolicySpec resolves resource names
 * to catalog keys, marks VADP metadata or database protection info in that catalog, rereads it to
 * confirm the marks, and returns the spec with the option blanked. Each method that reads policy
 * opens a native admin session and deletes it in a finally block.
 */
package com.seldevel.ecx.service.jobcatalogbridge.impl;

import com.seldevel.ecx.service.jobcatalogbridge.JobSessionUpdater;
import com.seldevel.ecx.service.jobcatalogbridge.domain.PolicySnapshot;
import com.seldevel.ecx.service.jobcatalogbridge.domain.SlaInfo;
import com.seldevel.ecx.service.jobcatalogbridge.domain.SlaPolicyInfo;
import com.seldevel.ecx.service.jobcatalogbridge.domain.SlaSubPolicy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.association.ResourceRelationship;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageProfileDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDAOException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBSnapshotRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.QueryIterator;
import com.syncsort.dp.xsb.persistence.dto.RetentionInfo;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * No method other than the two setters writes a field. All non-constant state is the injected
 * collaborators, so calls share only those beans.
 */
@Component
public class JobSessionUpdatedImpl implements JobSessionUpdater{
	private final static Logger logger = LoggerFactory.getLogger(JobSessionUpdatedImpl.class);
	/**
	 * Keys and values matched against policy specs, catalog records and session parameters. Map
	 * keys are matched exactly, while sub-policy types and retention units are compared with
	 * equalsIgnoreCase.
	 */
	private final static String PK = "pk";
	private final static String HYPERVISOR = "hypervisor";
	private final static String APPLICATION = "APPLICATION";
	private final static String NAME = "name";
	private final static String JOB_ID = "jobId";
	private final static String JOB_RECOVERY = "recovery";
	private final static String JOB_SESSIONID = "sessionId";
	private final static String JOB_STORAGECATALOGSNAPSHOT = "StorageCatalogSnapshot";
	private final static String JOB_HYPERVISORVADPBACKUPINFO = "HypervisorVADPBackupInfo";
	private final static String JOB_HYPERVISORVIRTUALMACHINEDTO = "HypervisorVirtualMachineDTO";
	private final static String JOB_DATABASEINFO = "DatabaseInfo";
	private final static String JOB_PROTECTIONINFO = "protectionInfo";
	private final static String JOB_BACKUPMETADATA = "backupMetadata";
	private final static String JOB_VADPMETADATA = "vadpMetadata";
	private final static String FORCEBASE = "forceBase";
	private final static String FULLBACKUP = "fullBackup";
	private final static String VM_DISKS = "disks";
	private final static String CHANGEID = "changeId";
	/**
	 * Written into the changeId of every disk of a VM when removeVMFromVADPBackupInfo marks that
	 * VM in the job's VADP metadata.
	 */
	private final static String CHANGEID_STAR = "*";
	private final static String ACTIONNAME = "actionname";
	private final static String OPTION = "option";
	private final static String DESTINATION = "destination";
	private final static String TARGET = "target";
	private final static String HREF = "href";
	private final static String WORMPROTECTED = "wormProtected";
	/**
	 * Unit strings stored in RetentionInfo: day comes from a retention age or a cloud default
	 * retention, and count comes from numsnapshots.
	 */
	private final static String RETENTIONUNIT_DAY = "day";
	private final static String RETENTIONUNIT_COUNT = "count";
	private final static String RETENTION = "retention";
	private final static String RETENTION_AGE = "age";
	private final static String RETENTION_NUMSNAPSHOTS = "numsnapshots";
	/**
	 * The first three ids select which jobs get retention and catalog processing. Sessions of the
	 * maintenance service trigger the full sweep in doPostProcessing.
	 */
	private final static String SERVICEID_HYPERVISOR = "serviceprovider.protection.hypervisor";
	private final static String SERVICEID_APPLICATION = "serviceprovider.protection.application";
	private final static String SERVICEID_CATALOG = "serviceprovider.protection.catalog";	
	private final static String SERVICEID_MAINTENANCE = "serviceprovider.maintenance";
	private final static String PROPERTIES = "properties";
	private final static String PROTECTION_CONFIGURATION = "protectionConfiguration";
	private final static String DEFAULT_RETENTION = "defaultRetention";
	/**
	 * Only sub-policies of this type have their destination target read for WORM retention in
	 * getJobSessionRetention and hasRetentionInfo; isWormProtected reads the target for any type.
	 */
	private final static String SPPOFFLOAD = "SPPOFFLOAD";
	private final static String BACKUP = "BACKUP";
	private final static String TRIGGER = "TRIGGER";
	/**
	 * Trigger parameter keys and the spec option entries that carry force-base resource names and
	 * keys. Both option entries accept lists separated by semicolons or commas.
	 */
	private final static String SUBPOLICY_ID = "subpolicy_id";
	private final static String FORCEBASERESOURCES = "forcebaseresources";
	private final static String FORCEBASERESOURCES_PKS = "forcebaseresourcesPks";	
	private final static String SEMICOLON = ";";
	private final static String COMMA = ",";
	private final static String SNAPSHOT = "SNAPSHOT";
	private final static String CLOUD_OBJECT_STORAGE_BACKUP = "CLOUD_OBJECT_STORAGE_BACKUP";
	private final static String LOGBACKUP = "logbackup";
	
	
	@Autowired
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;
	
	@Autowired
	private SiteDAO siteDAO;
	
	@Autowired
	private JobsessionDAO jobSessionDAO;
	
	@Autowired
	private EndeavourJobDAO jobDAO;
	
	@Autowired
	private AuthService authService;
	
	/**
	 * Every catalog helper returns early, giving false, an empty list or null, when this is null,
	 * instead of querying.
	 */
	@Autowired
	private CatalogManager catalogManager;
	
	@Autowired
	private StorageProfileDAO storageProfileDAO;
	
	/**
	 * Used only by maintainJobSessionCatalogInfo to drop the relationships of a session.
	 */
	@Autowired
	private ResourceRelationship resourceRelationship;

	public AuthService getAuthService() {
		return authService;
	}

	/**
	 * Every method that opens admin sessions uses the service held here at the time of the call.
	 */
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	/**
	 * The catalog helpers test the field for null but run their queries through this getter.
	 */
	public CatalogManager getCatalogManager() {
		return catalogManager;
	}

	public void setCatalogManager(CatalogManager catalogManager) {
		this.catalogManager = catalogManager;
	}
	
	/**
	 * Resolves retention for one session. A null dto gives an empty RetentionInfo, and an
	 * exception inside the try is logged and also gives an empty one, so callers test
	 * getRetentionUnit() for null before using the value. Type, source and WORM flag come from the
	 * sub-policy chosen by getMatchingSubPolicyType, and the retention numbers come from the one
	 * chosen by getMatchingSubPolicy, which can be a different entry of the same policy.
	 */
	@Override
	public RetentionInfo getJobSessionRetention(JobsessionDTO dto) {
		RetentionInfo ret = new RetentionInfo();
		if (dto == null)
			return ret;
		
		SessionIdentifier sessionId = null;
		try {
			// In this method the admin session is passed only to getCloudRetentionInfo, but it is
			// opened before any policy lookup.
			sessionId = authService.loginAsNativeAdminUser();
			
			// Zero means the snapshot spec had no readable storage-workflow id, and the result
			// then stays empty.
			long workFlowId = getWorkFlowId(dto);
			if (workFlowId > 0) {
				// A spec that fails to convert makes getStorageWorkFlowInfo return null, which
				// skips everything below and returns an empty result.
				StorageProfileDTO profileDTO = storageProfileDAO.read(workFlowId);
    			SlaPolicyInfo policyInfo = getStorageWorkFlowInfo(profileDTO);
    			if (policyInfo != null) {
					// getMatchingSubPolicyType always returns an object, possibly with no fields
					// set, so foundSubPolicy is dereferenced below without a check.
					// getMatchingSubPolicy needs it for its source-type fallback.
					SlaSubPolicy foundSubPolicy = getMatchingSubPolicyType(policyInfo.getSubpolicy(), dto);
    				SlaSubPolicy matchingSubPolicy = getMatchingSubPolicy(policyInfo.getSubpolicy(), dto, foundSubPolicy);
		    		String uri = null;
		    		Boolean wormProtected = null;
    				if (matchingSubPolicy != null) {
		    			Map<String, Object> spec = matchingSubPolicy.getSpec();
		    			if (spec != null) {
		    				// Retention options sit either directly under spec.option or under
		    				// spec.destination.option. The destination target is read only for
		    				// SPPOFFLOAD sub-policies, so no other type reaches the cloud lookup.
		    				Map<String, Object> option = (Map<String, Object>) spec.get(OPTION);
		    				Map<String, Object> target = null;
		    				if (option == null) {
		    					Map<String, Object> dest = (Map<String, Object>) spec.get(DESTINATION);
		    					if (dest != null) {
		    						option = (Map<String, Object>) dest.get(OPTION);
		    						if (matchingSubPolicy.getType().equalsIgnoreCase(SPPOFFLOAD))
		    							target = (Map<String, Object>) dest.get(TARGET);
		    					}
		    				}
		    				if (option != null) {
		    					Map<String, Object> r = (Map<String, Object>) option.get(RETENTION);
		    					// Age wins over numsnapshots: when both are present only the age
		    					// is used, with unit day. A Double such as 30.0 is truncated with
		    					// longValue to 30. Any other value goes through toString and
		    					// parseLong, so "7" gives 7 but "7d" throws, and the catch then
		    					// returns an empty result.
		    					Object obj = (r != null) ? r.get(RETENTION_AGE) : null;
		    					if (obj == null) {
		    						obj = (r != null) ? r.get(RETENTION_NUMSNAPSHOTS) : null;
		    						if (obj != null) {
		    							ret.setRetentionUnit(RETENTIONUNIT_COUNT);
		    							if ((obj instanceof Double))
		    								ret.setRetention(((Double)obj).longValue());
		    							else 
		    								ret.setRetention(Long.parseLong(obj.toString()));
		    						} else {
		    							// With neither an age nor a count, a WORM-protected
		    							// offload target supplies the retention instead: the
		    							// default retention of the cloud endpoint, in days.
		    							if (target != null) {
			    		    				wormProtected = (Boolean) target.get(WORMPROTECTED);
			    		    				if ((wormProtected != null) && wormProtected) {
			    					    		uri = (String) target.get(HREF);
			    								RetentionInfo retention = getCloudRetentionInfo(sessionId, uri);
			    								// An empty cloud result has a null unit and leaves
			    								// ret unchanged, so the session keeps no retention.
			    								if ((retention != null) && (retention.getRetentionUnit() != null)) {
			    									ret.setRetentionUnit(retention.getRetentionUnit());
			    									ret.setRetention(retention.getRetention());
			    								}
			    				    		}
		    							}
		    						}
		    					} else {
		    						ret.setRetentionUnit(RETENTIONUNIT_DAY);
	    							if ((obj instanceof Double))
	    								ret.setRetention(((Double)obj).longValue());
	    							else 
	    								ret.setRetention(Long.parseLong(obj.toString()));
		    					}
		    					
		    				} else {
		    					// Same cloud fallback when the spec has no option block at all,
		    					// either direct or under destination.
		    					if (target != null) {
		    						wormProtected = (Boolean) target.get(WORMPROTECTED);
			    					if ((wormProtected != null) && wormProtected) {
			    						uri = (String) target.get(HREF);
										RetentionInfo retention = getCloudRetentionInfo(sessionId, uri);
										if ((retention != null) && (retention.getRetentionUnit() != null)) {
											ret.setRetentionUnit(retention.getRetentionUnit());
											ret.setRetention(retention.getRetention());
										}
		    				    	} 
		    					}
		    				}
		    			} 				
    				}
    				
    				// Type and source are recorded even when no sub-policy with retention matched,
    				// so the result can carry a sub-policy type with a null unit.
    				ret.setSubPolicyType(foundSubPolicy.getType());
    				ret.setSource(foundSubPolicy.getSource());
    				
    				logger.info("Matching subpolicy ::" + foundSubPolicy.getName() + " ::" + foundSubPolicy.getType() + " (source=" + foundSubPolicy.getSource() + ")");
    				if (uri != null)
    					logger.info("Link ::" + uri);
    				logger.info("WormProtected ::" + foundSubPolicy.isWormProtected());
    				
    				// The WORM flag comes from the type-matched sub-policy, not from the
    				// sub-policy that supplied the retention.
    				ret.setWormProtected(foundSubPolicy.isWormProtected());
    				
    				if (matchingSubPolicy != null) {
    					logger.info("Subpolicy=" + matchingSubPolicy.getName() + ", type=" + matchingSubPolicy.getType() + ", retention=" + ret.getRetention() + " " + ret.getRetentionUnit());
    				}
    			}
			}
		} catch (Exception e) {
			logger.warn("Fail to get retention information for job session " + dto.getSessionId(), e);
			// A fresh object discards any fields set before the failure, so no partially filled
			// result is returned from this catch.
			ret = new RetentionInfo();
		} finally {
			// The admin session opened above is deleted on every path, including when an exception
			// is caught.
			if (sessionId != null)
			    authService.deleteSession(sessionId);
		}
		return ret;
	}

	/**
	 * Loads the session first. getJobSession unboxes the id, so a null id throws
	 * NullPointerException, and this call is outside any try.
	 */
	@Override
	public RetentionInfo getJobSessionRetention(Long jobSessionId) {
		return getJobSessionRetention(getJobSession(jobSessionId));
	}
	
	/**
	 * Returns null unless the session belongs to the hypervisor, application or catalog service
	 * and has a job id. Any exception also gives null, including the NullPointerException raised
	 * when the DAO returns no session.
	 */
	@Override
	public String getJobSubPolicyType(Long jobSessionId) {
		String subPolicyType = null;
		try {
			JobsessionDTO jobsessionDTO = getJobSession(jobSessionId);
			if ((jobsessionDTO.getServiceId() != null) && (jobsessionDTO.getJobId() != null) && (jobsessionDTO.getServiceId().equals(SERVICEID_HYPERVISOR) 
			    || jobsessionDTO.getServiceId().equals(SERVICEID_APPLICATION) || jobsessionDTO.getServiceId().equals(SERVICEID_CATALOG))) {
					subPolicyType = getJobSubPolicyType(jobsessionDTO);
			}
		} catch (Exception e) {
		}
		
		return subPolicyType;
	}

	/**
	 * Runs the same workflow lookup as getJobSessionRetention but stops after
	 * getMatchingSubPolicyType, so the type is null when no sub-policy matched. All exceptions are
	 * swallowed and give null.
	 */
	@Override
	public String getJobSubPolicyType(JobsessionDTO dto) {
		String subPolicyType = null;
		
		if (dto == null)
			return subPolicyType;
		
		SessionIdentifier sessionId = null;
		try {
			sessionId = authService.loginAsNativeAdminUser();
			
			long workFlowId = getWorkFlowId(dto);
			if (workFlowId > 0) {
				StorageProfileDTO profileDTO = storageProfileDAO.read(workFlowId);
    			SlaPolicyInfo policyInfo = getStorageWorkFlowInfo(profileDTO);
    			if (policyInfo != null) {
					SlaSubPolicy foundSubPolicy = getMatchingSubPolicyType(policyInfo.getSubpolicy(), dto);
					subPolicyType = foundSubPolicy.getType();
    			}
			}
		} catch (Exception e) {
		} finally {
			if (sessionId != null)
			    authService.deleteSession(sessionId);
		}
		return subPolicyType;
	}
	
	/**
	 * Recomputes retention and sub-policy type for one session and persists them. Returns the
	 * record returned by the DAO, or null when nothing was written or anything failed, because
	 * every exception is swallowed.
	 */
	@Override
	public JobsessionDTO updateJobSessionRetention(Long jobSessionId) {
		SessionIdentifier sessionId = null;
		JobsessionDTO jobsession = null;
		try {
			// The getJobSessionRetention call below opens and deletes its own admin session, so
			// two sessions are open while it runs.
			sessionId = authService.loginAsNativeAdminUser();
			JobsessionDTO dto = getJobSession(jobSessionId);
			// The message is built even when debug is off, so a session without a policy snapshot
			// fails here and the method returns null.
			logger.debug("Job Session Info : " + dto.getJobName() + " " + dto.getName() + "  " + dto.getServiceId() + " " + dto.getSubType() + "  " + dto.getPolicySnapshot().getSpecStr());	
			long workFlowId = getWorkFlowId(dto);
			if (workFlowId > 0) {
				StorageProfileDTO profileDTO = storageProfileDAO.read(workFlowId);
    			SlaPolicyInfo policyInfo = getStorageWorkFlowInfo(profileDTO);
    			if (policyInfo != null) {
					SlaSubPolicy foundSubPolicy = getMatchingSubPolicyType(policyInfo.getSubpolicy(), dto);
    				// The matching sub-policy is resolved here only to decide whether to write at
    				// all. getJobSessionRetention repeats the same lookup to obtain the values.
    				SlaSubPolicy matchingSubPolicy = getMatchingSubPolicy(policyInfo.getSubpolicy(), dto,
                            foundSubPolicy);
		    		if (matchingSubPolicy != null) {
		    			JobsessionDTO upd = new JobsessionDTO();
		    			RetentionInfo ret = getJobSessionRetention(dto);
		    			// Retention is left alone when either the policy result or the stored
		    			// session is WORM protected.
		    			if (!ret.isWormProtected() && ((dto.getWormProtected() == null) || !dto.getWormProtected())) {
		    				if (ret.getRetentionUnit() != null) {
		    				   upd.updateRetentionUnit(ret.getRetentionUnit());
		    				   if ((ret.getRetention() != null)&&(ret.getRetention() > 0)) {
		    					  upd.updateRetention(ret.getRetention());
		    					  // A day retention sets an expiry only when the session has none
		    					  // yet: start plus retention days in milliseconds. Example: start
		    					  // 1,000,000,000,000 with 7 days gives 1,000,000,000,000 + 7 ×
		    					  // 86,400,000 = 1,000,604,800,000. A count retention with no
		    					  // expiry writes a null expiration instead.
		    					  if (ret.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_DAY)&&(dto.getExpiresAt() == null))
		    					      upd.updateExpirationTime(dto.getStart() + ret.getRetention()*24*60*60*1000);
		    					  else if (ret.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_COUNT)&&(dto.getExpiresAt() == null))
		    						  upd.updateExpirationTime(null);
		    				   }
		    				}
		    			}
		    			// The sub-policy type is filled only when the session has none; this
		    			// method does not overwrite an existing value.
		    			if ((dto.getSubPolicyType() == null) && (ret.getSubPolicyType() != null))
		    				upd.updateSubPolicyType(ret.getSubPolicyType());
		    			// No DAO write happens when neither a unit nor a type was found.
		    			if ((ret.getRetentionUnit() != null)||(ret.getSubPolicyType() != null))
		    			   jobsession = jobSessionDAO.updateJobsession(dto.getSessionId(), 0, upd);
		    		}
    			}
			}
		} catch (Exception e) {
		} finally {
			if (sessionId != null)
			    authService.deleteSession(sessionId);
		}
		return jobsession;
	}

	@Override
	public void updateJobSessionRetentionByStorageProfile(String storageProfileId) {
		
	}

	/**
	 * Batch form of the per-session update, covering all sessions of one job and also refreshing
	 * hasCatalog. It does nothing when a DAO or the id is missing, or when the job's service is
	 * not hypervisor, application or catalog. A non-numeric id throws NumberFormatException inside
	 * the try and is logged.
	 */
	@Override
	public void updateJobSessionRetentionByJob(String jobId) {
		if ((jobDAO != null)&&(jobSessionDAO != null)&&(jobId != null)) {
			SessionIdentifier sessionId = null;
			try {
				// Each per-session getJobSessionRetention call below opens a second admin session
				// of its own.
				sessionId = authService.loginAsNativeAdminUser();
				EndeavourJobDTO job = jobDAO.read(Long.parseLong(jobId));
				
				if (job.getServiceId().equals(SERVICEID_HYPERVISOR) || job.getServiceId().equals(SERVICEID_APPLICATION)
		                || job.getServiceId().equals(SERVICEID_CATALOG)) {
					// Ids of sessions that have StorageCatalogSnapshot records for this job in the
					// recovery catalog. A session counts as cataloged only when its id is in this
					// list.
					List<Long> sessions = getCatalogJobsessionsFromJob(job.getId().toString());
					List<JobsessionDTO> sessionList = jobSessionDAO.getAllJobsessions(job.getId().toString());
					if (sessionList.size() > 0) {
						for (JobsessionDTO session : sessionList) {
							JobsessionDTO upd = new JobsessionDTO();
							RetentionInfo ret = this.getJobSessionRetention(session);
							// Same retention and expiry rules as updateJobSessionRetention,
							// applied to each session.
							if (!ret.isWormProtected() && ((session.getWormProtected() == null) || !session.getWormProtected())) {
								if (ret.getRetentionUnit() != null) {
								   upd.updateRetentionUnit(ret.getRetentionUnit());
								   if ((ret.getRetention() != null)&&(ret.getRetention() > 0)) {
									  upd.updateRetention(ret.getRetention());
									  if (ret.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_DAY)&&(session.getExpiresAt() == null))
										  upd.updateExpirationTime(session.getStart() + ret.getRetention()*24*60*60*1000);
									  else if (ret.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_COUNT)&&(session.getExpiresAt() == null))
										  upd.updateExpirationTime(null);
								   }
								}
							}
			    			// hasCatalog is changed only when the job has at least one cataloged
			    			// session; with an empty list the stored flags stay as they are. The
			    			// initial session.hasCatalog() value is replaced by the membership
			    			// test in both branches.
			    			if (sessions.size() > 0) {
			    				boolean hasCatalog = session.hasCatalog();
			    				if (sessions.contains(session.getSessionId())) {
									hasCatalog = true;
			    				} else {
									hasCatalog = false;
			    				}
			    				// CANCELLED counts as finished here, unlike
			    				// updateJobSessionCatalogInfo, which treats only COMPLETED and
			    				// PARTIAL as finished. The start-time expiration is set after any
			    				// retention-based expiry above, on the same update object.
			    				if (!session.getStatus().equals(XSBStatus.COMPLETED.name()) 
						    			&& !session.getStatus().equals(XSBStatus.PARTIAL.name()) && !session.getStatus().equals(XSBStatus.CANCELLED.name())) {
			    					// sessions that did not finish keep the catalog flag and expire at their start time
			    					upd.updateHasCatalog(true);
			    					upd.updateExpirationTime(session.getStart());
			    				} else {
			    					upd.updateHasCatalog(hasCatalog);
			    				}
			    			}
			    			// The local session is updated too, so that isContainerSession below
			    			// sees the new type. Without this, a session whose type was just
			    			// derived as SNAPSHOT would not count as a container.
			    			if ((session.getSubPolicyType() == null) && (ret.getSubPolicyType() != null)) {
			    				upd.updateSubPolicyType(ret.getSubPolicyType());
			    				session.updateSubPolicyType(ret.getSubPolicyType());
			    			}
			    			// For application jobs, a snapshot or object-storage session gets
			    			// hasCatalog from its condensed flag, set after the catalog-membership
			    			// flag above.
			    			if (SERVICEID_APPLICATION.equals(job.getServiceId()) && isContainerSession(session)) {
			    				upd.updateHasCatalog(!session.hasCondensed());
			    			}
							// Failures are handled per session: a failed write is logged without
							// its stack trace and the loop moves on.
							try {
								jobSessionDAO.updateJobsession(session.getSessionId(), 0, upd);
							} catch (Exception e) {
							    logger.info("Fail to update retention information for job session " + session.getSessionId());
							}
						}
					}
				}
			} catch (Exception e) {
				logger.warn("Fail to update retention information for sessions of job " + jobId, e);
			} finally {
				if (sessionId != null)
				    authService.deleteSession(sessionId);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Translates keys into display names through nameMap. Keys without a name are skipped, and a
	 * name already present, compared ignoring case, is not added again. Example: keys [k1, k2, k3]
	 * with k1 and k2 mapped to vm1 and k3 unmapped give [vm1]. Null inputs give an empty list.
	 */
	public List<String> getMatchedNames(List<String> names, Map<String, String> nameMap) {
		List<String> matchedNames = new ArrayList<String>();
		if ((names == null)||(nameMap == null))
			return matchedNames;
		
		for (String name : names) {
			String na = nameMap.get(name);
			if ((na != null)&&!isItemFound(na, matchedNames)) {
				matchedNames.add(na);
			}
		}
		
		return matchedNames;
	}
	
	/**
	 * Validates and applies the forcebaseresources option for one job, then returns the spec with
	 * that option blanked. Returns null when jobId or specStr is null, or when nothing resolves
	 * and nothing is missing, which includes every service other than hypervisor and application.
	 * Throws XSBRecordDoesNotExistException for names missing from the catalog,
	 * XSBSnapshotRecordDoesNotExistException when the job has no backup record for them, and
	 * XSBDAOException when a mark cannot be confirmed. serviceId must be non-null.
	 */
	@Override
	public String checkPolicySpec(String jobId, String serviceId, String specStr) {
		if ((jobId == null)||(specStr == null))
			return null;
		
		List<String> xList = new ArrayList<String>();
		List<String> exList = new ArrayList<String>();
		Map<String, String> nameMap = new HashMap<String, String>();
		
		// The spec readers fill three shared outputs: xList with resolved catalog keys, exList
		// with names that resolved to nothing, and nameMap from each key back to the name given in
		// the spec.
		if (serviceId.equals(SERVICEID_HYPERVISOR)) {
			getPolicySpecVMs(specStr, xList, exList, nameMap);
		} else if (serviceId.equals(SERVICEID_APPLICATION)) {
			getPolicySpecDBs(specStr, xList, exList, nameMap);
		}
		
		if ((xList.size() < 1)&&(exList.size() < 1))
			return null;
		
		// Any unresolved name rejects the whole request before the catalog is changed.
		if (exList.size() > 0) {
			throw new XSBRecordDoesNotExistException(exList.toString());
		}
		
		if (serviceId.equals(SERVICEID_HYPERVISOR)) {
			// At least one key must appear in the job's VADP metadata. The check appends keys
			// missing from a record to exList. Those keys, or all requested keys when none were
			// appended, are reported by name where nameMap knows them.
			if (!isVADPBackupInfoVMFound(jobId, xList, exList)) {
				List<String> vmList = exList;
				if (exList.size() < 1)
					vmList = xList;
				List<String> names = getMatchedNames(vmList, nameMap);
				if (names.size() > 0)
					vmList = names;
				throw new XSBSnapshotRecordDoesNotExistException(vmList.toString());
			}
			
			logger.info("ForceBaseResources: Updating Hypervisor backup information: Job ID=" + jobId + ", PK=" + xList.toString());
			// Marks each resolved VM in the stored metadata. Success is then judged by rereading
			// the catalog in isVADPBackupInfoVMForceBase, not by the value returned here.
			removeVMFromVADPBackupInfo(jobId, xList);
			// exList can already hold keys appended by the presence check above, so those keys
			// also appear in this failure message.
			if (!isVADPBackupInfoVMForceBase(jobId, xList, exList)) {
				List<String> names = getMatchedNames(exList, nameMap);
			    logger.info("ForceBaseResources: Update Hypervisor backup information failed. Job ID=" + jobId + ", VM=" + names.toString() + ", PK=" + exList.toString());
				throw new XSBDAOException(names.toString());
			}
			List<String> names = getMatchedNames(xList, nameMap);
			logger.info("ForceBaseResources: Update Hypervisor backup information succeeded. Job ID=" + jobId + ", VM=" + names.toString() + ", PK=" + xList.toString());
		} else if (serviceId.equals(SERVICEID_APPLICATION)) {
			// Each key is checked on its own so that found and missing databases can be told
			// apart. The request fails only when none is found; otherwise missing databases are
			// dropped without an error.
			List<String> dbs = new ArrayList<String>();
			List<String> dbsFound = new ArrayList<String>();
			for (String x : xList) {
				List<String> db = new ArrayList<String>();
				db.add(x);
				if (!isApplicationDatabaseInfoDBFound(jobId, db)) {
					dbs.add(x);
				} else {
					dbsFound.add(x);
				}
			}
			
			if ((dbs.size() > 0)&&(dbsFound.size() < 1)) {
				List<String> names = getMatchedNames(dbs, nameMap);
				if (names.size() > 0)
				    dbs = names;
				throw new XSBSnapshotRecordDoesNotExistException(dbs.toString());
			}
			
			logger.info("ForceBaseResources: Updating application database information: Job ID=" + jobId + ", PK=" + xList.toString());
			// All found databases are marked before any of them is confirmed, so a failed
			// confirmation for one leaves every mark in place.
			removeDBFromApplicationDatabaseInfo(jobId, dbsFound);
			for (String x : dbsFound) {
				List<String> db = new ArrayList<String>();
				db.add(x);
				if (!isApplicationDatabaseInfoDBForceBase(jobId, db)) {
					List<String> names = getMatchedNames(db, nameMap);
				    logger.info("ForceBaseResources: Update application database information failed. Job ID=" + jobId + ", DB=" + names.toString() + ", PK=" + db.toString());
					throw new XSBDAOException(names.toString());
				} else {
					List<String> names = getMatchedNames(db, nameMap);
					logger.info("ForceBaseResources: Update application database information succeeded. Job ID=" + jobId + ", DB=" + names.toString() + ", PK=" + db.toString());
				}
			}
		}
		
		String newSpecStr = null;
		// Only forcebaseresources is blanked in the returned spec. The result is null when that
		// entry was blank or missing, or when the spec cannot be parsed again.
		if (serviceId.equals(SERVICEID_HYPERVISOR)||serviceId.equals(SERVICEID_APPLICATION)) {
			try {
				Map<String, Object> spec = new ObjectMapper().readValue(specStr, Map.class);
				if (spec != null) {
					Map<String, Object> option = (Map<String, Object>)spec.get(OPTION);
					if (option != null) {
						String resources = (String)option.get(FORCEBASERESOURCES);
						if ((resources != null)&&(resources.trim().length() > 0)) {
							option.put(FORCEBASERESOURCES, "");
							newSpecStr = new ObjectMapper().writeValueAsString(spec);
						}
					}
				}
			} catch (Exception e) {}
		}
		
		return newSpecStr;
	}
	
	/**
	 * Appends to pkList the pk of each hypervisor catalog VM record named vm. The filter already
	 * matches the name, and each returned record is checked again ignoring case. Results are read
	 * with nextAsJson(1) until it returns null or an empty array. Errors are logged and keep
	 * whatever was added before them.
	 */
	public void getHypervisorVmPk(String vm, List<String> pkList) {
		boolean done = false;
		if ((vm == null)||(pkList == null)||(catalogManager == null))
			return;
		
		String pk = null;
		// get the Hypervisor catalog provider
		CatalogOperations catalogOp = null;
		QueryIterator iter = null;
		try {
			catalogOp = getCatalogManager().getCatalogProvider(HYPERVISOR);
			// look for the vm pk whose name is among the list
			FilterCriteria filterForDistinct = new FilterCriteria();
			filterForDistinct.add(NAME, FilterCriteria.FilterOp.getFilterOp("="), new Object[] { vm });
			iter = catalogOp.query(JOB_HYPERVISORVIRTUALMACHINEDTO,
					filterForDistinct);
			while (!done) {
				if (iter == null)
					break;
				String jstr = iter.nextAsJson(1);
				if (jstr != null) {
					JSONArray array = JSONArray.fromObject(jstr);
					if (array.size() == 0) {
						return;
					}

					for (int x = 0; x < array.size(); x++) {
					    JSONObject vmj = (JSONObject) array.get(x);
					    // A null JSON element ends only the current array; the outer loop still
					    // asks the iterator for more.
					    if (vmj.isNullObject())
						    break;
					    String o = vmj.getString(NAME);
					    if ((o != null)&&o.equalsIgnoreCase(vm)) {
						    pk = vmj.getString(PK);
						    pkList.add(pk);
						}
					}
				} else {
					done = true;
				}
			}
		} catch (Exception e) {
			logger.info(e.getMessage());
		} finally {
			// The iterator is closed on every exit, including the early return on an empty array.
			if (iter != null)
				iter.close();
		}
	}
	
	/**
	 * Splits the forcebaseresources names and forcebaseresourcesPks keys into the two output
	 * lists. If a semicolon appears anywhere, it is the only separator; otherwise commas split.
	 * Whitespace around separators is dropped but the ends of the string are not trimmed. Example:
	 * " vm1 ; vm2,vm3" gives [" vm1", "vm2,vm3"], which is why callers trim each item. A parse
	 * failure leaves both lists unchanged.
	 */
	public void getPolicySpecForceBaseResources(String specStr, List<String> xList, List<String> xListPk) {
		if (specStr == null)
			return;
		
		try {
			List<String> items = null;
			List<String> itemsPk = null;
			Map<String, Object> spec = new ObjectMapper().readValue(specStr, Map.class);
			if (spec != null) {
				Map<String, Object> option = (Map<String, Object>)spec.get(OPTION);
				if (option != null) {
					String resources = (String)option.get(FORCEBASERESOURCES);
					String resourcesPk = (String)option.get(FORCEBASERESOURCES_PKS);
					if (resources != null) {
						if (resources.contains(SEMICOLON))
							items = Arrays.asList(resources.split("\\s*;\\s*"));
						else if (resources.contains(COMMA))
							items = Arrays.asList(resources.split("\\s*,\\s*"));
						else {
							// A single value is kept only when it is non-blank, so an empty option
							// adds nothing. Split results are not filtered, so "a;;b" yields an
							// empty middle item.
							String item = resources.trim();
							if (item.length() > 0) {
								items = new ArrayList<String>();
								items.add(item);
							}
						}
					}
					
					if (resourcesPk != null) {
						if (resourcesPk.contains(SEMICOLON))
							itemsPk = Arrays.asList(resourcesPk.split("\\s*;\\s*"));
						else if (resourcesPk.contains(COMMA))
							itemsPk = Arrays.asList(resourcesPk.split("\\s*,\\s*"));
						else {
							String item = resourcesPk.trim();
							if (item.length() > 0) {
								itemsPk = new ArrayList<String>();
								itemsPk.add(item);
							}
						}
					}
					
					if (items != null) {
					    xList.addAll(items);
					}
					if (itemsPk != null) {
					    xListPk.addAll(itemsPk);
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Resolves each VM name from the spec to catalog keys. A name that matches several VM records
	 * contributes all their keys, and a key already in xList, compared ignoring case, is neither
	 * added again nor remapped. Names with no key go to exList trimmed, while nameMap keeps the
	 * name as it was split, untrimmed.
	 */
	public void getPolicySpecVMs(String specStr, List<String> xList, List<String> exList, Map<String, String> nameMap) {	
		if (specStr == null)
			return;
		
		List<String> items = new ArrayList<String>();
		List<String> itemsPk = new ArrayList<String>();
		getPolicySpecForceBaseResources(specStr, items, itemsPk);
		logger.info("ForceBaseResources (VM): " + items.toString());
		for (String s : items) {
			List<String> pkList = new ArrayList<String>();
			getHypervisorVmPk(s.trim(), pkList);
			if (pkList.size() > 0) {
				for (String pk : pkList) {
					if (!isItemFound(pk, xList)) {
						xList.add(pk);
						nameMap.put(pk, s);
					}
				}
			} else {
				exList.add(s.trim());
			}
		}
		
		logger.info("ForceBaseResources (VM:PK): " + xList.toString());
		logger.info("ForceBaseResources (VM:Not Found): " + exList.toString());
	}
	
	/**
	 * Membership test that ignores case, used to keep the key and name lists free of duplicates.
	 */
	private boolean isItemFound(String item, List<String> items) {
		for (String x : items) {
			if (x.equalsIgnoreCase(item))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Scans the job's HypervisorVADPBackupInfo records in the recovery catalog and returns true
	 * when any requested key has an entry in any record's vadpMetadata. Each key missing from a
	 * record is appended to exList once per such record, so duplicates are possible. Null or empty
	 * inputs, a missing catalog manager, no records, or an error before any match give false.
	 */
	@SuppressWarnings("unchecked")
	private boolean isVADPBackupInfoVMFound(String jobId, List<String> pkList, List<String> exList) {
		boolean done = false;
		boolean found = false;
		boolean notFound = false;
		
		if ((jobId == null)||(pkList == null)||(exList == null)||(catalogManager == null))
			return false;
		if (pkList.size() < 1)
			return false;
		
		CatalogOperations catalogOp = null;
		QueryIterator iter = null;

		try {
			catalogOp = getCatalogManager().getCatalogProvider(JOB_RECOVERY);

			FilterCriteria filterForDistinct = new FilterCriteria();
			filterForDistinct.add(JOB_ID, FilterCriteria.FilterOp.getFilterOp("="),
					new Object[] { jobId });
			iter = catalogOp.query(JOB_HYPERVISORVADPBACKUPINFO,
					filterForDistinct);
			while (!done) {
				if (iter == null)
				    break;
				String jstr = iter.nextAsJson(1);
				if (jstr != null) {
					JSONArray array = JSONArray.fromObject(jstr);
					if (array.size() == 0) {
						break;
					}
					
					for (int x=0; x<array.size(); x++) {					
					    JSONObject vmj = (JSONObject) array.get(x);
					    if (vmj.isNullObject())
						    break;
					    JSONObject o = vmj.getJSONObject(JOB_VADPMETADATA);
					    if (o != null) {
					    	for (String vm : pkList) {
							    Object vo = o.get(vm);
							    if (vo != null) {
							    	found = true;
							    } else {
									notFound = true;
									exList.add(vm);
							    }
					    	}
					    }
					}
				} else {
					done = true;
				}
			}
		} catch (Exception e) {
			logger.info(e.getMessage());
		} finally {
			if (iter != null)
				iter.close();
		}
		
		if (found) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns false when a requested key is present in a record's vadpMetadata with fullBackup
	 * missing or not true; such keys go to exList. Keys absent from the metadata leave the result
	 * true. So do a job with no records and an error raised after the scan began. Null or empty
	 * inputs give false.
	 */
	@SuppressWarnings("unchecked")
	private boolean isVADPBackupInfoVMForceBase(String jobId, List<String> pkList, List<String> exList) {
		boolean done = false;
		boolean isForceBase = true;
		
		if ((jobId == null)||(pkList == null)||(exList == null)||(catalogManager == null))
			return false;
		if (pkList.size() < 1)
			return false;
		
		CatalogOperations catalogOp = null;
		QueryIterator iter = null;

		try {
			catalogOp = getCatalogManager().getCatalogProvider(JOB_RECOVERY);

			FilterCriteria filterForDistinct = new FilterCriteria();
			filterForDistinct.add(JOB_ID, FilterCriteria.FilterOp.getFilterOp("="),
					new Object[] { jobId });
			iter = catalogOp.query(JOB_HYPERVISORVADPBACKUPINFO,
					filterForDistinct);
			while (!done) {
				if (iter == null)
				    break;
				String jstr = iter.nextAsJson(1);
				if (jstr != null) {
					JSONArray array = JSONArray.fromObject(jstr);
					if (array.size() == 0) {
						break;
					}
					
					for (int x=0; x<array.size(); x++) {					
					    JSONObject vmj = (JSONObject) array.get(x);
					    if (vmj.isNullObject())
						    break;
					    JSONObject o = vmj.getJSONObject(JOB_VADPMETADATA);
					    if ((o != null)&&!o.isNullObject()) {
					    	for (String vm : pkList) {
							    JSONObject vo = o.getJSONObject(vm);
							    if ((vo != null)&&!vo.isNullObject()) {
							    	Boolean fullBackup = (Boolean)vo.get(FULLBACKUP);
							    	if ((fullBackup == null)||!fullBackup) {
									    exList.add(vm);
							    		isForceBase = false;
							    	}
							    }
					    	}
					    }
					}
				} else {
					done = true;
				}
			}
		} catch (Exception e) {
			logger.info(e.getMessage());
		} finally {
			if (iter != null)
				iter.close();
		}
		
		return isForceBase;
	}
	
	/**
	 * For each VADP record of the job, sets fullBackup to true on every requested VM entry and
	 * sets changeId to "*" on each of its disks, then writes that record's vadpMetadata back.
	 * Returns true only when at least one write happened and nothing threw.
	 */
	@SuppressWarnings("unchecked")
	private boolean removeVMFromVADPBackupInfo(String jobId, List<String> vmList) {
		boolean done = false;
		boolean removed = false;
		boolean notRemoved = false;
		
		if ((jobId == null)||(vmList == null)||(catalogManager == null))
			return false;
		if (vmList.size() < 1)
			return false;
		
		CatalogOperations catalogOp = null;
		QueryIterator iter = null;

		try {
			catalogOp = getCatalogManager().getCatalogProvider(JOB_RECOVERY);

			FilterCriteria filterForDistinct = new FilterCriteria();
			filterForDistinct.add(JOB_ID, FilterCriteria.FilterOp.getFilterOp("="),
					new Object[] { jobId });
			iter = catalogOp.query(JOB_HYPERVISORVADPBACKUPINFO,
					filterForDistinct);
			
			while (!done) {
				if (iter == null)
				    break;
				String jstr = iter.nextAsJson(1);
				if (jstr != null) {
					JSONArray array = JSONArray.fromObject(jstr);
					if (array.size() == 0) {
						break;
					}
					
					for (int x=0; x<array.size(); x++) {					
					    JSONObject vmj = (JSONObject) array.get(x);
					    if (vmj.isNullObject())
						    break;
					    JSONObject o = vmj.getJSONObject(JOB_VADPMETADATA);
					    if ((o != null)&&!o.isNullObject()) {
					    	for (String vm : vmList) {
							    JSONObject vo = o.getJSONObject(vm);
							    if ((vo != null)&&!vo.isNullObject()) {
							    	vo.put(FULLBACKUP, true);
								    JSONArray disks = vo.getJSONArray(VM_DISKS);
							        if (disks != null) {
								        for (int n=0; n<disks.size(); n++) {
								        	JSONObject disk = (JSONObject)disks.get(n);
								        	if (disk != null)
								        		disk.put(CHANGEID, CHANGEID_STAR);
								        }
								    }
							    }
					    	}
					    }
					    
					    // The JSON-lib object is converted to a plain map through Jackson before
					    // the update. The update uses the same jobId filter as the query, so it
					    // targets every VADP record of the job, not only the one just read.
					    Map<String, Object> newMap = new HashMap<String, Object>();
					    Map<String, Object> objMap = new ObjectMapper().readValue(o.toString(), Map.class);
						newMap.put(JOB_VADPMETADATA, objMap);
					    catalogOp.update(JOB_HYPERVISORVADPBACKUPINFO, filterForDistinct, newMap);
					    removed = true;
					}
				} else {
					done = true;
				}
			}
		} catch (Exception e) {
			logger.info(e.getMessage());
			notRemoved = true;
		} finally {
			if (iter != null)
				iter.close();
		}
		
		if (removed && !notRemoved) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Appends the pk of each application catalog DatabaseInfo record whose name equals db. Unlike
	 * the VM lookup there is no second name check, so every record the filter returns contributes
	 * its pk.
	 */
	public void getApplicationDbPk(String db, List<String> pkList) {
		boolean done = false;
		if ((db == null)||(pkList == null)||(catalogManager == null))
			return;
		
		String pk = null;
		// get the application catalog provider
		CatalogOperations catalogOp = null;
		QueryIterator iter = null;
		try {
			catalogOp = getCatalogManager().getCatalogProvider(APPLICATION);
			// look for the db pk whose name is among the list
			FilterCriteria filterForDistinct = new FilterCriteria();
			filterForDistinct.add(NAME, FilterCriteria.FilterOp.getFilterOp("="), new Object[] { db });
			iter = catalogOp.query(JOB_DATABASEINFO,
					filterForDistinct);
			while (!done) {
				if (iter == null)
					break;
				String jstr = iter.nextAsJson(1);
				if (jstr != null) {
					JSONArray array = JSONArray.fromObject(jstr);
					if (array.size() == 0) {
						return;
					}

					for (int x=0; x<array.size(); x++) {
						JSONObject dbj = (JSONObject) array.get(x);
					    if (dbj.isNullObject())
						    break;
					    pk = dbj.getString(PK);
					    if (pk != null) {
						    pkList.add(pk);
					    }
					}
				} else {
					done = true;
				}
			}
		} catch (Exception e) {
			logger.info(e.getMessage());
		} finally {
			if (iter != null)
				iter.close();
		}
	}
	
	/**
	 * Reverse lookup by pk. When several records match, the name of the last one read is returned.
	 * Returns null when nothing matches, on error, or when the catalog manager is missing.
	 */
	private String getApplicationDbName(String pk) {
		String db = null;
		boolean done = false;
		if ((pk == null)||(catalogManager == null))
			return db;
		
		String name = null;
		// get the application catalog provider
		CatalogOperations catalogOp = null;
		QueryIterator iter = null;
		try {
			catalogOp = getCatalogManager().getCatalogProvider(APPLICATION);
			// look for the db name whose pk matches the pk
			FilterCriteria filterForDistinct = new FilterCriteria();
			filterForDistinct.add(PK, FilterCriteria.FilterOp.getFilterOp("="), new Object[] { pk });
			iter = catalogOp.query(JOB_DATABASEINFO,
					filterForDistinct);
			while (!done) {
				if (iter == null)
					break;
				String jstr = iter.nextAsJson(1);
				if (jstr != null) {
					JSONArray array = JSONArray.fromObject(jstr);
					if (array.size() == 0) {
						return db;
					}

					for (int x=0; x<array.size(); x++) {
						JSONObject dbj = (JSONObject) array.get(x);
					    if (dbj.isNullObject())
						    break;
					    name = dbj.getString(NAME);
					    if (name != null) {
						    db = name;
					    }
					}
				} else {
					done = true;
				}
			}
		} catch (Exception e) {
			logger.info(e.getMessage());
		} finally {
			if (iter != null)
				iter.close();
		}
		
		return db;
	}
	
	/**
	 * Builds the database key list from both spec entries. Names are resolved through
	 * getApplicationDbPk as VMs are. Explicit keys are accepted when getApplicationDbName finds a
	 * record for them, and that name is stored in nameMap. A database listed both by name and by
	 * key is added once.
	 */
	public void getPolicySpecDBs(String specStr, List<String> xList, List<String> exList, Map<String, String> nameMap) {	
		if (specStr == null)
			return;
		
		List<String> items = new ArrayList<String>();
		List<String> itemsPk = new ArrayList<String>();
		getPolicySpecForceBaseResources(specStr, items, itemsPk);
		logger.info("ForceBaseResources (DB): " + items.toString());
		logger.info("ForceBaseResources (DB) pk: " + itemsPk.toString());
		for (String s : items) {
			List<String> pkList = new ArrayList<String>();
			getApplicationDbPk(s.trim(), pkList);
			if (pkList.size() > 0) {
				for (String pk : pkList) {
					if (!isItemFound(pk, xList)) {
						xList.add(pk);
						nameMap.put(pk, s);
					}
				}
			} else {
				exList.add(s.trim());
			}
		}
		
		// Explicit keys are looked up trimmed, but the untrimmed value is what goes into xList and
		// nameMap.
		for (String pk : itemsPk) {
			String db = getApplicationDbName(pk.trim());
			if (db != null) {
				if (!isItemFound(pk, xList)) {
				    xList.add(pk);
				    nameMap.put(pk, db);
			    }
			} else {
				exList.add(pk.trim());
			}
		}
		
		logger.info("ForceBaseResources (DB:PK): " + xList.toString());
		logger.info("ForceBaseResources (DB:Not Found): " + exList.toString());
	}
	
	/**
	 * True when any DatabaseInfo record of the job in the recovery catalog has a pk in pkList. The
	 * comparison is exact and case-sensitive, unlike isItemFound.
	 */
	@SuppressWarnings("unchecked")
	private boolean isApplicationDatabaseInfoDBFound(String jobId, List<String> pkList) {
		boolean done = false;
		boolean found = false;
		
		if ((jobId == null)||(pkList == null)||(catalogManager == null))
			return false;
		if (pkList.size() < 1)
			return false;
		
		CatalogOperations catalogOp = null;
		QueryIterator iter = null;

		try {
			catalogOp = getCatalogManager().getCatalogProvider(JOB_RECOVERY);

			FilterCriteria filterForDistinct = new FilterCriteria();
			filterForDistinct.add(JOB_ID, FilterCriteria.FilterOp.getFilterOp("="),
					new Object[] { jobId });
			iter = catalogOp.query(JOB_DATABASEINFO,
					filterForDistinct);
			while (!done) {
				if (iter == null)
				    break;
				String jstr = iter.nextAsJson(1);
				if (jstr != null) {
					JSONArray array = JSONArray.fromObject(jstr);
					if (array.size() == 0) {
						break;
					}
					
					for (int x=0; x<array.size(); x++) {					
					    JSONObject db = (JSONObject) array.get(x);
					    if (db.isNullObject())
						    break;
					    String pk = db.getString(PK);
					    if ((pk != null)&&pkList.contains(pk)) {
					    	found = true;
					    }
					}
				} else {
					done = true;
				}
			}
		} catch (Exception e) {
			logger.info(e.getMessage());
		} finally {
			if (iter != null)
				iter.close();
		}
		
		if (found) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True when at least one matching record has protectionInfo.forceBase set to true. The flag
	 * starts false, so no records or an error give false. checkPolicySpec passes one key at a
	 * time, so "at least one" there means that very database.
	 */
	@SuppressWarnings("unchecked")
	private boolean isApplicationDatabaseInfoDBForceBase(String jobId, List<String> pkList) {
		boolean done = false;
		boolean isForceBase = false;
		
		if ((jobId == null)||(pkList == null)||(catalogManager == null))
			return false;
		if (pkList.size() < 1)
			return false;
		
		CatalogOperations catalogOp = null;
		QueryIterator iter = null;

		try {
			catalogOp = getCatalogManager().getCatalogProvider(JOB_RECOVERY);

			FilterCriteria filterForDistinct = new FilterCriteria();
			filterForDistinct.add(JOB_ID, FilterCriteria.FilterOp.getFilterOp("="),
					new Object[] { jobId });
			iter = catalogOp.query(JOB_DATABASEINFO,
					filterForDistinct);
			while (!done) {
				if (iter == null)
				    break;
				String jstr = iter.nextAsJson(1);
				if (jstr != null) {
					JSONArray array = JSONArray.fromObject(jstr);
					if (array.size() == 0) {
						break;
					}
					
					for (int x=0; x<array.size(); x++) {					
					    JSONObject db = (JSONObject) array.get(x);
					    if (db.isNullObject())
						    break;
					    String pk = db.getString(PK);
					    if ((pk != null)&&pkList.contains(pk)) {
					    	JSONObject o = db.getJSONObject(JOB_PROTECTIONINFO);
						    if (o != null) {
						    	Boolean forceBase = (Boolean)o.get(FORCEBASE);
						    	if ((forceBase != null)&&(forceBase == true))
						            isForceBase = true;
						    }
					    }
					}
				} else {
					done = true;
				}
			}
		} catch (Exception e) {
			logger.info(e.getMessage());
		} finally {
			if (iter != null)
				iter.close();
		}
		
		return isForceBase;
	}
	
	/**
	 * Sets protectionInfo.forceBase to true on each of the job's DatabaseInfo records whose pk is
	 * in pkList and writes protectionInfo back. The write is filtered by pk alone, not by job.
	 * Returns true only when at least one record was written and nothing threw.
	 */
	@SuppressWarnings("unchecked")
	private boolean removeDBFromApplicationDatabaseInfo(String jobId, List<String> pkList) {
		boolean done = false;
		boolean removed = false;
		boolean notRemoved = false;
		
		if ((jobId == null)||(pkList == null)||(catalogManager == null))
			return false;
		if (pkList.size() < 1)
			return false;

		CatalogOperations catalogOp = null;
		QueryIterator iter = null;

		try {
			catalogOp = getCatalogManager().getCatalogProvider(JOB_RECOVERY);

			FilterCriteria filterForDistinct = new FilterCriteria();
			filterForDistinct.add(JOB_ID, FilterCriteria.FilterOp.getFilterOp("="),
					new Object[] { jobId });
			iter = catalogOp.query(JOB_DATABASEINFO,
					filterForDistinct);
			
			while (!done) {
				if (iter == null)
				    break;
				String jstr = iter.nextAsJson(1);
				if (jstr != null) {
					JSONArray array = JSONArray.fromObject(jstr);
					if (array.size() == 0) {
						break;
					}
					
					for (int x=0; x<array.size(); x++) {					
					    JSONObject db = (JSONObject) array.get(x);
					    if (db.isNullObject())
						    break;
					    String pk = db.getString(PK);
					    if ((pk != null)&&pkList.contains(pk)) {
					    	JSONObject o = db.getJSONObject(JOB_PROTECTIONINFO);
						    if (o != null) {
							    o.put(FORCEBASE, true);
						    }
						    
						    Map<String, Object> newMap = new HashMap<String, Object>();
						    Map<String, Object> objMap = new ObjectMapper().readValue(o.toString(), Map.class);
						    newMap.put(JOB_PROTECTIONINFO, objMap);
						    FilterCriteria filterForUpdate = new FilterCriteria();
						    filterForUpdate.add(PK, FilterCriteria.FilterOp.getFilterOp("="),
								new Object[] { pk });
						    catalogOp.update(JOB_DATABASEINFO, filterForUpdate, newMap);
						    removed = true;
					    }
					}
				} else {
					done = true;
				}
			}
		} catch (Exception e) {
			logger.info(e.getMessage());
			notRemoved = true;
		} finally {
			if (iter != null)
				iter.close();
		}
		
		if (removed && !notRemoved) {
			return true;
		} else {
			return false;
		}
	}
	
	@PostConstruct
	public void init() {
		
	}
	
    /**
     * Returns the first sub-policy whose name is a prefix of the given name, so list order
     * decides: with "Gold" listed before "GoldLong", the name "GoldLong-1" matches "Gold". Returns
     * null when none matches.
     */
    private SlaSubPolicy getSubPolicyMatchingName(List<SlaSubPolicy> subPolicyList, String name) {
        SlaSubPolicy result = null;
        for (SlaSubPolicy subPolicy : subPolicyList) {
            if (name.startsWith(subPolicy.getName())) {
                return subPolicy;
            }
        }
        
        return result;
    }

    /**
     * Picks the sub-policy that supplies retention, trying in this order: the trigger's
     * subpolicy_id, a prefix of actionname, a type equal to the found sub-policy's source, a
     * BACKUP or SNAPSHOT type, then any sub-policy. Each step accepts only sub-policies for which
     * hasRetentionInfo holds. Returns null when the list is null or no sub-policy has retention.
     * slaSubPolicy must be non-null whenever the list is.
     */
    private SlaSubPolicy getMatchingSubPolicy(List<SlaSubPolicy> subPolicyList, JobsessionDTO sessionDTO, SlaSubPolicy slaSubPolicy) {
    	SlaSubPolicy sp = null;
    	if (subPolicyList != null) {
    		Map<String, Object> triggerParam = sessionDTO.getParams();
    		if ((triggerParam != null)&&(triggerParam.containsKey(TRIGGER))) {
    		    Map<String, Object> triggerInfo = (Map<String, Object>) triggerParam.get(TRIGGER);
    		    if (triggerInfo.containsKey(SUBPOLICY_ID)) {
    			    sp = getSubPolicyMatchingName(subPolicyList,(String) triggerInfo.get(SUBPOLICY_ID));
    		    }
    		}
    		
    		if ((sp != null) && hasRetentionInfo(sp)) {
    			return sp;
    		}
    		
    		Map<String, Object> params = sessionDTO.getParams();
    		if (params != null) {
    		    String actionname = ((String) params.get(ACTIONNAME));
    		    if (actionname != null) {
    		        for (SlaSubPolicy subPolicy : subPolicyList) {
    		    	    if (actionname.startsWith(subPolicy.getName()) && hasRetentionInfo(subPolicy)) {
    		                return subPolicy;
    		    	    }
    		        }
    		    }
    		}

    		// fall back to the subpolicy whose type matches the source of the found subpolicy
            if (slaSubPolicy.getSource() != null) {
                for (SlaSubPolicy subPolicy : subPolicyList) {
                    if (subPolicy.getType().equalsIgnoreCase(slaSubPolicy.getSource()) && hasRetentionInfo(subPolicy)) {
                        return subPolicy;
                    }
                }
            }
            
    		for (SlaSubPolicy subPolicy : subPolicyList) {
    			if (isSupportedSubPolicyType(subPolicy, null) && hasRetentionInfo(subPolicy)) {
    				return subPolicy;
    		    }
    		}
    		
    		for (SlaSubPolicy subPolicy : subPolicyList) {
    		    if (hasRetentionInfo(subPolicy)) {
    		        return subPolicy;
    		    }
    		}
    	}
    	return null;
    }

    /**
     * With an action name, true only when both the action name and the sub-policy type are
     * logbackup, ignoring case. Without one, true for the BACKUP and SNAPSHOT types.
     */
    private boolean isSupportedSubPolicyType(SlaSubPolicy subPolicy, String actionname) {
        if (subPolicy != null) {
            if (actionname != null) {
                return actionname.equalsIgnoreCase(LOGBACKUP) && subPolicy.getType().equalsIgnoreCase(LOGBACKUP);
            }

            return subPolicy.getType().equalsIgnoreCase(BACKUP) || subPolicy.getType().equalsIgnoreCase(SNAPSHOT);
        }
        return false;
    }

    /**
     * A session counts as a container when its stored sub-policy type is SNAPSHOT or its context
     * properties carry a CLOUD_OBJECT_STORAGE_BACKUP entry. The batch updates then derive
     * hasCatalog from the condensed flag.
     */
    private boolean isContainerSession(JobsessionDTO session) {
        if (session == null) {
            return false;
        }
        return isSnapshotSubPolicyType(session.getSubPolicyType()) || isObjectStorageBackup(session);
    }

    private boolean isSnapshotSubPolicyType(String subtype) {
        if (subtype != null) {
            return subtype.equalsIgnoreCase(SNAPSHOT);
        }
        return false;
    }

    private boolean isObjectStorageBackup(JobsessionDTO session) {
        if ((session != null) && (session.getContextProperties() != null)) {
            if (session.getContextProperties().get(CLOUD_OBJECT_STORAGE_BACKUP) != null)
                return true;
            else
                return false;
        }
        return false;
    }

	/**
	 * Returns a new SlaSubPolicy copy in every case, with name and type left unset when nothing
	 * matched. Order: the trigger's subpolicy_id, then the first sub-policy that either prefixes
	 * actionname or is a logbackup match for it, then the first BACKUP or SNAPSHOT sub-policy with
	 * retention. Only the trigger and prefix matches copy the source and the WORM flag.
	 */
	private SlaSubPolicy getMatchingSubPolicyType(List<SlaSubPolicy> subPolicyList, JobsessionDTO sessionDTO) {
	    SlaSubPolicy sp = null;
		SlaSubPolicy foundSubPolicy = new SlaSubPolicy();
		if (subPolicyList != null) {
			Map<String, Object> triggerParam = sessionDTO.getParams();
			if ((triggerParam != null)&&(triggerParam.containsKey(TRIGGER))) {
				Map<String, Object> triggerInfo = (Map<String, Object>) triggerParam.get(TRIGGER);
				if (triggerInfo.containsKey(SUBPOLICY_ID)) {
				    sp = getSubPolicyMatchingName(subPolicyList,(String) triggerInfo.get(SUBPOLICY_ID));
				}
			}
			if (sp != null) {
				foundSubPolicy.setName(sp.getName());
				foundSubPolicy.setType(sp.getType());
				foundSubPolicy.setSource(sp.getSource());
				foundSubPolicy.setWormProtected(isWormProtected(sp));
				return foundSubPolicy;
			}
			
			Map<String, Object> params = sessionDTO.getParams();
			if (params != null) {
			    String actionname = ((String) params.get(ACTIONNAME));
			    if (actionname != null) {
			        for (SlaSubPolicy subPolicy : subPolicyList) {
					if (actionname.startsWith(subPolicy.getName())) {
						foundSubPolicy.setName(subPolicy.getName());
						foundSubPolicy.setType(subPolicy.getType());
						foundSubPolicy.setSource(subPolicy.getSource());
						foundSubPolicy.setWormProtected(isWormProtected(subPolicy));
						return foundSubPolicy;
					} else if (isSupportedSubPolicyType(subPolicy, actionname)) {
						foundSubPolicy.setName(subPolicy.getName());
						foundSubPolicy.setType(subPolicy.getType());
						return foundSubPolicy;
					} 
			        }
			    }
			}
		
			for (SlaSubPolicy subPolicy : subPolicyList) {
				if (isSupportedSubPolicyType(subPolicy, null) && hasRetentionInfo(subPolicy)) {
					foundSubPolicy.setName(subPolicy.getName());
					foundSubPolicy.setType(subPolicy.getType());
					return foundSubPolicy;
				}
			}
		}
		
		return foundSubPolicy;
	}
	
	/**
	 * True only when the spec has no direct option block and destination.target has wormProtected
	 * set to true and an href. Unlike hasRetentionInfo, the sub-policy type is not checked.
	 */
	private boolean isWormProtected(SlaSubPolicy subPolicy) {
		if (subPolicy == null)
			return false;
		
		Map<String, Object> spec = subPolicy.getSpec();
		if (spec != null) {
			Map<String, Object> option = (Map<String, Object>) spec.get(OPTION);
			Map<String, Object> target = null;
			if (option == null) {
				Map<String, Object> dest = (Map<String, Object>) spec.get(DESTINATION);
				if (dest != null) {
				    option = (Map<String, Object>) dest.get(OPTION);
				    target = (Map<String, Object>) dest.get(TARGET);
				}
			}
			if (target != null) {
				String uri = (String) target.get(HREF);
				Boolean wormProtected = (Boolean) target.get(WORMPROTECTED);
				if ((wormProtected != null) && wormProtected && (uri != null))
					return true;
			}
		}
		return false;
	}

    /**
     * True when the option block, direct or under destination, has an age or numsnapshots. Also
     * true for an SPPOFFLOAD sub-policy without a direct option block whose destination target is
     * WORM protected and has an href. These are the branches from which getJobSessionRetention
     * reads retention.
     */
    private Boolean hasRetentionInfo(SlaSubPolicy subPolicy) {
        if (subPolicy == null)
            return false;
        //check if the subpolicy has specific option specification - retention
        Map<String, Object> spec = subPolicy.getSpec();
        if (spec != null) {
            Map<String, Object> option = (Map<String, Object>) spec.get(OPTION);
            Map<String, Object> target = null;
            if (option == null) {
                Map<String, Object> dest = (Map<String, Object>) spec.get(DESTINATION);
                if (dest != null) {
                    option = (Map<String, Object>) dest.get(OPTION);
                    if (subPolicy.getType().equalsIgnoreCase(SPPOFFLOAD))
                        target = (Map<String, Object>) dest.get(TARGET);
                }
            }
            if (option != null) {
                Map<String, Object> r = (Map<String, Object>) option.get(RETENTION);
                if ((r != null) && ((r.get(RETENTION_AGE) != null) || (r.get(RETENTION_NUMSNAPSHOTS) != null))) {
                    return true;
                }
            }
            if (target != null) {
                String uri = (String) target.get(HREF);
                Boolean wormProtected = (Boolean) target.get(WORMPROTECTED);
                if ((wormProtected != null) && wormProtected && (uri != null)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The id is unboxed here, so a null Long from the public overloads throws
     * NullPointerException.
     */
    private JobsessionDTO getJobSession(long sessonId) {
    	return jobSessionDAO.getJobsession(sessonId);
    }
    
    /**
     * Converts the profile's spec map into SlaPolicyInfo by serialising it to JSON and reading it
     * back with Jackson. A conversion error prints the stack trace and gives null; a null
     * profileDTO throws to the caller.
     */
    private SlaPolicyInfo getStorageWorkFlowInfo(StorageProfileDTO profileDTO) {
    	SlaPolicyInfo policyInfo = null;
    	Map<String, Object> spec = profileDTO.getSpec();
    	ObjectMapper objMapper = new ObjectMapper();
    	String specStr;
			try {
				specStr = objMapper.writeValueAsString(spec);
				policyInfo = objMapper.readValue(specStr, SlaPolicyInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
    	
    	return policyInfo;
    }

    /**
     * Reads the id of the first storage workflow in the session's policy-snapshot spec. A parse
     * error or an empty or missing workflow list gives 0, which callers treat as no workflow. A
     * session without a policy snapshot throws before the try.
     */
    private long  getWorkFlowId(JobsessionDTO dto) {
    	String specStr = dto.getPolicySnapshot().getSpecStr();
        ObjectMapper mapper = new ObjectMapper();
        
        try {
            PolicySnapshot policySnapshot = mapper.readValue(specStr, PolicySnapshot.class);
            return policySnapshot.getStorageworkflow().get(0).getId();
        } catch (Exception e) {
        	e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Same extraction from a policy's own spec string; a null spec gives 0 without parsing.
     */
    private long  getWorkFlowId(EndeavourPolicyDTO dto) {
    	String specStr = dto.getSpecStr();
    	if (specStr != null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                PolicySnapshot policySnapshot = mapper.readValue(specStr, PolicySnapshot.class);
                return policySnapshot.getStorageworkflow().get(0).getId();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
    	} else {
    		return 0;
    	}
    }
    
    /**
     * Sweeps every job of the hypervisor, application and catalog services and updates hasCatalog,
     * retention and sub-policy type for all their sessions. Its rules differ from
     * updateJobSessionRetentionByJob: only COMPLETED and PARTIAL sessions can keep hasCatalog, and
     * all others get false. A retention value is written only for unit day with no existing
     * expiry, and unfinished sessions get no start-time expiration.
     */
    @Override
    public void updateJobSessionCatalogInfo() {
    	if ((jobDAO != null)&&(jobSessionDAO != null)) {
    		List<EndeavourJobDTO> jobs = jobDAO.listAll();
    		for (EndeavourJobDTO job : jobs) {
    			if (job.getServiceId().equals(SERVICEID_HYPERVISOR) || job.getServiceId().equals(SERVICEID_APPLICATION)
                        || job.getServiceId().equals(SERVICEID_CATALOG)) {
                    List<Long> sessions = getCatalogJobsessionsFromJob(job.getId().toString());
    				List<JobsessionDTO> sessionList = jobSessionDAO.getAllJobsessions(job.getId().toString());
    				for (JobsessionDTO session : sessionList) {
    					JobsessionDTO upd = new JobsessionDTO();
        	    		if (sessions.size() > 0) {
        	    			boolean hasCatalog = session.hasCatalog();
        	    			if (sessions.contains(session.getSessionId())) {
        	    				hasCatalog = true;
        	    			} else {
        	    				hasCatalog = false;
        	    			}
		    		    	if (session.getStatus().equals(XSBStatus.COMPLETED.name()) 
		    			                || session.getStatus().equals(XSBStatus.PARTIAL.name())) {
		    		    		upd.updateHasCatalog(hasCatalog);
		    		    	} else { 
		    		    		upd.updateHasCatalog(false);
		    		    	}
        	    		}
    	    			// Each call opens and deletes its own admin session; the sweep itself
    	    			// opens none.
    	    			RetentionInfo ret = getJobSessionRetention(session);
		    			if (!ret.isWormProtected() && ((session.getWormProtected() == null) || !session.getWormProtected())) {
		    				if (ret.getRetentionUnit() != null) {
		    				   upd.updateRetentionUnit(ret.getRetentionUnit());
		    				   if ((ret.getRetention() != null)&&(ret.getRetention() > 0)) {
		    					  if (ret.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_DAY)&&(session.getExpiresAt() == null)) {
		    						  upd.updateRetention(ret.getRetention());
		    					      upd.updateExpirationTime(session.getStart() + ret.getRetention()*24*60*60*1000);
		    					  } else if (ret.getRetentionUnit().equalsIgnoreCase(RETENTIONUNIT_COUNT)&&(session.getExpiresAt() == null))
		    						  upd.updateExpirationTime(null);
		    				   }
		    				}
		    			}
		    			if ((session.getSubPolicyType() == null) && (ret.getSubPolicyType() != null)) {
		    				upd.updateSubPolicyType(ret.getSubPolicyType());
		    				session.updateSubPolicyType(ret.getSubPolicyType());
		    			}
		    			// Runs after the sub-policy type was copied onto the local session, so a
		    			// type derived just above is seen by isContainerSession.
		    			if (job.getServiceId().equals(SERVICEID_APPLICATION) && isContainerSession(session)) {
			    			if (session.getStatus().equals(XSBStatus.COMPLETED.name()) 
				    			                || session.getStatus().equals(XSBStatus.PARTIAL.name())) {
					    		upd.updateHasCatalog(!session.hasCondensed());
		    		    	} else { 
		    		    		upd.updateHasCatalog(false);
		    		    	}
		    			}
		    			try {
		    				jobSessionDAO.updateJobsession(session.getSessionId(), 0, upd);
		    			} catch (Exception e) {
		    				logger.info("Fail to update HasCatalog flag and retention information for job session " + session.getSessionId());
		    			}
    				}
    			}
    		}
    	} else {
    		logger.info("jobDAO or jobSessionDAO is null");
    	}
    }
    
    /**
     * Only a session of the maintenance service starts the full catalog sweep; for any other
     * session this does nothing.
     */
    private void doPostProcessing (JobsessionDTO jobSession) {
    	if (jobSession.getServiceId() != null && jobSession.getServiceId().equals(SERVICEID_MAINTENANCE )) {
    		updateJobSessionCatalogInfo();
    	}
    }
    
    /**
     * Returns the distinct sessionId values of the job's StorageCatalogSnapshot records in the
     * recovery catalog, read with VERSIONONLY collection criteria. Only
     * XSBRecordDoesNotExistException is caught, giving an empty list. Other exceptions reach the
     * caller, and updateJobSessionCatalogInfo has no enclosing catch, so such an exception ends
     * the sweep.
     */
    @SuppressWarnings("unchecked")
	private List<Long> getCatalogJobsessionsFromJob(String jobId) {
		List<Long> sessions = new ArrayList<Long>();
		
		if ((jobId == null)||(catalogManager == null))
			return sessions;
		
		CatalogOperations catalogOp = null;

		try {
			catalogOp = getCatalogManager().getCatalogProvider(JOB_RECOVERY);

			FilterCriteria filterForDistinct = new FilterCriteria();
			filterForDistinct.add(JOB_ID, FilterCriteria.FilterOp.getFilterOp("="),
					new Object[] { jobId });
			List<Long> records = catalogOp.getDistinctRecords(
					JOB_STORAGECATALOGSNAPSHOT, JOB_SESSIONID,
					FilterCriteria.CollectionCriteria.VERSIONONLY, filterForDistinct,
					java.lang.Long.class);
			for (int i=0; i<records.size(); i++) {
				sessions.add(records.get(i));
			}
		} catch (XSBRecordDoesNotExistException e) {
		}
		   
		return sessions;
	}
    
    /**
     * Runs for any session: the sweep happens only for maintenance sessions, but the session's
     * JOB_SESSION relationships are removed every time, after the sweep. An exception from the
     * sweep skips the removal.
     */
    @Override
    public void maintainJobSessionCatalogInfo(JobsessionDTO jobSession) {
    	doPostProcessing(jobSession);
    	resourceRelationship.removeRelatedRelationship(String.valueOf(jobSession.getSessionId()), 
    			ResourceRelationship.ResourceType.JOB_SESSION);
    }
    
    /**
     * Fetches the target with an authenticated GET after HttpUtil.replaceHttpsWithHttp rewrites
     * the link, and reads properties.protectionConfiguration.defaultRetention as a number of days.
     * Returns null when the session or the link is null. A request failure gives an empty
     * RetentionInfo, whose null unit makes the caller keep its own values.
     */
    private RetentionInfo getCloudRetentionInfo(SessionIdentifier sessionId, String uri) {
    	if ((sessionId != null)&&(uri != null)) {
			RetentionInfo ret = new RetentionInfo();
	    	try {
	    		String localUri = HttpUtil.replaceHttpsWithHttp(uri);
				HttpEntity<Object> request = HttpUtil
								.getHttpRequestWithHeaders(sessionId.getID());
	    		ResponseEntity<Map> response = new CustomRestTemplate().exchange(
									localUri, HttpMethod.GET, request,
									Map.class, "");

				Map resp = response.getBody();			
				if (resp != null) {
					Map<String, Object> props = (Map<String, Object>)resp.get(PROPERTIES);
					if (props != null) {
						Map<String, Object> configs = (Map<String, Object>) props.get(PROTECTION_CONFIGURATION);
						if (configs != null) {
							Object defRetention = configs.get(DEFAULT_RETENTION);
							if (defRetention != null) {
								ret.setRetentionUnit(RETENTIONUNIT_DAY);
								// Example: defaultRetention 14 or "14" becomes retention 14 with
								// unit day. A value such as 14.5 fails parseLong after the unit
								// was already set, so the result carries unit day with no
								// retention value set here.
								ret.setRetention(Long.parseLong(defRetention.toString()));
							}
						}
					}
				}
	    	} catch (Exception e) {
	    	}
	    	
	    	return ret;
    	} else {
    		return null;
    	}
   }
}
