/*
 * Option contract that StorageJobContext implements: the job Type plus the all2one and
 * use-source-name flags.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

/**
 * Interface for STG options
 * 
 */

public interface StorageOptions {

	boolean isIAV();
	boolean isIAL();
	boolean isRV();
	void setType(Type type);
	
	boolean isAll2one();
	void setAll2one(boolean isAll2One);
	
	boolean isUseSourceName();
	void setUseSourceName(boolean isUseSourceName);

	static enum Type {IAV, IAL, RV, RF, MM, INVALID}
	
}
