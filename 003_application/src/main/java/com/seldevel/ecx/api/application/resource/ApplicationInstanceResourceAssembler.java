/*
 * Turns InstanceInfo records into InstanceCatalogResource objects with links, an RBAC path and a
 * translated type name. toResource parses a version id of the form instance.id.sessionId and loads
 * that instance version through toVersionResource. When a permission is given, it checks that
 * permission against the resulting RBAC path. toCatalogResource copies the fields and converts the
 * capabilities with the lenient mapper that init creates. It then picks link builders by version
 * mode and by whether VM info is present.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Path;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.PartitionInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.resource.TranslationKeys;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationInstanceResourceAssembler {
	
	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	
	@Autowired
	private Authorize authorize;

	@Autowired
	private AppControllerInfos appControllerInfos;

	@Autowired
	private Translator translator;
	
	private static final Logger logger = LoggerFactory.getLogger(ApplicationInstanceResourceAssembler.class);
	
	/**
	 * Created in init and null until then. Unknown and ignored properties are tolerated, so
	 * capability payloads with extra keys still convert.
	 */
	private ObjectMapper mapper;
	
	@PostConstruct	
	public void init() {
	    mapper = new ObjectMapper();
	    // unknown properties throws exceptions
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); 

		mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false); 
	}
	
	
	/**
	 * 
	 * @param versionId: instance.id.sessionId
	 */
	public BaseResourceSupport toResource(String versionId, Permission permission) {
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
		InstanceResource resource = toVersionResource(objInfo.objId, objInfo.sessionId);
		// A null permission skips the RBAC assertion entirely.
		if (permission != null) {
			authorize.assertApplication(permission, resource.getRbacPath());
		}
		return resource;
	}
	
	public InstanceCatalogResource toCatalogResource(InstanceInfo instance, boolean isVersion, boolean sql) {
		InstanceCatalogResource resource = new InstanceCatalogResource();
		
		String id = instance.getPrimaryKey();
		resource.setId(id);
		resource.setHost(instance.getHost());
		resource.setJobId(instance.getJobId());
		resource.setName(instance.getName());
		resource.setVersion(instance.getVersion());
		resource.setOsType(instance.getOsType());
		
		resource.setOsname(null);
		resource.setOsversion(null);
		long sessionId = instance.getSessionId();
		resource.setSessionId(sessionId);
		
		List<String> peerhostnames = null;
		resource.setPeerhostnames(peerhostnames);
		
		Map<String, List<String>> peerAddresses = null;
		resource.setPeerAddresses(peerAddresses);
		
		String nodeId = instance.getProviderNodeId();
		resource.setProviderNodeId(nodeId);
		resource.setProviderUniqueId(instance.getProviderUniqueId());
		
		String uuid = null;
		String hypervisorId = null;
		
		List<String> appServerIds = new ArrayList<>();
		
		
		List<AppServerVmInfo> appServerVmInfos = instance.getAppServerVmInfos();
		// Only the first VM's id and hypervisor id feed the links. With no VM info both stay null
		// and the non-VM link variants are chosen below.
		if(appServerVmInfos != null && !appServerVmInfos.isEmpty()){
			resource.setAppServerVmInfos(appServerVmInfos);
			for(AppServerVmInfo appServerVm: appServerVmInfos){
				appServerIds.add(appServerVm.getAppServerId());
			}
			
			uuid = appServerVmInfos.get(0).getVmId();
			hypervisorId = appServerVmInfos.get(0).getHypervisorServerId();
		}

		List<PartitionInfo> partitions = instance.getPartitions();
		resource.setPartitions(partitions);
		
		ApplicationInstanceResource.Capabilities capabilities = null;
		
		// A conversion failure is logged and leaves capabilities null instead of failing the whole
		// resource. The raw value is logged first, with an error line if it cannot be serialized.
		try{
			if(instance.getCapabilities() != null){
				capabilities = mapper.convertValue(instance.getCapabilities(), ApplicationInstanceResource.Capabilities.class);	
			}
		}catch(Exception e){
			try {
				logger.info(mapper.writeValueAsString(instance.getCapabilities()));
			} catch (Exception e1) {
				logger.error("Failed to convert instance " + instance.getName() + " capabilities");
			}
			logger.warn("convert capabilities failed. " + e.getMessage(), e);
		}

		resource.setCapabilities(capabilities);
		
		String applicationType = instance.getApplicationType();
		resource.setType(applicationType);
		
		resource.setProtectionInfo(instance.getProtectionInfo());
		
		resource.setLocation(instance.getLocation());
		
		// Uses the RBAC name registered for the application type plus the plain primary key. It is
		// set before version mode may replace the id.
		resource.setRbacPath(Path.getApplicationInstancePath(appControllerInfos.getRbacName(applicationType), id));

		ApplicationInstanceResourceLinks links = new ApplicationInstanceResourceLinks();
		
		// Version mode replaces the id, so id abc with session 42 gives instance.abc.42, the form
		// toResource parses. Links are still built from the plain id.
		if(isVersion){
			String versionId = "instance." + id + '.' + sessionId;
			resource.setId(versionId);
			
			if(uuid == null){
				links.buildVersionLinks(id, versionId, null,  applicationType.toLowerCase());
				
			}else{
				links.buildVersionLinks(id, versionId, hypervisorId, uuid, null,  applicationType.toLowerCase());
			}
		}else{
			if(uuid == null){
				links.buildCatalogLinks(id, null, sql);
				
			}else{
				links.buildCatalogLinks(id, hypervisorId, uuid, null, sql);
			}
		}
		resource.setLinks(links);		
		
		// The display name is translated from the policy-type key of the application type.
		resource.setTypeDisplayName(translator.translateByKey(TranslationKeys.policyType(resource.getType())));
		
		return resource;
	}
	

	
	
	/**
	 * Fetches the stored instance version and assembles it in version mode with the sql flag off.
	 */
	public InstanceCatalogResource toVersionResource(String id, String sessionId){
		InstanceInfo instance = applicationDataProvider.getInstanceVersion(id, sessionId);
		
		return toCatalogResource(instance, true,false);
	}
	


	
}
