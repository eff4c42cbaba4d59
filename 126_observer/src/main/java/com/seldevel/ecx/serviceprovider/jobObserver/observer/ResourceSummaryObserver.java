/*
 * Keeps in-memory summary records for one job, one per resource key, and tracks which keys have
 * changed and which are already stored in the database. A resource must be registered before any
 * update, because every update form throws XSBException for an unknown key. Each successful update
 * stores the record and adds its key to the change set, which callers read through its getter.
 * clearJobCaches empties all three collections. Concurrent maps and sets allow unsynchronized
 * reads, while the three update forms are synchronized on the observer.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer;

import com.syncsort.dp.xsb.commons.XSBException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

public class ResourceSummaryObserver implements SummaryObserver {

	/**
	 * Maps each resource key to its summary record. ConcurrentHashMap rejects null keys and
	 * values, so a null key or record throws NullPointerException.
	 */
	private ConcurrentHashMap<String, ResourceSummaryInfo> ResourcesSummaryObserver = new ConcurrentHashMap<>();
	
	/**
	 * Holds the keys updated through any update form; only clearJobCaches or the setter removes
	 * them.
	 */
	private Set<String> ResourcesSummaryChangeObserverSet = ConcurrentHashMap.newKeySet();

	/**
	 * Holds the keys the caller reports as already in the database; it is filled only through its
	 * setter.
	 */
	private Set<String> dbResourceSummaryObserverSet = ConcurrentHashMap.newKeySet();

	private String currentJobId;

	@Override
	public Map<String, ResourceSummaryInfo> getResourcesSummaryObserver() {
		return ResourcesSummaryObserver;
	}

	@Override
	public ResourceSummaryInfo getResourceSummaryInfo(String vmPk) {
		return ResourcesSummaryObserver.get(vmPk);
	}

	@Override
	public boolean isResourceSummaryInfoRegistered(String vmPk) {
		return ResourcesSummaryObserver.containsKey(vmPk);
	}

	@Override
	public void registerResourceSummaryInfo(String vmPk) {
		// Registering an existing key keeps its current record rather than resetting it.
		ResourcesSummaryObserver.putIfAbsent(vmPk, new ResourceSummaryInfo());
	}

	@Override
	public synchronized void updateResourceSummaryInfo(String resourcePk, ResourceSummaryInfo vmSummaryInfo) {
		if (ResourcesSummaryObserver.containsKey(resourcePk)) {
			ResourcesSummaryObserver.put(resourcePk, vmSummaryInfo);
			ResourcesSummaryChangeObserverSet.add(resourcePk);
		} else {
			throw new XSBException("resource is not present in ResourcesSummaryObserver for the Job");
		}
	}
	
	/**
	 * Read-modify-write: the operator receives the current record and its result replaces the
	 * entry, so it may mutate and return the same object or return a new one, but it must not
	 * return null.
	 */
	public synchronized void updateResourceSummaryInfo(String resourcePk, UnaryOperator<ResourceSummaryInfo> action) {
		if (ResourcesSummaryObserver.containsKey(resourcePk)) {
			ResourceSummaryInfo summaryInfo = ResourcesSummaryObserver.get(resourcePk);
			summaryInfo = action.apply(summaryInfo);
			ResourcesSummaryObserver.put(resourcePk, summaryInfo);
			ResourcesSummaryChangeObserverSet.add(resourcePk);
		} else {
			throw new XSBException("resource is not present in ResourcesSummaryObserver for the Job");
		}
	}
	
	/**
	 * Sets one named field on the existing record in place; for example (pk, "vmdkCount", 3) sets
	 * vmdkCount to 3.
	 */
	public synchronized void updateResourceSummaryInfo(String resourcePk, String propertyName, Object value) {
		if (ResourcesSummaryObserver.containsKey(resourcePk)) {
			ResourceSummaryInfo vmSummaryInfo = ResourcesSummaryObserver.get(resourcePk);
			// A null value or an unknown name changes nothing, yet the key is still added to the
			// change set below.
			updateProperty(vmSummaryInfo, propertyName, value);
			ResourcesSummaryObserver.put(resourcePk, vmSummaryInfo);
			ResourcesSummaryChangeObserverSet.add(resourcePk);
		} else {
			throw new XSBException("resource is not present in ResourcesSummaryObserver for the Job");
		}
	}

	public String getCurrentJobId() {
		return currentJobId;
	}

	public void setCurrentJobId(String currentJobId) {
		this.currentJobId = currentJobId;
	}

	public Set<String> getResourcesSummaryChangeObserverSet() {
		return ResourcesSummaryChangeObserverSet;
	}

	public void setResourcesSummaryChangeObserverSet(Set<String> vmsSummaryChangeObserverSet) {
		this.ResourcesSummaryChangeObserverSet = vmsSummaryChangeObserverSet;
	}

	public Set<String> getDbResourceSummaryObserverSet() {
		return dbResourceSummaryObserverSet;
	}

	public void setDbResourceSummaryObserverSet(Set<String> dbVmSummaryObserverSet) {
		this.dbResourceSummaryObserverSet = dbVmSummaryObserverSet;
	}

	public boolean isVmSummaryInfoInDB(String resourcePk) {

		// A null or empty set, as after clearJobCaches or a null setter call, answers false.
		if (dbResourceSummaryObserverSet==null || dbResourceSummaryObserverSet.isEmpty())
			return false;
		return dbResourceSummaryObserverSet.contains(resourcePk);

	}

	/**
	 * Resets the collections so the observer can be reused, but leaves currentJobId as is. The
	 * null checks cover sets replaced with null through the setters.
	 */
	public void clearJobCaches() {
		if (ResourcesSummaryChangeObserverSet != null)
			ResourcesSummaryChangeObserverSet.clear();
		if(ResourcesSummaryObserver != null)
			ResourcesSummaryObserver.clear();
		if(dbResourceSummaryObserverSet != null)
			dbResourceSummaryObserverSet.clear();
	}
	
	/**
	 * Each value must have the exact boxed type cast for its name, or a ClassCastException
	 * follows: vmdkCount needs an Integer, so 3L fails, while queueTimeStart needs a Long.
	 */
	private void updateProperty(ResourceSummaryInfo vmSummaryInfo, String propertyName, Object propertyValue) {
		if(propertyValue==null) {
			return;
		}
			
		// Names match case-sensitively, and a name with no matching case has no effect. A null
		// name that reaches this switch throws NullPointerException.
		switch (propertyName) {
		// "name" and "resourceName" set the same field.
		case "name":
			vmSummaryInfo.setResourceName((String) propertyValue);
			break;
		case "resourceName":
			vmSummaryInfo.setResourceName((String) propertyValue);
			break;
		case "resourcePk":
			vmSummaryInfo.setResourcePk((String) propertyValue);
			break;
		case "proxyUsed":
			vmSummaryInfo.setProxyUsed((String) propertyValue);
			break;
		case "proxyUsedId":
			vmSummaryInfo.setProyUsedId((String) propertyValue);
			break;
		case "isBase":
			vmSummaryInfo.setBase((Boolean) propertyValue);
			break;
		case "vmdkIds":
			vmSummaryInfo.setVmdkIds((List<String>) propertyValue);
			break;
		case "vmdkName":
			vmSummaryInfo.setVmdkName((List<String>) propertyValue);
			break;
		case "transportMethod":
			vmSummaryInfo.setTransportMethod((String) propertyValue);
			break;
		case "vmdkCount":
			vmSummaryInfo.setVmdkCount((Integer) propertyValue);
			break;
		case "protectedVmdkCount":
			vmSummaryInfo.setProtectedVmdkCount((Integer) propertyValue);
			break;
		case "totalDataTransferred":
			vmSummaryInfo.setTotalDataTransferred((String) propertyValue);
			break;
		case "throughPut":
			vmSummaryInfo.setThroughPut((String) propertyValue);
			break;
		case "queueTimeStart":
			vmSummaryInfo.setQueueTimeStart((Long) propertyValue);
			break;
		case "queueTimeEnd":
			vmSummaryInfo.setQueueTimeEnd((Long) propertyValue);
			break;
		case "isSuccess":
			vmSummaryInfo.setSuccess((Boolean) propertyValue);
			break;
		// Status and reason code arrive as strings and are turned into enums through getEnum.
		case "summaryStatus":
			vmSummaryInfo.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.getEnum((String) propertyValue));
			break;
		case "statusReasonCode":
			vmSummaryInfo.setStatusReasonCode(ResourceReasonCode.getEnum((String) propertyValue));
			break;
		case "vSnapUsed":
			vmSummaryInfo.setvSnapUsed((String) propertyValue);
			break;
		case "vSnapUsedId":
			vmSummaryInfo.setvSnapUsedId((String) propertyValue);
			break;
		case "host":
			vmSummaryInfo.setHost((String) propertyValue);
			break;
		case "location":
			vmSummaryInfo.setLocation((String) propertyValue);
			break;
		case "vsnapVolumes":
			vmSummaryInfo.setVsnapVolumes((Map<String, String>) propertyValue);
			break;
			case "percentageCompleted":
			vmSummaryInfo.setPercentageCompleted((Integer) propertyValue);
			break;	
		case "groupParentPk":
			vmSummaryInfo.setGroupParentPk((String) propertyValue);
			break;
		case "groupPercentageCompleted":
			vmSummaryInfo.setGroupPercentageCompleted((Long) propertyValue);
			break;
		case "resourcePhaseName":
			vmSummaryInfo.setResourcePhaseName((String) propertyValue);
			break;
		case "resourcePhaseProgressPercentage":
			vmSummaryInfo.setResourcePhaseProgressPercentage((Long) propertyValue);
			break;
		case "phaseNumber":
			vmSummaryInfo.setPhaseNumber((Long) propertyValue);
			break;
		case "totalPhases":
			vmSummaryInfo.setTotalPhases((Long) propertyValue);
			break;
		case "type":
			vmSummaryInfo.setType((String) propertyValue);
			break;
		case "siteId":
			vmSummaryInfo.setSetId((String) propertyValue);
			break;
		case "objectType":
			vmSummaryInfo.setObjectType((String) propertyValue);
			break;
	    // The backup start and end names set the record's plain start and end times.
	    case "backupStartTime":
			vmSummaryInfo.setStartTime((Long) propertyValue);
			break;
		case "backupEndTime":
			vmSummaryInfo.setEndTime((Long) propertyValue);
			break;
		case "elapsedTime":
			vmSummaryInfo.setElapsedTime((Long) propertyValue);
			break;
		case "message":
			vmSummaryInfo.setMessage((String)propertyValue);	
		}
	}

}
