/*
 * Wraps one provider LUN with its system and vserver, and runs each operation on a new session
 * built by context(). mapLun and unmapLun both read every initiator group of the vserver and
 * compare group initiators with the given ones by exact string equality. Mapping stops at the
 * first group that matches, while unmapping acts on every group that matches.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.impl;

import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.netappprovider.type.NetappIGroup;
import com.syncsort.dp.xsb.netappprovider.type.NetappLun;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppLun;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunNoHostException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppOnlineLunException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppUnmapLunException;

import java.util.Arrays;

/** A LUN of a volume; mapping goes to the initiator group that holds the host's initiator. */
public class NetAppLunImpl implements NetAppLun {

	private final NetAppImpl netApp;
	private final String vserver;
	private final String vfiler;
	private final NetappLun lun;

	public NetAppLunImpl(NetAppImpl netApp, String vserver, String vfiler, NetappLun lun) {
		this.netApp = netApp;
		this.vserver = vserver;
		this.vfiler = vfiler;
		this.lun = lun;
	}

	/**
	 * Takes the volume name from the LUN record rather than from a caller, so the context points
	 * at the volume that holds this LUN.
	 */
	private NetappProvCtx context() throws NetAppCreateSessionException {
		NetappProvCtx ctx = netApp.createNetappProvCtx(vserver);
		ctx.setVolume(lun.getVolume());
		ctx.setName(lun.getName());
		return ctx;
	}

	@Override
	public String getName() {
		return lun.getName();
	}

	@Override
	public NetappLun getLun() {
		return lun;
	}

	@Override
	public String getSerial() {
		return lun.getSerialNumber();
	}

	@Override
	public void online() throws NetAppCreateSessionException, NetAppOnlineLunException {
		NetappProvCtx ctx = context();
		try {
			netApp.getProvider().onlineLun(ctx);
		} catch (XSBException e) {
			throw new NetAppOnlineLunException(netApp.getName(), e.getMessage(), e, getName());
		}
	}

	@Override
	public MapLunResult mapLun(String[] initiators, String name, Integer lunNumber)
			throws NetAppCreateSessionException, NetAppMapLunNoHostException, NetAppMapLunException {
		NetappProvCtx ctx = context();
		try {
			// Groups are tried in provider order and, within each group, initiators in the
			// caller's order. For example, with group g1 holding i2, group g2 holding i1, and
			// initiators [i1, i2], g1 matches first through i2. The LUN is then mapped to g1 only,
			// and the result names i2 and g1.
			for (NetappIGroup igroup : netApp.getProvider().getIGroups(ctx)) {
				for (String initiator : initiators) {
					// Groups without an initiator array are skipped rather than matched.
					if (igroup.getInitiators() != null && Arrays.asList(igroup.getInitiators()).contains(initiator)) {
						netApp.getProvider().mapLun(ctx, igroup.getName(), lunNumber);
						return new MapLunResult(initiator, igroup.getName());
					}
				}
			}
		} catch (XSBException e) {
			// Listing and mapping failures both land here, with the LUN name and the caller's name
			// argument stored as the initiator.
			throw new NetAppMapLunException(netApp.getName(), e.getMessage(), e, getName(), name);
		}
		// Reached only when no group matched any initiator, including when the initiators array is
		// empty; there is no cause.
		throw new NetAppMapLunNoHostException(netApp.getName(), "No initiator group holds the initiators of " + name, null, getName(), name);
	}

	@Override
	public void unmapLun(String initiator) throws NetAppCreateSessionException, NetAppUnmapLunException {
		NetappProvCtx ctx = context();
		try {
			for (NetappIGroup igroup : netApp.getProvider().getIGroups(ctx)) {
				// Unmaps from every group holding the initiator, so a LUN mapped through several
				// such groups is removed from each. When nothing matches, the call does nothing
				// and raises no error.
				if (igroup.getInitiators() != null && Arrays.asList(igroup.getInitiators()).contains(initiator)) {
					netApp.getProvider().unmapLun(ctx, igroup.getName());
				}
			}
		} catch (XSBException e) {
			throw new NetAppUnmapLunException(netApp.getName(), e.getMessage(), e);
		}
	}
}
