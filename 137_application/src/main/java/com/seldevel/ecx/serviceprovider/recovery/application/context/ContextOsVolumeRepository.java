/*
 * Keeps the job's OsVolumes in a map keyed by uri and persists them under KEY as a map of
 * ContextOsVolume. During a run, _objs is the working map. afterExecution converts it into
 * _context, the serialized property, and sets _objs to null. resumeExecution rebuilds it from
 * _context. Because of this, getOsVolumes, remove, addOsVolume and getOsVolume throw
 * NullPointerException between afterExecution and the next resumeExecution.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.context;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextOsVolumeRepository implements ContextMapRepository<ContextOsVolume,OsVolume>, RecoveryContextPersistentObject, OsVolumeRepository {

	public static String KEY  			= "APPLICATION_RECOVERY_OSVOLUMES";

	@JsonProperty("context")
	private Map<String,ContextOsVolume> _context;

	/**
	 * Excluded from JSON. It starts empty, so volumes can be added before the first resume.
	 */
	@JsonIgnore
	private Map<String,OsVolume> _objs 		= new HashMap<>();
	
	public String getKey() {
		return KEY;
	}
	
	public void afterExecution(JobsessionContext jsc) {
		_context = getContextMap();
		_objs = null;
	}

	public void resumeExecution(JobsessionContext jsc) {
		
		// Replaces whatever _objs held with the domain objects converted from the saved context
		// map.
		_objs = getObjectMap(_context);
	}

	public Map<String, OsVolume> getObjectMap(Map<String,ContextOsVolume> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextOsVolume> getContextMap() {
		return ContextUtil.getContextMap(_objs, ContextOsVolume.class);
	}

	@Override
	public Collection<OsVolume> getOsVolumes() {
		return _objs.values();
	}

	@Override
	public void remove(OsVolume volume) {
		// Removes by uri, so any volume object with the same uri deletes the stored entry, even if
		// it is a different object.
		_objs.remove(volume.getUri());
	}

	@Override
	public OsVolume addOsVolume(OsVolume volume) {
		// A volume whose uri is already present replaces the earlier one. The argument itself is
		// returned.
		_objs.put(volume.getUri(), volume);
		return volume;
	}

	@Override
	public OsVolume getOsVolume(String uri) {
		return _objs.get(uri);
	}

}
