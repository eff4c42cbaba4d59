/*
 * Builds REST resources for application instances from InstanceInfo records returned by
 * ApplicationDataProvider, in two shapes. The full view (toResource) adds storage profile and log
 * backup policy names. The catalog view (toCatalogResource) also serves single versions and
 * version lists. Both shapes copy the record's fields, convert its capabilities through a shared
 * Jackson mapper, and set an RBAC path from the application type's rbac name and the instance id.
 * Each then picks a link set depending on whether the first app server entry carries a VM id. The
 * mapper is created in init, so every conversion needs the container to have run that callback
 * first.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Path;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.PartitionInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * 
 *  converter class to translate between the object model and
 *  the HATEOAS model for application instances
 *  
 */
public class InstanceResourceAssembler {
	
	/**
	 * Key passed to the Translator when a version string matches VERSION_BUILD_PATTERN; the
	 * matched version and build are its two arguments, in that order.
	 */
	private static final String VERSION_BUILD_TRANSLATION_KEY = "APPLICATION_VERSION_VERSION_BUILD";

	@Autowired
	private ApplicationDataProvider applicationDataProvider;

	@Autowired
	private AppControllerInfos appControllerInfos;

	@Autowired
	private Authorize authorize;

	@Autowired 
	private ApplicationCALCommonResourceAssembler appCommonResourceAssembler;

	@Autowired
	private ApplicationResourceAssociation applicationAssociationUtil;

	@Autowired
	private Translator translator;

	private static final Logger logger = LoggerFactory.getLogger(InstanceResourceAssembler.class);

	/**
	 * Matches the whole string, e.g. "Version 13.0.5026 (Build 2)", capturing "13.0.5026" and "2";
	 * each captured part allows only digits, dots and hyphens, and the words must be separated by
	 * at least one whitespace character.
	 */
	private static final Pattern VERSION_BUILD_PATTERN =
			Pattern.compile("^Version\\s+([\\d\\.-]+)\\s+\\(Build\\s+([\\d\\.-]+)\\)$");

	/**
	 * Shared by all capability conversions in this class; stays null until init runs.
	 */
	private ObjectMapper mapper;

	@PostConstruct
	public void init() {
		//initialize the conversion utility
		mapper = new ObjectMapper();
		// Unknown properties in the capabilities source are ignored instead of failing the
		// conversion, so extra keys do not make the whole capabilities object drop to null.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * Splits the version id into its object id and session id, loads that version as a catalog
	 * resource, and, when a permission is given, asserts it against the resource's RBAC path
	 * before returning; a null permission skips the check.
	 */
	public BaseResourceSupport toResource(String versionId, Permission permission) {

		//parse the version id
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);

		//get the instance version
		InstanceResource resource = toVersionResource(objInfo.objId, objInfo.sessionId);

		//assert authorization
		if (permission != null) {
			authorize.assertApplication(permission, resource.getRbacPath());
		}
		return resource;
	}

	/**
	 * Loads the instance by id and delegates to the InstanceInfo overload; the null and true
	 * arguments go to the provider as they stand.
	 */
	public InstanceResource toResource(String id, boolean sql, ApplicationControllerInfo applicationControllerInfo, String fromParam) {

		InstanceInfo instance = applicationDataProvider.getInstance(id, null, true);
		return toResource(instance, sql, applicationControllerInfo, fromParam);
	}

