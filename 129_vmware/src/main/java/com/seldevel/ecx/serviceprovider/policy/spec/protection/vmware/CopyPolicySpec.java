/*
 * Validates a copy-policy spec map and throws on the first problem it finds. The map is turned
 * into typed objects by a Jackson round trip: each value is written to a JSON string and then read
 * back as the target class. The option, source and storageworkflow sections are checked first.
 * Then a storage-workflow helper groups the subpolicies by trigger, and each group is counted
 * against per-kind limits. The helper factory, security helper and message source come from Spring
 * injection, so validation needs a Spring-managed instance.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.vmware;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.association.Vertex;
import com.syncsort.dp.xsb.api.endeavour.policy.PolicySpec;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;

public class CopyPolicySpec implements PolicySpec {

	/**
	 * Job endpoint given to the storage-workflow helper through PolicyJobInfo so that it can
	 * resolve the subpolicy grouping.
	 */
	private static final String JOBURL = "http://localhost:8082/api/endeavour/job/";

	/**
	 * Injected fields stay null outside a Spring context, and validateSubPolicyMatrix dereferences
	 * both the factory and the security helper.
	 */
	@Autowired
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;

	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	ResourceBundleMessageSource messageResource;
	
	/**
	 * Returns true only after every check passes, because each failure throws instead of returning
	 * false.
	 */
	public boolean validateSpecJSON(Map<String, Object> spec, String version) {
		boolean validate = false;
		
		if (spec == null) {
			throw new PolicySpecMissingException("Missing spec", messageResource, null);
		}
		// The section checks use the typed definition, while the matrix check takes the raw map
		// because the helper factory is built from the map.
		CopyPolicySpecDefinition definition = specJsonToObject(spec);		
		validateOptions(definition);
		validateSource(definition);
		validateStorageWorkflow(definition);
		validateSubPolicyMatrix(spec);				
		
		validate = true;
		return validate;
	}

	/**
	 * Counts each trigger's subpolicies by kind and rejects a trigger that holds two of the same
	 * counted kind. For example, two SNAPSHOT entries under one trigger make snapshot 2 and throw.
	 * One MIRROR whose parent is VMCOPY plus one standalone MIRROR give vmcopyGmcv 1 and gmcv 1,
	 * which passes.
	 */
	private void validateSubPolicyMatrix(Map<String, Object> spec) {
		
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL(JOBURL);
		jInfo.setSessionId(securityHelper.getSessionId());
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(spec, jInfo);
		Map<String, List<?>> subPoliciesMap = swfHelper.getSubpoliciesGrouped();
		
		// The counters are reset for every trigger, so each limit applies within one trigger and
		// not across the whole spec.
		for(Map.Entry<String, List<?>> entry : subPoliciesMap.entrySet() ) {
			int snapshot = 0;
			int fc = 0;
			int gmcv = 0;
			int vmcopy = 0;
			int vmcopyGmcv = 0;
			
			// Each entry is converted independently through the JSON round trip, so entries only
			// need to serialize into the expected shape.
			List<Object> subpolicies = (List<Object>)entry.getValue();
			for(Object sp : subpolicies) {
				PolicySpecStorageWorkflow optionSwf = specJsonToObjectSwf(sp);		
				// Validation runs before the type comparisons, which guarantees that type is
				// non-null and one of the supported values.
				optionSwf.validate();
				if(optionSwf.getType().equals(PolicySpecStorageWorkflow.SNAPSHOT)) {
					snapshot = snapshot+1;
				}else if(optionSwf.getType().equals(PolicySpecStorageWorkflow.SNAPSHOT)) {
					fc = fc+1;
				}else if(optionSwf.getType().equals(PolicySpecStorageWorkflow.MIRROR)) {
					// a mirror below a VMCOPY subpolicy is counted separately
					String parentType = swfHelper.getParentSubPolicyType(optionSwf.getName());
					// A null parent means the mirror is not below a VMCOPY, so it counts toward
					// gmcv.
					if(parentType != null && parentType.equals(PolicySpecStorageWorkflow.VMCOPY))
						vmcopyGmcv = vmcopyGmcv+1;	
					else
						gmcv = gmcv+1;
				}else if(optionSwf.getType().equals(PolicySpecStorageWorkflow.VMCOPY)) {
					vmcopy = vmcopy+1;			
				}
					
			}			
			
			// Only the first exceeded limit is reported, checked in this order. VAULT and
			// REPLICATION entries have no counter, so they have no limit.
			if(snapshot > 1) {
				throw new PolicySpecInvalidDefinitionException("More than one snapshot policy is associated with trigger :" + entry.getKey(), messageResource, null);
			} else if (fc > 1){				
				throw new PolicySpecInvalidDefinitionException("More than one flashcopy policy is associated with trigger :" + entry.getKey(), messageResource, null);				
			} else if (gmcv > 1) {				
				throw new PolicySpecInvalidDefinitionException("More than one globalmirror policy is associated with trigger :" + entry.getKey(), messageResource, null);			
			} else if (vmcopy > 1) {							
				throw new PolicySpecInvalidDefinitionException("More than one vmcopy policy is associated with trigger :" + entry.getKey(), messageResource, null);					
			} else if (vmcopyGmcv > 1) {													
				throw new PolicySpecInvalidDefinitionException("More than one vmcopyGmcv policy is associated with trigger :" + entry.getKey(), messageResource, null);				
			}
			
		}	
		
	}

	/**
	 * The converted option object is discarded, so this only checks that the option map can be
	 * read as CopyPolicySpecDefinitionOption; any mapping failure surfaces as XSBException.
	 */
	private void validateOptions(CopyPolicySpecDefinition definition) {
		if(definition.getOption() == null) {
			throw new PolicySpecMissingOptionException("Missing option section", messageResource, null);
		}
		
		specJsonToObjectOption(definition.getOption());		
				
	}

	private void validateSource(CopyPolicySpecDefinition definition) {
		if(definition.getSource() == null) {
			throw new PolicySpecMissingException("Missing source section", messageResource, null);
		}
		
		// An empty source list passes without any per-entry check.
		List<?> sources = definition.getSource();
		for(Object source : sources) {
			CopyPolicySpecDefinitionSource sourceSection = specJsonToObjectSource(source);
			sourceSection.validate();
		}

	}

	private void validateStorageWorkflow(CopyPolicySpecDefinition definition) {
		if(definition.getStorageworkflow() == null) {
			throw new PolicySpecMissingException("Missing storageworkflow section", messageResource, null);
		}
		List<?> swfs = definition.getStorageworkflow();
		// Ids are kept in first-seen order, and the first repeat throws. For example, ids a, b, a
		// fail on the third entry.
		List<String> swfIds = new ArrayList<String>();
		for(Object swf : swfs) {
			CopyPolicySpecDefinitionStorageWorkflow swfSection = specJsonToObjectStorageWorkflow(swf);
			swfSection.validate();
			if(swfIds.contains(swfSection.getId())) {
				throw new PolicySpecDuplicateEntryException("Duplicate storageworkflow id, (" + swfSection.getId() + ")", messageResource, null);
			}
			swfIds.add(swfSection.getId());
		}
	}

	/**
	 * Each converter builds a fresh ObjectMapper, serializes the input and reads it back as the
	 * target type. Any serialization or mapping error is wrapped in XSBException carrying the
	 * cause's localized message.
	 */
	private CopyPolicySpecDefinitionStorageWorkflow specJsonToObjectStorageWorkflow(
			Object swf) {
		ObjectMapper mapper = new ObjectMapper();
		CopyPolicySpecDefinitionStorageWorkflow optionSection = null;
		try {
			String specInString = mapper.writeValueAsString(swf);
			optionSection = mapper.readValue(specInString, new TypeReference<CopyPolicySpecDefinitionStorageWorkflow>() {
			});
		} catch (Exception e) {
			throw new XSBException(e.getLocalizedMessage(), e);
		}		
		return optionSection;		
	}

	private CopyPolicySpecDefinition specJsonToObject(Map<String, Object> spec) {
		ObjectMapper mapper = new ObjectMapper();
		CopyPolicySpecDefinition definition = null;
		try {
			String specInString = mapper.writeValueAsString(spec);
			definition = mapper.readValue(specInString, new TypeReference<CopyPolicySpecDefinition>() {
			});
		} catch (Exception e) {
			throw new XSBException(e.getLocalizedMessage(), e);
		}		
		return definition;
	}

	private CopyPolicySpecDefinitionOption specJsonToObjectOption(
			Map<String, Object> specOption) {
		ObjectMapper mapper = new ObjectMapper();
		CopyPolicySpecDefinitionOption optionSection = null;
		try {
			String specInString = mapper.writeValueAsString(specOption);
			optionSection = mapper.readValue(specInString,
					new TypeReference<CopyPolicySpecDefinitionOption>() {
					});
		} catch (Exception e) {
			throw new XSBException(e.getLocalizedMessage(), e);
		}		
		return optionSection;
	}
	
	private CopyPolicySpecDefinitionSource specJsonToObjectSource(
			Object specSource) {
		ObjectMapper mapper = new ObjectMapper();
		CopyPolicySpecDefinitionSource optionSection = null;
		try {
			String specInString = mapper.writeValueAsString(specSource);
			optionSection = mapper.readValue(specInString,
					new TypeReference<CopyPolicySpecDefinitionSource>() {
					});
		} catch (Exception e) {
			throw new XSBException(e.getLocalizedMessage(), e);
		}		
		return optionSection;
	}
	
	private PolicySpecStorageWorkflow specJsonToObjectSwf(
			Object specSwf) {
		ObjectMapper mapper = new ObjectMapper();
		PolicySpecStorageWorkflow swfSection = null;
		try {
			String specInString = mapper.writeValueAsString(specSwf);
			swfSection = mapper.readValue(specInString,
					new TypeReference<PolicySpecStorageWorkflow>() {
					});
		} catch (Exception e) {
			throw new XSBException(e.getLocalizedMessage(), e);
		}		
		return swfSection;
	}
	
	/**
	 * Returns an immutable empty list, so a copy policy reports no associated resources.
	 */
	public List<Vertex> getAssociatedResources(Map<String, Object> spec) {
		return Collections.emptyList();
	}
}
