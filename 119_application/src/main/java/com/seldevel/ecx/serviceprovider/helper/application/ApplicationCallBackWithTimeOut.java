package com.seldevel.ecx.serviceprovider.helper.application;

/**
 * An application callback that also bounds the remote work: the time out is in minutes, 0 means
 * none.
 */
public interface ApplicationCallBackWithTimeOut extends ApplicationCallBack {

	long getTimeOut();
}