	/**
	 * Builds the full instance resource; sql adds the log backup policy lookup and is forwarded to
	 * the link builder, while fromParam is used only for the links.
	 */
	public InstanceResource toResource(InstanceInfo instance, boolean sql, ApplicationControllerInfo applicationControllerInfo, String fromParam) {

		//create a new instance resource
		InstanceResource resource = new InstanceResource();

		//identify the corresponding descriptor
		String applicationType = instance.getApplicationType();
		String id = instance.getPrimaryKey();

		resource.setId(id);
		resource.setHost(instance.getHost());
		resource.setJobId(instance.getJobId());
		resource.setName(instance.getName());
		resource.setOsType(instance.getOsType());
		resource.setApplicationFullName(instance.getApplicationFullName());
		// Only this view rewrites the version text through translateVersion; the catalog view
		// copies it raw.
		resource.setVersion(translateVersion(instance.getVersion()));
		resource.setSessionId(instance.getSessionId());
		resource.setType(applicationType);
		resource.setMetadataPath(instance.getMetadataPath());
		resource.setLocation(instance.getLocation());
		
		// The storage profile ids are kept in a variable because they are needed again at the end
		// to build the storage profile link.
		List<Long> storageProfileIds = applicationAssociationUtil.getIncludedStorageProfileIds(resource.getMetadataPath());
		List<String> storageProfiles = applicationAssociationUtil.getStorageProfileNames(storageProfileIds);
		resource.setStorageProfiles(storageProfiles);
		
		if (sql) {
			// A single log backup SLA id is wrapped in a list so the same name lookup can be
			// reused; only the first returned name is kept, and a null or empty result leaves the
			// policy unset.
			Long logBackupSLAIds = applicationAssociationUtil.getLogBackupSLA(resource.getMetadataPath());
			List<Long> logBackupSLAIdList = new ArrayList<Long>();
			logBackupSLAIdList.add(logBackupSLAIds);
			List<String> logBackupSLA = applicationAssociationUtil.getStorageProfileNames(logBackupSLAIdList);
			if (logBackupSLA != null && !logBackupSLA.isEmpty()) {
				resource.setLogBackupPolicy(logBackupSLA.get(0));
			}
		}
		
		//next detect the virtual machine info if existing
		String nodeId = instance.getProviderNodeId();
		resource.setProviderNodeId(nodeId);		
		resource.setProviderUniqueId(instance.getProviderUniqueId());
		String uuid = null;
		String hypervisorId = null;
		List<String> appServerIds = new ArrayList<>();
		List<AppServerVmInfo> appServerVmInfos = instance.getAppServerVmInfos();
		// Every app server id is collected, but only the first entry supplies the VM id and
		// hypervisor id; with no entries both stay null.
		if (appServerVmInfos != null && !appServerVmInfos.isEmpty()) {
			resource.setAppServerVmInfos(appServerVmInfos);
			for (AppServerVmInfo appServerVm : appServerVmInfos) {
				appServerIds.add(appServerVm.getAppServerId());
			}
			uuid = appServerVmInfos.get(0).getVmId();
			hypervisorId = appServerVmInfos.get(0).getHypervisorServerId();
		}
		
		//partitions
		List<PartitionInfo> partitions = instance.getPartitions();
		resource.setPartitions(partitions);
		
		//capabilities
		ApplicationInstanceResource.Capabilities capabilities = null;
		// A conversion failure is logged as a warning and leaves capabilities null, so one bad
		// record still yields a resource.
		try {
			if (instance.getCapabilities() != null) {
				capabilities = 
					mapper
					.convertValue(instance.getCapabilities(), ApplicationInstanceResource.Capabilities.class);
			}
		} catch (Exception e) {
			logger.warn("convert capabilities failed. " + e.getMessage());
		}
		resource.setCapabilities(capabilities);

		resource.setLocation(instance.getLocation());
	
		//security
		resource.setRbacPath(Path.getApplicationInstancePath(appControllerInfos.getRbacName(applicationType), id));

		//add the links
		ApplicationInstanceResourceLinks links = new ApplicationInstanceResourceLinks(appControllerInfos.getEndpoint(applicationType));
		// A null VM id (no app server entries, or a first entry without a VM id) selects the
		// node-based links; otherwise links are built from the first entry's hypervisor and VM
		// ids.
		if (uuid == null) {
			links.buildLinks(id, nodeId, appServerIds, sql, fromParam);
		}
		else {
			links.buildLinks(id, hypervisorId, uuid, appServerIds, sql, fromParam);
		}
		links.buildStorageProfileLink(storageProfileIds);
		resource.setLinks(links);

		return resource;
	}

