/*
 * Reads the source list from the job session's policy snapshot and turns each entry into a
 * PolicySourceSelection. getSourceSelections is static and uses only its arguments. From each
 * entry it copies the href, resource type, include flag, id, metadata name and any registration
 * name and path into a new selection, and returns the selections in policy order. A missing or
 * empty list gives an empty result after an error log, while any entry that is not a map aborts
 * the whole call with an exception.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal.resolve;

import com.seldevel.ecx.serviceprovider.catalog.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.PolicySourceSelection;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SourceServersCollector {
  private final static Logger logger = LoggerFactory.getLogger(SourceServersCollector.class);

  private TaskStatusUpdater statusUpdater;

  public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
    this.statusUpdater = statusUpdater;
  }

  private TaskStatusUpdater getStatusUpdater() {
    return statusUpdater;
  }

  @SuppressWarnings("unchecked")
  public static List<PolicySourceSelection> getSourceSelections(TaskContext taskContext, EnumMessageSource messageSource) {
    List<PolicySourceSelection> policySelections = new ArrayList<PolicySourceSelection>();
    EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
    Map<String, Object> policySpec = policyDTO.getSpec();
    // Unchecked cast: a non-null source value that is not a List fails here with
    // ClassCastException.
    List<Object> sourceObjs = (List<Object>) policySpec.get("source");
    // Null and empty are handled alike: an error is logged and an empty list is returned, with no
    // exception.
    if (sourceObjs == null || sourceObjs.size() == 0) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.SOURCE_OBJECTS_AVAILABLE_INVENTORY.toString());
      return policySelections;
    }
    for (Object sourceObj : sourceObjs) {
      if (sourceObj instanceof Map<?, ?>) {
        Map<?, ?> source = (Map<?, ?>) sourceObj;
        PolicySourceSelection policySelection = new PolicySourceSelection();
        // These values are cast directly, so a value of another type throws ClassCastException,
        // while a missing key gives null to the cast.
        policySelection.setHref((String) source.get("href"));
        String resType = (String) source.get("resourceType");
        policySelection.setResourceType(resType);
        policySelection.setInclude((Boolean) source.get("include"));
        policySelection.setId((String) source.get("id"));
        Object objMetadata = source.get("metadata");
        // The name is optional: it is set only when metadata is a map whose name is a String, and
        // otherwise left unset.
        if (objMetadata != null && objMetadata instanceof Map<?, ?>) {
          Map<?, ?> metadata = (Map<?, ?>) objMetadata;
          Object objName = metadata.get("name");
          if (objName != null && objName instanceof String) {
            policySelection.setName((String) objName);
          }
        }
        PolicySourceSelection.ResourceRegistrationInfo resourceRegistrationInfo = null;
        Object resourceRegistrationInfoObj=source.get("resourceRegistrationInfo");
        // Registration info stays null unless the entry holds a map for it; inside that map, a
        // name or path that is not a String becomes null instead of failing.
        if (resourceRegistrationInfoObj instanceof Map<?, ?>) {
          Map<?, ?> map = (Map<?, ?>)resourceRegistrationInfoObj;
          resourceRegistrationInfo = new PolicySourceSelection.ResourceRegistrationInfo();
          Object name = map.get("name");
          resourceRegistrationInfo.setName((name instanceof String) ? (String)name : null);
          Object path = map.get("path");
          resourceRegistrationInfo.setPath((path instanceof String) ? (String)path : null);
        }
        policySelection.setResourceRegistrationInfo(resourceRegistrationInfo);
        policySelections.add(policySelection);
      } else {
          // Any entry that is not a map throws, and the selections already built are discarded.
          throw new InvalidPolicyDefinitionException("Invalid policy, sources");
      }
    }
    return policySelections;
  }
}
