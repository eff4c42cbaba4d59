package com.syncsort.dp.xsb.api.endeavour.policy;

import com.syncsort.dp.xsb.api.commons.association.Vertex;

import java.util.List;
import java.util.Map;

/**
 * Checks the spec of a policy of one kind and names the resources the spec refers to.
 */
public interface PolicySpec {

	/** Returns true when the spec is valid for the given version; otherwise throws a PolicySpecException. */
	boolean validateSpecJSON(Map<String, Object> spec, String version);

	/** Resources that the spec refers to. */
	List<Vertex> getAssociatedResources(Map<String, Object> spec);
}
