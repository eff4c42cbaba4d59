/*
 * Exposes one initiator group with the provider's own group object behind it. Mapping a volume's
 * LUN to the group can fail when a provider session is opened or in the map itself.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp;

import com.syncsort.dp.xsb.netappprovider.type.NetappIGroup;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunException;

/** An initiator group of a NetApp vserver. */
public interface NetAppIGroup {

	String getName();

	NetappIGroup getIGroup();

	String[] getInitiators();

	String getVFiler();

	void mapLun(String volume, String lun, Integer lunNumber) throws NetAppCreateSessionException, NetAppMapLunException;
}
