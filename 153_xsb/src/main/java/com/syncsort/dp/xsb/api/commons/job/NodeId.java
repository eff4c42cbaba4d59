package com.syncsort.dp.xsb.api.commons.job;

/** A registered node (storage, hypervisor, application server…) that a catalog job can inventory. */
public interface NodeId {

	String getName();

	String getNodeId();

	String getSiteId();

	String getSiteName();
}
