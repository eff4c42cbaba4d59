package com.syncsort.dp.xsb.serviceprovider.common.netapp;

import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetIGroupException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetInterfacesException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVServersException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;
import com.syncsort.dp.xsb.serviceprovider.commons.NetAppProviderNode;

/** One registered NetApp storage system, reached through its provider. */
public interface NetApp {

	String getId();

	String getName();

	NetAppProviderNode getNode();

	/** The names of the system's vservers (SVMs). */
	String[] getVServers() throws NetAppCreateSessionException, NetAppGetVServersException;

	/** The network interfaces of the vserver; null for those of the whole system. */
	NetAppNetInterface[] getNetInterfaces(String vserver) throws NetAppCreateSessionException, NetAppGetNetInterfacesException;

	NetAppVolume getVolume(String name, String vserver)
			throws NetAppCreateSessionException, NetAppGetVolumeException, NetAppVolumeNotFoundException;

	/** Gives the size the volume has after the resize. */
	long resizeVolume(String name, String vserver, long size) throws NetAppCreateSessionException, NetAppGetVolumeException;

	NetAppIGroup[] getIGroups(String vserver, String serverGroupKey) throws NetAppCreateSessionException, NetAppGetIGroupException;

	NetAppIGroup createIGroup(String vserver, String serverGroupKey, String name, String initiator)
			throws NetAppCreateSessionException, NetAppGetIGroupException;

	boolean isNfsServiceEnabled(String vserver) throws NetAppCreateSessionException;

	boolean isIscsiServiceEnabled(String vserver) throws NetAppCreateSessionException;
}
