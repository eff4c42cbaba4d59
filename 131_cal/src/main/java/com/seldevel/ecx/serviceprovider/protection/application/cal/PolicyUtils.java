/*
 * Reads a job session's policy snapshot to decide what a protection run works on and with which
 * settings. The snapshot spec is a nested map, and the helpers pull several things from it: the
 * first storage workflow's id, the option map, the view, the source node list and the retention
 * options. App servers and databases come from explicit source selections, from the failed objects
 * of a rerun, or from what is associated with the storage profile. Databases that match the
 * exclusion pattern are dropped and logged. Catalog lookups fetch one group, instance, folder,
 * label or storage class by primary key, and small holder types carry the results.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, and the class keeps no state apart from its logger.
 */
public class PolicyUtils {
	private static final Logger logger = LoggerFactory.getLogger(PolicyUtils.class);

	/**
	 * Returns one href per app server id. Selections take precedence over a rerun, and a rerun
	 * over the profile, so a rerun that has selections still uses the selections. The storage
	 * profile id is parsed before the branch, so a malformed storageworkflow fails even when only
	 * selections are used.
	 */
	public static List<String> getSelectedAppServers(ApplicationCalUtils applicationUtils,
			TaskContext taskContext, EnumMessageSource messageSource) {
		final EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		final Map<String, Object> policySpec = policyDTO.getSpec();
		// Only the first storage workflow is used. An empty list throws IndexOutOfBoundsException,
		// and a missing key throws NullPointerException at get(0).
		final Map<String, Object> storageProfile = (Map<String, Object>) ((List<?>) policySpec.get("storageworkflow")).get(0);
		// The id is read through toString, so any boxed integer or numeric string parses: an
		// Integer 7 becomes 7L, while a Double 7.0 prints as "7.0" and makes parseLong throw
		// NumberFormatException.
		final Long profileId = Long.parseLong(storageProfile.get("id").toString());
		String policySubType = policyDTO.getSubType();
		Collection<String> appServersIdsToCatalog =  null;		
		List<String> appServersHrefs = new ArrayList<String>();
	
		final boolean rerun = com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.isJobReRun(taskContext);
		List<com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.PolicySelection> policySelections = com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.getSourceSelections(taskContext);

		// App servers come from the explicit selections, the failed objects of a rerun, or the storage profile
		if (policySelections != null && !policySelections.isEmpty()) {
			appServersIdsToCatalog = applicationUtils.getAppServersForPolicySelections(policySelections);
		} else if (rerun) {
			appServersIdsToCatalog = applicationUtils.getAppServersForFailedObjects(
					taskContext.getJobsessionContext().getSessionId());
		} else {
			appServersIdsToCatalog = applicationUtils.getAppServersForProfile(profileId, policySubType);
		}
		// Each id is turned into its href by appending a slash and the id to a fixed base. The
		// result keeps the collection's iteration order and any duplicates it holds.
		appServersHrefs.addAll(appServersIdsToCatalog.stream().map(p -> generateAppServerHref(p)).collect(Collectors.toList()));
		return appServersHrefs;
	}

