package com.syncsort.dp.xsb.api.commons.job;

/** A storage node: also names its catalog type and its storage type. */
public interface StorageNodeId extends NodeId {

	String getTypeName();

	String getStorageType();
}
