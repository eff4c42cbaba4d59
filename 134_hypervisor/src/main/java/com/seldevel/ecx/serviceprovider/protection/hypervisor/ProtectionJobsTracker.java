/*
 * Records which job session ids are registered against each storage volume key, keeping each id
 * once per key. Both methods lock on the shared map, so one caller's check-then-change on a key is
 * not interleaved with another's. A key stays in the map only while its list holds at least one
 * id.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * ProtectionJobs - class maintains the unique list of job session ids
 * registered against each storage volume key.
 */
public class ProtectionJobsTracker {
	
	private Map<String,List<String>> storageVolumes = new HashMap<String, List<String>>();
	private static final Logger logger = LoggerFactory.getLogger(ProtectionJobsTracker.class);
	
	@PostConstruct
	public void init() {
		
	}

	/**
	 * Creates the list on a key's first use and ignores a repeated id; for example, adding "j1" to
	 * "v1" twice leaves ["j1"]. Returns the list stored for the key.
	 */
	public List<String> addJobToStorageVolumes(String volumeKey, String jobSessionId) {
		List<String> jobsInVolume;
		synchronized(storageVolumes){
		if (!storageVolumes.containsKey(volumeKey)) {
			storageVolumes.put(volumeKey, new ArrayList<String>());
		} 
		jobsInVolume = storageVolumes.get(volumeKey);
		if(!jobsInVolume.contains(jobSessionId)) {
			jobsInVolume.add(jobSessionId);
			storageVolumes.replace(volumeKey, jobsInVolume);
		}
		}
		return jobsInVolume;
	}

	/**
	 * An unknown key is logged and yields a new empty list. Removing a key's last id drops the
	 * key, so the returned list is then empty.
	 */
	public List<String> removeJobFromStorageVolumes(String volumeKey, String jobSessionId) {
		synchronized(storageVolumes){
		if (!storageVolumes.containsKey(volumeKey)) {
			logger.info(String.format("removeJobFromStorageVolumes found no volumeKey %s", volumeKey));
			return new ArrayList<String>();
		}
		
		List<String> jobsInVolume = storageVolumes.get(volumeKey);
		if(jobsInVolume.contains(jobSessionId)) {
			jobsInVolume.remove(jobSessionId);
			if(jobsInVolume.isEmpty()){
				storageVolumes.remove(volumeKey);
			} else {
				storageVolumes.replace(volumeKey, jobsInVolume);
			}			
		}
		return jobsInVolume;
		}
	}

}
