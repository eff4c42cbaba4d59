/*
 * Input bundle for a snapshot request, holding guest locations, the instances with their
 * databases, the volumes, provider details and a progress callback. vCenterInfo, options and
 * volumes have getters but no setters, so they stay null unless something writes those fields
 * directly.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;

import java.util.List;
import java.util.Map;

/**
 * What AppIntegrationProvider.snapshot needs: where the guests are, which applications and
 * databases to snapshot, the volumes, the snapshot provider and the callback.
 */
public class SnapshotInfo {

	/**
	 * Only a getter exists, so callers can read this map but not replace it through this class.
	 */
	private Map<String, String> vCenterInfo;
	/**
	 * Each guest is a plain string map; no keys are fixed or checked here.
	 */
	private List<Map<String, String>> guestInfos;
	private String policyId;
	/**
	 * Only a getter exists, so the options stay null unless the field is written directly.
	 */
	private Map<String, Object> options;
	private List<SnapshotApplication> applications;
	/**
	 * Only a getter exists, so the volumes list stays null unless the field is written directly.
	 */
	private List<Map<String, String>> volumes;
	/**
	 * Uses the type nested in SqlSnapshotInput, so the same provider object can be handed to the
	 * agent input without conversion.
	 */
	private SqlSnapshotInput.SnapshotProvider snapshotProvider;
	/**
	 * The callback is polled through isCancelled and told of progress through statusUpdate; it is
	 * not part of the data sent on.
	 */
	private ApplicationCallBack callback;

	/**
	 * One instance to snapshot and its databases; each database is a map with "name" and
	 * "primaryKey", and the agent's answer adds "isSuccess".
	 */
	public static class SnapshotApplication {
		private String type;
		private String primaryKey;
		private String instance;
		/**
		 * Plain string maps; a missing "primaryKey" or "isSuccess" key reads back as null from
		 * Map.get.
		 */
		private List<Map<String, String>> databases;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPrimaryKey() {
			return primaryKey;
		}

		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}

		public String getInstance() {
			return instance;
		}

		public void setInstance(String instance) {
			this.instance = instance;
		}

		public List<Map<String, String>> getDatabases() {
			return databases;
		}

		public void setDatabases(List<Map<String, String>> databases) {
			this.databases = databases;
		}
	}

	public Map<String, String> getvCenterInfo() {
		return vCenterInfo;
	}

	public List<Map<String, String>> getGuestInfos() {
		return guestInfos;
	}

	public void setGuestInfos(List<Map<String, String>> guestInfos) {
		this.guestInfos = guestInfos;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public Map<String, Object> getOptions() {
		return options;
	}

	public List<SnapshotApplication> getApplications() {
		return applications;
	}

	public void setApplications(List<SnapshotApplication> applications) {
		this.applications = applications;
	}

	public List<Map<String, String>> getVolumes() {
		return volumes;
	}

	public SqlSnapshotInput.SnapshotProvider getSnapshotProvider() {
		return snapshotProvider;
	}

	public void setSnapshotProvider(SqlSnapshotInput.SnapshotProvider snapshotProvider) {
		this.snapshotProvider = snapshotProvider;
	}

	public ApplicationCallBack getCallback() {
		return callback;
	}

	public void setCallback(ApplicationCallBack callback) {
		this.callback = callback;
	}
}
