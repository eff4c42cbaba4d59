package com.seldevel.ecx.cloud.aws.impl;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.seldevel.ecx.cloud.OperationMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AWSOperationMonitor class implements the AWS Transfer Progress Listener interface and forwards
 * each progress event to the associated external OperationMonitor object.
 * <p>
 * OperationMonitor.update() is called with the received event type and bytes transferred.
 * Without an external monitor the event is only logged.
 */
public class AWSOperationMonitor implements ProgressListener {
	private static final Logger logger = LoggerFactory.getLogger(AWSOperationMonitor.class);
	private OperationMonitor externalMonitor;
	
	/**
	 * With no external monitor, every event goes only to the debug log.
	 */
	public AWSOperationMonitor() {
		externalMonitor = null;
	}
		
	public AWSOperationMonitor(OperationMonitor monitor) {
		externalMonitor = monitor;
	}

	@Override
	public void progressChanged(ProgressEvent event) {
		String eventType = event.getEventType().toString();
		// Zero for events that carry no byte count, such as state changes.
		long byteCount = event.getBytesTransferred();
		
		if(externalMonitor != null) {
			externalMonitor.update(eventType, byteCount);
		}
		else {
			logger.debug("Transfer progress event({}): bytesTransferred({})", eventType,  byteCount);
		}
	}
}
