/*
 * Holds the result of a Filter pass: the requesters allowed to proceed and the exclusion records
 * for those held back. The lists are stored as given, without copying.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.impl;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ExcludedQueuedRequestResult;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequester;

import java.util.List;

public class QueuedRequestResult<ProxyRequesterType extends ProxyRequester> {

	private final List<ProxyRequesterType> included;
	private final List<ExcludedQueuedRequestResult<ProxyRequesterType>> excluded;

	public QueuedRequestResult(
			List<ProxyRequesterType> included,
			List<ExcludedQueuedRequestResult<ProxyRequesterType>> excluded) {
		this.included = included;
		this.excluded = excluded;
	}

	public List<ProxyRequesterType> getIncluded() {
		return included;
	}

	public List<ExcludedQueuedRequestResult<ProxyRequesterType>> getExcluded() {
		return excluded;
	}

}
