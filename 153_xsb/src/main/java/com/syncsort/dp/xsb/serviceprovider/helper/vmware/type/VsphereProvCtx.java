package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.serviceprovider.helper.vmware.VsphereSession;

/**
 * The context of calls to one vCenter: the session they run in.
 */
public class VsphereProvCtx {
	private final VsphereSession session;

	public VsphereProvCtx(VsphereSession session) {
		this.session = session;
	}

	public VsphereSession getSession() {
		return session;
	}
}
