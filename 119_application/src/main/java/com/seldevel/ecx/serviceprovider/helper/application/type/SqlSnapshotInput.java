/*
 * Mutable bean for the snapshot command input. It reuses SnapshotInfo.SnapshotApplication and
 * holds its own SnapshotProvider type, so both kinds of object pass between the two classes
 * without conversion.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;
import java.util.Map;

/**
 * Input of the SQL agent's "snapshot" command.
 */
public class SqlSnapshotInput {

	/**
	 * Has no default value, so it stays null unless a caller sets it before sending.
	 */
	private String command;
	private String policyId;
	/**
	 * Option values are typed Object, so any kind of value can be stored and readers must cast
	 * them.
	 */
	private Map<String, Object> options;
	/**
	 * The setter stores the list it is given; no copy is made here.
	 */
	private List<SnapshotInfo.SnapshotApplication> applications;
	/**
	 * Each volume is a plain string map whose keys are not defined here.
	 */
	private List<Map<String, String>> volumes;
	private SnapshotProvider snapshotProvider;

	/**
	 * Who takes the storage snapshot, and what it needs to call back (url, session id).
	 */
	public static class SnapshotProvider {
		/**
		 * The provider is identified only by this string, which is stored without checks.
		 */
		private String providerId;
		/**
		 * Free-form string map; this class defines no keys and checks none.
		 */
		private Map<String, String> providerData;

		public String getProviderId() {
			return providerId;
		}

		public void setProviderId(String providerId) {
			this.providerId = providerId;
		}

		public Map<String, String> getProviderData() {
			return providerData;
		}

		public void setProviderData(Map<String, String> providerData) {
			this.providerData = providerData;
		}
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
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

	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}

	public List<SnapshotInfo.SnapshotApplication> getApplications() {
		return applications;
	}

	public void setApplications(List<SnapshotInfo.SnapshotApplication> applications) {
		this.applications = applications;
	}

	public List<Map<String, String>> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<Map<String, String>> volumes) {
		this.volumes = volumes;
	}

	public SnapshotProvider getSnapshotProvider() {
		return snapshotProvider;
	}

	public void setSnapshotProvider(SnapshotProvider snapshotProvider) {
		this.snapshotProvider = snapshotProvider;
	}
}