	/**
	 * Returns null for null input, the translated text for a string matching
	 * VERSION_BUILD_PATTERN, and the input unchanged otherwise, e.g. "12.1" passes through as is.
	 */
	private String translateVersion(String original) {
		if (original == null) {
			return null;
		}

		Matcher versionBuildMatcher = VERSION_BUILD_PATTERN.matcher(original);
		if (versionBuildMatcher.matches()) {
			String version = versionBuildMatcher.group(1);
			String build = versionBuildMatcher.group(2);

			return translator.translateByKey(VERSION_BUILD_TRANSLATION_KEY, new Object[]{version, build});
		}

		return original;
	}

	/**
	 * Loads the instance with false as the provider's last argument, where the full view passes
	 * true, and builds the plain catalog form rather than a version.
	 */
	public InstanceCatalogResource toCatalogResource(String id, boolean sql) {
		InstanceInfo instance = applicationDataProvider.getInstance(id, null, false);
		return toCatalogResource(instance, false, true, sql);
	}

	/**
	 * Builds with catalog links on and SQL off; when isVersion is true the version links take over
	 * instead.
	 */
	public InstanceCatalogResource toCatalogResource(InstanceInfo instance, boolean isVersion) {
		return toCatalogResource(instance, isVersion, true, false);
	}

	/**
	 * Builds the catalog view; isVersion wins over isCatalog, isCatalog alone selects catalog
	 * links, and with both false the regular instance links are built without a fromParam. The raw
	 * version string fills both version and osversion.
	 */
	public InstanceCatalogResource toCatalogResource(InstanceInfo instance, boolean isVersion, boolean isCatalog, boolean sql) {

		//create a new instance resource
		InstanceCatalogResource resource = new InstanceCatalogResource();
		
		//identify the corresponding descriptor
		String applicationType = instance.getApplicationType();
		String id = instance.getPrimaryKey();
		
		resource.setId(id);
		resource.setHost(instance.getHost());
		resource.setJobId(instance.getJobId());
		resource.setName(instance.getName());
		resource.setOsType(instance.getOsType());
		resource.setApplicationFullName(instance.getApplicationFullName());
		resource.setVersion(instance.getVersion());
		resource.setOsversion(instance.getVersion());
		resource.setSessionId(instance.getSessionId());
		resource.setType(applicationType);
		// Preferred nodes become the peer host names; cluster hosts are copied only when non-null,
		// so a null leaves the peer addresses unset.
		resource.setPeerhostnames(instance.getPreferredNodes());
		if (instance.getClusterHosts() != null) {
			resource.setPeerAddresses(instance.getClusterHosts());
		}
		
		//next detect the virtual machine info if existing
		resource.setProviderNodeId(instance.getProviderNodeId());		
		resource.setProviderUniqueId(instance.getProviderUniqueId());
		String uuid = null;
		String hypervisorId = null;
		List<String> appServerIds = new ArrayList<>();
		List<AppServerVmInfo> appServerVmInfos = instance.getAppServerVmInfos();
		if (appServerVmInfos != null && !appServerVmInfos.isEmpty()) {
			resource.setAppServerVmInfos(appServerVmInfos);
			for (AppServerVmInfo appServerVm : appServerVmInfos) {
				appServerIds.add(appServerVm.getAppServerId());
			}
			uuid = appServerVmInfos.get(0).getVmId();
			hypervisorId = appServerVmInfos.get(0).getHypervisorServerId();
		}
		
		//partitions
		List<PartitionInfo> partitions = instance.getPartitions();
		resource.setPartitions(partitions);
		
		//capabilities
		ApplicationInstanceResource.Capabilities capabilities = null;
		try {
			if (instance.getCapabilities() != null) {
				capabilities = 
					mapper
					.convertValue(instance.getCapabilities(), ApplicationInstanceResource.Capabilities.class);
			}
		} catch (Exception e) {
			logger.warn("convert capabilities failed. " + e.getMessage());
		}
		resource.setCapabilities(capabilities);

		
		//Protection Info
		resource.setProtectionInfo(instance.getProtectionInfo());

		resource.setLocation(instance.getLocation());
		
		//security
		resource.setRbacPath(Path.getApplicationInstancePath(appControllerInfos.getRbacName(applicationType), id));

		//add the links
		ApplicationInstanceResourceLinks links = new ApplicationInstanceResourceLinks(appControllerInfos.getEndpoint(applicationType));
		if (isVersion) {
			// Version ids take the form "instance.<id>.<sessionId>", e.g. id "42" and session "7"
			// give "instance.42.7"; this replaces the plain id set earlier, and the type is
			// lower-cased for the version links.
			String versionId = "instance." + id + '.' + instance.getSessionId();
			resource.setId(versionId);
			if (uuid == null) {
				links.buildVersionLinks(id, versionId, appServerIds, applicationType.toLowerCase());
			}
			else {
				// The VM-based version links receive null where the hypervisor id would go.
				links.buildVersionLinks(id, versionId, null, uuid, appServerIds, applicationType.toLowerCase());
			}	
		}
		else {
			if (isCatalog) {
				if (uuid == null) {
					links.buildCatalogLinks(id, appServerIds, sql);
				}
				else {
					links.buildCatalogLinks(id, hypervisorId, uuid, appServerIds, sql);
				}
			}
			else {
				if (uuid == null) {
					links.buildLinks(id, instance.getProviderNodeId(), appServerIds, sql, null);
				}
				else {
					// As with the version links, the VM-based instance links here receive null in
					// place of the hypervisor id.
					links.buildLinks(id, null, uuid, appServerIds, sql, null);
				}
			}
		}
		resource.setLinks(links);

		return resource;
	}

