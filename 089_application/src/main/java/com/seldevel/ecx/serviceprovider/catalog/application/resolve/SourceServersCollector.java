/*
 * Reads the "source" list from the job session's policy snapshot spec and turns each entry map
 * into a PolicySourceSelection, keeping list order. ResolveChunkExecutor uses it to get one
 * catalog task per selected server.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.resolve;

import com.seldevel.ecx.serviceprovider.helper.application.type.PolicySourceSelection;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceServersCollector {

    private static final Logger logger = LoggerFactory.getLogger(SourceServersCollector.class);

    /**
     * Throwing here keeps the class static-only, even under reflection.
     */
    private SourceServersCollector() {
        throw new IllegalStateException("Utility class");
    }

    @SuppressWarnings("unchecked")
    public static List<PolicySourceSelection> getSourceSelections(TaskContext taskContext) {
        List<PolicySourceSelection> policySelections = new ArrayList<>();
        EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
        Map<String, Object> policySpec = policyDTO.getSpec();
        List<Object> sourceObjs = (List<Object>) policySpec.get("source");
        // A missing or empty list aborts with InvalidPolicyDefinitionException, so a normal return
        // holds at least one selection.
        if (null == sourceObjs || sourceObjs.isEmpty()) {
            throw new InvalidPolicyDefinitionException("No source Vsphere or VM have been selected.");
        }
        for (Object sourceObj : sourceObjs) {
            // One non-map entry rejects the whole policy rather than being skipped.
            if (!(sourceObj instanceof Map<?, ?>)) {
                throw new InvalidPolicyDefinitionException("Invalid policy, sources");
            }
            Map<?, ?> source = (Map<?, ?>) sourceObj;
            
            final PolicySourceSelection policySelection = new PolicySourceSelection();
            // Absent keys give null fields. Values of another type, such as a non-Boolean
            // "include", throw ClassCastException.
            policySelection.setHref((String) source.get("href"));
            final String resType = (String) source.get("resourceType");
            policySelection.setResourceType(resType);
            policySelection.setInclude((Boolean) source.get("include"));
            policySelection.setId((String) source.get("id"));
            
            Object objMetadata = source.get("metadata");
            // The name is set only when metadata is a map holding a String "name"; otherwise it
            // keeps its default.
            if( objMetadata instanceof Map<?, ?>) {
                Map<?, ?> metadata = (Map<?, ?>)objMetadata;
                
                Object objName = metadata.get("name");
                if(objName instanceof String) {
                    policySelection.setName((String)objName);
                }
            }
            
            policySelections.add(policySelection);
        }

        return policySelections;
    }
}
