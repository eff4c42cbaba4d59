/*
 * Reads the job session's policy snapshot spec from a TaskContext and turns its source, option,
 * view and retention entries into typed values, mostly by round-tripping maps through Jackson in
 * convertMapToObject. The catalog lookups query a DTOCatalogProvider with one equality filter and
 * return the first match or null. Nested types model a source selection, the policy options and
 * retention settings. Every accessor reads the snapshot again on each call, and nothing is cached.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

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
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyUtils {

	private static final Logger logger = LoggerFactory.getLogger(PolicyUtils.class);
	
	@SuppressWarnings("unchecked")
	public static List<PolicySelection> getSourceSelections(final TaskContext taskContext) {

		final EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();

		final List<PolicySelection> policySelections = new ArrayList<>();

		final Map<String, Object> policySpec = policyDTO.getSpec();

		// A source value that is present but not a List throws ClassCastException here; a missing
		// or empty one yields a new empty list.
		final List<?> sourceObjs = (List<?>) policySpec.get("source");

		if ((sourceObjs == null) || (sourceObjs.size() == 0)) {
			return new ArrayList<>();
		}

		for (final Object sourceObj : sourceObjs) {

			// Each entry is converted on its own; extra keys are dropped because PolicySelection
			// ignores unknown properties, and missing keys keep Java defaults such as
			// include=false.
			final PolicySelection policySelection = convertMapToObject(sourceObj, PolicySelection.class);
			policySelections.add(policySelection);
		}

		return policySelections;
	}
	
	public static DatabaseGroupInfo getDatabaseGroupInfo(String databaseGroupPk, DTOCatalogProvider catalogProvider) {
		FilterWithOp jsonFilter = new FilterWithOp("pk", "=", databaseGroupPk);

		// The filter string is the list's toString, so its form depends on FilterWithOp.toString.
		String jsonFilterData = Arrays.asList(jsonFilter).toString();

		List<DatabaseGroupInfo> dbGroup = catalogProvider.query(new DatabaseGroupInfo(), jsonFilterData, null,
				0, 32 * 1024, null);
		// Only the first element is used; a null or empty query result returns null, so callers
		// must check for it.
		if (dbGroup != null && dbGroup.size() > 0) {
			return dbGroup.get(0);
		}

		return null;
	}
	
	
	/**
	 * Same lookup as getDatabaseGroupInfo, but matched on providerNodeId against InstanceInfo
	 * records.
	 */
	public static InstanceInfo getInstanceInfo(String providerNodeId, DTOCatalogProvider catalogProvider) {
		
		FilterWithOp jsonFilter = new FilterWithOp("providerNodeId", "=", providerNodeId);

		String jsonFilterData = Arrays.asList(jsonFilter).toString();

		List<InstanceInfo> instances = catalogProvider.query(new InstanceInfo(), jsonFilterData, null,
				0, 32 * 1024, null);
		if (instances != null && instances.size() > 0) {
			return instances.get(0);
		}

		return null;
	}
	
	public static PolicyOptions getPolicyOptions(final TaskContext taskContext) {
		final EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		final Map<String, Object> policySpec = policyDTO.getSpec();
		// A missing option entry reaches the conversion as null and so yields null; a non-map
		// value throws ClassCastException.
		final Map<?, ?> options = (Map<?, ?>) policySpec.get("option");
		final PolicyOptions policyOptions = convertMapToObject(options, PolicyOptions.class);
		return policyOptions;
	}
	
	
	public static boolean isDatabaseGroupView(TaskContext taskContext) {

		String policyView = getApplicationPolicyView(taskContext);
		// Exact, case-sensitive match; a missing or non-string view gives false.
		if (policyView.equals("databasegroupview")) {
			return true;
		}

		return false;
	}

	public static String getApplicationPolicyView(TaskContext taskContext) {
		// Starts from a non-null default, so the result is never null and callers can call equals
		// on it directly.
		String applicationView = "";

		final EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();

		final Map<String, Object> policySpec = policyDTO.getSpec();

		final Object objView = policySpec.get("view");
		if (objView instanceof String) {
			applicationView = (String) objView;
		}

		return applicationView;

	}
	
	/**
	 * Serializes the input to JSON bytes and parses them back as type, so any value Jackson can
	 * write works, not only maps. A null input becomes the JSON literal null and returns null. A
	 * new ObjectMapper is built on every call, and I/O or mapping errors surface as XSBException.
	 */
	public static <T> T convertMapToObject(final Object map, final Class<T> type) {
		final ObjectMapper objectMapper = new ObjectMapper();
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			objectMapper.writeValue(baos, map);
			final T object = objectMapper.readValue(baos.toString(), type);
			return object;
		} catch (final IOException e) {
			throw new XSBException("Failed to convert map to object:", e);
		}
	}
	
	public static int getNumberOfNodes(final TaskContext taskContext) {
		// Counts the same source entries that getSourceSelections converts.
		return getNodes(taskContext).size();
	}

	public static String getNodeName(final TaskContext taskContext, int index) {
		final List<Map<String, Object>> nodes = getNodes(taskContext);
		// An index at or past the end returns a fixed placeholder, e.g. index 2 with two nodes; a
		// negative index still throws from List.get.
		if (index >= nodes.size())
			return "_UKNOWN_NODE_NAME_";
		// The name entry must be a String or the cast throws; an absent name gives null.
		return (String) nodes.get(index).get("name");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> getNodes(final TaskContext taskContext) {
		final List<Map<String, Object>> srcNodes = (List<Map<String, Object>>) taskContext.getJobsessionContext()
				.getPolicySnapshot().getSpec().get("source");
		// The erased cast above already rejects a non-list value with ClassCastException, so this
		// check is false only for null, which turns a missing source into an empty list.
		if (srcNodes instanceof List)
			return srcNodes;
		return Collections.emptyList();
	}
	
	/**
	 * One entry of the spec's source list; unknown JSON keys are ignored.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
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

		public String getHref() {
			return href;
		}

		public void setHref(final String href) {
			this.href = href;
		}

		public String getResourceType() {
			return resourceType;
		}

		public void setResourceType(final String resourceType) {
			this.resourceType = resourceType;
		}

		public boolean getInclude() {
			return include;
		}

		public void setInclude(final boolean include) {
			this.include = include;
		}

		public String getName() {
			return name;
		}

		public void setName(final String name) {
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(final String id) {
			this.id = id;
		}
	}
	
	/**
	 * Primitive fields mean an absent maxtasks reads as 0 and an absent skipIAMounts as false.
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

		public void setMaxtasks(final int maxtasks) {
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
	 * toString returns the word given to the constructor, e.g. NUMBER_OF_DAYS prints as days
	 * rather than its constant name.
	 */
	public static enum RetentionType {
		NUMBER_OF_SNAPSHOTS("instances"), NUMBER_OF_DAYS("days");

		private final String type;

		private RetentionType(final String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return this.type;
		}
	}
	
	/**
	 * Reads the retention map from the named sub-policy's options. numsnapshots wins when it is an
	 * Integer; otherwise age is used if Integer, or if Double truncated by intValue, e.g. 7.9
	 * becomes 7 days. A numsnapshots stored as Double is not accepted and falls through to age. If
	 * retention is not a map or neither value is usable, InvalidPolicyDefinitionException is
	 * thrown.
	 */
	@SuppressWarnings("unchecked")
	public static RetentionInfo getRetentionInfo(final ProtectionJobHelper policyHelper,final String snapshotPolicyName) {

		final Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
		final Object objRetentionOptions = subPolicyOptions.get("retention");

		if (!(objRetentionOptions instanceof Map)) {
			throw new InvalidPolicyDefinitionException("Invalid retention options");
		}

		final Map<String, Object> retentionOptions = (Map<String, Object>) objRetentionOptions;

		final Object objNumOfSnapshots = retentionOptions.get("numsnapshots");

		final Object objAgeDays = retentionOptions.get("age");

		if ((objNumOfSnapshots != null) && (objNumOfSnapshots instanceof Integer)) {
			int numOfSnapshots = (Integer) objNumOfSnapshots;
			return new RetentionInfo(RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);

		} else if ((objAgeDays != null) && (objAgeDays instanceof Integer)) {
			final int ageDays = (Integer) objAgeDays;

			return new RetentionInfo(RetentionType.NUMBER_OF_DAYS, ageDays);
		} else if ((objAgeDays != null) && (objAgeDays instanceof Double)) {
			final Double ageDays = (Double) objAgeDays;
			final int iAgeDays = ageDays.intValue();
			return new RetentionInfo(RetentionType.NUMBER_OF_DAYS, iAgeDays);
		} else {
			throw new InvalidPolicyDefinitionException("Invalid retention options");
		}
	}
	
	/**
	 * Immutable pair of retention kind and count produced by getRetentionInfo.
	 */
	public static class RetentionInfo {

		private final RetentionType retentionType;
		private final int retentionCount;

		public RetentionInfo(final RetentionType type, final int count) {
			retentionType = type;
			retentionCount = count;
		}

		public RetentionType getRetentionType() {
			return this.retentionType;
		}

		public int getRetentionCount() {
			return this.retentionCount;
		}
	}
}
