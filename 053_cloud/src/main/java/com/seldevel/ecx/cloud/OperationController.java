package com.seldevel.ecx.cloud;

/**
 * The Interface OperationController.
 */
public interface OperationController {

	/**
	 * Gets the information.
	 *
	 * @return the info
	 */
	public String getInfo();
	
	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public OperationStatus getStatus();
	
	/**
	 * Checks if is done.
	 *
	 * @return true, if is done
	 */
	public boolean isDone();
	
	/**
	 * Cancel.
	 */
	public void cancel();
}