	/**
	 * Here the caller decides whether the run is a rerun. A rerun takes the failed objects of the
	 * current session; otherwise the objects associated with the storage profile and policy
	 * subtype are used. Each object's DTO is cast to DatabaseInfo, so a non-database object throws
	 * ClassCastException.
	 */
	public static List<DatabaseAndOptions> getAssociatedDB(ApplicationCalUtils applicationUtils,
			TaskContext taskContext, EnumMessageSource messageSource, boolean rerun) {
		final EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		// The option map must be present, or this line throws NullPointerException. A missing
		// excluderesources entry yields null, which is passed on to compileExclusionPattern.
		final Object excludePatternObj = ((Map<String, Object>) policyDTO.getSpec().get("option")).get("excluderesources");
		final String excludePattern = ProtectionServiceProviderUtils.compileExclusionPattern(excludePatternObj);
		// A non-blank pattern that compiles to an empty string is treated as invalid and only
		// produces a warning. The job continues, and the empty compiled pattern is still used for
		// the exclusion checks below.
		if(excludePatternObj != null && !excludePatternObj.toString().trim().equals("") && excludePattern.equals("")) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.INVALID_EXCLUSION_PATTERN.toString(),
					new Object[] { excludePatternObj.toString() });
		}

		List<DatabaseAndOptions> associatedDB = new ArrayList<DatabaseAndOptions>();

		final Map<String, Object> policySpec = policyDTO.getSpec();
		final Map<String, Object> storageProfile = (Map<String, Object>) ((List<?>) policySpec.get("storageworkflow")).get(0);
		final Long profileId = Long.parseLong(storageProfile.get("id").toString());
		String policySubType = policyDTO.getSubType();
		Set<AssociationObjectWrapper> associatedApplications = null;

		if (rerun)
			associatedApplications = applicationUtils
							.getFailedObjectsForJobSession(taskContext.getJobsessionContext().getSessionId());
		else
			associatedApplications = applicationUtils.getAppObjectsForAssociatedProfile(profileId, policySubType);

		// Names go into a set, so a name shared by several excluded databases appears once in the
		// log line.
		Set<String> excludedDbs = new HashSet<String>();
		// A null result and an empty result both return a fresh empty list before the loop, so
		// nothing is logged.
		if (associatedApplications == null || associatedApplications.size() == 0) {
			return new ArrayList<DatabaseAndOptions>();
		}

		for (AssociationObjectWrapper sourceObj : associatedApplications) {

			DatabaseInfo dbInfo = (DatabaseInfo) sourceObj.getDtoObject();
			// Excluded databases are recorded by name and skipped before wrapping, so they never
			// reach the result.
			if (ProtectionServiceProviderUtils.isResourceExcluded(excludePattern, dbInfo)) {
				excludedDbs.add(dbInfo.getName());
				continue;
			}
			DatabaseAndOptions databaseAndOptions = new DatabaseAndOptions(dbInfo, sourceObj.getOptions());
			associatedDB.add(databaseAndOptions);
		}
		// One summary line lists all excluded names, and it is written only when at least one
		// database was excluded.
		if (!excludedDbs.isEmpty()) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DB_EXCLUDED_OUTPUT.toString(),
					new Object[] { excludedDbs });
		}
		return associatedDB;
	}

	/**
	 * Resolves the given selections against the storage profile and wraps each database with its
	 * association options. Unlike getAssociatedDB, this applies no exclusion pattern. A null set
	 * from getSelectionObjects would throw NullPointerException in the loop.
	 */
	public static List<DatabaseAndOptions> getSelectedDB(ApplicationCalUtils applicationUtils, 
			TaskContext taskContext, Collection<com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.PolicySelection> selections,
			EnumMessageSource messageSource) {

		List<DatabaseAndOptions> associatedDB = new ArrayList<DatabaseAndOptions>();
		final Long profileId = getStorageProfileId(taskContext);
		Set<AssociationObjectWrapper> associatedApplications = applicationUtils.getSelectionObjects(selections, profileId);
		for (AssociationObjectWrapper sourceObj : associatedApplications) {
			DatabaseInfo dbInfo = (DatabaseInfo) sourceObj.getDtoObject();
			DatabaseAndOptions databaseAndOptions = new DatabaseAndOptions(dbInfo, sourceObj.getOptions());
			associatedDB.add(databaseAndOptions);	
		}
		return associatedDB;
	}

	/**
	 * Pairs a database with the options stored on its association. The constructor keeps both
	 * references as given, without copying them.
	 */
	public static class DatabaseAndOptions {
		private DatabaseInfo databaseInfo;
		private Map<String, Object> assocOptions;
		
		public DatabaseAndOptions(final DatabaseInfo databaseInfo, final Map<String, Object> assocOptions) {
			this.databaseInfo = databaseInfo;
			this.assocOptions = assocOptions;
		}

		public DatabaseInfo getDatabaseInfo() {
			return this.databaseInfo;
		}
		
		public Map<String, Object> getAssocOptions() {
			return this.assocOptions;
		}

	}

	/**
	 * Queries the catalog with a single pk equality filter and returns the first match. It returns
	 * null when the query yields null or no rows; if several rows match, the rest are ignored.
	 */
	public static DatabaseGroupInfo getDatabaseGroupInfo(String databaseGroupPk,
			DTOCatalogProvider catalogProvider) {
		
		FilterWithOp jsonFilter = new FilterWithOp("pk", "=", databaseGroupPk);
    	// List.toString wraps the filter's own string form in square brackets, and that text is
    	// what the catalog receives as the filter.
    	String jsonFilterData = Arrays.asList(jsonFilter).toString(); 	
        List<DatabaseGroupInfo> dbGroup = catalogProvider.query(new DatabaseGroupInfo(),jsonFilterData,null,0,32768,null);
    	if (dbGroup != null && dbGroup.size() > 0) {
			return dbGroup.get(0);	
		}
    	return null;
	}

	/**
	 * Same pk lookup as getDatabaseGroupInfo, run against instance records, and returns null when
	 * nothing matches.
	 */
	public static InstanceInfo getInstanceInfo(String instancePk,
			DTOCatalogProvider catalogProvider) {
		
		FilterWithOp jsonFilter = new FilterWithOp("pk", "=", instancePk);
    	String jsonFilterData = Arrays.asList(jsonFilter).toString(); 	
        List<InstanceInfo> instances = catalogProvider.query(new InstanceInfo(),jsonFilterData,null,0,32768,null);
    	if (instances != null && instances.size() > 0) {
			return instances.get(0);	
		}
    	return null;
	}

	/**
	 * Same pk lookup as getDatabaseGroupInfo, run against folder records.
	 */
	public static DatabaseFolderInfo getDatabaseFolderInfo(String folderPk,
			DTOCatalogProvider catalogProvider) {
		
		FilterWithOp jsonFilter = new FilterWithOp("pk", "=", folderPk);
    	String jsonFilterData = Arrays.asList(jsonFilter).toString(); 	
        List<DatabaseFolderInfo> folders = catalogProvider.query(new DatabaseFolderInfo(),jsonFilterData,null,0,32768,null);
    	if (folders != null && folders.size() > 0) {
			return folders.get(0);	
		}
    	return null;
	}
	
	/**
	 * Same pk lookup as getDatabaseGroupInfo, run against label records.
	 */
	public static DatabaseLabelInfo getDatabaseLabelInfo(String labelPk,
			DTOCatalogProvider catalogProvider) {
		
		FilterWithOp jsonFilter = new FilterWithOp("pk", "=", labelPk);
    	String jsonFilterData = Arrays.asList(jsonFilter).toString(); 	
        List<DatabaseLabelInfo> labels = catalogProvider.query(new DatabaseLabelInfo(),jsonFilterData,null,0,32768,null);
    	if (labels != null && labels.size() > 0) {
			return labels.get(0);	
		}
    	return null;
	}

	/**
	 * Same pk lookup as getDatabaseGroupInfo, run against storage class records.
	 */
	public static StorageClass getDatabaseStorageClass(String storageClassPk,
			DTOCatalogProvider catalogProvider) {

		FilterWithOp jsonFilter = new FilterWithOp("pk", "=", storageClassPk);
    	String jsonFilterData = Arrays.asList(jsonFilter).toString(); 	
        List<StorageClass> storageClasses = catalogProvider.query(new StorageClass(),jsonFilterData,null,0,32768,null);
    	if (storageClasses != null && storageClasses.size() > 0) {
			return storageClasses.get(0);	
		}
		return null;
    }

	/**
	 * Get application policy options
	 * 
	 * @param taskContext task context
	 * 
	 * @return application policy options
	 */
	public static PolicyOptions getPolicyOptions(TaskContext taskContext) {
		final EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		final Map<String, Object> policySpec = policyDTO.getSpec();
		// A missing option map is passed on as null. Jackson writes it as the JSON literal null
		// and reads that back as a null PolicyOptions rather than an object with defaults.
		final Map<?, ?> options = (Map<?, ?>) policySpec.get("option");
		// Only maxtasks and skipIAMounts are bound. Other keys are ignored, and absent ones keep
		// the defaults 0 and false.
		PolicyOptions policyOptions = convertMapToObject(options, PolicyOptions.class);
		return policyOptions;
	}

	/**
	 * True only for the exact, case-sensitive view databasegroupview. A missing or non-string view
	 * becomes an empty string and so gives false.
	 */
	public static boolean isDatabaseGroupView(TaskContext taskContext) {
		String policyView = getApplicationPolicyView(taskContext);
		if (policyView.equals("databasegroupview"))
			return true;
		
		return false;
	}

	public static String getApplicationPolicyView(TaskContext taskContext) {
		String applicationView = "";
		final EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		final Map<String, Object> policySpec = policyDTO.getSpec();
		// Any non-string view, including null, falls back to the empty string, so callers can
		// compare it without a null check.
		final Object objView = policySpec.get("view");
		if (objView instanceof String) {
			applicationView = (String) objView;
		}
		
		return applicationView;
	}

	/**
	 * Round-trips the value through JSON: it is serialised into a byte buffer, and that text is
	 * parsed into the target type, so the type's Jackson annotations govern which keys bind. A new
	 * ObjectMapper is built on every call. Any IOException is wrapped in an XSBException.
	 */
	public static <T> T convertMapToObject(Object map, Class<T> type) {
		 ObjectMapper objectMapper = new ObjectMapper();
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 try {
			 objectMapper.writeValue(baos,  map);
			 T object = objectMapper.readValue(baos.toString(), type);
			 return object;
		 } catch (IOException e) {
			 throw new XSBException("Failed to convert map to object:", e);
		 }
	}

	/**
	 * Unknown keys are ignored, so the whole option map can be bound even though only two of its
	 * fields are declared here.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PolicyOptions {

		@JsonProperty
		private int maxtasks;
		@JsonProperty
		private boolean skipIAMounts;

		public int getMaxtasks() {
			return maxtasks;
		}

		public void setMaxtasks(int maxtasks) {
			this.maxtasks = maxtasks;
		}

		public boolean isSkipIAMounts() {
			return skipIAMounts;
		}

		public void setSkipIAMounts(boolean skipIAMounts) {
			this.skipIAMounts = skipIAMounts;
		}		
	}

	/**
	 * toString returns the short form rather than the constant name: NUMBER_OF_DAYS prints as days
	 * and NUMBER_OF_SNAPSHOTS as instances.
	 */
	public static enum RetentionType {
		NUMBER_OF_SNAPSHOTS("instances"), NUMBER_OF_DAYS("days");

		private final String type;

		RetentionType(final String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}

	/**
	 * Immutable pair of how retention is measured and its count; for example, (NUMBER_OF_DAYS, 30)
	 * stands for a 30-day age limit.
	 */
	public static class RetentionInfo {
		private final RetentionType retentionType;
		private final int retentionCount;

		public RetentionInfo(final RetentionType type, final int count) {
			this.retentionType = type;
			this.retentionCount = count;
		}

		public RetentionType getRetentionType() {
			return retentionType;
		}

		public int getRetentionCount() {
			return retentionCount;
		}
	}

	/**
	 * Counts the source nodes, and a missing source list counts as 0.
	 */
	public static int getNumberOfNodes(TaskContext taskContext) {
		return getNodes(taskContext).size();
	}

	/**
	 * An index past the end returns a fixed placeholder instead of throwing, but a negative index
	 * still throws from List.get. The name is cast to String, so a non-string value throws
	 * ClassCastException.
	 */
	public static String getNodeName(TaskContext taskContext, int index) {

		List<Map<String, Object>> nodes = getNodes(taskContext);

		if (index >= nodes.size()) {
			return "_UKNOWN_NODE_NAME_";
		}
		return (String) nodes.get(index).get("name");
	}

	/**
	 * Uses the same storageworkflow parsing as getSelectedAppServers and getAssociatedDB, with the
	 * same failure cases.
	 */
	private static Long getStorageProfileId(TaskContext taskContext) {
		final EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		final Map<String, Object> policySpec = policyDTO.getSpec();
		final Map<String, Object> storageProfile = (Map<String, Object>) ((List<?>) policySpec.get("storageworkflow")).get(0);
		final Long profileId = Long.parseLong(storageProfile.get("id").toString());
		return profileId;
	}

	/**
	 * Builds the href by joining the fixed app-server API base and the id with a slash, with the
	 * id appended as given.
	 */
	private static String generateAppServerHref(final String appServerId) {
		final String AppSeverUrl = "http://localhost:8082/api/appserver";
		String appServerHref = AppSeverUrl + "/" + appServerId;
		return appServerHref;
	}

	/**
	 * A missing source entry gives an immutable empty list instead of null.
	 */
	private static List<Map<String, Object>> getNodes(TaskContext taskContext) {
		List<Map<String, Object>> srcNodes = (List<Map<String, Object>>) taskContext.getJobsessionContext()
				.getPolicySnapshot().getSpec().get("source");

		if (srcNodes instanceof List) {
			return srcNodes;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Reads the named sub-policy's retention map. A snapshot count wins over an age in days:
	 * numsnapshots 5 with age 30 gives (NUMBER_OF_SNAPSHOTS, 5), and with numsnapshots absent, age
	 * 14.9 gives (NUMBER_OF_DAYS, 14). A retention entry that is missing or not a map throws
	 * InvalidPolicyDefinitionException.
	 */
	public static RetentionInfo getRetentionInfo(ProtectionJobHelper policyHelper, String snapshotPolicyName) {
		final Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
		final Object objRetentionOptions = subPolicyOptions.get("retention");

		if (!(objRetentionOptions instanceof Map)) {
			throw new InvalidPolicyDefinitionException("Invalid retention options");
		}

		final Map<String, Object> retentionOptions = (Map<String, Object>) objRetentionOptions;
		final Object objNumOfSnapshots = retentionOptions.get("numsnapshots");
		final Object objAgeDays = retentionOptions.get("age");

		// A numsnapshots value given as a Double is not accepted here and falls through to the age
		// checks.
		if (objNumOfSnapshots != null && objNumOfSnapshots instanceof Integer) {
			final int numOfSnapshots = (int) objNumOfSnapshots;
			return new RetentionInfo(RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);
		} else if (objAgeDays != null && objAgeDays instanceof Integer) {
			final int ageDays = (int) objAgeDays;
			return new RetentionInfo(RetentionType.NUMBER_OF_DAYS, ageDays);
		} else if (objAgeDays != null && objAgeDays instanceof Double) {
			final Double ageDays = (Double) objAgeDays;
			// intValue truncates toward zero, so 14.9 days becomes 14.
			final int iAgeDays = ageDays.intValue();
			return new RetentionInfo(RetentionType.NUMBER_OF_DAYS, iAgeDays);
		}

		// Reached when numsnapshots is not an Integer and age is neither an Integer nor a Double.
		throw new InvalidPolicyDefinitionException("Invalid retention options");
	}

}
