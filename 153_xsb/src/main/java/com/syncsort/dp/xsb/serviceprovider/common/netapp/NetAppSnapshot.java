package com.syncsort.dp.xsb.serviceprovider.common.netapp;

import com.syncsort.dp.xsb.netappprovider.type.NetappSnapshot;

/** A snapshot of a NetApp volume. */
public interface NetAppSnapshot {

	String getName();

	String getVersionUuid();

	NetappSnapshot getSnapshot();
}
