/*
 * Validates a copy policy spec given as a JSON-like map and lists the resources it names.
 * validateSpecJSON converts the map to typed definition objects through a Jackson round trip, and
 * checks the option, source and storageworkflow sections in that order. It then fetches the
 * subpolicies associated with the spec from a StorageWorkFlowHelper and checks them per trigger. A
 * failed check throws rather than returning false. getAssociatedResources reuses the conversion
 * without validating.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.netapp;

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
   * Platform URL placed in the PolicyJobInfo that the storage workflow helper receives.
   */
  private static final String JOBURL = "http://localhost:8082/api/endeavour/job/";

  @Autowired
  private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;

  @Autowired
  private SecurityHelper securityHelper;

  @Autowired
  ResourceBundleMessageSource messageResource;

  /**
   * Any version other than "3.0" returns true with no checks, and version must be non-null since
   * equals is called on it; a null spec is rejected before that.
   */
  @Override
  public boolean validateSpecJSON(Map<String, Object> spec, String version) {

    final String CURRENTVERSION = "3.0";

    if (spec == null) {
      throw new PolicySpecMissingException("Missing spec", messageResource, null);
    }
    // If there is no change in spec version, no need to validate by this version.
    if (!version.equals(CURRENTVERSION))
      return true;

    //
    // Convert Spec from JSON to objects
    //
    CopyPolicySpecDefinition definition = specJsonToObject(spec);

    // //////////// VALIDATE OPTIONS ////////////////////
    validateOptions(definition);

    // //////////// VALIDATE SOURCE ////////////////////
    validateSource(definition);

    // //////////// VALIDATE STORAGE WORKFLOWS ////////////////////
    validateStorageWorkflow(definition);

    // /// VALIDATE ASSOCIATED SUBPOLICIES STORAGE WORKFLOWS ////////////////////
    validateSubPolicyMatrix(spec);

    // Reached only after every section and every subpolicy group passed, so the result is always
    // true.
    return true;
  }

  /**
   * Validates each subpolicy of each trigger group and allows at most one SNAPSHOT per group; a
   * group [SNAPSHOT, VAULT, SNAPSHOT] counts 2 and throws naming that trigger's key.
   */
  private void validateSubPolicyMatrix(Map<String, Object> spec) {

    // Build PolicyJobInfo - Required by StorageWorkFlowHelper
    PolicyJobInfo jInfo = new PolicyJobInfo();
    jInfo.setPlatformURL(JOBURL);
    // The helper receives the caller's session id from SecurityHelper together with the platform
    // URL.
    jInfo.setSessionId(securityHelper.getSessionId());

    // Get associated subpolicies
    StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(spec, jInfo);
    Map<String, List<?>> subPoliciesMap = swfHelper.getSubpoliciesGrouped();

    // work with each trigger seperately
    for (Map.Entry<String, List<?>> entry : subPoliciesMap.entrySet()) {

      // Reset for every trigger, so each trigger may carry one SNAPSHOT of its own.
      int snapshot = 0;

      List<Object> subpolicies = (List<Object>) entry.getValue();

      // work with each subpolicy
      for (Object sp : subpolicies) {

        // Convert to specStorageworkflowObject
        PolicySpecStorageWorkflow optionSwf = specJsonToObjectSwf(sp);

        // call validate
        optionSwf.validate();

        // keep count of "SNAPSHOT" subpolicy types
        if (optionSwf.getType().equals(PolicySpecStorageWorkflow.SNAPSHOT)) {
          snapshot++;
        }

      }

      if (snapshot > 1) {
        throw new PolicySpecInvalidDefinitionException(
            "More than one snapshot policy is associated with trigger :" + entry.getKey(), messageResource, null);
      }

    }

  }

  /**
   * Only requires the option section to exist and convert; the converted object is discarded, so
   * maxtasks is not range-checked.
   */
  private void validateOptions(CopyPolicySpecDefinition definition) {
    if (definition.getOption() == null) {
      throw new PolicySpecMissingOptionException("Missing option section", messageResource, null);
    }

    // Check that the option section can be parsed
    specJsonToObjectOption(definition.getOption());
  }

  /**
   * Converts and validates each source entry in order, stopping at the first failure; an empty
   * list passes.
   */
  private void validateSource(CopyPolicySpecDefinition definition) {
    if (definition.getSource() == null) {
      throw new PolicySpecMissingException("Missing source section", messageResource, null);
    }

    List<?> sources = (List<?>) definition.getSource();

    // Validate each source
    for (Object source : sources) {
      CopyPolicySpecDefinitionSource sourceSection = specJsonToObjectSource(source);
      sourceSection.validate();
    }
  }

  /**
   * Each entry is validated before its id is compared with the ids seen so far; for ids [a, b, a]
   * the third entry throws with (a) in the message.
   */
  private void validateStorageWorkflow(CopyPolicySpecDefinition definition) {
    if (definition.getStorageworkflow() == null) {
      throw new PolicySpecMissingException("Missing storageworkflow section", messageResource, null);
    }

    List<?> swfs = definition.getStorageworkflow();
    List<String> swfIds = new ArrayList<>();

    // Validate each storageworkflow
    for (Object swf : swfs) {
      CopyPolicySpecDefinitionStorageWorkflow swfSection = specJsonToObjectStorageWorkflow(swf);
      swfSection.validate();

      // check for duplicates ids
      if (swfIds.contains(swfSection.getId())) {
        throw new PolicySpecDuplicateEntryException("Duplicate storageworkflow id, (" + swfSection.getId() + ")",
            messageResource, null);
      } else {
        swfIds.add(swfSection.getId());
      }
    }
  }

  /**
   * Writes the entry to a JSON string and reads it back as the typed class; any Jackson failure,
   * such as a field of the wrong type, becomes an XSBException carrying the original as cause.
   */
  private CopyPolicySpecDefinitionStorageWorkflow specJsonToObjectStorageWorkflow(Object swf) {
    CopyPolicySpecDefinitionStorageWorkflow optionSection = null;
    ObjectMapper mapper = new ObjectMapper();

    // Convert JSON string to Object
    try {
      String specInString = mapper.writeValueAsString(swf);
      optionSection = mapper.readValue(specInString, new TypeReference<CopyPolicySpecDefinitionStorageWorkflow>() {
      });
    } catch (Exception e) {
      throw new XSBException(e.getLocalizedMessage(), e);
    }

    return optionSection;

  }

  /**
   * Same round trip for the whole spec; both public methods use it, so a spec that cannot convert
   * fails either call.
   */
  private CopyPolicySpecDefinition specJsonToObject(Map<String, Object> spec) {
    CopyPolicySpecDefinition definition = null;
    ObjectMapper mapper = new ObjectMapper();

    // Convert JSON string to Object
    try {
      String specInString = mapper.writeValueAsString(spec);
      definition = mapper.readValue(specInString, new TypeReference<CopyPolicySpecDefinition>() {
      });
    } catch (Exception e) {
      throw new XSBException(e.getLocalizedMessage(), e);
    }

    return definition;
  }

  /**
   * Same round trip for the option map.
   */
  private CopyPolicySpecDefinitionOption specJsonToObjectOption(Map<String, Object> specOption) {
    CopyPolicySpecDefinitionOption optionSection = null;
    ObjectMapper mapper = new ObjectMapper();

    // Convert JSON string to Object
    try {
      String specInString = mapper.writeValueAsString(specOption);
      optionSection = mapper.readValue(specInString, new TypeReference<CopyPolicySpecDefinitionOption>() {
      });
    } catch (Exception e) {
      throw new XSBException(e.getLocalizedMessage(), e);
    }

    return optionSection;
  }

  /**
   * Same round trip for one source entry, shared by validation and resource listing.
   */
  private CopyPolicySpecDefinitionSource specJsonToObjectSource(Object specSource) {
    CopyPolicySpecDefinitionSource optionSection = null;
    ObjectMapper mapper = new ObjectMapper();

    // Convert JSON string to Object
    try {
      String specInString = mapper.writeValueAsString(specSource);
      optionSection = mapper.readValue(specInString, new TypeReference<CopyPolicySpecDefinitionSource>() {
      });
    } catch (Exception e) {
      throw new XSBException(e.getLocalizedMessage(), e);
    }

    return optionSection;
  }

  /**
   * Same round trip into PolicySpecStorageWorkflow, whose ignoreUnknown setting lets subpolicy
   * fields other than name, type and subtype pass without error.
   */
  private PolicySpecStorageWorkflow specJsonToObjectSwf(Object specSwf) {
    PolicySpecStorageWorkflow swfSection = null;
    ObjectMapper mapper = new ObjectMapper();

    // Convert JSON string to Object
    try {
      String specInString = mapper.writeValueAsString(specSwf);
      swfSection = mapper.readValue(specInString, new TypeReference<PolicySpecStorageWorkflow>() {
      });
    } catch (Exception e) {
      throw new XSBException(e.getLocalizedMessage(), e);
    }

    return swfSection;

  }

  /**
   * Builds one Vertex per source entry from its resource type and id, with the fixed third
   * argument "Unknown"; a missing source section yields an empty immutable list.
   */
  @Override
  public List<Vertex> getAssociatedResources(Map<String, Object> spec) {
    //
    // Convert Spec from JSON to objects
    //
    CopyPolicySpecDefinition definition = specJsonToObject(spec);

    if (definition.getSource() == null) {
      return Collections.emptyList();
    }

    List<?> sources = (List<?>) definition.getSource();
    List<Vertex> resources = new ArrayList<>();
    for (Object sourceData : sources) {
      CopyPolicySpecDefinitionSource source = specJsonToObjectSource(sourceData);

      resources.add(new Vertex(source.getResourceType(), source.getId(), "Unknown"));
    }

    return resources;
  }

}
