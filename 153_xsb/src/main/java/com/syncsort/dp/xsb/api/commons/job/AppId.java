package com.syncsort.dp.xsb.api.commons.job;

/** An application server node: also names its application type. */
public interface AppId extends NodeId {

	String getApplicationType();
}
