package com.seldevel.ecx.deploy;

/**
 * OperationControl - base interface defining an operation
 * control object that holds data required by a given
 * protocol to control the operation of a {@link Deployer}
 * using that service.
 *
 */
public interface OperationControl {
	/**
	 * GenericDeployer rejects every OperationControl call except cleanup, which does nothing.
	 */
	public void update(OperationStatus opStatus) throws Exception;
	public void cancel() throws Exception;
}
