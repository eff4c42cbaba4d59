/*
 * Binds one provider initiator group to the system and vserver it was read from, so that mapLun
 * can open a new session on that vserver and map a LUN into this group by name.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.impl;

import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.netappprovider.type.NetappIGroup;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppIGroup;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunException;

/** An initiator group of a vserver. */
public class NetAppIGroupImpl implements NetAppIGroup {

	private final NetAppImpl netApp;
	private final String vserver;
	private final NetappIGroup igroup;

	public NetAppIGroupImpl(NetAppImpl netApp, String vserver, NetappIGroup igroup) {
		this.netApp = netApp;
		this.vserver = vserver;
		this.igroup = igroup;
	}

	@Override
	public String getName() {
		return igroup.getName();
	}

	@Override
	public NetappIGroup getIGroup() {
		return igroup;
	}

	@Override
	public String[] getInitiators() {
		// Never returns null: a group with no initiator array yields an empty array.
		return igroup.getInitiators() == null ? new String[0] : igroup.getInitiators();
	}

	@Override
	public String getVFiler() {
		// Reads the vserver stored in the group record, not the vserver field given to the
		// constructor.
		return igroup.getVserver();
	}

	@Override
	public void mapLun(String volume, String lun, Integer lunNumber) throws NetAppCreateSessionException, NetAppMapLunException {
		// Each call opens a new session; a session failure ends the call before any mapping
		// request.
		NetappProvCtx ctx = netApp.createNetappProvCtx(vserver);
		ctx.setVolume(volume);
		ctx.setName(lun);
		try {
			netApp.getProvider().mapLun(ctx, igroup.getName(), lunNumber);
		} catch (XSBException e) {
			// No initiator is known at this point, so the exception's initiator is null.
			throw new NetAppMapLunException(netApp.getName(), e.getMessage(), e, lun, null);
		}
	}
}
