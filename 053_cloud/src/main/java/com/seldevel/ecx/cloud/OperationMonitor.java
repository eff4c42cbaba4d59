package com.seldevel.ecx.cloud;

/**
 * The Interface OperationMonitor.
 */
public interface OperationMonitor {
	
	/**
	 * Update.
	 *
	 * @param updateType the update type
	 * @param bytes the bytes
	 */
	public void update(String updateType, long bytes);

}
