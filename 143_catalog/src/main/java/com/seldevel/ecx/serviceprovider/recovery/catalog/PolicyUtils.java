/*
 * Reads a recovery job's policy snapshot from the TaskContext and turns parts of its spec into
 * typed values. The "source" list becomes PolicySelection objects or raw node maps, "option"
 * becomes PolicyOptions, and "options" is merged with destination and cloud properties from the
 * context. Typed conversion goes through convertMapToObject, which writes a map to JSON bytes and
 * reads them back as the target class. It also fetches single catalog records by key through
 * DTOCatalogProvider and derives retention settings from a sub-policy's options.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyUtils {

	/**
	 * Row limit passed to each catalog query; the lookups below use only the first row returned.
	 */
	private static final int DATA_COUNT = 32768;
	
	private static final Logger logger = LoggerFactory.getLogger(PolicyUtils.class);
	
	/**
	 * A null or empty "source" list gives a new empty list; otherwise each entry is converted in
	 * order, and keys that PolicySelection lacks are ignored.
	 */
	public static List<PolicySelection> getSourceSelections(TaskContext taskContext) {
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		List<PolicySelection> policySelections = new ArrayList<>();
		Map<String, Object> policySpec = policyDTO.getSpec();
		List<?> sourceObjs = (List) policySpec.get("source");

		if (null == sourceObjs || sourceObjs.size() == 0) {
			return new ArrayList<PolicySelection>();
		}

		for (Object sourceObj : sourceObjs) {

			PolicySelection policySelection = convertMapToObject(sourceObj, PolicySelection.class);

			policySelections.add(policySelection);
		}

		return policySelections;
	}

	public static final String POLICY_SPEC_SOURCE_OPTIONS = "options";
	/**
	 * When the spec holds a non-empty "options" map, the context properties are written into that
	 * same map object; otherwise a fresh HashMap receives them.
	 */
	public static Map getRestoreOptions(TaskContext taskContext) {
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		List<PolicySelection> policySelections = new ArrayList<>();
		Map<String, Object> policySpec = policyDTO.getSpec();
		Map options = (Map) policySpec.get(POLICY_SPEC_SOURCE_OPTIONS);
		if (null == options || options.size() == 0) {
			options = new HashMap();
		}
		// Each context property replaces any entry of the same key already in the policy options.
		options.put("DESTINATION_PATH", (String)taskContext.getProperty("DESTINATION_PATH"));
		options.put("REMOTE_HOST", (String)taskContext.getProperty("REMOTE_HOST"));
		options.put("CLOUD_STAGINGFOLDER", (String)taskContext.getProperty("CLOUD_STAGINGFOLDER"));
		options.put("CLOUD_ENDPOINT", (String)taskContext.getProperty("CLOUD_ENDPOINT"));
		options.put("CLOUD_APIKEY", (String)taskContext.getProperty("CLOUD_APIKEY"));
		options.put("CLOUD_APISECRET", (String)taskContext.getProperty("CLOUD_APISECRET"));
		options.put("CLOUD_BUCKET", (String)taskContext.getProperty("CLOUD_BUCKET"));
		options.put("CLOUD_PROVIDER", (String)taskContext.getProperty("CLOUD_PROVIDER"));
		return options;
	}
	
	public static DatabaseGroupInfo getDatabaseGroupInfo(String databaseGroupPk, DTOCatalogProvider catalogProvider) {
		// The one-element filter list is passed as text through List.toString, which wraps the
		// filter's own toString in square brackets.
		FilterWithOp jsonFilter = new FilterWithOp("pk", "=", databaseGroupPk);
		String jsonFilterData =  Arrays.asList(new FilterWithOp[] {jsonFilter}).toString();
		// Queries from offset 0 for up to DATA_COUNT rows and keeps only the first; it returns
		// null when nothing matches.
		List<DatabaseGroupInfo> dbGroup = catalogProvider.query(new DatabaseGroupInfo(), jsonFilterData, null, 0, DATA_COUNT, null);
		
		if(dbGroup != null && dbGroup.size() > 0) 
			return dbGroup.get(0);
		
		return null;	
	}

	/**
	 * Same lookup as getDatabaseGroupInfo, keyed on providerNodeId instead of pk.
	 */
	public static InstanceInfo getInstanceInfo(String providerNodeId, DTOCatalogProvider catalogProvider) {
		FilterWithOp jsonFilter = new FilterWithOp("providerNodeId", "=", providerNodeId);
		String jsonFilterData =  Arrays.asList(new FilterWithOp[] {jsonFilter}).toString();
		List<InstanceInfo> instances = catalogProvider.query(new InstanceInfo(), jsonFilterData, null, 0, DATA_COUNT, null);
		
		if(instances != null && instances.size() > 0) 
			return instances.get(0);
		
		return null;
	}

	/**
	 * Reads the singular "option" key, which is separate from the "options" map used by
	 * getRestoreOptions; if it is absent, Jackson reads the JSON null back as a null
	 * PolicyOptions.
	 */
	public static PolicyOptions getPolicyOptions(TaskContext taskContext) {
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		Map<String, Object> policySpec = policyDTO.getSpec();
		Map<?, ?> options = (Map)policySpec.get("option");
		
		PolicyOptions policyOptions = convertMapToObject(options, PolicyOptions.class);
		return policyOptions;
	}	
	
	/**
	 * Example: the map {"maxtasks":4,"extra":1} is written as JSON, then read into PolicyOptions
	 * with maxtasks 4, and "extra" is dropped. A new ObjectMapper is built on each call, and any
	 * IOException is wrapped in XSBException.
	 */
	public static <T> T convertMapToObject(Object map, Class<T> type) {
		ObjectMapper objectMapper = new ObjectMapper();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			objectMapper.writeValue(baos, map);
			T object = objectMapper.readValue(baos.toByteArray(), type);
			return object;
		} catch (IOException e) {
			throw new XSBException("Failed to convert map to object:", e); 
		}
	}

	public static int getNumberOfNodes(TaskContext taskContext) {
		return getNodes(taskContext).size();
	}

	/**
	 * An index at or past the node count returns a placeholder name instead of throwing; a
	 * negative index still throws from List.get.
	 */
	public static String getNodeName(TaskContext taskContext, int index) {
		List<Map<String, Object>> nodes = getNodes(taskContext);
		if (index >= nodes.size())
			return "_UKNOWN_NODE_NAME_";
		return (String)nodes.get(index).get("name");
	}

	/**
	 * Returns the raw "source" entries as maps. A missing "source" gives an empty list, because
	 * instanceof is false for null.
	 */
	private static List<Map<String, Object>> getNodes(TaskContext taskContext) {
		List srcNodes = (List) taskContext.getJobsessionContext().getPolicySnapshot().getSpec().get("source");
		if (srcNodes instanceof List) {
			return  srcNodes;
		}
		return Collections.emptyList();
	}

	/**
	 * numsnapshots takes priority over age. For example, {"numsnapshots":3,"age":30} gives
	 * NUMBER_OF_SNAPSHOTS 3. An age of 7.9 read as a Double is cut to 7 days. A retention value
	 * that is not a map, or one with neither usable key, throws InvalidPolicyDefinitionException.
	 */
	public static RetentionInfo getRetentionInfo(ProtectionJobHelper policyHelper, String snapshotPolicyName) {
		Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
		Object objRetentionOptions = subPolicyOptions.get("retention");
		if (!(objRetentionOptions instanceof Map)) {
			throw new InvalidPolicyDefinitionException("Invalid retention options");
		}

		Map<String, Object>  retentionOptions = (Map<String, Object>) objRetentionOptions;
		Object objNumOfSnapshots = retentionOptions.get("numsnapshots");

		Object objAgeDays = retentionOptions.get("age");
		if (objNumOfSnapshots != null && objNumOfSnapshots instanceof Integer) {
			int numOfSnapshots = (Integer) objNumOfSnapshots;
			return  new RetentionInfo(RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);
		} else if (objAgeDays != null && objAgeDays instanceof Integer) {
			int ageDays = (Integer) objAgeDays;
			return new RetentionInfo(RetentionType.NUMBER_OF_DAYS, ageDays);
		} else if (objAgeDays != null && objAgeDays instanceof Double) {
			Double ageDays = (Double) objAgeDays;
			int iAgeDays = ageDays.intValue();
			return new RetentionInfo(RetentionType.NUMBER_OF_DAYS, iAgeDays);
		}

		throw new InvalidPolicyDefinitionException("Invalid retention options");
	}

	/**
	 * Bound by field name from each "source" entry. Keys missing from the entry leave strings null
	 * and include false.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class PolicySelection {
		@JsonProperty
		private String href;
		@JsonProperty
		private String resourceType;
		@JsonProperty
		private boolean include;
		@JsonProperty
		private String name;
		@JsonProperty
		private String id;
		
		@JsonProperty
		private String cloudProviderId;
		
		@JsonProperty
		private String bucketName;
		
		public String getHref() {
			return href;
		}
		public void setHref(String href) {
			this.href = href;
		}
		public String getResourceType() {
			return resourceType;
		}
		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}
		public boolean getInclude() {
			return include;
		}
		public void setInclude(boolean include) {
			this.include = include;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getBucketName() {
			return bucketName;
		}
		public void setBucketName(String bucketName) {
			this.bucketName = bucketName;
		}
		public String getCloudProviderId() {
			return cloudProviderId;
		}
		public void setCloudProviderId(String cloudProviderId) {
			this.cloudProviderId = cloudProviderId;
		}
			
	}

	/**
	 * Missing keys leave maxtasks at 0 and skipIAMounts at false.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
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
	 * Immutable pair of retention kind and count; the count means snapshots or days depending on
	 * the type.
	 */
	public static class RetentionInfo {
		private final RetentionType retentionType;
		private final int retentionCount;

		public RetentionInfo(RetentionType type, int count) {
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
	 * toString returns the lowercase label ("instances" or "days") instead of the constant name,
	 * so string concatenation and logging show that label.
	 */
	public static enum RetentionType {
		NUMBER_OF_SNAPSHOTS("instances"), NUMBER_OF_DAYS("days");

		private final String type;
		private RetentionType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}
}
