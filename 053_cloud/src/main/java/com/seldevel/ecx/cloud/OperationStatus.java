package com.seldevel.ecx.cloud;

/**
 * The Class OperationStatus.
 */
public class OperationStatus {
    
    /** The state. */
    public String state;
    
    /** The total bytes. */
    public long totalBytes;
    
    /** The current bytes. */
    public long currentBytes;
    
    /** The percent done. */
    public double percentDone;
}
