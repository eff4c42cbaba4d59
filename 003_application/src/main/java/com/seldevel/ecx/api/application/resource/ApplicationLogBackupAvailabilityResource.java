/*
 * Response listing log backup times per resource id under a single resource type. Callers feed it
 * through the outer addBackupTime, which keeps at most one LogBackupAvailability per id. Null
 * fields are left out of the JSON.
 */
package com.seldevel.ecx.api.application.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonInclude(Include.NON_NULL)
public class ApplicationLogBackupAvailabilityResource extends BaseResourceSupport {

	private String resourceType;
	private List<LogBackupAvailability> logbackupAvailability;
	
	/**
	 * One resource id together with its accumulated backup-time entries. Each entry is a map from
	 * a name to a long value.
	 */
	public class LogBackupAvailability{
		private String id;
		private List<Map<String, Long>> logbackupTimes;
		public LogBackupAvailability(String id){
			this.id = id;
			this.logbackupTimes = new ArrayList<Map<String, Long>>();
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		
		/**
		 * Stores the caller's list by reference, so later additions for this id go into that same
		 * list object.
		 */
		public void setBackupTime(List<Map<String, Long>> backupTimes){
			this.logbackupTimes = backupTimes;
		}
		
		public List<Map<String, Long>> getLogbackupTimes() {
			return logbackupTimes;
		}
		
		public void addBackupTime(Map<String, Long> backupTimes){
			logbackupTimes.add(backupTimes);
		}
	}
	
	
	public ApplicationLogBackupAvailabilityResource(String resourceType){
		this.resourceType = resourceType;
		this.logbackupAvailability = new ArrayList<LogBackupAvailability>();
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public String getResourceType() {
		return resourceType;
	}
	public List<LogBackupAvailability> getLogbackupAvailability() {
		return logbackupAvailability;
	}

	/**
	 * Merges by id. If an entry with this id exists, each map is appended to it and the loop stops
	 * at the first match. Otherwise a new entry takes the given list as its own. Example:
	 * ("a",[m1]) then ("a",[m2]) leaves a single entry "a" holding [m1,m2]. The id must not be
	 * null once the list has entries, because id.equals is called on it.
	 */
	public void addBackupTime(String id, List<Map<String, Long>> backupTimes){
		boolean checkFlag = false;
		for(LogBackupAvailability avail : logbackupAvailability){
			if(id.equals(avail.getId())){
				checkFlag = true;
				for(Map<String,Long> time : backupTimes){
					avail.addBackupTime(time);
				}
				break;
			}
		}
		
		if(!checkFlag){
			LogBackupAvailability newAvail= new LogBackupAvailability(id);
			newAvail.setBackupTime(backupTimes);
			logbackupAvailability.add(newAvail);
		}
		
	}
	
}
