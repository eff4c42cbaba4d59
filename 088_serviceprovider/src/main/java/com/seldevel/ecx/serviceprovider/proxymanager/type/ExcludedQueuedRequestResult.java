package com.seldevel.ecx.serviceprovider.proxymanager.type;

/**
 * Pairs a held-back requester with the status explaining why a filter excluded it.
 */
public class ExcludedQueuedRequestResult<ProxyRequesterType extends ProxyRequester> {

	private final ProxyRequesterType requester;
	private final ProxyRequestStatus status;

	public ExcludedQueuedRequestResult(ProxyRequesterType requester,
			ProxyRequestStatus status) {
		this.requester = requester;
		this.status = status;
	}

	public ProxyRequesterType getRequester() {
		return requester;
	}

	public ProxyRequestStatus getStatus() {
		return status;
	}

}
