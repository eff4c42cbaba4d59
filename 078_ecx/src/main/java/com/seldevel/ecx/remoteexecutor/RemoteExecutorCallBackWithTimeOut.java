/*
 * Extends RemoteExecutorCallBack with hasTimedOut, letting callers check whether a timeout
 * occurred.
 */
package com.seldevel.ecx.remoteexecutor;

public interface RemoteExecutorCallBackWithTimeOut extends RemoteExecutorCallBack {
	public boolean hasTimedOut();

}
