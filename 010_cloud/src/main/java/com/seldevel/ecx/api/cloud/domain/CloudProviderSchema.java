/*
 * Reads cloud provider and region definitions from JSON schema files and exposes them as lists of
 * cloud types, provider names, parameter definitions and regions. Every public method calls
 * readConfig afresh, so nothing is cached and a changed file is picked up on the next call.
 * readConfig prefers a file named after this class's package under repository/usr in the working
 * directory, then the class path resource of the same name. Parsing uses one shared static
 * ObjectMapper. IOExceptions are logged and answered with whatever list was built so far.
 */
package com.seldevel.ecx.api.cloud.domain;

import com.seldevel.ecx.api.cloud.exception.CloudProviderSchemaNotExistException;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudProviderSchema {
	/**
	 * Resource names of the provider and region schema files. The node names below give the paths
	 * through them: schemas, then a cloud type, then providers or parameters; and regions, then a
	 * provider.
	 */
	private static String CLOUD_PROVIDER_SCHEMA = "cloudprovider.schema";
	private static String CLOUD_PROVIDER_REGION_SCHEMA = "region.schema";

	private static String CLOUD_PROVIDER_SCHEMA_NODE = "schemas";
	private static String CLOUD_PROVIDER_PROVIDER_NODE = "providers";
	private static String CLOUD_PROVIDER_PARAMETER_NODE = "parameters";

	private static String CLOUD_PROVIDER_REGIONS_NODE = "regions";
	private static String CLOUD_PROVIDER_REGION_NODE = "region";

	private static ObjectMapper objectMapper = new ObjectMapper();

	private static final Logger logger = LoggerFactory.getLogger(CloudProviderSchema.class);

	/**
	 * Region entry bound from the region schema. Jackson fills it through the annotated fields, so
	 * the JSON keys are displayname, systemname and services.
	 */
	public static class CloudRegion {
		@JsonProperty
		private String displayname;
		@JsonProperty
		private String systemname;

		@JsonProperty
		private List<Service> services;

		public static class Service {
			@JsonProperty
			private String name;
			@JsonProperty
			private String endpoint;
			@JsonProperty
			private String type;

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getEndPoint() {
				return endpoint;
			}

			public void setEndPoint(String endPoint) {
				this.endpoint = endPoint;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

		}

		public List<Service> getServices() {
			return services;
		}

		public void setServices(List<Service> services) {
			this.services = services;
		}

		public String getDisplayName() {
			return displayname;
		}

		public void setDisplayName(String displayName) {
			this.displayname = displayName;
		}

		public String getSystemName() {
			return systemname;
		}

		public void setSystemName(String systemName) {
			this.systemname = systemName;
		}
	}

	/**
	 * Returns the field names of schemas.<cloudType>.providers in file order. A missing schemas or
	 * cloud type node is logged before CloudProviderSchemaNotExistException is thrown.
	 */
	public List<String> getSupportCloudProviders(String cloudType) {
		List<String> cloudProviders = new ArrayList<String>();
		try {
			JsonNode schemaJson = readConfig(CLOUD_PROVIDER_SCHEMA);

			JsonNode schemaNode = schemaJson.get(CLOUD_PROVIDER_SCHEMA_NODE);
			if (schemaNode == null) {
				logger.error("Failed to find cloud provider schema, type: " + cloudType);
				throw new CloudProviderSchemaNotExistException();
			}

			JsonNode cloudNode = schemaNode.get(cloudType);
			if (cloudNode == null) {
				logger.error("Failed to find cloud provider schema, type: " + cloudType);
				throw new CloudProviderSchemaNotExistException();
			}

			JsonNode providerNode = cloudNode.get(CLOUD_PROVIDER_PROVIDER_NODE);
			Iterator<String> cloudProviderNode = providerNode.fieldNames();
			while (cloudProviderNode.hasNext()) {
				cloudProviders.add(cloudProviderNode.next());
			}

		} catch (IOException e) {
			logger.error("Failed to cloud provider vmdkbackup schema", e);
		}
		return cloudProviders;
	}

	/**
	 * Cloud types are the field names directly under the schemas node; for example, keys a and b
	 * yield [a, b].
	 */
	public List<String> getSupportCloudTypes() {
		List<String> cloudTypes = new ArrayList<String>();
		try {
			JsonNode schemaJson = readConfig(CLOUD_PROVIDER_SCHEMA);

			JsonNode schemaNode = schemaJson.get(CLOUD_PROVIDER_SCHEMA_NODE);
			if (schemaNode == null) {
				logger.error("Failed to find cloud provider schema");
				throw new CloudProviderSchemaNotExistException();
			}

			Iterator<String> cloudTypeNode = schemaNode.fieldNames();
			while (cloudTypeNode.hasNext()) {
				cloudTypes.add(cloudTypeNode.next());
			}

		} catch (IOException e) {
			logger.error("Failed to cloud provider vmdkbackup schema", e);
		}
		return cloudTypes;
	}

	public List<CloudProviderParameter> loadParameters(String cloudType, String cloudProvider) {
		List<CloudProviderParameter> paramters = new ArrayList<CloudProviderParameter>();

		// A null or empty cloud type returns an empty list without reading the file.
		if (cloudType == null || cloudType.isEmpty()) {
			return paramters;
		}

		try {
			JsonNode schemaJson = readConfig(CLOUD_PROVIDER_SCHEMA);

			JsonNode schemaNode = schemaJson.get(CLOUD_PROVIDER_SCHEMA_NODE);
			if (schemaNode == null) {
				logger.error("Failed to find cloud provider schema, type: " + cloudType);
				throw new CloudProviderSchemaNotExistException();
			}

			JsonNode cloudNode = schemaNode.get(cloudType);
			if (cloudNode == null) {
				logger.error("Failed to find cloud provider schema, type: " + cloudType);
				throw new CloudProviderSchemaNotExistException();
			}

			// With a provider name, parameters come from schemas.<cloudType>.providers.<provider>;
			// without one, from schemas.<cloudType>.parameters. Either node missing ends in
			// CloudProviderSchemaNotExistException.
			JsonNode paramtersNode = null;
			if (cloudProvider != null && !cloudProvider.isEmpty()) {
				JsonNode providers = cloudNode.get(CLOUD_PROVIDER_PROVIDER_NODE);
				if (providers != null) {
					paramtersNode = providers.get(cloudProvider);
				}
			} else {
				paramtersNode = cloudNode.get(CLOUD_PROVIDER_PARAMETER_NODE);
			}

			if (paramtersNode == null) {
				logger.error("Failed to find cloud provider schema, type: " + cloudType + " provider: "
						+ ((cloudProvider == null) ? "" : cloudProvider));
				throw new CloudProviderSchemaNotExistException();
			}

			// Only an array node is read, with each element bound to a CloudProviderParameter; a
			// non-array node gives an empty list. A binding failure midway is an IOException, so
			// parameters bound before it are still returned.
			if (paramtersNode.isArray()) {
				for (JsonNode paramterNode : paramtersNode) {
					CloudProviderParameter paramter = objectMapper.treeToValue(paramterNode,
							CloudProviderParameter.class);
					paramters.add(paramter);
				}
			}

		} catch (IOException e) {
			logger.error("Failed to cloud provider vmdkbackup schema", e);
		}
		return paramters;
	}

	public List<CloudRegion> getRegionList(String provider) {
		List<CloudRegion> regionList = new ArrayList<CloudRegion>();
		// Only the off-premise object storage provider and aws, compared ignoring case, have
		// regions. Any other provider gets an empty list without reading the file. The lookup
		// under regions below uses the name exactly as passed.
		if (!provider.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_CLOUD_OBJECT_STORAG_OFF_PREMISE)
				&& !provider.equalsIgnoreCase("aws")) {
			return regionList;
		}

		try {
			JsonNode regionJson = readConfig(CLOUD_PROVIDER_REGION_SCHEMA);

			JsonNode regionsNode = regionJson.get(CLOUD_PROVIDER_REGIONS_NODE);
			if (regionsNode == null) {
				logger.error("Failed to find cloud region schema, type: " + provider);
				throw new CloudProviderSchemaNotExistException();
			}

			JsonNode regionNode = regionsNode.get(provider);
			if (regionNode == null) {
				logger.error("Failed to find cloud region schema, type: " + provider);
				throw new CloudProviderSchemaNotExistException();
			}

			if (regionNode.isArray()) {
				for (JsonNode node : regionNode) {
					CloudRegion region = objectMapper.treeToValue(node, CloudRegion.class);
					regionList.add(region);
				}
			}

		} catch (IOException e) {
			logger.error("Failed to cloud provider region schema", e);
		}

		return regionList;
	}

	/**
	 * getConfigFile returns null when the resource exists only inside a jar, so this fallback
	 * parses the resource through its URL instead of a File.
	 */
	private JsonNode readConfig(String configName) throws IOException {
		File f = getConfigFile(configName);
		if (f != null) {
			return objectMapper.readTree(f);
		}
		return objectMapper.readTree(this.getClass().getClassLoader().getResource(configName));
	}

	/**
	 * Retrieve the configuration file from one of:
	 * 
	 * repository/usr/{package-name}.configName
	 * the class path resource configName
	 * @param configName file name to be retrieved
	 * @return the configuration, or null if none is found
	 */
	private File getConfigFile(String configName) {
		// For example, cloudprovider.schema becomes
		// repository/usr/com.seldevel.ecx.api.cloud.domain.cloudprovider.schema. The path is
		// resolved against the working directory.
		String packageName = this.getClass().getPackage().getName();
		String SOURCE_TEMPLATE_JSON_PATH = "repository/usr/" + packageName + "." + configName;
		String filepath = SOURCE_TEMPLATE_JSON_PATH;

		File f = new File(filepath);
		if (f.exists()) {
			logger.info("Using configuration file {}",filepath);
			return f;
		}
		logger.info("Using jar configuration file");
		ClassLoader classLoader = this.getClass().getClassLoader();
		URL resUrl = classLoader.getResource(configName);

		// A class path resource packed in a jar has a URL path that is not a file on disk, so
		// exists fails and null is returned, leaving readConfig to read it by URL.
		if (resUrl == null) {
			return null;
		}
		File classFile = new File(resUrl.getPath());
		if (classFile.exists()) {
			logger.debug("Using configuration file {}",filepath);
			return classFile;
		}
		logger.debug("No suitable configuration file found");
		return null;
	}
}
