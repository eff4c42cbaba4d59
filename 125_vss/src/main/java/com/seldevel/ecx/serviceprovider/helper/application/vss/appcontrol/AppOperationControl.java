/*
 * Runs one AppAsyncTask on its own pool of five threads as soon as the object is built, and lets
 * the caller wait for that run or cancel it. The constructor submits the task and adds a callback
 * that logs success. update blocks on the future, copies the result into the caller's status, and
 * then shuts the pool down.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.appcontrol;

import com.seldevel.ecx.deploy.OperationControl;
import com.seldevel.ecx.deploy.OperationStatus;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class AppOperationControl implements OperationControl {
    private static final Logger logger = LoggerFactory
            .getLogger(AppOperationControl.class);

    private ListeningExecutorService lexecService;
    private final int TOTALTHREADS = 5;
    private ListenableFuture<OperationStatus> futureTask=null;
    
    /**
     * The pool must exist before submit, because lexecService is null until initExecutorService
     * runs.
     */
    public AppOperationControl(AppRemoteControlECXDeploy.AppAsyncTask task) throws Exception{
    	initExecutorService();
    	futureTask = lexecService.submit(task);
    	Futures.addCallback(futureTask, new FutureCallback<OperationStatus>(){
    		public void onSuccess(OperationStatus os){
    			logger.debug("The task was completed successfully");
    		}
    		public void onFailure(Throwable ex){
    			throw new XSBException("Async. Remote Task",ex);
    		}
    	}, MoreExecutors.directExecutor()
    );
     }
         
    public void update(OperationStatus status) throws Exception{
    	try{
    		// get blocks until the task ends, and a failure in the task is thrown as an
    		// ExecutionException. The finally block shuts the pool down in every case, so update
    		// gives a result only once for each instance.
    		OperationStatus result = futureTask.get();
    		if (result != null) {
    			// A null result leaves status as it was. This happens, for example, when the
    			// task's OS type is not WINDOWS.
    			BeanUtils.copyProperties(result, status);
    		}
    	} finally{
    		shutDown();
    	}
    	
     }
    
	public void cancel() throws Exception{
		if(!futureTask.isDone() && !futureTask.isCancelled()){
			futureTask.cancel(true);
		}
    	
     }
	public void initExecutorService(){
	   lexecService =  MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(TOTALTHREADS)); 
    }
	public void shutDown(){
    	if(lexecService != null){
    		lexecService.shutdownNow();
    	}
    }
}
