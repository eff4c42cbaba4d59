/*
 * Implements the AWS side of a CloudProvider. It resolves credentials once, in the constructor,
 * reads region definitions from a JSON file, and uses a region's StorageGateway endpoint to list
 * or look up gateways. Every gateway query first resolves the region by name through getRegion,
 * then lists all gateways at that endpoint, describes each one and converts it with
 * DataTransformer.makeCloudGateway. The credentials field is set only in the constructor and is
 * shared by validation and every gateway client. The region file is located again on each call:
 * first on disk, then on the classpath, then as an extracted temporary copy that is cached across
 * instances.
 */
package com.seldevel.ecx.cloud.aws.impl;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.storagegateway.AWSStorageGatewayClient;
import com.amazonaws.services.storagegateway.model.DescribeGatewayInformationRequest;
import com.amazonaws.services.storagegateway.model.DescribeGatewayInformationResult;
import com.amazonaws.services.storagegateway.model.GatewayInfo;
import com.amazonaws.services.storagegateway.model.ListGatewaysResult;
import com.seldevel.ecx.cloud.CloudInfo;
import com.seldevel.ecx.cloud.CloudPlatform;
import com.seldevel.ecx.cloud.CloudProvider;
import com.seldevel.ecx.cloud.CloudType;
import com.seldevel.ecx.cloud.Region;
import com.seldevel.ecx.cloud.Service;
import com.seldevel.ecx.cloud.StorageGateway;
import com.seldevel.ecx.cloud.impl.CloudInfoImpl;
import com.seldevel.ecx.cloud.impl.messages.LogMessages;
import com.seldevel.ecx.cloud.impl.messages.messageUtil;
import com.seldevel.ecx.cloud.types.CloudAuthException;
import com.seldevel.ecx.cloud.types.CloudException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.utility.OptionsUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAWSProviderImpl implements CloudProvider {

	private static final Logger logger = LoggerFactory.getLogger(BaseAWSProviderImpl.class);
	/**
	 * Temporary copies of classpath resources that are not plain files, keyed by the resource URL
	 * string; shared by all instances and accessed only inside the synchronized getBundledFile.
	 */
	private static final Map<String, File> bundledFiles = new HashMap<String, File>();
	/**
	 * A private copy of the options passed to the constructor, so later changes to the caller's
	 * map do not reach it; it is read only during construction.
	 */
	private Map<String, String> myOpts;
	/**
	 * Stays null when skipCredentials is set or the default chain fails; validateCredentials
	 * throws in that case, and gateway clients are built with whatever value is held here.
	 */
	private AWSCredentials credentials = null;

	/**
	 * Used only to translate exceptions raised by the gateway methods; it remains null until
	 * setMessageSource is called.
	 */
	private EnumMessageSource messageSource;

	/**
	 * Passing a null access key makes the main constructor load credentials from the default
	 * provider chain.
	 */
	public BaseAWSProviderImpl(Map<String, String> xOpts) {
		this(null, null, xOpts);
	}

	/**
	 * Uses the given keys with no extra options.
	 */
	public BaseAWSProviderImpl(String accessKey, String secretKey) {
		this(accessKey, secretKey, null);
	}

	public BaseAWSProviderImpl(String accessKey, String secretKey, Map<String, String> xOpts) {

		myOpts = new HashMap<String, String>();
		if (xOpts != null)
			myOpts.putAll(xOpts);

		// The helper receives a copy of the options, so it cannot alter myOpts. When the option is
		// set, the constructor returns at once and credentials stay null.
		boolean bSkipCredentials = OptionsUtil.getBooleanOption(new HashMap<>(myOpts), "skipCredentials",
				Boolean.TRUE, Boolean.FALSE);
		if (bSkipCredentials) {
			logger.info("Initializing AWS without credentials");
			return;
		}

		if (accessKey == null) {
			logger.debug("Initializing AWS services using default credential provider chain");
			try {
				// A failure to load from the default chain is logged as a warning rather than
				// thrown, which leaves credentials null.
				credentials = new DefaultAWSCredentialsProviderChain().getCredentials();
			} catch (Exception e) {

				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.CANNOT_LOAD_CREDENTIALS_CREDENTIAL_PROFILES_PLEASE_MAKE_SURE_CREDENTIALS_FILE_CORRECT,
						new Object[]{"location (~/.aws/credentials), and is in valid format.", e});
			}
		} else {
			logger.debug("Initializing AWS services using supplied credentials");
			credentials = new BasicAWSCredentials(accessKey, secretKey);
		}
	}

	public AWSCredentials getCloudCredtials() {
		return credentials;
	}

	/**
	 * Checks the credentials by building a BaseAWSS3 with them and closing it. Null credentials
	 * throw CloudException, and any failure while building or closing becomes a CloudAuthException
	 * that does not carry the original cause.
	 */
	public void validateCredentials() {
		if (credentials == null) {
			throw new CloudException("Unable to initalized S3 as credentials are missing or null");
		}
		try {
			BaseAWSS3 s3Service = new BaseAWSS3(credentials);
			s3Service.close();
		} catch (Exception e) {
			throw new CloudAuthException("Credentials for provider are incorrect");
		}	
	}
	
	@Override
	public void close() {
		//nothing to do
	}

	/**
	 * Finds the gateway whose resource name equals gatewayName, ignoring case. Returns null when
	 * the region is unknown, when it has no StorageGateway service, or when nothing matches. Any
	 * exception, including one from the AWS calls, is wrapped in a CloudException whose message is
	 * translated through messageSource.
	 */
	public StorageGateway getCloudGatewayByResourceName(String regionName,String gatewayName) throws CloudException {
		try {
			String serviceURLSG = "";
			Region region = getRegion(regionName);
			if (region != null) {
				Service service = region.getService("StorageGateway");
				if (service != null) {
					serviceURLSG = service.getEndPoint();
					AWSStorageGatewayClient sgClient = new AWSStorageGatewayClient(this.credentials);
					sgClient.setEndpoint(serviceURLSG);
					ListGatewaysResult gateways = sgClient.listGateways();
					
					// Gateways are described one at a time and the loop stops at the first match,
					// so a lookup makes one describe call for every gateway listed before the
					// match.
					for (GatewayInfo gwInfo : gateways.getGateways()) {
						
						DescribeGatewayInformationRequest gwInfoRequest = new DescribeGatewayInformationRequest()
								.withGatewayARN(gwInfo.getGatewayARN());
						DescribeGatewayInformationResult gwInfoResult = sgClient
								.describeGatewayInformation(gwInfoRequest);
						StorageGateway z = DataTransformer.makeCloudGateway(this, gwInfoResult, this.credentials, region);
						if(z.getResourceName().equalsIgnoreCase(gatewayName)) {
							return z;
						}
					
						
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new CloudException(messageUtil.translateMessage(messageSource, e), e);
		}	
	    }
	
	/**
	 * Returns every gateway at the region's StorageGateway endpoint, each described and converted.
	 * An unknown region, or one without that service, gives an empty list rather than null.
	 */
	public List<StorageGateway> getCloudGatewayList(String regionName) throws CloudException {
		try {
			List<StorageGateway> xList = new ArrayList<StorageGateway>();
			String serviceURLSG = "";
			Region region = getRegion(regionName);
			if (region != null) {
				Service service = region.getService("StorageGateway");
				if (service != null) {
					serviceURLSG = service.getEndPoint();
					AWSStorageGatewayClient sgClient = new AWSStorageGatewayClient(this.credentials);
					sgClient.setEndpoint(serviceURLSG);
					ListGatewaysResult gateways = sgClient.listGateways();
					
					for (GatewayInfo gwInfo : gateways.getGateways()) {
						
						DescribeGatewayInformationRequest gwInfoRequest = new DescribeGatewayInformationRequest()
								.withGatewayARN(gwInfo.getGatewayARN());
						DescribeGatewayInformationResult gwInfoResult = sgClient
								.describeGatewayInformation(gwInfoRequest);
						StorageGateway z = DataTransformer.makeCloudGateway(this, gwInfoResult, this.credentials, region);
						
						xList.add(z);
					}
				}
			}
			return xList;

		} catch (Exception e) {
			throw new CloudException(messageUtil.translateMessage(messageSource, e), e);
		}
	}
	
	@Override
	public CloudInfo getInfo() {
		Map<String, String> props = new HashMap<String, String>();
		// DEFAULT_REGION is the only property reported.
		props.put("DEFAULT_REGION", AWSConst.AWS_DEFAULT_REGION);

		CloudInfo info = new CloudInfoImpl();
		info.setType(CloudPlatform.AWS);
		info.setDescription("Amazon Web Services Cloud Platform");
		info.setProperties(props);
		return info;
	}
	
	/**
	 * Resolves the IBM Cloud region file in three steps: first
	 * repository/usr/<package>.ibmCloudRegions.json relative to the working directory, then the
	 * ibmCloudRegions.json classpath resource opened as a plain file, then a temporary copy of
	 * that resource. Returns null if the resource is absent or cannot be copied.
	 */
	private  File getIbmCloudRegionConfigFile() {
		
		// getClass() gives the runtime subclass, so the package in the file name is the subclass's
		// package, which need not be this one.
		String packageName = this.getClass().getPackage().getName();
		final String SOURCE_TEMPLATE_JSON_PATH = "repository/usr/" + packageName + ".ibmCloudRegions.json";
		String filepath = SOURCE_TEMPLATE_JSON_PATH;
		File f = new File(filepath);
		if (f.exists()) {
			logger.info("Using configuration file {}", filepath);
			return f;
		}
		
		logger.info("Using jar configuration file");
		ClassLoader classLoader = this.getClass().getClassLoader();
		URL resUrl = classLoader.getResource("ibmCloudRegions.json");
		if (resUrl == null) {
			return null;
		}
		// The resource URL's path is used as a file path first. A resource that is not a plain
		// file on disk, such as one inside a jar, is copied to a temporary file.
		File classFile = new File(resUrl.getPath());
		if (classFile.exists()) {
			logger.debug("Using configuration file {}", classFile.getPath());
			return classFile;
		}

		File bundled = getBundledFile(resUrl);
		if (bundled == null) {
			logger.debug("No suitable configuration file found");
		}
		return bundled;
	}

	/**
	 * Synchronized because bundledFiles is a plain HashMap shared across instances. A cached copy
	 * is reused only while it still exists on disk; otherwise the resource is copied again and the
	 * new path replaces the old entry.
	 */
	private static synchronized File getBundledFile(URL resUrl) {
		File cached = bundledFiles.get(resUrl.toString());
		if (cached != null && cached.exists()) {
			return cached;
		}
		try (InputStream in = resUrl.openStream()) {
			File tmp = File.createTempFile("regions", ".json");
			// The copy is deleted when the JVM exits, so it does not outlive the process.
			tmp.deleteOnExit();
			Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			bundledFiles.put(resUrl.toString(), tmp);
			return tmp;
		} catch (IOException e) {
			// Read and copy failures are logged and reported as null, which the callers treat as
			// no configuration found.
			logger.error("Error reading bundled configuration {}", e.getMessage());
			return null;
		}
	}

	/**
	 * The same three-step lookup as getIbmCloudRegionConfigFile, but for
	 * repository/usr/<package>.regions.json and the regions.json resource.
	 */
	private File getRegionConfigFile() {
	
		String packageName = this.getClass().getPackage().getName();
		final String SOURCE_TEMPLATE_JSON_PATH = "repository/usr/" + packageName + ".regions.json";
		String filepath = SOURCE_TEMPLATE_JSON_PATH;
		File f = new File(filepath);
		if (f.exists()) {
			logger.info("Using configuration file {}", filepath);
			return f;
		}
		
		logger.info("Using jar configuration file");
		ClassLoader classLoader = this.getClass().getClassLoader();
		URL resUrl = classLoader.getResource("regions.json");
		if (resUrl == null) {
			return null;
		}
		File classFile = new File(resUrl.getPath());
		if (classFile.exists()) {
			logger.debug("Using configuration file {}", classFile.getPath());
			return classFile;
		}

		File bundled = getBundledFile(resUrl);
		if (bundled == null) {
			logger.debug("No suitable configuration file found");
		}
		return bundled;
	}

	/**
	 * Builds one Region for each entry of the IBM Cloud region file. Any failure while locating or
	 * parsing the file, including a null file, is caught and logged by the inner handler, so the
	 * caller gets an empty list instead of an exception.
	 */
	public List<Region> getIbmCloudRegionList() throws CloudException {
		try {
			List<Region> regionList = new ArrayList<Region>();
			ObjectMapper mapper = new ObjectMapper();
			try {

				File classFile = getIbmCloudRegionConfigFile();

				if(classFile.exists()) {
					AWSRegionList request = new AWSRegionList();
					request = mapper.readValue(classFile, AWSRegionList.class);
					if (request != null) {
						for (AWSRegionList.AWSRegions.AWSRegion region : request.getRegions().getRegion()) {
							regionList.add(DataTransformer.makeRegionObject(region));
						}
					}}} catch (Exception e) { logger.error("Error deserializing {}", e.getMessage());}

			return regionList;
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
	}	
	
	/**
	 * The IbmCloud type reads the IBM file. Every other type reads regions.json with the same
	 * parse-and-convert loop, and a parse failure there also gives an empty list.
	 */
	public List<Region> getRegionList(CloudType type) throws CloudException {
		if(type == CloudType.IbmCloud) {
			return getIbmCloudRegionList();
		}
		try {
			List<Region> regionList = new ArrayList<Region>();
			ObjectMapper mapper = new ObjectMapper();

			try {
				//json based region list
				File classFile = getRegionConfigFile();
				
				if(classFile.exists()) {
					AWSRegionList request = new AWSRegionList();
					request = mapper.readValue(classFile, AWSRegionList.class);
					if (request != null) {
						for (AWSRegionList.AWSRegions.AWSRegion region : request.getRegions().getRegion()) {
							regionList.add(DataTransformer.makeRegionObject(region));
						}
					}}} catch (Exception e) { logger.error("Error deserializing {}", e.getMessage());}
			return regionList;
		} catch (Exception e) {
			throw new CloudException(e.getMessage(), e);
		}
	}

	
	/**
	 * Reads and parses regions.json again on every call. name is compared with each entry's
	 * display name or system name, ignoring case. The loop does not stop at a match, so if several
	 * entries match, the last one wins. Returns null when nothing matches or the file cannot be
	 * read.
	 */
	public Region getRegion(String name) {

		Region region = null;
		ObjectMapper mapper = new ObjectMapper();

		try {
			//json based region list
			File classFile = getRegionConfigFile();

			if(classFile.exists()) {
				AWSRegionList request = new AWSRegionList();
				request = mapper.readValue(classFile, AWSRegionList.class);
				if (request != null) {
					for (AWSRegionList.AWSRegions.AWSRegion awsregion : request.getRegions().getRegion()) {
						if(awsregion.getDisplayName().equalsIgnoreCase(name) || awsregion.getSystemName().equalsIgnoreCase(name)) {
						region = (DataTransformer.makeRegionObject(awsregion));
						}
					}
				}}} catch (Exception e) { logger.error("Error deserializing {}", e.getMessage());}
		return region;
	}
	
	/**
	 * Same scan as getCloudGatewayByResourceName, but compares the gateway's name.
	 */
	public StorageGateway getCloudGatewayByName(String regionName, String gatewayName) throws CloudException {
		try {
			String serviceURLSG = "";
			Region region = getRegion(regionName);
			if (region != null) {
				Service service = region.getService("StorageGateway");
				if (service != null) {
					serviceURLSG = service.getEndPoint();
					AWSStorageGatewayClient sgClient = new AWSStorageGatewayClient(this.credentials);
					sgClient.setEndpoint(serviceURLSG);
					ListGatewaysResult gateways = sgClient.listGateways();
					
					for (GatewayInfo gwInfo : gateways.getGateways()) {
						
						DescribeGatewayInformationRequest gwInfoRequest = new DescribeGatewayInformationRequest()
								.withGatewayARN(gwInfo.getGatewayARN());
						DescribeGatewayInformationResult gwInfoResult = sgClient
								.describeGatewayInformation(gwInfoRequest);
						StorageGateway z = DataTransformer.makeCloudGateway(this, gwInfoResult, this.credentials, region);
						
						if(z.getName().equalsIgnoreCase(gatewayName)) {
							return z;
						}
						
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new CloudException(messageUtil.translateMessage(messageSource, e), e);
		}
	}
	
	/**
	 * Same scan, but compares the gateway ID, ignoring case.
	 */
	public StorageGateway getCloudGatewayById(String regionName, String gatewayId) throws CloudException {
		try {
			String serviceURLSG = "";
			Region region = getRegion(regionName);
			if (region != null) {
				Service service = region.getService("StorageGateway");
				if (service != null) {
					serviceURLSG = service.getEndPoint();
					AWSStorageGatewayClient sgClient = new AWSStorageGatewayClient(this.credentials);
					sgClient.setEndpoint(serviceURLSG);
					ListGatewaysResult gateways = sgClient.listGateways();
					
					for (GatewayInfo gwInfo : gateways.getGateways()) {
						
						DescribeGatewayInformationRequest gwInfoRequest = new DescribeGatewayInformationRequest()
								.withGatewayARN(gwInfo.getGatewayARN());
						DescribeGatewayInformationResult gwInfoResult = sgClient
								.describeGatewayInformation(gwInfoRequest);
						StorageGateway z = DataTransformer.makeCloudGateway(this, gwInfoResult, this.credentials, region);
						if(z.getId().equalsIgnoreCase(gatewayId)) {
							return z;
						}
						
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new CloudException(messageUtil.translateMessage(messageSource, e), e);
		}
	}

	public EnumMessageSource getMessageSource() {
		return messageSource;
	}

	/**
	 * Supplies the source used to translate messages when gateway exceptions are wrapped.
	 */
	public void setMessageSource(EnumMessageSource messageSource) {
		this.messageSource = messageSource;
	}

	
}
