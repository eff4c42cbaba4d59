/*
 * Resolves application databases and app servers for protection jobs, picks log backups to
 * disable, and supplies credentials and backup target handlers. Most resolving methods build a new
 * AppResourceResolver per call, add keys from policy selections, profile associations or a job
 * session's recovery-point errors, run its resolve steps in a fixed order, then read back app
 * server ids or databases. Databases are wrapped with association options looked up by metadata
 * path and application type. Log backup records of a job are regrouped per app server before being
 * compared with the job's sources. The bean is prototype-scoped, and the class monitor is the only
 * lock, used when reading or creating the remote alert user.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationObjectDTO;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.catalog.AppResourceResolver;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandlerFactory;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.encryption.PasswordEncoder;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError;
import com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.PolicySelection;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ApplicationCalUtils {
	
    @Autowired
    private EnumMessageSource       	messageSource;

    @Autowired
    private CatalogFactory          	catalogFactory;

    @Autowired
    private ApplicationResourceAssociation applicationAssociationUtil;

    @Autowired
    private AuthService             	authService;

    @Autowired
    private IdentityUserMisc        	identityUserMisc;

    @Autowired
    private RestApiUtils            	restApiUtils;

    @Autowired
    private UserDAO                 	userDAO;

    @Autowired
    private BackupTargetVolumeHandlerFactory 		backupTargetVolumeHandlerFactory;

    private static final Logger                     logger = LoggerFactory.getLogger(ApplicationCalUtils.class);

    /**
     * Catalog field name used as the filter key when application objects are queried by metadata
     * path.
     */
    public static final String                      METADATAPATH             = "metadataPath";

    /**
     * Collaborators are filled in by field injection or by the two setters further down, not by
     * this constructor.
     */
    public ApplicationCalUtils() {

    }

    /**
     * A null collection yields an empty set; otherwise each DTO is wrapped with its association
     * options, and wrappers that are equal collapse in the HashSet.
     */
    public Set<AssociationObjectWrapper> convertObjectsToWrapper(
            Collection<? extends ApplicationObjectDTO> applicationObjects) {

        Set<AssociationObjectWrapper> wrappers = new HashSet<>();
        if (applicationObjects != null) {
            for (ApplicationObjectDTO dto : applicationObjects) {
                wrappers.add(convertObjectToWrapper(dto));
            }
        }

        return wrappers;
    }

    /*
     * The policy selections are traversed and app servers are resolved
     */
    public Collection<String> getAppServersForPolicySelections(List<PolicySelection> policySelections) {
        // Profile-based methods pass their profile id as the third resolver argument; here it is
        // 0L.
        AppResourceResolver serverResourceResolver = new AppResourceResolver(catalogFactory, messageSource, 0L);
        // Never set to true, so every selection is added as an inclusion.
        boolean exclusion = false;
        for (PolicySelection selection : policySelections) {
            String resourceType = selection.getResourceType();
            // UI resource types map to catalog codes: database to DB, folder to DBFLDR, label to
            // DBLABEL; any other type is still added, with a null type and its id.
            if ("database".equals(resourceType)) {
                resourceType = "DB";
            } else if ("folder".equals(resourceType)) {
                resourceType = "DBFLDR";
            } else if ("label".equals(resourceType)) {
                resourceType = "DBLABEL";
            } else {
                resourceType = null;
            }
            String pk = selection.getId();
            serverResourceResolver.addPrimaryKey(resourceType, pk, exclusion);
        }
        // Folders are resolved before databases, and only then is the collected app server set
        // read.
        serverResourceResolver.resolveFoldersToAppServerIds();
        serverResourceResolver.resolveDbsToAppServerIds();
        return serverResourceResolver.getResolvedAppServers();
    }

    /* Finds app servers of the databases that failed in the given job session */
    public Collection<String> getAppServersForFailedObjects(Long jobsessionId) {

        boolean exclusion = false;
        AppResourceResolver serverResourceResolver = new AppResourceResolver(catalogFactory, messageSource, 0L);
        // Only errors whose type name is DatabaseInfo are used below; errors about other object
        // types are skipped.
        List<RecoveryPointError> errorPoints = getRecoveryPointsForJobSessionId(jobsessionId);
        for (RecoveryPointError errorPoint : errorPoints) {
            if (DatabaseInfo.class.getSimpleName().equals(errorPoint.getErrObjType())) {
                DatabaseInfo db = (DatabaseInfo) errorPoint.getErrObj();
                // The cast above relies on the type-name check, and the path must be non-null
                // because chars() is called on it.
                String metadataPath = db.getMetadataPath();
                // walk up to three levels above while the path has more than one '/'
                long count = metadataPath.chars().filter(ch -> ch == '/').count();
                // The third getParentPath call has no count check after it, so a path with, say,
                // five slashes is trimmed exactly three times; a path with zero or one slash is
                // added unchanged.
                if (count > 1) {
                    metadataPath = ResourceAssociationUtil.getParentPath(metadataPath);
                    count = metadataPath.chars().filter(ch -> ch == '/').count();
                    if (count > 1) {
                        metadataPath = ResourceAssociationUtil.getParentPath(metadataPath);
                        count = metadataPath.chars().filter(ch -> ch == '/').count();
                        if (count > 1) {
                            metadataPath = ResourceAssociationUtil.getParentPath(metadataPath);
                        }
                    }
                }
                // The two-argument addPrimaryKey keys on the trimmed metadata path, which
                // resolveAppObjectsToAppServerIds then maps to app server ids.
                serverResourceResolver.addPrimaryKey(metadataPath, exclusion);
            }
        }
        serverResourceResolver.resolveAppObjectsToAppServerIds();
        return serverResourceResolver.getResolvedAppServers();
    }

    /**
     * Returns the untrimmed metadata paths of every resource associated with the profile and
     * sub-type; the HashSet drops duplicates.
     */
    public Collection<String> getSlaAssociationMetadataPaths(Long profileId, String policySubType) {

        Collection<String> slaAssociationMetadataPaths = new HashSet<>();
        List<AssociatedProfile> profileDTOs = applicationAssociationUtil
                .getAssociatedResourcesForProfile(profileId, policySubType);
        for (AssociatedProfile profileDTO : profileDTOs) {
            String metadataPath = profileDTO.getMetadataPath();
            slaAssociationMetadataPaths.add(metadataPath);
        }
        return slaAssociationMetadataPaths;
    }

    /**
     * Resolves the app servers of the resources associated with a profile.
     * 
     * The metadatapath of each associated resource is trimmed and used as key.
     */
    public Collection<String> getAppServersForProfile(Long profileId, String policySubType) {

        // Unlike the selection-based method, the resolver is given the real profile id.
        AppResourceResolver serverResourceResolver = new AppResourceResolver(catalogFactory, messageSource,
                profileId);
        List<AssociatedProfile> profileDTOs = applicationAssociationUtil
                .getAssociatedResourcesForProfile(profileId, policySubType);
        for (AssociatedProfile profileDTO : profileDTOs) {
            String metadataPath = profileDTO.getMetadataPath();
            // walk up to three levels above while the path has more than one '/'
            long count = metadataPath.chars().filter(ch -> ch == '/').count();
            boolean exclusion = false;
            if (count > 1) {
                metadataPath = ResourceAssociationUtil.getParentPath(metadataPath);
                count = metadataPath.chars().filter(ch -> ch == '/').count();
                if (count > 1) {
                    metadataPath = ResourceAssociationUtil.getParentPath(metadataPath);
                    count = metadataPath.chars().filter(ch -> ch == '/').count();
                    if (count > 1) {
                        metadataPath = ResourceAssociationUtil.getParentPath(metadataPath);
                    }
                }
            }
            // A resource that lists this profile among its excluded profile ids is added as an
            // exclusion rather than an inclusion.
            if (profileDTO.getExcludedProfileIds().contains(profileId)) {
                exclusion = true;
            }
            serverResourceResolver.addPrimaryKey(metadataPath, exclusion);
        }
        serverResourceResolver.resolveAppObjectsToAppServerIds();
        return serverResourceResolver.getResolvedAppServers();
    }

    /*
     * Resolves the databases associated with a profile
     */
    public Set<AssociationObjectWrapper> getAppObjectsForAssociatedProfile(Long profileId, String policySubType) {
        // A TreeSet with no comparator keeps wrappers in their natural order, so
        // AssociationObjectWrapper must be Comparable here.
        Set<AssociationObjectWrapper> applicationObjSet = new TreeSet<>();
        AppResourceResolver resourceResolver = new AppResourceResolver(catalogFactory, messageSource, profileId);
        List<AssociatedProfile> profileDTOs = applicationAssociationUtil
                .getAssociatedResourcesForProfile(profileId, policySubType);
        for (AssociatedProfile profileDTO : profileDTOs) {
            // The full metadata path is used as the key, without the parent-path trimming done in
            // getAppServersForProfile.
            String metadataPath = profileDTO.getMetadataPath();
            boolean exclusion = false;
            if (profileDTO.getExcludedProfileIds().contains(profileId)) {
                exclusion = true;
            }
            resourceResolver.addPrimaryKey(metadataPath, exclusion);
        }
        // Objects are resolved first, then databases, then volumes; only the resolved databases
        // are read back.
        resourceResolver.resolveAppObjects();
        resourceResolver.resolveDatabases();
        resourceResolver.resolveVolumes();
        for (DatabaseInfo db : resourceResolver.getResolvedDatabases()) {
            applicationObjSet.add(convertObjectToWrapper(db));
        }

        // Mark disabled or deleted associations
        List<String> failedPks = resourceResolver.markInvalidAssociations(profileDTOs);
        // Associations the resolver reported as failed are deleted from the association store, so
        // this read also changes stored state.
        if (!failedPks.isEmpty()) {
            applicationAssociationUtil.removeAssociatedResourcesByPk(failedPks);
        }

        return applicationObjSet;
    }

    /*
     * Returns the failed databases of a job session
     */
    public Set<AssociationObjectWrapper> getFailedObjectsForJobSession(Long jobsessionId) {
        // Unlike the profile and selection variants, failed databases come straight from the
        // errors without a resolver, in an unordered HashSet.
        List<RecoveryPointError> errorPoints = getRecoveryPointsForJobSessionId(jobsessionId);
        Set<AssociationObjectWrapper> applicationObjSet = new HashSet<>();
        for (RecoveryPointError errorPoint : errorPoints) {
            if (DatabaseInfo.class.getSimpleName().equals(errorPoint.getErrObjType())) {
                DatabaseInfo db = (DatabaseInfo) errorPoint.getErrObj();
                applicationObjSet.add(convertObjectToWrapper(db));
            }
        }
        return applicationObjSet;
    }

    /**
     * get The associatedObject list of SLA
     * 
     * @param selections
     *            of SLA
     */
    public Set<AssociationObjectWrapper> getSelectionObjects(
            Collection<PolicySelection> selections, Long profileId) {
        // Same type mapping as getAppServersForPolicySelections, but databases are resolved
        // instead of app servers; volumes are not resolved and invalid associations are not
        // marked.
        Set<AssociationObjectWrapper> applicationObjSet = new TreeSet<>();
        AppResourceResolver resourceResolver = new AppResourceResolver(catalogFactory, messageSource, profileId);
        // Selections are always added as inclusions.
        boolean exclusion = false;
        for (PolicySelection selection : selections) {
            String resourceType = selection.getResourceType();
            String pk = selection.getId();

            if ("database".equals(resourceType)) {
                resourceType = "DB";
            } else if ("folder".equals(resourceType)) {
                resourceType = "DBFLDR";
            } else if ("label".equals(resourceType)) {
                resourceType = "DBLABEL";
            } else {
                resourceType = null;
            }

            resourceResolver.addPrimaryKey(resourceType, pk, exclusion);
        }
        resourceResolver.resolveAppObjects();
        resourceResolver.resolveDatabases();
        for (DatabaseInfo db : resourceResolver.getResolvedDatabases()) {
            applicationObjSet.add(convertObjectToWrapper(db));
        }
        return applicationObjSet;
    }

    public UserDTO getRemoteAlertUserDTO() {
        // Locking on the class, not on the prototype instance, stops two callers from both missing
        // the read and both creating the user.
        synchronized (ApplicationCalUtils.class) {
            final String REMOTE_ALERT_USERNAME = "remoteAlert";
            final String PASSWORD_FOR_AGENT = "passwordForAgent";
            UserDTO userDTO;
            try {
                // A missing user surfaces as XSBRecordDoesNotExistException, which triggers
                // creation below.
                userDTO = userDAO.readByName(REMOTE_ALERT_USERNAME);
            } catch (XSBRecordDoesNotExistException e) {
                logger.info("Creating new user with canned alert role: " + REMOTE_ALERT_USERNAME);
                userDTO = new UserDTO();
                userDTO.setUserName(REMOTE_ALERT_USERNAME);
                // A random UUID becomes the password; its encoded form is stored as the user
                // password and an AES-encrypted copy is kept in metadata under PASSWORD_FOR_AGENT.
                String password = UUID.randomUUID().toString();
                userDTO.setUserPassword(PasswordEncoder.encodePassword(password));
                Map<String, Object> metadata = new HashMap<String, Object>();
                metadata.put(PASSWORD_FOR_AGENT,
                        AESSimple.encrypt("<ENCRYPTION_KEY>", password));
                userDTO.setMetadata(metadata);
                userDTO.setUserType(UserDTO.UserType.NATIVE_USER);
                userDTO.setComment("user with canned alert role for log backup");
                userDTO.setTenantId(1000L);
                userDTO.setFlags(3L);
                userDAO.createUser(userDTO);
            }
            // For both an existing and a new user, the returned DTO's password field is replaced
            // with the encrypted copy from metadata, so an existing user must carry that metadata
            // entry.
            userDTO.setUserPassword((String) userDTO.getMetadata().get(PASSWORD_FOR_AGENT));
            return userDTO;
        }
    }

    /**
     * Fetches the app server through the REST API under the given user context and wraps it; there
     * is no caching, so each call is a request.
     */
    public AppServerInfo getAppServerInfo(String appServerId, UserContext userContext) {
        String uriString = "http://localhost:8082/api/appserver/" + appServerId;
        AppServer appServer = restApiUtils.getAppServer(uriString, userContext);
        AppServerInfo appServerInfo = new AppServerInfo(appServer);
        return appServerInfo;
    }
    
    /**
     * True only when the association options hold a non-empty "logbackup" map whose
     * "performlogbackup" value, as a string, parses as true; Boolean.parseBoolean accepts "true"
     * in any case, so "TRUE" passes and "yes" does not.
     */
    private boolean isLogBackupEnabled(SourceDatabaseInfo dbInfo) {
    	if (dbInfo == null || dbInfo.getAssocOptions() == null) {
    		return false;
    	}
    	Map<String, Object> options = dbInfo.getAssocOptions();
    	if (options.get("logbackup") == null || ((Map)options.get("logbackup")).isEmpty()){
    		return false;
    	}
    	
    	Map<String,Object> logbackupOptions = (Map<String,Object>) options.get("logbackup");
    	if (logbackupOptions.get("performlogbackup") == null || !Boolean.parseBoolean(logbackupOptions.get("performlogbackup").toString())) {
    		return false;
    	}
    	
    	return true;
    }

    /**
     * Returns nothing: databases to disable are handed to sourceObjects.addDbsToDisable, grouped
     * by app server and log backup record.
     */
    public void getLogbackupsToDisable(SourceObjects sourceObjects, TaskContext taskContext) {
    	String jobType = sourceObjects.getJobType();
    	// Job types for which Utils reports no support return before any catalog query.
    	if (!Utils.isDisableLogSupported(jobType)) {
    		logger.info("Disable log backup is not supported for this job type:" + jobType);
    		return;
    	}
    	
        // Log backups of this job's databases that are no longer log backup enabled
        // in the sources are collected to be disabled.

        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        String jobId = taskContext.getJobsessionContext().getJobId();
        Map<String, AppServerInfo> appServers = new HashMap<>();
        DTOCatalogProvider recoveryCatalogProvider =
                catalogFactory.getCatalog("recovery", null).connect(null);

        String jsonFilterData =
                ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("jobId", "=", jobId));

        // Up to 32768 log backup records of this job id are read from the recovery catalog.
        List<LogBackupInfo> logbackups =
                recoveryCatalogProvider.query(new LogBackupInfo(), jsonFilterData, null, 0, 32768, null);

        // Collectors.toMap throws IllegalStateException if two log-backup-enabled databases share
        // an id.
        Map<String,SourceDatabaseInfo> logEnabledDbs = sourceObjects.getDatabases().stream().filter(p -> isLogBackupEnabled(p))
        		.collect(Collectors.toMap(SourceDatabaseInfo::getId, Function.identity()));
        
        // Holds every source database id, enabled or not, for the adhoc and rerun filter below.
        Set<String> sourceDbIds = sourceObjects.getDatabases().stream()
				.map( (db) -> db.getId()).collect(Collectors.toSet());
		
        for (LogBackupInfo logBackupInfo : logbackups) {
            try {
                // Must run first: it fills the per-app-server grouping that
                // getLogBackupEnabledAppServers and getAppServerLogBackupInfos read.
                upgradeLogBackupInfo(logBackupInfo, taskContext);
                for (String appServerId : logBackupInfo.getLogBackupEnabledAppServers()) {
                    Map<String, LogBackupInfo.DatabaseLogBackupInfo> dbLogBackups = logBackupInfo.getAppServerLogBackupInfos(appServerId);
                    // Copied because removing from a keySet view would also remove entries from
                    // the record's map.
                    Set<String> dbIds = new HashSet<>(dbLogBackups.keySet());
                    dbIds.removeAll(logEnabledDbs.keySet());
                    // For adhoc and rerun jobs only databases that are in this run's sources are
                    // kept. Example: recorded {A,B,C}, enabled {A}, sources {A,B} gives {B,C}
                    // after removeAll and {B} after this filter; a scheduled job keeps {B,C}.
                    if ("adhoc".equals(jobType) || "rerun".equals(jobType)) {
                    	dbIds.removeIf( (db) -> {return (!sourceDbIds.contains(db));});
                    }
                    
                    if (dbIds.size() == 0) {
                    	continue;
                    }
                    // App server details come from the local map when present, otherwise from
                    // getAppServerInfo.
                    AppServerInfo appServerInfo = (appServers.containsKey(appServerId)) ? appServers.get(appServerId)
                            : getAppServerInfo(appServerId, userContext);
                    sourceObjects.addDbsToDisable(appServerInfo, logBackupInfo, dbIds);
                }
            } catch (Exception e) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                        LogMessages.EXCEPTION_WHILE_FINDING_APPSERVERS_TO_DISABLE_LOGS);
                logger.info("Exception stack trace:", e);
            }
        }
    }

    /**
     * Delegates to the association utility's catalog provider.
     */
    public DTOCatalogProvider getCatalogProvider() {
        return applicationAssociationUtil.getCatalogProvider();
    }

    /**
     * Options are found by the DTO's metadata path and application type and copied into a map for
     * the wrapper.
     */
    private AssociationObjectWrapper convertObjectToWrapper(ApplicationObjectDTO dto) {
        Map<String, Object> options = this.applicationAssociationUtil
                .findOptions(dto.getMetadataPath(), dto.getApplicationType())
                .toMap();
        return new AssociationObjectWrapper(dto, options);
    }

    /**
     * Both catalog contexts come from job session properties and are cast without checks, so they
     * must be set before this runs. Each per-database entry is copied under every app server VM of
     * its instance, then the flat map is cleared.
     */
    private void upgradeLogBackupInfo(LogBackupInfo logBackupInfo, TaskContext taskContext) {

        ProtectionCatalogProviderContext recoveryCatalogProviderContext =
                (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
                        .getProperty("RECOVERY_CATALOG_PROVIDER");
        AppCatalogProviderContext appCatalogProviderContext = (AppCatalogProviderContext) taskContext.getJobsessionContext()
                .getProperty("appCatalogProvider");

        Map<String, InstanceInfo> instanceMap = new HashMap<>();
        Map<String, LogBackupInfo.DatabaseLogBackupInfo> logBackupInfos = logBackupInfo.getLogBackupInfos();
        if (logBackupInfos != null) {
            for (Map.Entry<String, LogBackupInfo.DatabaseLogBackupInfo> logBackupInfoEntry : logBackupInfos.entrySet()) {
                LogBackupInfo.DatabaseLogBackupInfo databaseLogBackupInfo = logBackupInfoEntry.getValue();
                // The instance id is the parent primary key, or else the part of the record's
                // primary key before the first underscore, e.g. "12_34" gives "12".
                String instanceId = logBackupInfo.getParentPrimaryKey() != null ? logBackupInfo.getParentPrimaryKey()
                        : logBackupInfo.getPrimaryKey().split("_")[0];
                InstanceInfo instanceInfo = null;
                DatabaseGroupInfo dbGroupInfo = null;
                // The map saves repeat catalog queries for an instance already looked up in this
                // call.
                if (instanceMap.containsKey(instanceId)) {
                    instanceInfo = instanceMap.get(instanceId);
                } else {
                    String jsonFilterData = ApiFilterUtils
                            .getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", instanceId));
                    // The app catalog is tried first; the recovery catalog, with base-and-version
                    // criteria, is the fallback for groups and instances alike.
                    List<DatabaseGroupInfo> dbGroups = appCatalogProviderContext.query(new DatabaseGroupInfo(),
                            jsonFilterData, null, 0, 0, null);
                    if (dbGroups.size() > 0) {
                        dbGroupInfo = dbGroups.get(0);
                    } else {
                        dbGroups = recoveryCatalogProviderContext.query(new DatabaseGroupInfo(), jsonFilterData,
                                null, 0, 0, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
                        if (dbGroups.size() > 0) {
                            dbGroupInfo = dbGroups.get(0);
                        }
                    }
                    // When the id names a database group, it is replaced with that group's primary
                    // instance key before the instance query.
                    if (dbGroupInfo != null) {
                        instanceId = dbGroupInfo.getPrimaryInstancePk();
                    }

                    jsonFilterData = ApiFilterUtils
                            .getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", instanceId));
                    List<InstanceInfo> instances = appCatalogProviderContext.query(new InstanceInfo(),
                            jsonFilterData, null, 0, 0, null);
                    if (instances.size() > 0) {
                        instanceInfo = instances.get(0);
                    } else {
                        instances = recoveryCatalogProviderContext.query(new InstanceInfo(), jsonFilterData, null, 0, 0, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
                        if (instances.size() > 0) {
                            instanceInfo = instances.get(0);
                        }
                    }
                    // A null result is cached too, so a missing instance is not queried again
                    // under the same key.
                    instanceMap.put(instanceId, instanceInfo);
                }
                // With no instance the list is empty, so the entry is put under no app server and
                // is lost when the flat map is cleared.
                List<AppServerVmInfo> appServerVms = instanceInfo != null ? instanceInfo.getAppServerVmInfos()
                        : new ArrayList<AppServerVmInfo>();
                for (AppServerVmInfo appServerVmInfo : appServerVms) {
                    if (instanceInfo != null) {
                        databaseLogBackupInfo.setInstanceName(instanceInfo.getName());
                        databaseLogBackupInfo.setInstancePk(instanceInfo.getPrimaryKey());
                        // The record's application type is filled in only when absent, from the
                        // first instance that resolves.
                        if (logBackupInfo.getApplicationType() == null) {
                            logBackupInfo.setApplicationType(instanceInfo.getApplicationType());
                        }
                    }
                    logBackupInfo.addAppServerLogBackupInfo(appServerVmInfo.getAppServerId(),
                            logBackupInfoEntry.getKey(), databaseLogBackupInfo);
                }
            }
            // Clearing runs only when the flat map was non-null, after all entries have been
            // regrouped.
            logBackupInfo.clearLogBackupInfos();
        }
    }

    /**
     * On any exception, including a failed dtoClass.newInstance(), the error is logged and an
     * empty list is returned, so callers cannot tell failure from no matches.
     */
    private <T extends DTOProviderBase> List<T> getApplicationObjectsFromMetadataPath(
            Set<String> metadataPaths, Class<T> dtoClass, DTOCatalogProvider catalogprovider, String mongoOP) {

        try {
            String jsonFilterData = null;
            if ("REGEX".equals(mongoOP)) {
                // REGEX matches any of the paths through one alternation pattern; other operators
                // receive the path set itself as the filter value.
                String combinedPath = buildMetadataPathRegex(metadataPaths);
                jsonFilterData = ApiFilterUtils.getFilterString(
                        ApiFilterUtils.getFilterSpec(METADATAPATH, mongoOP, combinedPath));
            } else {
                jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec(
                        METADATAPATH,
                        mongoOP, metadataPaths));
            }
            // At most 32768 objects are returned.
            List<T> dtoList = catalogprovider.query(dtoClass.newInstance(), jsonFilterData, null, 0,
                    32768, null);
            return dtoList;
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_GET_INSTANCE_QUERY_MONGO.toString(), dtoClass.getSimpleName());
            logger.info(e.getMessage(), e);
            return new ArrayList<>();
        }

    }

    /**
     * Reads all recovery-point errors of the session from the recovery catalog, including
     * versioned records through base-and-version criteria.
     */
    private List<RecoveryPointError> getRecoveryPointsForJobSessionId(Long jobSessionId) {
        DTOCatalogProvider recoveryCatalogProvider =
                catalogFactory.getCatalog("recovery", null).connect(null);

        String jsonFilterData = ApiFilterUtils
                .getFilterString(ApiFilterUtils.getFilterSpec("sessionId", "=", jobSessionId));
        List<RecoveryPointError> recoveryPointErrors = recoveryCatalogProvider.query(new RecoveryPointError(),
                jsonFilterData, null, 0, 0, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

        return recoveryPointErrors;
    }

    /**
     * Build a Java supported regex to search for database with metadata path
     * 
     * @param metadataPaths
     * @return the combined regex, or null if there are no paths
     */
    private String buildMetadataPathRegex(Set<String> metadataPaths) {
        // Each path is wrapped in a group and the groups are joined with "|", e.g. {"/a","/b"}
        // gives "(/a)|(/b)" in set iteration order; a null or empty set gives null.
        if (metadataPaths != null && !metadataPaths.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append(StringUtils.join(metadataPaths.iterator(), ")|("));
            sb.append(")");
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Replaces the injected association utility for all later calls on this instance.
     */
    public void setApplicationResourceAssociationUtil(
            ApplicationResourceAssociation applicationAssociationUtil) {
        this.applicationAssociationUtil = applicationAssociationUtil;
    }

    /**
     * Replaces the injected catalog factory; resolvers built after this call use the new one.
     */
    public void setCatalogFactory(CatalogFactory catalogFactory) {
        this.catalogFactory = catalogFactory;
    }

    /**
     * Plain holder for the credentials returned by getUserNameAndPassword.
     */
    public static class UserNameAndPassword {

        private String userName;
        private String password;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {

            this.password = password;
        }
    }

    /**
     * Logs in as the job's run-as user, sends a GET to the identity href with that session, and
     * reads "username" and "id" from the JSON body; the password is decrypted by id through
     * identityUserMisc.
     */
    public UserNameAndPassword getUserNameAndPassword(String identityHRef, TaskContext taskContext) {
        SessionIdentifier sessionId =
                authService.loginAsUser(taskContext.getJobsessionContext().getRunAsUserContext());
        HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
        // HttpUtil.replaceHttpsWithHttp rewrites the href before it is parsed into a URI.
        String uriString = HttpUtil.replaceHttpsWithHttp(identityHRef);
        @SuppressWarnings("rawtypes")
        ResponseEntity<Map> response = new CustomRestTemplate().exchange(getUriFromUriString(uriString),
                HttpMethod.GET, request, Map.class);
        Object userName = response.getBody().get("username");
        // A missing, non-string or blank username logs a warning and returns null, as does a blank
        // password below; callers must handle null.
        if (!isNonEmptyString(userName)) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.IDENTITY_USERNAME_NOT_FOUND.toString());
            return null;
        }
        UserNameAndPassword userNameAndPassword = new UserNameAndPassword();
        userNameAndPassword.setUserName((String) userName);
        String password = identityUserMisc.getDecryptedPassword((String) response.getBody().get("id"));
        if (!isNonEmptyString(password)) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.IDENTITY_PASSWORD_NOT_FOUND.toString());
            return null;
        }

        userNameAndPassword.setPassword(password);

        return userNameAndPassword;
    }

    /**
     * True only for a String with a non-whitespace character: "  " and the Integer 5 both give
     * false.
     */
    private static boolean isNonEmptyString(Object o) {
        return o instanceof String && !((String) o).trim().isEmpty();
    }

    /**
     * A malformed string raises the unchecked URLCreationFailedException, wrapping the
     * URISyntaxException.
     */
    private URI getUriFromUriString(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
            return uri;
        } catch (URISyntaxException e) {
            throw new URLCreationFailedException("URL creation failed", e);
        }
    }

    /**
     * Reads the instance's "supportedBackupStorage" option for the command. A missing, non-list or
     * empty value throws XSBException. List order is preference order: the first type the factory
     * returns a handler for is initialised with the task context and returned.
     */
    public  BackupTargetVolumeHandler getTargetVolumeHandler(SourceInstanceInfo instance,  String command, TaskContext taskContext) {
    	
    	BackupTargetVolumeHandler backupTargetVolumeHandler = null;
    	Object objBackupStorageTypes = instance.getDiscoverInstanceInfo().GetSupportedCommandOption(command, "supportedBackupStorage");
		List<String> backupStorageTypes = null;
		if (objBackupStorageTypes == null || !(objBackupStorageTypes instanceof List) || ((List<?>) objBackupStorageTypes).size() == 0) {
    		throw new XSBException("Target storage type is not specified for instance " + instance.getName());
    	}
		// Unchecked cast: list elements are taken to be storage type strings.
		backupStorageTypes = (List<String>) objBackupStorageTypes;
		

		for (String backupStorageType : backupStorageTypes) {
			backupTargetVolumeHandler = backupTargetVolumeHandlerFactory.getBackupTargetVolumeHandler(backupStorageType);
			if (backupTargetVolumeHandler != null) {
				backupTargetVolumeHandler.init(taskContext);
				return backupTargetVolumeHandler;
				}
		}
		
		// Reached only when the factory returned null for every listed type.
		throw new XSBException("None of the backup target types " + backupStorageTypes + " specified for instance: " + instance.getName() + " is supported.");
	}

	/**
	 * Same option check as getTargetVolumeHandler, but every supported type yields an initialised
	 * handler, in list order; it throws only when none is supported.
	 */
	public List<BackupTargetVolumeHandler> getAllTargetVolumeHandlers(SourceInstanceInfo instance, String command, TaskContext taskContext) {
		ArrayList<BackupTargetVolumeHandler> backupTargetVolumeHandlerList = new  ArrayList<BackupTargetVolumeHandler>();
		BackupTargetVolumeHandler backupTargetVolumeHandler = null;
		Object objBackupStorageTypes = instance.getDiscoverInstanceInfo().GetSupportedCommandOption(command, "supportedBackupStorage");
		List<String> backupStorageTypes = null;
		if (objBackupStorageTypes == null || !(objBackupStorageTypes instanceof List) || ((List<?>) objBackupStorageTypes).size() == 0) {
			throw new XSBException("Target storage type is not specified for instance " + instance.getName());
		}

		backupStorageTypes = (List<String>) objBackupStorageTypes;

		for (String backupStorageType : backupStorageTypes) {
			backupTargetVolumeHandler = backupTargetVolumeHandlerFactory.getBackupTargetVolumeHandler(backupStorageType);
			if (backupTargetVolumeHandler != null) {
				backupTargetVolumeHandler.init(taskContext);
				backupTargetVolumeHandlerList.add(backupTargetVolumeHandler);
			}
		}
		
		if (backupTargetVolumeHandlerList.isEmpty()) {
			throw new XSBException("None of the backup target types " + backupStorageTypes + " specified for instance: "
					+ instance.getName() + " is supported.");
		}
		return backupTargetVolumeHandlerList;
	}
}
