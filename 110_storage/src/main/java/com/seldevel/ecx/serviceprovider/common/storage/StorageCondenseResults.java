/*
 * Mutable result of a condense: the snapshot ids logically deleted, a map from snapshot id to the
 * exception it raised, and the failures combined into one string. Every field starts null and is
 * filled only through setters or by direct access, which the package-visible fields allow within
 * this package.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.List;
import java.util.Map;

public class StorageCondenseResults {

	List<String> logicallyDeletedSnapshots;

	Map<String, Exception> SnapshotIdToExceptionMap;

	String combinedExceptionList;

	public List<String> getLogicallyDeletedSnapshots() {
		return logicallyDeletedSnapshots;
	}

	public void setLogicallyDeletedSnapshots(List<String> logicallyDeletedSnapshots) {
		this.logicallyDeletedSnapshots = logicallyDeletedSnapshots;
	}

	public Map<String, Exception> getSnapshotIdToExceptionMap() {
		return SnapshotIdToExceptionMap;
	}

	public void setSnapshotIdToExceptionMap(Map<String, Exception> snapshotIdToExceptionMap) {
		SnapshotIdToExceptionMap = snapshotIdToExceptionMap;
	}

	public String getCombinedExceptionList() {
		return combinedExceptionList;
	}

	public void setCombinedExceptionList(String combinedExceptionList) {
		this.combinedExceptionList = combinedExceptionList;
	}

}
