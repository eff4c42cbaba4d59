/*
 * Contract for counting connection violations by name from reported exceptions, resetting the
 * counts, and judging whether the connection is valid.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.Map;

public interface StorageConnectionValidator {
	
	Map<String,Integer> getConnectionVoilationCounter();

	void updateConnectionValidator(String storagetName,Exception ex);

	void resetConnectionValidator();

	boolean isValidConnection();
}
