package com.syncsort.dp.xsb.netappprovider.type;

import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.serviceprovider.commons.SourceNode;

/**
 * A snapshot to condense (delete) on a NetApp system: the provider and node that hold it, the source
 * vserver and the call context, so that the deletion can be carried out later on a session of its own.
 */
public class CondenseReq {

	private NetappProvider provider;
	private SourceNode providerNode;
	private String srcVserverName;
	private NetappProvCtx ctx;
	private NetappSnapshot explicitSnapshot;

	public NetappProvider getProvider() {
		return provider;
	}

	public void setProvider(NetappProvider provider) {
		this.provider = provider;
	}

	public SourceNode getProviderNode() {
		return providerNode;
	}

	public void setProviderNode(SourceNode providerNode) {
		this.providerNode = providerNode;
	}

	public String getSrcVserverName() {
		return srcVserverName;
	}

	public void setSrcVserverName(String srcVserverName) {
		this.srcVserverName = srcVserverName;
	}

	public NetappProvCtx getCtx() {
		return ctx;
	}

	public void setCtx(NetappProvCtx ctx) {
		this.ctx = ctx;
	}

	public NetappSnapshot getExplicitSnapshot() {
		return explicitSnapshot;
	}

	public void setExplicitSnapshot(NetappSnapshot explicitSnapshot) {
		this.explicitSnapshot = explicitSnapshot;
	}
}
