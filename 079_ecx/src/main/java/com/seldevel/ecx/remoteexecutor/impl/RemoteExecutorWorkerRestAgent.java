/*
 * Runs one remote session as a task: call reads the guest host, user, password and port from the
 * node map, gets a REST-agent deployer for Linux from the factory, executes the session through it
 * and returns the resulting status.
 */
package com.seldevel.ecx.remoteexecutor.impl;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationStatus;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Map;
import java.util.concurrent.Callable;

public class RemoteExecutorWorkerRestAgent implements Callable<OperationStatus> {
	private CommandExecutorParamsRestAgent executorParams;
	private Deployer deployer;
	private Map<String, String> xOpts;
	
	public RemoteExecutorWorkerRestAgent(CommandExecutorParamsRestAgent params,
			Map<String, String> xOpts) {
		super();
		this.executorParams = params;
		this.xOpts = xOpts;
	}

	@Override
	public OperationStatus call() throws Exception {
		OperationStatus status = null;
		
		String remoteHost = executorParams.nodeInfo.get("GUEST_HOST");
		String userName = executorParams.nodeInfo.get("GUEST_USER");
		String password = executorParams.nodeInfo.get("GUEST_PASSWORD");
		String portString = executorParams.nodeInfo.get("GUEST_PORT_NUMBER");
		// A missing port entry becomes 0; a non-numeric one throws NumberFormatException here,
		// outside the try, so it is not wrapped in XSBException.
		int portNumber = portString == null ? 0 : Integer.parseInt(portString);
		
		String remoteSessionId = executorParams.remoteSessionId;
		
		try {
			//create an instance of Deployer, which will provide abstraction to play with different Deployer types
			deployer = DeployerFactory.getDeployer(DeployerFactory.DPTYPE_RESTAGENT, DeployerFactory.OSType.LINUX, remoteHost, portNumber, userName, password, this.xOpts);
			status = deployer.execute(remoteSessionId, "", null);
		} catch (Exception e) {
			// Factory or execute failures are rethrown as XSBException naming the host, and the
			// finally block still closes the deployer.
			throw new XSBException("Failed to execute command on remote host " + remoteHost + ":" + e.getLocalizedMessage());
		}
		finally {
			if (deployer != null) {
				deployer.close();
			}
		}
		return status;
	}
	
	/**
	 * call reads these private fields directly, which Java allows from the enclosing class.
	 */
	public static class CommandExecutorParamsRestAgent {
		private Map<String,String> nodeInfo;
		private String remoteSessionId;

		public CommandExecutorParamsRestAgent(Map<String, String> nodeInfo,
				String remoteSessionId) {
			super();
			this.nodeInfo = nodeInfo;
			this.remoteSessionId = remoteSessionId;
		}
	}
}
