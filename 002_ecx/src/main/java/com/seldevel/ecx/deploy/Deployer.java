package com.seldevel.ecx.deploy;

import com.seldevel.ecx.deploy.common.DeployerConfiguration;

import java.util.Map;

/**
 * Remote host access used to copy files, run commands and manage directories. Every operation may
 * throw, and an implementation may reject an operation by throwing.
 */
public interface Deployer {

	// This will copy from the local filesystem to the remote host.
	public void deliver(String fromDir, String fromFile, String toDir,String toFile, Map<String, String> xOpts) throws Exception;

	// This will copy from the remote host to the local filesystem.
	public OperationStatus retrieve(String fromDir, String fromFile, String toDir,String toFile, Map<String, String> xOpts) throws Exception;

	public OperationStatus execute(String command) throws Exception; 
	public OperationStatus execute(String command, Map<String, String> xOpts) throws Exception; 
	/**
	 * The control passed here is the same type later given to checkStatus and cleanup.
	 */
	public OperationStatus execute(String homeDir, String command, OperationControl control) throws Exception;
	public void makeDirectory(String path, Map<String, String> xOpts) throws Exception;
	public void removeDirectory(String path, Map<String, String> xOpts) throws Exception;
	public void close();
	
	public OperationStatus checkStatus(OperationControl control) throws Exception;
	public void cleanup(OperationControl control) throws Exception; // cleanup operation resources
	
	public DeployerConfiguration getConfiguration() throws Exception;
	/**
	 * Unlike close, this is declared to throw.
	 */
	public void remove() throws Exception; 
	
	// Change the owner of the path to newOwner.
	public void changeOwner(String path, String newOwner) throws Exception;
}
