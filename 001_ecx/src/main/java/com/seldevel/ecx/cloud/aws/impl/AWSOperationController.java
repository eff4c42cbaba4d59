/*
 * Puts one S3 transfer behind the OperationController interface, reading description, progress,
 * state, completion and cancellation from the Upload held in context. setContext must be called
 * before any interface method, because each of them uses context directly. The TransferManager is
 * only stored and returned, and none of the interface methods use it.
 */
package com.seldevel.ecx.cloud.aws.impl;

import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferProgress;
import com.amazonaws.services.s3.transfer.Upload;
import com.seldevel.ecx.cloud.OperationController;
import com.seldevel.ecx.cloud.OperationStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AWSOperationController implements OperationController {
	private static final Logger logger = LoggerFactory.getLogger(AWSOperationController.class);
	private TransferManager manager;
	/**
	 * Null until setContext is called, and until then every interface method throws
	 * NullPointerException.
	 */
	private Upload context;
	
	public TransferManager getManager() {
		return manager;
	}

	public void setManager(TransferManager manager) {
		this.manager = manager;
	}

	public Upload getContext() {
		return context;
	}

	public void setContext(Upload context) {
		this.context = context;
	}

	/**
	 * Leaves both manager and context null, so the setters supply them.
	 */
	public AWSOperationController() {
		;
	}
	
	@Override
	public String getInfo() {
		return context.getDescription();
	}
	
	@Override
	public OperationStatus getStatus() {
		// Builds a new OperationStatus on each call. State and byte counts are read one at a time,
		// so during a running upload they can come from slightly different moments: for example,
		// 25 of 100 bytes done gives percentDone 25.0.
		TransferProgress progress = context.getProgress();
		OperationStatus status = new OperationStatus();
		
		status.state = context.getState().toString();
		status.totalBytes = progress.getTotalBytesToTransfer();
		status.currentBytes = progress.getBytesTransferred();
		status.percentDone = progress.getPercentTransferred();
		
		return status;
	}
	
	@Override
	public boolean isDone() {
		return context.isDone();
	}
	
	@Override
	public void cancel() {
		// The description is read before abort so both log lines name the same operation.
		String opInfo = context.getDescription();
		logger.warn("User requested cancel for Operation({})", opInfo);
		context.abort();
		logger.info("Cancel initiated for Operation({})", opInfo);
	}

}
