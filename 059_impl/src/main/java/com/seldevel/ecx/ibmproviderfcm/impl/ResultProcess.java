package com.seldevel.ecx.ibmproviderfcm.impl;

import com.syncsort.dp.xsb.commons.parser.processor.Processor;

/**
 * Holder class that serves as the return value of performing 
 * a command execution and parse 
 * It holds a reference to the 
 * processed output of a command executed, 
 * as well as a reference to the 'last line' 
 * of a command to retrieve some specific items
 */
public class ResultProcess {
	
	private Processor processor;
	private String    lastLine;
	private int exitStatus;
	
	/**
	 * Fields have no setters, so these values stay fixed after construction.
	 */
	public ResultProcess(Processor processor, String lastLine,int exitStatus) {
		this.processor = processor;
		this.lastLine = lastLine;
		this.exitStatus = exitStatus;

	}

	public Processor getProcessor() {
		return processor;
	}

	public String getLastLine() {
		return lastLine;
	}

	public int getExitStatus() {
		return exitStatus;
	}

}
