package com.syncsort.dp.xsb.serviceprovider.common.netapp;

import com.syncsort.dp.xsb.netappprovider.type.NetappNetInterface;

/** A network interface of a NetApp vserver and the protocols it serves. */
public interface NetAppNetInterface {

	NetappNetInterface getNetInterface();

	String getIpAddress();

	String getVServer();

	String getVFiler();

	boolean isNfs();

	boolean isCifs();

	boolean isIscsi();
}
