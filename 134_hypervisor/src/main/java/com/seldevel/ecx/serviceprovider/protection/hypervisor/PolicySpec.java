package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PolicySpec {

	private EnumMessageSource messageSource;

	/**
	 * Sources is a list of sources to protect. Each item in the list is an instance of the
	 * SourceSelectionSpec data class
	 */
	private List<SourceSelectionSpec> sourcesSpec = new ArrayList<SourceSelectionSpec>();

	/**
	 * Data class that contains VM information relevant to a source to be protected
	 *
	 */
	public static class SourceSelectionSpec {

		private String sourceUri;
		private String vsphereUri;
		private String resourceType;
		private String name;
		private String path;
		private String id;

		public String getSourceUri() {
			return sourceUri;
		}

		public void setSourceUri(String sourceUri) {
			this.sourceUri = sourceUri;
		}

		public String getVsphereUri() {
			return vsphereUri;
		}

		public void setVsphereUri(String vsphereUri) {
			this.vsphereUri = vsphereUri;
		}

		public String getResourceType() {
			return resourceType;
		}

		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	private int retention;
	private List<String> storageControllers = new ArrayList<String>();
	private String agentName;
	/**
	 * -1 means no proxy port was given.
	 */
	private int agentPort = -1;
	private boolean dataStoreBackup = false;
	private boolean vmSnapshot = false;

	/**
	 * Parses a policy map holding a source list and an option map. A missing or wrongly typed
	 * source, metadata, option or excludeControllers entry throws
	 * InvalidPolicyDefinitionException. An empty source list is accepted.
	 */
	public PolicySpec(Map<String, Object> spec, EnumMessageSource msgSource) {

		messageSource = msgSource;

		// retrieve the source information
		Object objSources = spec.get("source");
		// instanceof is false for null, so a missing key is rejected the same way as a wrong type.
		if ( (objSources instanceof List) == false ) {
			String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN);
			throw new InvalidPolicyDefinitionException(message);
		}

		List<?> sources = (List<?>) objSources;
		for (Object objSource: sources) {

			if ( (objSource instanceof Map) == false ) {
				String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN);
				throw new InvalidPolicyDefinitionException(message);
			}

			// Parse the "source" object, which is a map
			Map<?,?> source = (Map<?,?>) objSource;

			SourceSelectionSpec selectionSpec = new SourceSelectionSpec();
			//
			// populate the SourceSelectionSpec object from the JSON
			//
			//   { "resourceType" : "vsphere" "href": "uri" }
			//
			//   { "resourceType" : "vm"
			//     "name" : "vmname"
			//     "metadata" : { "registration" : "vSphereUri", "path": "/path/to/vm", "id": "nodeid" }
			//     "href": "uri" }
			//

			// obtain the SourceSelectionSpec.sourceUri field
			selectionSpec.setSourceUri((String) source.get("href"));

			// obtain the SourceSelectionSpec.name field
			selectionSpec.setName((String) source.get("name"));

			// obtain the SourceSelectionSpec.resourceType field
			selectionSpec.setResourceType((String) source.get("resourceType"));

			// obtain the metadata object, which contains the registration uri,
			// SourceSelectionSpec.path (the VM path) and SourceSelectionSpec.id
			Object objMetadata = source.get("metadata");
			if ( (objMetadata instanceof Map) == false ) {
				String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN);
				throw new InvalidPolicyDefinitionException(message);
			}

			Map<?,?> metaData = (Map<?,?>) objMetadata;

			String vSphereURI = (String) metaData.get("registration");
			// With no registration and a resource type of vsphere in any letter case, the source's
			// own href becomes the vSphere URI. resourceType must be non-null on this path.
			if (vSphereURI == null) {
			  // if not set, and resource type is directly against vsphere, then use that
			  if (selectionSpec.getResourceType().equalsIgnoreCase("vsphere")) {
			    vSphereURI = selectionSpec.getSourceUri();
			  }
			}
			
			selectionSpec.setVsphereUri(vSphereURI);
			// Path and id may be absent and then stay null.
			selectionSpec.setPath((String) metaData.get("path"));
			selectionSpec.setId((String) metaData.get("id"));

			sourcesSpec.add(selectionSpec);
		}

		// retrieve the options
		Object objOptions = spec.get("option");
		if ( (objOptions instanceof Map) == false ) {
			String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN);
			throw new InvalidPolicyDefinitionException(message);
		}

		Map<?,?> options = (Map<?,?>) objOptions;

		String retentionStr = (String) options.get("retention");
		// Retention must be a decimal string. A missing or non-numeric value throws
		// NumberFormatException, not the policy exception.
		retention = Integer.parseInt(retentionStr);

		Object objControllers = options.get("excludeControllers");
		if ( (objControllers instanceof List) == false ) {
			String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN);
			throw new InvalidPolicyDefinitionException(message);
		}
		// Only the list itself is type-checked; its elements are taken as strings without
		// checking.
		storageControllers = (List<String>) objControllers;

		agentName = (String) options.get("proxyName");

		String agentPortStr = (String) options.get("proxyPort");
		// The port stays -1 when proxyPort is absent or empty.
		if ( (agentPortStr != null) && (agentPortStr.length() > 0) ) {
			agentPort = Integer.parseInt(agentPortStr);
		}

		Object objDataStoreBackup = options.get("datastoreBackup");
		// Only a real Boolean is honoured. A string such as "true" leaves the flag false.
		if ( (objDataStoreBackup != null) && (objDataStoreBackup instanceof Boolean) ) {
			dataStoreBackup = ((Boolean) objDataStoreBackup).booleanValue();
		}

		Object objVmSnapshot = options.get("vmsnapshot");
		// Same rule as datastoreBackup: non-Boolean values leave the flag false.
		if ( (objVmSnapshot != null) && (objVmSnapshot instanceof Boolean) ) {
			vmSnapshot = ((Boolean) objVmSnapshot).booleanValue();
		}
	}

	public int getRetention() {
		return retention;
	}

	public List<SourceSelectionSpec> getSources() {
		return sourcesSpec;
	}

	public List<String> getStorageControllers() {
		return storageControllers;
	}

	public String getAgentName() {
		return agentName;
	}

	public int getAgentPort() {
		return agentPort;
	}

	public boolean isDataStoreBackup() {
		return dataStoreBackup;
	}

	public boolean isVmSnapshot() {
		return vmSnapshot;
	}

}
