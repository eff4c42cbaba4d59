/*
 * Holds the job's Instances in a map keyed by id and swaps them for a serializable map of
 * ContextInstance between runs, stored under KEY. While a run is active, _objs is the working map.
 * afterExecution converts it into _context, the only property Jackson writes, and drops it.
 * resumeExecution rebuilds it from _context. Calls must alternate, because the repository methods
 * need _objs.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.context;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextInstanceRepository implements RecoveryContextPersistentObject, ContextMapRepository<ContextInstance, Instance>, InstanceRepository {

	public static String KEY 		= "APPLICATION_RECOVERY_INSTANCES";

	@JsonProperty("context")
	private Map<String, ContextInstance> _context;

	/**
	 * Never serialized. It starts empty, so a new repository accepts instances before any resume.
	 */
	@JsonIgnore
	private Map<String, Instance> _objs 	= new HashMap<String, Instance>();

	public String getKey() {
		return KEY;
	}
	
	public void afterExecution(JobsessionContext jsc) {
		_context = getContextMap();
		// From here until resumeExecution, addInstance, getInstance and getInstances throw
		// NullPointerException.
		_objs = null;
	}

	public void resumeExecution(JobsessionContext jsc) {
		_objs = getObjectMap(_context);
	}

	public Map<String, Instance> getObjectMap(Map<String, ContextInstance> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextInstance> getContextMap() {
		return ContextUtil.getContextMap(_objs, ContextInstance.class);
	}

	@Override
	public Instance addInstance(Instance instance) {
		// Keyed by getId, so adding a second instance with the same id replaces the first.
		_objs.put(instance.getId(), instance);
		return instance;
	}

	@Override
	public Instance getInstance(String id) {
		return _objs.get(id);
	}

	@Override
	public Collection<Instance> getInstances() {
		// This is HashMap's live values view, so later adds show through it.
		return _objs.values();
	}

}
