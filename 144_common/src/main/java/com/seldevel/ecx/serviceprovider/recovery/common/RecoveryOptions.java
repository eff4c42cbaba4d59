/*
 * Recovery option flags: continue on error and the three make-permanent settings can be read and
 * set, while best-effort cleanup, streaming and hot-add-only can only be read.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

public interface RecoveryOptions {
	public boolean isContinueOnError();
	public void setContinueOnError(boolean continueOnError);
	public boolean isMakePermanentEnabled();
	public void setMakePermanentEnabled(boolean makePermanentEnabled);
	public boolean isMakePermanentDisabled();
	public void setMakePermanentDisabled(boolean makePermanentDisabled);
	public boolean isMakePermanentUser();
	public void setMakePermanentUser(boolean makePermanentUser);
	public boolean isBestEffortCleanup();
	public boolean isStreaming();
	public boolean isHotAddOnly();
}
