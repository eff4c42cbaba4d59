package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.syncsort.dp.xsb.commons.UserContext;

/**
 * Resolves the source selection of a protection policy (hrefs of storage servers, volumes …) into the
 * objects to protect. Workload resolvers extend it; it keeps what they share: the selection, the
 * caller's session and user, the included and excluded volumes by server, the servers already
 * connected, and the selections that failed to resolve (href to reason).
 */
public abstract class ProtectionSourceSpecResolver {

	protected List<Object> sourceSelection;
	protected String platSessionId;
	protected UserContext userContext;
	protected final Map<String, Object> storageMap = new HashMap<String, Object>();
	protected final Map<String, List<Object>> includedVolumes = new HashMap<String, List<Object>>();
	protected final Map<String, List<Object>> includedVolumesNew = new HashMap<String, List<Object>>();
	protected final Map<String, List<Object>> excludedVolumes = new HashMap<String, List<Object>>();
	protected final Map<String, String> failedToResolveSourceSelection = new HashMap<String, String>();

	protected ProtectionSourceSpecResolver(List<Object> sourceSelection, String sessionId, UserContext userContext) {
		this.sourceSelection = sourceSelection == null ? new ArrayList<Object>() : sourceSelection;
		this.platSessionId = sessionId;
		this.userContext = userContext;
	}

	/** The selections that could not be resolved: href to reason. */
	public Map<String, String> getFailedSourceSelections() {
		return failedToResolveSourceSelection;
	}
}
