/*
 * Static helpers that walk a parsed command result, a Task holding Runs with Phases, Backups and
 * Sections, and filter its flat Child entries by parent or child key and value. Every method that
 * takes a Task reads only the first run. When there are no runs, the list getters return a new
 * empty list and getFirstBackup returns null. The filters keep input order and can be chained.
 * toChildKeyValueHashMap and disksByUUID turn the filtered entries into key-to-values maps or
 * per-VM disk groups.
 */
package com.seldevel.ecx.ibmproviderfcm.impl;

import com.syncsort.dp.xsb.commons.parser.processor.Backup;
import com.syncsort.dp.xsb.commons.parser.processor.Child;
import com.syncsort.dp.xsb.commons.parser.processor.Phase;
import com.syncsort.dp.xsb.commons.parser.processor.Run;
import com.syncsort.dp.xsb.commons.parser.processor.Section;
import com.syncsort.dp.xsb.commons.parser.processor.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessorUtility {

	private ProcessorUtility() {
		// not called
	}
	

	/**
	 * Returns the parent value of each child whose child key is vminstanceuuid, in input order and
	 * with duplicates kept.
	 */
	public static List<String> extractVmInstanceUUIDs(List<Child> children) {
		List<Child> filteredChildren = null;		
		filteredChildren = filterByChildKey(children, Constants.VMINSTANCEUUID);		
		List<String> retVal = new ArrayList<String>();
		for (Child c : filteredChildren) {
			retVal.add(c.getParentValue());
		}
		return retVal;
	}
		
	
	/**
	 * Reads only the first run's own children, not the children nested in its phases.
	 */
	public static List<String> extractVMInstanceUUIDs(Task task) {
		return extractVmInstanceUUIDs(getFirstRunChildren(task));
	}
	

	/**
	 * Gathers the first-run children, from the run and its phases, that sit under parent key
	 * vmuuid with this UUID. It then groups their values by child key and sets the vmuuid entry to
	 * a one-element list of the given UUID, which replaces any vmuuid values taken from the
	 * children.
	 */
	public static Map<String, List<String>> extractVmInstanceProperties(Task task, String vmInstanceUUID) {
		List<Child> results = extractChildrenByVmInstanceUUIDs(task, vmInstanceUUID);
		
		// Now the fun part, re-map to a Map<Key, List<Value>> collection
		Map<String, List<String>> retVal = toChildKeyValueHashMap(results);
		
		// Add in the VM UUID for good measure
		retVal.put(Constants.VMUUID, new ArrayList<String>(Arrays.asList(vmInstanceUUID)));
		
		return retVal;
	}

	public static List<Child> extractChildrenByVmInstanceUUIDs(Task task, String vmInstanceUUID) {
		return extractChildrenByVmInstanceUUIDs(getFirstRunAllChildren(task), vmInstanceUUID);
	}
	
	public static List<Child> extractChildrenByVmInstanceUUIDs(List<Child> children, String vmInstanceUUID) {
		List<Child> retVal = null;
		// The parent key is filtered first and the parent value second, so only children under a
		// vmuuid parent with exactly this value remain.
		retVal = filterByParentKey(children, Constants.VMUUID); 
		retVal = filterByParentValue(retVal, vmInstanceUUID);
		return retVal;
	}
	
	public static List<Child> filterByParentValue(List<Child> children, String parentValue) {
		List<Child> retVal = new ArrayList<Child>();
		for (Child c : children) {
			// Children whose parent value fails Utility.validString are skipped before the
			// comparison; the sibling filters do the same for their own field.
			if (Utility.validString(c.getParentValue())) {
				if (c.getParentValue().equals(parentValue)) {
					retVal.add(c);
				}
			}
		}
		return retVal;
	}
	
	public static List<Child> filterByParentKey(List<Child> children, String parentKey) {
		List<Child> retVal = new ArrayList<Child>();
		for (Child c : children) {
			if (Utility.validString(c.getParentKey())) {
				if (c.getParentKey().equals(parentKey)) {
					retVal.add(c);
				}
			}
		}
		return retVal;
	}

	
	public static List<Child> filterByChildKey(List<Child> children, String childKey) {
		List<Child> retVal = new ArrayList<Child>();
		for (Child c : children) {
			if (Utility.validString(c.getChildKey())) {
				if (c.getChildKey().equals(childKey)) {
					retVal.add(c);
				}
			}
		}
		return retVal;
	}
	
	public static List<Child> filterByChildValue(List<Child> children, String childValue) {
		List<Child> retVal = new ArrayList<Child>();
		for (Child c : children) {
			if (Utility.validString(c.getChildValue())) {
				if (c.getChildValue().equals(childValue)) {
					retVal.add(c);
				}
			}
		}
		return retVal;
	}

	public static Map<String, List<String>> toChildKeyValueHashMap(List<Child> children) {
		Map<String, List<String>> retVal = new HashMap<String, List<String>>();
		for (Child c : children) {
			if (Utility.validString(c.getChildKey()) && Utility.validString(c.getChildValue())) {
				if (retVal.containsKey(c.getChildKey())) {
					List<String> values = retVal.get(c.getChildKey());
					values.add(c.getChildValue());
				} else {
					// Arrays.asList alone is fixed-size, so it is wrapped in an ArrayList to let
					// the add above append later values. For example, (disk,a), (disk,b),
					// (size,10) gives {disk=[a,b], size=[10]}.
					retVal.put(c.getChildKey(), new ArrayList<String>(Arrays.asList(c.getChildValue())));
				}
			}
		}
		return retVal;
	}
	
	public static List<Child> getFirstRunAllChildren(Task task) {
		List<Child> retVal = new ArrayList<Child>();
		// Run-level children come before all phase children.
		retVal.addAll(getFirstRunChildren(task));
		retVal.addAll(getFirstRunPhasesChildren(task));
		return retVal;
	}

	public static List<Child> getFirstRunChildren(Task task) {
		if (task.getRuns().size() == 0) {
			return new ArrayList<Child>();
		} else {
			return task.getRuns().get(0).getChildren();				
		}
	}

	/**
	 * Returns null rather than an empty result when there are no runs or the first run has no
	 * backups, so callers must check for it.
	 */
	public static Backup getFirstBackup(Task task) {
		if (task.getRuns().size() == 0) {
			return null;
		} else {
			if (task.getRuns().get(0).getBackups().size() == 0) {
				return null;
			} else {
				return task.getRuns().get(0).getBackups().get(0); 
			} 
		}		
	}
	
	public static List<Section> getSections(Task task) {
		if (task.getRuns().size() == 0) {
			return new ArrayList<Section>();
		} else {
			return task.getRuns().get(0).getSections();				
		}
	}

	public static List<Backup> getBackups(Task task) {
		if (task.getRuns().size() == 0) {
			return new ArrayList<Backup>();
		} else {
			return task.getRuns().get(0).getBackups();				
		}
	}

	public static List<Phase> getPhases(Task task) {
		if (task.getRuns().size() == 0) {
			return new ArrayList<Phase>();
		} else {
			return task.getRuns().get(0).getPhases();				
		}
	}

	public static List<Child> getFirstRunPhasesChildren(Task task) {
		List<Child> retVal = new ArrayList<Child>();
		if (task.getRuns().size() == 0) {
			return new ArrayList<Child>();
		} else {
			List<Phase> phases = task.getRuns().get(0).getPhases();	
			// Concatenates the children phase by phase, in phase order.
			for (Phase p : phases) {
				retVal.addAll(p.getChildren());
			}
		}
		
		return retVal;		
	}
	/**
	 * Splits the first run's phase children into per-VM groups. A group starts at a datastoreurl
	 * child under parent key vmuuid whose UUID differs from the current one, and children before
	 * the first such marker are dropped. For [dsU1, a, dsU1, b, dsU2, c] the result is (U1, [dsU1,
	 * a, dsU1, b]) and (U2, [dsU2, c]). A UUID that reappears after another one opens a new group.
	 */
	public static List<Disks> disksByUUID(Task task) {
		
		List<Child> children = getFirstRunPhasesChildren(task);
		
		List<Disks> retVal = new ArrayList<Disks>();
		
		String currentDS = null;
		String currentUUID = null;
		List<Child> currentList = null;
		
		Disks disks = null;
		// A datastore URL child under a new VM UUID starts the next group of disks
		for (int c=0; c<children.size(); c++) {
			Child currentChild = children.get(c);
			if (currentChild.getChildKey().equals(Constants.DATASTOREURL) && currentChild.getParentKey().equals(Constants.VMUUID)) {
				if (!currentChild.getParentValue().equals(currentUUID)) {
					// Closes the previous group only if one is open; at the first marker all three
					// trackers are still null.
					if (currentList != null && currentDS != null && currentUUID != null) {
						disks = new Disks();
						disks.setDiskinfo(currentList);
						disks.setVmuuid(currentUUID);
						retVal.add(disks);
					}
					currentDS = currentChild.getChildValue();
					currentUUID = currentChild.getParentValue();
					currentList = new ArrayList<Child>();
				}
			}
			// Runs after the marker check, so the marker child becomes the first entry of its new
			// group.
			if (currentList != null) {
				currentList.add(currentChild);
			}
			
		}
		// Closes the last open group, since no later marker will flush it.
		if (currentList != null && currentDS != null && currentUUID != null) {
			disks = new Disks();
			disks.setDiskinfo(currentList);
			disks.setVmuuid(currentUUID);
			retVal.add(disks);
		}
		
		return retVal;
	}	
	
}