	/**
	 * Loads one stored version of an instance by id and session id and builds it in version form.
	 */
	public InstanceCatalogResource toVersionResource(String id, String sessionId) {

		InstanceInfo instance = applicationDataProvider.getInstanceVersion(id, sessionId);
		return toCatalogResource(instance, true);
	}

	/**
	 * Loads the versions of one instance, builds each in version form, keeps only those the caller
	 * may see (all of them when permission is null), and wraps them in a paged collection.
	 */
	public ApplicationVersionsResource toVersionsResource(String applicationType, String homeId, BaseQueryOptions queryOptions, Permission permission) {

		List<InstanceInfo> versions = applicationDataProvider.getInstanceVersions(homeId, queryOptions);
		List<BaseResourceSupport> resources = new ArrayList<>();

		//convert each db resource into a hateoas resource
		for (InstanceInfo version: versions) {
			InstanceCatalogResource resource = toCatalogResource(version, true, false, false);
			if (resource != null) {
				if (permission == null || authorize.hasPermission(resource.getRbacPath(), permission)) {
					resources.add(resource);
				}
			}
		}

		BaseResourceLinks links = new BaseResourceLinks();

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		// Self link path is the controller base plus /{applicationType}/instance/{homeId}/version,
		// e.g. .../sql/instance/42/version.
		Link self = controllerLink
				.slash(applicationType)
				.slash("instance")
				.slash(homeId)
				.slash("version")
				.withSelfRel();
		links.setSelf(self);

		CollectionResource<BaseResourceSupport> cRes = ResourceUtility.buildCollectionResource(resources, links, 
				queryOptions, ApplicationController.class);

		return new ApplicationVersionsResource(cRes);
	}

	public InstanceCatalogResource toLastestVersionResource(String homeId, Filters filters) {
		// Only the filters are set on the query options; the provider picks the latest version,
		// which is then built in version form.
		BaseQueryOptions queryOptions =  new BaseQueryOptions(null, filters, null, null);
		InstanceInfo version = applicationDataProvider.getLatestInstanceVersion(homeId, queryOptions);
		return toCatalogResource(version, true, false, false);
	}

	public AssociatedOptionsResource getInstanceOptionsResource(String instanceId, String applicationType, String fromParam) {
		InstanceInfo instance = applicationDataProvider.getInstance(instanceId, null, true);
		// Looks up the options associated with the instance's metadata path and turns them into a
		// map for the common assembler.
		Map<String, Object> options = applicationAssociationUtil.findOptions(instance.getMetadataPath(), applicationType).toMap();
		
		// Path segments are the type, "instance" and the instance id, e.g. ["sql", "instance",
		// "42"].
		List<String> pathObjects = Arrays.asList(applicationType, "instance", instanceId);
		AssociatedOptionsResource resource = appCommonResourceAssembler.toResource(pathObjects, options, fromParam);
		return resource;
	}
}
