/*
 * Runs volume and network commands on an application server through its remote executor, opening
 * one session per call. Every method except the overload that takes a RemoteExecutor follows the
 * same path: get connection parameters from ApplicationUtils, get the server's executor, create a
 * session, exec the input with an ApplicationCallBack, and remove the session in a finally block.
 * The RemoteExecutor overload sends its command over the caller's executor and leaves session
 * handling to the caller. Prototype scope gives each bean request a new instance.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class OsAndVolumeUtilsImpl  implements OsAndVolumeUtils{

	/**
	 * Source of the connection parameters and the per-server remote executor used by every method
	 * here except the RemoteExecutor overload.
	 */
	@Autowired
	private ApplicationUtils		applicationUtils;
	
	/**
	 * Passed into each ApplicationCallBack this class creates.
	 */
	@Autowired
	private EnumMessageSource	messageSource;

	@Override
	public MountVolumeOutput mountVolume(AppServer appServer, MountVolumeInput mountVolInput,TaskContext taskContext) {
		Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, taskContext);
		RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
		// The session must exist before exec runs, and the matching removeSession sits in the
		// finally below.
		remoteExecutor.createSession(connParams);
		try {
			// Mount, network info and init-volume callbacks receive the task context; the unmount
			// and rescan callbacks here get null instead.
			ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext,messageSource);
			MountVolumeOutput mountVolumeOutput = remoteExecutor.exec(mountVolInput,MountVolumeOutput.class,appCallBack);
			return mountVolumeOutput;
		}finally{
			// Runs after the result is computed or when exec throws, so the session never outlives
			// this call.
			remoteExecutor.removeSession();
		}
		
	}
	
	@Override
	public CommandOutput unmountVolume(AppServer appServer, UnmountVolumeInput unmountVolInput,String sessionId) {
		// No task context exists in this overload, so null is passed with the caller's id as the
		// third argument.
		Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, null, sessionId);
		RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
		remoteExecutor.createSession(connParams);
		try{
			ApplicationCallBack appCallBack = new ApplicationCallBack(null,messageSource);
			CommandOutput mountVolumeOutput = remoteExecutor.exec(unmountVolInput,CommandOutput.class,appCallBack);
			return mountVolumeOutput;
		}finally{
			remoteExecutor.removeSession();
		}
		
	}

	@Override
	public CommandOutput unmountVolume(AppServer appServer, UnmountVolumeInput unmountVolInput,RemoteExecutor remoteExecutor) {
		ApplicationCallBack appCallBack = new ApplicationCallBack(null,messageSource);
		CommandOutput mountVolumeOutput = remoteExecutor.exec(unmountVolInput,CommandOutput.class,appCallBack);
		return mountVolumeOutput;
	}
	
	@Override
	public CommandOutput unmountVolume(AppServer appServer, UnmountVolumeInput unmountVolInput,TaskContext taskContext) {
		Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, taskContext);
		RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
		remoteExecutor.createSession(connParams);
		try{
			// The callback receives null even though a task context is available in this overload.
			ApplicationCallBack appCallBack = new ApplicationCallBack(null,messageSource);
			CommandOutput mountVolumeOutput = remoteExecutor.exec(unmountVolInput,CommandOutput.class,appCallBack);
			return mountVolumeOutput;
		}finally{
			remoteExecutor.removeSession();
		}
		
	}


	@Override
	public GetNetworkInfoOutput getNetworkInfo(AppServer appServer,TaskContext taskContext) {
		Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, taskContext);
		RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
		remoteExecutor.createSession(connParams);
		try{
			ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext,messageSource);
			// The network query needs no caller data, so a new empty input is sent.
			GetNetworkInfoInput getNetworkInfoInput = new GetNetworkInfoInput();
			GetNetworkInfoOutput getNetworkInfoOutput = remoteExecutor.exec(getNetworkInfoInput,GetNetworkInfoOutput.class,appCallBack);
			return getNetworkInfoOutput;
		}finally{
			remoteExecutor.removeSession();
		}
		
	}


	@Override
	public InitVolumeOutput initVolume(AppServer appServer,	InitVolumeInput initVolInput,TaskContext taskContext) {
		RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
		// The callback is built before the session opens, but it is only used by exec inside the
		// try.
		ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext,messageSource);
		Map<String,String> connParams = applicationUtils.getConnectionParameters(appServer, taskContext);
		remoteExecutor.createSession(connParams);
		try{
			InitVolumeOutput initVolumeOutput = remoteExecutor.exec(initVolInput,InitVolumeOutput.class,appCallBack);
			return initVolumeOutput;
		}finally{
			remoteExecutor.removeSession();
		}
		
	}


    @Override
    public CommandOutput rescan(AppServer appServer, RescanInput rescanInput, TaskContext taskContext) {
        Map<String, String> connParams = applicationUtils.getConnectionParameters(appServer, taskContext);
        RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        remoteExecutor.createSession(connParams);
        try {
            // The result is read as a plain CommandOutput, with no rescan-specific fields.
            ApplicationCallBack appCallBack = new ApplicationCallBack(null, messageSource);
            CommandOutput rescanOutput = remoteExecutor.exec(rescanInput, CommandOutput.class, appCallBack);
            return rescanOutput;
        } finally {
            remoteExecutor.removeSession();
        }
    }
}
