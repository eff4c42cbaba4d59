/*
 * Declares a single discover operation over a list of client target maps, which reports through an
 * ApplicationCallBack.
 */
package com.seldevel.ecx.serviceprovider.helper.application;

import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;

import java.util.List;
import java.util.Map;

public interface ApplicationIntegrationProvider
{
	public DiscoverResult discover(List<Map<String, String>> clientTargets, ApplicationCallBack callBack) throws Exception;
}
