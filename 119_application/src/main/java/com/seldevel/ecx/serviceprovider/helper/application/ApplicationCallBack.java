package com.seldevel.ecx.serviceprovider.helper.application;

import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;

/**
 * Handed to an application integration provider by its caller: polled for cancellation while the
 * provider works, and told of the provider's progress.
 */
public interface ApplicationCallBack {

	boolean isCancelled();

	void statusUpdate(ApplicationStatus status);
}
